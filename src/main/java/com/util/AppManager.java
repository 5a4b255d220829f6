package com.util;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the screens that register themselves, so the whole app can be closed at once.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Finishing or destroyed screens are pruned first, so the stack does not grow with closed
        // ones.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity registered = iterator.next();
            if (registered == null || registered.isFinishing() || registered.isDestroyed()) {
                iterator.remove();
            }
        }
        activityStack.add(activity);
    }

    /** Finishes every registered screen that is still open, then ends the process. */
    public void AppExit(Context context) {
        // Screens already finishing are skipped, so finish is not asked twice.
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
        // The process ends here, so nothing after this call runs, on this thread or any other.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
