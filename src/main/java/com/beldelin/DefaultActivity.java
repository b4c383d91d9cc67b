/*
 * Main screen with four pages in a ViewFlipper: home timeline, comments or direct messages, own
 * profile, and favorites, switched by bottom buttons. Each paged list is a ListViewDataItem made
 * by buildDataItem, which adds a progress footer, a scroll listener and a click handler. iniList
 * fetches one page off the UI thread through the DAO that matches the item, appends it to the
 * item's list, and builds the adapter on the first load. The nowLoad flag allows one fetch per
 * list at a time, and the end flag stops paging after a short page. refreshList resets both flags
 * and starts again from page 1, and only the home list loads in onCreate.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beldelin.dao.CommentDao;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.DirectMessageDao;
import com.beldelin.dao.StatusDao;
import com.beldelin.dao.UserDao;
import com.beldelin.entity.Comment;
import com.beldelin.entity.DirectMessage;
import com.beldelin.entity.ListViewDataItem;
import com.beldelin.entity.User;
import com.beldelin.entity.UserInfo;
import com.beldelin.other.ListForCommentAdapter;
import com.beldelin.other.ListForDirectMessageAdapter;
import com.beldelin.other.ListForStatusAdapter;
import com.beldelin.other.ListViewLongClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主界面：首页、信息、我的资料、收藏四页，由底部按钮切换
 */
public class DefaultActivity extends Activity {
	/**
	 * Signs every request sent from this screen; its consumer key also goes out as the source
	 * parameter.
	 */
	protected GetSign getSign = new GetSign("YOUR_CONSUMER_KEY",
			"YOUR_CONSUMER_SECRET", this);
	/**
	 * Supplies the saved login and binds the profile image.
	 */
	private DBHelper dbHelper = new DBHelper(this);
	private UserInfo userInfo;
	/**
	 * Sent as count, and also used as the last-page threshold: a page shorter than this marks the
	 * list as ended.
	 */
	private int pageCount = 20;// 每页条数
	/**
	 * Child indexes 0 to 3 are the pages shown by btnContent1 to btnContent4.
	 */
	private ViewFlipper vfContent;
	// 首页、我的评论、私信、收藏四个列表
	private ListViewDataItem dataItem_home, dataItem_myComment,
			dataItem_myMessage, dataItem_collect;
	/**
	 * Null until iniSelf succeeds, and page 3 fetches the profile only while it is null.
	 */
	private User self;// 当前登录用户的资料
	/**
	 * SelfMenuClick maps positions 0 to 3 to selfMenuTags by index and any later position to
	 * privacy settings, so the order of the two arrays must match.
	 */
	private String[] selfMenu = { "我的微博", "我关注的", "我的粉丝", "黑名单", "隐私设置" };
	private String[] selfMenuTags = { "Status", "Friend", "Follower", "Block" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.defaultactivity);
		// Must be set before the first iniList, because every request signs with this token and
		// sends its user id.
		userInfo = dbHelper.getUserInfoByShared();
		vfContent = (ViewFlipper) findViewById(R.id.vfContent);
		// iniList and its adapter code pick the endpoint and row type by comparing object identity
		// with these four fields.
		dataItem_home = buildDataItem(R.id.lvNewStatus, R.id.llHome_New, R.id.llHomePro_New);
		dataItem_myComment = buildDataItem(R.id.lvMyComment, R.id.llComment_My, R.id.llCommentPro_My);
		dataItem_myMessage = buildDataItem(R.id.lvMyMessage, R.id.llComment_My, R.id.llCommentPro_My);
		dataItem_collect = buildDataItem(R.id.lvCollect, R.id.llCollect_1, R.id.llCollectPro_1);

		BtnOnClick onClick = new BtnOnClick();
		// Ids not matched in BtnOnClick's switch fall to its default branch. btnNewStatus,
		// btnNewCommentOrMessage, btnSelfNewStatus and btnNewCollectStatus all land there and open
		// the new-post screen.
		int[] buttons = { R.id.btnContent1, R.id.btnContent2, R.id.btnContent3,
				R.id.btnContent4, R.id.btnNewStatus, R.id.btnRefresh,
				R.id.btnNewCommentOrMessage, R.id.btnCommentOrMessageRefresh,
				R.id.tvMyComment, R.id.tvDirectMessage, R.id.btnSelfNewStatus,
				R.id.btnSelfRefresh, R.id.btnNewCollectStatus, R.id.btnCollectRefresh };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(onClick);
		}
		ListView lvUserSelf = (ListView) findViewById(R.id.lvUserSelf);
		lvUserSelf.setAdapter(new ArrayAdapter<String>(this,
				R.layout.listviewforuserself, R.id.tvUserSelf_List_title, selfMenu));
		lvUserSelf.setOnItemClickListener(new SelfMenuClick());
		// Only the home list loads eagerly; the others load through showList when first shown.
		iniList(dataItem_home);
	}

	/**
	 * 列表页数据：列表加上页脚进度条，从第1页开始
	 */
	private ListViewDataItem buildDataItem(int listId, int layoutId, int proId) {
		ListView listView = (ListView) findViewById(listId);
		// A transparent cache hint keeps the list from flashing a solid background while it
		// scrolls over the layout.
		listView.setCacheColorHint(Color.TRANSPARENT);
		LinearLayout ll = buildListViewPro();
		// The footer is added before any adapter is set, so it counts as the last position in
		// StatusItemClick and onScroll.
		listView.addFooterView(ll);
		// Each item starts not loading, at page 1.
		ListViewDataItem dataItem = new ListViewDataItem(listView, false,
				(RelativeLayout) findViewById(layoutId),
				(LinearLayout) findViewById(proId), 1);
		// The footer is kept so iniList and refreshList can reach its child 0 (the progress bar)
		// and child 1 (the text).
		dataItem.setListView_llPro(ll);
		listView.setOnScrollListener(new ListScrollListener(dataItem));
		// All four lists share this click handler, which acts only on rows tagged with a Status.
		listView.setOnItemClickListener(new StatusItemClick());
		return dataItem;
	}

	/**
	 * 创建listView的页脚--一个进度条
	 */
	private LinearLayout buildListViewPro() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// iniList and refreshList read child 0 as the ProgressBar and child 1 as the TextView
		// below, so probar must hold the bar as its only child and the text must be added after
		// it.
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.probar, null);
		ll.setGravity(Gravity.CENTER);
		TextView tv = new TextView(this);
		tv.setText(getResources().getString(R.string.loadcontent));
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);
		ll.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return ll;
	}

	/**
	 * 读取列表的第dataItem.getPageCount()页，追加到列表中
	 */
	public void iniList(final ListViewDataItem dataItem) {
		// Set before the task starts, so onScroll, showList and refreshList skip this list until
		// onPostExecute clears the flag.
		dataItem.setNowLoad(true);
		final List<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
		ps.add(new BasicNameValuePair("count", String.valueOf(pageCount)));
		// The page comes from the item: onScroll increments it before calling here, and
		// refreshList resets it to 1.
		ps.add(new BasicNameValuePair("page", String.valueOf(dataItem.getPageCount())));
		new AsyncTask<Object, Object, List>() {
			@Override
			protected List doInBackground(Object... params) {
				if (dataItem == dataItem_myComment)
					return new CommentDao().getCommenets(getSign, userInfo, ps,
							"http://api.t.sina.com.cn/statuses/comments_to_me.xml",
							new ArrayList<Comment>());
				if (dataItem == dataItem_myMessage)
					return new DirectMessageDao().getStatuses(getSign, userInfo, ps,
							"http://api.t.sina.com.cn/direct_messages.xml",
							new ArrayList<DirectMessage>());
				// Any item that is neither comments nor messages is a status list: the home item
				// reads the friends timeline, and every other item reads favorites.
				String requestString = dataItem == dataItem_home
						? "http://api.t.sina.com.cn/statuses/friends_timeline.xml"
						: "http://api.t.sina.com.cn/favorites.xml";
				return new StatusDao().getStatuses(getSign, userInfo, ps,
						requestString, new ArrayList<com.beldelin.entity.Status>());
			}

			@Override
			protected void onPostExecute(List temp) {
				// The list is null on the first load or after refreshList. The adapter holds this
				// same list, so later pages appended to it appear after notifyDataSetChanged.
				List list = dataItem.getList();
				if (list == null) {
					list = new ArrayList();
					dataItem.setList(list);
				}
				if (temp != null)
					list.addAll(temp);
				BaseAdapter adapter = dataItem.getAdapter();
				// The adapter is built once per list; refreshList nulls it so the next load builds
				// a new adapter over the new list and sets it on the ListView.
				if (adapter == null) {
					if (dataItem == dataItem_myComment)
						adapter = new ListForCommentAdapter(DefaultActivity.this, list, userInfo);
					else if (dataItem == dataItem_myMessage)
						adapter = new ListForDirectMessageAdapter(DefaultActivity.this, list);
					else {
						// Status rows need the signer and a "home" or "collect" mode, and only
						// status lists get the long-click menu.
						adapter = new ListForStatusAdapter(DefaultActivity.this, list,
								userInfo, getSign, dataItem == dataItem_home ? "home" : "collect");
						dataItem.getLv().setOnItemLongClickListener(
								new ListViewLongClick(DefaultActivity.this, adapter, "menu"));
					}
					dataItem.setAdapter(adapter);
					dataItem.getLv().setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				dataItem.setNowLoad(false);
				// This hides the page header's progress view after every load, successful or not.
				dataItem.getLlPro().setVisibility(View.GONE);
				// 不足一页则已到最后
				if (temp == null || temp.size() < pageCount) {
					// With pageCount 20, a page of 20 rows keeps paging. A page of 7 rows, or a
					// failed request returning null, replaces the spinner with end text and sets
					// end so onScroll stops.
					TextView tv = (TextView) dataItem.getListView_llPro().getChildAt(1);
					tv.setText(getResources().getString(R.string.listviewcontent_end));
					ProgressBar pbBar = (ProgressBar) dataItem.getListView_llPro().getChildAt(0);
					pbBar.setVisibility(View.GONE);
					dataItem.setEnd(true);
				}
			}
		}.execute();
	}

	/**
	 * 重新从第1页读取列表，正在读取时不做处理
	 */
	public void refreshList(ListViewDataItem dataItem) {
		// A refresh during a load is dropped, so two tasks never append to the same list.
		if (dataItem.getNowLoad())
			return;
		dataItem.setEnd(false);
		dataItem.setPageCount(1);
		// Nulling the list and adapter makes iniList create both again; the old rows stay on
		// screen until the new adapter is set.
		dataItem.setList(null);
		dataItem.setAdapter(null);
		// This undoes the end state that iniList may have put on the footer.
		TextView tv = (TextView) dataItem.getListView_llPro().getChildAt(1);
		tv.setText(getResources().getString(R.string.loadcontent));
		dataItem.getListView_llPro().getChildAt(0).setVisibility(View.VISIBLE);
		dataItem.getLlPro().setVisibility(View.VISIBLE);
		iniList(dataItem);
	}

	/**
	 * 第一次显示时读取列表
	 */
	private void showList(ListViewDataItem dataItem) {
		// An adapter that is still null means the list has never loaded; the nowLoad check covers
		// a first load that is still running.
		if (dataItem.getAdapter() == null && !dataItem.getNowLoad())
			iniList(dataItem);
	}

	/**
	 * 读取我的资料
	 */
	public void iniSelf() {
		final List<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
		// The profile fetched is the logged-in user's, by the saved id.
		ps.add(new BasicNameValuePair("user_id", userInfo.getUserId()));
		new AsyncTask<Object, Object, User>() {
			@Override
			protected User doInBackground(Object... params) {
				return new UserDao().getUserByStrAndList(getSign, userInfo, ps,
						"http://api.t.sina.com.cn/users/show.xml");
			}

			@Override
			protected void onPostExecute(User user) {
				// On failure self stays null, so the next switch to page 3 tries again.
				if (user == null)
					return;
				self = user;
				dbHelper.bindImage((ImageView) findViewById(R.id.imgSelf_head),
						user.getProfile_image_url());
				((TextView) findViewById(R.id.tvSelf_UserName)).setText(user.getName());
				((TextView) findViewById(R.id.tvSelf_Loaction)).setText(user.getLocation());
				((TextView) findViewById(R.id.tvSelf_desc)).setText(user.getDescription());
			}
		}.execute();
	}

	/**
	 * 信息页当前显示的列表：评论或私信
	 */
	private ListViewDataItem shownOnPageTwo() {
		// tvMyComment and tvDirectMessage toggle these visibilities, so the visible list is the
		// active tab. Any state other than VISIBLE on the message list selects the comment list.
		return dataItem_myMessage.getLv().getVisibility() == View.VISIBLE
				? dataItem_myMessage : dataItem_myComment;
	}

	private void newStatus() {
		Intent in = new Intent(this, SendMessage.class);
		in.putExtra("MessageTag", "NewStatus");
		// The login is passed so SendMessage can sign, and the NewStatus tag selects its
		// plain-post path.
		in.putExtra("UserInfo", userInfo);
		startActivityForResult(in, R.layout.sendmessage);
	}

	class BtnOnClick implements View.OnClickListener {
		public void onClick(View v) {
			ListView lvMyMessage = dataItem_myMessage.getLv();
			switch (v.getId()) {
			case R.id.btnContent1:
				vfContent.setDisplayedChild(0);
				break;
			case R.id.btnContent2:
				vfContent.setDisplayedChild(1);
				showList(shownOnPageTwo());
				break;
			case R.id.btnContent3:
				vfContent.setDisplayedChild(2);
				// The profile is fetched lazily once, and btnSelfRefresh fetches it again on
				// demand.
				if (self == null)
					iniSelf();
				break;
			case R.id.btnContent4:
				vfContent.setDisplayedChild(3);
				showList(dataItem_collect);
				break;
			case R.id.tvMyComment:
				lvMyMessage.setVisibility(View.GONE);
				dataItem_myComment.getLv().setVisibility(View.VISIBLE);
				showList(dataItem_myComment);
				break;
			case R.id.tvDirectMessage:
				dataItem_myComment.getLv().setVisibility(View.GONE);
				lvMyMessage.setVisibility(View.VISIBLE);
				showList(dataItem_myMessage);
				break;
			case R.id.btnRefresh:
				refreshList(dataItem_home);
				break;
			case R.id.btnCommentOrMessageRefresh:
				refreshList(shownOnPageTwo());
				break;
			case R.id.btnSelfRefresh:
				iniSelf();
				break;
			case R.id.btnCollectRefresh:
				refreshList(dataItem_collect);
				break;
			default:// 各页的发微博按钮
				newStatus();
				break;
			}
		}
	}

	/**
	 * 点击微博进入详情，最后一项为页脚
	 */
	class StatusItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last position is the footer and has no tag. The instanceof test also skips
			// comment and message rows.
			if (position != parent.getCount() - 1
					&& view.getTag() instanceof com.beldelin.entity.Status) {
				Intent intent = new Intent(DefaultActivity.this, StatusDetail.class);
				intent.putExtra("Status", (com.beldelin.entity.Status) view.getTag());
				startActivity(intent);
			}
		}
	}

	class SelfMenuClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			// For example, position 2 opens UserInformation with tag "Follower", and position 4
			// falls past the tags and opens privacy settings.
			if (position < selfMenuTags.length) {
				intent = new Intent(DefaultActivity.this, UserInformation.class);
				intent.putExtra("tag", selfMenuTags[position]);
			} else {
				intent = new Intent(DefaultActivity.this, PrivacySettingsActivity.class);
			}
			startActivity(intent);
		}
	}

	class ListScrollListener implements AbsListView.OnScrollListener {
		private ListViewDataItem dataItem;

		ListScrollListener(ListViewDataItem dataItem) {
			this.dataItem = dataItem;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 滚动到最后且未读完时读取下一页
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0 && dataItem.getAdapter() != null
					&& !dataItem.getEnd() && !dataItem.getNowLoad()) {
				dataItem.setPageCount(dataItem.getPageCount() + 1);
				iniList(dataItem);
			}
		}
	}
}
