/*
 * Process-wide registry of open activities. Screens add and remove themselves, and exit finishes
 * each registered one and then empties the list. getInstance creates the single instance lazily
 * under the class lock.
 */
package com.pritarix.citizens.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面, 用于退出程序
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭全部界面 */
    public void exit() {
        // Iterating over a copy keeps the loop valid even if the list changes while activities are
        // being finished.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
