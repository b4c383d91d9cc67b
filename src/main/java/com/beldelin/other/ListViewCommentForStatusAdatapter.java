/*
 * Adapter that shows a status's comments, each row with the commenter's name, a formatted date and
 * the comment text with smiley spans. Whether avatars appear is decided per row from the saved
 * AppSetting. Avatars are cached by row position in a map that BitmapDownloadTask receives
 * together with the position. Each comment is also stored on its row under a keyed tag that
 * ListViewLongClick reads back.
 */
package com.beldelin.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.R;
import com.beldelin.dao.BitmapDownloadTask;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.SmileyParser;
import com.beldelin.entity.AppSetting;
import com.beldelin.entity.Comment;

import java.util.HashMap;
import java.util.List;

/***
 * 微博评论列表的视图适配器
 * 
 * 
 */
public class ListViewCommentForStatusAdatapter extends BaseAdapter {

	private Activity activity;
	private List<Comment> list;
	private DBHelper dbHelper;

	/**
	 * SmileyParser.init is called with the activity before getInstance, and the instance is kept
	 * for every row.
	 */
	private SmileyParser parser;

	/**
	 * Keyed by list position, not by user. A cache hit in getView shows the stored bitmap without
	 * downloading.
	 */
	private HashMap<Integer, Bitmap> imageCatche = new HashMap<Integer, Bitmap>();

	public ListViewCommentForStatusAdatapter(Activity activity,
			List<Comment> list) {
		this.activity = activity;
		dbHelper = new DBHelper(activity);
		SmileyParser.init(activity);
		parser = SmileyParser.getInstance();
		this.list = list;
	}

	public void setComments(List<Comment> list) {
		this.list = list;
	}

	/*********************** ***** 以下是各种视图适配器的方法 **************** *********************************/
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the cached avatar for that position, or null when none is cached.
	 */
	public Object getItem(int arg0) {
		return imageCatche.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	static class ViewHolder {
		public ImageView imgHead;
		public TextView tvUserName;
		public TextView tvDate;
		public TextView tvContent;

	}

	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		final Comment comment = list.get(arg0);
		comment.getStatus();
		ViewHolder viewHolder = null;

		if (arg1 == null) {
			arg1 = (LinearLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listviewcommentforstatus, null);
			viewHolder = new ViewHolder();
			viewHolder.imgHead = (ImageView) arg1
					.findViewById(R.id.imgCommentForStatusHead);
			viewHolder.tvUserName = (TextView) arg1
					.findViewById(R.id.tvCommentForStatusUserName);
			viewHolder.tvDate = (TextView) arg1
					.findViewById(R.id.tvCommentForStatusDate);
			viewHolder.tvContent = (TextView) arg1
					.findViewById(R.id.tvCommentForStatusContent);

			// The holder is kept under the list layout id so the other keyed tag can hold the
			// comment.
			arg1.setTag(R.layout.listviewcommentforstatus, viewHolder);
		} else
			viewHolder = (ViewHolder) arg1
					.getTag(R.layout.listviewcommentforstatus);

		// ListViewLongClick reads the comment back from this key when the row is long-pressed.
		arg1.setTag(R.layout.commentforstatus, comment);

		// The setting is read on every bind. A null setting (never saved) or any mode other than
		// "图片模式" hides the avatar.
		AppSetting setting = dbHelper.getSetting();
		if (setting != null) {
			if ("图片模式".equals(setting.getCommentListShowModel())) {
				viewHolder.imgHead.setVisibility(android.view.View.VISIBLE);
				viewHolder.imgHead.setTag(comment.getUser());
				viewHolder.imgHead.setOnClickListener(new ImageViewClick(
						activity));
				// 加载头像
				Drawable d = activity.getResources().getDrawable(
						R.drawable.defaulthead);
				// The default head is set as the background, so it shows through until a bitmap is
				// set on top.
				viewHolder.imgHead.setBackgroundDrawable(d);
				if (imageCatche.get(arg0) != null)
					viewHolder.imgHead.setImageBitmap(imageCatche.get(arg0));
				else {
					// 复用的行先去掉上一个头像，下载完成前显示默认头像
					viewHolder.imgHead.setImageBitmap(null);
					new BitmapDownloadTask().execute(comment.getUser()
							.getProfile_image_url(), viewHolder.imgHead,
							imageCatche, arg0, dbHelper);
				}

			} else
				viewHolder.imgHead.setVisibility(android.view.View.GONE);
		} else
			viewHolder.imgHead.setVisibility(android.view.View.GONE);

		// Name, creation date and text are trimmed directly, so each must be non-null.
		viewHolder.tvUserName.setText(comment.getUser().getName().trim());
		viewHolder.tvDate.setText(dbHelper.makeDate(comment.getCommentCreated_at()
				.trim()));
		viewHolder.tvContent.setText(parser.addSmileySpans(comment.getText()
				.trim()));

		return arg1;
	}
}
