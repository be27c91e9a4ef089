/*
 * Lets the user share a post to WeChat, WeChat Moments, Sina Weibo, QQ or QZone, either as a plain
 * share or as an invite. Share and ShareInvite set the invite flag and open the bottom popup built
 * in initPop. A platform button in the popup calls putUserShare with a platform code. That method
 * posts a signed request, fills the share fields from a successful reply and picks the matching
 * shareTo method. Each shareTo method hands platformActionListener to ShareSDK, and that listener
 * relays the outcome through handler, which shows a result toast.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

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

public class ShareActivity extends BaseActivity{
	
	/**
	 * Built once in initPop during onCreate, so Share and ShareInvite can only show it after
	 * onCreate has run.
	 */
	private SharePopWindow sharePopWindow;
	private String tag="ShareActivity";
	/**
	 * Read from the intent extras in getData and left as "" when there are no extras; cid is sent
	 * only for invite shares.
	 */
	private String cpid="",cid="";
	/**
	 * Set by whichever button opened the popup and read later in putUserShare, so it reflects the
	 * most recent of Share or ShareInvite.
	 */
	private boolean invite=false;
	/**
	 * Filled only from a successful putUserShare reply just before the platform method runs; every
	 * shareTo method reads them instead of taking parameters.
	 */
	private String sharednote="",shareurl="",shareimg="",sharetitle="";
	String mPageName = "分享";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setTitle(mPageName);
		// ShareSDK is initialised before any getPlatform call; shareToQZone and shareToSina look
		// up their platform without a context and rely on this.
		ShareSDK.initSDK(this);
		getData();
		initPop();
	}
	
	private void getData(){
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			cpid=bundle.getString("cpid");
			cid=bundle.getString("cid");
		}
	}
	
	public void Share(View view){
		invite=false;
		sharePopWindow.showAtLocation(baseLayout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void ShareInvite(View view){
		invite=true;
		sharePopWindow.showAtLocation(baseLayout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Passes clickListener into the popup, so every platform button in it ends up in putUserShare.
	 */
	private void initPop(){
		sharePopWindow=new SharePopWindow(this, clickListener);
		sharePopWindow.setFocusable(true);
		sharePopWindow.setTouchable(true);
		sharePopWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Registers the share with the server before anything is sent to a platform; shareTo is the
	 * platform code chosen in clickListener ("1" to "5").
	 */
	private void putUserShare(final String shareTo){
		String sign="";
		DataSet ds=new DataSet("http://203.0.113.10:8080/posting/putUserShare.qoco",ShareActivity.this);
		// The account is the stored phone number, DES-encrypted with the shared key.
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", cpid);
		ds.put("shareTo", shareTo);
		// Invite shares send isInvite "1" plus cid; plain shares send "2" and no cid.
		if(invite)
		{
			ds.put("isInvite", "1");
			ds.put("cid", cid);
		}
		else
		{
			ds.put("isInvite", "2");
		}
		// The signature covers only the params put so far, so every other field must be added
		// before this call and "sign" after it; if signing throws, an empty sign is sent.
		try {
			sign=EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putUserShare----->fail");
			}
			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" means success; any other status shows the server's message and
				// nothing is shared.
				if(ri.getStatus().equals("0"))
				{
					// Each of the reply's four data fields fills one share field.
					sharednote=(String) ri.getData2();
					shareurl=(String) ri.getData();
					shareimg=(String) ri.getData3();
					sharetitle=(String) ri.getData1();
					// Codes match clickListener: "1" WeChat, "2" Moments, "3" Weibo, "4" QQ, "5"
					// QZone; any other code shares nothing.
					if(shareTo.equals("1"))
					{
						shareToWeichat();
					}
					else if(shareTo.equals("2"))
					{
						shareToWechatMoments();
					}
					else if(shareTo.equals("3"))
					{
						shareToSina();
					}
					else if(shareTo.equals("4"))
					{
						shareToQQ();
					}
					else if(shareTo.equals("5"))
					{
						shareToQZone();
					}
				}
				else
				{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog())
				Log.i(tag, "putUserShare----->t="+t);
				return JsonGetData.putUserShare(ShareActivity.this, t);
			}
		});
	}
	
	/**
	 * Turns each SDK callback into a message for handler, so the toast is shown by the handler
	 * created with this activity; the message what codes must match the cases in handleMessage.
	 */
	PlatformActionListener platformActionListener=new PlatformActionListener() {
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
	 * Maps popup button ids to platform codes; the popup is dismissed after any click, including
	 * ids that start no share.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_wechat_pop:
				putUserShare("1");
				break;
			case R.id.btn_wechatmoment_pop:
				putUserShare("2");
				break;
			case R.id.btn_qq_pop:
				putUserShare("4");
				break;
			case R.id.btn_qzone_pop:
				putUserShare("5");
				break;
			case R.id.btn_weibo:
				putUserShare("3");
				break;
			default:
				break;
			}
			if(sharePopWindow.isShowing())
			{
				sharePopWindow.dismiss();
			}
		}
	};
	
	/**
	 * Sends a webpage share with the note as text and the title as title.
	 */
	private void shareToWeichat(){
		Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
        plat.setPlatformActionListener(platformActionListener);
        //微信分享
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setText(sharednote);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl(shareimg);
        sp.setUrl(shareurl);
        sp.title=sharetitle;
        plat.share(sp);
	}
	
	private void shareToWechatMoments(){
		Platform weChatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
		weChatMoments.setPlatformActionListener(platformActionListener);	//回调信息，可以在这里获取详细的分享步骤和结果信息
        // 朋友圈分享
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // Text and title are filled from the opposite fields to those used in shareToWeichat.
        sp.setText(sharetitle);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(shareurl);
        sp.setImageUrl(shareimg);
        sp.title=sharednote;
        weChatMoments.share(sp);
	}
	
	/**
	 * Sets the link as both titleUrl and url.
	 */
	private void shareToQQ(){
    	Platform plat = ShareSDK.getPlatform (this, QQ.NAME);
        plat.setPlatformActionListener(platformActionListener);

        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setText(sharednote);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl(shareimg);
        sp.titleUrl=shareurl;
        sp.setUrl(shareurl);
        sp.title=sharetitle;
        plat.share(sp);
    }
	
	private void shareToQZone() {
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(sharetitle);
        sp.setTitleUrl(shareurl); // 标题的超链接
        sp.setText(sharednote);
        sp.setImageUrl(shareimg);
        // The note also serves as the site name, and the share link as the site URL.
        sp.setSite(sharednote);
        sp.setSiteUrl(shareurl);

        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(platformActionListener);	//回调信息，可以在这里获取详细的分享步骤和结果信息
        qzone.share(sp);
    }
	
	/**
	 * Uses the generic ShareParams and puts the title as the text; there is no separate title.
	 */
	private void shareToSina(){
		Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(sharetitle);  //分享文本
        sp.setImageUrl(shareimg);
        sp.setTitleUrl(shareurl);
        sp.setUrl(shareurl);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        //创建分享对象
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(platformActionListener);
        //调用分享接口
        weibo.share(sp);
	}
	
	/**
	 * Runs the toasts for the codes sent by platformActionListener; unknown codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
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
