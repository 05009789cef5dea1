/*
 * Fragment counterpart of MyBaseActivity. onAttach casts the host to MyBaseActivity. onCreateView
 * inflates the shared activity_base layout into mBaseView, finds the container, and runs initView,
 * initValues and initListeners in that order before returning the view. One progress dialog is
 * kept at a time, with a 30-second timeout.
 */
package com.dorravik.libs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public abstract class MyBaseFragment extends Fragment {
	protected MyBaseActivity context = null;
	private static final String TAG = MyBaseFragment.class.getCanonicalName();
	private static final boolean D = false;
	private float baseDispatchX = 0f;
	private float baseDispatchY = 0f;
	protected ExpendLinearLayout containerBaseLayout;
	protected View mBaseView;
	protected MyBaseFragment fragment = this;

	protected abstract void initView(LayoutInflater inflater, Bundle savedInstanceState);

	protected abstract void initValues();

	protected abstract void initListeners();

	protected void initBeforeOnCreate() {

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not extend MyBaseActivity.
		// context is later used for resource lookup and for the dialog.
		context = (MyBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(
				SystemUtils.getResourceID(context, "activity_base", "layout"),null);
		initBaseView(inflater);
		initView(inflater, savedInstanceState);
		initValues();
		initListeners();
		return mBaseView;
	}

	/**
	 * base类统一view的init
	 */
	protected void initBaseView(LayoutInflater inflater) {
		SystemUtils.getResourceID(context, "ll_base_parent", "id");
		int containerID = SystemUtils.getResourceID(context,
				"ll_base_container", "id");
		// getView reads from mBaseView, so this must run after the inflate in onCreateView.
		containerBaseLayout = getView(containerID);
	}

	/**
	 * 判断点击位置是否在当前获得焦点的输入框之外
	 * 
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 通过id值，从mBaseView中获取view
	 * @param id
	 * @return
	 */
	protected <T> T getView(int id) {
		// Throws NullPointerException if called before onCreateView has assigned mBaseView.
		return (T) mBaseView.findViewById(id);
	}
	
	
	protected <T> T getView(View v, int id) {
		return (T) v.findViewById(id);
	}

	private ProgressDialog mProgressDialog = null;
	/**
	 * 超时机制
	 */
	Handler mProgressBarSuperHandler = new Handler();
	Runnable mProgressBarSuperTask = new Runnable() {
		public void run() {
			// Unlike the activity version, the timeout only closes the dialog and calls no hook.
			cancelProgressBar();
		}
	};

	/**
	 * 显示指定字符串资源的loading框
	 */
	public void showProgressBar(int message) {
		showProgressBar(getResources().getString(message));
	}

	/**
	 * 显示指定message的loading框
	 * 
	 * @param message
	 */
	public void showProgressBar(String message) {
		cancelProgressBar();
		// After clearing any earlier dialog, it returns without showing a new one when the
		// fragment is not attached to an activity.
		if (getActivity() == null) {
			return;
		}
		mProgressDialog = ProgressDialog
				.show(context, null, message, true);
		mProgressDialog.setCancelable(false);
		// 开始计时，0.5分钟后loading框还不消失，则认为超时，
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}

	/**
	 * 取消等待dialog
	 */
	public void cancelProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}

		// 清除超时机制
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}

	public void closeOtherLoadingDialog() {
	}

	// 添加子类布局的view至containerBaseLayout中；
	protected void addViewToContainer(View view) {
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Appended at the end of the container, unlike the activity version, which inserts at
		// index 0.
		containerBaseLayout.addView(view, lParams);
	}

}
