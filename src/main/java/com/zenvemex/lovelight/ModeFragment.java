/*
 * Drives a light through a command callback, using a work-mode picker, a color picker and a speed
 * slider. Each change updates the workmode, workspeed, lightState and color1..color3 fields and
 * then sends all of them as one 16-byte 0x70 command through getCallback().writeCmd. A second,
 * optional picker for a default mode stays unbuilt until MainActivity or a later setType call
 * supplies a mode in 0..10. When that happens, the picker is shown and a two-byte 0x71 command is
 * sent. onActivityCreated calls setCallback first because every send depends on it.
 */
package com.zenvemex.lovelight;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenvemex.lovelight.view.NumberPicker;

public class ModeFragment extends BaseFragment implements IFragmentListener{
	/**
	 * These codes go into byte 1 of the 0x70 command. The work-mode picker's indices 0..3 map to
	 * BREATHE, STROBE, HOPPING and GRADUAL, not to these numbers in order.
	 */
	private final int WORK_GRADUAL = 2;
	private final int WORK_STROBE = 6;
	private final int WORK_BREATHE = 5;
	private final int WORK_HOPPING = 7;
	/**
	 * Starts as WORK_BREATHE so it matches the work-mode picker's first index, 0.
	 */
	private byte workmode = WORK_BREATHE;
	 /**
	  * This value is sent before the slider is moved. After the slider moves, it becomes 20 minus
	  * the progress.
	  */
	 private byte workspeed = 9;
	 /**
	  * 7 means no color slot is used, as with seven-color or gradual. A value of 1, 2 or 3 means
	  * that many slots from color1 onward are filled.
	  */
	 private byte lightState = 7;
	 /**
	  * Points at one of the color constants once a color is chosen. Slots beyond the current
	  * lightState keep their last bytes and are still sent.
	  */
	 private byte color1[] =  new byte[]{0,0,0,0};
	 private byte color2[] =  new byte[]{0,0,0,0};
	 private byte color3[] =  new byte[]{0,0,0,0};
	    // 获取选中的颜色定义
		 private final byte RED[] =   new byte[]{0, (byte) 0xFF, 0, 0};
		 private final byte ORANGE[] = new byte[]{0, (byte) 0xFF, (byte) 0x80, 0};
		 private final byte YELLOW[] = new byte[]{0, (byte) 0xFF, (byte) 0xFF, 0};
		 private final byte GREEN[]=  new byte[]{0, 0, (byte) 0xFF, 0};
		 private final byte CYAN[] =  new byte[]{0, 0, (byte) 0xFF, (byte) 0xFF};
		 private final byte BLUE[] =  new byte[]{0, 0, 0, (byte) 0xFF};
	     private final byte PURPLE[] =new byte[]{0,(byte) 0x80, 0, (byte) 0xFF};
		 private final byte WHITE[] =new byte[]{0,(byte) 0xFF, (byte) 0xFF,(byte) 0xFF };
		    
		 private LinearLayout  modePickerLayout;
		 private NumberPicker workModePicker;
		 private NumberPicker colorPicker;
		 private SeekBar  speedBar;
		 private NumberPicker defaultModePicker;
		 
		 /**
		  * -1 is the "no default" value. It fails isValidMode, so no 0x71 command goes out and the
		  * default-mode section is not built.
		  */
		 private byte defaultMode = -1;
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	    	super.onActivityCreated(savedInstanceState);
	    	// Must run before the sendCmd call below, because every send goes through
	    	// getCallback().
	    	setCallback(getActivity());
	    	initView();
	    	// Sends the starting state at once: 0x70, 5, 9, 7, then twelve zero bytes.
	    	sendCmd();
	    	// The activity's return value becomes the starting default mode. If it is invalid,
	    	// refreshView is skipped.
	    	defaultMode = ((MainActivity)getActivity()).setFragmentListener(this);
	    	if(isValidMode(defaultMode)){
	    		refreshView();
	    	}
	    	Log.v("ttest", "modefragment init successfully,defaultMode =" + defaultMode);
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    		Bundle savedInstanceState) {
	    	// Kept in the inherited inflaterView because every widget lookup in this class reads
	    	// from it. onCreateView runs before onActivityCreated, so the view exists by the time
	    	// initView runs.
	    	inflaterView = inflater.inflate(R.layout.layout_mode2, container,
	    			false);
	    	return inflaterView;
	    	
	    }
	    
	    @Override
	    public void sendCmd(byte cmd[]){
	    	// Every command from this fragment, whether 0x70 or 0x71, passes through here.
	    	getCallback().writeCmd(cmd);
	    }
	    /** 发送控制命令
		 * 0x70,workmode,workspeed,lightState,color1[0..3],color2[0..3],color3[0..3]
		*/
	    private void sendCmd(){
			 Log.v("color", "workmode=" + workmode + ",workspeed=" + workspeed + ",lightstate=" + lightState);
	    	// Example: with strobe and color index 1, this is 0x70, 6, workspeed, 2, RED's four
	    	// bytes, BLUE's four bytes, then color3's earlier bytes.
	    	byte cmd[] = new byte[]{0x70, workmode, workspeed, lightState,
		    		 color1[0],color1[1],color1[2],color1[3],
		    		 color2[0],color2[1],color2[2],color2[3],
		    		 color3[0],color3[1],color3[2],color3[3],
	    		};
	    	sendCmd(cmd);
	    }
	    
	    private void sendDefaultModeCmd(){
	    	Log.v("ttest", "defaultMode=" + defaultMode);
	    	// Only modes 0..10 are sent. With the -1 value nothing goes out.
	    	if(isValidMode(defaultMode)){
	    		byte cmd[] = new byte[]{0x71, defaultMode};
	    		sendCmd(cmd);
	    		
	    	}
	    	
	    }
	    /*
	     * 识别APP控制协议，添加颜色等属性
	     */
	    private void initView(){      
	    	// This list's indices 0..3 are the picker values that the work-mode listener's switch
	    	// handles, in the order breathe, strobe, hopping, gradual.
	    	String workmodes[] = {getActivity().getString(R.string.breath),
	    			getActivity().getString(R.string.flash),
	    			getActivity().getString(R.string.jump),
	    			getActivity().getString(R.string.gradual)
	    	};
	    	String allcolor[] = {
	    			getActivity().getString(R.string.seven_color),
	    			getActivity().getString(R.string.rb),
	    			getActivity().getString(R.string.rg),
	    			getActivity().getString(R.string.bg),
	                getActivity().getString(R.string.rbp),
	                getActivity().getString(R.string.rbw),
	    			getActivity().getString(R.string.rbg),
	    			getActivity().getString(R.string.red),
	    			getActivity().getString(R.string.orange),
	    			getActivity().getString(R.string.yellow),
	    			getActivity().getString(R.string.green),
	    			getActivity().getString(R.string.cyan),
	    			getActivity().getString(R.string.blue),
	    			getActivity().getString(R.string.purple),
	    			getActivity().getString(R.string.white)
	    	};
	    	// Breath and hopping share this list and the same branch of setColors. Its order must
	    	// match that branch's cases; for example, index 1 is the three-color case.
	    	String breathcolor[] = {
	    			getActivity().getString(R.string.seven_color),
	    			getActivity().getString(R.string.three_color),
	    			getActivity().getString(R.string.rb),
	    			getActivity().getString(R.string.rg),
	    			getActivity().getString(R.string.bg),
	    			getActivity().getString(R.string.red),
	    			getActivity().getString(R.string.orange),
	    			getActivity().getString(R.string.yellow),
	    			getActivity().getString(R.string.green),
	    			getActivity().getString(R.string.cyan),
	    			getActivity().getString(R.string.blue),
	    			getActivity().getString(R.string.purple),
	    			getActivity().getString(R.string.white)
	    	};
	    	// Has one entry, so in gradual mode the color index is always 0.
	    	String gradualcolor[] = {
	    			getActivity().getString(R.string.seven_color),
	    	};
	    	// Order must match the WORK_STROBE cases in setColors: indices 1..3 give two colors,
	    	// 4..6 give three, and 7..14 give one each.
	    	String strobecolor[] = {
	    			getActivity().getString(R.string.seven_color),
	    			getActivity().getString(R.string.rb),
	    			getActivity().getString(R.string.rg),
	    			getActivity().getString(R.string.bg),
	                getActivity().getString(R.string.rbp),
	                getActivity().getString(R.string.rbw),	    			
	                getActivity().getString(R.string.rbg),
	    			getActivity().getString(R.string.red),
	    			getActivity().getString(R.string.orange),
	    			getActivity().getString(R.string.yellow),
	    			getActivity().getString(R.string.green),
	    			getActivity().getString(R.string.cyan),
	    			getActivity().getString(R.string.blue),
	    			getActivity().getString(R.string.purple),
	    			getActivity().getString(R.string.white)
	    	};
	    	String hoppingcolor[] = {
	    			getActivity().getString(R.string.seven_color),
	    			getActivity().getString(R.string.three_color),
	    			getActivity().getString(R.string.rb),
	    			getActivity().getString(R.string.rg),
	    			getActivity().getString(R.string.bg),
	    			getActivity().getString(R.string.red),
	    			getActivity().getString(R.string.orange),
	    			getActivity().getString(R.string.yellow),
	    			getActivity().getString(R.string.green),
	    			getActivity().getString(R.string.cyan),
	    			getActivity().getString(R.string.blue),
	    			getActivity().getString(R.string.purple),
	    			getActivity().getString(R.string.white)
	    	};
	    	// Resets the state so it agrees with the starting picker positions set below.
	    	this.workmode = WORK_BREATHE;
	    	workspeed = 9;
	    	lightState = 7;
	    	workModePicker = (NumberPicker) inflaterView.findViewById(R.id.workmode);
	    	colorPicker = (NumberPicker) inflaterView.findViewById(R.id.color);
	    	speedBar = (SeekBar) inflaterView.findViewById(R.id.lightstate);
	    	
	    	// Progress runs 0..19, so workspeed runs 20..1. The breath and strobe branches later
	    	// narrow this to 0..9, which gives 20..11.
	    	speedBar.setMax(19);
	    	
	        workModePicker.setFocusable(true);
	        workModePicker.setFocusableInTouchMode(true);
	        workModePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					// A mode change swaps in that mode's color list and slider range, then forces
					// color index 0 so the index never goes past the end of the shorter list.
					switch(newVal){
					case 0:  //breath
						colorPicker.setMaxValue(breathcolor.length-1);
						colorPicker.setDisplayedValues(breathcolor);
						workmode = WORK_BREATHE;
						speedBar.setMax(9);
						break;
					case 1: // strobe
						colorPicker.setMaxValue(strobecolor.length-1);
						colorPicker.setDisplayedValues(strobecolor);
						workmode = WORK_STROBE;
						speedBar.setMax(9);
						break;
					case 2: // hopping
						colorPicker.setMaxValue(hoppingcolor.length-1);
						colorPicker.setDisplayedValues(hoppingcolor);
						workmode = WORK_HOPPING;
						speedBar.setMax(19);
						break;
					case 3: // gradual
						colorPicker.setMaxValue(gradualcolor.length-1);
						colorPicker.setDisplayedValues(gradualcolor);
						workmode = WORK_GRADUAL;
						speedBar.setMax(19);
						break;
					// Any other value keeps the previous mode and list, but the lines below still
					// reset the color and resend.
					default:
						break;
						
					}				
					colorPicker.setMinValue(0);
					colorPicker.setValue(0);
					// Index 0 is seven-color in every list, so this always sets lightState to 7.
					setColors(workmode, 0);
					sendCmd();
				}
			});
	        workModePicker.setMinValue(0);
	        workModePicker.setMaxValue(workmodes.length - 1);
	        workModePicker.setDisplayedValues(workmodes);
	        workModePicker.setValue(0);
	        workModePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	   
	        colorPicker.setFocusable(true);
	        colorPicker.setFocusableInTouchMode(true);
	        colorPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					// newVal is an index into whichever color list the current mode installed.
					setColors(workmode, newVal);
					sendCmd();
				}
			});
	        colorPicker.setMinValue(0);
	        colorPicker.setMaxValue(breathcolor.length - 1);
	        colorPicker.setDisplayedValues(breathcolor);
	        colorPicker.setValue(0);
	        colorPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	        
	        
	        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					 // Inverts the slider: progress 0 gives 20, 9 gives 11, and 19 gives 1.
					 workspeed = (byte) (20-progress);
					 Log.v("color", "workspeed = " + workspeed);
					 sendCmd();
				}
			});                                                                      
	        

	    }
	    
	    private void initDefaultModeView(){
	    	// refreshView calls this again on each valid setType, so the widgets are looked up and
	    	// the listener is registered again every time.
	    	modePickerLayout = (LinearLayout)inflaterView.findViewById(R.id.modelayout);
	    	modePickerLayout.setVisibility(View.VISIBLE);
	    	// Eight entries give picker values 0..7, and the picker value is sent as the mode
	    	// byte.
	    	String defaultmode[] = {
	    			getActivity().getString(R.string.mode_close), // 关闭
	    			getActivity().getString(R.string.mode_red), // 红
	    			getActivity().getString(R.string.mode_green), // 绿
	    			getActivity().getString(R.string.mode_blue), // 蓝
	    			getActivity().getString(R.string.mode_yellow), // 黄	
	    			getActivity().getString(R.string.mode_cyan), // 青
	    			getActivity().getString(R.string.mode_purple), // 紫
	    			getActivity().getString(R.string.mode_gradual), // 渐变
	    	};
	    	defaultModePicker = (NumberPicker) inflaterView.findViewById(R.id.defaultmode);
	    	defaultModePicker.setFocusable(true);
	    	defaultModePicker.setFocusableInTouchMode(true);
	    	defaultModePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					// Any value from 0..7 passes isValidMode, so every change is sent.
					defaultMode = (byte)newVal;
					sendDefaultModeCmd();
				}
			});
	    	defaultModePicker.setMinValue(0);
	    	defaultModePicker.setMaxValue(defaultmode.length - 1);
	    	defaultModePicker.setDisplayedValues(defaultmode);
	    	// Puts the known default back on each rebuild. An invalid default falls back to the
	    	// first entry.
	    	if(isValidMode(defaultMode)){
	    		defaultModePicker.setValue(defaultMode);
	    	}else{
	    		defaultModePicker.setValue(0);
	    	}
	    	defaultModePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    
	    }
	    /**
	     * Maps a work mode and a color-list index onto lightState and the color slots. Only the
	     * slots named in a case are replaced. Example: picking red after red + blue + white leaves
	     * color2 and color3 unchanged. An unlisted mode or index changes nothing.
	     */
	    private void setColors(int workmode, int color){
	    	switch(workmode){
	    	case WORK_STROBE: //STROBE
	    		switch(color){
			    case 0: // seven color
			    	//none color selected
			    	lightState = 7;
			         break;
			    			    	
			    case 1: // red + blue
			    	lightState = 2;          //10
			    	color1 = RED;
			    	color2 = BLUE;
			         break;
			    
			    case 2: // red + green
			    	lightState = 2;          //10
			    	color1 = RED;
			    	color2 = GREEN;
			         break;
			    case 3: // blue + green
			    	lightState = 2;          //10
			    	color1 = BLUE;
			    	color2 = GREEN;
		                break;		   			    
				case 4: // red + blue + purple
					 lightState = 3;          //11
    				 color1 = RED;
    				 color2 = BLUE;
    				 color3 = PURPLE;
    				 break; 
				case 5: // red + blue + white
					 lightState = 3;          //11
    				 color1 = RED;
    				 color2 = BLUE;
    				 color3 = WHITE;
    				 break; 
				case 6: // red + blue + green
					 lightState = 3;          //11
    				 color1 = RED;
    				 color2 = BLUE;
    				 color3 = GREEN;
    				 break; 
		   
			    case 7: // red
			    	lightState = 1;          //01
			         color1 = RED;
			         break;
			   
			    case 8: // orange
			    	 lightState = 1;          //01
				         color1 = ORANGE;
				 break;
				    
			    case 9: // yellow
			    	 lightState = 1;          //01
				         color1 = YELLOW;
				 break;
			    	
			    case 10: // green
			    	lightState = 1;   	         //01
                         color1 = GREEN;
                         break;
			    	
			    case 11: // cyan
			    	lightState = 1;          //01
		         color1 = CYAN;
		         break;
			    	
			    case 12: // blue
			    	 lightState = 1;          //01
				         color1 = BLUE;
				 break;
			    	
			    
			    case 13: // purple
			    	 lightState = 1;          //01
				         color1 = PURPLE;
				 break;

			    case 14: //white
			    	 lightState = 1;          //01
				         color1 = WHITE;
				         break;
			        

		         }

	    			break;	    			
	    	// Hopping falls through here because it uses the breath color list.
	    	case WORK_HOPPING:
	    	case WORK_BREATHE: //breath
	    		
	    		switch(color){
	    		 case 0: // seven color
				    	//none color selected
				    	lightState = 7;
				         break;  
				   			    	
				    case 1: // red + green + blue
				    	lightState = 3;            //11
				    	color1 = RED;
				    	color2 = GREEN;
				    	color3 = BLUE;
				         break;
				    
				    case 2: // red + blue
				    	lightState = 2;          //10
				    	color1 = RED;
				    	color2 = BLUE;
				         break;
				    case 3: // red + green
				    	lightState = 2;          //10
				    	color1 = RED;
				    	color2 = GREEN;
			                break;		   			    
				case 4: // blue + green 
			    	lightState = 2;          //10
						 color1 = BLUE;
						 color2 = GREEN;
						 break;   		    	

				    case 5: // red
				    	lightState = 1;          //01
				         color1 = RED;
				         break;
				   
				    case 6: // orange
				    	 lightState = 1;          //01
					         color1 = ORANGE;
					 break;
					    
				    case 7: // yellow
				    	 lightState = 1;          //01
					         color1 = YELLOW;
					 break;
				    	
				    case 8: // green
				    	lightState = 1;   	         //01
	                         color1 = GREEN;
	                         break;
				    	
				    case 9: // cyan
				    	lightState = 1;          //01
			         color1 = CYAN;
			         break;
				    	
				    case 10: // blue
				    	 lightState = 1;          //01
					         color1 = BLUE;
					 break;
				    	
				    
				    case 11: // purple
				    	 lightState = 1;          //01
					         color1 = PURPLE;
					 break;

				    case 12: //white
				    	 lightState = 1;          //01
					         color1 = WHITE;
					         break;
					        
	    		}
	    		break;	
	    	case WORK_GRADUAL:  //gradual
	    		// Gradual ignores the color index.
	    		lightState = 7;
	    		break;
	    	}
	    }
	    private void refreshView(){
	    	// When setType arrives before inflation, the mode is stored but nothing is shown or
	    	// sent.
	    	if(inflaterView == null){
	    		return;
	    	}
	    	
	    	if(isValidMode(defaultMode)){
	    		initDefaultModeView();		
	    		// Every refresh with a valid mode sends it again, even if it has not changed.
	    		sendDefaultModeCmd();
	    	}else{
	    		// There is nothing to hide if the section was never built.
	    		if(modePickerLayout == null){
	    			return ;
	    		}
	    		modePickerLayout.setVisibility(View.GONE);
	    	}
	    }
		@Override
		public void setType(byte type) {
			Log.v("ttest", "data = " + type);
			defaultMode = type;
			refreshView();
		}
		private boolean isValidMode(byte mode){
			// Accepts 0..10, although the picker itself offers only 0..7.
			return mode >= 0 && mode <= 10;
		}
      
}
