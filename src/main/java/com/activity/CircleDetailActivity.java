/*
 * Shows one circle's postings in a paged, pull-to-refresh list and turns per-row actions into
 * signed POST requests. initView wires the scroll and refresh listeners, getIntentData reads the
 * circle id, and the paged loader fills the shared list that the adapter displays. When that list
 * comes back empty, detectiedData shows a circle header with member avatars instead. Row actions
 * arrive as local broadcasts that store the row index in actionPosition, which the later request
 * methods read, so a receiver must run before the request it leads to. After a successful action,
 * the single-row loader refetches that row's page and copies the matching posting's fields into
 * the list in place.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.CircleDetailAdapter;
import com.adapter.InGridAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.CircleDetail;
import com.model.CirclePosting;
import com.model.Member;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.MyGridView;

import java.util.ArrayList;

/**
 * 圈子内容界面
 * 
 */

public class CircleDetailActivity extends BaseActivity {
	
	private String tag = "CircleDetailActivity";
	/**
	 * Request code used for every launch of CircleEditActivity; its result carries an ActionType
	 * that is compared against the three constants below.
	 */
	private int requestCodeAction = 1991;
	private int EditCircleType = 70;
	private int DissolveCircle = 71;
	private int UserExitCircle = 72;
	private int ReCancelTop = 1451;
	private String cname = "";
	private String cid = "";
	/**
	 * One-based page number of the last page requested; the scroll listener raises it before a
	 * request and the failure paths lower it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Set when a page comes back shorter than pageSize, so scrolling to the bottom stops asking
	 * for more.
	 */
	private boolean loadOver = false;
	/**
	 * True while a paged request is in flight, so a second bottom scroll cannot start an
	 * overlapping load of the next page.
	 */
	private boolean lock = false;
	/**
	 * Holds every loaded posting in display order; it is handed to the adapter and is also edited
	 * in place by the single-row refresh.
	 */
	private ArrayList<CirclePosting> list = new ArrayList<CirclePosting>();
	private CircleDetailAdapter adapter;
	/**
	 * Row index of the posting an action targets, or -1 when none is pending; it is written by the
	 * receivers and read by the request methods.
	 */
	private int actionPosition = -1;
	private CircleDetail circleDetail;
	private MyGridView inGridview;
	private InGridAdapter inAdapter;
	private RelativeLayout nodata;
	private RelativeLayout action_lay;
	private TextView ctname;
	private TextView des;
	private TextView subdes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail);
		HideTitle();
		// initView must run first because getIntentData writes the circle name into action_s, and
		// cid must be read before the first load because it is sent with the request.
		initView();
		getIntentData();
		getSpecifiedCirclePostingList();
		
		// Each of these nine registrations has a matching unregister in onDestroy, so the
		// receivers stop once the screen is gone.
		LocalBroadcastManager.getInstance(this).registerReceiver(FOCUSFAV, new IntentFilter("FOCUSFAVCircleDetail"));
		LocalBroadcastManager.getInstance(this).registerReceiver(CancelTop, new IntentFilter("CancelTopCircleDetail"));
		LocalBroadcastManager.getInstance(this).registerReceiver(CloseRead, new IntentFilter("CloseReadCircleDetail"));
		LocalBroadcastManager.getInstance(this).registerReceiver(ConfirmRead, new IntentFilter("ConfirmReadCircleDetail"));
		LocalBroadcastManager.getInstance(this).registerReceiver(LookStatistics, new IntentFilter("LookStatisticsCircleDetail"));
		LocalBroadcastManager.getInstance(this).registerReceiver(AlarmClock, new IntentFilter("AlarmClockCircleDetail"));
		LocalBroadcastManager.getInstance(this).registerReceiver(AlarmClockTwo, new IntentFilter("AlarmClockTwo"));
		LocalBroadcastManager.getInstance(this).registerReceiver(CircleEdit, new IntentFilter("CircleEdit"));
		LocalBroadcastManager.getInstance(this).registerReceiver(RefreshPostionTwo, new IntentFilter("RefreshPostionTwo"));
	}
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			cname = bundle.getString("cname","");
			action_s.setText(cname);
			Log.i(tag, "cname="+cname);
			cid = bundle.getString("cid","");
		}
	}
	
	public void Back(View view) {
		finish();
	}
	
	public void Public(View view) {
		moveToActivity(PublicActivity.class, null);
	}
	
	private TextView action_s;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private void initView() {
		action_s = (TextView) findViewById(R.id.action_s);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CircleDetailAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v(tag, "onScrollStateChanged: " + scrollState);
				// Fires on any scroll-state change while the last adapter row is visible, not only
				// when scrolling ends.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滑动到底部
					if (loadOver || lock) {
						Log.i(tag, "没有更多的数据了 ");
					} else {
						// The page is raised before the request goes out; a failure or non-zero
						// status lowers it again, so a failed page 3 leaves pageIndex at 2.
						pageIndex += 1;
						Log.i(tag, "滑动到底部");
						swipeRefreshLayout.setRefreshing(true);
						getSpecifiedCirclePostingList();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.sky_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes onSuccess clear the list before adding results, so a
				// pull replaces the data instead of appending to it.
				pageIndex = 1;
				getSpecifiedCirclePostingList();
			}
		});
		
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		
		action_lay = (RelativeLayout) findViewById(R.id.action_lay);
		inGridview = (MyGridView) findViewById(R.id.inGridview);
		ctname = (TextView) findViewById(R.id.ctname);
		des = (TextView) findViewById(R.id.des);
		subdes = (TextView) findViewById(R.id.subdes);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==requestCodeAction && resultCode==RESULT_OK){
			// A missing ActionType falls back to -1, which matches none of the three constants, so
			// nothing happens.
			int ActionType = data.getIntExtra("ActionType", -1);
			if(ActionType==DissolveCircle){
				Intent it = new Intent();
				it.putExtra("Refresh", true);
				setResult(RESULT_OK,it);
				finish();
			}else if(ActionType==UserExitCircle){
				Intent it = new Intent();
				it.putExtra("Refresh", true);
				setResult(RESULT_OK,it);
				finish();
			}else if(ActionType==EditCircleType){
				pageIndex = 1;
				getSpecifiedCirclePostingList();
			}
		}else if(requestCode==ReCancelTop && resultCode==RESULT_OK){
			// ClearTopActivity reports confirmation in "sure"; cancelTop then uses the
			// actionPosition that the CancelTop receiver stored before launching it.
			boolean sure = data.getBooleanExtra("sure", false);
			if(sure){
				cancelTop();
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	private void getSpecifiedCirclePostingList() {
		// Cleared again in both fail and onSuccess, so any completed request re-enables
		// bottom-scroll loading.
		lock = true;
		String sign = "";
		final String meth = "http://203.0.113.10:8080/posting/getSpecifiedCirclePostingList.qoco";
		DataSet ds = new DataSet(meth, this);
		// The account is the user's phone, DES-encrypted with Config.DES_KEY; every request in
		// this class sends it the same way.
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cid", this.cid);
		ds.put("pageIndex", pageIndex);
		ds.put("pageSize", pageSize);
		try {
			// The signature covers only the parameters put before this call, so any new parameter
			// must be added above it, and sign itself is added last. If signing throws, the trace
			// is printed and the request is still posted.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				swipeRefreshLayout.setRefreshing(false);
				lock = false;
				// Undoes the increment from the scroll listener so the same page is requested on
				// the next bottom scroll; page 1 is never lowered.
				if (pageIndex > 1) pageIndex--;
			}
			@Override
			public void onSuccess(ResultInfo ri) {
				swipeRefreshLayout.setRefreshing(false);
				lock = false;
				if (ri.getStatus().equals("0")) {
					circleDetail = (CircleDetail) ri.getData();
					// The header and member data are refreshed from every page response, not only
					// from page 1.
					adapter.setTopData(circleDetail.getCname(),circleDetail.getCtname(),circleDetail.getMembers());
					if (pageIndex == 1) {
						list.clear();
					}
					ArrayList<CirclePosting> reList = circleDetail.getCirclePostings();
					if (Config.canLog()) {
						Log.i(tag, "reList.size=" + reList.size());
					}
					// A full page means more may follow. With pageSize 20, 20 results keep loading
					// enabled and 7 end it. If the total is an exact multiple of 20, one more
					// request returns 0 items and sets loadOver.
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
					adapter.setList(list);
					// Runs after the adapter has the list, so the empty-state check sees the
					// merged result.
					detectiedData();
				} else {
					if (pageIndex > 1) pageIndex--;
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getSpecifiedCirclePostingList----->t=" + t);
				}
				return JsonGetData.getSpecifiedCirclePostingList(CircleDetailActivity.this, t);
			}
		});
	}
	/**
	 * 加载数据
	 */
	private void getSpecifiedCirclePostingList(final int position) {
		String sign = "";
		final String meth = "http://203.0.113.10:8080/posting/getSpecifiedCirclePostingList.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cid", this.cid);
		// Maps a row index to the page that holds it under the current page size. For example,
		// position 45 gives 45 / 20 + 1 = page 3.
		ds.put("pageIndex", position / pageSize + 1);
		ds.put("pageSize", pageSize);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		// This variant sets neither lock nor the refresh spinner, and its fail callback does
		// nothing, so actionPosition stays set after a failure.
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
			}
			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					CircleDetail circleDetail = (CircleDetail) ri.getData();
					ArrayList<CirclePosting> reList = circleDetail.getCirclePostings();
					// The row is read when the response arrives, so position must still index the
					// same posting in list at that time.
					CirclePosting posting = list.get(position);
					Log.i(tag, "position = "+position);
					String ccpid = posting.getCpid();
					// Matches by cpid instead of by offset within the page, then copies every
					// field onto the existing object. If no posting on that page matches, the row
					// is left unchanged.
					for(int i=0;i<reList.size();i++){
						if(ccpid.equals(reList.get(i).getCpid())){//循环匹配，若相等，则刷新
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
					Log.i(tag, "position = "+list.get(position).getLikes().size());
					// Because the adapter shares the list object, notifying it is enough to redraw
					// the edited row.
					adapter.notifyDataSetChanged();
					// Clears the pending action only on a successful refresh.
					actionPosition = -1;
				}else{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getSpecifiedCirclePostingList----->t=" + t);
				}
				return JsonGetData.getSpecifiedCirclePostingList(CircleDetailActivity.this, t);
			}
		});
	}
	
	/**
	 * 异常判断
	 */
	private void detectiedData() {
		// An empty list after a load shows the nodata panel filled with the circle header; tapping
		// the panel reloads page 1 with the spinner showing.
		if(list.size()<=0){
			nodata.setVisibility(View.VISIBLE);
			nodata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageIndex = 1;
					swipeRefreshLayout.setRefreshing(true);
					getSpecifiedCirclePostingList();
				}
			});
			
			ctname.setText(circleDetail.getCname());
			// These counts use the full member list, while the grid below shows at most six
			// members.
			subdes.setText(circleDetail.getCtname()+"   "+circleDetail.getMembers().size()+"人   邀请好友加入");
			des.setText("等"+circleDetail.getMembers().size()+"人\n也在本圈");
			
			inAdapter = new InGridAdapter(this);
			inGridview.setAdapter(inAdapter);
			inGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putString("cname", circleDetail.getCname());
					bundle.putString("cid", circleDetail.getCid());
					bundle.putString("ctname", circleDetail.getCtname());
					bundle.putString("owner", circleDetail.getOwner());
					moveToActivityForResult(CircleEditActivity.class, bundle, requestCodeAction);
				}
			});
			// Caps the grid at six members; with 9 members, indices 0 to 5 are shown and the text
			// still reports 9.
			if(circleDetail.getMembers().size()>6){
				ArrayList<Member> m = new ArrayList<Member>();
				for(int i=0;i<6;i++){
					m.add(circleDetail.getMembers().get(i));
				}
				inAdapter.setList(m);
			}else{
				inAdapter.setList(circleDetail.getMembers());
			}
			
			// Opens the same edit screen with the same extras as a grid tap, so both return
			// through onActivityResult with requestCodeAction.
			action_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("cname", circleDetail.getCname());
					bundle.putString("cid", circleDetail.getCid());
					bundle.putString("ctname", circleDetail.getCtname());
					bundle.putString("owner", circleDetail.getOwner());
					moveToActivityForResult(CircleEditActivity.class, bundle, requestCodeAction);
				}
			});
		}else{
			nodata.setVisibility(View.GONE);
		}
		
	}
	
	BroadcastReceiver FOCUSFAV = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike the other receivers, this one calls Like whatever isFaved holds, and Like
			// always sends type "1".
			actionPosition = intent.getIntExtra("position", -1);
			boolean isFaved = intent.getBooleanExtra("isFaved", false);
		    	if(isFaved){
		    	}
		    	Like(actionPosition);
		    
		}
	};

	/**
	 * 刷新position 数据
	 */
	BroadcastReceiver RefreshPostionTwo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches one row's page so the row shows the current server state, using the same
			// path as the action methods.
			actionPosition = intent.getIntExtra("position", -1);
		    if(actionPosition!=-1){
		    	getSpecifiedCirclePostingList(actionPosition);
		    }
		}
	};
	
	/**
	 * 取消置顶
	 */
	BroadcastReceiver CancelTop = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only opens the confirmation screen here; the cancel request is sent later from
			// onActivityResult under ReCancelTop.
			actionPosition = intent.getIntExtra("position", -1);
		    if(actionPosition!=-1){
		    	Bundle bundle = new Bundle();
		    	bundle.putBoolean("isHome", false);
		    	moveToActivityForResult(ClearTopActivity.class, bundle,ReCancelTop);
		    }
		}
	};
	
	/**
	 * 关闭已阅
	 */
	BroadcastReceiver CloseRead = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
		    if(actionPosition!=-1){
		    	// The dialog index 1991 is dispatched by workCancelBtn to putPostingOpenRead,
		    	// which reads the actionPosition stored here.
		    	showAlertDlg("确定关闭已阅统计？", "取消", "确定", 1991);
		    }
		}
	};
	
	/**
	 * 确认已阅
	 */
	BroadcastReceiver ConfirmRead = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
		    if(actionPosition!=-1){
		    	// Confirms without a dialog, although workCancelBtn also maps index 1992 to the
		    	// same call.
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
		    if(actionPosition!=-1){
		    	Log.i(tag, "查看收到统计=");
		    	Bundle bundle = new Bundle();
		    	// The cpid is read from the list at broadcast time, so the index must match a
		    	// loaded row.
		    	bundle.putString("cpid", list.get(actionPosition).getCpid());
				moveToActivity(ReadStatisticActivity.class, bundle);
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
		    if(actionPosition!=-1){
		    	Log.i(tag, "设置闹钟");
		    	Bundle bundle = new Bundle();
		    	bundle.putString("cpid", list.get(actionPosition).getCpid());
		        // Passes the row position along, which the AlarmClockTwo broadcast carries back
		        // later to refresh that row.
		        bundle.putInt("type", 2);
		        bundle.putInt("position", actionPosition);
		    	moveToActivity(AlarmClockActivity.class, bundle);
		    }
		}
	};
	
	/**
	 * 闹钟
	 */
	BroadcastReceiver AlarmClockTwo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shares the refresh path with RefreshPostionTwo: a valid position refetches only that
			// row's page.
			actionPosition = intent.getIntExtra("position", -1);
		    if(actionPosition!=-1){
		    	getSpecifiedCirclePostingList(actionPosition);
		    }
		}
	};
	/**
	 * 编辑圈子
	 */
	BroadcastReceiver CircleEdit = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	    	// Reads circleDetail, which is set only after a successful page load.
	    	Bundle bundle = new Bundle();
			bundle.putString("cname", circleDetail.getCname());
			bundle.putString("cid", circleDetail.getCid());
			bundle.putString("ctname", circleDetail.getCtname());
			bundle.putString("owner", circleDetail.getOwner());
	        moveToActivityForResult(CircleEditActivity.class, bundle, requestCodeAction);
		}
	};
	
	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// The index is the one passed to showAlertDlg. Each branch sends a request for the row at
		// actionPosition, so that field must already be set.
		if (index == 1990) {// 取消置顶
			cancelTop();
		}else if(index == 1991){//关闭已阅
			putPostingOpenRead();
		}else if(index == 1992){//确认已阅
			putUserConfirmRead();
		}
	}
	
	//点赞
	private void Like(int position){
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserLike.qoco", this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// Reads the row from actionPosition rather than from the parameter; FOCUSFAV sets that
		// field to the same value it passes in.
		ds.put("cpid", list.get(actionPosition).getCpid());
		ds.put("type", "1");
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "----->fail");
				// Clears the pending action so a later refresh does not target a stale row.
				actionPosition = -1;
			}
			@Override
			public void onSuccess(ResultInfo ri) {
				if(ri.getStatus().equals("0")){//刷新此点赞
					// On success, the liked row's page is refetched so its like count and likes
					// are copied from the server.
					getSpecifiedCirclePostingList(actionPosition);
				}else{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "Like----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleDetailActivity.this, t);
			}
		});
	}
	
	/**
	 * 取消置顶
	 */
	private void cancelTop(){
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/cancelTop.qoco", this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// The posting is identified by the cpid of the row at actionPosition, which the CancelTop
		// receiver set before ClearTopActivity opened.
		ds.put("cpid", list.get(actionPosition).getCpid());
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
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
				if(ri.getStatus().equals("0")){
					// Refetches only the affected row's page, not the whole list, so scroll
					// position and loaded pages stay intact.
					getSpecifiedCirclePostingList(actionPosition);
				}else{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "cancelTop----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleDetailActivity.this, t);
			}
		});
	}
	
	/**
	 * 关闭已阅
	 */
	private void putPostingOpenRead(){
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putPostingOpenRead.qoco", this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// Targets the row stored by the CloseRead receiver when its dialog was shown.
		ds.put("cpid", list.get(actionPosition).getCpid());
		ds.put("openRead", "2");
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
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
				if(ri.getStatus().equals("0")){
					// The row is refreshed after the change so its read-statistics fields match
					// the server.
					getSpecifiedCirclePostingList(actionPosition);
				}else{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putPostingOpenRead----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleDetailActivity.this, t);
			}
		});
	}
	
	/**
	 * 确认已阅
	 */
	private void putUserConfirmRead(){
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserConfirmRead.qoco", this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// Uses the row stored by the ConfirmRead receiver, or by whichever receiver last set
		// actionPosition before a 1992 dialog.
		ds.put("cpid", list.get(actionPosition).getCpid());
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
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
				if(ri.getStatus().equals("0")){
					// As with the other actions, success triggers a single-row refresh, which also
					// resets actionPosition to -1.
					getSpecifiedCirclePostingList(actionPosition);
				}else{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putPostingOpenRead----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(CircleDetailActivity.this, t);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The base class is destroyed first; the unregister calls below mirror the registrations
		// in onCreate one to one.
		super.onDestroy();
		// 注销在 onCreate 中注册的广播接收器
		LocalBroadcastManager.getInstance(this).unregisterReceiver(FOCUSFAV);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CancelTop);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CloseRead);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ConfirmRead);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(LookStatistics);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AlarmClock);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AlarmClockTwo);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CircleEdit);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(RefreshPostionTwo);
	}
	
}
