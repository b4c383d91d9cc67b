/*
 * Turns a list of statuses into list rows and wires each row's action buttons. getView reuses rows
 * through a ViewHolder and fills in the name, date, smiley-parsed text and an optional retweet
 * block. It shows the avatar only in the stored picture mode, and shows the favourite buttons
 * according to the tag string given to the constructor. TextViewOnClick reads the Status from the
 * clicked view's tag. It either opens SendMessage for a result or runs CollectTask, which sends a
 * favourite request in the background and shows a toast with the outcome.
 */
package com.beldelin.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.GetSign;
import com.beldelin.R;
import com.beldelin.SendMessage;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.SmileyParser;
import com.beldelin.dao.StatusDao;
import com.beldelin.entity.AppSetting;
import com.beldelin.entity.Status;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ListForStatusAdapter extends BaseAdapter {

	private Activity activity;

	private List<Status> list;

	private SmileyParser parser;

	private UserInfo userInfo;

	private GetSign getSign;

	private String tag;

	
	private StatusDao statusDao = new StatusDao();
	private DBHelper dbHelper;

	private boolean isHaveDir;

	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/sinaweibo";

	//构造函数
	public ListForStatusAdapter(Activity activity, List<Status> list,
			UserInfo userInfo, GetSign getSign, String tag) {

		super();
		this.activity = activity;
		this.list = list;
		this.userInfo = userInfo;
		this.getSign = getSign;
		this.tag = tag;

		// init runs with this activity before getInstance, so the parser used by getView is ready
		// when the first row is bound.
		SmileyParser.init(this.activity);
		this.parser = SmileyParser.getInstance();

		this.dbHelper = new DBHelper(this.activity);
		dbHelper.createDir(DATABASE_PATH);

	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final Status status = list.get(position);

		ViewHolder holder;

		// Child views are looked up only when a row is first inflated; recycled rows take the
		// stored holder.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listviewstatus, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_havePic);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.statusContentt = (LinearLayout) convertView
					.findViewById(R.id.llstatusContent);
			// The retweet block is inflated without a parent and kept in the holder, one per row
			// view, to be attached only when needed.
			holder.retwstatusLayout = (LinearLayout) inflater.inflate(
					R.layout.retwstatus, null);
			holder.tvRetwUserName = (TextView) holder.retwstatusLayout
					.findViewById(R.id.retwUserName);
			holder.tvRewContent = (TextView) holder.retwstatusLayout
					.findViewById(R.id.retwStatusContent);
			holder.imgRetwPicture = (ImageView) holder.retwstatusLayout
					.findViewById(R.id.imgRetwStatusDetil_Picture);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHeader);
			holder.tvQuote = (TextView) convertView.findViewById(R.id.tvQuote);
			holder.tvRetw = (TextView) convertView.findViewById(R.id.tvRetw);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tvComment);
			holder.tvDeleteCollet = (TextView) convertView
					.findViewById(R.id.tvDeleteCollect);
			holder.tvCollect = (TextView) convertView
					.findViewById(R.id.tvCollect);

			// The holder goes under a keyed tag because the plain tag is overwritten with the
			// current Status on every bind.
			convertView.setTag(R.layout.defaultactivity, holder);
		}

		else {

			holder = (ViewHolder) convertView
					.getTag(R.layout.defaultactivity);

		}

		// 设置当前列表项状态
		convertView.setTag(status);

		// The picture icon shows if either the status or its retweeted status has a thumbnail, for
		// example a plain text status quoting one with a picture.
		if (status.getThumbnail_pic() != null
				|| (status.getRetweeted_status() != null && status
						.getRetweeted_status().getThumbnail_pic() != null))
			holder.imgIcon.setVisibility(View.VISIBLE);
		else
			holder.imgIcon.setVisibility(View.GONE);

		holder.tvUserName.setText(status.getUser().getName());

		holder.tvDate.setText(dbHelper.makeDate(status.getStatusCreated_at()));

		holder.tvContent.setText(parser.addSmileySpans(status.getText().trim()));

		if (status.getRetweeted_status() != null) {

			holder.tvRetwUserName.setText("转发"
					+ status.getRetweeted_status().getUser().getName() + "的：");

			holder.tvRewContent.setText(parser.addSmileySpans(status
					.getRetweeted_status().getText().trim()));

			// Removing first stops a recycled row from adding the same block twice, which would
			// fail because the view would already have a parent.
			holder.statusContentt.removeView(holder.retwstatusLayout);
			holder.statusContentt.addView(holder.retwstatusLayout);
			// The retweet picture is hidden on every bind, even when the retweet has one.
			holder.imgRetwPicture.setVisibility(View.GONE);

		} else
			holder.statusContentt.removeView(holder.retwstatusLayout);

		// Settings are read on each bind; when none are stored, the avatar is hidden.
		AppSetting as = dbHelper.getSetting();

		if (as != null) {

			// 判断是不是显示头像
			if ("图片模式".equals(as.getStatusListShowModel())) {
				holder.imgHead.setVisibility(View.VISIBLE);
				// The user is placed on the avatar's tag before the ImageViewClick listener is
				// attached.
				holder.imgHead.setTag(status.getUser());
				holder.imgHead.setOnClickListener(new ImageViewClick(activity));
				dbHelper.bindImage(holder.imgHead, status.getUser()
						.getProfile_image_url());
			} else
				holder.imgHead.setVisibility(View.GONE);// 隐藏头像

		} else {
			holder.imgHead.setVisibility(View.GONE);// 隐藏头像
		}

		// 为操作按钮赋值
		TextViewOnClick on = new TextViewOnClick();

		// 引用
		TextView tvQuote = holder.tvQuote;
		tvQuote.setOnClickListener(on);
		// Each button's tag is reset on every bind, so a recycled row acts on its current status
		// and not on an earlier one.
		tvQuote.setTag(status);

		// 转发
		TextView tvRetw = holder.tvRetw;
		tvRetw.setOnClickListener(on);
		tvRetw.setTag(status);
		tvRetw.setText("转发");

		// 评论
		TextView tvComment = holder.tvComment;
		tvComment.setOnClickListener(on);
		tvComment.setTag(status);
		tvComment.setText("评论");

		// 如果处于主页，则出现收藏操作按钮
		if (tag.equals("home")) {

			holder.tvCollect.setVisibility(View.VISIBLE);
			holder.tvDeleteCollet.setVisibility(View.GONE);

			// The default label is set first so that a recycled row that showed the favourited
			// label does not keep it.
			holder.tvCollect.setText("收藏");
			if(Boolean.valueOf(status.getFavorited())){
				holder.tvCollect.setText("已收藏");
			}
			
			TextView tvCollect = holder.tvCollect;
			tvCollect.setOnClickListener(on);
			tvCollect.setTag(status);
		}
		// 处于收藏页时，出现取消收藏按钮
		else if (tag.equals("collect")) {

			holder.tvCollect.setVisibility(View.GONE);
			holder.tvDeleteCollet.setVisibility(View.VISIBLE);
			TextView tvDeleteCollet = holder.tvDeleteCollet;
			tvDeleteCollet.setOnClickListener(on);
			tvDeleteCollet.setTag(status);
		}

		else {

			holder.tvCollect.setVisibility(View.GONE);
			holder.tvDeleteCollet.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 
	 * 视图对象封装类
	 * 
	 */
	static class ViewHolder {

		ImageView imgIcon;
		TextView tvUserName;
		TextView tvDate;
		TextView tvContent;
		ImageView imgRetwPicture;
		LinearLayout statusContentt;
		/**
		 * Not part of the inflated row; it is added to statusContentt only while the bound status
		 * is a retweet.
		 */
		LinearLayout retwstatusLayout;
		TextView tvRetwUserName;
		TextView tvRewContent;
		ImageView imgHead;
		TextView tvQuote;
		TextView tvRetw;
		TextView tvComment;
		TextView tvDeleteCollet;
		TextView tvCollect;

	}

	// 得到列表
	public List<Status> getList() {

		return list;

	}

	// 设置要显示的列表
	public void setList(List<Status> list) {

		this.list = list;

	}

	/**
	 * 
	 * 操作事件处理类
	 * 
	 */
	class TextViewOnClick implements View.OnClickListener {

		public void onClick(View v) {

			// A view whose tag is not a Status set by getView is ignored.
			Status status = (Status) v.getTag();

			// 如果状态不为空时
			if (status != null) {

				Intent in = new Intent(activity, SendMessage.class);

				String requestString;
				List<BasicNameValuePair> list;

				// 根据不同的按钮，引用不同的界面和方法
				switch (v.getId()) {

				// 引用
				case R.id.tvQuote:

					in.putExtra("MessageTag", "Quote");
					in.putExtra("UserInfo", userInfo);
					in.putExtra("Status", status);
					// The request code is the sendmessage layout id, which the activity sees again
					// in its result callback. The three compose cases differ only in MessageTag.
					activity.startActivityForResult(in, R.layout.sendmessage);

					break;

				// 转发
				case R.id.tvRetw:

					in.putExtra("MessageTag", "RetwStatus");
					in.putExtra("UserInfo", userInfo);
					in.putExtra("Status", status);
					activity.startActivityForResult(in, R.layout.sendmessage);

					break;

				// 评论
				case R.id.tvComment:

					in.putExtra("MessageTag", "NewComment");
					in.putExtra("UserInfo", userInfo);
					in.putExtra("Status", status);
					activity.startActivityForResult(in, R.layout.sendmessage);

					break;

				// 收藏
				case R.id.tvCollect:

					// Creating a favourite sends the consumer key as source and the status id as
					// id.
					requestString = "http://api.t.sina.com.cn/favorites/create.xml";

					list = new ArrayList<BasicNameValuePair>();

					list.add(new BasicNameValuePair("source", getSign
							.getConsumerKey()));
					list.add(new BasicNameValuePair("id", status.getStatusId()));

					new CollectTask("收藏成功", "收藏失败").execute(list, requestString);

					break;

				// 取消收藏
				case R.id.tvDeleteCollect:

					// Removing a favourite puts the id in the path, so id 123 gives
					// ".../favorites/destroy/123.xml", and only source is sent as a parameter.
					requestString = "http://api.t.sina.com.cn/favorites/destroy/"
							+ status.getStatusId() + ".xml";

					list = new ArrayList<BasicNameValuePair>();

					list.add(new BasicNameValuePair("source", getSign
							.getConsumerKey()));

					// The toast texts ask the user to refresh, because the list is not changed
					// here.
					new CollectTask("取消收藏成功！请刷新！", "取消收藏失败！请刷新！").execute(list,
							requestString);

					break;

				}

			}

		}

	}

	/**
	 * 在后台收藏或取消收藏，完成后提示；参数依次为请求参数和请求地址
	 */
	class CollectTask extends AsyncTask<Object, Void, Status> {

		/**
		 * Toast text shown when the request returns a status.
		 */
		private String success;
		private String failure;

		CollectTask(String success, String failure) {
			this.success = success;
			this.failure = failure;
		}

		// fully qualified: inside AsyncTask, Status would mean AsyncTask.Status
		protected com.beldelin.entity.Status doInBackground(Object... params) {
			// Runs off the main thread. params must be the parameter list and then the URL, in the
			// order onClick passes them, or the casts fail.
			return statusDao.makeStatus(getSign, userInfo, (List) params[0],
					(String) params[1]);
		}

		protected void onPostExecute(com.beldelin.entity.Status status) {
			// Runs on the main thread, and a null result from makeStatus counts as failure.
			if (status != null) {
				Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
