/*
 * Shows a paged list of circle postings fetched from the server, plus a badge counting pending
 * friend applications, and handles actions that list rows send as local broadcasts. Full loads go
 * through getHomeCirclePostingList(), and the pageIndex, loadOver and lock fields drive both
 * pull-to-refresh and scroll-to-bottom paging. Row actions share actionPosition: a receiver stores
 * the broadcast's position, the action method reads the posting at that index, and on success
 * calls getHomeCirclePostingList(int) to re-fetch that one row. Receivers are registered in
 * onCreate and unregistered in onDestroy. The adapter is built in onViewCreated, before
 * onActivityCreated starts the first load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.CircleAdapter;
import com.base.BaseActivity;
import com.base.BaseFragment;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.CirclePosting;
import com.model.FriendApply;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.ArrayList;

public class FragmentOne extends BaseFragment {

	/**
	 * Used as the log tag and also returned by getNetTag.
	 */
	private String tag = "FragmentOne";
	private View mView;

	/**
	 * Shown by detectiedData whenever the posting list is empty.
	 */
	private RelativeLayout nodata;

	/**
	 * unread is the badge holding the friend-application count; it is hidden when the count is
	 * zero.
	 */
	private TextView action_a, action_b, action_c, unread;

	private CircleAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Postings gathered across all loaded pages; positions carried by row broadcasts are indexes
	 * into this list.
	 */
	private ArrayList<CirclePosting> list = new ArrayList<CirclePosting>();
	/**
	 * Replaced as a whole on each successful friend-application response; only its size is read.
	 */
	private ArrayList<FriendApply> listfriend = new ArrayList<FriendApply>();

	/**
	 * One-based page counter, raised before a scroll load and lowered again when that load fails
	 * or returns a non-zero status.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * loadOver becomes true once a page comes back shorter than pageSize; lock is true while a
	 * posting request is in flight; scroll paging runs only when both are false.
	 */
	private boolean loadOver = false;
	private boolean lock = false;

	/**
	 * Index of the row a pending action refers to; -1 means none.
	 */
	private int actionPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ten local action names are registered here, and each has a matching unregister call in
		// onDestroy.
		LocalBroadcastManager.getInstance(activity).registerReceiver(FOCUSFAV, new IntentFilter("FOCUSFAV"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(CancelTop, new IntentFilter("CancelTop"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(SureCancelTop, new IntentFilter("SureCancelTop"));

		LocalBroadcastManager.getInstance(activity).registerReceiver(CloseRead, new IntentFilter("CloseRead"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(ConfirmRead, new IntentFilter("ConfirmRead"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(LookStatistics, new IntentFilter("LookStatistics"));

		LocalBroadcastManager.getInstance(activity).registerReceiver(Refresh, new IntentFilter("Refresh"));

		LocalBroadcastManager.getInstance(activity).registerReceiver(AlarmClock, new IntentFilter("AlarmClock"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(AlarmClockOne, new IntentFilter("AlarmClockOne"));

		LocalBroadcastManager.getInstance(activity).registerReceiver(RefreshPostionOne, new IntentFilter("RefreshPostionOne"));
	}

	@Override
	protected View onAddCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		Log.e(tag, "onAddCreateView");
		mView = inflater.inflate(R.layout.fragment_one, null);

		nodata = (RelativeLayout) mView.findViewById(R.id.nodata);

		action_a = (TextView) mView.findViewById(R.id.action_a);
		action_b = (TextView) mView.findViewById(R.id.action_b);
		action_c = (TextView) mView.findViewById(R.id.action_c);
		unread = (TextView) mView.findViewById(R.id.unread);
		action_a.setOnClickListener(ActionListener);
		action_b.setOnClickListener(ActionListener);
		action_c.setOnClickListener(ActionListener);

		listView = (ListView) mView.findViewById(R.id.listView);

		swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeLayout);
		// 刷新圈圈的颜色
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.sky_blue);
		// 刷新圈圈的大小
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		// Resetting to page 1 makes onSuccess clear the list before adding, so a pull replaces the
		// content instead of appending; the badge is refreshed too.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				getHomeCirclePostingList();
				gettFriendApplyList();
			}
		});

		// Paging is checked on scroll-state changes rather than in onScroll; for example, with 20
		// rows loaded, count 20 and last visible position 19 trigger a request for page 2.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v(tag, "onScrollStateChanged: " + scrollState);
				// 到底部了
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// lock stops a second request when several state changes fire at the bottom
					// before the first response arrives.
					if (!loadOver && !lock) {// 如果不是最后一页，并且没锁定的时候才可以执行
						pageIndex += 1;
						Log.i(tag, "滑动到底部");
						swipeRefreshLayout.setRefreshing(true);
						getHomeCirclePostingList();
					} else {
						Log.i(tag, "没有更多的数据了 ");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setOnItemClickListener(ItemClickListener);

		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here, after listView exists and before onActivityCreated starts
		// the first load that calls adapter.setList.
		adapter = new CircleAdapter(activity);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onShowToUserFirst();
	}

	/**
	 * Reloads with the current pageIndex; unlike pull-to-refresh, it does not reset the page to 1.
	 */
	@Override
	protected void onEmptyClicked(View v) {
		setContentShown(true);
		getHomeCirclePostingList();
		gettFriendApplyList();
	}

	@Override
	public void onShowToUserFirst() {
		setContentShown(true);
		getHomeCirclePostingList();
		gettFriendApplyList();
	}

	/**
	 * Loads page pageIndex. It sets lock, and both callbacks clear lock, stop the spinner and then
	 * update the empty view.
	 */
	private void getHomeCirclePostingList() {
		lock = true;
		String sign = "";
		String meth = "http://203.0.113.10:8080/posting/getHomeCirclePostingList.qoco";
		DataSet ds = new DataSet(meth, activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// account and otherAccount both carry the current user's phone, each encrypted with
		// Config.DES_KEY.
		ds.put("otherAccount", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("pageIndex", pageIndex);
		ds.put("pageSize", pageSize);
		try {
			// The signature covers only the parameters put so far, so "sign" is added afterwards.
			// If signing throws, the request still goes out with the initial empty sign value.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				swipeRefreshLayout.setRefreshing(false);
				lock = false;
				// A failed request leaves loadOver false, so a later scroll to the bottom can
				// retry the same page.
				loadOver = false;
				// Rolls back the page that was just requested; page 1 never drops below 1.
				if (pageIndex > 1) pageIndex--;
				if (Config.canLog())
					Log.i(tag, "getHomeCirclePostingList----->fail");
				detectiedData();
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				swipeRefreshLayout.setRefreshing(false);
				lock = false;
				if (ri.getStatus().equals("0")) {

					// Page 1 replaces the list and later pages append. This is how refreshes and
					// scroll loads share one callback.
					if (pageIndex == 1) {
						list.clear();
					}

					ArrayList<CirclePosting> reList = (ArrayList<CirclePosting>) ri.getData();

					if (Config.canLog())
						Log.i(tag, "reList.size=" + reList.size());

					// With pageSize 20, a reply of 20 rows means more may follow and a reply of 7
					// ends paging. When the total is an exact multiple of 20, one further request
					// returns 0 rows, and that reply sets loadOver.
					if (reList.size() == pageSize) {
						loadOver = false;
					} else {// 全部数据加载完毕
						loadOver = true;
						Log.i(tag, "全部数据加载完毕");
					}

					list.addAll(reList);
					if (Config.canLog())
						Log.i(tag, "coachList.size=" + list.size());

					adapter.setList(list);

				} else {
					if (pageIndex > 1) pageIndex--;
					showToast(ri.getMsg());
				}
				// Runs for both statuses, so the empty view matches the list after every response.
				detectiedData();
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getHomeCirclePostingList----->t=" + t);
				return JsonGetData.getHomeCirclePostingList(activity, t);
			}
		});
	}

	/**
	 * Fetches the pending friend applications. It never touches lock, so it runs alongside the
	 * posting load; failures are ignored silently.
	 */
	private void gettFriendApplyList() {
		String sign = "";
		String meth = "http://203.0.113.10:8080/friend/gettFriendApplyList.qoco";
		DataSet ds = new DataSet(meth, activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					listfriend = (ArrayList<FriendApply>) ri.getData();
					// The adapter receives the same count that the badge shows.
					adapter.setUnread(listfriend.size());
					if (listfriend.size() > 0) {
						unread.setText(listfriend.size() + "");
						unread.setVisibility(View.VISIBLE);
					} else {
						unread.setVisibility(View.GONE);
					}
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "gettFriendApplyList----->t=" + t);
				return JsonGetData.gettFriendApplyList(activity, t);
			}
		});
	}

	/**
	 * Re-fetches the single row at position by requesting the page that contains it. For example,
	 * position 45 with pageSize 20 gives page 45/20+1 = 3, which covers indexes 40 to 59.
	 * pageIndex, loadOver and the list size are left unchanged.
	 */
	private void getHomeCirclePostingList(final int position) {
		lock = true;
		String sign = "";
		String meth = "http://203.0.113.10:8080/posting/getHomeCirclePostingList.qoco";
		DataSet ds = new DataSet(meth, activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("otherAccount", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("pageIndex", position / pageSize + 1);
		ds.put("pageSize", pageSize);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				lock = false;
				actionPosition = -1;
				if (Config.canLog())
					Log.i(tag, "getHomeCirclePostingList----->fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				lock = false;
				if (ri.getStatus().equals("0")) {
					ArrayList<CirclePosting> reList = (ArrayList<CirclePosting>) ri.getData();
					// Requires position to be a valid index into list; the returned page is
					// matched against this row by cpid.
					CirclePosting posting = list.get(position);
					Log.i(tag, "position = " + position);
					String ccpid = posting.getCpid();
					// Copies each field into the existing object, so the row keeps its place in
					// the list. If the cpid is not found in the returned page, the row stays as it
					// was.
					for (int i = 0; i < reList.size(); i++) {
						if (ccpid.equals(reList.get(i).getCpid())) {
							list.get(position).setCname(reList.get(i).getCname());
							list.get(position).setCid(reList.get(i).getCid());
							list.get(position).setOwner(reList.get(i).getOwner());
							list.get(position).setType(reList.get(i).getType());
							list.get(position).setCountdown(reList.get(i).getCountdown());
							list.get(position).setCountdownSecond(reList.get(i).getCountdownSecond());
							list.get(position).setTop(reList.get(i).getTop());

							list.get(position).setAccount(reList.get(i).getAccount());
							list.get(position).setNickname(reList.get(i).getNickname());
							list.get(position).setHeadimgurl(reList.get(i).getHeadimgurl());
							list.get(position).setCpid(reList.get(i).getCpid());
							list.get(position).setPcontent(reList.get(i).getPcontent());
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
					Log.i(tag, "position = " + list.get(position).getLikes().size());
					adapter.notifyDataSetChanged();

					// actionPosition is cleared only on status 0; a non-zero status leaves it set.
					actionPosition = -1;
				} else {
					showToast(ri.getMsg());
				}
				detectiedData();
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getHomeCirclePostingList----->t=" + t);
				return JsonGetData.getHomeCirclePostingList(activity, t);
			}
		});
	}

	/**
	 * Toggles the empty view. Each time the list is empty, a click handler is attached that
	 * restarts from page 1 with the spinner showing.
	 */
	private void detectiedData() {
		if (list.size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);

			nodata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageIndex = 1;
					swipeRefreshLayout.setRefreshing(true);
					getHomeCirclePostingList();
					gettFriendApplyList();
				}
			});
		}

	}

	@Override
	public Object getNetTag() {
		return tag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters every receiver added in onCreate, one call per action name.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(FOCUSFAV);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(CancelTop);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(SureCancelTop);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(CloseRead);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(ConfirmRead);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(LookStatistics);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(Refresh);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(AlarmClock);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(AlarmClockOne);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(RefreshPostionOne);
	}

	/**
	 * Handles the three header buttons; each one starts an activity, and the create button also
	 * passes ctid "2".
	 */
	View.OnClickListener ActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_a:
				Intent intent = new Intent(activity, PublicActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.action_b:// 加入
				Intent intent1 = new Intent(activity, CircleJoinActivity.class);
				activity.startActivity(intent1);
				break;
			case R.id.action_c:// 创建
				Intent intent2 = new Intent(activity, CircleCreateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ctid", "2");
				intent2.putExtras(bundle);
				activity.startActivity(intent2);
				break;
			}
		}
	};
	/**
	 * Row clicks do nothing here; rows act through the broadcasts below instead.
	 */
	AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	BroadcastReceiver FOCUSFAV = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Like reads its cpid from list at actionPosition, so this field must be set before
			// the call.
			actionPosition = intent.getIntExtra("position", -1);
			if (intent.getBooleanExtra("isFaved", false)) {
			}
			Like(actionPosition);
		}
	};

	BroadcastReceiver RefreshPostionOne = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-fetches only the affected row; a missing position (-1) is ignored.
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				getHomeCirclePostingList(actionPosition);
			}
		}
	};

	/**
	 * 定义广播，取消置顶
	 */
	BroadcastReceiver CancelTop = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only opens ClearTopActivity with isHome set to true. The cancel itself happens
			// later, when SureCancelTop arrives and uses the actionPosition stored here.
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isHome", true);
				((BaseActivity) activity).moveToActivity(ClearTopActivity.class, bundle);
			}
		}
	};

	/**
	 * 定义广播，确认取消置顶
	 */
	BroadcastReceiver SureCancelTop = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses whatever actionPosition an earlier CancelTop broadcast left behind, because
			// this broadcast carries no position of its own.
			cancelTop();
		}
	};

	/**
	 * 定义广播，关闭已阅
	 */
	BroadcastReceiver CloseRead = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				// Dialog id 1991 maps to putPostingOpenRead in workCancelBtn, so the request is
				// sent only after the dialog is answered.
				showAlertDlg("确定关闭已阅统计？", "取消", "确定", 1991);
			}
		}
	};

	/**
	 * 定义广播，确认已阅
	 */
	BroadcastReceiver ConfirmRead = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				// Unlike CloseRead, this sends the request at once, without a dialog.
				putUserConfirmRead();
			}
		}
	};

	/**
	 * 查看统计
	 */
	BroadcastReceiver LookStatistics = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				Log.i(tag, "查看收到统计=");
				Bundle bundle = new Bundle();
				// The statistics screen is opened for the posting's cpid.
				bundle.putString("cpid", list.get(actionPosition).getCpid());
				((BaseActivity) activity).moveToActivity(ReadStatisticActivity.class, bundle);
			}
		}
	};

	/**
	 * 闹钟
	 */
	BroadcastReceiver AlarmClock = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				Log.i(tag, "设置闹钟");
				Bundle bundle = new Bundle();
				bundle.putString("cpid", list.get(actionPosition).getCpid());
				bundle.putInt("type", 1);
				// Passes type 1 and the row position along with the cpid; AlarmClockOne accepts a
				// position and re-fetches that one row.
				bundle.putInt("position", actionPosition);
				((BaseActivity) activity).moveToActivity(AlarmClockActivity.class, bundle);
			}
		}
	};
	/***
	 * 局部刷新闹钟数据的广播
	 */
	BroadcastReceiver AlarmClockOne = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				getHomeCirclePostingList(actionPosition);
			}
		}
	};

	/***
	 * 刷新数据的广播
	 */
	BroadcastReceiver Refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the list and redraws before reloading, so old rows vanish while page 1 is
			// being fetched.
			pageIndex = 1;
			if (pageIndex == 1) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			getHomeCirclePostingList();
			gettFriendApplyList();
		}

	};

	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// Maps dialog ids to actions: 1990 cancels the top, 1991 closes read statistics and 1992
		// confirms read. Among the dialogs shown in this class, only 1991 is raised.
		if (index == 1990) {// 取消置顶
			cancelTop();
		} else if (index == 1991) {// 关闭已阅统计
			putPostingOpenRead();
		} else if (index == 1992) {// 确认已阅
			putUserConfirmRead();
		}
	}

	/**
	 * 点赞
	 */
	private void Like(int position) {
		// Sends a like (type "1") for the posting at actionPosition, and on status 0 re-fetches
		// that row so the like count and list come from the server.
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserLike.qoco", activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", list.get(actionPosition).getCpid());
		ds.put("type", "1");
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "Like----->fail");
				// The row is not refreshed on failure, so the pending action is simply dropped.
				actionPosition = -1;
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					getHomeCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "Like----->t=" + t);
				return JsonGetData.getSimpleStatus(activity, t);
			}
		});
	}

	/**
	 * 
	 * @方法说明：取消置顶
	 */
	private void cancelTop() {
		// Cancels the top status of the posting at actionPosition, then refreshes that row from
		// its page on success.
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/cancelTop.qoco", activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", list.get(actionPosition).getCpid());
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "cancelTop----->fail");
				actionPosition = -1;
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// After a top change the posting may sit on a different page; if its cpid is
					// not in the re-fetched page, the row keeps its old values.
					getHomeCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "cancelTop----->t=" + t);
				return JsonGetData.getSimpleStatus(activity, t);
			}
		});
	}

	/**
	 * 
	 * @方法说明：关闭已阅统计
	 */
	private void putPostingOpenRead() {
		// Closes read statistics for the posting at actionPosition by sending openRead "2", then
		// refreshes the row on success.
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putPostingOpenRead.qoco", activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", list.get(actionPosition).getCpid());
		ds.put("openRead", "2");
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putPostingOpenRead----->fail");
				actionPosition = -1;
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					getHomeCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "putPostingOpenRead----->t=" + t);
				return JsonGetData.getSimpleStatus(activity, t);
			}
		});
	}

	/**
	 * 告诉服务器点击了已阅
	 */
	private void putUserConfirmRead() {
		// Reports that the user confirmed reading the posting at actionPosition, then refreshes
		// that row on success.
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserConfirmRead.qoco", activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", list.get(actionPosition).getCpid());
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putPostingOpenRead----->fail");
				actionPosition = -1;
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					getHomeCirclePostingList(actionPosition);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "putPostingOpenRead----->t=" + t);
				return JsonGetData.getSimpleStatus(activity, t);
			}
		});
	}

	/**
	 * Changes only the local faved flag of the row at postion and redraws, without contacting the
	 * server.
	 */
	private void favAddCount(int postion, boolean add) {
		list.get(postion).setFaved(add);
		adapter.notifyDataSetChanged();
	}

}
