/*
 * Shows one circle posting fetched by its id and lets the user like it, comment on it or reply to
 * a comment, report or delete it, cancel its top flag and confirm having read it. onCreate reads
 * cpid, type and position from the launching intent, then getPostingDetail posts a signed request;
 * when the status is "0" it stores the returned CirclePosting and showData rebinds the views and
 * click listeners from it. The action requests build the same kind of signed DataSet. Most of them
 * re-fetch the detail when they succeed and set isBackRefresh, so that onDestroy broadcasts a
 * refresh for the list row that opened this screen. A bottom MenuDrawer holds one action button
 * that deletes the posting when it belongs to the current user and reports it otherwise.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adapter.DetailCommentAdapter;
import com.adapter.ReadGridAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.CirclePosting;
import com.model.Read;
import com.model.ResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.CircleBitmapDisplayer;
import com.widget.MyGridView;
import com.widget.MyListView;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

public class InvitationDetailActivity extends BaseActivity {

    /**
     * Log tag used by every request callback in this class.
     */
    private String tag = "InvitationDetailActivity";

    /**
     * Posting id taken from the intent extras and sent as "cpid" in every request. If the extras
     * exist but have no "cpid" entry, Bundle.getString returns null and cpid becomes null.
     */
    private String cpid = "";
    /**
     * Identifies the list that opened this screen. onDestroy maps 1, 2 and 3 to the refresh action
     * it broadcasts; the default -1 matches none of them.
     */
    private int type = -1;
    /**
     * Row index in the calling list. It is echoed back in the onDestroy broadcast so the caller
     * can refresh just that row.
     */
    private int position = -1;

    private String sharednote = "";
    private String shareurl = "";

    /**
     * Set by showData when the posting's account equals the logged-in phone. actionsListener reads
     * it to choose between delete and report, and it stays false until the first successful fetch.
     */
    private boolean isMe = false;

    private ScrollView scholl;
    private RelativeLayout reciveActionLay;
    private LinearLayout timeLay;
    private ImageView img;
    private ImageView head;
    private TextView name;
    private TextView cname;
    private TextView ctime;
    private TextView fav;
    private TextView comment;
    private TextView share;
    private TextView top;
    private TextView reciveActionBtn;
    private TextView reciveActionPoint;
    private TextView startTimer;
    private TextView showTimer;
    private TextView favcontent;
    private LinearLayout favcontentLay;
    private TextView recivecontent;
    private TextView timea;
    private TextView timeb;
    private TextView pub_content;

    private MyListView commentListview;
    private DetailCommentAdapter cAdapter;

    private MyGridView reciveGridview;
    private ReadGridAdapter rAdapter;

    private EditText edit;

    /** 上拉设置 */
    private MenuDrawer mMenuDrawerSetting;
    private View viewSetting;
    private TextView actions;

    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;

    private CirclePosting circlePosting;

    /**
     * Reply state chosen by tapping a comment. putUserComment sends replyAccount as "replyUserid"
     * and replyType as "type": "1" with an empty account makes a plain comment, and "2" carries
     * the user id being replied to. A successful comment resets all three to those defaults.
     */
    private String replyAccount = "";
    private String replyNickname = "";
    private String replyType = "1";
    /**
     * Becomes true once a like, cancel-top, open-read, confirm-read or comment request succeeds.
     * onDestroy notifies the calling list only when it is set.
     */
    private boolean isBackRefresh = false;
    /**
     * Request code for ClearTopActivity. onActivityResult matches it before it reads the "sure"
     * extra.
     */
    private int ReCancelTop = 1451;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. getData must set cpid before getPostingDetail reads it, and initView
        // must bind the views and adapters before the request's callback runs showData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_detail);

        initTitle();

        initView();

        getData();
        getPostingDetail();

        // Re-fetches the detail whenever the "AlarmClockFour" local broadcast arrives. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(AlarmClockFour, new IntentFilter("AlarmClockFour"));
    }

    private void initTitle() {
        setTitle("详情");
    }

    private void initView() {
        // Options for the posting photo: it is stretched to fill the view, shows the placeholder
        // for an empty URI or a failed load, and is cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageForEmptyUri(R.drawable.nohead).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.nohead)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
        // Options for the avatar: the placeholder is also shown while loading, the image is drawn
        // round by CircleBitmapDisplayer, and it is decoded as RGB_565, which takes 2 bytes per
        // pixel instead of the 4 that ARGB_8888 takes.
        optionsHead = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.nohead)
                .showImageForEmptyUri(R.drawable.nohead).showImageOnFail(R.drawable.nohead)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        scholl = (ScrollView) findViewById(R.id.scholl);

        reciveActionLay = (RelativeLayout) findViewById(R.id.reciveActionLay);
        timeLay = (LinearLayout) findViewById(R.id.timeLay);

        img = (ImageView) findViewById(R.id.img);

        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        cname = (TextView) findViewById(R.id.cname);

        fav = (TextView) findViewById(R.id.fav);
        comment = (TextView) findViewById(R.id.comment);
        top = (TextView) findViewById(R.id.top);
        timea = (TextView) findViewById(R.id.timea);
        timeb = (TextView) findViewById(R.id.timeb);
        pub_content = (TextView) findViewById(R.id.pub_content);

        share = (TextView) findViewById(R.id.share);
        favcontent = (TextView) findViewById(R.id.favcontent);
        favcontentLay = (LinearLayout) findViewById(R.id.favcontentLay);

        recivecontent = (TextView) findViewById(R.id.recivecontent);
        reciveActionBtn = (TextView) findViewById(R.id.reciveActionBtn);
        reciveActionPoint = (TextView) findViewById(R.id.reciveActionPoint);
        startTimer = (TextView) findViewById(R.id.startTimer);
        showTimer = (TextView) findViewById(R.id.showTimer);

        ctime = (TextView) findViewById(R.id.ctime);

        commentListview = (MyListView) findViewById(R.id.commentListview);
        reciveGridview = (MyGridView) findViewById(R.id.reciveGridview);

        // Both adapters start here with no list set. showData later gives cAdapter the comment
        // list and replaces rAdapter whenever the posting has readers.
        cAdapter = new DetailCommentAdapter(InvitationDetailActivity.this);
        commentListview.setAdapter(cAdapter);
        commentListview.setOnItemClickListener(commentItemListener);

        rAdapter = new ReadGridAdapter(InvitationDetailActivity.this);
        reciveGridview.setAdapter(rAdapter);

        edit = (EditText) findViewById(R.id.edit);

        // Attaches an overlay drawer that slides up from the bottom and can be dragged from
        // anywhere in the window. setContentView(baseLayout) makes the screen's layout the
        // drawer's content, so this has to run after setContentView in onCreate.
        mMenuDrawerSetting = MenuDrawer.attach(InvitationDetailActivity.this, Type.OVERLAY, Position.BOTTOM, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawerSetting.setContentView(baseLayout);

        // The drawer's menu is a separate inflated view. Its single "actions" text becomes delete
        // or report depending on isMe.
        viewSetting = getLayoutInflater().inflate(R.layout.view_tiezi_action, null);
        actions = (TextView) viewSetting.findViewById(R.id.actions);

        actions.setOnClickListener(actionsListener);

        mMenuDrawerSetting.setMenuView(viewSetting);
        // The menu panel is 120dp tall, converted to pixels for this screen's density. A shadow
        // size of 0 draws no drop shadow.
        mMenuDrawerSetting.setMenuSize(Config.dip2px(InvitationDetailActivity.this, 120.0F));
        mMenuDrawerSetting.setDropShadowSize(0);
    }

    /**
     * Re-runs getPostingDetail so that showData redraws the screen from fresh server data.
     */
    BroadcastReceiver AlarmClockFour = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getPostingDetail();
        }
    };

    BroadcastReceiver Refresh = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getPostingDetail();
        }
    };

    /**
     * Tapping your own comment switches back to plain comment mode. Tapping anyone else's switches
     * to reply mode aimed at that commenter. The position indexes circlePosting.getComments(), the
     * same list handed to cAdapter, so both must come from the same fetch.
     */
    OnItemClickListener commentItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The comment's account is compared with the logged-in phone, the same test showData
            // uses to decide whether the posting is the user's own.
            if (circlePosting.getComments().get(position).getAccount().equals(myApplication.getPhone())) {
                edit.setHint("添加评论");
                replyType = "1";
                replyAccount = "";
            } else {
                edit.setHint("回复" + circlePosting.getComments().get(position).getNickname() + ":");
                replyAccount = circlePosting.getComments().get(position).getUserid();
                replyNickname = circlePosting.getComments().get(position).getNickname();
                replyType = "2";
            }
        }
    };

    /**
     * Runs delete or report depending on isMe, then closes the drawer with an animation. The
     * result of the request arrives later in its callback.
     */
    OnClickListener actionsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isMe)
                delUserPosting();
            else
                putUserReport();
            mMenuDrawerSetting.toggleMenu(true);
        }
    };

    // **************************************** http ****************************************
    /** 帖子详情 */
    private void getPostingDetail() {
        // Every request here is built the same way: add the parameters, sign them with
        // EncryptUtil.signature2, then add the signature as "sign". If signing throws, the stack
        // trace is printed and the empty initial string is sent as the signature.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/getPostingDetail.qoco", InvitationDetailActivity.this);
        // The account is the logged-in phone, DES-encrypted with Config.DES_KEY before sending.
        // The other requests encode it the same way.
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is added last, after it was computed from the parameters already in the
        // set.
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                // A network failure is only logged. No toast is shown, and whatever data was
                // displayed before stays on screen.
                Log.i(tag, "getPostingDetail----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                // Status "0" means success. The cast expects JsonGetData.getPostingDetail to have
                // put a CirclePosting into the result's data.
                if (ri.getStatus().equals("0")) {
                    circlePosting = (CirclePosting) ri.getData();
                    showData();
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                // The raw response body is logged only when Config.canLog allows it.
                if (Config.canLog())
                    Log.i(tag, "getPostingDetail----->" + "t=" + t);
                return JsonGetData.getPostingDetail(InvitationDetailActivity.this, t);
            }
        });
    }

    /** 点赞 */
    private void Like() {
        // Sends a like with type "1". On success the whole detail is fetched again, so the icon
        // and like summary come from the server rather than being flipped locally.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserLike.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        ds.put("type", "1");
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    getPostingDetail();
                    isBackRefresh = true;
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "Like----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    /** 取消置顶 */
    private void cancelTop() {
        // Clears the posting's top flag. It runs from workCancelBtn with index 1990, or from
        // onActivityResult after ClearTopActivity returns sure=true.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/cancelTop.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "cancelTop----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    getPostingDetail();
                    isBackRefresh = true;
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "cancelTop----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    private void putPostingOpenRead() {
        // Sends openRead "2" for this posting. It runs from workCancelBtn with index 1991, and a
        // successful reply triggers a re-fetch so showData redraws the read section from the new
        // value.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putPostingOpenRead.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        ds.put("openRead", "2");
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "putPostingOpenRead----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    getPostingDetail();
                    isBackRefresh = true;
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "putPostingOpenRead----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    /** 确认收到 */
    private void putUserConfirmRead() {
        // Confirms the current user has read the posting. reciveActionBtn calls it through the
        // dialog with index 1992 when readStatus is "1". The re-fetch then brings back the new
        // readStatus, which changes the button label.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserConfirmRead.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "putPostingOpenRead----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    getPostingDetail();
                    isBackRefresh = true;
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "putPostingOpenRead----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    /** 评论 */
    private void putUserComment(String content) {
        // The content arrives already trimmed and non-empty from Send. Whether this is a comment
        // or a reply comes from the fields set by commentItemListener.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserComment.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        ds.put("content", content);
        ds.put("replyUserid", replyAccount);
        ds.put("type", replyType);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "putUserComment----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    // On success the keyboard is hidden, the input and hint are cleared, and the
                    // reply state goes back to plain comment mode before the list is fetched
                    // again. Because of this, the next send is a plain comment unless another
                    // comment is tapped.
                    showSoftInputFromWindow(false);
                    showToast("评论成功");
                    isBackRefresh = true;
                    edit.setText("");
                    edit.setHint("添加评论");
                    replyAccount = "";
                    replyNickname = "";
                    replyType = "1";
                    getPostingDetail();
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "putUserComment----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    /** 举报 */
    private void putUserReport() {
        // Sends a fixed content string. Success only shows a toast: the posting is not fetched
        // again and isBackRefresh is left unchanged.
        String sign = "";
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putUserReport.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        ds.put("content", "putUserReport");
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "putReport----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    showToast("举报成功");
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "putReport----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    /** 删除 */
    private void delUserPosting() {
        String sign = "";
        // On success it broadcasts "Refresh" and finishes the screen. isBackRefresh is not set
        // here, so onDestroy sends no refresh for the row unless an earlier action had already set
        // it.
        DataSet ds = new DataSet("http://203.0.113.10:8080/posting/delUserPosting.qoco", InvitationDetailActivity.this);
        ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
        ds.put("cpid", cpid);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "<SIGN_KEY>", true, false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);

        post(ds, new BeanListener<ResultInfo>() {

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag, "delUserPosting----->" + "fail");
            }

            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")) {
                    showToast("删除成功");
                    Intent mIntent = new Intent("Refresh");
                    LocalBroadcastManager.getInstance(InvitationDetailActivity.this).sendBroadcast(mIntent);
                    InvitationDetailActivity.this.finish();
                } else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag, "delUserPosting----->" + "t=" + t);
                return JsonGetData.getSimpleStatus(InvitationDetailActivity.this, t);
            }
        });
    }

    // **************************************** function ****************************************
    private void showSoftInputFromWindow(boolean show) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Hiding it uses the edit
        // field's window token, so edit must be attached to a window at that point.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    private void getData() {
        // With no extras at all, cpid, type and position keep their defaults: "", -1 and -1.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            cpid = bundle.getString("cpid");
            type = bundle.getInt("type", -1);
            position = bundle.getInt("position", -1);
        }
    }

    @Override
    protected void workCancelBtn(int index) {
        super.workCancelBtn(index);
        if (index == 1990) {
            cancelTop();
        } else if (index == 1991) {
            putPostingOpenRead();
        } else if (index == 1992) {
            putUserConfirmRead();
        }
    }

    // **************************************** event ****************************************
    public void Send(View v) {
        // Input made only of spaces trims to "" and is rejected with a toast, without sending a
        // request.
        String content = edit.getText().toString().trim();
        if (content.equals("")) {
            showToast("请输入评论内容");
        } else {
            putUserComment(content);
        }
    }

    public void Show(View v) {
        // Shows the keyboard for the comment field only. The reply state is left as it is.
        showSoftInputFromWindow(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers for ReCancelTop with RESULT_OK go further. The "sure" extra defaults to
        // false, so a result without it does not cancel the top flag.
        if (requestCode == ReCancelTop && resultCode == RESULT_OK) {
            boolean sure = data.getBooleanExtra("sure", false);
            if (sure) {
                cancelTop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here. The refresh broadcast below goes
        // out only if some change succeeded on this screen.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(AlarmClockFour);
        if (isBackRefresh == true) {
            Intent broadcat = new Intent();
            // Example: opened with type 2 and position 5, the action is "RefreshPostionTwo" with
            // position 5 as an extra. For any type other than 1, 2 or 3, the broadcast intent
            // carries no action and no position.
            if (type == 1) {
                broadcat.setAction("RefreshPostionOne");
                broadcat.putExtra("position", position);
            } else if (type == 2) {
                broadcat.setAction("RefreshPostionTwo");
                broadcat.putExtra("position", position);
            } else if (type == 3) {
                broadcat.setAction("RefreshPostionThree");
                broadcat.putExtra("position", position);
            }
            LocalBroadcastManager.getInstance(InvitationDetailActivity.this).sendBroadcast(broadcat);
        }
    }

    public void Share(View v) {
        // Reads cpid and cid from circlePosting, so this needs a successful fetch first.
        Bundle bundle = new Bundle();
        bundle.putString("cpid", circlePosting.getCpid());
        bundle.putString("cid", circlePosting.getCid());
        moveToActivity(ShareActivity.class, bundle);
    }

    // **************************************** data ****************************************
    /** 显示数据 */
    private void showData() {
        // Runs after each successful fetch. It rebinds every view and replaces every click
        // listener, so the listeners always read the latest circlePosting.
        scholl.setVisibility(View.VISIBLE);

        // The posting belongs to the user when its account equals the logged-in phone. That
        // decides isMe and whether the drawer button reads delete or report.
        if (circlePosting.getAccount().equals(myApplication.getPhone())) {
            isMe = true;
            actions.setText("删除");
        } else {
            isMe = false;
            actions.setText("举报");
        }

        cAdapter.setList(circlePosting.getComments());

        // Both the avatar and the nickname open CircleUserActivity for the poster's account.
        ImageLoader.getInstance().displayImage(circlePosting.getHeadimgurl(), head, optionsHead);
        head.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("nickname", circlePosting.getNickname());
                bundle.putString("otherAccount", circlePosting.getAccount());
                Intent intent = new Intent();
                intent.setClass(InvitationDetailActivity.this, CircleUserActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ctime.setText(circlePosting.getCreateTime());

        name.setText(circlePosting.getNickname());
        name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("nickname", circlePosting.getNickname());
                bundle.putString("otherAccount", circlePosting.getAccount());
                Intent intent = new Intent();
                intent.setClass(InvitationDetailActivity.this, CircleUserActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        cname.setText(circlePosting.getCname());
        cname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When model is "2", the cname label opens a user profile for otherAccount, with
                // cname passed as the nickname. For any other model it opens CircleDetailActivity
                // for the posting's circle id.
                if (circlePosting.getModel().equals("2")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nickname", circlePosting.getCname());
                    bundle.putString("otherAccount", circlePosting.getOtherAccount());
                    Intent intent = new Intent();
                    intent.setClass(InvitationDetailActivity.this, CircleUserActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("cname", circlePosting.getCname());
                    bundle.putString("cid", circlePosting.getCid());
                    Intent intent = new Intent(InvitationDetailActivity.this, CircleDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // The like icon shows the filled drawable when isFaved is true and the outline drawable
        // otherwise.
        if (circlePosting.isFaved()) {
            fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
        } else {
            fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
        }

        // The text block is hidden when the posting has empty content.
        if (!circlePosting.getPcontent().equals("")) {
            pub_content.setText(circlePosting.getPcontent());
            pub_content.setVisibility(View.VISIBLE);
        } else {
            pub_content.setVisibility(View.GONE);
        }

        // An empty countdown hides the whole deadline block and both alarm buttons. Otherwise
        // timeb shows the remaining seconds converted to milliseconds for Config.format; for
        // example, 90 seconds become 90000 ms.
        if (circlePosting.getCountdown().equals("")) {
            timeLay.setVisibility(View.GONE);
            startTimer.setVisibility(View.GONE);
            showTimer.setVisibility(View.GONE);
        } else {
            timeLay.setVisibility(View.VISIBLE);
            timea.setText(circlePosting.getCountdown() + "截止，还剩");
            timeb.setText(Config.format(circlePosting.getCountdownSecond() * 1000L));

            // With no alarm set, only startTimer is shown; with one set, only showTimer is shown,
            // with the alarm text. Both open AlarmClockActivity with type 4 and position -1 for
            // this cpid.
            if (circlePosting.getAlarmClock().equals("")) {
                startTimer.setVisibility(View.VISIBLE);
                showTimer.setVisibility(View.GONE);
                startTimer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cpid", cpid);
                        bundle.putInt("type", 4);
                        bundle.putInt("position", -1);
                        moveToActivity(AlarmClockActivity.class, bundle);
                    }
                });
            } else {
                startTimer.setVisibility(View.GONE);
                showTimer.setVisibility(View.VISIBLE);
                showTimer.setText(circlePosting.getAlarmClock() + "闹钟提醒");
                showTimer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cpid", cpid);
                        bundle.putInt("type", 4);
                        bundle.putInt("position", -1);
                        moveToActivity(AlarmClockActivity.class, bundle);
                    }
                });
            }
        }

        // Only the first photo is shown. Tapping it opens BigPhotoActivity with that photo's URL,
        // and the image view is hidden when there are no photos.
        if (circlePosting.getPhotos().size() > 0) {
            img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(circlePosting.getPhotos().get(0).getPhotoUrl(), img, options);
        } else {
            img.setVisibility(View.GONE);
        }

        fav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Like();
            }
        });

        comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comment button opens or closes the bottom action drawer.
                mMenuDrawerSetting.toggleMenu(true);
            }
        });

        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", circlePosting.getPhotos().get(0).getPhotoUrl());
                Intent intent = new Intent();
                intent.setClass(InvitationDetailActivity.this, BigPhotoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The like summary joins the names from Config.getAllFav with the total like count, and it
        // is shown only when the count is above zero.
        if (circlePosting.getLikeCount() > 0) {
            favcontentLay.setVisibility(View.VISIBLE);
            favcontent.setText(Config.getAllFav(circlePosting.getLikes()) + "等" + circlePosting.getLikeCount() + "人赞过");
        } else {
            favcontentLay.setVisibility(View.GONE);
        }

        if (circlePosting.getTop().equals("1")) {
            top.setVisibility(View.GONE);
        } else {
            top.setVisibility(View.GONE);
        }
        // Opens ClearTopActivity for a result with isHome false. Its answer is handled in
        // onActivityResult under ReCancelTop.
        top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHome", false);
                moveToActivityForResult(ClearTopActivity.class, bundle, ReCancelTop);
            }
        });

        // The read section is shown only when openRead is "1". Any other value hides the grid, the
        // label and the action layout.
        if (circlePosting.getOpenRead().equals("1")) {
            reciveGridview.setVisibility(View.VISIBLE);
            recivecontent.setVisibility(View.VISIBLE);
            recivecontent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cpid", circlePosting.getCpid());
                    moveToActivity(ReadStatisticActivity.class, bundle);
                }
            });

            // For the owner ("1"), the button label switches to read statistics. For other users,
            // readStatus "2" gives the statistics label and "1" gives the confirm label with its
            // marker; any other value leaves the label unchanged.
            if (circlePosting.getOwner().equals("1")) {
                reciveActionLay.setVisibility(View.GONE);
                reciveActionBtn.setText("查看收到统计");
                reciveActionPoint.setVisibility(View.GONE);
                reciveActionBtn.setBackgroundResource(R.drawable.btn_green_round_drawable);
            } else {
                if (circlePosting.getReadStatus().equals("2")) {
                    reciveActionLay.setVisibility(View.GONE);
                    reciveActionBtn.setText("查看收到统计");
                    reciveActionPoint.setVisibility(View.GONE);
                } else if (circlePosting.getReadStatus().equals("1")) {
                    reciveActionLay.setVisibility(View.VISIBLE);
                    reciveActionBtn.setText("确认收到");
                    reciveActionPoint.setVisibility(View.VISIBLE);
                }
                reciveActionBtn.setBackgroundResource(R.drawable.btn_green_round_drawable);
            }

            if (circlePosting.getReads().size() > 0) {
                // A new adapter is created on each fetch, so the reader grid never shows entries
                // from an earlier response.
                rAdapter = new ReadGridAdapter(InvitationDetailActivity.this);
                reciveGridview.setAdapter(rAdapter);
                reciveGridview.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cpid", circlePosting.getCpid());
                        moveToActivity(ReadStatisticActivity.class, bundle);
                    }
                });
                // The grid shows at most the first three readers
                ArrayList<Read> reads = new ArrayList<Read>();
                // Example: with 5 readers, indices 0, 1 and 2 are copied into a new list. With 3
                // or fewer, the posting's own list is passed directly.
                if (circlePosting.getReads().size() > 3) {
                    for (int i = 0; i < 3; i++) {
                        reads.add(circlePosting.getReads().get(i));
                    }
                    rAdapter.setList(reads);
                } else {
                    rAdapter.setList(circlePosting.getReads());
                }

                // With readers, the label names the first reader before the percentage from
                // getReadScale. Without readers, it shows only the percentage.
                recivecontent.setText(circlePosting.getReads().get(0).getNickname() + "等" + circlePosting.getReadScale() + "%圈成员已确认收到");
            } else {
                recivecontent.setText(circlePosting.getReadScale() + "%圈成员已确认收到");
            }

            reciveActionBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The conditions are checked again from circlePosting at click time. The owner
                    // goes to statistics; other users get the confirm dialog when readStatus is
                    // "1" and statistics when it is "2".
                    if (circlePosting.getOpenRead().equals("1")) {// 开启读统功能
                        if (circlePosting.getOwner().equals("1")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("cpid", circlePosting.getCpid());
                            moveToActivity(ReadStatisticActivity.class, bundle);
                        } else {
                            if (circlePosting.getReadStatus().equals("1")) {
                                showAlertDlg("确认已读？", "取消", "确定", 1992);
                            } else if (circlePosting.getReadStatus().equals("2")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("cpid", circlePosting.getCpid());
                                moveToActivity(ReadStatisticActivity.class, bundle);
                            }
                        }
                    }
                }
            });

        } else {
            // With reading stats turned off, the grid, the label and the action layout are all
            // hidden.
            reciveGridview.setVisibility(View.GONE);
            recivecontent.setVisibility(View.GONE);
            reciveActionLay.setVisibility(View.GONE);
        }
    }
}
