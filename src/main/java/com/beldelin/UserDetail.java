/*
 * Shows the profile of the User passed in the launching intent on behalf of the logged-in UserInfo
 * read from DBHelper. onCreate reads both users and starts iniData, which checks the friendship on
 * a background thread. iniView then fills the views, sets the follow labels and animates the
 * content. The shared BtnClick listener handles return, new status, block and follow or unfollow;
 * each request runs in its own AsyncTask through UserDao.MakeUser, which reports success as a
 * non-null User.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.dao.DBHelper;
import com.beldelin.dao.UserDao;
import com.beldelin.entity.User;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDetail extends Activity{
	
	
	
	/**
	 * Panel shown while the friendship check runs and hidden once it finishes.
	 */
	private LinearLayout llUserDetail;
	
	//全局对象
	private UserInfo userInfo; //当前登录用户
	private User user;		   //要显示的微博用户
	
	//控件
	private DBHelper dbHelper = new DBHelper(UserDetail.this);
	/**
	 * tvIsFriend is the clickable action label and tvShowIsFriend the status label; both are
	 * assigned in iniView and updated again after a follow toggle.
	 */
	private TextView tvShowIsFriend,tvIsFriend;
	/**
	 * Written on the background thread in iniData and read by iniView only after onPostExecute, so
	 * its value is final by the time the labels are chosen.
	 */
	private boolean isfirend = false;
	protected GetSign getSign = new GetSign("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",UserDetail.this);
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userdetail);
		
		userInfo = dbHelper.getUserInfoByShared();
		// getExtras() returns null when the intent has no extras, so the launcher must put a
		// serializable User under "user".
		user = (User)this.getIntent().getExtras().getSerializable("user");
		
		llUserDetail = (LinearLayout)findViewById(R.id.llUserDetail);
		// Must run after user and userInfo are assigned, because the background check reads both.
		iniData();
	}
	
	public void iniData(){
		//异步加载,加载时显示progressBar
		new AsyncTask(){
			protected Object doInBackground(Object... arg0) {
				// Runs off the UI thread; only the flag is stored here, and all view work waits
				// for onPostExecute.
				isfirend = new UserDao().isFriend(user, getSign, userInfo);
				return null;
			}
			protected void onPostExecute(Object result){
				llUserDetail.setVisibility(View.GONE);
				iniView();
			}
			
			protected void onPreExecute(){
				//加载之前执行,显示ProgressBar
				llUserDetail.setVisibility(View.VISIBLE);
			}
		}.execute();
	}
	
	public void iniView(){
		///为按钮绑定事件
		BtnClick btn = new BtnClick();
		
		//背景色
		LinearLayout llContent=(LinearLayout)findViewById(R.id.llUserDetail_Content);
		llContent.setVisibility(View.VISIBLE);
		
		// Alpha is on a 0-255 scale, so 80 makes the background about 31% opaque (80 / 255 ≈
		// 0.31).
		llContent.getBackground().setAlpha(80);
		//头像		
		ImageView imgHead = (ImageView)findViewById(R.id.imgUserDetail_head);
		dbHelper.bindImage(imgHead, user.getProfile_image_url());
		//用户姓名
		TextView tvUserName=(TextView) findViewById(R.id.tvUserDetail_UserName);
		// trim() is called on each profile string here and below, so name, location, counts and
		// gender must be non-null.
		tvUserName.setText(user.getName().trim());
		//用户地址
		TextView tvLoaction=(TextView) findViewById(R.id.tvUserDetail_Loaction);
		tvLoaction.setText(user.getLocation().trim());
		//微博数
		TextView tvStatusCount=(TextView) findViewById(R.id.tvUserDetail_Statuses);
		tvStatusCount.setText("微博数:"+user.getStatuses_count().trim());
		//粉丝数
		TextView tvFollowsCount=(TextView) findViewById(R.id.tvUserDetail_Followers);
		tvFollowsCount.setText("粉丝:"+user.getFollowers_count().trim());
		//关注数
		TextView tvFriendsCount=(TextView) findViewById(R.id.tvUserDetail_Friends);
		tvFriendsCount.setText("关注:"+user.getFriends_count().trim());
		//性别
		TextView tvSex=(TextView) findViewById(R.id.tvUserDetail_Sex);
		// Any gender other than "f" or "m" leaves the sex field with its layout default.
		if("f".equals(user.getGender().trim())){
			tvSex.setText("女");
		}
		else if("m".equals(user.getGender().trim())){
			tvSex.setText("男");
		}
		
		//添加黑名单
		TextView tvBlock=(TextView)findViewById(R.id.tvUserDetail_block);
		tvBlock.setOnClickListener(btn);
		
		//关注按钮
		tvIsFriend =  (TextView)findViewById(R.id.tvUserDetail_IsFriend);
		tvIsFriend.setOnClickListener(btn);
		tvShowIsFriend = (TextView)findViewById(R.id.tvUserDetail_ShowIsFriend);
		
		if(isfirend){
			tvIsFriend.setText("取消关注");	
			tvShowIsFriend.setText("已关注");
		}else{
			tvIsFriend.setText("添加关注");
			tvShowIsFriend.setText("没有关注");
		}
		
		//个人简介
		TextView tvDesc=(TextView) findViewById(R.id.tvUserDetail_Desc);
		// A null or whitespace-only description falls back to the placeholder text.
		if(user.getDescription()!=null&& !("".equals(user.getDescription().trim()))){
			tvDesc.setText(user.getDescription().trim());
		}
		else {
			tvDesc.setText("好懒哦。。。");
		}
		
		//返回按钮
		Button btnReturn = (Button) findViewById(R.id.btnUserDetail_Return);
		btnReturn.setOnClickListener(btn);
		
		//发微博按钮
		Button btnNewStatus = (Button) findViewById(R.id.btnUserDetail_NewStatus);
		btnNewStatus.setOnClickListener(btn);
		
		//动画
		AnimationSet animationSet=new AnimationSet(true);
		// Scales from half size to full size around the view's centre, since both pivots are 0.5
		// relative to itself.
		Animation animationScale=new ScaleAnimation(0.5f,1.0f,0.5f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		animationSet.addAnimation(animationScale);
		Animation animationAlpha=new AlphaAnimation(0.0f, 1.0f);
		animationSet.addAnimation(animationAlpha);
		// Duration set on the set applies to both children, so the scale and the fade-in run
		// together for 500 ms.
		animationSet.setDuration(500);
		llContent.startAnimation(animationSet);
	}
	
	class BtnClick implements View.OnClickListener{
		public void onClick(View v) {
			// One listener serves all four views, so the action is chosen by the clicked view's
			// id.
			switch(v.getId()){
			case R.id.btnUserDetail_Return:
				UserDetail.this.finish();
				break;
			case R.id.btnUserDetail_NewStatus:
				Intent sendmessage = new Intent(UserDetail.this, SendMessage.class);
				sendmessage.putExtra("MessageTag", "NewStatus");
				sendmessage.putExtra("UserInfo", userInfo);
				// The layout id is reused as the request code for the new-status screen.
				UserDetail.this.startActivityForResult(sendmessage, R.layout.sendmessage);
				break;
			case R.id.tvUserDetail_block: {
				//添加黑名单
				String myUID = userInfo.getUserId();
				String thereUID = user.getUserId();
				String Id =  myUID+thereUID;
				
				// Ids are compared after trimming, and the self-block case ends here before any
				// request is built.
				if(userInfo.getUserId().trim().equals(user.getUserId().trim())){
					//不能添加自己
					Toast.makeText(UserDetail.this, "不能添加自己！", Toast.LENGTH_SHORT).show();
					break;
				}
				String requestUrl = "http://api.t.sina.com.cn/blocks/create.xml";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The block request sends the app's consumer key as source and the target's id as
				// user_id.
				params.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
				params.add(new BasicNameValuePair("user_id",user.getUserId()));
				
				new AsyncTask(){
					User userResult;
					protected Object doInBackground(Object... arg0) {
						// A non-null User is treated as success and null as failure in
						// onPostExecute.
						this.userResult = new UserDao().MakeUser(getSign,userInfo,params,requestUrl);
						return null;
					}
					
					protected void onPostExecute(Object result){
						if(userResult!=null){
							///如果添加成功
							Toast.makeText(UserDetail.this, "添加成功！要想移除黑名单,请在我的资料中移除", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(UserDetail.this, "添加失败！",Toast.LENGTH_SHORT).show();
						}
					}
					
				}.execute();
				break;
			}
			// The button text is the only follow state kept on screen: after a successful call the
			// label flips, so the next click takes the other branch.
			case R.id.tvUserDetail_IsFriend:
				// Declared final so the anonymous tasks below can change the clicked label when
				// they finish.
				final TextView textView= (TextView)v;
				
				//根据按钮上的文字判断当前是添加关注还是取消关注
				if("添加关注".equals(textView.getText().toString().trim())){
					
					//添加关注
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("source",getSign.getConsumerKey()));
					params.add(new BasicNameValuePair("user_id",user.getUserId()));
					
					new AsyncTask(){
						User userResult;
						protected Object doInBackground(Object... arg0) {
							this.userResult = new UserDao().MakeUser(getSign,userInfo,params,"http://api.t.sina.com.cn/friendships/create.xml");
							return null;
						}
						
						protected void onPostExecute(Object result){
							if(this.userResult != null){
								
								// Labels change only on success, so after a failed call they still
								// match the state before the click.
								textView.setText("取消关注");
								tvShowIsFriend.setText("已关注");
								Toast.makeText(UserDetail.this, "操作成功！", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(UserDetail.this, "操作失败！可能该用户已加入黑名单！\n\r请在我的资料中移除", Toast.LENGTH_SHORT).show();
							}
						}
						
					}.execute();
					
				} else if("取消关注".equals(textView.getText().toString().trim())){
					//取消关注
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("source",getSign.getConsumerKey()));
					params.add(new BasicNameValuePair("user_id",user.getUserId()));
					
					new AsyncTask(){
						User userResult;
						protected Object doInBackground(Object... arg0) {
							this.userResult = new UserDao().MakeUser(getSign,userInfo,params,"http://api.t.sina.com.cn/friendships/destroy.xml");
							return null;
						}
						
						protected void onPostExecute(Object result){
							if(this.userResult != null){
								
								
								textView.setText("添加关注");
								tvShowIsFriend.setText("没有关注");
								Toast.makeText(UserDetail.this, "操作成功！", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(UserDetail.this, "操作失败！", Toast.LENGTH_SHORT).show();
							}
						}
						
					}.execute();
				}
				// If the label matches neither text, the click does nothing.
				break;
			}
		}
	}

	
}
