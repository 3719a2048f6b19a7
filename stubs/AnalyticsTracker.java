/*
 * onRestart, which takes no activity, logs the bare event; every other call adds the activity's
 * simple class name, so a null activity throws.
 */
package com.mivorio.dev283381.app341670;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service that the screens report their lifecycle to: it sends
 * nothing anywhere and only logs each event with the activity's class name.
 */
public final class AnalyticsTracker
{
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker()
    {
    }

    /** Logs that the activity was created. */
    public static void onCreate(Activity activity)
    {
        log("create", activity);
    }

    /** Logs that the activity started. */
    public static void onStart(Activity activity)
    {
        log("start", activity);
    }

    /** Logs that the activity resumed. */
    public static void onResume(Activity activity)
    {
        log("resume", activity);
    }

    /** Logs that the activity paused. */
    public static void onPause(Activity activity)
    {
        log("pause", activity);
    }

    /** Logs that the activity stopped. */
    public static void onStop(Activity activity)
    {
        log("stop", activity);
    }

    /** Logs that the activity was destroyed. */
    public static void onDestroy(Activity activity)
    {
        log("destroy", activity);
    }

    /** Logs that an activity restarted. */
    public static void onRestart()
    {
        Log.d(TAG, "restart");
    }

    /** Logs that back was pressed in the activity. */
    public static void onBackPressed(Activity activity)
    {
        log("back", activity);
    }

    private static void log(String event, Activity activity)
    {
        Log.d(TAG, event + " " + activity.getClass().getSimpleName());
    }
}
