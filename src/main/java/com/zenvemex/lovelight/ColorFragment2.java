/*
 * Drives a light from a color wheel, a darkening slider and twelve swatches, and sends each chosen
 * color as an eight-byte 'p' frame through the host activity's callback. onCreateView inflates the
 * layout. onActivityCreated then stores the activity and the callback before initView wires up the
 * wheel, the slider and the swatches, so every SharefMgr read and every send comes after both are
 * set. Swatch colors are kept in SharefMgr, keyed by view id. Clicking one of swatches 1..6 makes
 * it the wheel's edit target; clicking one of 7..12 clears the target, so wheel moves then only
 * send frames.
 */
package com.zenvemex.lovelight;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Twelve hook icons pair with twelve swatches by number; after any swatch click, only the clicked
 * swatch's hook is visible.
 */
public class ColorFragment2 extends BaseFragment {
	public ImageView ic_hook1, ic_hook2, ic_hook3, ic_hook4, ic_hook5, ic_hook6, ic_hook7, ic_hook8, ic_hook9,
			ic_hook10, ic_hook11, ic_hook12, hookView;
	public RoundImageView img_color1, img_color2, img_color3, img_color4, img_color5, img_color6, img_color7, img_color8,
			img_color9, img_color10, img_color11, img_color12;
	/**
	 * commonColor holds swatches 1..6 and classicColor holds swatches 7..12, both in id order;
	 * they are filled once in initView and used only to set the swatches' first backgrounds.
	 */
	public int[] commonColor, classicColor;// 经典色和自定义色
	private View.OnClickListener myOnClickListener; // 颜色选项监听器
	/**
	 * The swatch that is recolored and saved when the wheel moves; null until a swatch 1..6 is
	 * clicked, and set back to null by clicking any of 7..12.
	 */
	private RoundImageView mSelectedView = null;
	private SeekBar mSeekBar;
	private ColorPickView mColorPickView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// parentActivity must be set before initView, because the color getters and
		// initSwatchViews pass it to SharefMgr.
		parentActivity = this.getActivity();
		setCallback(parentActivity);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in inflaterView because initView and initSwatchViews look up every child through
		// it; attachToRoot is false because the fragment manager adds the returned view itself.
		inflaterView = inflater.inflate(R.layout.layout_color, container, false);
		return inflaterView;
	}

	@Override
	public void sendCmd(byte[] cmd) {
		// Every frame from the wheel listener and from the swatch click handler goes through here
		// to the callback registered in onActivityCreated.
		getCallback().writeCmd(cmd);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mColorPickView = (ColorPickView) inflaterView.findViewById(R.id.colorDisk);

		// The color arrives already darkened by the cover alpha, so both the saved swatch color
		// and the frame reflect the slider position.
		ColorPickView.ColorChangeListener listener = new ColorPickView.ColorChangeListener() {
			@Override
			public void onColorChange(int color) {
				if (mSelectedView != null) {
					mSelectedView.setRectAdius(25);
					mSelectedView.setBackgroundColor(color);
					// Saved under the swatch's view id, the same key the click handler reads, so
					// clicking this swatch later resends this color.
					SharefMgr.setColor(parentActivity, mSelectedView.getId(), color);
				}
				// Frame is eight bytes; bytes 5..7 carry red, green, blue and are overwritten
				// below, so the 0x80 in byte 5 never reaches the device. Keep the layout identical
				// to the one in the click handler.
				byte[] cmd = { (byte) 'p', 0, 0, 1, 0, (byte) 0x80, 0, 0 };
				// Color.red/green/blue return 0..255 and the byte cast keeps the low eight bits,
				// so 200 reads as -56 in Java but goes out as 0xC8.
				cmd[5] = (byte) Color.red(color);
				cmd[6] = (byte) Color.green(color);
				cmd[7] = (byte) Color.blue(color);
				sendCmd(cmd);
			}
		};
		mColorPickView.setColorChangeListener(listener);

		// The slider only sets the wheel's cover; the wheel listener then does the sending.
		mSeekBar = (SeekBar) inflaterView.findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// Shift binds tighter than &, so this yields the cover alpha in the top byte with
				// zero RGB, a translucent black: progress 0 gives 255<<24 (fully dark), 50 gives
				// 255-127=128 and so 0x80000000, and 100 gives 0 (no cover).
				int alpha = 0xff << 24 & (255 - (255 * progress / 100) << 24);
				// Because the wheel listener was attached above, this redraws and at once resends
				// the current color with the new darkening.
				mColorPickView.setCoverPaintColor(alpha);
			}
		});

		// Both arrays must exist before the getters write into them, and the getters must run
		// before initSwatchViews checks their entries for -1.
		classicColor = new int[6];
		commonColor = new int[6];
		getClassicColors();
		getCommonColors();
		// /定义点击事件
		myOnClickListener = new View.OnClickListener() {
			// 定义事件处理方法 ，所有的监听器都共用此方法,根据ID值区分控制元件
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// /先把所有图标隐藏，然后再显示符合条件的
				ic_hook1.setVisibility(View.GONE);
				ic_hook2.setVisibility(View.GONE);
				ic_hook3.setVisibility(View.GONE);
				ic_hook4.setVisibility(View.GONE);
				ic_hook5.setVisibility(View.GONE);
				ic_hook6.setVisibility(View.GONE);
				ic_hook7.setVisibility(View.GONE);
				ic_hook8.setVisibility(View.GONE);
				ic_hook9.setVisibility(View.GONE);
				ic_hook10.setVisibility(View.GONE);
				ic_hook11.setVisibility(View.GONE);
				ic_hook12.setVisibility(View.GONE);

				// Cases 1..6 make the clicked swatch the wheel's edit target and cases 7..12 clear
				// it, so the wheel never changes the stored colors of swatches 7..12.
				switch (v.getId()) { // 通过V.GET ID获取到是哪个控元件被点击
				case R.id.img_color1:

					ic_hook1.setVisibility(View.VISIBLE); // 显示一个钩子图标
					mSelectedView = (RoundImageView) v;
					break;
				case R.id.img_color2:

					ic_hook2.setVisibility(View.VISIBLE);
					mSelectedView = (RoundImageView) v;
					break;
				case R.id.img_color3:

					ic_hook3.setVisibility(View.VISIBLE);
					mSelectedView = (RoundImageView) v;
					break;
				case R.id.img_color4:
					ic_hook4.setVisibility(View.VISIBLE);
					mSelectedView = (RoundImageView) v;
					break;
				case R.id.img_color5:
					ic_hook5.setVisibility(View.VISIBLE);
					mSelectedView = (RoundImageView) v;
					break;
				case R.id.img_color6:
					ic_hook6.setVisibility(View.VISIBLE);
					mSelectedView = (RoundImageView) v;
					break;
				case R.id.img_color7:
					ic_hook7.setVisibility(View.VISIBLE);
					mSelectedView = null;
					break;
				case R.id.img_color8:
					ic_hook8.setVisibility(View.VISIBLE);
					mSelectedView = null;
					break;
				case R.id.img_color9:
					ic_hook9.setVisibility(View.VISIBLE);
					mSelectedView = null;
					break;
				case R.id.img_color10:
					ic_hook10.setVisibility(View.VISIBLE);
					mSelectedView = null;
					break;
				case R.id.img_color11:
					ic_hook11.setVisibility(View.VISIBLE);
					mSelectedView = null;
					break;
				case R.id.img_color12:
					ic_hook12.setVisibility(View.VISIBLE);
					mSelectedView = null;
					break;
				}

				// Either branch reads the clicked swatch's id, since for swatches 1..6
				// mSelectedView was just set to v; the stored color then goes out in the same
				// frame layout the wheel listener uses.
				int color = 0;
				if (mSelectedView != null) { // 颜色盘
					color = SharefMgr.getColor(parentActivity, mSelectedView.getId());
				} else {
					color = SharefMgr.getColor(parentActivity, v.getId());
				}
				byte[] cmd = { (byte) 'p', 0, 0, 1, 0, (byte) 0x80, 0, 0 };
				cmd[5] = (byte) Color.red(color);
				cmd[6] = (byte) Color.green(color);
				cmd[7] = (byte) Color.blue(color);
				sendCmd(cmd);
			}
		};
		// Views are looked up here, after the listener exists, because initSwatchViews attaches
		// myOnClickListener to every swatch.
		initSwatchViews();
	}

	/**
	 * Slots 7..12, read in order into classicColor[0..5]; initSwatchViews relies on this
	 * index-to-id pairing.
	 */
	public void getClassicColors() {
		classicColor[0] = SharefMgr.getColor(parentActivity, R.id.img_color7);
		classicColor[1] = SharefMgr.getColor(parentActivity, R.id.img_color8);
		classicColor[2] = SharefMgr.getColor(parentActivity, R.id.img_color9);
		classicColor[3] = SharefMgr.getColor(parentActivity, R.id.img_color10);
		classicColor[4] = SharefMgr.getColor(parentActivity, R.id.img_color11);
		classicColor[5] = SharefMgr.getColor(parentActivity, R.id.img_color12);
	}

	/**
	 * Slots 1..6, read in order into commonColor[0..5]; initSwatchViews relies on this index-to-id
	 * pairing just as it does for getClassicColors.
	 */
	public void getCommonColors() {
		commonColor[0] = SharefMgr.getColor(parentActivity, R.id.img_color1);
		commonColor[1] = SharefMgr.getColor(parentActivity, R.id.img_color2);
		commonColor[2] = SharefMgr.getColor(parentActivity, R.id.img_color3);
		commonColor[3] = SharefMgr.getColor(parentActivity, R.id.img_color4);
		commonColor[4] = SharefMgr.getColor(parentActivity, R.id.img_color5);
		commonColor[5] = SharefMgr.getColor(parentActivity, R.id.img_color6);
	}

	public void initSwatchViews() {
		// Hooks and swatches are bound to fields here; the click handler touches all twelve hooks,
		// and it can only fire once the listeners attached below exist.
		ic_hook1 = (ImageView) inflaterView.findViewById(R.id.ic_hook1);
		ic_hook2 = (ImageView) inflaterView.findViewById(R.id.ic_hook2);
		ic_hook3 = (ImageView) inflaterView.findViewById(R.id.ic_hook3);
		ic_hook4 = (ImageView) inflaterView.findViewById(R.id.ic_hook4);
		ic_hook5 = (ImageView) inflaterView.findViewById(R.id.ic_hook5);
		ic_hook6 = (ImageView) inflaterView.findViewById(R.id.ic_hook6);
		ic_hook7 = (ImageView) inflaterView.findViewById(R.id.ic_hook7);
		ic_hook8 = (ImageView) inflaterView.findViewById(R.id.ic_hook8);
		ic_hook9 = (ImageView) inflaterView.findViewById(R.id.ic_hook9);
		ic_hook10 = (ImageView) inflaterView.findViewById(R.id.ic_hook10);
		ic_hook11 = (ImageView) inflaterView.findViewById(R.id.ic_hook11);
		ic_hook12 = (ImageView) inflaterView.findViewById(R.id.ic_hook12);

		img_color1 = (RoundImageView) inflaterView.findViewById(R.id.img_color1);
		img_color2 = (RoundImageView) inflaterView.findViewById(R.id.img_color2);
		img_color3 = (RoundImageView) inflaterView.findViewById(R.id.img_color3);
		img_color4 = (RoundImageView) inflaterView.findViewById(R.id.img_color4);
		img_color5 = (RoundImageView) inflaterView.findViewById(R.id.img_color5);
		img_color6 = (RoundImageView) inflaterView.findViewById(R.id.img_color6);

		img_color7 = (RoundImageView) inflaterView.findViewById(R.id.img_color7);
		img_color8 = (RoundImageView) inflaterView.findViewById(R.id.img_color8);
		img_color9 = (RoundImageView) inflaterView.findViewById(R.id.img_color9);
		img_color10 = (RoundImageView) inflaterView.findViewById(R.id.img_color10);
		img_color11 = (RoundImageView) inflaterView.findViewById(R.id.img_color11);
		img_color12 = (RoundImageView) inflaterView.findViewById(R.id.img_color12);

		// A stored -1 counts as unset: the default goes into the array and is written back to
		// SharefMgr, so the click handler, which reads SharefMgr rather than the array, sends the
		// same color the swatch shows.
		if (commonColor[0] == -1) {
			commonColor[0] = Color.argb(255, 255, 0, 0);
			SharefMgr.setColor(parentActivity, R.id.img_color1, commonColor[0]);
		}
		if (commonColor[1] == -1) {
			commonColor[1] = Color.argb(255, 0, 255, 0);
			SharefMgr.setColor(parentActivity, R.id.img_color2, commonColor[1]);
		}
		if (commonColor[2] == -1) {
			commonColor[2] = Color.argb(255, 0, 0, 255);
			SharefMgr.setColor(parentActivity, R.id.img_color3, commonColor[2]);
		}
		if (commonColor[3] == -1) {
			commonColor[3] = Color.argb(255, 255, 255, 0);
			SharefMgr.setColor(parentActivity, R.id.img_color4, commonColor[3]);
		}
		if (commonColor[4] == -1) {
			commonColor[4] = Color.argb(255, 255, 0, 255);
			SharefMgr.setColor(parentActivity, R.id.img_color5, commonColor[4]);
		}
		if (commonColor[5] == -1) {
			commonColor[5] = Color.argb(255, 0, 255, 255);
			SharefMgr.setColor(parentActivity, R.id.img_color6, commonColor[5]);
		}

		// Swatches 7..12 get their own defaults under the same -1 rule, again written back so
		// later clicks find them.
		if (classicColor[0] == -1) {
			classicColor[0] = Color.argb(255, 255, 255, 0);
			SharefMgr.setColor(parentActivity, R.id.img_color7, classicColor[0]);
		}
		if (classicColor[1] == -1) {
			classicColor[1] = Color.argb(255, 255, 255, 255);
			SharefMgr.setColor(parentActivity, R.id.img_color8, classicColor[1]);
		}
		if (classicColor[2] == -1) {
			classicColor[2] = Color.argb(255, 0, 255, 255);
			SharefMgr.setColor(parentActivity, R.id.img_color9, classicColor[2]);
		}
		if (classicColor[3] == -1) {
			classicColor[3] = Color.argb(255, 255, 0, 0);
			SharefMgr.setColor(parentActivity, R.id.img_color10, classicColor[3]);
		}
		if (classicColor[4] == -1) {
			classicColor[4] = Color.argb(255, 0, 255, 0);
			SharefMgr.setColor(parentActivity, R.id.img_color11, classicColor[4]);
		}
		if (classicColor[5] == -1) {
			classicColor[5] = Color.argb(255, 0, 0, 255);
			SharefMgr.setColor(parentActivity, R.id.img_color12, classicColor[5]);
		}

		// Backgrounds are set only after the defaults are resolved, so no swatch is painted with
		// the -1 marker.
		img_color1.setBackgroundColor(commonColor[0]);
		img_color2.setBackgroundColor(commonColor[1]);
		img_color3.setBackgroundColor(commonColor[2]);
		img_color4.setBackgroundColor(commonColor[3]);
		img_color5.setBackgroundColor(commonColor[4]);
		img_color6.setBackgroundColor(commonColor[5]);

		img_color7.setBackgroundColor(classicColor[0]);
		img_color8.setBackgroundColor(classicColor[1]);
		img_color9.setBackgroundColor(classicColor[2]);
		img_color10.setBackgroundColor(classicColor[3]);
		img_color11.setBackgroundColor(classicColor[4]);
		img_color12.setBackgroundColor(classicColor[5]);

		// All twelve swatches share one listener, which tells them apart by view id.
		img_color1.setOnClickListener(myOnClickListener);
		img_color2.setOnClickListener(myOnClickListener);
		img_color3.setOnClickListener(myOnClickListener);
		img_color4.setOnClickListener(myOnClickListener);
		img_color5.setOnClickListener(myOnClickListener);
		img_color6.setOnClickListener(myOnClickListener);

		img_color7.setOnClickListener(myOnClickListener);
		img_color8.setOnClickListener(myOnClickListener);
		img_color9.setOnClickListener(myOnClickListener);
		img_color10.setOnClickListener(myOnClickListener);
		img_color11.setOnClickListener(myOnClickListener);
		img_color12.setOnClickListener(myOnClickListener);
	}
}
