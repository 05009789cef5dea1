/*
 * Opening the drawer starts a scan. Each MESSAGE_S2C_NOTI_DEV_ADDR reply adds a name to
 * mDevicesList and a name-to-address entry to mDevicesToAddr, and the two are kept in step.
 * Tapping a row stops the scan and asks the service to connect. Tab fragments send command bytes
 * through writeCmd, and they register through setFragmentListener to receive mode changes via
 * setType. Every outgoing message carries mMessenger as replyTo, and sendServerMessage drops
 * messages until onServiceConnected has set mService.
 */
package com.zenvemex.lovelight;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.libs.utils.WriteLog;
import com.zenvemex.lovelight.constant.ConstantParam;
import com.zenvemex.lovelight.utils.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Hosts four tabs and a left drawer of scanned devices, and talks to BluetoothLeService through
 * Messengers using the MessengerInfo codes.
 */
public class MainActivity extends FragmentActivity  implements IFragmentCallback{
	
	private FragmentTabHost mTabHost;
    /**
     * Keys are the names exactly as shown in the drawer, including any "2" suffixes, and each maps
     * to its device address.
     */
    private HashMap<String,String>			   mDevicesToAddr=new HashMap<String ,String>();
    /**
     * The adapter holds this same list instance, so changing it and calling notifyDataSetChanged
     * refreshes the drawer.
     */
    private ArrayList<String>				   mDevicesList=new ArrayList<String>();
	/**
	 * Unselected tab icons, indexed by tab position 0 to 3, the same order as mTextArray and
	 * mtabViews.
	 */
	private int						   mImagesArray[]	   = {
			R.drawable.ic_adjust_u,
			R.drawable.ic_music_u,
			R.drawable.ic_mod_u,
			R.drawable.ic_recording_u
	};
	/**
	 * Selected tab icons, using the same indexing as mImagesArray.
	 */
	private int						   mImagesSelectedArray[] = {
			R.drawable.ic_adjust_n,
			R.drawable.ic_music_n,
			R.drawable.ic_mod_n,
			R.drawable.ic_recording_n
	};
	/**
	 * Tab labels; the label text also serves as each tab's id in onTabChanged.
	 */
	private int						   mTextArray[]		   = { R.string.tab_tv_setting,R.string.tab_tv_music,
																   R.string.tab_tv_mode,
																   R.string.tab_tv_rhythm };
		
    /**
     * Indicator views by tab position, filled in initView before the tabs are added.
     */
    private ArrayList<View> mtabViews = new ArrayList<View>(); 
	private Messenger mService;	// 与服务端通信的Messenger
	private DrawerLayout mDrawerLayout;
	private ImageView menuView;
	private ImageView titleView;
	private Dialog dialog;
    private ListView mListView;
    private MyListAdapter myListAdapter;
	/**
	 * Request code shared by the permission check in onCreate and the test in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_GPS_LOCATION_BEFORE = 103;
	
	/**
	 * Last fragment passed to setFragmentListener; it receives the mode values from the service.
	 */
	private IFragmentListener mFragment;
	 
	 WriteLog mWriteLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must run before setContentView adds any content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		
	    // BIND_AUTO_CREATE creates the service if needed; mService stays null until
	    // onServiceConnected.
	    bindService(new Intent(MainActivity.this , BluetoothLeService.class) ,
	    		mServiceConnection , BIND_AUTO_CREATE);
	    
		// On API 23 and above, opens the location settings screen when neither location provider
		// is on. onCreate carries on without waiting for the user.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!isGpsEnable(this)) {
				Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(locationIntent);
			}
		}

		// isneedLog starts false, so this block runs only if that field's initializer is changed.
		if (isneedLog) {
			mWriteLog = new WriteLog(this);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
					Locale.US);// 设置日期格式

			mWriteLog.setName(df.format(new Date()));

			mWriteLog.startLog();
		}

		// Runs now only if every permission is already granted; otherwise
		// onRequestPermissionsResult runs it once recording is allowed.
		if (PermissionUtil.checkPermissions(this, REQUEST_GPS_LOCATION_BEFORE,
				PermissionUtil.ALL_PERMISSIONS)) {

			processAfterCheckPermissions();

		}
	}


	/**
	 * 判断定位服务是否开启
	 *
	 * @param context
	 * @return true 表示开启
	 */
	public static final boolean isGpsEnable(Context context) {
		// Returns true when either provider is enabled; for example, GPS off with network on gives
		// true.
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}


	private void processAfterCheckPermissions() {

		// Sets up a recorder with default source, format and encoder, then prepares it and
		// releases it without ever calling start, so no audio is recorded.
		MediaRecorder mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

		File mRecFile = null;
		try {
			// The target is Music/test.amr under BASE_CACHR_DIR. The file is created only if it is
			// absent, and an IOException is only printed.
			final String mRecFilePath = ConstantParam.BASE_CACHR_DIR
					+ "Music/test.amr";
			mRecFile = new File(mRecFilePath);
			if (!mRecFile.exists()) {

				mRecFile.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mRecorder.setOutputFile(mRecFile.getAbsolutePath());
		// Limits any recording to 1000 ms.
		mRecorder.setMaxDuration(1000);

		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// reset and release free the recorder whether or not prepare threw.
		mRecorder.reset();
		mRecorder.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(mServiceConnection);
		// Uses the same flag that guarded the creation of mWriteLog, so stopLog is called only on
		// a WriteLog that exists.
		if (isneedLog) {
			mWriteLog.stopLog();
		}
	}

	/**
	 * @Function initView(初始化UI)
	 */
	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mTabHost 	  = (FragmentTabHost) findViewById(android.R.id.tabhost);
		menuView 	  = (ImageView) findViewById(R.id.img_menu);
		titleView 	  = (ImageView) findViewById(R.id.img_title);
		mListView	  = (ListView) findViewById(R.id.list);
		myListAdapter = new MyListAdapter(mDevicesList, this);
		mListView.setAdapter(myListAdapter);
		 // 设置监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int pos, long id) {
				// Relies on the first child of a scan_devices_item row being the name TextView.
				LinearLayout layout = (LinearLayout) view;
				TextView nameText = (TextView) layout.getChildAt(0);
				String name = nameText.getText().toString();
				// nameText is dereferenced on the line above, so this null check never guards that
				// call.
				if( nameText !=null &&  mDevicesToAddr.containsKey(name) ){
					// Scanning stops before MESSAGE_C2S_CONNECT_DEV asks the service to connect to the
					// chosen address.
					scanDevices(false);
					String addr = mDevicesToAddr.get(name);
					Message msg = Message.obtain(null, MessengerInfo.MESSAGE_C2S_CONNECT_DEV);
					msg.replyTo = mMessenger;
					Bundle data = new Bundle();
					data.putString("addr", addr);
					msg.setData(data);
					sendServerMessage(msg);
					if( mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
						mDrawerLayout.closeDrawer(Gravity.LEFT);
					}
					// This connecting dialog stays open until MESSAGE_CONNECT_SUCCESS replaces it
					// and schedules its dismissal.
					showTips(getResources().getString(R.string.connecting));
				}
			}
		});

		// Only the left drawer is used; the right one is kept locked closed.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		menuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		// Opening the drawer starts scanning. Closing it stops the scan and empties both the list
		// and the map, so the next open shows only fresh results.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}			
			@Override
			public void onDrawerOpened(View drawerView) {
				scanDevices(true);				
			}			
			@Override
			public void onDrawerClosed(View drawerView) {
				scanDevices(false);
				mDevicesList.clear();
				mDevicesToAddr.clear();
				myListAdapter.notifyDataSetChanged();
			}
		});
		// Tabs are added in positions 0 to 3, which line up with mtabViews, mTextArray and both
		// image arrays.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mtabViews.add(0,getTabItemView(0));
		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString( mTextArray[0])).setIndicator(mtabViews.get(0)),
				ColorFragment.class, null );
		mtabViews.add(1,getTabItemView(1));		
		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString( mTextArray[1])).setIndicator(mtabViews.get(1)),
				MusicFragment.class, null);
		mtabViews.add(2,getTabItemView(2));	
		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(mTextArray[2])).setIndicator(mtabViews.get(2)),
				ModeFragment.class, null);
		mtabViews.add(3,getTabItemView(3));	
		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(mTextArray[3])).setIndicator(mtabViews.get(3)),
				Rhy2Fragment.class, null);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Each branch highlights the chosen tab and resets the other three. For example,
				// selecting the tab labelled tab_tv_music calls setTabItemView for index 1 and
				// clearTabItemView for indexes 0, 2 and 3.
				if(tabId.equals( getResources().getString(mTextArray[0]))){
					setTabItemView(mtabViews.get(0), 0);
					clearTabItemView(mtabViews.get(1), 1);
					clearTabItemView(mtabViews.get(2), 2);
					clearTabItemView(mtabViews.get(3), 3);
				}else if( tabId.equals(getResources().getString(mTextArray[1]))  ){
					
					setTabItemView(mtabViews.get(1), 1);
					clearTabItemView(mtabViews.get(0), 0);
					clearTabItemView(mtabViews.get(2), 2);
					clearTabItemView(mtabViews.get(3), 3);
				}else if(tabId.equals( getResources().getString(mTextArray[2]) ) ){
					setTabItemView(mtabViews.get(2), 2);
					clearTabItemView(mtabViews.get(1), 1);
					clearTabItemView(mtabViews.get(0), 0);
					clearTabItemView(mtabViews.get(3), 3);
				}else if(tabId.equals( getResources().getString( mTextArray[3])) ){
					
					setTabItemView(mtabViews.get(3), 3);
					clearTabItemView(mtabViews.get(1), 1);
					clearTabItemView(mtabViews.get(2), 2);
					clearTabItemView(mtabViews.get(0), 0);
				}				
			}
		});
	}
	
	/**
	 * MESSAGE_SCAN_DEVICE starts a device scan and MESSAGE_STOP_SCAN_DEVICE stops it.
	 */
	private void scanDevices(boolean scan) {
		if( scan ){
			Message msg = Message.obtain(null, MessengerInfo.MESSAGE_SCAN_DEVICE);
			msg.replyTo = mMessenger;
			sendServerMessage(msg);	
		}else{
			Message msg = Message.obtain(null, MessengerInfo.MESSAGE_STOP_SCAN_DEVICE);
			msg.replyTo = mMessenger;
			sendServerMessage(msg);	
		}
	}
	/**
	 * @Function getTabItemView(创建底部切换TabItem)
	 * @return View
	 */
	private View getTabItemView(int index) {
		// Tab 0 is built in its selected look because it is the current tab once setup finishes.
		View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.image_view);
		TextView mTextView   = (TextView) view.findViewById(R.id.text_view);
		mTextView.setText(mTextArray[index]);
		if( index == 0 ){
			mImageView.setImageResource(mImagesSelectedArray[index]);
			mTextView.setTextColor(Color.GREEN);
		}else{
			mImageView.setImageResource(mImagesArray[index]);
			mTextView.setTextColor(Color.WHITE);
		}
		return view;
	}
	
	private View setTabItemView( View view,int index){
		ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
		TextView   textView  = (TextView)view.findViewById(R.id.text_view);
		imageView.setImageResource(mImagesSelectedArray[index]);
		// The title image also switches to the selected tab's icon; clearTabItemView leaves it
		// alone.
		titleView.setImageResource(mImagesSelectedArray[index]);
		textView.setTextColor(Color.GREEN);
		return view ;
	}
	
	private View clearTabItemView( View view,int index){
		ImageView   imageView =(ImageView) view.findViewById(R.id.image_view);
		TextView    textView  =(TextView)  view.findViewById(R.id.text_view);
		imageView.setImageResource(mImagesArray[index]);
		textView.setTextColor(Color.WHITE);
		return view ;
	}
	/**
	 * @Function writeCmd(向BLE传递信息)
	 */
	@Override
	public void writeCmd(byte[] value) {
		// MESSAGE_SEND_CMD carries the command bytes under the key "cmd".
		Message msg = Message.obtain(null, MessengerInfo.MESSAGE_SEND_CMD);
		msg.replyTo = mMessenger;
		Bundle data = new Bundle();
		data.putByteArray("cmd", value);
		msg.setData(data);
		sendServerMessage(msg);	
	}

	/**
	 * @Function sendServerMessage(发送信息到BLE)
	 */
	private synchronized void sendServerMessage(Message msg){
		// Messages sent before the service is bound are dropped silently, and send failures are
		// only printed. The method is synchronized so that only one send runs at a time.
		if(mService != null){
			try {
				mService.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * -1 means no mode is known yet. MESSAGE_INIT_MODE_DEFAULT sets it, MESSAGE_DISCONNECT resets
	 * it, and setFragmentListener returns it.
	 */
	private byte defaultMode = -1;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentname, IBinder ibinder) { 
			// Wraps the service binder so that sendServerMessage can reach the service.
			mService = new Messenger(ibinder);
			// MESSAGE_INIT registers mMessenger with the service as the reply channel.
			Message msg = Message.obtain(null, MessengerInfo.MESSAGE_INIT); 
			msg.replyTo = mMessenger;
			sendServerMessage(msg);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentname) {
		}

	};
	
	private  boolean isneedLog=false;
	
	/**
	 * Receives all replies from the service, because every outgoing message names this Messenger
	 * as replyTo. Its Handler is created on the thread that builds the activity.
	 */
	private Messenger mMessenger = new Messenger(new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {

			case MessengerInfo.MESSAGE_INIT_SUCCESS:
				Toast.makeText(MainActivity.this, "MESSAGE_INIT_SUCCESS", Toast.LENGTH_SHORT).show();
				break;
			case MessengerInfo.MESSAGE_CONNECT_SUCCESS:
				 // Replaces the connecting dialog with a success dialog, which dismissDialog
				 // closes one second later.
				 showTips( getResources().getString(R.string.connect_success) );
				dismissDialog();
				break;

			case MessengerInfo.MESSAGE_S2C_NOTI_DEV_ADDR:
				Bundle b = msg.getData();
				String name = b.getString("name");
				String addr = b.getString("addr");
				// An address that is already listed is ignored, so repeated scan reports for the
				// same device add no new rows. For example, a second device also named Lamp is
				// listed as Lamp2, and a third as Lamp22.
				boolean exist = mDevicesToAddr.containsValue(addr);
				if( !exist ){
					// A clashing name gets "2" until it is free, so each row keeps its own address.
					while(mDevicesToAddr.containsKey(name))
						name += "2";			
					mDevicesList.add(name);
					mDevicesToAddr.put(name, addr);
					myListAdapter.notifyDataSetChanged();
				}
				break;
			case MessengerInfo.MESSAGE_S2C_CONNECT_DEV:
				showTips(getResources().getString(R.string.connecting));
				break;
			case MessengerInfo.MESSAGE_INIT_MODE_DEFAULT:
				Bundle data = msg.getData(); 
				// The mode is stored even when it is outside 0 to 10, but it is forwarded only
				// within that range. For example, a value of 12 is kept and later returned by
				// setFragmentListener, while setType is never called with it.
				defaultMode = data.getByte("data");
				 if( mFragment != null ){
					 if( defaultMode>=0 && defaultMode<=10)
					   mFragment.setType(defaultMode);
				 }else{
					 Log.v("ttest", "default is out of range ,value ="+defaultMode);
				 }
				break;
			case MessengerInfo.MESSAGE_DISCONNECT:
				// A lost connection clears the mode and tells the fragment -1.
				defaultMode = -1;
				if( mFragment != null ){
					  mFragment.setType(defaultMode);
				}else{
					  Log.v("ttest", "fragment is invisible");
				}
				break;
			}
		}
	});
	

	/**
	 * @ClassName: MyListAdapter
	 * @Description: 扫描到的设备列表适配器
	 */
	class MyListAdapter extends BaseAdapter{
        private Context	mContext;
        private LayoutInflater mInflator;
        private ArrayList<String> devices =new ArrayList<String>();
        private int mFlag = 0;
        
        public MyListAdapter(ArrayList<String> devices , Context context) {
        	super();
			this.devices = devices;
			this.mContext = context;
			this.mInflator = MainActivity.this.getLayoutInflater();
		}
		@Override
		public int getCount() {
			// A null list shows no rows.
			return (devices != null ? devices.size()	: 0);
		}

		@Override
		public Object getItem(int index) {
			return devices.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Every row reports id 0; rows are identified by position and name instead.
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			View v = view;
			ViewHolder holder;
			// Inflates a row only when there is no view to recycle; otherwise it reuses the
			// ViewHolder stored in the view's tag.
			if (v == null) {
				v = mInflator.inflate(R.layout.scan_devices_item, null);
				holder = new ViewHolder();
				holder.deviceName = (TextView) v.findViewById(R.id.name);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			String deviceName = devices.get(index);
			holder.deviceName.setText(deviceName);
			return v;
		}
	}
	static class ViewHolder {
		TextView deviceName;
	}
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only dismissDialog posts what 2; it closes whichever dialog is showing when the
			// message arrives.
			if ( msg.what== 2 ) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		}
	};
	private void dismissDialog(){
		Message m = new Message();
		m.what=2;
	    // The one-second delay keeps the success tip on screen briefly before it closes.
	    myHandler.sendMessageDelayed(m, 1000);
	}
	private void showTips(String msg){
		showTips(msg,false);
	}
	/**
	 * 显示提示信息
	 * @param msg
	 * @param interrupt
	 */
	private void showTips(String msg, boolean interrupt) {
		// Only one tips dialog is shown at a time; any dialog still showing is dismissed before
		// the new one is built.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tips_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.roundrectagle_grey);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(msg);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		dialog.show();
	}
	/**TabHost Fragment setback*/
	public byte setFragmentListener(IFragmentListener fragment){
		// Returns the current mode so that a newly attached fragment can show it right away, or -1
		// if none is known.
		mFragment = fragment ;
		return defaultMode;
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any other request code, or refused recording permission, leaves the recorder step unrun.
		if (requestCode == REQUEST_GPS_LOCATION_BEFORE
				&& PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
			// Runs once recording is allowed, whatever else the user granted or refused.
			processAfterCheckPermissions();
		}
	}

}
