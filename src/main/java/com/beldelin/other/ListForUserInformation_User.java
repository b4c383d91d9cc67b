/*
 * Adapter that lists User rows, each with an avatar, a name and an action label whose text depends
 * on the mode string passed in ("Block", "Friend" or "Follower"). The constructor loads the stored
 * UserInfo once and builds one GetSign, and every UserDao call made by getView or the click
 * handler reuses both. Clicking the action label starts an AsyncTask that picks its request by
 * comparing the label's current text, so the label itself is the row's state. After a successful
 * call the task rewrites the label only if the view's tag still holds the same User.
 */
package com.beldelin.other;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.GetSign;
import com.beldelin.R;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.UserDao;
import com.beldelin.entity.User;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ListForUserInformation_User extends BaseAdapter{
	private Activity activity;
	/**
	 * Raw list of User objects. getView casts each element to User, and getCount throws if the
	 * list is null.
	 */
	private List list;
	/**
	 * Chooses both the label set in getView and the requests made on click. Any other value sets
	 * no label and makes clicks do nothing.
	 */
	private String tag;
	/**
	 * Read once in the constructor, so later changes to the stored info are not seen by this
	 * adapter.
	 */
	UserInfo userInfo ;
	GetSign getSign;
	public List getList() {
		return list;
	}

	/**
	 * Swaps the backing list. getCount and getView read the field on every call, so the next
	 * layout pass uses the new list.
	 */
	public void setList(List list) {
		this.list = list;
	}

	public ListForUserInformation_User(Activity activity,String tag,List list){
		this.activity=activity;
		this.tag=tag;
		this.list=list;
		DBHelper helper=new DBHelper(activity);
		userInfo = helper.getUserInfoByShared();
		//这里是新浪微博的Key
		getSign = new GetSign("YOUR_APP_KEY" , 
				 "YOUR_APP_SECRET" , activity);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Child views kept on a recycled row. They are stored under a layout-id tag key so the plain
	 * tag stays free for the row's User.
	 */
	static class ViewHolder{
		ImageView imgHead;
		TextView tvUsername;
		TextView tvUserMake;
	}
	
	/**
	 * A new row is inflated only when arg1 is null. Otherwise the holder comes back from the keyed
	 * tag. Every bind rewrites the User tags and listeners, so a recycled row never keeps the
	 * previous user.
	 */
	public View getView(int arg0, View arg1, ViewGroup arg2) {		
		User user=(User)list.get(arg0);
		ViewHolder viewHolder=new ViewHolder();
		if(arg1==null){
			arg1=(RelativeLayout)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listviewforuserinformation_user, null);
			viewHolder=new ViewHolder();
			viewHolder.imgHead=(ImageView)arg1.findViewById(R.id.imglistviewforuserinfo_imghead);
			viewHolder.tvUsername=(TextView)arg1.findViewById(R.id.tvUserInformation_User_name);
			viewHolder.tvUserMake=(TextView)arg1.findViewById(R.id.tvUserInformation_User_Make);
			arg1.setTag(R.layout.listviewforuserinformation_user, viewHolder);
		}else
			viewHolder=(ViewHolder)arg1.getTag(R.layout.listviewforuserinformation_user);
		
		// The plain tag always holds the User currently bound to this row.
		arg1.setTag(user);
		viewHolder.imgHead.setTag(user);
		viewHolder.imgHead.setOnClickListener(new ImageViewClick(activity));
		new DBHelper(activity).bindImage(viewHolder.imgHead, user.getProfile_image_url());
		//加载头像Ends
		viewHolder.tvUsername.setText(user.getName());
		// TextViewClick reads the User from this tag at click time, and the tasks compare it by
		// identity to detect that the row was reused.
		viewHolder.tvUserMake.setTag(user);
		viewHolder.tvUserMake.setOnClickListener(new TextViewClick());
		// In Block mode the label is always the remove-from-blacklist text, whatever the User
		// holds.
		if("Block".equals(tag))
			viewHolder.tvUserMake.setText("移出黑名单");
		if("Friend".equals(tag))
			viewHolder.tvUserMake.setText("false".equals(user.getFollowing()) ? "关注" : "取消关注");
		if("Follower".equals(tag)){
			// Follower mode asks UserDao.isFriend on every bind, with the shared signer and stored
			// user info, instead of reading a field on the User.
			UserDao dao=new UserDao();
			if(dao.isFriend(user, getSign, userInfo))
				viewHolder.tvUserMake.setText("取消关注");
			else
				viewHolder.tvUserMake.setText("关注");
		}
		
		return arg1;
	}

	/**
	 * Each branch posts source (the consumer key) and user_id to one endpoint. On success (a
	 * non-null User) it flips the label to the opposite action, unless the row has since been
	 * reused for another user. On failure the label stays as it was, so a second click repeats
	 * the same call. The label is trimmed before it is compared.
	 */
	class TextViewClick implements View.OnClickListener{
		public void onClick(final View v) {
			final TextView tv=(TextView)v;
			// Only the action label's id is handled. The listener is attached to nothing else in
			// getView.
			switch (v.getId()) {
			case R.id.tvUserInformation_User_Make:
				final User user=(User)tv.getTag();
				if("Block".equals(tag)){
					// The trimmed label decides the request. For example, a label of "移出黑名单" calls
					// the unblock endpoint, and on success it becomes "加入黑名单".
					if(tv.getText().toString().trim().equals("移出黑名单")){
						// A new parameter list is built on each click. It is final so the
						// anonymous task can read it.
						final List pams=new ArrayList();
						pams.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
						pams.add(new BasicNameValuePair("user_id", user.getUserId()));
						AsyncTask task=new AsyncTask(){
							// Written in doInBackground and read in onPostExecute, which AsyncTask
							// runs on the main thread after the background work ends.
							User userResult=null;
							protected void onPostExecute(Object result) {
								if(userResult!=null){
									//这里应该从黑名单中移出的状态
									if(tv.getTag()==user)
										tv.setText("加入黑名单");
									Toast.makeText(activity,
											"移出成功！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity,
											"移出失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							protected void onPreExecute() {
								super.onPreExecute();
							}
							protected Object doInBackground(Object... params) {
								UserDao userDao=new UserDao();
								userResult=userDao.MakeUser(getSign,userInfo,pams,"http://api.t.sina.com.cn/blocks/destroy.xml");
								// The return value is unused. The outcome travels in userResult,
								// where non-null means success.
								return null;
							}
						};task.execute();
					}else if(tv.getText().toString().trim().equals("加入黑名单")){
						final List pams=new ArrayList();
						pams.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
						pams.add(new BasicNameValuePair("user_id", user.getUserId()));
						AsyncTask task=new AsyncTask(){
							User userResult=null;
							protected void onPostExecute(Object result) {
								if(userResult!=null){
									if(tv.getTag()==user)
										tv.setText("移出黑名单");
									Toast.makeText(activity,
											"添加成功！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity,
											"添加失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							protected void onPreExecute() {
								super.onPreExecute();
							}
							protected Object doInBackground(Object... params) {
								UserDao userDao=new UserDao();
								userResult=userDao.MakeUser(getSign,userInfo,pams,"http://api.t.sina.com.cn/blocks/create.xml");
								return null;
							}
						};task.execute();
					}
						
				}
				if("Friend".equals(tag)){
					if(tv.getText().toString().trim().equals("关注")){
						final List pams=new ArrayList();
						pams.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
						pams.add(new BasicNameValuePair("user_id", user.getUserId()));
						AsyncTask task=new AsyncTask(){
							User userResult=null;
							protected void onPostExecute(Object result) {
								if(userResult!=null){
									// Storing the new follow state on the User lets a later
									// getView rebind in Friend mode show the same label.
									user.setFollowing("true");
									if(tv.getTag()==user)
										tv.setText("取消关注");
									Toast.makeText(activity,
											"操作成功！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity,
											"操作失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							protected void onPreExecute() {
								super.onPreExecute();
							}
							protected Object doInBackground(Object... params) {
								UserDao userDao=new UserDao();
								userResult=userDao.MakeUser(getSign,userInfo,pams,"http://api.t.sina.com.cn/friendships/create.xml");
								return null;
							}
						};task.execute();
					}else if(tv.getText().toString().trim().equals("取消关注")){
						final List pams=new ArrayList();
						pams.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
						pams.add(new BasicNameValuePair("user_id", user.getUserId()));
						
						AsyncTask task=new AsyncTask(){
							User userResult=null;
							protected void onPostExecute(Object result) {
								if(userResult!=null){
									user.setFollowing("false");
									if(tv.getTag()==user)
										tv.setText("关注");
									Toast.makeText(activity,
											"操作成功！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity,
											"操作失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							protected void onPreExecute() {
								super.onPreExecute();
							}
							protected Object doInBackground(Object... params) {
								UserDao userDao=new UserDao();
								userResult=userDao.MakeUser(getSign,userInfo,pams,"http://api.t.sina.com.cn/friendships/destroy.xml");
								return null;
							}
						};task.execute();
					}
						
				}
				if("Follower".equals(tag)){
					if(tv.getText().toString().trim().equals("关注")){
						final List pams=new ArrayList();
						pams.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
						pams.add(new BasicNameValuePair("user_id", user.getUserId()));
						AsyncTask task=new AsyncTask(){
							User userResult=null;
							protected void onPostExecute(Object result) {
								if(userResult!=null){
									// No follow state is stored here. In Follower mode a rebind
									// takes its label from isFriend again.
									if(tv.getTag()==user)
										tv.setText("取消关注");
									Toast.makeText(activity,
											"操作成功！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity,
											"操作失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							protected void onPreExecute() {
								super.onPreExecute();
							}
							protected Object doInBackground(Object... params) {
								UserDao userDao=new UserDao();
								userResult=userDao.MakeUser(getSign,userInfo,pams,"http://api.t.sina.com.cn/friendships/create.xml");
								return null;
							}
						};task.execute();
					}else if(tv.getText().toString().trim().equals("取消关注")){
						final List pams=new ArrayList();
						pams.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
						pams.add(new BasicNameValuePair("user_id", user.getUserId()));
						
						AsyncTask task=new AsyncTask(){
							User userResult=null;
							protected void onPostExecute(Object result) {
								if(userResult!=null){
									//这里应该是移出已关注列表的状态
									if(tv.getTag()==user)
										tv.setText("关注");
									Toast.makeText(activity,
											"操作成功！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity,
											"操作失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							protected void onPreExecute() {
								super.onPreExecute();
							}
							protected Object doInBackground(Object... params) {
								UserDao userDao=new UserDao();
								userResult=userDao.MakeUser(getSign,userInfo,pams,"http://api.t.sina.com.cn/friendships/destroy.xml");
								return null;
							}
						};task.execute();
					}
						
				}
				
				break;
			default:
				break;
			}
			
		}
		
	}

}
