/*
 * Draws a filled circle in each of three child views centred in the layout and placed below its
 * other children, then animates them all from one AnimatorSet: each ring grows six-fold and fades
 * out over three seconds, repeating, with starts staggered by a third of that period.
 * startRippleAnimation and stopRippleAnimation show or hide the rings together with the animation,
 * and mAnimationRunning makes repeated calls do nothing.
 */
package com.zenvemex.lovelight;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Layout that sends rings out from its centre, one after another, behind its children.
 */
public class RippleLayout extends RelativeLayout {
	private static final int RIPPLE_COUNT = 3;
	private static final int RIPPLE_DURATION = 3000;
	private static final float RIPPLE_SCALE = 6.0f;

	private final ArrayList<View> mRippleViews = new ArrayList<View>();
	private AnimatorSet mAnimatorSet;
	private boolean mAnimationRunning = false;

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// All rings share this one opaque paint; the fading comes from each view's alpha.
		paint.setColor(Color.argb(0xff, 0x40, 0xc0, 0xff));
		ArrayList<Animator> animators = new ArrayList<Animator>();
		// Each ring starts 48dp square; at scale 6 it ends 288dp across.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			View ripple = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					// The radius is half the shorter side, so the circle fits a view that is not
					// square.
					canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2, paint);
				}
			};
			LayoutParams params = new LayoutParams(size, size);
			params.addRule(CENTER_IN_PARENT, TRUE);
			// Rings stay hidden until startRippleAnimation.
			ripple.setVisibility(INVISIBLE);
			// Index 0 puts each ring below the other children; children inflated from XML are
			// added after the constructor runs, so they stay on top.
			addView(ripple, 0, params);
			mRippleViews.add(ripple);
			// Ring i waits i × 3000 / 3 ms, giving 0, 1000 and 2000, so a new ring starts every
			// second.
			long delay = i * RIPPLE_DURATION / RIPPLE_COUNT;
			animators.add(rippleAnimator(ObjectAnimator.ofFloat(ripple, "scaleX", 1.0f, RIPPLE_SCALE), delay));
			animators.add(rippleAnimator(ObjectAnimator.ofFloat(ripple, "scaleY", 1.0f, RIPPLE_SCALE), delay));
			animators.add(rippleAnimator(ObjectAnimator.ofFloat(ripple, "alpha", 1.0f, 0f), delay));
		}
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(animators);
	}

	private static ObjectAnimator rippleAnimator(ObjectAnimator animator, long delay) {
		// Each animator restarts from its start values forever; the start delay applies only
		// before the first run, which keeps the stagger.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(RIPPLE_DURATION);
		return animator;
	}

	public void startRippleAnimation() {
		// The flag keeps a second start from restarting the set and resetting the rings.
		if (!mAnimationRunning) {
			for (View ripple : mRippleViews) {
				ripple.setVisibility(VISIBLE);
			}
			mAnimatorSet.start();
			mAnimationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		if (mAnimationRunning) {
			mAnimatorSet.end();
			for (View ripple : mRippleViews) {
				ripple.setVisibility(INVISIBLE);
			}
			mAnimationRunning = false;
		}
	}

	public boolean isRippleAnimationRunning() {
		return mAnimationRunning;
	}
}
