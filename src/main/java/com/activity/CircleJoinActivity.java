/*
 * Lists pending friend applications and lets the user look up a friend or a circle by an entered
 * code. The application list is fetched on create and given to the adapter. Agree and refuse
 * arrive as local broadcasts carrying a row position. Agree sends status 1 at once, while refuse
 * first shows a dialog whose base-class callback, workCancelBtn, sends status 2. After a
 * successful audit, a "Refresh" broadcast goes out and the list is fetched again. Sure routes the
 * entered code to a circle lookup or a friend lookup, each of which opens a confirm screen for
 * result; when that screen returns RESULT_OK, this activity also finishes with RESULT_OK.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.adapter.FriendApplyAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.FriendApply;
import com.model.Member;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.ArrayList;

public class CircleJoinActivity extends BaseActivity {
    private ListView listView;
    private EditText name_edit;
    private String tag = "CircleJoinActivity";
    private FriendApplyAdapter adapter;
    /**
     * Set by every successful list fetch and handed to the adapter, so the positions in the
     * broadcasts are read against the same list the adapter shows.
     */
    private ArrayList<FriendApply> list;
    private String ccode = "";
    /**
     * Both confirm screens use this one request code, so onActivityResult treats them alike.
     */
    private int requestCodeJoin = 1991;
    /**
     * currPosition and applyid are set by the receivers. applyid is kept until putFriendApplyAudit
     * reads it, which for a refusal happens only after the dialog is answered.
     */
    private int currPosition = -1;
    private String applyid = "";
    /**
     * Dialog index that lets workCancelBtn recognise the refuse confirmation.
     */
    private final static int ApplyAduit2 = 1992;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_join);
        setTitle(mPageName);
        initViews();
        gettFriendApplyList();
        // Receivers are registered here and unregistered in onDestroy, so they are active for the
        // whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(FriendApplyAgree,new IntentFilter("FriendApplyAgree"));
        LocalBroadcastManager.getInstance(this).registerReceiver(FriendApplyRefuse,new IntentFilter("FriendApplyRefuse"));
    }
    private void gettFriendApplyList(){
        String sign = "";
        String meth = "http://203.0.113.10:8080/friend/gettFriendApplyList.qoco";
        DataSet ds = new DataSet(meth,this);
        // The account is the phone number, DES-encrypted with Config.DES_KEY. The signature is
        // then computed over it and added last.
        ds.put("account", Des.encryptDES(this.myApplication.getPhone(), Config.DES_KEY));
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "APP_SECRET", true,false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);
        this.post(ds, new BeanListener<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo ri) {
                // On status "0" the whole adapter list is replaced; any other status only shows
                // the server's message.
                if (ri.getStatus().equals("0")){
                    list = (ArrayList<FriendApply>)ri.getData();
                    adapter.setList(list);
                }else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public void fail(int statusCode, Exception e) {

            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag,"gettFriendApplyList----->t="+t);
                return JsonGetData.gettFriendApplyList(CircleJoinActivity.this,t);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(){
        name_edit = (EditText) findViewById(R.id.name_edit);
        listView = (ListView) findViewById(R.id.listView);
        adapter=new FriendApplyAdapter(this);
        listView.setAdapter(adapter);
    }
    /**
     * The code is trimmed first, so "  AB12 " is checked as "AB12". Config.isChar is tested before
     * Config.isNumeric, so a code that passes both takes the circle path. A code that passes
     * neither only shows a toast.
     */
    public void Sure(View view){
        ccode = name_edit.getText().toString().trim();
        if (ccode.equals("")){
            showToast("请输入好友的圈圈码或者圈子的圈圈码");
        }else if (Config.isChar(ccode)){
            getCircleInfoByCcode();
        }else if (Config.isNumeric(ccode)){
            getFriendByCcode();
        }else {
            showToast("输入的圈码不正确");
        }
    }

    /*根据圈子码，查询圈子信息*/
    private void getCircleInfoByCcode(){
        String sign = "";
        String meth = "http://203.0.113.10:8080/circle/getCircleInfoByCcode.qoco";
        DataSet ds = new DataSet(meth,this);
        ds.put("account", Des.encryptDES(this.myApplication.getPhone(), Config.DES_KEY));
        ds.put("ccode",ccode);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "APP_SECRET", true,false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);
        this.post(ds, new BeanListener<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo ri) {
                // The progress indicator is closed before the status check, so it closes on error
                // replies as well.
                dismissProgress();
                if (ri.getStatus().equals("0")){
                    // The circle type, id and members are passed to CircleJoinConfirmActivity; the
                    // members go as a Serializable ArrayList.
                    String ctname = (String)ri.getData();            //圈子类型
                    String cid = (String)ri.getData1();              //圈子ID
                    ArrayList<Member> members = (ArrayList<Member>)ri.getData2();
                    Bundle bundle = new Bundle();
                    bundle.putString("ctname",ctname);
                    bundle.putString("cid",cid);
                    bundle.putSerializable("members", members);
                    moveToActivityForResult(CircleJoinConfirmActivity.class, bundle, requestCodeJoin);
                }else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public void fail(int statusCode, Exception e) {

            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag,"getCircleInfoByCcode----->t="+t);
                return JsonGetData.getCircleInfoByCcode(CircleJoinActivity.this,t);
            }
        });
    }

    /*根据圈圈码查询好友*/
    private void getFriendByCcode(){
        String sign = "";
        String meth = "http://203.0.113.10:8080/friend/getFriendByCcode.qoco";
        DataSet ds = new DataSet(meth,this);
        ds.put("account", Des.encryptDES(this.myApplication.getPhone(), Config.DES_KEY));
        ds.put("ccode",ccode);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "APP_SECRET", true,false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);
        this.post(ds, new BeanListener<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo ri) {
                dismissProgress();
                if (ri.getStatus().equals("0")){
                    // The friend's head image url, nickname and id are passed on to
                    // AddFriendConfirmActivity.
                    String headimgurl = (String)ri.getData();
                    String nickname=(String)ri.getData1();
                    String friendid = (String)ri.getData2();
                    Bundle bundle = new Bundle();
                    bundle.putString("headimgurl",headimgurl);
                    bundle.putString("nickname",nickname);
                    bundle.putString("friendid", friendid);
                    moveToActivityForResult(AddFriendConfirmActivity.class,bundle, requestCodeJoin);
                }else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public void fail(int statusCode, Exception e) {

            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag,"getFriendByCcode----->t="+t);
                return JsonGetData.getFriendByCcode(CircleJoinActivity.this,t);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from a screen opened with requestCodeJoin closes this activity, passing
        // an empty result intent to the caller. A cancelled confirm screen leaves the user here.
        if (requestCode==requestCodeJoin&&resultCode==RESULT_OK){
            Intent it = new Intent();
            setResult(RESULT_OK,it);
            finish();
        }
    }
    BroadcastReceiver FriendApplyAgree=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when no position is sent, and the broadcast is then ignored.
            currPosition=intent.getIntExtra("currPosition",-1);
            if (currPosition!=-1){
                // Agreeing needs no confirmation; the audit with status 1 is sent at once.
                applyid=list.get(currPosition).getApplyid();
                putFriendApplyAudit(1);
            }
        }
    };
    BroadcastReceiver FriendApplyRefuse=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currPosition=intent.getIntExtra("currPosition",-1);
            if (currPosition!=-1){
                // applyid is stored now because the audit is sent later, from the dialog callback.
                applyid=list.get(currPosition).getApplyid();
                showAlertDlg("确定拒绝添加？","取消","确定",ApplyAduit2);
            }
        }
    };
    @Override
    protected void workCancelBtn(int index) {
        // Only the refuse dialog's index triggers an audit; other dialog indexes are ignored here.
        if (index==ApplyAduit2){
            putFriendApplyAudit(2);
        }
    }

    /*审核好友申请*/
    private void putFriendApplyAudit(int status){
        String sign = "";
        String meth = "http://203.0.113.10:8080/friend/putFriendApplyAudit.qoco";
        DataSet ds = new DataSet(meth,this);
        ds.put("account",Des.encryptDES(this.myApplication.getPhone(),Config.DES_KEY));
        ds.put("applyid",applyid);
        ds.put("status",status);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "APP_SECRET", true,false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);
        this.post(ds, new BeanListener<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo ri) {
                dismissProgress();
                if (ri.getStatus().equals("0")){
                    LocalBroadcastManager.getInstance(CircleJoinActivity.this).sendBroadcast(new Intent("Refresh"));
                    gettFriendApplyList();
                }else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public void fail(int statusCode, Exception e) {

            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag,"putFriendApplyAudit----->t="+t);
                return JsonGetData.getSimpleStatus(CircleJoinActivity.this,t);
            }
        });
    }
    /**
     * Set at construction, before onCreate passes it to setTitle.
     */
    String mPageName="加好友 加圈子";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the two receivers registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(FriendApplyAgree);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(FriendApplyRefuse);
    }
}
