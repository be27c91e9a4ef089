/*
 * Shows a circle's name, type and invite code, and lets the user share an invitation to a social
 * platform. On create, the circle id is read from the launching intent's extras, and a signed
 * request fetches the circle details, which fill the three text views. Tapping a platform, either
 * directly through OnAction or through the bottom popup opened by Action, first reports the
 * invitation to the server with a platform code. The reply supplies the note, link, image and
 * title kept in shared fields, and only then is the matching share method called. Share results
 * reach the ShareSDK listener and are passed as messages to a Handler, which shows a toast.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.SharePopWindow;

import java.util.HashMap;

public class CircleInviteActivity extends BaseActivity {

    private String tag = "CircleInviteActivity";
    /**
     * Stays empty when the activity starts without extras, and in that case no detail request is
     * sent.
     */
    private String cid = "";            //圈子ID
    private TextView name_edit;
    private TextView code;
    private TextView type;
    /**
     * These three are set only from a reply with status "0"; otherwise they keep their empty
     * defaults.
     */
    private String cname = "";
    private String ctname = "";
    private String ccode = "";
    /**
     * Built by initPop before any request starts, so Action can show it at any time after
     * onCreate.
     */
    private SharePopWindow sharePopWindow;
    /**
     * These four share fields are filled by the invitation reply just before a share method reads
     * them. Each share therefore uses the latest successful reply, and all four stay empty until
     * one arrives.
     */
    private String sharednote="";
    private String shareurl="";
    private String shareimg="";
    private String sharetitle="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_invite);
        setTitle(mPageName);
        // ShareSDK is initialised here, before any share method calls ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        // Views are looked up before getIntentData starts the request, because the success
        // callback writes into name_edit, type and code.
        initViews();
        initPop();
        getIntentData();
    }
    /**
     * The popup gets clickListener, so its buttons lead to putUserInvitation. Being focusable and
     * outside-touchable lets a tap outside close it.
     */
    private void initPop(){
        sharePopWindow=new SharePopWindow(this,clickListener);
        sharePopWindow.setFocusable(true);
        sharePopWindow.setTouchable(true);
        sharePopWindow.setOutsideTouchable(true);
    }
    /**
     * With extras present but no "cid" key, the empty default is still sent as the circle id.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            cid = bundle.getString("cid","");
            getCircleInfo();
        }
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
        name_edit = (TextView) findViewById(R.id.name_edit);
        code = (TextView) findViewById(R.id.code);
        type = (TextView) findViewById(R.id.type);
    }

    /*获取圈子详细信息*/
    private void getCircleInfo(){
        // If signing throws, the trace is printed and the request still goes out with this empty
        // value.
        String sign = "";
        String meth = "http://203.0.113.10:8080/circle/getCircleInfo.qoco";
        DataSet ds = new DataSet(meth,this);
        // The account is the user's phone number, DES-encrypted with Config.DES_KEY.
        ds.put("account", Des.encryptDES(this.myApplication.getPhone(), Config.DES_KEY));
        ds.put("cid",cid);
        try {
            // The signature covers only the parameters already in ds, so every field must be put
            // before this call, and sign is added only after it.
            sign = EncryptUtil.signature2(ds.getParams(), "APP_SECRET", true,false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);
        this.post(ds, new BeanListener<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo ri) {
                // Status "0" means success. Any other status shows the server's message instead
                // and leaves the views unchanged.
                if (ri.getStatus().equals("0")){
                    cname = (String)ri.getData();            //圈子名字
                    ctname = (String)ri.getData1();          //圈子类型
                    ccode = (String) ri.getData2();          //圈子邀请码
                    name_edit.setText(cname);
                    type.setText(ctname);
                    // For example, an invite code of "AB12" is shown as "邀请码    AB12".
                    code.setText("邀请码    " + ccode);
                }else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public void fail(int statusCode, Exception e) {

            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                // The raw reply text is logged only when Config.canLog() allows it.
                if (Config.canLog())
                    Log.i(tag,"getCircleInfo----->t="+t);
                return JsonGetData.getCircleInfo(CircleInviteActivity.this,t);
            }
        });
    }
    /**
     * Takes the View parameter that a layout onClick handler needs. It shows the popup anchored at
     * the bottom centre of baseLayout.
     */
    public void Action(View view){
        sharePopWindow.showAtLocation(baseLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
    }
    /**
     * The direct buttons cover only codes "1", "2" and "4"; other ids do nothing. Codes "3" and
     * "5" can be reached only through the popup.
     */
    public void OnAction(View view){
        switch (view.getId()){
            case R.id.wechat:
                putUserInvitation("1");
                break;
            case R.id.moment:
                putUserInvitation("2");
                break;
            case R.id.qq:
                putUserInvitation("4");
                break;
        }
    }
    /*上报邀请，获取分享内容后分享到对应平台*/
    private void putUserInvitation(final String shareTo){
        String sign = "";
        String meth = "http://203.0.113.10:8080/circle/putUserInvitation.qoco";
        DataSet ds = new DataSet(meth,this);
        ds.put("account",Des.encryptDES(this.myApplication.getPhone(),Config.DES_KEY));
        ds.put("cid",cid);
        ds.put("shareTo",shareTo);
        try {
            sign = EncryptUtil.signature2(ds.getParams(), "APP_SECRET", true,false, "sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ds.put("sign", sign);
        this.post(ds, new BeanListener<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo ri) {
                if (ri.getStatus().equals("0")){
                    sharednote=(String)ri.getData2();
                    shareurl=(String)ri.getData();
                    shareimg=(String)ri.getData3();
                    sharetitle=(String)ri.getData1();
                    // shareTo is final so this callback can read it after the request completes.
                    if (shareTo.equals("1"))
                        shareToWeichat();
                    else if (shareTo.equals("2"))
                        shareToWechatMoments();
                    else if (shareTo.equals("4"))
                        shareToQQ();
                    else if (shareTo.equals("3"))
                        shareToSina();
                    else if (shareTo.equals("5"))
                        shareToQZone();
                }else {
                    showToast(ri.getMsg());
                }
            }

            @Override
            public void fail(int statusCode, Exception e) {
                Log.i(tag,"putUserShare----->fail");
            }

            @Override
            public ResultInfo parsedBean(String t) throws Exception {
                if (Config.canLog())
                    Log.i(tag,"putUserShare----->t="+t);
                return JsonGetData.putUserShare(CircleInviteActivity.this,t);
            }
        });
    }
    /**
     * Sends a webpage share: the note as the text, the title as the title, and the link and image
     * from the last invitation reply.
     */
    private void shareToWeichat(){
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.setPlatformActionListener(platformActionListener);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setText(sharednote);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl(shareimg);
        sp.setUrl(shareurl);
        sp.title = sharetitle;
        wechat.share(sp);
    }
    /**
     * Unlike shareToWeichat, this uses the title as the text and the note as the title.
     */
    private void shareToWechatMoments(){
        Platform wechatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(platformActionListener);
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setText(sharetitle);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(shareurl);
        sp.setImageUrl(shareimg);
        sp.title = sharednote;
        wechatMoments.share(sp);
    }
    /**
     * The link is set both as titleUrl and as url.
     */
    private void shareToQQ(){
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(platformActionListener);
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setText(sharednote);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl(shareimg);
        sp.titleUrl = shareurl;
        sp.setUrl(shareurl);
        sp.title = sharetitle;
        qq.share(sp);
    }
    /**
     * The note also serves as the site name, and the link as the site url. The platform is fetched
     * by name alone, without the context.
     */
    private void shareToQZone(){
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(sharetitle);
        sp.setTitleUrl(shareurl);
        sp.setText(sharednote);
        sp.setImageUrl(shareimg);
        sp.setSite(sharednote);
        sp.setSiteUrl(shareurl);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(platformActionListener);
        qzone.share(sp);
    }

    /**
     * Only the title is sent as the text; sharednote is not used here.
     */
    private void shareToSina(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(sharetitle);
        sp.setImageUrl(shareimg);
        sp.setTitleUrl(shareurl);
        sp.setUrl(shareurl);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        weibo.share(sp);
    }
    /**
     * Handles all five popup buttons. The popup is dismissed after any click, even on an unmatched
     * id, while the started request continues on its own.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_wechat_pop:      // 微信
                    putUserInvitation("1");
                    break;
                case R.id.btn_wechatmoment_pop:  // 微信朋友圈
                    putUserInvitation("2");
                    break;
                case R.id.btn_qq_pop:    // qq
                    putUserInvitation("4");
                    break;
                case R.id.btn_qzone_pop:  // qzone
                    putUserInvitation("5");
                    break;
                case R.id.btn_weibo:  // weibo
                    putUserInvitation("3");
                    break;
                default:
                    break;
            }
            if (sharePopWindow.isShowing()) {
                sharePopWindow.dismiss();
            }
        }
    };
    /**
     * Field initialisers run when the activity is constructed, so this value is set before
     * onCreate passes it to setTitle.
     */
    String mPageName="邀请";
    /**
     * Each callback posts a message whose what code names the outcome, with the platform in obj.
     * onError also stores its int argument in arg2.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Message msg = handler.obtainMessage(88800);
            msg.obj = platform;
            msg.arg2 = i;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Message msg = handler.obtainMessage(88801);
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Message msg = handler.obtainMessage(88802);
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    };
    /**
     * The default Handler constructor binds to the looper of the thread that builds the activity.
     * Only msg.what is read here; obj and arg2 are ignored, and unlisted codes do nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 88800:
                    showToast("分享失败");
                    break;
                case 88801:
                    showToast("分享成功");
                    break;
                case 88802:
                    showToast("分享取消");
                    break;
            }
        }
    };

}
