package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Radio123478 as the launcher opens it: its playlist expanded from the feed of the stand-in radio
 * server (HTTP to the arrays' localhost port is routed to the server), played by AudioService
 * through the screen's controls and menus.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio123478Test
{
    private Application app;
    private AndroidHost host;
    private RadioServer server;
    private ProxySelector defaultProxySelector;
    private Radio123478 screen;

    @Before
    public void openTheScreenFromTheLauncher() throws IOException
    {
        app = RuntimeEnvironment.getApplication();
        server = new RadioServer(0).start();
        defaultProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", server.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e)
            {
            }
        });
        host = new AndroidHost(app);

        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        ListView screens = launcher.getListView();
        int row = 0;
        while (!"Radio 123478".equals(screens.getAdapter().getItem(row)))
            row++;
        shadowOf(screens).performItemClick(row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        screen = Robolectric.buildActivity(Radio123478.class, intent).setup().get();
        awaitRows(6);
    }

    @After
    public void stopTheServer()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    @Test
    public void expandsItsPlaylistIntoTheTonesTheStreamAndTheFeedsEpisodes()
    {
        assertEquals("Low tone", title(0));
        assertEquals("High tone", title(1));
        assertEquals("Live stream", title(2));
        assertEquals("Episode 1", title(3));
        assertEquals(TrackType.REMOTE, screen.playlist.getItem(5).getTrackType());
        assertTrue(app.getFileStreamPath("Radio123478_playlist.json").exists());
    }

    @Test
    public void tappingATrackPlaysItAndShowsItsTitlePauseButtonAndTime()
    {
        tap(0);
        assertEquals(PlayerState.Playing, screen.audioService.getPlayerState());
        assertEquals("Low tone", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void theControlsPauseResumeMoveAndStop()
    {
        tap(0);
        click(R.id.pause);
        assertEquals(PlayerState.Paused, screen.audioService.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlayerState.Playing, screen.audioService.getPlayerState());
        click(R.id.next);
        assertEquals("High tone", screen.audioService.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Low tone", screen.audioService.getCurrentItem().getTitle());
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, screen.audioService.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuReachTheServiceAndAreStored()
    {
        tap(0);
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        Playlist played = screen.audioService.getPlaylist();
        assertEquals(PlaylistMode.SHUFFLE, played.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, played.getRepeatMode());
        android.content.SharedPreferences stored = app.getSharedPreferences(
                "com.mivorio.dev283381.app341670.AudioActivity", 0);
        assertEquals("SHUFFLE", stored.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", stored.getString("REPEAT_MODE", null));
    }

    @Test
    public void trackInfoOfAnAssetFillsTheDialogFromItsTags() throws IOException
    {
        host.addTag("Radio123478/radio_playlist_341670_283381_123478/tone_low.ogg",
                android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine Band");
        View dialog = trackInfo(0);
        assertEquals("Low tone", dialogText(dialog, R.id.title_text));
        assertEquals("Sine Band", dialogText(dialog, R.id.artist_text));
        assertEquals("A two-second tone at 440 Hz.", dialogText(dialog, R.id.description_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoOfTheStreamFillsTheDialogFromTheStatusPage()
    {
        View dialog = trackInfo(2);
        assertTrue(dialogText(dialog, R.id.title_text).startsWith("Live stream"));
        assertTrue(dialogText(dialog, R.id.shoutcast_text).startsWith("Status: online"));
        assertTrue(dialogText(dialog, R.id.shoutcast_text).contains("Bitrate: 64 kbps"));
    }

    @Test
    public void shareSendsTheTracksText()
    {
        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        screen.onContextItemSelected(share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to: Low tone", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsTheFeedAgain()
    {
        Playlist before = screen.playlist;
        menu(R.id.refresh);
        awaitRows(6);
        long deadline = System.currentTimeMillis() + 10000;
        while (screen.playlist == before && System.currentTimeMillis() < deadline)
            host.run();
        assertNotSame(before, screen.playlist);
        assertEquals("Episode 3", screen.playlist.getItem(5).getTitle());
    }

    @Test
    public void settingsAndHomeOpenThePreferencesAndTheLauncher()
    {
        menu(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        menu(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(RadioLauncher.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Runs the host until the list shows the given number of rows, for at most ten seconds. */
    private void awaitRows(int rows)
    {
        long deadline = System.currentTimeMillis() + 10000;
        do
            host.run();
        while ((screen.getListAdapter() == null || screen.getListAdapter().getCount() != rows)
                && System.currentTimeMillis() < deadline && pause());
        assertEquals(rows, screen.getListAdapter().getCount());
    }

    private static boolean pause()
    {
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private String title(int row)
    {
        return ((AudioItem) screen.getListAdapter().getItem(row)).getTitle();
    }

    private String text(int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(int row)
    {
        shadowOf(screen.getListView()).performItemClick(row);
        host.run();
    }

    private void click(int id)
    {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id)
    {
        shadowOf(screen).clickMenuItem(id);
        host.run();
    }

    /** Picks Track info from a row's context menu and waits for the info dialog. */
    private View trackInfo(int row)
    {
        RoboMenuItem info = new RoboMenuItem(row);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        long deadline = System.currentTimeMillis() + 10000;
        do
            host.run();
        while (!screen.showingTrackInfo && System.currentTimeMillis() < deadline && pause());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.scrollview);
    }

    private static String dialogText(View dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
