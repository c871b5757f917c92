package com.mimeren.basemodule.manager;

import android.app.Activity;

import com.mimeren.basemodule.base.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity stack kept in BaseApp's activity list. BaseAppCompatActivity adds each activity on
 * create and removes it on destroy.
 */
public class MActivityManager {

    private static final MActivityManager INSTANCE = new MActivityManager();

    private MActivityManager() {
    }

    public static MActivityManager getActivityManager() {
        return INSTANCE;
    }

    public void addACT(Activity activity) {
        BaseApp.addActivityList(activity);
    }

    public void removeACT(Activity activity) {
        BaseApp.removeActivityList(activity);
    }

    /**
     * Finishes every open activity whose class name equals className.
     */
    public void delACT(String className) {
        for (Activity activity : snapshot()) {
            if (activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity.
     */
    public void removeAll() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity except those of the class keep.
     */
    public void removeAllIgnore(Class<?> keep) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() != keep) {
                activity.finish();
            }
        }
    }

    /**
     * A copy, so the list may change while the activities are finished.
     */
    private List<Activity> snapshot() {
        return new ArrayList<>(BaseApp.getActivityList());
    }
}
