/*
 * Shows one microblog post passed in the launching Intent, together with the source post it
 * retweets when there is one, and offers actions on it. On creation a background thread fetches
 * repost and comment counts for the post, and for the source post when present. It stores them on
 * the Status objects and signals a main-thread Handler. Only on success does iniView build the
 * screen, fill texts and images and fade it in. One click listener class routes the buttons,
 * pictures and count labels to picture viewing, comment lists, the compose screen or a background
 * favorite request.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.dao.AboutStatusCountDao;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.SmileyParser;
import com.beldelin.dao.StatusDao;
import com.beldelin.entity.AboutStatusCount;
import com.beldelin.entity.Status;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 微博详情的主要显示页面类
 */
public class StatusDetail extends Activity {

	/**
	 * 关于微博的个人信息变量 status为要显示微博的所有信息 userInfo为登陆用户的个人
	 * 所有信息(token及secrect)
	 */
	private Status status;
	/**
	 * Read from DBHelper's saved login in iniStatus; passed to every network call and to the
	 * compose screen.
	 */
	private UserInfo userInfo;

	/**
	 * 获取新浪OAuth认证令牌的辅助类
	 */
	protected GetSign getSign = new GetSign("YOUR_CONSUMER_KEY",
			"YOUR_CONSUMER_SECRET", this);

	/**
	 * Used for several jobs here: reading the saved login, formatting the post date, binding the
	 * avatar and downloading picture bitmaps.
	 */
	private DBHelper dbHelper = new DBHelper(this);
	/**
	 * 微博相关计数类及获取微博信息类
	 */
	private AboutStatusCountDao aboutStatusCountDao = new AboutStatusCountDao();
	/**
	 * Used only by the favorite action, whose returned Status decides the success or failure
	 * toast.
	 */
	private StatusDao statusDao = new StatusDao();
	/**
	 * Obtained in onCreate after SmileyParser.init; turns emoticon codes in post text into image
	 * spans.
	 */
	private SmileyParser parser;
	/**
	 * 用户昵称 微博内容 转发，评论，评论图像的显示
	 */
	private TextView tvUserName;
	private TextView tvDetailContent;
	private TextView tvDetailDate;
	private TextView tvDetailRetw;
	private TextView tvDetailComment;
	private TextView tvDetailCollect;
	private TextView tvShowDetailComment;
	private ImageView imgHead;
	/**
	 * 整个屏的显示部分 用来产生动画效果
	 */
	private ScrollView scrollView;
	/**
	 * 返回按钮
	 */
	private Button btnDetailReturn;
	/**
	 * 发布按钮
	 */
	private Button btnDetailNewComment;


	/**
	 * Loading panel shown while counts load; hidden on both success and failure, but left visible
	 * when no post was passed in.
	 */
	private LinearLayout llStatusDetail_Load;

	/**
	 * requestWindowFeature must come before setContentView, and iniStatus comes last because its
	 * Handler later touches the views found here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statusdetail);
		// init has to run before getInstance so the shared parser exists.
		SmileyParser.init(this);
		parser = SmileyParser.getInstance();
		BtnOnClick onClick = new BtnOnClick();
		btnDetailReturn = (Button) findViewById(R.id.btnDetailReturn);
		btnDetailReturn.setOnClickListener(onClick);
		btnDetailNewComment = (Button) findViewById(R.id.btnDetailNewComment);
		btnDetailNewComment.setOnClickListener(onClick);
		llStatusDetail_Load= (LinearLayout) findViewById(R.id.llStatusDetail_Load);
		iniStatus();

	}

	/**
	 * 初始化微博信息
	 */
	public void iniStatus() {
		// If the "Status" extra is null the whole load is skipped and nothing but the loading
		// panel is shown.
		status = (Status) this.getIntent().getExtras().get("Status");
		userInfo = dbHelper.getUserInfoByShared();
		if (status != null) {
			// Parameters for the counts request: the consumer key as "source" and the post id as
			// "ids"; the same request is sent again for the source post.
			final List<BasicNameValuePair> listStatus = new ArrayList<BasicNameValuePair>();
			listStatus.add(new BasicNameValuePair("source", this.getSign
					.getConsumerKey()));
			listStatus
					.add(new BasicNameValuePair("ids", status.getStatusId()));
			// Stays empty for an original post, in which case it is never sent.
			final List<BasicNameValuePair> listRetwSatatus = new ArrayList<BasicNameValuePair>();
			/**
			 * 判断查看的微博是否为转发微博(status.getRetweeted_status()!=null)，
			 * 是则同时请求被转发微博的计数
			 */
			if (status.getRetweeted_status() != null) {
				listRetwSatatus.add(new BasicNameValuePair("source", this.getSign
						.getConsumerKey()));
				listRetwSatatus.add(new BasicNameValuePair("ids", status
						.getRetweeted_status().getStatusId()));
			}
			// Created on the main thread because iniStatus runs from onCreate, so handleMessage
			// can touch views; the worker only posts 0 for success or 1 for failure.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						iniView();
						llStatusDetail_Load.setVisibility(View.GONE);
						break;
					case 1:
						llStatusDetail_Load.setVisibility(View.GONE);
						Toast.makeText(StatusDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
			// Network calls run here, off the main thread; the counts are written onto the Status
			// objects before message 0 is posted, so iniView finds them set.
			Thread getStatusCounts = new Thread() {

				@Override
				public void run() {
					// Remains null for an original post, since the source-post request is skipped.
					List<AboutStatusCount> aboutRetwStatusCounts = null;
					if (status.getRetweeted_status() != null)
						aboutRetwStatusCounts = aboutStatusCountDao
								.getAboutStatusCounts(getSign,
										userInfo, listRetwSatatus,
										"http://api.t.sina.com.cn/statuses/counts.xml");
					List<AboutStatusCount> aboutStatusCounts = aboutStatusCountDao
							.getAboutStatusCounts(getSign, userInfo,
									listStatus,
									"http://api.t.sina.com.cn/statuses/counts.xml");

					// 两份计数都需取得，被转发微博的计数缺失时iniView无法显示
					if (aboutStatusCounts != null && aboutStatusCounts.size() > 0
							&& (status.getRetweeted_status() == null || aboutRetwStatusCounts != null
									&& aboutRetwStatusCounts.size() > 0)) {

						/**
						 * 有两份微博信息需要填充
						 */
						status.setAboutStatusCount(aboutStatusCounts.get(0));
						// Example: for an original post the retweet list is null, so only the
						// post's own counts are stored before signalling success.
						if (aboutRetwStatusCounts != null
								&& status.getRetweeted_status() != null)
							status.getRetweeted_status().setAboutStatusCount(
									aboutRetwStatusCounts.get(0));
						handler.sendEmptyMessage(0);

					} else
						handler.sendEmptyMessage(1);
				}

			};
			getStatusCounts.start();
		}

	}

	/**
	 * 微博显示整体的排版 主要利用布局的嵌套 layout大排版 其他为转发微博
	 */
	public void iniView() {
		// Reached only through message 0, so the counts of the post, and of its source post if
		// any, are already stored.
		if (status != null) {
			LinearLayout layout = (LinearLayout) this
					.findViewById(R.id.llDetailStatusContent);
			BtnOnClick onClick = new BtnOnClick();
			// The source-post block is inflated and appended to llDetailStatusContent; each call
			// appends a fresh copy, and it runs once per successful load.
			if (status.getRetweeted_status() != null) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				LinearLayout reLayout = (LinearLayout) inflater.inflate(
						R.layout.retwstatus, null);
				// Left padding of 20 pixels indents the source post under the retweeter's text.
				reLayout.setPadding(20, 0, 0, 0);
				ImageView imgRetwPicture = (ImageView) reLayout
						.findViewById(R.id.imgRetwStatusDetil_Picture);
				imgRetwPicture.setImageResource(R.drawable.default_picture);
				imgRetwPicture.setOnClickListener(onClick);
				// The tag carries the original-size picture URL for the click listener, while
				// iniPicture shows the middle-size version; a null middle-size URL hides the view.
				imgRetwPicture.setTag(status.getRetweeted_status()
						.getOriginal_pic());
				iniPicture(imgRetwPicture, status.getRetweeted_status()
						.getBmiddle_pic());

				TextView tvRetwUserName = (TextView) reLayout
						.findViewById(R.id.retwUserName);
				tvRetwUserName.setText("转发"
						+ status.getRetweeted_status().getUser().getName()
						+ "的:");
				TextView tvRetwContent = (TextView) reLayout
						.findViewById(R.id.retwStatusContent);
				tvRetwContent.setText(parser.addSmileySpans(status
						.getRetweeted_status().getText().trim()));
				TextView tvRetwSourceStatusNum = (TextView) reLayout
						.findViewById(R.id.tvRetwSourceStatusNum);
				// Reads the source post's counts without a null check, which relies on the
				// worker's success condition.
				tvRetwSourceStatusNum.setText("转发{"
						+ status.getRetweeted_status().getAboutStatusCount()
								.getRtCount() + "}");
				tvRetwSourceStatusNum.setOnClickListener(onClick);
				tvRetwSourceStatusNum.setVisibility(View.VISIBLE);
				TextView tvReplaySourceStatus = (TextView) reLayout
						.findViewById(R.id.tvReplySourceStatus);
				tvReplaySourceStatus.setText("评论源微博{"
						+ status.getRetweeted_status().getAboutStatusCount()
								.getCommentCount() + "}");
				tvReplaySourceStatus.setOnClickListener(onClick);
				tvReplaySourceStatus.setVisibility(View.VISIBLE);
				TextView tvCommentSourceStatus = (TextView) reLayout
						.findViewById(R.id.tvCommentSourceStatus);
				tvCommentSourceStatus.setText("源微博评论");
				tvCommentSourceStatus.setOnClickListener(onClick);
				tvCommentSourceStatus.setVisibility(View.VISIBLE);
				layout.addView(reLayout);
			}
			tvUserName = (TextView) this.findViewById(R.id.tvUserName);
			tvUserName.setText(status.getUser().getName());
			tvUserName.setTextColor(Color.GREEN);
			tvDetailContent = (TextView) this.findViewById(R.id.tvDetailContent);
			tvDetailContent.setText(parser.addSmileySpans(status.getText()
					.trim()));
			tvDetailDate = (TextView) this.findViewById(R.id.tvDetailDate);
			// DBHelper turns the raw creation time into display text.
			tvDetailDate.setText(dbHelper.makeDate(status.getStatusCreated_at()));
			tvDetailRetw = (TextView) this.findViewById(R.id.tvDetailRetw);
			tvDetailRetw.setText("转发{" + status.getAboutStatusCount().getRtCount() + "}");
			tvDetailRetw.setOnClickListener(onClick);
			tvDetailComment = (TextView) this.findViewById(R.id.tvDetailComment);
			tvDetailComment.setText("评论{" + status.getAboutStatusCount().getCommentCount()
					+ "}");
			tvDetailComment.setOnClickListener(onClick);
			tvDetailCollect = (TextView) this.findViewById(R.id.tvDetailCollect);
			tvDetailCollect.setText("收藏");
			tvDetailCollect.setOnClickListener(onClick);
			// This label opens the comment list, but only when the comment count is above zero.
			tvShowDetailComment= (TextView) this.findViewById(R.id.tvDetailShowComment);
			tvShowDetailComment.setText("评论详情");
			tvShowDetailComment.setOnClickListener(onClick);
			imgHead = (ImageView) this.findViewById(R.id.imgHead);
			ImageView imgPicture = (ImageView) this
			.findViewById(R.id.imgStatusDetil_Picture);
			imgPicture.setImageResource(R.drawable.default_picture);
			imgPicture.setOnClickListener(onClick);
			imgPicture.setTag(status.getOriginal_pic());
			iniPicture(imgPicture, status.getBmiddle_pic());

			// Avatar loading is handed to DBHelper using the author's profile image URL.
			dbHelper.bindImage(imgHead,status
					.getUser().getProfile_image_url());
			scrollView = (ScrollView) this.findViewById(R.id.scvStatusDetail);
			scrollView.setVisibility(View.VISIBLE);
			// Passing true makes both animations share one interpolator; the view scales from half
			// to full size about its own centre while alpha goes from 0 to 1, both over 500 ms.
			AnimationSet animationSet = new AnimationSet(true);
			Animation animationScale = new ScaleAnimation(0.5f, 1.0f, 0.5f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animationSet.addAnimation(animationScale);
			Animation animationAlpha = new AlphaAnimation(0, 1);
			animationSet.addAnimation(animationAlpha);
			animationSet.setDuration(500);
			scrollView
					.startAnimation(animationSet);
		}
	}

	/**
	 * 微博详情 图像的加载
	 * 
	 * @param imageView 显示图片的控件
	 * @param url
	 */
	public void iniPicture(final ImageView imageView, final String url) {
		// With no URL the image view is hidden instead of loading anything.
		if (url != null) {
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					// Runs on a background thread so the download does not block the UI.
					return dbHelper.getBitmapByUrl(url);
				}

				protected void onPostExecute(Bitmap result) {
					// Runs on the UI thread; until then the default picture set by iniView stays
					// shown.
					imageView.setImageBitmap(result);
					super.onPostExecute(result);
				}

			}.execute();
		} else {
			imageView.setVisibility(View.GONE);
		}

	}

	/**
	 * 实现onClick接口的类，实现按钮的监听事件
	 */
	class BtnOnClick implements View.OnClickListener {

		public void onClick(View v) {

			// Prepared for SendMessage before the switch; the compose cases set MessageTag to
			// RetwStatus, NewComment or NewStatus and Status to the target post.
			Intent in = new Intent(StatusDetail.this, SendMessage.class);

			switch (v.getId()) {
			case R.id.imgStatusDetil_Picture:
				// An empty tag string skips opening the picture viewer.
				String ss = v.getTag().toString();
				if (ss != null && !"".equals(ss)) {
					Intent intent = new Intent(StatusDetail.this,
							PictureDetail.class);
					intent.putExtra("PictureUrl", ss);
					// Only the main picture sets the zoom transition; the retweeted picture opens
					// without it.
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					StatusDetail.this.startActivity(intent);
				}
				break;
			case R.id.imgRetwStatusDetil_Picture:
				String strings = v.getTag().toString();
				if (strings != null && !"".equals(strings)) {
					Intent intent = new Intent(StatusDetail.this,
							PictureDetail.class);
					intent.putExtra("PictureUrl", strings);
					StatusDetail.this.startActivity(intent);
				}
				break;
			case R.id.tvDetailShowComment:
				// The count goes through Integer.valueOf and must be above zero: a count of 0
				// shows the no-comments toast, a count of 3 opens CommentForStatus for this post.
				if (status.getAboutStatusCount() != null
						&& Integer.valueOf(
								status.getAboutStatusCount().getCommentCount())
								.intValue() > 0) {
					Intent intent = new Intent(StatusDetail.this,
							CommentForStatus.class);
					intent.putExtra("Status", status);
					StatusDetail.this.startActivity(intent);
				} else {
					Toast.makeText(StatusDetail.this, "没有评论", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.tvRetwSourceStatusNum:
				in.putExtra("MessageTag", "RetwStatus");
				in.putExtra("UserInfo", userInfo);
				in.putExtra("Status", status.getRetweeted_status());
				// The request code passed is the layout id R.layout.sendmessage.
				StatusDetail.this.startActivityForResult(in,
						R.layout.sendmessage);
				break;
			case R.id.tvReplySourceStatus:
				in.putExtra("MessageTag", "NewComment");
				in.putExtra("UserInfo", userInfo);
				in.putExtra("Status", status.getRetweeted_status());
				StatusDetail.this.startActivityForResult(in,
						R.layout.sendmessage);
				break;
			case R.id.tvCommentSourceStatus:
				// This label exists only in the inflated source-post block, so the retweeted
				// status is present whenever it is clicked.
				if (status.getRetweeted_status().getAboutStatusCount() != null
						&& Integer.valueOf(
								status.getRetweeted_status().getAboutStatusCount().getCommentCount())
								.intValue() > 0) {
					Intent intent = new Intent(StatusDetail.this,
							CommentForStatus.class);
					intent.putExtra("Status", status.getRetweeted_status());
					StatusDetail.this.startActivity(intent);
				} else {
					Toast.makeText(StatusDetail.this, "没有评论", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case R.id.tvDetailRetw:
				in.putExtra("MessageTag", "RetwStatus");
				in.putExtra("UserInfo", userInfo);
				in.putExtra("Status", status);
				StatusDetail.this.startActivityForResult(in,
						R.layout.sendmessage);
				break;
			case R.id.tvDetailComment:
				in.putExtra("MessageTag", "NewComment");
				in.putExtra("UserInfo", userInfo);
				in.putExtra("Status", status);
				StatusDetail.this.startActivityForResult(in,
						R.layout.sendmessage);
				break;
			case R.id.tvDetailCollect:
				// The favorite request sends the post id under "id", unlike the "ids" of the
				// counts request.
				String requestString = "http://api.t.sina.com.cn/favorites/create.xml";
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list
						.add(new BasicNameValuePair("source", getSign
								.getConsumerKey()));
				list.add(new BasicNameValuePair("id", status.getStatusId()));
				// 在后台收藏，完成后提示
				new AsyncTask<Void, Void, Status>() {
					// fully qualified: inside AsyncTask, Status would mean AsyncTask.Status
					protected com.beldelin.entity.Status doInBackground(Void... params) {
						// The network call runs off the UI thread; a non-null returned Status is
						// taken as success in onPostExecute.
						return statusDao.makeStatus(getSign, userInfo, list,
								requestString);
					}

					protected void onPostExecute(com.beldelin.entity.Status s) {
						if (s != null)
							Toast.makeText(StatusDetail.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(StatusDetail.this, "收藏失败",
									Toast.LENGTH_SHORT).show();
					}
				}.execute();
				break;
			case R.id.btnDetailReturn:
				// Closes this screen and returns to whatever launched it.
				StatusDetail.this.finish();
				break;
			case R.id.btnDetailNewComment:
				// NewStatus carries no Status extra, so the compose screen writes a new post
				// rather than replying to this one.
				in.putExtra("MessageTag", "NewStatus");
				in.putExtra("UserInfo", userInfo);
				StatusDetail.this.startActivityForResult(in,
						R.layout.sendmessage);
				break;
			}

		}

	}
}
