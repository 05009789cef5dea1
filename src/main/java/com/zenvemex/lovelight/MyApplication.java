/*
 * Sets up the process: on start it records the singleton instance, initialises GlobalGatt,
 * BlueSettingManager and LocalUserCacheManager with the application, and creates the cache
 * directories. It also uses ActivityUtils' list of alive activities to reach the newest one or to
 * restart MainActivity in a new task.
 */
package com.zenvemex.lovelight;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorravik.libs.utils.ActivityUtils;
import com.dorravik.libs.utils.GlobalGatt;
import com.zenvemex.lovelight.constant.ConstantParam;
import com.zenvemex.lovelight.utils.BlueSettingManager;
import com.zenvemex.lovelight.utils.LocalUserCacheManager;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		GlobalGatt.initial(this);
		BlueSettingManager.initial(this);
		LocalUserCacheManager.initial(this);
		initialCacheFile();
	}

	/**
	 * Finishes every alive activity; only when the list has at least one entry is MainActivity
	 * started again, with FLAG_ACTIVITY_NEW_TASK because the start comes from the application
	 * context.
	 */
	public void startHomeActivity() {
		List<Activity> list_activity = ActivityUtils.getInstance()
				.getAliveActivity();
		Activity home_activity = null;
		int i;
		for (i = 0; i < list_activity.size(); i++) {
			Activity activity = list_activity.get(i);
			if (i == 0) {
				home_activity = activity;
			} else {
				activity.finish();
			}
		}
		if (home_activity != null) {
			home_activity.finish();
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Each directory is created only when absent; the result of mkdirs is ignored.
	 */
	public void initialCacheFile() {

		File file = new File(ConstantParam.BASE_CACHR_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(ConstantParam.MUSIC_SAVE_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(ConstantParam.FILE_SAVE_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(ConstantParam.LOG_SAVE_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		
	}
	
	/**
	 * Treats the last alive activity as the current one; returns null when none are alive.
	 */
	public Activity getCurrentActivity() {
		List<Activity> list_activity = ActivityUtils.getInstance().getAliveActivity();
		if (list_activity.size() > 0) {
			return list_activity.get(list_activity.size()-1);
		}
		return null;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

}
