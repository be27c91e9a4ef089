package com.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.milafen.qoco.MyApplication;
import com.simple.easy.http.ControlRequest;
import com.simple.easy.http.DataSet;
import com.simple.easy.http.DefaultNetworkClient;
import com.simple.easy.http.IResult;

/**
 * Base of the pager fragments. Requests go out through the shared network client on the host
 * activity, so they are cancelled with it.
 */
public abstract class BaseFragment extends BaseSupportFragment<FragmentActivity> {

	protected MyApplication myApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) activity.getApplication();
	}

	@Override
	protected void initErrorView(LinearLayout emptyParent, LayoutInflater inflater) {
		emptyParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEmptyClicked(v);
			}
		});
	}

	/**
	 * 点击错误页面时调用，子类重写以重新加载
	 */
	protected void onEmptyClicked(View v) {

	}

	public <T> ControlRequest post(DataSet ds, IResult<T> callBack) {

		return DefaultNetworkClient.getInstance().post(activity, ds, callBack);
	}
}
