/*
 * Registers the activity with ActivityUtils, inflates the shared activity_base layout, and runs
 * subclass setup in a fixed order: initBeforeOnCreate before super.onCreate, then initView,
 * initValues and initListeners. Subclasses put their content into the container found by
 * initBaseView, through addViewToContainer. Touch dispatch treats a gesture that moved less than
 * 10dp as a tap and hides the soft keyboard when that tap lands outside the focused EditText. One
 * progress dialog is kept at a time, with a two-minute timeout that cancels it and then calls
 * onProgressTimeoutFired.
 */
package com.dorravik.libs.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public abstract class MyBaseActivity extends FragmentActivity {
	protected MyBaseActivity context = null;
	private static final String TAG = MyBaseActivity.class.getCanonicalName();
	private static final boolean D = false;
	private float baseDispatchX = 0f;
	private float baseDispatchY = 0f;
	public boolean isInitialed = false;
	protected LinearLayout parentBaseLayout;
	protected ExpendLinearLayout containerBaseLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// isInitialed stays false through initBaseView and initView and becomes true just before
		// initValues, so code run from initView sees false.
		isInitialed = false;
		ActivityUtils.getInstance().addActivity(this);
		initBeforeOnCreate();
		super.onCreate(savedInstanceState);
		// The layout is looked up by name through SystemUtils, and initBaseView expects it to
		// contain ll_base_parent and ll_base_container.
		setContentView(SystemUtils.getResourceID(context, "activity_base",
				"layout"));
		initBaseView();
		initView();
		// 设置标志位
		isInitialed = true;
		initValues();
		initListeners();
	}

	protected void initBeforeOnCreate() {

	}

	/**
	 * base类统一view的init
	 */
	protected void initBaseView() {
		int parentID = SystemUtils.getResourceID(context, "ll_base_parent",
				"id");
		int containerID = SystemUtils.getResourceID(context,
				"ll_base_container", "id");
		parentBaseLayout = (LinearLayout) findViewById(parentID);
		containerBaseLayout = (ExpendLinearLayout) findViewById(containerID);
	}

	protected abstract void initView();

	protected abstract void initValues();

	protected abstract void initListeners();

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
			// The comparisons are strict, so a touch exactly on an edge counts as outside and
			// returns true.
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

	protected <T> T getView(int id) {
		return (T) findViewById(id);
	}

	protected <T> T getView(View v, int id) {
		return (T) v.findViewById(id);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// down是区分长按还有单击；
		// up是区分单击还有滑动，
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			baseDispatchX = ev.getX();
			baseDispatchY = ev.getY();
			// Gives the window's views the event first and falls back to onTouchEvent only if none
			// of them consumed it, as the other branches do.
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float upX = ev.getX();
			float upY = ev.getY();
			// Both axes must stay under 10dp. If dip2px gives 30px, a 20px drift still counts as a
			// tap, while 35px on either axis makes it a swipe.
			if (Math.abs(baseDispatchX - upX) < DensityUtils.dip2px(context,
					10.0f)
					&& Math.abs(baseDispatchY - upY) < DensityUtils.dip2px(
							context, 10.0f)) {
				// 滑动距离不超过10dp算点击，点击输入框外时收起软键盘
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						// v is non-null here, because isShouldHideInput returns true only for a
						// non-null EditText.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				return super.dispatchTouchEvent(ev);
			} else {
				// 滑动距离超出10dp算滑动
				if (getWindow().superDispatchTouchEvent(ev)) {
					return true;
				}
				return onTouchEvent(ev);
			}
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Cancels the dialog and its pending timeout before the activity goes away, so the timeout
		// task cannot run afterwards.
		cancelProgressBar();
		ActivityUtils.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void showToast(String text) {
		ToastUtils.getInstance().showToast(context, text);
	}

	protected void showToast(int textId) {
		ToastUtils.getInstance().showToast(context, textId);
	}

	@Override
	public void onBackPressed() {
		Log.i("chenyuan", "base press =======");
		finish();
	}

	private ProgressDialog mProgressDialog = null;
	/**
	 * 超时机制
	 */
	Handler mProgressBarSuperHandler = new Handler();
	Runnable mProgressBarSuperTask = new Runnable() {
		public void run() {
			cancelProgressBar();
			onProgressTimeoutFired();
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
		// Clears any earlier dialog and its timer first, so at most one dialog and one pending
		// timeout exist.
		cancelProgressBar();

		mProgressDialog = ProgressDialog
				.show(context, null, message, true);
		// The user cannot cancel it. It closes only through cancelProgressBar or the 120000 ms
		// timeout.
		mProgressDialog.setCancelable(false);
		// 开始计时，2分钟后loading框还不消失，则认为超时，
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 120000);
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

	public void onProgressTimeoutFired() {
	}

	public void closeOtherLoadingDialog() {
	}

	// 添加子类布局的view至containerBaseLayout中；
	protected void addViewToContainer(View view) {
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Inserted at index 0, so the added view comes before any children the container already
		// has.
		containerBaseLayout.addView(view, 0, lParams);
	}

}
