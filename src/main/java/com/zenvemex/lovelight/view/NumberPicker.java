/*
 * Wraps the framework's value-change listener so the listener receives this subclass, typed as
 * this NumberPicker, with the old and new values.
 */
package com.zenvemex.lovelight.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * android.widget.NumberPicker whose value listener is told this picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Each call replaces the framework listener; only the latest wrapper is kept.
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker.this is passed in place of the framework's picker argument, so
                // callers need no cast.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
