/*
 * Turns a list of Comment objects into list rows. Each row shows the commenter's avatar, name,
 * date and text, plus the commented status and its author. The constructor creates a directory on
 * external storage through DBHelper and initializes SmileyParser before taking its instance, which
 * getView uses to add smiley spans. Rows are reused through a ViewHolder stored under a tag key.
 * Tapping a row's reply text starts SendMessage with the comment, its status and the user info.
 */
package com.beldelin.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.R;
import com.beldelin.SendMessage;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.SmileyParser;
import com.beldelin.entity.Comment;
import com.beldelin.entity.UserInfo;

import java.util.List;

public class ListForCommentAdapter extends BaseAdapter {
	private List<Comment> list;
	private Activity activity;
	private UserInfo userInfo;
	private SmileyParser parser;
	private DBHelper dbHelper = new DBHelper(activity);
	/**
	 * The external storage root with "/sinaweibo" appended. The constructor creates this
	 * directory.
	 */
	private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sinaweibo";
	private boolean isHaveDir;
	
	public ListForCommentAdapter(Activity activity, List<Comment> list,UserInfo userInfo) {
		this.activity = activity;
		this.list = list;
		this.userInfo = userInfo;
		dbHelper.createDir(DATABASE_PATH);
		// init has to run before getInstance so that the returned parser is set up with this
		// activity.
		SmileyParser.init(activity);
		parser = SmileyParser.getInstance();
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Always null. Code that needs a row's comment reads it from getList at the same position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * A view is inflated and its holder built only when no recycled view is passed in. A recycled
	 * view still shows the previous comment, so every field and listener below is rebound on each
	 * call.
	 */
	public View getView(int index, View view, ViewGroup arg2) {
		ViewHolder vh ;
		Comment comment = list.get(index);
		if(view ==null){
			view =  (LinearLayout)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listviewcoment, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView)view.findViewById(R.id.imgCommentHead);
			vh.tvUserName = (TextView)view.findViewById(R.id.tvCommentUserName);
			vh.tvDate = (TextView)view.findViewById(R.id.tvCommentDate);
			vh.tvContent = (TextView)view.findViewById(R.id.tvCommentContent);
			vh.tvToContent = (TextView)view.findViewById(R.id.tvCommentToContent);
			vh.tvToUserName = (TextView)view.findViewById(R.id.tvCommentToUserName);
			vh.tvReplyComment = (TextView)view.findViewById(R.id.tvCommentReply);
			
			// The holder is stored under the layout id R.layout.commentforstatus as a key. getTag
			// in the else branch must use this same key to find it.
			view.setTag(R.layout.commentforstatus, vh);
		}else{
			vh = (ViewHolder)view.getTag(R.layout.commentforstatus);
		}
		
		// The avatar view carries the comment's user as its tag and gets a new ImageViewClick
		// listener on each bind.
		vh.imgHead.setTag(comment.getUser());
		vh.imgHead.setOnClickListener(new ImageViewClick(activity));
		dbHelper.bindImage(vh.imgHead, comment.getUser().getProfile_image_url());
		vh.tvUserName.setText(comment.getUser().getName().trim());
		vh.tvDate.setText(dbHelper.makeDate(comment.getCommentCreated_at().trim()));
		vh.tvContent.setText(parser.addSmileySpans(comment.getText().trim()));
		vh.tvToContent.setText(parser.addSmileySpans(comment.getStatus().getText().trim()));
		
		// The label is "评论", then the status author's name, then "的:". Because it passes through
		// Html.fromHtml, any markup characters in the name are interpreted rather than shown.
		vh.tvToUserName.setText(Html.fromHtml("评论"+comment.getStatus().getUser().getName().trim()+"的:"));
		
		// The tag is what TextViewOnClick reads back to know which comment was tapped.
		vh.tvReplyComment.setTag(comment);
		vh.tvReplyComment.setOnClickListener(new TextViewOnClick());
		
		return view;
	}
	
	public List<Comment> getList() {
		return list;
	}

	public void setList(List<Comment> list) {
		this.list = list;
	}

	static class ViewHolder{
		ImageView imgHead;
		TextView tvUserName;
		TextView tvDate;
		TextView tvContent;
		TextView tvToContent;//状态内容
		TextView tvToUserName;//状态用户名字
		TextView tvReplyComment;//回复评论
	}
	/**
	 * Acts only on clicks from the tvCommentReply view and ignores all other ids. It sends
	 * MessageTag "ReplyComment" together with the user info, the comment and the comment's status
	 * as extras.
	 */
	class TextViewOnClick implements View.OnClickListener{

		public void onClick(View arg0) {
			switch(arg0.getId()){
				case R.id.tvCommentReply:
					Comment comment = (Comment)arg0.getTag();
					Intent in = new Intent(activity , SendMessage.class);
					in.putExtra("MessageTag", "ReplyComment");
					in.putExtra("UserInfo", userInfo);
					in.putExtra("Comment", comment);
					in.putExtra("Status", comment.getStatus());
					activity.startActivity(in);
					break;
			}
		}
		
	}
	
}
