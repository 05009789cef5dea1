/*
 * Extends LinearLayout so that, after the normal measure pass, every child is measured again with
 * the layout's own incoming specs. Each size change is forwarded to one optional listener. The
 * layout's own measured size still comes from the normal pass; the second loop only changes the
 * children's measured sizes. Setting a listener replaces the previous one, and passing null stops
 * notifications.
 */
package com.dorravik.libs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpendLinearLayout extends LinearLayout {
    private OnSizeChangedListener listener;

    public ExpendLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }

    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
