package com.dorravik.libs.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, oldest first.
 */
public class ActivityUtils {
    private static ActivityUtils instance;
    private final List<Activity> mAliveActivity = new ArrayList<Activity>();

    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    public static synchronized ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mAliveActivity.add(activity);
    }

    public void removeActivity(Activity activity) {
        // List.remove drops only the first match, so an activity added twice stays listed once.
        mAliveActivity.remove(activity);
    }

    /**
     * A copy, so a caller may finish the activities while walking it.
     */
    public List<Activity> getAliveActivity() {
        return new ArrayList<Activity>(mAliveActivity);
    }
}
