/*
 * Compose screen for new posts, quotes, reposts, comments and replies to comments. The MessageTag
 * extra sets the title in onCreate and the request in send. The Status and Comment extras supply
 * the target ids. The smiley picker and the image picker return through onActivityResult, and the
 * location button appends text. Sending runs on a background task and closes the screen only on
 * success.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.dao.CommentDao;
import com.beldelin.dao.GetXY;
import com.beldelin.dao.SmileyParser;
import com.beldelin.dao.StatusDao;
import com.beldelin.entity.Comment;
import com.beldelin.entity.Status;
import com.beldelin.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发微博、引用、转发、评论及回复评论，MessageTag决定发送的方式
 */
public class SendMessage extends Activity {
	protected GetSign getSign = new GetSign("YOUR_CONSUMER_KEY",
			"YOUR_CONSUMER_SECRET", this);
	private String messageTag;
	private UserInfo userInfo;
	private Status status;
	private Comment comment;
	private EditText etContent;
	private ImageView imgShow_Pai;
	private Bitmap bitmap;// 要上传的图片
	private SmileyParser parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendmessage);
		// init must come before getInstance, which returns only what init set, and the Quote
		// branch below uses the parser.
		SmileyParser.init(this);
		parser = SmileyParser.getInstance();
		Bundle bundle = getIntent().getExtras();
		messageTag = bundle.getString("MessageTag");
		userInfo = (UserInfo) bundle.get("UserInfo");
		// NewStatus never reads status, but every other tag does, and ReplyComment also needs
		// comment.
		status = (Status) bundle.get("Status");
		comment = (Comment) bundle.get("Comment");

		etContent = (EditText) findViewById(R.id.etContent);
		imgShow_Pai = (ImageView) findViewById(R.id.imgShow_Pai);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if ("NewStatus".equals(messageTag)) {
			tvTitle.setText("发表新微博");
		} else if ("Quote".equals(messageTag)) {
			tvTitle.setText("引用微博");
			// 引用的微博内容附在新微博之后
			etContent.setText(parser.addSmileySpans("//@"
					+ status.getUser().getName() + ":" + status.getText()));
		} else if ("RetwStatus".equals(messageTag)) {
			tvTitle.setText("转发微博");
		} else if ("NewComment".equals(messageTag)) {
			tvTitle.setText("评论微博");
		} else if ("ReplyComment".equals(messageTag)) {
			tvTitle.setText("回复评论");
		}

		BtnOnClick onClick = new BtnOnClick();
		int[] buttons = { R.id.btnSend, R.id.btnReturn, R.id.btnEmotions,
				R.id.btnImageForm, R.id.btnGPSForLocation };
		for (int id : buttons) {
			((Button) findViewById(id)).setOnClickListener(onClick);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch reads the chosen smiley text from the emotion extra and inserts it at the
		// cursor, not at the end.
		if (resultCode == 20) {
			// 表情文字插入到光标处
			etContent.getText().insert(etContent.getSelectionStart(),
					parser.addSmileySpans(data.getStringExtra("emotion")));
		}
		if (resultCode == 30) {
			// The bitmap is kept until another is picked, and while it is set, send takes the
			// upload path.
			bitmap = (Bitmap) data.getParcelableExtra("bitmap");
			imgShow_Pai.setImageBitmap(bitmap);
			imgShow_Pai.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按MessageTag发送，成功返回true
	 */
	private boolean send(String text) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
		if ("NewStatus".equals(messageTag) || "Quote".equals(messageTag)) {
			ps.add(new BasicNameValuePair("status", text));
			// With an image, the post goes as a quality-90 JPEG in a multipart upload, and only
			// HTTP 200 counts as success.
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				HttpResponse response = getSign.SignRequest(userInfo.getToken(),
						userInfo.getTokenSecret(),
						"http://api.t.sina.com.cn/statuses/upload.xml", ps,
						baos.toByteArray());
				return response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			}
			// Without an image, any non-null DAO result counts as sent.
			return new StatusDao().makeStatus(getSign, userInfo, ps,
					"http://api.t.sina.com.cn/statuses/update.xml") != null;
		}
		// This line is reached for every tag other than NewStatus and Quote, so status must be
		// set.
		ps.add(new BasicNameValuePair("id", status.getStatusId()));
		if ("RetwStatus".equals(messageTag)) {
			ps.add(new BasicNameValuePair("status", text));
			return new StatusDao().makeStatus(getSign, userInfo, ps,
					"http://api.t.sina.com.cn/statuses/repost.xml") != null;
		}
		// NewComment, and any tag not handled above, goes to the comment endpoint; ReplyComment
		// adds the comment id as cid and switches to the reply endpoint.
		ps.add(new BasicNameValuePair("comment", text));
		String requestString = "http://api.t.sina.com.cn/statuses/comment.xml";
		if ("ReplyComment".equals(messageTag)) {
			ps.add(new BasicNameValuePair("cid", comment.getCommentId()));
			requestString = "http://api.t.sina.com.cn/statuses/reply.xml";
		}
		return new CommentDao().sendNormalComment(getSign, userInfo, ps,
				requestString) != null;
	}

	class BtnOnClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSend:
				// The text is read and trimmed on the UI thread before the task, since the
				// background step must not touch the EditText.
				final String text = etContent.getText().toString().trim();
				new AsyncTask<Object, Object, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... params) {
						return send(text);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							Toast.makeText(SendMessage.this, "发送成功！",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(SendMessage.this, "发送失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
				break;
			case R.id.btnReturn:
				finish();
				break;
			case R.id.btnEmotions:
				// The request codes are layout ids; onActivityResult ignores them and looks only
				// at resultCode.
				startActivityForResult(new Intent(SendMessage.this,
						EmotionsActivity.class), R.layout.emotionsactivity);
				break;
			case R.id.btnImageForm:
				startActivityForResult(new Intent(SendMessage.this,
						PicFileBrowserActivity.class), R.layout.picfilebrowser);
				break;
			case R.id.btnGPSForLocation:
				// The location text is appended at the end whatever the cursor position, and null
				// adds nothing.
				String link = new GetXY(SendMessage.this).getLocalJW();
				if (link != null) {
					etContent.append(link);
				}
				break;
			}
		}
	}
}
