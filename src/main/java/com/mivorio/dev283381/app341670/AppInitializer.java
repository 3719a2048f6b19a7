/*
 * One static set-up step that every screen runs before it reads the app's preferences.
 */
package com.mivorio.dev283381.app341670;

import android.app.Activity;
import android.preference.PreferenceManager;

/** The app-wide set-up that each screen runs in onCreate. */
public final class AppInitializer
{
    /**
     * Private so the class is never instantiated.
     */
    private AppInitializer()
    {
    }

    /**
     * Writes the default values of the app's preferences that were never set, so that the screens
     * read the same play mode as the preferences screen shows. Later calls change nothing.
     */
    public static void initialize(Activity activity)
    {
        // With readAgain false, Android reads the XML only on the first call; values the user has
        // changed are never overwritten.
        PreferenceManager.setDefaultValues(activity, R.xml.podcast_prefs, false);
    }
}
