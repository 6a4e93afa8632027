/*
 * Static helpers for activities: a weakly held top activity, which activities set as they come
 * forward and which AlertPresenter and ActionManager read, plus a liveness check and a
 * runOnUiThread that accepts null. Because the reference is weak, a dropped activity can be
 * collected, after which getTopActivity returns null.
 */
package com.altarel.IMP.ui.viewcontroller;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityUtils {

    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    /** Whether the activity is there and neither finishing nor destroyed; null is not alive. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Runs the task on the activity's UI thread; nothing runs without an activity. */
    public static void runOnUiThread(Activity activity, Runnable task) {
        if (activity != null) {
            // Activity.runOnUiThread runs the task at once when called on the UI thread and posts
            // it otherwise.
            activity.runOnUiThread(task);
        }
    }

    /** The activity the user sees, where alerts and actions are presented. */
    public static Activity getTopActivity() {
        return topActivity.get();
    }

    /** Called by an activity as it comes to the front. */
    public static void setTopActivity(Activity activity) {
        // Each call replaces the reference; passing null clears it.
        topActivity = new WeakReference<>(activity);
    }
}
