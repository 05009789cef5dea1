/*
 * Application subclass that keeps a static reference to itself and reports the OS release, the
 * device model and the app version name. At startup it also creates the cache directories.
 * onCreate stores the instance before initialCacheFile runs, so getInstance returns null only
 * until onCreate has run.
 */
package com.zenvemex.lovelight;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenvemex.lovelight.constant.ConstantParam;

import java.io.File;

public class CrashHandlerApplication extends Application {
	private static CrashHandlerApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initialCacheFile();
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDevice() {
		return Build.MODEL;
	}

	public static CrashHandlerApplication getInstance() {
		return instance;
	}

	public String getVersion() {
		PackageManager manager;
		PackageInfo info = null;
		// This default is returned unchanged when the package lookup throws NameNotFoundException.
		String version = "0.0.0";
		try {
			manager = instance.getPackageManager();
			info = manager.getPackageInfo(instance.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 缓存目录添加 Music录音 file文件缓存 log日志
	 */

	private void initialCacheFile() {
		// The base directory is created first. mkdirs also creates any missing parents of the
		// three subdirectories, and a directory that already exists is left as it is.
		File file = new File(ConstantParam.BASE_CACHR_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file_temp = new File(ConstantParam.MUSIC_SAVE_CACHE);
		if (!file_temp.exists()) {
			file_temp.mkdirs();
		}
		file_temp = new File(ConstantParam.FILE_SAVE_CACHE);
		if (!file_temp.exists()) {
			file_temp.mkdirs();
		}
		file_temp = new File(ConstantParam.LOG_SAVE_CACHE);
		if (!file_temp.exists()) {
			file_temp.mkdirs();
		}
	}

}
