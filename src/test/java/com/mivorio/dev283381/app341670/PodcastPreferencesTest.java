/*
 * Checks how the default play mode moves between the settings screen, the default
 * SharedPreferences and PodcastPreferences.getDefaultPlayMode. A choice in the list is stored
 * under its PlayerType name and read back, and the start-up initializer writes STREAM. A stored
 * name that matches no PlayerType makes the read throw IllegalArgumentException.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest
{
    @Test
    public void playModeChoiceIsStoredAndReadBack()
    {
        // setup takes the activity through create, start and resume, so its preferences exist
        // before they are looked up by key.
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");

        playMode.setValue(PlayerType.STREAM.name());

        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(preferences);
        assertEquals("STREAM", stored.getString("DEFAULT_PLAY_MODE", null));
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(preferences));
        // The summary shows the entry's label, not the stored name.
        assertEquals("Stream", playMode.getSummary().toString());
    }

    @Test
    public void startUpWritesTheDefaultAndAnUnknownModeIsRefused()
    {
        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(launcher);

        AppInitializer.initialize(launcher);
        assertEquals("STREAM", stored.getString("DEFAULT_PLAY_MODE", null));

        // commit writes at once, so the read below sees the unknown name.
        stored.edit().putString("DEFAULT_PLAY_MODE", "NO_SUCH_MODE").commit();
        try
        {
            PodcastPreferences.getDefaultPlayMode(launcher);
            fail("a stored name of no PlayerType was read");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }
}
