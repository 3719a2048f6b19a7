/*
 * Runs once for each screen, taking the screen number and whether its playlist has a feed as
 * parameters, so that every screen is held to the same behaviour. By the time each test starts,
 * the harness rule is serving and the screen has been opened through the launcher and waited on
 * until its rows are listed. The tests act through taps, menu items, the indicator boxes and
 * context menu entries, each followed by a host run. They then check both what the screen shows
 * and what AudioService holds, reading the screen's own playlist and service fields by reflection.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Every screen as the launcher opens it, run through the same steps: its tracks listed (a feed's
 * episodes expanded from the stand-in radio server, and expanded again by Refresh), a tapped
 * track played by AudioService and shown, the controls, shuffle and repeat from the menu and the
 * boxes, track info of an asset and of the stream, and share from the context menu.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest
{
    /** The screens whose playlist has a feed: the first of each twin pair. */
    private static final String FEEDS = "478 481 483 485 487 490 492 494 496 500 502 505 507 511 513";

    /** The screens whose share text adds a track's description. */
    private static final String DESCRIBED = "123500 123501";

    /** @return each screen's number and whether it has a feed. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
    public static List<Object[]> screens()
    {
        List<Object[]> screens = new ArrayList<Object[]>();
        // Each three-digit suffix becomes a full screen number by prefixing 123. FEEDS holds only
        // three-digit entries separated by spaces, so contains matches whole entries only: 478 is
        // found, but 480 is not.
        for (String number : "478 480 481 482 483 484 485 486 487 489 490 491 492 493 494 495 496 498 500 501 502 503 505 506 507 509 511 512 513 514".split(" "))
            screens.add(new Object[] {"123" + number, FEEDS.contains(number)});
        return screens;
    }

    @Rule
    public final RadioHarness radio = new RadioHarness();

    private final String number;
    private final boolean hasFeed;
    private final Application app = RuntimeEnvironment.getApplication();
    private SherlockListActivity screen;

    /**
     * The runner passes the elements of each Object[] from screens in order, with the number
     * first.
     */
    public ScreensTest(String number, boolean hasFeed)
    {
        this.number = number;
        this.hasFeed = hasFeed;
    }

    /**
     * This runs after the rule's before, so the server and the proxy are up when the screen loads.
     */
    @Before
    public void openTheScreenFromTheLauncher() throws Exception
    {
        // A feed gives way to its three episodes once the playlist manager has expanded it.
        screen = radio.open("Radio " + number, hasFeed ? 6 : 3);
    }

    @Test
    public void listsItsTracksAndRefreshExpandsAFeedAgain() throws Exception
    {
        // Every screen lists the same three tracks first, and the third is the stream.
        assertEquals("Low tone", item(0).getTitle());
        assertEquals("High tone", item(1).getTitle());
        assertEquals("Live stream", item(2).getTitle());
        assertEquals(TrackType.STREAM, item(2).getTrackType());
        if (hasFeed)
        {
            assertEpisodes();
            // The manager saves the expanded playlist after it has broadcast it.
            radio.await(new RadioHarness.Condition()
            {
                @Override
                public boolean holds()
                {
                    return app.getFileStreamPath("Radio" + number + "_playlist.json").exists();
                }
            });
            // The playlist object and the last episode are kept so that the refresh can be
            // detected by identity, since a new expansion gives the same titles.
            Object before = field("playlist");
            final AudioItem episode = item(5);
            // Clearing the recorded broadcasts means the count below sees only what the refresh
            // sent.
            shadowOf(app).clearBroadcastIntents();
            menu(R.id.refresh);
            radio.await(new RadioHarness.Condition()
            {
                @Override
                public boolean holds()
                {
                    // A different AudioItem object in row 5 shows that the list now holds a new
                    // expansion.
                    return item(5) != episode;
                }
            });
            assertNotSame(before, field("playlist"));
            assertEpisodes();
            // The refresh must send this screen's PLAYLIST_EXPANDED action exactly once, and the
            // action name carries the screen's class name.
            int expanded = 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents())
                if (intent.getAction().equals("com.mivorio.dev283381.app341670.Radio" + number + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"))
                    expanded++;
            assertEquals(1, expanded);
        }
    }

    @Test
    public void aTappedTrackPlaysAndShowsAndTheControlsPauseResumeAndStopIt() throws Exception
    {
        shadowOf(screen.getListView()).performItemClick(1);
        radio.host.run();
        AudioService service = radio.host.service(AudioService.class);
        // The screen's audioService field holds the same instance that the host started, so the
        // screen is bound to it.
        assertSame(service, field("audioService"));
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals("High tone", service.getCurrentItem().getTitle());
        assertEquals("High tone", text(R.id.track_title));
        assertShown(R.id.pause, R.id.play);
        assertEquals("0:00", text(R.id.time_current));
        // Advancing the main looper's clock by more than one second lets the screen's timer move
        // the shown time from 0:00 to 0:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", text(R.id.time_current));

        // Each control changes the service's state and swaps which of play and pause is shown.
        click(R.id.pause);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertShown(R.id.play, R.id.pause);
        click(R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertShown(R.id.play, R.id.pause);
    }

    @Test
    public void shuffleAndRepeatFromTheMenuReachTheService() throws Exception
    {
        shadowOf(screen.getListView()).performItemClick(0);
        radio.host.run();
        AudioService service = radio.host.service(AudioService.class);
        // The menu items act on the service, not only on the screen: shuffle through its playlist
        // mode, and repeat through its playlist's repeat mode.
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
    }

    @Test
    public void theShuffleBoxTogglesAndTheRepeatBoxCycles() throws Exception
    {
        // The boxes act on the screen's own playlist, read through its playlist field, while no
        // track is playing.
        Playlist playlist = (Playlist) field("playlist");
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
        // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, so the first click
        // gives ONE_TRACK only if the playlist starts at OFF.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, playlist.getRepeatMode());
    }

    @Test
    public void trackInfoFillsTheDialogForAnAssetAndForTheStream() throws Exception
    {
        // The tag is keyed by the asset's path under the screen's folder, so the dialog for row 0
        // shows this artist.
        radio.host.addTag("Radio" + number + "/radio_playlist_341670_283381_" + number + "/tone_low.ogg",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine Band");
        AlertDialog info = trackInfo(0);
        assertEquals("Low tone", text(info, R.id.title_text));
        assertEquals("Sine Band", text(info, R.id.artist_text));
        assertEquals("A two-second tone at 440 Hz.", text(info, R.id.description_text));
        // An asset has no stream status, so that line is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        info.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Robolectric prepares a managed dialog only when it creates it; Android prepares it at each show.
        screen.removeDialog(2);

        info = trackInfo(2);
        // For the stream, the title ends with the title the server is playing, and the status line
        // carries the server's state and bitrate.
        assertTrue(text(info, R.id.title_text).endsWith(radio.server.getCurrentTitle()));
        assertTrue(text(info, R.id.shoutcast_text).startsWith("Status: online"));
        assertTrue(text(info, R.id.shoutcast_text).contains("Bitrate: 64 kbps"));
    }

    @Test
    public void shareSendsTheTracksText()
    {
        // Only the screens in DESCRIBED add the description, in parentheses after the title.
        boolean described = DESCRIBED.contains(number);
        assertEquals("Listening to: Low tone" + (described ? " (A two-second tone at 440 Hz.)" : ""), share(0));
        // A stream's text adds its URL.
        assertEquals("Listening to: Live stream" + (described ? " (The live stream of the local radio server.)" : "")
                + " http://localhost:8341/stream", share(2));
    }

    /** Checks that the feed's three episodes follow the tones and the stream, each a remote file. */
    private void assertEpisodes()
    {
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Episode 1", item(3).getTitle());
        assertEquals("Episode 3", item(5).getTitle());
        assertEquals(TrackType.REMOTE, item(3).getTrackType());
        assertEquals(TrackType.REMOTE, item(5).getTrackType());
    }

    /** Checks that the first control is shown and the second hidden. */
    private void assertShown(int shown, int hidden)
    {
        assertEquals(View.VISIBLE, screen.findViewById(shown).getVisibility());
        assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
    }

    private AudioItem item(int row)
    {
        // The adapter's rows are the AudioItems themselves, so tests can compare them by identity.
        return (AudioItem) screen.getListAdapter().getItem(row);
    }

    /** Reads one of the screen's own fields, which every screen names alike. */
    private Object field(String name) throws ReflectiveOperationException
    {
        // getDeclaredField looks only at the screen's own class and not its superclasses, so each
        // screen must declare the field itself; setAccessible opens private fields.
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    private String text(int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(int id)
    {
        // Running the host after each action lets the work it queued finish before the test
        // checks.
        screen.findViewById(id).performClick();
        radio.host.run();
    }

    private void menu(int id)
    {
        shadowOf(screen).clickMenuItem(id);
        radio.host.run();
    }

    /** Picks an entry of a row's context menu: group 4 shares, group 6 asks for track info. */
    private void context(int group, int row)
    {
        // The row travels as the item's id and the action as its group, and calling
        // onContextItemSelected directly skips opening the menu.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    /** Shares a row from its context menu and returns the sent text. */
    private String share(int row)
    {
        context(4, row);
        // Robolectric records the share intent instead of starting it, so its action and text can
        // be read here.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Picks Track info from a row's context menu and waits for the dialog to show the row's title. */
    private AlertDialog trackInfo(int row) throws InterruptedException
    {
        // The title is read first so the wait can tell this row's dialog apart from one shown
        // earlier.
        final String title = item(row).getTitle();
        context(6, row);
        radio.await(new RadioHarness.Condition()
        {
            @Override
            public boolean holds()
            {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // startsWith is used rather than equals because the stream's title has the playing
                // title added to its end.
                return dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null
                        && text(dialog, R.id.title_text).startsWith(title);
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
