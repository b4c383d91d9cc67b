/*
 * Shows one of four remote lists in a single screen: the blocked users, the people the user
 * follows, the user's followers, or the user's own posts. Which one is chosen by the "tag" extra
 * of the starting intent. Each page is fetched in an AsyncTask and appended to the shared list,
 * and one adapter binds that list to the ListView. The isNowLoad flag lets only one fetch run at a
 * time: it is set before a fetch starts and cleared in onPostExecute, and both scrolling and the
 * refresh button check it. A fetch that returns fewer rows than pageCount sets isEnd and turns the
 * footer row into an end message.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.dao.DBHelper;
import com.beldelin.dao.StatusDao;
import com.beldelin.dao.UserDao;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;
import com.beldelin.entity.UserInfo;
import com.beldelin.other.ListForStatusAdapter;
import com.beldelin.other.ListForUserInformation_User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The list and adapter fields are shared by every fetch path. The adapter's concrete type is fixed
 * by tag for the whole life of the activity, and the casts in the notify methods depend on that.
 */
public class UserInformation extends Activity{
	/**
	 * pagecount	一页返回的数据条数
	 */
	private int pageCount = 10;
	/**
	 * page	翻页记号
	 */
	private int page = 1;
	/**
	 * getSign	签名
	 */
	private GetSign getSign = new GetSign("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",this);
	/**
	 * userInfo	用户信息
	 */
	private UserInfo userInfo;
	/**
	 * layout_userInformation_pro	listview进度条
	 */
	private LinearLayout layout_userInformation_pro;
	/**
	 * lvUserInfomation	listview绑定
	 */
	private ListView lvUserInfomation;
	/**
	 * list	列表数据
	 */
	private List list;
	/**
	 * adapter	adapter基类
	 */
	private BaseAdapter adapter;
	/**
	 * tag	用来判断里面显示的是什么数据的标志，Block，Friend，Follower，Status
	 */
	private String tag;
	/**
	 * isNowLoad	判断是否正在远程获取数据
	 */
	private boolean isNowLoad = false;
	/**
	 * isEnd	判断这一次新的获取有没有数据，如果没有就停止获取
	 */
	private boolean isEnd = false;
	/**
	 * f_cursor	新浪返回下一页的标记
	 */
	private int f_cursor = -1;
	/**
	 * llUserInformation	进度条
	 */
	private LinearLayout llUserInformation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userinformation);
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras with a "tag" key. If tag matches none of the four values,
		// no fetch starts and isNowLoad stays true, so both scroll paging and refresh are blocked.
		tag = bundle.getString("tag");
		
		DBHelper dbHelper = new DBHelper(this);
		// userInfo must be loaded before any fetch, because the fetch methods read its user id and
		// pass it to the DAOs along with getSign.
		userInfo = dbHelper.getUserInfoByShared();
		
		// The views must exist before a fetch starts, because onPostExecute writes to the footer
		// and hides llUserInformation.
		iniView();
		// 第一次获取也算正在获取，刷新和翻页要等它结束
		isNowLoad = true;
		
		TextView tvTitle = (TextView)this.findViewById(R.id.tvUserInformationTitle);
		if("Block".equals(tag)){
			// Block and Status start at page 1 and advance by page number. Friend and Follower
			// start at cursor -1 and advance by the cursor the server returns.
			iniBlock(pageCount, page);
			tvTitle.setText("黑名单");
		}
		if("Friend".equals(tag)){
			iniFriend(pageCount, f_cursor);
			tvTitle.setText("我关注的");
		}
		if("Follower".equals(tag)){
			iniFollower(pageCount, f_cursor);
			tvTitle.setText("我的粉丝");
		}
		if("Status".equals(tag)){
			iniStatus(pageCount, page);
			tvTitle.setText("我的微博");
		}
	}
	/**
	 * buildListViewPro	返回进度条view
	 * @return LinearLayout 进度条
	 */
	private LinearLayout buildListViewPro(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Other code reads child 0 of this footer as the ProgressBar and child 1 as the TextView
		// added below. That holds only while the inflated root holds the bar as its single child.
		LinearLayout LL = (LinearLayout)inflater.inflate(R.layout.probar, null);
		LL.setGravity(Gravity.CENTER);
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.FILL_PARENT
				);
		tv.setText(this.getResources().getString(R.string.loadcontent));
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);
		LL.addView(tv,layoutParams);
		return LL;
	}
	/**
	 * iniView	初始化
	 */
	public void iniView(){
		llUserInformation = (LinearLayout) findViewById(R.id.llUserInformation);
		lvUserInfomation = (ListView)this.findViewById(R.id.lvUserInformation);
		lvUserInfomation.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		lvUserInfomation.setOnItemClickListener(new ListViewOnItemClick());
		lvUserInfomation.setOnScrollListener(new ListScrollListener());
		lvUserInfomation.setFooterDividersEnabled(false);

		layout_userInformation_pro = buildListViewPro();
		// The footer is added before any adapter is set, so it is counted as the last item. This
		// is why onItemClick and onScroll both treat the last position as the footer.
		lvUserInfomation.addFooterView(layout_userInformation_pro); 
		
		BtnClick btnClick = new BtnClick();
		
		Button btnRetun = (Button) this.findViewById(R.id.btnUserInformationReturn);
		btnRetun.setOnClickListener(btnClick);
		
		Button btnRefresh = (Button) this.findViewById(R.id.btnUserInformationRefresh);
		btnRefresh.setOnClickListener(btnClick);
	}
	/**
	 * iniBlock	获取黑名单作为界面的数据
	 */
	public void iniBlock(final int pagecount,int page){
		// The parameter list is final so the anonymous task can read it from its background
		// thread.
		final List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
		ps.add(new BasicNameValuePair("source",getSign.getConsumerKey()));
		ps.add(new BasicNameValuePair("page",String.valueOf(page)));
		ps.add(new BasicNameValuePair("count",String.valueOf(pagecount)));
		// doInBackground runs off the UI thread and only fills temps. onPostExecute runs on the UI
		// thread, where list, the adapter and the views are safe to change.
		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>(){
			private List<User> temps;
			@Override
			protected Object doInBackground(Object... arg0) {
				temps = new ArrayList<User>();
				UserDao userDao = new UserDao();
				// The DAO's return value replaces temps, and a null return is handled as an empty,
				// final page.
				temps = userDao.getUsers(getSign, userInfo, ps, "http://api.t.sina.com.cn/blocks/blocking.xml", temps);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// list is null both on the first load and right after a refresh, so a new list is
				// started there instead of appending to the old rows.
				if(list == null){
					list = new ArrayList<User>();
				}
				if(temps != null)
					list.addAll(temps);
				// After the check above list is never null, so this branch always runs and always
				// clears isNowLoad.
				if(list != null){
					notifyDataSetChangedToListUser(list,lvUserInfomation);
					isNowLoad = false;
					llUserInformation.setVisibility(View.GONE);
				}
				// With pageCount 10, a page of 7 rows gives 7 < 10, so isEnd becomes true, the
				// spinner hides and the footer shows the end text. A full page of 10 leaves isEnd
				// false, so the next scroll to the bottom fetches again.
				if(temps == null || temps.size() < pagecount){
					TextView tv = (TextView)layout_userInformation_pro.getChildAt(1);
					tv.setText(getResources().getString(R.string.listviewcontent_end));
					ProgressBar pb = (ProgressBar)layout_userInformation_pro.getChildAt(0);
					pb.setVisibility(View.GONE);
					isEnd = true;
				}

			}
			@Override
			protected void onPreExecute(){
			}
		};
		asyncTask.execute();	
	}
	/**
	 * iniFriend	获取用户关注的人
	 */
	public void iniFriend(final int pagecount,int cursor){
		
		final List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
		ps.add(new BasicNameValuePair("source",getSign.getConsumerKey()));
		ps.add(new BasicNameValuePair("cursor",String.valueOf(cursor)));
		ps.add(new BasicNameValuePair("count",String.valueOf(pagecount)));
		ps.add(new BasicNameValuePair("user_id",userInfo.getUserId()));
		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>(){
			private List<User> temps;
			@Override
			protected Object doInBackground(Object... arg0) {
				UserDao userDao = new UserDao();
				temps = new ArrayList<User>();
				temps = userDao.getUsers(getSign, userInfo, ps, "http://api.t.sina.com.cn/statuses/friends.xml", temps);
				if(temps != null)
					f_cursor = Integer.valueOf(userDao.getNext_page());
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				if(list == null){
					list = new ArrayList<User>();
				}
				if(temps != null)
					list.addAll(temps);
				if(list != null){
					notifyDataSetChangedToListUser(list,lvUserInfomation);
					isNowLoad = false;
					llUserInformation.setVisibility(View.GONE);
				}
				if(temps == null || temps.size() < pagecount){
					TextView tv = (TextView)layout_userInformation_pro.getChildAt(1);
					tv.setText("没有了");
					ProgressBar pb = (ProgressBar)layout_userInformation_pro.getChildAt(0);
					pb.setVisibility(View.GONE);
					isEnd = true;
				}
			}
			@Override
			protected void onPreExecute() {
			}
		};
		asyncTask.execute();
	}
	/**
	 * iniFollower	获取用户的粉丝  
	 */
	public void iniFollower(final int pagecount,int cursor){
		final List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
		ps.add(new BasicNameValuePair("source",getSign.getConsumerKey()));
		ps.add(new BasicNameValuePair("cursor",String.valueOf(cursor)));
		ps.add(new BasicNameValuePair("count",String.valueOf(pagecount)));
		// The parameters have the same shape as in iniFriend and only the endpoint differs, so the
		// cursor paging and end handling behave the same way.
		ps.add(new BasicNameValuePair("user_id",userInfo.getUserId()));
		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>(){
			private List<User> temps;
			@Override
			protected Object doInBackground(Object... arg0) {
				UserDao userDao = new UserDao();
				temps = new ArrayList<User>();
				temps = userDao.getUsers(getSign, userInfo, ps, "http://api.t.sina.com.cn/statuses/followers.xml", temps);
				if(temps != null)
					f_cursor = Integer.valueOf(userDao.getNext_page());
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				if(list == null){
					list = new ArrayList<User>();
				}
				if(temps != null)
					list.addAll(temps);
				if(list != null){
					notifyDataSetChangedToListUser(list,lvUserInfomation);
					isNowLoad = false;
					llUserInformation.setVisibility(View.GONE);
				}
				if(temps == null || temps.size() < pagecount){
					TextView tv = (TextView)layout_userInformation_pro.getChildAt(1);
					tv.setText("没有了");
					ProgressBar pb = (ProgressBar)layout_userInformation_pro.getChildAt(0);
					pb.setVisibility(View.GONE);
					isEnd = true;
				}
			}
			@Override
			protected void onPreExecute() {

			}
		};
		asyncTask.execute();
	}
	/**
	 * iniStatus	获取用户自己的微博列表
	 */
	public void iniStatus(final int pagecount,int page){
		final List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
		ps.add(new BasicNameValuePair("source",getSign.getConsumerKey()));
		// Status paging uses page and count like Block, but also sends user_id to pick whose
		// timeline is returned.
		ps.add(new BasicNameValuePair("user_id",userInfo.getUserId()));
		ps.add(new BasicNameValuePair("count",String.valueOf(pagecount)));
		ps.add(new BasicNameValuePair("page",String.valueOf(page)));
		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>(){
			// fully qualified: inside AsyncTask, Status would mean AsyncTask.Status
			private List<com.beldelin.entity.Status> temps;
			@Override
			protected Object doInBackground(Object... arg0) {
				temps = new ArrayList<com.beldelin.entity.Status>();
				StatusDao statusDao = new StatusDao();
				temps = statusDao.getStatuses(getSign, userInfo, ps, "http://api.t.sina.com.cn/statuses/user_timeline.xml", temps);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				if(list == null){
					list = new ArrayList<com.beldelin.entity.Status>();
				}
				if(temps != null)
					list.addAll(temps);
				if(list != null){
					// Status rows use the status adapter rather than the User adapter. This is the
					// only path that reaches notifyDataSetChangedToList.
					notifyDataSetChangedToList(list,lvUserInfomation);
					isNowLoad = false;
					llUserInformation.setVisibility(View.GONE);
				}
				if(temps == null || temps.size() < pagecount){
					TextView tv = (TextView)layout_userInformation_pro.getChildAt(1);
					tv.setText("没有了");
					ProgressBar pb = (ProgressBar)layout_userInformation_pro.getChildAt(0);
					pb.setVisibility(View.GONE);
					isEnd = true;
				}
			}
			@Override
			protected void onPreExecute() {

			}
		};
		asyncTask.execute();
	}
	/**
	 * notifyDataSetChangedToListUser	改变User类型adapter的数据
	 * @param list	改变的数据，List<User>类型
	 * @param listView	改变数据的控件
	 */
	public void notifyDataSetChangedToListUser(List<User> list,ListView listView){
		// The adapter is created on the first result. Later results pass the grown list through
		// setList and only notify the view, so the scroll position is kept while pages are
		// appended.
		if(adapter == null){
			adapter = new ListForUserInformation_User(this,tag,list);
			listView.setAdapter(adapter);
		}else {
			((ListForUserInformation_User)adapter).setList(list);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * notifyDataSetChangedToList	改变Status类型adapter的数据
	 * @param list	改变的数据，List<Status>类型
	 * @param listView	改变数据的控件
	 * @return ListForStatusAdapter	adapter
	 */
	public ListForStatusAdapter notifyDataSetChangedToList(List<Status> list,ListView listView){
		if(adapter == null){
			adapter = new ListForStatusAdapter(this,list,userInfo,getSign,"");
			listView.setAdapter(adapter);
			ListViewOnItemClick itemClick = new ListViewOnItemClick();
			// A new item listener of the same class is set again here. The one from iniView is
			// replaced, with no change in behaviour.
			listView.setOnItemClickListener(itemClick);
		}else {
			((ListForStatusAdapter)adapter).setList(list);
			adapter.notifyDataSetChanged();
		}
		// The shown callers ignore this return value.
		return ((ListForStatusAdapter)adapter);
	}
	class ListViewOnItemClick implements OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getCount includes the footer, so the last position is the footer row and taps on it
			// are ignored. With 10 rows, the count is 11 and position 10 does nothing.
			if(position != parent.getCount()-1){
				if("Status".equals(tag)){
					// This relies on the adapter putting the matching Status or User object in
					// each row view's tag.
					Status status = (Status)view.getTag();
         			Intent intent = new Intent(UserInformation.this,StatusDetail.class);
         			intent.putExtra("Status", status);
         			// The layout resource id is used as the request code.
         			UserInformation.this.startActivityForResult(intent,R.layout.statusdetail);
				}else{
					User user = (User)view.getTag();
					Intent intent = new Intent(UserInformation.this, UserDetail.class);
					intent.putExtra("user", user);
					UserInformation.this.startActivity(intent);
				}
			}
		}
	}
	
	
	
	class BtnClick implements OnClickListener{

		public void onClick(View view) {
			switch(view.getId()){
			case R.id.btnUserInformationReturn:
				UserInformation.this.finish();
				break;
			case R.id.btnUserInformationRefresh:
				// Refresh only runs while no fetch is active. Otherwise the loading text is shown
				// as a toast.
				if(!isNowLoad){
					page = 1;//初试page的值
					// Setting list to null makes the next onPostExecute start a new list. The
					// adapter is kept and gets that new list through setList.
					list = null;
					isNowLoad = true;
					isEnd = false;
					TextView tv = (TextView)layout_userInformation_pro.getChildAt(1);
					tv.setText(getResources().getString(R.string.loadcontent));
					ProgressBar pb = (ProgressBar)layout_userInformation_pro.getChildAt(0);
					pb.setVisibility(View.VISIBLE);
					llUserInformation.setVisibility(View.VISIBLE);
					// The same adapter is bound again, so the view rebuilds from the top while the
					// old rows stay until the first page arrives.
					lvUserInfomation.setAdapter(adapter);
					if("Block".equals(tag)){
						iniBlock(pageCount, page);
					}
					if("Friend".equals(tag)){
						// Setting the cursor back to -1 restarts Friend and Follower paging from
						// the start, just as onCreate does.
						f_cursor = -1;
						iniFriend(pageCount, f_cursor);
					}
					if("Follower".equals(tag)){
						f_cursor = -1;
						iniFollower(pageCount, f_cursor);
					}
					if("Status".equals(tag)){
						iniStatus(pageCount, page);
					}
				}else{
					Toast.makeText(UserInformation.this,UserInformation.this.getResources().getString(R.string.loadcontent), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	}
	
	class ListScrollListener implements android.widget.AbsListView.OnScrollListener{
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This fires when the last visible row is the last item, footer included. For example,
			// 5 rows shown from position 6 out of 11 gives 6 + 5 = 11. The check on totalItemCount
			// skips an empty list.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !isNowLoad) {
				/**
				 * isEnd    这一次新的获取有没有数据，如过没有就停止获取
				 * isNowLoad    用来判断是否正在远程获取数据
				 */
				if(!isEnd && !isNowLoad){
					// page grows on every trigger that passes this check, whatever the tag. Only
					// Block and Status send it.
					page = page+1;
					if("Block".equals(tag)){
						iniBlock(pageCount, page);
						// execute returns at once, and onPostExecute can only run later on this
						// same UI thread. So setting the flag after the call cannot overwrite a
						// reset made by the finished task.
						isNowLoad = true;
					}
					if("Status".equals(tag)){
						iniStatus(pageCount, page);
						isNowLoad = true;
					}
				}
				// Friend and Follower paging is controlled by the cursor, not by page. For Block
				// and Status, isNowLoad was just set above, so this block is skipped in the same
				// call.
				if(f_cursor != 0 && !isNowLoad){
					if("Friend".equals(tag)){
						iniFriend(pageCount, f_cursor);
						isNowLoad = true;
					}
					if("Follower".equals(tag)){
						iniFollower(pageCount, f_cursor);
						isNowLoad = true;
					}
				}
			}
		}
		
	}
}
