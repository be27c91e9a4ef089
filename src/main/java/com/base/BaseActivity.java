/*
 * Builds the frame every screen shares and routes its events to subclasses. onCreate runs before
 * any content is set, so a subclass's setContentView(int) finds the window title already removed
 * and the client ready. Both alert helpers pass their index back to the workOkBtn and
 * workCancelBtn hooks, so one subclass can tell its dialogs apart. Requests go out keyed by this
 * activity, which lets onDestroy drop their callbacks along with the progress dialog.
 */
package com.base;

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
import android.widget.TextView;
import android.widget.Toast;

import com.common.AppManager;
import com.milafen.qoco.MyApplication;
import com.milafen.qoco.R;
import com.simple.easy.http.ControlRequest;
import com.simple.easy.http.DataSet;
import com.simple.easy.http.DefaultNetworkClient;
import com.simple.easy.http.IResult;
import com.widget.TipsDialog;
import com.widget.UpdateDialog;

/**
 * Base of the app's screens. setContentView(int) puts the view_actionbar_noslide bar above the
 * content, inside baseLayout. It registers itself with AppManager, owns the shared network client
 * and gives subclasses toast, progress and dialog helpers.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Reused, so new text replaces the toast on screen instead of queueing another.
	 */
	private Toast toast;
	private DefaultNetworkClient client;
	/**
	 * Only showProgress and dismissProgress use this; the local dialog in each alert method is a
	 * separate object that dismissProgress never closes.
	 */
	public ProgressDialog dialog;
	public View actionbar;
	protected MyApplication myApplication;
	protected LinearLayout baseLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Kept so post and onDestroy use the same client and the same context key.
		client = DefaultNetworkClient.getInstance();
		myApplication = (MyApplication) getApplication();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		baseLayout = new LinearLayout(this);
		baseLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// With a null parent the bar gets the vertical LinearLayout defaults when added: full
		// width, its own height.
		actionbar = inflater.inflate(R.layout.view_actionbar_noslide, null);
		baseLayout.addView(actionbar);
		View view = inflater.inflate(layoutResID, null);
		// Content fills the space left below the bar.
		baseLayout.addView(view, params);
		baseLayout.setBackgroundResource(R.color.all_bg);
		// This is the View overload, so it does not recurse into this method.
		setContentView(baseLayout);
		// Back closes only this activity. Subclasses may set their own listener afterwards.
		findViewById(R.id.action_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
					}
				});
	}

	/**
	 * Writes the title bar, so use it after setContentView(int).
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView action_title = (TextView) findViewById(R.id.action_title);
		action_title.setText(title);
	}

	public void HideTitle() {
		// GONE frees the bar's space, so the content moves up.
		actionbar.setVisibility(View.GONE);
	}

	public void showToast(String text) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(text)) {
			if (toast == null) {
				toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}

	public void moveToActivity(Class<?> intentClass, Bundle bundle) {
		Intent intent = new Intent(this, intentClass);
		if (bundle != null)
			intent.putExtras(bundle);
		// If the target is already in the task, the activities above it are closed and it is
		// brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void moveToActivityForResult(Class<?> intentClass, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(this, intentClass);
		if (bundle != null)
			intent.putExtras(bundle);
		// Unlike moveToActivity, no CLEAR_TOP flag, so the stack is left as it is.
		startActivityForResult(intent, requestCode);
	}

	public <T> ControlRequest post(DataSet ds, IResult<T> callBack) {

		// Passing this activity files the request under it, so the cancelRequests call in
		// onDestroy stops its callbacks.
		return client.post(this, ds, callBack);
	}

	/**
	 * Created once and reused; each call shows the given message, and it is not shown again while
	 * showing.
	 */
	public void showProgress(String msg) {
		if (dialog == null) {
			// Theme 0 falls back to the default dialog theme.
			dialog = new ProgressDialog(this, 0);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Done before super.onDestroy, so no answer delivered later reaches this screen's
		// callbacks.
		client.cancelRequests(this, true);
		dismissProgress();
		// Removed from AppManager; a screen destroyed to be made anew registers again.
		if (isFinishing()) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			AppManager.getAppManager().removeActivity(this);
		}
		super.onDestroy();
	}

	/**
	 * 更新提示框
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param okBtnName
	 *            确认按钮名
	 * @param cancelBtnName
	 *            取消按钮名
	 * @param index
	 *            code
	 */
	public void showUpdateAlertDlg(String title, String content,
			String okBtnName, String cancelBtnName, final int index) {
		UpdateDialog dialog = new UpdateDialog(this);
		// The back key cannot close it; only a button can.
		dialog.setCancelable(false);
		dialog.setContent(content, title);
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

		try {
			// Showing can fail, for example once the activity's window is gone; the error is only
			// printed and no dialog appears.
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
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
		TipsDialog dialog = new TipsDialog(this);
		dialog.setCancelable(false);
		dialog.setContent(content);
		if (!TextUtils.isEmpty(okBtnName)) {
			dialog.setPositiveButton(okBtnName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface mdialog, int which) {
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

		try {
			// Same as in showUpdateAlertDlg: a failed show is printed and skipped.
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
	protected void workCancelBtn(int index) {

	}

	/**
	 * 确定按钮
	 * 
	 * @param index
	 */
	protected void workOkBtn(int index) {

	}
}
