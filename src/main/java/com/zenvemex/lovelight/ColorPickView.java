/*
 * Draws a color-wheel bitmap at its native pixel size, with a ring, a two-circle cursor and a
 * translucent cover on top, and reports picked colors to one listener. A touch moves the cursor,
 * which is kept inside the wheel, and samples the bitmap pixel under it. That sample is darkened
 * by the cover's alpha before the listener gets it. setCoverPaintColor, driven by the owner's
 * slider, repeats the same darkening for the last sample. Layout attributes are read before the
 * paints are built, so the styled sizes take effect.
 */
package com.zenvemex.lovelight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickView extends View {

	/**
	 * Receives ARGB colors whose RGB has been scaled down by the current cover alpha; it is called
	 * from onTouchEvent and setCoverPaintColor.
	 */
	public interface ColorChangeListener {
		void onColorChange(int color);
	}

	private static final int DEFAULT_STROKE_WIDTH = 10;

	private ColorChangeListener mColorChangeListener = null;

	private Bitmap mColorPanel;
	/**
	 * Bitmap size in pixels; onMeasure, onDraw and onTouchEvent all treat it as the view size, so
	 * view and bitmap coordinates line up.
	 */
	private int mHeight, mWidth;
	private Paint mCirclePaint;
	/**
	 * The last bitmap pixel sampled under the cursor, also used as the ring color; it stays white
	 * until the first touch.
	 */
	private int mCirclePaintColor;
	private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
	private float mOuterDistance = 10;

	private Paint mFetchCircleInnerPaint;
	private Paint mFetchCircleOuterPaint;
	/**
	 * Cursor center, stored as an offset from the wheel center rather than from the view's
	 * top-left corner.
	 */
	private PointF mFetchCirclePoint;
	private float mFetchCircleInnerRadius = 30;
	private float mFetchCircleOuterRadius = 36;
	private float mFetchCircleStrokeWidth = 6;

	private Paint mCoverPaint;
	/**
	 * Only its alpha enters the darkening math; the whole value is what gets painted as the cover.
	 */
	private int mCoverPaintColor;

	private Context mContext;

	private long oldtime = 0;
	private float oldangle = 0;
	private boolean isDown = true;
	private int wx = 0;
	private int wy = 0;
	/**
	 * When nonzero, it is drawn as the cover in place of mCoverPaintColor; touches and
	 * setCoverPaintColor set it back to 0.
	 */
	private int mColorPanelColor;

	public ColorPickView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		if (attrs != null) {
			// Attributes are read before init, so the paints built there pick up the styled stroke
			// widths.
			initTypedArray(context, attrs, 0);
		}
		init();
	}

	public ColorPickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		if (attrs != null) {
			initTypedArray(context, attrs, defStyle);
		}
		init();
	}

	private void init() {
		// The decoded bitmap's size becomes the view's size through onMeasure.
		mColorPanel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_big_solorwheel);

		mWidth = mColorPanel.getWidth();
		mHeight = mColorPanel.getHeight();

		mCirclePaintColor = Color.WHITE;
		mCirclePaint = new Paint();
		mCirclePaint.setColor(mCirclePaintColor);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mStrokeWidth);
		mCirclePaint.setAntiAlias(true);

		BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);
		mCirclePaint.setMaskFilter(blurFilter);

		mFetchCircleInnerPaint = new Paint();
		mFetchCircleInnerPaint.setColor(Color.WHITE);
		mFetchCircleInnerPaint.setStyle(Paint.Style.STROKE);
		mFetchCircleInnerPaint.setStrokeWidth(mFetchCircleStrokeWidth);
		mFetchCircleInnerPaint.setAntiAlias(true);

		mFetchCircleOuterPaint = new Paint();
		mFetchCircleOuterPaint.setColor(Color.GRAY);
		mFetchCircleOuterPaint.setStyle(Paint.Style.STROKE);
		mFetchCircleOuterPaint.setStrokeWidth(mFetchCircleStrokeWidth);
		mFetchCircleOuterPaint.setAntiAlias(true);

		mFetchCirclePoint = new PointF(0, 0);

		mCoverPaint = new Paint();
		mCoverPaint.setColor(Color.BLACK);
		mCoverPaint.setStyle(Paint.Style.FILL);
		mCoverPaint.setAntiAlias(true);
		mCoverPaintColor = Color.TRANSPARENT;
	}

	private void initTypedArray(Context context, AttributeSet attrs, int style) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickView, style, 0);
		// Each dimension falls back to the field's starting value when the attribute is absent;
		// mOuterDistance falls back to DEFAULT_STROKE_WIDTH, which is also 10.
		mStrokeWidth = a.getDimension(R.styleable.ColorPickView_ring_stroke_width, DEFAULT_STROKE_WIDTH);
		mOuterDistance = a.getDimension(R.styleable.ColorPickView_outer_distance, DEFAULT_STROKE_WIDTH);
		mFetchCircleInnerRadius = a.getDimension(R.styleable.ColorPickView_cursor_inner_radius, 30);
		mFetchCircleOuterRadius = a.getDimension(R.styleable.ColorPickView_cursor_outer_radius, 36);
		mFetchCircleStrokeWidth = a.getDimension(R.styleable.ColorPickView_cursor_stroke_width, 6);
		Log.v("color", "storkwidth=" + mStrokeWidth);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Moving the origin to the wheel center means the bitmap is drawn at minus half its size,
		// and every circle uses center-relative coordinates.
		canvas.translate(mWidth / 2, mHeight / 2);
		canvas.drawBitmap(mColorPanel, -1 * (mWidth / 2), -1 * (mHeight / 2), null);
		mCirclePaint.setColor(mCirclePaintColor);
		// Ring radius is half the width minus mOuterDistance, for example 200 - 10 = 190 for a
		// 400-pixel bitmap.
		canvas.drawCircle(0, 0, mWidth / 2 - mOuterDistance, mCirclePaint); // 彩色圆环
		canvas.drawCircle(mFetchCirclePoint.x, mFetchCirclePoint.y, mFetchCircleInnerRadius, mFetchCircleInnerPaint); // 游标
		canvas.drawCircle(mFetchCirclePoint.x, mFetchCirclePoint.y, mFetchCircleOuterRadius, mFetchCircleOuterPaint); // 游标

		if (mColorPanelColor != 0)
			mCoverPaint.setColor(mColorPanelColor);
		else
			mCoverPaint.setColor(mCoverPaintColor);
		// The cover is one pixel wider than the wheel's radius and is drawn last, so its alpha
		// darkens the wheel, the ring and the cursor together.
		canvas.drawCircle(0, 0, mWidth / 2 + 1, mCoverPaint);// 颜色覆盖

		super.onDraw(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch coordinates are shifted to be relative to the wheel center.
		int width = mWidth / 2, hegiht = mHeight / 2;
		float rx = event.getX() - width;
		float ry = event.getY() - hegiht;
		int width1 = (int) event.getX();
		int height1 = (int) event.getY();
		if (width1 < 0)
			width1 = 0;
		if (height1 < 0)
			height1 = 0;
		if (width1 > mWidth - 1)
			width1 = mWidth - 1;
		if (height1 > mHeight - 1)
			height1 = mHeight - 1;
		// 游标限制在色盘内
		double distance = Math.sqrt(rx * rx + ry * ry);
		// The cursor is held 45 pixels inside the half-width. With a 400-pixel bitmap the limit is
		// 155, so a touch at (400, 200) gives rx 200, is pulled back along its angle to (155, 0),
		// and samples pixel (355, 200).
		if (distance > width - 45) {
			double angle = Math.atan2(ry, rx);
			rx = (int) ((width - 45) * Math.cos(angle));
			ry = (int) ((width - 45) * Math.sin(angle));
		}
		mFetchCirclePoint.x = rx;
		mFetchCirclePoint.y = ry;

		int mx = (int) (mFetchCirclePoint.x + mWidth / 2);
		int my = (int) (mFetchCirclePoint.y + mHeight / 2);
		// Adding half the size back turns the cursor offset into bitmap pixel coordinates.
		mCirclePaintColor = mColorPanel.getPixel(mx, my);

		if (mColorChangeListener != null) {
			// Clearing the panel color makes onDraw fall back to mCoverPaintColor.
			mColorPanelColor = 0;
			int alpha = Color.alpha(mCirclePaintColor);
			int red = Color.red(mCirclePaintColor);
			int green = Color.green(mCirclePaintColor);
			int blue = Color.blue(mCirclePaintColor);
			int alpha2 = Color.alpha(mCoverPaintColor);// 遮罩透明度
			// Each channel is scaled by (255 - coverAlpha)/255 in integer math, so red 200 under
			// cover alpha 128 gives 200 - 25600/255 = 200 - 100 = 100; the sampled alpha is kept
			// as is.
			red = red - (red * alpha2) / 255;
			green = green - (green * alpha2) / 255;
			blue = blue - (blue * alpha2) / 255;
			int color = Color.argb(alpha, red, green, blue);
			Log.v("color", "alpha=" + alpha2);
			mColorChangeListener.onColorChange(color);
		}

		Log.v("color", "width" + (mWidth / 2) + ",mx=" + mx + ",my=" + my + "red=" + Color.red(mCirclePaintColor) + ","
				+ "green=" + Color.green(mCirclePaintColor) + ",blue=" + Color.blue(mCirclePaintColor));
		invalidate();

		// Returning true keeps the move events of the gesture coming, so dragging updates the
		// color continuously.
		return true;
	}

	/**
	 * Repeats the touch-path darkening on the last sampled color, so moving the slider alone
	 * resends a color; before any touch that sample is white.
	 */
	public void setCoverPaintColor(int color) {
		mCoverPaintColor = color;
		mColorPanelColor = 0;
		if (mColorChangeListener != null) {
			int alpha = Color.alpha(mCirclePaintColor);
			int red = Color.red(mCirclePaintColor);
			int green = Color.green(mCirclePaintColor);
			int blue = Color.blue(mCirclePaintColor);
			int alpha2 = Color.alpha(mCoverPaintColor);// 遮罩透明度
			red = red - (red * alpha2) / 255;
			green = green - (green * alpha2) / 255;
			blue = blue - (blue * alpha2) / 255;
			color = Color.argb(alpha, red, green, blue);
			Log.v("color", "alpha=" + alpha2);
			mColorChangeListener.onColorChange(color);
		}
		invalidate();
	}

	/**
	 * Sets the cover color that onDraw uses while this value is nonzero, then redraws.
	 */
	public void setColorPanelColor(int mColorPanelColor) {
		this.mColorPanelColor = mColorPanelColor;

		if (mColorChangeListener != null) {
			int alpha = Color.alpha(mCirclePaintColor);
			int red = Color.red(mCirclePaintColor);
			int green = Color.green(mCirclePaintColor);
			int blue = Color.blue(mCirclePaintColor);
			int alpha2 = Color.alpha(this.mColorPanelColor);// 遮罩透明度
			red = red - (red * alpha2) / 255;
			green = green - (green * alpha2) / 255;
			blue = blue - (blue * alpha2) / 255;
			int color = Color.argb(alpha, red, green, blue);
			Log.v("color", "alpha=" + alpha2);
		}
		invalidate();
	}

	public void setColorChangeListener(ColorChangeListener colorChangeListener) {
		this.mColorChangeListener = colorChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(mWidth, mHeight);// wrap_content需要改为固定长度
		// The measured size always equals the bitmap size, whatever the parent's constraints.
		setMeasuredDimension(mWidth, mHeight);
	}
}
