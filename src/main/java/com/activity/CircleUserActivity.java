/*
 * Shows one user's circle postings in a paged list with pull-to-refresh. On create it reads the
 * nickname and other account from the intent and builds the adapter. It then fetches the circles
 * this user shares with the viewer, and only when that succeeds does it load the first page of
 * postings, so the adapter receives the joined circle-name string along with the list. Row actions
 * arrive as local broadcasts that store a row index in actionPosition, which the later network
 * calls and their callbacks read. After an action succeeds, the page holding that row is fetched
 * again and its fresh fields are copied into the existing item.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.adapter.CircleUserAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.CircleDetail;
import com.model.CirclePosting;
import com.model.CommonCircle;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.ArrayList;

// 朋友圈个性化界面。
public class CircleUserActivity extends BaseActivity {
	/**
	 * Log tag shared by every request callback in this screen.
	 */
	private String tag = "CircleUserActivity";

	private ListView listView;
	private CircleUserAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private CircleDetail circleDetail;

	/**
	 * Request code that links the ClearTopActivity launch in CancelTop to the matching check in
	 * onActivityResult.
	 */
	private int ReCancelTop = 1451;

	private String nickname = "";
	private String otherAccount = "";

	/**
	 * One-based page counter. The scroll listener advances it before a request, and failures roll
	 * it back.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Becomes true when a page comes back shorter than pageSize, which stops further
	 * bottom-of-list loads.
	 */
	private boolean loadOver = false;
	/**
	 * True while a posting-list request is in flight, so the scroll listener does not start a
	 * second one.
	 */
	private boolean lock = false;
	/**
	 * Backing list handed to the adapter. The positions carried by broadcasts index into this
	 * list.
	 */
	private ArrayList<CirclePosting> list = new ArrayList<CirclePosting>();

	/**
	 * Row chosen by the last broadcast, or -1 for none. It must stay set until the asynchronous
	 * action and its refetch finish, because their callbacks read it again.
	 */
	private int actionPosition = -1;
	
	/**
	 * Circles shared with the viewed user. Their names are joined into commonCircleStr for the
	 * adapter.
	 */
	private ArrayList<CommonCircle> clist = new ArrayList<CommonCircle>();
	private String commonCircleStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_refresh);

		// Must run before initView, because initView compares otherAccount with the viewer's phone
		// to pick the adapter mode.
		getIntentData();

		initView();

		// Starts the request chain. The first postings page is requested from this call's success
		// callback, not directly here.
		getUserCommonCircleList();

		LocalBroadcastManager.getInstance(this).registerReceiver(FOCUSFAV, new IntentFilter("FOCUSFAVCircleUser"));
		LocalBroadcastManager.getInstance(this).registerReceiver(CancelTop, new IntentFilter("CancelTopCircleUser"));
		LocalBroadcastManager.getInstance(this).registerReceiver(CloseRead, new IntentFilter("CloseReadCircleUser"));// 阅
		LocalBroadcastManager.getInstance(this).registerReceiver(ConfirmRead, new IntentFilter("ConfirmReadCircleUser"));
		LocalBroadcastManager.getInstance(this).registerReceiver(LookStatistics, new IntentFilter(
				"LookStatisticsCircleUser"));// 查看已读统计
		LocalBroadcastManager.getInstance(this).registerReceiver(Refresh, new IntentFilter("Refresh"));
		LocalBroadcastManager.getInstance(this).registerReceiver(AlarmClock, new IntentFilter("AlarmClockCircleUser"));//闹钟
		LocalBroadcastManager.getInstance(this).registerReceiver(AlarmClockThree, new IntentFilter("AlarmClockThree"));//闹钟
		LocalBroadcastManager.getInstance(this).registerReceiver(RefreshPostionThree, new IntentFilter("RefreshPostionThree"));
	}

	// 设置顶部标题，读取传入的昵称和账号
	private void getIntentData() {
		// Extras may be absent. The fields then keep their initial empty values and no title is
		// set.
		Bundle extra = getIntent().getExtras();
		if (null != extra) {
			nickname = extra.getString("nickname", "");
			setTitle(nickname);
			otherAccount = extra.getString("otherAccount", "");
		}
	}

	private void getUserCommonCircleList() {
		String meth = "http://203.0.113.10:8080/circle/getUserCommonCircleList.qoco";
		DataSet ds = new DataSet(meth, this);
		// Both accounts are DES-encrypted with Config.DES_KEY before being sent. The signature is
		// computed over the parameters gathered so far and added last, so it does not cover
		// itself.
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("otherAccount", Des.encryptDES(otherAccount, Config.DES_KEY));
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false, "sign");
		} catch (Exception e) {
			// A signing exception is only printed, and the request is still posted.
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getUserCommonCircleList----->t=" + t);
				}
				return JsonGetData.getUserCommonCircleList(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" is treated as success throughout this class.
				if (ri.getStatus().equals("0")) {
					clist = (ArrayList<CommonCircle>) ri.getData();
					commonCircleStr = "";
					// Joins names with commas and no trailing comma. For example, circles A, B and
					// C give "A,B,C", and an empty list leaves the string empty.
					for (int i = 0; i < clist.size(); i++) {

						if (i == clist.size() -1) {
							commonCircleStr += clist.get(i).getCname();
						} else {
							commonCircleStr += clist.get(i).getCname() + ",";
						}
					}
					
					getPersonalCirclePostingList();
				} else {
					// On a non-zero status only a toast is shown, and the postings list is not
					// requested.
					showToast(ri.getMsg());
				}

			}

			@Override
			public void fail(int statusCode, Exception e) {

			}
		});
	}
	
	//获取用户发布的帖子列表
	private void getPersonalCirclePostingList() {
		// Set before posting and cleared in both callbacks, so a scroll during the request cannot
		// queue another page.
		lock = true;
		String meth = "http://203.0.113.10:8080/posting/getPersonalCirclePostingList.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("otherAccount", Des.encryptDES(otherAccount, Config.DES_KEY));
		ds.put("pageIndex", pageIndex);
		ds.put("pageSize", pageSize);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getHomeCirclePostingList----->t=" + t);
				}
				return JsonGetData.getHomeCirclePostingList(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Stops the spinner in both callbacks, whether the load came from a scroll or a
				// swipe.
				swipeRefreshLayout.setRefreshing(false);
				lock = false;
				if (ri.getStatus().equals("0")) {
					// Page one replaces the list, and later pages append to it. A swipe or Refresh
					// broadcast therefore rebuilds the list from scratch.
					if (pageIndex == 1) {
						list.clear();
					}
					ArrayList<CirclePosting> reList = (ArrayList<CirclePosting>) ri
							.getData();
					if (Config.canLog()) {
						Log.i(tag, "reList.size=" + reList.size());
					}
					// With pageSize 20, a full page of 20 keeps loading enabled, while 7 items
					// mark the end. If the total is an exact multiple of 20, one more request
					// returning nothing is what sets loadOver.
					if (reList.size() == pageSize) {
						loadOver = false;
					} else {
						loadOver = true;
						Log.i(tag, "全部数据加载完毕");
					}
					list.addAll(reList);
					if (Config.canLog()) {
						Log.i(tag, "coachList.size=" + list.size());
					}
					// The circle string is set before the list so the adapter has both when it
					// redraws.
					adapter.setCommonCircleStr(commonCircleStr);
					adapter.setList(list);

				} else {
					// Undoes the increment from the scroll listener, so the next scroll asks for
					// the same page again.
					if (pageIndex > 1) pageIndex--;
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				swipeRefreshLayout.setRefreshing(false);
				lock = false;
				// Re-enables loading after a failure, so the user can retry by scrolling.
				loadOver = false;
				if (pageIndex > 1) pageIndex--;
				if (Config.canLog()) {
					Log.i(tag, "getHomeCirclePostingList----->fail");
				}
			}
		});
	}

	/**
	 * Refreshes a single row in place. It fetches the page that contains position: with pageSize
	 * 20, position 45 gives 45/20+1 = 3, the page covering rows 40 to 59.
	 */
	private void getPersonalCirclePostingList(final int position) {
		lock = true;
		String meth = "http://203.0.113.10:8080/posting/getPersonalCirclePostingList.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("otherAccount", Des.encryptDES(otherAccount, Config.DES_KEY));
		ds.put("pageIndex", position / pageSize + 1);
		ds.put("pageSize", pageSize);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getHomeCirclePostingList----->t=" + t);
				}
				return JsonGetData.getHomeCirclePostingList(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				lock = false;
				if (ri.getStatus().equals("0")) {

					ArrayList<CirclePosting> reList = (ArrayList<CirclePosting>) ri
							.getData();
					// The row is matched by cpid within the returned page. If no posting in the
					// page has that cpid, nothing is copied, but the adapter is still notified.
					CirclePosting cp = list.get(position);
					Log.i(tag, "position = " + position);
					String ccpid = cp.getCpid();
					// Copies each field into the existing object rather than replacing it, so the
					// list keeps the same instance at that index.
					for (int i = 0; i < reList.size(); i++) {
						if (ccpid.equals(reList.get(i).getCpid())) {
							list.get(position).setCname(
									reList.get(i).getCname());
							list.get(position).setCid(reList.get(i).getCid());
							list.get(position).setOwner(
									reList.get(i).getOwner());
							list.get(position).setType(reList.get(i).getType());
							list.get(position).setCountdown(
									reList.get(i).getCountdown());
							list.get(position).setCountdownSecond(
									reList.get(i).getCountdownSecond());
							list.get(position).setTop(reList.get(i).getTop());
							list.get(position).setAccount(
									reList.get(i).getAccount());
							list.get(position).setNickname(
									reList.get(i).getNickname());
							list.get(position).setHeadimgurl(
									reList.get(i).getHeadimgurl());
							list.get(position).setCpid(reList.get(i).getCpid());
							list.get(position).setPcontent(
									reList.get(i).getPcontent());
							list.get(position).setCreateTime(reList.get(i).getCreateTime());
							list.get(position).setAlarmClock(reList.get(i).getAlarmClock());
							list.get(position).setOpenRead(reList.get(i).getOpenRead());
							list.get(position).setReadStatus(reList.get(i).getReadStatus());
							list.get(position).setReadScale(reList.get(i).getReadScale());
							list.get(position).setPhotos(reList.get(i).getPhotos());
							list.get(position).setReads(reList.get(i).getReads());
							list.get(position).setLikeCount(reList.get(i).getLikeCount());
							list.get(position).setLikes(reList.get(i).getLikes());
							list.get(position).setFaved(reList.get(i).isFaved());
							list.get(position).setComments(reList.get(i).getComments());
							break;
						}
					}
					Log.i(tag,"position = "+list.get(position).getLikes().size());
					// A full notify is needed because the item changed in place and the list
					// itself is unchanged.
					adapter.notifyDataSetChanged();
					// Clears the selected row once its refresh is applied.
					actionPosition = -1;

				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				// This path leaves pageIndex and loadOver unchanged, because it does not page
				// through the list.
				lock = false;
				if (Config.canLog()) {
					Log.i(tag, "getHomeCirclePostingList----->fail");
				}
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		// Viewing one's own account builds the adapter with false, and any other account with
		// true.
		if (otherAccount.equals(myApplication.getPhone())) {
			adapter = new CircleUserAdapter(this, false);
		} else {
			adapter = new CircleUserAdapter(this, true);
		}

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v(tag, "onScrollStateChanged: " + scrollState);
				// Fires only when the scroll state changes while the last row is visible. For
				// example, with 20 rows the last visible position must be 19.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 判断是否已经加载完了
					if (!loadOver && !lock) {
						// Advanced before the request. The success and failure callbacks reverse
						// this when the load fails.
						pageIndex++;
						Log.i(tag, "滑动到底部");
						swipeRefreshLayout.setRefreshing(true);
						getPersonalCirclePostingList();
					} else {
						Log.i(tag, "没有更多的数据了 ");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
				R.color.blue, R.color.sky_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						// Pull-to-refresh resets to page one and does not check lock or loadOver.
						// A success recomputes loadOver from the new first page.
						pageIndex = 1;
						getPersonalCirclePostingList();
					}
				});
	}

	// 阅，关闭阅，查看统计的广播
	// 查看统计
	BroadcastReceiver LookStatistics = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every receiver reads "position" with a default of -1. Most return early on -1 before
			// indexing the list.
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				Log.i(tag, "查看收到统计=");
				Bundle bundle = new Bundle();
				// Opens the read-statistics screen for the posting in this row, identified by its
				// cpid.
				bundle.putString("cpid", list.get(actionPosition).getCpid());
				moveToActivity(ReadStatisticActivity.class, bundle);
			}
		}
	};

	BroadcastReceiver AlarmClock = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				Log.i(tag, "设置闹钟");
				Bundle bundle = new Bundle();
				bundle.putString("cpid", list.get(actionPosition).getCpid());
				// Passes a type of 3 and the row index to AlarmClockActivity alongside the cpid.
				bundle.putInt("type", 3);
				bundle.putInt("position", actionPosition);
				moveToActivity(AlarmClockActivity.class, bundle);
			}
		}
	};
	
	BroadcastReceiver AlarmClockThree = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				// Refetches the page holding this row so its alarm fields are updated in place.
				getPersonalCirclePostingList(actionPosition);
			}
		}
	};

	BroadcastReceiver RefreshPostionThree = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				// Same single-row refresh as AlarmClockThree, triggered by a separate action.
				getPersonalCirclePostingList(actionPosition);
			}
		}
	};

	// 阅
	BroadcastReceiver CloseRead = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				// Asks for confirmation with index 1991, which workCancelBtn maps to
				// putPostingOpenRead. actionPosition stays set while the dialog is open.
				showAlertDlg("确定关闭已阅统计？", "取消", "确定", 1991);// 关闭已阅
			}
		}
	};

	// 阅
	BroadcastReceiver ConfirmRead = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				// Sends the confirm-read request at once, without a dialog.
				putUserConfirmRead();
			}
		}
	};

	BroadcastReceiver Refresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from page one, the same way as pull-to-refresh.
			pageIndex = 1;
			getPersonalCirclePostingList();
		}
	};

	// 赞的广播
	BroadcastReceiver FOCUSFAV = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the row and sends the like request for it. The isFaved flag is read but does
			// not change which path runs.
			actionPosition = intent.getIntExtra("position", -1);
			boolean isFaved = intent.getBooleanExtra("isFaved", false);
			if (isFaved) {

			}
			Like(actionPosition);
		}
	};

	// 取消置顶的广播
	BroadcastReceiver CancelTop = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition == -1)
				return;
			else {
				// Launches the confirmation screen for a result. The cancel-top request is only
				// sent from onActivityResult after the user confirms.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isHome", false);
				moveToActivityForResult(ClearTopActivity.class, bundle,
						ReCancelTop);
			}
		}
	};

	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// Dialog indexes: 1990 cancels the pinned state, 1991 sends open-read, and 1992 sends
		// confirm-read. Each request uses the current actionPosition.
		if (index == 1990) {
			cancelTop();// 取消置顶

		} else if (index == 1991) {
			putPostingOpenRead();

		} else if (index == 1992) {
			putUserConfirmRead();
		}
	}

	// 赞
	private void Like(final int position) {
		String meth = "http://203.0.113.10:8080/posting/putUserLike.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// The posting id comes from the row at actionPosition, which the broadcast receiver set
		// just before this call.
		ds.put("cpid", list.get(actionPosition).getCpid());
		ds.put("type", "1");
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "Like----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// On success the page holding the row is refetched, so the like count and
					// likes list reflect the server's state.
					getPersonalCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "----->fail");
				// A network failure clears the selected row. A non-zero status only shows a toast.
				actionPosition = -1;
			}
		});
	}

	// 取消置顶
	private void cancelTop() {
		String meth = "http://203.0.113.10:8080/posting/cancelTop.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// Uses the row stored when the CancelTop broadcast arrived, which is still set when the
		// activity result returns.
		ds.put("cpid", list.get(actionPosition).getCpid());
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "cancelTop----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// Refetches the row so its top flag is read again from the server.
					getPersonalCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "cancelTop----->fail");
				actionPosition = -1;
			}
		});
	}

	private void putPostingOpenRead() {
		String meth = "http://203.0.113.10:8080/posting/putPostingOpenRead.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", list.get(actionPosition).getCpid());
		// Sends the fixed value "2" for openRead along with the posting id.
		ds.put("openRead", "2");
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putPostingOpenRead----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// Refetches the row so its openRead and read-statistics fields are refreshed.
					getPersonalCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putPostingOpenRead----->fail");
				actionPosition = -1;
			}
		});
	}

	private void putUserConfirmRead() {
		String meth = "http://203.0.113.10:8080/posting/putUserConfirmRead.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// Confirms that the current account has read the posting at actionPosition.
		ds.put("cpid", list.get(actionPosition).getCpid());
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putPostingOpenRead----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleUserActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// Refetches the row so its readStatus and readScale are refreshed.
					getPersonalCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putPostingOpenRead----->fail");
				actionPosition = -1;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result extras are read only for this request code with RESULT_OK. The cancel request
		// is sent only if "sure" is true.
		if (requestCode == ReCancelTop && resultCode == RESULT_OK) {
			boolean sure = data.getBooleanExtra("sure", false);
			if (sure) {
				cancelTop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters each receiver registered in onCreate, so no broadcast reaches this activity
		// after it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(FOCUSFAV);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CancelTop);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CloseRead);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ConfirmRead);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(LookStatistics);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(Refresh);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AlarmClock);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AlarmClockThree);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(RefreshPostionThree);
	}
}
