/*
 * Entry activity that decides whether to launch the app at all, and if so builds
 * DRMModule.settings and sets DRMModule.type from the drm.type setting. For type NONE it opens the
 * game class named by the APP_ACTIVITY meta-data; for any other type it opens DRMModule. It
 * finishes itself on every path, including when needStartApp says the app already has a task with
 * other activities.
 */
package com.zenlelor.drm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class StartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("StartupActivity", "oncreate()");
		if(this.needStartApp()) {
			// Must run before DRMModule starts, because DRMModule.onCreate reads the signature
			// through this static field.
			DRMModule.settings =  new DRMModule.Settings(this);
			try {
				Log.w(this.getClass().getSimpleName(), "Setting DRMModule.type=" + DRMModule.settings().get(DRMModule.Settings.ID.DRM_TYPE));
				// valueOf is case sensitive and throws on a null or unknown name, so a missing
				// setting or a value such as "google" lands in the catch and becomes NONE.
				DRMModule.type = DRMModule.Type.valueOf(DRMModule.settings.get(DRMModule.Settings.ID.DRM_TYPE));
			} catch (Exception e) {
				Log.w(this.getClass().getSimpleName(),"type of the drm not correctly set in res/xml/settings.xml -> assume (DRMModule.type == DRMModule.type.NONE)");
				DRMModule.type = DRMModule.Type.NONE;
			}
			if(DRMModule.type == DRMModule.Type.NONE) {
				// NONE: no license check
				Intent i = new Intent(this, this.getGameActivity());
				startActivity(i);
			}
			else {
				// Any other type: license check through DRMModule
				Intent i = new Intent(this, DRMModule.class);
				startActivity(i);
			}
		}
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// Start only if this app has no task yet or its task holds just this activity
	private boolean needStartApp() {
		boolean needStart = true;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1024);
		if (!tasksInfo.isEmpty()) {
			String ourAppPackageName = getPackageName();
			RunningTaskInfo taskInfo;
			for (int i = 0, size = tasksInfo.size(); i < size; i++) {
				taskInfo = tasksInfo.get(i);
				if (ourAppPackageName.equals(taskInfo.baseActivity .getPackageName())) {
					needStart = (taskInfo.numActivities == 1);
					break;
				}
			}
		}
		return needStart;
	}

	/**
	 * Looks in the metadata to find the activity class to start
	 * */
	@SuppressWarnings("rawtypes")
	private Class<?> getGameActivity() {
		Class gameClass = null;
		try {
			ActivityInfo info = this.getPackageManager().getActivityInfo(
					this.getComponentName(), PackageManager.GET_META_DATA);
			String gameActivityClsName = info.metaData.getString("APP_ACTIVITY");
			if (gameActivityClsName != null)
				gameClass = Class.forName(gameActivityClsName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return gameClass;
	}

}
