/*
 * Lets the user set a light's colour from a colour disk, a hue strip and eight preset swatches,
 * and its brightness from a slider. Each change becomes an 8-byte frame starting with 'p', which
 * sendCmd hands to the callback's writeCmd. The red, green and blue fields hold the last chosen
 * colour and brightness holds the scale factor. Colour sources overwrite the channels and scale
 * them by the current brightness, while the brightness slider rescales the stored channels. Tick
 * image views mark the chosen swatch and are hidden when the colour comes from the disk or hue
 * strip.
 */
package com.zenvemex.lovelight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

public class ColorFragment extends BaseFragment{
	
    private ColorPickView mColorPickView;
    private SeekBar mSeekBar,mSeekBar2;
    /**
     * Channels of the last chosen colour (0-255), shared by every colour source and reused by the
     * brightness slider; they start at 0, so moving brightness before any colour is picked sends
     * an all-zero colour.
     */
    private int red;
    private int green;
    private int blue;
    public ImageView hookView,ic_hook7,ic_hook8,ic_hook9,ic_hook10,ic_hook11,ic_hook12,ic_hook13,ic_hook14;
    public RoundImageView img_color7,img_color8,img_color9,img_color10,img_color11,img_color12,img_color13,img_color14;
    private RoundImageView mSelectedView = null; 
    /**
     * Scale applied to every channel, set to progress/100 by the brightness slider; stays 1.0
     * until that slider moves.
     */
    private float brightness = 1.0f;
    /**
     * Hue strip rendered once in initView and sampled by the second slider.
     */
    private Bitmap bitmap; 
    private Drawable bg; 
    /**
     * classicColor holds the preset swatch colours, indexed 0-7 in the order img_color7 to
     * img_color14.
     */
    public int[] classicColor,commonColor; 
    private View.OnClickListener myOnClickListener;  
	
	/**
	 * Runs after onCreateView, so inflaterView is already set when initView looks up views;
	 * setCallback is called before initView attaches any listener that reaches sendCmd.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity=getActivity(); 
		setCallback(parentActivity);		
		initView();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.layout_color2, container, false);
		return inflaterView;
	}
	
	/**
	 * Every colour or brightness change ends here; the frame is passed as-is to the callback's
	 * writeCmd.
	 */
	@Override
	public void sendCmd(byte[] data) {
        getCallback().writeCmd(data);
    }
	
    private void initView() {
        mColorPickView = (ColorPickView) inflaterView.findViewById(R.id.colorDisk);
        ColorPickView.ColorChangeListener mColorListener = new ColorPickView.ColorChangeListener() {

            @Override
            public void onColorChange(int color) {
            	// A colour from the disk is not a preset, so any swatch tick is cleared first.
            	setHookVisibilityGone();
            	// colour command frame; bytes 5-7 carry the brightness-scaled RGB values
            	byte[] data={(byte)'p',0,0,1,0,(byte)0x80,0,0};
            	red = Color.red(color);  
            	green = Color.green(color);  
            	blue = Color.blue(color);  
                // With brightness 0.5 and red 255, 127.5 truncates to 127 (0x7F). At full
                // brightness, channels above 127 become negative bytes, so the log shows -1 for
                // 255 even though the byte sent is 0xFF.
                data[5] = (byte) (red*brightness);
    	        data[6] = (byte) (green*brightness);
    	        data[7] = (byte) (blue*brightness);
    	        Log.v("color","red="+data[5]+",green="+data[6]+",blue="+data[7]);
    			sendCmd(data);
             }
		};  
        mColorPickView.setColorChangeListener(mColorListener);    
        
        mSeekBar = (SeekBar) inflaterView.findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
	        public void onProgressChanged(SeekBar seekBar, int progress,  
	                boolean fromUser) {  
	        	// Progress 50 gives 0.5. Only the brightness changes here: the stored red, green
	        	// and blue from the last colour choice are rescaled and resent, so the hue is
	        	// kept.
	        	brightness = (float) (progress*1.0/100);
	        	byte[] data={(byte)'p',0,0,1,0,(byte)0x80,0,0};
	            data[5] = (byte) (red*brightness);
	            data[6] = (byte) (green*brightness);
	            data[7] = (byte) (blue*brightness);
	            Log.v("color","red="+data[5]+",green="+data[6]+",blue="+data[7]);
	            sendCmd(data);
	        }  
	  
	        public void onStartTrackingTouch(SeekBar seekBar) {  
	        }  
	  
	        public void onStopTrackingTouch(SeekBar seekBar) {  
	        }  
	    });
        
        mSeekBar2 = (SeekBar) inflaterView.findViewById(R.id.seekbar2); 
        // Rendered once up front so that each hue-slider move only reads a pixel instead of
        // redrawing the drawable.
        bitmap = drawableToBitamp();
        mSeekBar2.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int width = bitmap.getWidth();  
	            // Maps progress onto a pixel column, with integer division flooring the result;
	            // for a 300-pixel-wide bitmap, progress 512 gives 300*512/1024 = 150. The sampled
	            // row is the vertical middle of the bitmap.
	            int i = width*progress/1024;  
	            int color = bitmap.getPixel(i,bitmap.getHeight()/2);
	            // Both ends of the slider use opaque pure red instead of the sampled edge pixel.
	            if(progress == 0){
	            	color = 0xffff0000;
	            }
	            if(progress == 1023){
	            	color = 0xffff0000;
	            }
	            // The picker panel follows the hue bar, and the current brightness is
	            // applied to the sampled colour before it is sent.
	            mColorPickView.setColorPanelColor(color); 
	            // A hue pick replaces any preset, so every swatch tick is hidden.
	            setHookVisibilityGone();
	            byte[] data={(byte)'p',0,0,1,0,(byte)0x80,0,0};
	            red = Color.red(color);  
            	green = Color.green(color);  
            	blue = Color.blue(color);  
	            data[5] = (byte) (red*brightness);
	            data[6] = (byte) (green*brightness);
	            data[7] = (byte) (blue*brightness);
	            Log.v("color","progress="+progress+",red="+data[5]+",green="+data[6]+",blue="+data[7]);
	            sendCmd(data);
			}
		});
        
		// This array must exist before initSwatchViews fills it, and myOnClickListener must be
		// assigned before initSwatchViews attaches it. That is why initSwatchViews is called last.
		classicColor = new int[8];		 
		// One listener serves all eight swatches; the clicked view's id picks both the tick to
		// show and the classicColor entry. All ticks are cleared first so that only one stays
		// visible. An unmatched id leaves color at 0, which sends black.
		myOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				ic_hook7.setVisibility(View.GONE);
				ic_hook8.setVisibility(View.GONE);
				ic_hook9.setVisibility(View.GONE);
				ic_hook10.setVisibility(View.GONE);
				ic_hook11.setVisibility(View.GONE);
				ic_hook12.setVisibility(View.GONE);
				ic_hook13.setVisibility(View.GONE);
				ic_hook14.setVisibility(View.GONE);
				int color = 0;
				switch (v.getId()) {
				case R.id.img_color7:
					ic_hook7.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[0];
					break;
				case R.id.img_color8:
					ic_hook8.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[1];
					break;
				case R.id.img_color9:
					ic_hook9.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[2];
					break; 
				case R.id.img_color10:
					ic_hook10.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[3];
					break;
				case R.id.img_color11:
					ic_hook11.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[4];
					break;
				case R.id.img_color12:
					ic_hook12.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[5];
					break;
				case R.id.img_color13:
					ic_hook13.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[6];
					break;
				case R.id.img_color14:
					ic_hook14.setVisibility(View.VISIBLE);
					mSelectedView = null;
					color = classicColor[7];
					break;
				default:
					break;
				}				
				byte[] data={(byte)'p',0,0,1,0,(byte)0x80,0,0};
            	red = Color.red(color);  
            	green = Color.green(color);  
            	blue = Color.blue(color);  
                data[5] = (byte) (red*brightness);
    	        data[6] = (byte) (green*brightness);
    	        data[7] = (byte) (blue*brightness);
    	        Log.v("color","red="+data[5]+",green="+data[6]+",blue="+data[7]);
    			sendCmd(data);
			}
		};
		initSwatchViews();
	}
	
	/**
	 * Looks up the ticks and swatches, fills the preset colours, paints each swatch and attaches
	 * the shared click listener.
	 */
	public void initSwatchViews() {
		ic_hook7 = (ImageView)inflaterView.findViewById(R.id.ic_hook7);
		ic_hook8 = (ImageView)inflaterView.findViewById(R.id.ic_hook8);
		ic_hook9 = (ImageView)inflaterView.findViewById(R.id.ic_hook9);
		ic_hook10 = (ImageView)inflaterView.findViewById(R.id.ic_hook10);
		ic_hook11 = (ImageView)inflaterView.findViewById(R.id.ic_hook11);
		ic_hook12 = (ImageView)inflaterView.findViewById(R.id.ic_hook12);
		ic_hook13 = (ImageView)inflaterView.findViewById(R.id.ic_hook13);
		ic_hook14 = (ImageView)inflaterView.findViewById(R.id.ic_hook14);
		
		img_color7 = (RoundImageView)inflaterView.findViewById(R.id.img_color7); 		
		img_color8 = (RoundImageView)inflaterView.findViewById(R.id.img_color8);
		img_color9 = (RoundImageView)inflaterView.findViewById(R.id.img_color9);
		img_color10 = (RoundImageView)inflaterView.findViewById(R.id.img_color10);
		img_color11 = (RoundImageView)inflaterView.findViewById(R.id.img_color11);
		img_color12 = (RoundImageView)inflaterView.findViewById(R.id.img_color12);
		img_color13 = (RoundImageView)inflaterView.findViewById(R.id.img_color13);
		img_color14 = (RoundImageView)inflaterView.findViewById(R.id.img_color14);
		
		classicColor[0] = Color.argb(0xff, 0xff, 0xff, 0xff);
		classicColor[1] = Color.argb(0xff, 0xff, 0x00, 0x00);
		classicColor[2] = Color.argb(0xff, 0xff, 0xff, 0x00);
		classicColor[3] = Color.argb(0xff, 0x00, 0xff, 0x00);
		classicColor[4] = Color.argb(0xff, 0x00, 0xff, 0xff);
		classicColor[5] = Color.argb(0xff, 0x00, 0x00, 0xff);
		classicColor[6] = Color.argb(0xff, 0x80, 0x00, 0xff);
		classicColor[7] = Color.argb(0xff, 0xff, 0xff, 0x3c);
		int selectcolor = Color.argb(0xff, 0xff, 0xff, 0xdc);
		
		img_color7.setBackgroundColor(classicColor[0]);
		img_color8.setBackgroundColor(classicColor[1]);
		img_color9.setBackgroundColor(classicColor[2]);
		img_color10.setBackgroundColor(classicColor[3]);
		img_color11.setBackgroundColor(classicColor[4]);
		img_color12.setBackgroundColor(classicColor[5]);
		img_color13.setBackgroundColor(classicColor[6]);
		img_color14.setBackgroundColor(selectcolor);
		
		img_color7.setOnClickListener(myOnClickListener);
		img_color8.setOnClickListener(myOnClickListener);
		img_color9.setOnClickListener(myOnClickListener);
		img_color10.setOnClickListener(myOnClickListener);
		img_color11.setOnClickListener(myOnClickListener);
		img_color12.setOnClickListener(myOnClickListener);
		img_color13.setOnClickListener(myOnClickListener);
		img_color14.setOnClickListener(myOnClickListener);
    }
	
    /**
     * Hides every swatch tick; called when the colour comes from the disk or hue strip rather than
     * a preset.
     */
    private void setHookVisibilityGone(){
		ic_hook7.setVisibility(View.GONE);
		ic_hook8.setVisibility(View.GONE);
		ic_hook9.setVisibility(View.GONE);
		ic_hook10.setVisibility(View.GONE);
		ic_hook11.setVisibility(View.GONE);
		ic_hook12.setVisibility(View.GONE);
		ic_hook13.setVisibility(View.GONE);
		ic_hook14.setVisibility(View.GONE);
    }
    
    /**
     * Draws slider_bg at its intrinsic size onto a new bitmap so its pixels can be read with
     * getPixel; the drawable must report a positive intrinsic width and height for createBitmap to
     * succeed. Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones use RGB_565,
     * which needs half the bytes per pixel.
     */
    private Bitmap drawableToBitamp() {  
        Drawable bg = getActivity().getResources().getDrawable(R.drawable.slider_bg);
        int w = bg.getIntrinsicWidth();  
        int h = bg.getIntrinsicHeight(); 
        Bitmap.Config config = bg.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                : Bitmap.Config.RGB_565;  
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);  
 
        Canvas canvas = new Canvas(bitmap);  
        // A drawable paints only inside its bounds, which start empty, so without this nothing
        // would reach the canvas.
        bg.setBounds(0, 0, w, h);  
        bg.draw(canvas);
        return bitmap;  
    }
    
}
