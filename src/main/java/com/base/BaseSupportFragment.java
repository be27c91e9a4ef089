/*
 * Base fragment whose root FrameLayout holds a loading view and a content frame. The content frame
 * in turn holds the subclass's view from onAddCreateView and an error view laid over it.
 * setContentShown swaps the loading view with the content frame, and showErrorView swaps the error
 * view with the subclass view, each only on a change of state and with optional fades. The host
 * activity is cast to T in onCreate and serves as the context for every view, toast and dialog, so
 * these calls need the fragment to be attached. Dialog buttons report back through workOkBtn and
 * workCancelBtn with the caller's index.
 */
package com.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.widget.TipsDialog;

public abstract class BaseSupportFragment<T extends Activity> extends Fragment {
	/**
	 * The cast in onCreate is checked only against Activity, T's bound, so a host of the wrong
	 * type fails only where a subclass uses this field as T.
	 */
	protected T activity;
	protected Object tag;

	/**
	 * Null when defineContainsProgressView returns null or after destroyExtraViews;
	 * setContentShown then just forces the content frame visible.
	 */
	private View LoadView;
	private FrameLayout contentFrame;
	private LinearLayout errorView;
	private View addView;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (T) getActivity();
	}

	/**
	 * Final, so subclasses supply views through onAddCreateView, defineContainsProgressView and
	 * initErrorView instead. getNetTag is read again each time the view is built.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tag = getNetTag();
		FrameLayout parent = new FrameLayout(activity);
		// Starts GONE, so the content frame is what shows first, until setContentShown(false).
		LoadView = defineContainsProgressView(inflater, savedInstanceState);
		if (null != LoadView) {
			LoadView.setVisibility(View.GONE);
			parent.addView(LoadView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		contentFrame = new FrameLayout(activity);
		addView = onAddCreateView(inflater, savedInstanceState);
		if (null != addView) {
			contentFrame.addView(addView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Added after the loading view, so it is drawn above it when both are visible.
		parent.addView(contentFrame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after addView, so it lies on top inside contentFrame; being inside that frame, it
		// is hidden whenever the loading view replaces the frame.
		errorView = new LinearLayout(activity);
		errorView.setVisibility(View.GONE);
		errorView.setGravity(Gravity.CENTER);
		// The hook fills the empty layout before it is attached; by default nothing is added.
		initErrorView(errorView, inflater);
		contentFrame.addView(errorView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return parent;
	}

	protected View onAddCreateView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		// With no subclass view, showErrorView never does anything.
		return null;
	}

	/**
	 * 重写,可使用自定义View替换数据加载框
	 */
	protected View defineContainsProgressView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		// Default loading view: a large spinner with a text label, centred in a horizontal row.
		LinearLayout ll = new LinearLayout(activity);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar pb = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleLarge);
		ll.addView(pb);
		TextView txtLoading = new TextView(activity);
		txtLoading.setGravity(Gravity.CENTER);
		txtLoading.setText("正在加载...");
		txtLoading.setTextSize(15);
		txtLoading.setTextColor(Color.BLACK);
		ll.addView(txtLoading);
		return ll;
	}

	protected void initErrorView(LinearLayout emptyParent, LayoutInflater inflater) {
	}

	public void destroyExtraViews() {
		// Removes the loading view from the root and drops the reference, so later
		// setContentShown(false) no longer shows a loading view.
		if (null != getView() && null != LoadView) {
			if (getView() instanceof ViewGroup
					&& ((ViewGroup) getView()).indexOfChild(LoadView) != -1) {
				((ViewGroup) getView()).removeView(LoadView);
			}
			LoadView = null;
		}
	}

	/**
	 * 控制加载动画的显示与隐藏
	 * 
	 * @param shown
	 *            是否显示内容（false时显示加载动画）
	 */
	public void setContentShown(boolean shown) {
		setContentShown(shown, true);
	}

	/**
	 * 控制加载动画的显示与隐藏
	 * 
	 * @param shown
	 *            是否显示内容（false时显示加载动画）
	 * @param animate
	 *            是否有动画效果
	 */
	public void setContentShown(boolean shown, boolean animate) {
		// Without a loading view, the shown flag is ignored and the content frame is made visible.
		// A null frame means onCreateView has not run yet.
		if (null == LoadView) {
			if (null == contentFrame) {
				throw new IllegalStateException(
						"the contentFrame is the parent of your defineView,it can not be null");
			} else if (contentFrame.getVisibility() != View.VISIBLE) {
				contentFrame.setVisibility(View.VISIBLE);
			}
		} else if ( (contentFrame.getVisibility() == View.VISIBLE) != shown) {
			if (shown) {
				if (animate) {
					LoadView.startAnimation(AnimationUtils.loadAnimation(activity,
							android.R.anim.fade_out));
					contentFrame.startAnimation(AnimationUtils.loadAnimation(activity,
							android.R.anim.fade_in));
				} else {
					// Stops any running fade so the switch takes effect at once.
					LoadView.clearAnimation();
					contentFrame.clearAnimation();
				}
				LoadView.setVisibility(View.GONE);
				contentFrame.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					LoadView.startAnimation(AnimationUtils.loadAnimation(activity,
							android.R.anim.fade_in));
					contentFrame.startAnimation(AnimationUtils.loadAnimation(activity,
							android.R.anim.fade_out));
				} else {
					LoadView.clearAnimation();
					contentFrame.clearAnimation();
				}
				LoadView.setVisibility(View.VISIBLE);
				contentFrame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty hook; nothing in this class calls it.
	 */
	public void onShowToUserFirst() {

	}

	/**
	 * 控制errorView的显示与否
	 * 
	 * @param shown
	 *            true显示errorView，false隐藏
	 */
	public void showErrorView(boolean shown) {
		showErrorView(shown, true);
	}

	/**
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
		// Uses the host activity as context, so it needs the fragment attached.
		TipsDialog dialog = new TipsDialog(activity);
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

		// Errors thrown by show are printed and swallowed.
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
	protected void workCancelBtn(int index) {

	}

	/**
	 * 确定按钮
	 * 
	 * @param index
	 */
	protected void workOkBtn(int index) {

	}

	/**
	 * 控制errorView的显示与否
	 * 
	 * @param shown
	 *            true显示errorView，false隐藏
	 * @param animate
	 *            是否有动画
	 */
	public void showErrorView(boolean shown, boolean animate) {
		// Acts only on a change of state and only when the subclass supplied a
		// content view. It toggles addView rather than the whole frame, so the loading view is
		// unaffected.
		if (addView != null && errorView != null
				&& ( (errorView.getVisibility() == View.VISIBLE) != shown)) {
			if (!shown) {
				if (animate) {
					errorView
							.startAnimation(AnimationUtils.loadAnimation(activity,
									android.R.anim.fade_out));
					addView
							.startAnimation(AnimationUtils.loadAnimation(activity,
									android.R.anim.fade_in));
				} else {
					errorView.clearAnimation();
					addView.clearAnimation();
				}
				errorView.setVisibility(View.GONE);
				addView.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					errorView
							.startAnimation(AnimationUtils.loadAnimation(activity,
									android.R.anim.fade_in));
					addView
							.startAnimation(AnimationUtils.loadAnimation(activity,
									android.R.anim.fade_out));
				} else {
					errorView.clearAnimation();
					addView.clearAnimation();
				}
				errorView.setVisibility(View.VISIBLE);
				addView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 返回当前Fragment用于标记网络请求的Tag
	 */
	public abstract Object getNetTag();

	public void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			if (toast == null) {
				// The toast is created with the host activity and then reused, so later calls
				// replace its text; empty or null text shows nothing.
				toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}
}
