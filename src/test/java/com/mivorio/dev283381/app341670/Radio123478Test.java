package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio123478's own jobs beyond the steps that ScreensTest runs on every screen: moving between
 * tracks, storing the modes, and its settings and home items.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio123478Test
{
    @Rule
    public final RadioHarness radio = new RadioHarness();

    private Radio123478 screen;

    @Before
    public void openTheScreenFromTheLauncher() throws Exception
    {
        // The six rows are the three listed tracks and the three episodes of the expanded feed.
        screen = (Radio123478) radio.open("Radio 123478", 6);
    }

    @Test
    public void theControlsMoveToTheNextAndPreviousTrack()
    {
        shadowOf(screen.getListView()).performItemClick(0);
        radio.host.run();
        // From Low tone at row 0, next reaches High tone and previous returns to Low tone.
        click(R.id.next);
        assertEquals("High tone", screen.audioService.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Low tone", screen.audioService.getCurrentItem().getTitle());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreStored()
    {
        shadowOf(screen.getListView()).performItemClick(0);
        radio.host.run();
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        // The modes are stored under the AudioActivity class name, in private mode, as the names
        // of their enum constants.
        SharedPreferences stored = screen.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", 0);
        assertEquals("SHUFFLE", stored.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", stored.getString("REPEAT_MODE", null));
    }

    @Test
    public void settingsAndHomeOpenThePreferencesAndTheLauncher()
    {
        menu(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        menu(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(RadioLauncher.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings the existing launcher forward instead of stacking another launcher on
        // top of the screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Running the host after the click lets the work it queued finish before the caller checks.
     */
    private void click(int id)
    {
        screen.findViewById(id).performClick();
        radio.host.run();
    }

    private void menu(int id)
    {
        shadowOf(screen).clickMenuItem(id);
        radio.host.run();
    }
}
