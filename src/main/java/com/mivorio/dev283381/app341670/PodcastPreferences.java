/*
 * Shows the podcast settings screen from the podcast_prefs XML resource and keeps each list
 * setting's summary showing its chosen entry. The static getDefaultPlayMode reads the same default
 * shared preferences, so other code can get the play mode without opening this screen. Start and
 * stop calls are forwarded to AnalyticsTracker.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private ListPreference playModePreference;

    /**
     * Returns STREAM when no DEFAULT_PLAY_MODE value is stored. A stored value that is not a
     * PlayerType name makes valueOf throw IllegalArgumentException.
     */
    public static PlayerType getDefaultPlayMode(Context context)
    {
        PlayerType defaultMode = PlayerType.STREAM;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null)
            defaultMode = PlayerType.valueOf(prefs.getString(
                    "DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));

        return defaultMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setDisplayFlags(actionBar, true, false);

            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }

        // The key must match a ListPreference in podcast_prefs, because onResume uses this field
        // without a null check.
        playModePreference = (ListPreference)getPreferenceScreen()
                .findPreference("DEFAULT_PLAY_MODE");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows the chosen entry when the screen appears. getEntry returns null when the stored
        // value matches no entry, and toString would then throw.
        playModePreference.setSummary(playModePreference.getEntry().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Registered here so a change made while the screen is visible updates its summary at
        // once.
        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only ListPreference summaries are refreshed; other keys, and keys not on this screen,
        // are ignored.
        Preference preference = findPreference(key);

        if (preference instanceof ListPreference)
            preference.setSummary(((ListPreference)preference).getEntry());

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with onStop so the tracker gets a start and a stop for each period the screen is
        // visible.
        AnalyticsTracker.onStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AnalyticsTracker.onStop(this);
    }

}
