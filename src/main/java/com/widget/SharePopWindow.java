/*
 * A full-width share popup built from view_sign. The five share-target views all forward their
 * clicks to the caller's listener, which must tell them apart by view id. Cancel is handled here
 * and just dismisses the popup. The height is fixed at 170 dp, converted to pixels.
 */
package com.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.Config;
import com.milafen.qoco.R;

public class SharePopWindow extends PopupWindow {
	private TextView btn_wechat, btn_wechatmoment, btn_cancel,btn_qq,btn_qzone,btn_weibo;
	/**
	 * This constructor sets no content view; only the two-argument constructor builds the layout
	 * and listeners.
	 */
	public SharePopWindow(Context mContext){
		super(mContext);
	}
	
	public SharePopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super();
		
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.view_sign, null);
		btn_wechat = (TextView) v.findViewById(R.id.btn_wechat_pop);
		btn_wechatmoment = (TextView) v.findViewById(R.id.btn_wechatmoment_pop);
		btn_qq = (TextView) v.findViewById(R.id.btn_qq_pop);
		btn_qzone = (TextView) v.findViewById(R.id.btn_qzone_pop);
		btn_weibo = (TextView) v.findViewById(R.id.btn_weibo);
		//取消按钮
		btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
		// 设置按钮监听
		btn_wechat.setOnClickListener(itemsOnClick);
		btn_wechatmoment.setOnClickListener(itemsOnClick);
		// Cancel is not passed to the caller's listener, so the caller never sees a cancel click.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_qq.setOnClickListener(itemsOnClick);
		btn_qzone.setOnClickListener(itemsOnClick);
		btn_weibo.setOnClickListener(itemsOnClick);

		/* 设置弹出窗口特征 */
		// 设置视图
		this.setContentView(v);
		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Config.dip2px converts 170 dp to pixels so the popup keeps the same physical height
		// across screen densities.
		this.setHeight(Config.dip2px( context,170));
		// Focusable plus a non-null background lets the PopupWindow take the back key and outside
		// touches to dismiss itself; the ColorDrawable made with no color is transparent.
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable();
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
}
