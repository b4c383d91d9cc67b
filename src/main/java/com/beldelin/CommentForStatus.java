/*
 * Shows the comments on one status, which it receives in the launch intent, and loads them from
 * the comments endpoint in pages of pageCount on a background task. Each finished page is appended
 * to the list held in dataItem_commmentforstatus and pushed into the adapter. Scrolling to the
 * bottom requests the next page, and the refresh button first resets that shared state to page 1.
 * The nowLoad and end flags on that item stop loads from overlapping and stop paging after a short
 * page. iniView must run before iniMyComment, because it sets status and creates the data item.
 */
package com.beldelin;

import android.app.Activity;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.dao.CommentDao;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.SmileyParser;
import com.beldelin.entity.Comment;
import com.beldelin.entity.ListViewDataItem;
import com.beldelin.entity.UserInfo;
import com.beldelin.other.ListViewCommentForStatusAdatapter;
import com.beldelin.other.ListViewLongClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 显示微博所有评论的Activity
 * 
 *
 */
public class CommentForStatus extends Activity{
	private DBHelper dbHelper=null;
	/**
	 * Its consumerKey is sent as the "source" parameter of every comments request made here.
	 */
	protected GetSign getSign = new GetSign(
			"YOUR_CONSUMER_KEY",
			"YOUR_CONSUMER_SECRET", this);
	private com.beldelin.entity.Status status;//微博
	private ListViewDataItem dataItem_commmentforstatus;//列表页数据
	private CommentDao commentDao=new CommentDao();
	private SmileyParser parser; // 解析器
	private UserInfo userInfo=null;
	/**
	 * Used both as the page size sent to the server and as the threshold for spotting the last
	 * page in onPostExecute.
	 */
	private int pageCount=50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commentforstatus);
		SmileyParser.init(this);
		parser = SmileyParser.getInstance();
		dbHelper=new DBHelper(this);
		userInfo=dbHelper.getUserInfoByShared();//得到当前登录用户
		iniView();
		// The first page number is read from the data item built in iniView, so this call only
		// works after iniView.
		iniMyComment(pageCount,dataItem_commmentforstatus.getPageCount());
	}
	
	/**
	 * 初始化页面
	 */
	public void iniView() {
		BtnOnclick btnOnclick = new BtnOnclick();
		Button btnFresh = (Button) findViewById(R.id.btnCommentForStatusFresh);
		btnFresh.setOnClickListener(btnOnclick);
		Button btnReturn = (Button) findViewById(R.id.btnCommentForStatusReturn);
		btnReturn.setOnClickListener(btnOnclick);
		Bundle bundle = this.getIntent().getExtras();
		// Requires a "Status" extra; if the intent has no extras at all, bundle is null and this
		// line throws.
		status = (com.beldelin.entity.Status) bundle.get("Status");
		
		ListView listViewToComment = (ListView) findViewById(R.id.commentListView);
		ListScrollListener listScrollListener = new ListScrollListener();
		ListViewOnItemClick listViewOnItemClick=new ListViewOnItemClick();
		listViewToComment.setOnScrollListener(listScrollListener);
		listViewToComment.setCacheColorHint(Color.TRANSPARENT);
		listViewToComment.setOnItemClickListener(listViewOnItemClick);
		
		LinearLayout ll_commentforstatus = buildListViewPro();
		// The footer is added before the list gets an adapter, which older Android releases
		// require for addFooterView. It also adds one row to the list's count, which
		// ListViewOnItemClick relies on.
		listViewToComment.addFooterView(ll_commentforstatus);
		
		// The page-level progress layout passed here is hidden after each load. The footer built
		// above is a separate view and is stored through setListView_llPro.
		dataItem_commmentforstatus = new ListViewDataItem(
				listViewToComment, false, null,
				(LinearLayout) findViewById(R.id.llCommentForStatusPro),
				1);
		dataItem_commmentforstatus.setListView_llPro(ll_commentforstatus);
	}
	
	/** 创建listView的页脚--一个进度条
	 * @return
	 */
	private LinearLayout buildListViewPro() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		// Later code reads child 0 of this layout as the ProgressBar and child 1 as the TextView
		// added below, so the inflated layout must contain only the bar.
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.probar, null);
		ll.setGravity(Gravity.CENTER);
		TextView tv2 = new TextView(this);
		LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		tv2.setText(getResources()
				.getString(R.string.loadcontent));
		tv2.setTextSize(20);
		tv2.setTextColor(Color.BLACK);
		ll.addView(tv2, mLayoutParams2);
		return ll;
	}


	/**初始化我的评论
	 * @param number 页面大小
	 * @param count 第几页
	 */
	public void iniMyComment(final int number,final int count) {
		// Parameters are built on the calling thread and captured by the task. Example: number=50,
		// count=2 asks for comments 51 to 100 of this status.
		final List<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("source", getSign.consumerKey));
		ps.add(new BasicNameValuePair("id", status.getStatusId()));
		ps.add(new BasicNameValuePair("count", String.valueOf(number)));
		ps.add(new BasicNameValuePair("page", String.valueOf(count)));
		new AsyncTask() {
			private List<Comment> temp;

			@Override
			protected Object doInBackground(Object... params) {
				temp = new ArrayList<Comment>();
				// The returned list replaces the empty one; onPostExecute treats null as a failed
				// or empty page.
				temp = commentDao.getCommenets(getSign, userInfo, ps,
						"http://api.t.sina.com.cn/statuses/comments.xml", temp);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// After refreshChange the list is null, so a new list starts here; otherwise the
				// new page is appended to what is already shown.
				List<Comment> comments = dataItem_commmentforstatus.getList();
				if (comments == null) {
					comments = new ArrayList<Comment>();
				}
				if (temp != null && temp.size() != 0)
					comments.addAll(temp);
				dataItem_commmentforstatus.setList(comments);
				ListViewCommentForStatusAdatapter adapterMyComment = (ListViewCommentForStatusAdatapter) dataItem_commmentforstatus
						.getAdapter();
				// 初始化
				adapterMyComment = notifyDataSetChangedToListComment(
						comments, dataItem_commmentforstatus.getLv(),
						adapterMyComment);
				dataItem_commmentforstatus.setAdapter(adapterMyComment);
				dataItem_commmentforstatus.setNowLoad(false);
				dataItem_commmentforstatus.getLlPro().setVisibility(
						View.GONE);
				// A short page ends the paging. For example, 37 comments against pageCount 50, or
				// a null result, sets end so onScroll stops requesting and the footer shows the
				// end text instead of the spinner.
				if (temp == null || temp.size() < pageCount) {
					TextView tv = (TextView) dataItem_commmentforstatus.getListView_llPro().getChildAt(1);
					tv.setText(getResources().getString(R.string.listviewcontent_end));
					ProgressBar pbBar = (ProgressBar) dataItem_commmentforstatus.getListView_llPro().getChildAt(0);
					pbBar.setVisibility(View.GONE);
					dataItem_commmentforstatus.setEnd(true);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/** 初始化或更新adapterComment
	 * @param list
	 * @param listView 
	 * @param adapter
	 * @return
	 */
	public ListViewCommentForStatusAdatapter notifyDataSetChangedToListComment(
			List<Comment> list, ListView listView,
			ListViewCommentForStatusAdatapter adapter) {
		// The first call, or the first after a refresh clears the adapter, builds and attaches a
		// new adapter with its long-click handler. Later calls reuse the one passed in.
		if (adapter == null) {
			adapter = new ListViewCommentForStatusAdatapter(this, list);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(new ListViewLongClick(this,adapter,"comment"));//设置长按事件
		}
		adapter.setComments(list);
		adapter.notifyDataSetChanged();
		return adapter;
	}
	
	/**  刷新数据
	 * @param dataItem
	 */
	public void refreshChange(ListViewDataItem dataItem) {
		// Setting nowLoad here blocks scroll-triggered loads until the following iniMyComment
		// finishes.
		dataItem.setNowLoad(true);
		dataItem.setEnd(false);
		dataItem.setPageCount(1);
		// Clearing the list and adapter makes the next onPostExecute start a fresh list and attach
		// a fresh adapter instead of appending.
		dataItem.setList(null);
		dataItem.setAdapter(null);
		TextView tv = (TextView) dataItem.getListView_llPro().getChildAt(1);
		tv.setText(getResources().getString(
				R.string.loadcontent));
		ProgressBar pbBar = (ProgressBar) dataItem.getListView_llPro()
				.getChildAt(0);
		pbBar.setVisibility(View.VISIBLE);
		dataItem.getLlPro().setVisibility(View.VISIBLE);
	}
	
	class BtnOnclick implements OnClickListener {
		@Override
		public void onClick(View v) { 
			switch (v.getId()) {
			case R.id.btnCommentForStatusReturn: {
				finish();
				break;
			}
			case R.id.btnCommentForStatusFresh: {
				// A refresh only starts when no load is in flight; otherwise the user just gets a
				// toast.
				if (!dataItem_commmentforstatus.getNowLoad()) {// 若此时不在读取数据则刷新
					refreshChange(dataItem_commmentforstatus);
					iniMyComment(pageCount,dataItem_commmentforstatus.getPageCount());
				} else{
					if(dataItem_commmentforstatus.getNowLoad())//如果还在加载则提示
						Toast.makeText(CommentForStatus.this,"正在更新中,请稍后...",Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		}
	}

	class ListScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 50 comments plus the footer, totalItemCount is 51, so first=45 and
			// visible=6 reaches the bottom. The zero check ignores calls made before the list has
			// any rows.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)//判断是否到了最后
					&& (totalItemCount != 0)
					&& !dataItem_commmentforstatus.getEnd()
					&& !dataItem_commmentforstatus.getNowLoad()) {
				// The flag is set before the load starts, so repeated onScroll calls during the
				// same scroll cannot request the same page twice.
				dataItem_commmentforstatus.setNowLoad(true);
				dataItem_commmentforstatus
						.setPageCount(dataItem_commmentforstatus.getPageCount() + 1);
				iniMyComment(pageCount,dataItem_commmentforstatus.getPageCount());
			}
		}
	}
	
	class ListViewOnItemClick implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last position is the footer row, so taps on it are ignored.
			if (position != parent.getCount() - 1) {//若不是最后一个则响应,最后一个是加载进度条所在布局
				// The adapter must tag each row with the comment under this same key, or the reply
				// screen gets null.
				Comment comment = (Comment) view.getTag(R.layout.commentforstatus);//得到评论
				Intent sendMessageIntent = new Intent(CommentForStatus.this,
					SendMessage.class);
				sendMessageIntent.putExtra("MessageTag",
					"ReplyComment");
				sendMessageIntent.putExtra("UserInfo", userInfo);
				sendMessageIntent.putExtra("Comment", comment);
				sendMessageIntent.putExtra("Status", status);
				startActivityForResult(sendMessageIntent,
					R.layout.sendmessage);
			}
		}
	}
}
