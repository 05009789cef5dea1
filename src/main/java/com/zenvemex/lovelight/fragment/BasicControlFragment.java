/*
 * Defines the callbacks each control fragment must implement: data refresh, selection changes with
 * a first-selection flag, and key and touch events whose boolean results report handling.
 */
package com.zenvemex.lovelight.fragment;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorravik.libs.utils.MyBaseFragment;

public abstract class BasicControlFragment extends MyBaseFragment {
    public abstract void onDataChange();
    public  abstract void onFragmentSelected(boolean isSelect,boolean firstSelected);
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
    public abstract boolean onTouchEvent(MotionEvent event);
}
