/*
 * Base screen without a title bar. Each instance joins the AppManager list when created and leaves
 * it when destroyed, and it shares the DefaultNetworkClient singleton for get and post. It also
 * offers one reused toast, a progress dialog built on first use, and a two-button tips dialog
 * whose clicks call the overridable workOkBtn and workCancelBtn with the caller's index.
 * setContentView wraps the inflated layout in a vertical LinearLayout with a white background,
 * while setNotitleBarView sets the layout directly. onDestroy cancels requests made through this
 * activity and closes the progress dialog before the activity goes.
 */
package com.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.AppManager;
import com.milafen.qoco.MyApplication;
import com.milafen.qoco.R;
import com.simple.easy.http.ControlRequest;
import com.simple.easy.http.DataSet;
import com.simple.easy.http.DefaultNetworkClient;
import com.simple.easy.http.IResult;
import com.widget.TipsDialog;

public class BaseNotitleActivity extends FragmentActivity {

	private Toast toast;
	private DefaultNetworkClient client;
	public ProgressDialog dialog;
	protected MyApplication myApplication;
	protected LinearLayout contentView;
	protected LinearLayout baseLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature can only be requested before any content is set, so subclasses must set
		// their layout after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		client = DefaultNetworkClient.getInstance();
		myApplication = (MyApplication) getApplication();
		// Every instance registers, a restored one too; onDestroy removes it.
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Skips the wrapper below: the layout becomes the content as is, and baseLayout stays unset.
	 */
	public void setNotitleBarView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		// A new wrapper is built on each call, and baseLayout always points to the latest one.
		baseLayout = new LinearLayout(this);
		baseLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Inflated without a parent, so the layout's own root params are dropped and the
		// MATCH_PARENT params above apply instead.
		View view = inflater.inflate(layoutResID, null);
		baseLayout.addView(view, params);
		baseLayout.setBackgroundResource(R.color.white_bg);
		// Resolves to the View overload rather than this int one, so there is no recursion.
		setContentView(baseLayout);
	}

	public void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			// One toast is kept and reused, so a second call replaces the text of the toast
			// already on screen instead of queuing another. Null or empty text shows nothing.
			if (toast == null) {
				toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}

	public void moveToActivity(Class<? extends Activity> intentClass,
			Bundle bundle) {
		Intent intent = new Intent(this, intentClass);
		if (bundle != null)
			intent.putExtras(bundle);
		// setFlags replaces any earlier flags; with CLEAR_TOP, if the target is already in the
		// task, the activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void moveToActivityForResult(Class<? extends Activity> intentClass,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, intentClass);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	public void showProgress() {
		// Built once and reused; the isShowing check keeps repeated calls from showing it twice.
		if (dialog == null) {
			dialog = new ProgressDialog(this, 0);
			dialog.setMessage(getResources().getString(R.string.loading));
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 普通提示框
	 * 
	 * @param content
	 *            提示内容
	 * @param okBtnName
	 *            确认按钮名
	 * @param cancelBtnName
	 *            取消按钮名
	 * @param index
	 *            弹出code
	 */
	public void showAlertDlg(String content, String okBtnName,
			String cancelBtnName, final int index) {
		// This local dialog shadows the progress-dialog field and is not kept. The index comes
		// back in the hooks so one subclass can tell its dialogs apart, e.g. showAlertDlg(msg,
		// "OK", null, 3) makes the OK button call workOkBtn(3) and then dismiss.
		TipsDialog dialog = new TipsDialog(this);
		dialog.setCancelable(false);
		dialog.setContent(content);
		if (!TextUtils.isEmpty(okBtnName)) {
			dialog.setPositiveButton(okBtnName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface mdialog, int which) {
							// The hook runs before the dialog is dismissed.
							workOkBtn(index);
							mdialog.dismiss();
						}
					});
		} else {
			dialog.setPositiveButton(okBtnName, null);
		}
		if (!TextUtils.isEmpty(cancelBtnName)) {
			dialog.setNegativeButton(cancelBtnName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface mdialog, int which) {
							workCancelBtn(index);
							mdialog.dismiss();
						}
					});
		} else {
			dialog.setNegativeButton(cancelBtnName, null);
		}

		// Errors thrown by show are printed and swallowed, so the caller carries on as if the
		// dialog appeared.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消按钮
	 * 
	 * @param index
	 */
	protected void workCancelBtn(int index, String code) {

	}

	protected void workCancelBtn(int index) {

	}

	/**
	 * 确定按钮
	 * 
	 * @param index
	 */
	protected void workOkBtn(int index) {

	}

	public <T> ControlRequest get(String url, IResult<T> callBack) {

		// Passes this activity to the client, the same object onDestroy hands to cancelRequests.
		return client.get(this, url, callBack);
	}

	public <T> ControlRequest post(DataSet ds, IResult<T> callBack) {

		return client.post(this, ds, callBack);
	}

	@Override
	protected void onDestroy() {
		client.cancelRequests(this, true);
		// Closing the dialog here keeps its window from staying attached to a destroyed activity.
		dismissProgress();
		// isFinishing tells a real finish apart from a destroy the system will follow with a new
		// instance; a different AppManager call is made in each case.
		if (isFinishing()) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			AppManager.getAppManager().removeActivity(this);
		}
		super.onDestroy();
	}

	public DefaultNetworkClient getClient() {
		return client;
	}

}
