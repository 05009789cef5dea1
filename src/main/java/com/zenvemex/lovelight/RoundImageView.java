/*
 * Clips the whole view to a rounded rectangle of radius mRadius by overriding draw, which also
 * paints the background, rather than onDraw.
 */
package com.zenvemex.lovelight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn, background included, inside a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {
	/**
	 * Zero gives square corners, the default until setRectAdius is called.
	 */
	private int mRadius = 0;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRectAdius(int radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The path is rebuilt on every draw, so it follows the view's current size.
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// save and restore keep the clip from affecting whatever the canvas draws afterwards.
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
