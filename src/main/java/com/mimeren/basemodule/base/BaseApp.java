/*
 * Application base that stores the SDK context on creation. When initBase is called, it
 * initializes the SDK and logging and, in the main process only, starts lifecycle tracking. That
 * tracking covers the latest created, started or resumed activity and a counter of resumes minus
 * pauses. A separate static activity list changes only through explicit add, remove and clear
 * calls, and supports finishing one activity or unwinding back to one by class name.
 */
package com.mimeren.basemodule.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.log.Logs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * description：全局管理Application
 */
public class BaseApp extends MultiDexApplication {
	public static Context mContext;
	private static List<Activity> activityList = new ArrayList<>();
	/**
	 * Counts resumes minus pauses since tracking began; for example, one resume followed by one
	 * pause leaves 0.
	 */
	public static int frontCount = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Only init0 runs here; initBase must be called separately to start the receiver, logging
		// and lifecycle tracking.
		BaseSdk.init0(this);
	}
	
	public void initBase() {
		BaseSdk.init(this);
		Logs.build("log");
		Logs.e("BaseApp", "BaseApp--------");
		// True only in the process named after the package. When getProcessName finds no matching
		// entry it returns null, the comparison fails and tracking is skipped.
		if(getPackageName().equals(getProcessName(this))) {
			initGlobeActivity();
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	public String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am =
                (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps =
                am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid && procInfo.processName != null) {
                return procInfo.processName;
            }
        }
        return null;
    }

	/**
	 * Replaced on each created, started and resumed callback and null before the first one; the
	 * weak reference does not keep an activity alive.
	 */
	private static WeakReference<Activity> app_activity;
	
	public void setAppActivity(WeakReference<Activity> ctxApp){
	}
	
	public static WeakReference<Activity> getTopActivity(){
		return app_activity;
	}
	
	private void initGlobeActivity(){
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity activity) {
			}

			public void onActivityStarted(Activity activity) {
				app_activity = new WeakReference<Activity>(activity);
				setAppActivity(app_activity);
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityResumed(Activity activity) {
				app_activity = new WeakReference<Activity>(activity);
				setAppActivity(app_activity);
				frontCount++;
			}

			public void onActivityPaused(Activity activity) {
				Logs.w("BaseApp", "onPause : " + activity.getClass().getName());
				frontCount--;
			}
			public void onActivityDestroyed(Activity activity) {
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				app_activity = new WeakReference<Activity>(activity);
				setAppActivity(app_activity);
				Log.e("onActivityCreated===",""+app_activity.get());
			}
		});
	}
	
	/**
	 * 获取全局activity
	 * @return
	 */
	public static List<Activity> getActivityList(){
		return activityList;
	}
	
	/**
	 * add Activity
	 * @param activity
	 */
	public static void addActivityList(Activity activity){
		activityList.add(activity);
	}
	
	/**
	 * remove Activity
	 * @param activity
	 */
	public static void removeActivityList(Activity activity){
		activityList.remove(activity);
	}
	
	/**
	 * remove all Activity
	 */
	public static void clearActivityList(){
		activityList.clear();
	}
	
	/**
	 * finish 某个activity by className
	 * @param className
	 */
	public static void finishActivity(String className){
		if(activityList != null && activityList.size() > 0){
			for(Activity activity : activityList){
				if(className.equals(activity.getClass().getName())){
					activity.finish();
					break;
				}
			}
		}
	}
	
	/**
	 * finish到className的界面
	 * @param className
	 */
	public static void finishToActivity(String className){
		if(activityList != null && activityList.size() > 0){
			for(int i = activityList.size() -1; i >= 0; i--){
				if(className.equals(activityList.get(i).getClass().getName())){
					break;
				}else{
					activityList.get(i).finish();
				}
			}
		}
	}

}
