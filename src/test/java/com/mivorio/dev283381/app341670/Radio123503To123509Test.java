package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The screens Radio123503 to Radio123509 as the launcher opens them, each run through the same
 * steps: its tracks listed (a feed's episodes expanded, and expanded again by Refresh), a tapped
 * track played by AudioService, pause and stop, shuffle and repeat, track info of an asset and
 * of the stream, and share. HTTP to the arrays' localhost port goes to the stand-in radio server.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio123503To123509Test
{
    /** @return each screen with the rows its list shows: three, or six with the feed's episodes. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
    public static Collection<Object[]> screens()
    {
        return Arrays.asList(new Object[][] {
            { "123503", 3 }, { "123505", 6 }, { "123506", 3 }, { "123507", 6 }, { "123509", 3 } });
    }

    private final String number;
    private final int rows;
    private AndroidHost host;
    private RadioServer server;
    private ProxySelector defaultProxySelector;
    private Activity screen;

    public Radio123503To123509Test(String number, int rows)
    {
        this.number = number;
        this.rows = rows;
    }

    @Before
    public void openTheScreenFromTheLauncher() throws Exception
    {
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
        host = new AndroidHost(RuntimeEnvironment.getApplication());

        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        ListView screens = launcher.getListView();
        int row = 0;
        while (!("Radio " + number).equals(screens.getAdapter().getItem(row)))
            row++;
        shadowOf(screens).performItemClick(row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        screen = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        awaitRows();
    }

    @After
    public void stopTheServer()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    @Test
    public void listsItsTracksAndRefreshExpandsAFeedAgain() throws Exception
    {
        assertEquals("Low tone", title(0));
        assertEquals("High tone", title(1));
        assertEquals("Live stream", title(2));
        if (rows > 3)
        {
            Playlist before = playlist();
            menu(R.id.refresh);
            long deadline = System.currentTimeMillis() + 10000;
            while (playlist() == before && System.currentTimeMillis() < deadline && pause())
                host.run();
            assertNotSame(before, playlist());
            assertEquals("Episode 3", playlist().getItem(5).getTitle());
        }
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsPauseAndStopIt() throws Exception
    {
        shadowOf(((android.app.ListActivity) screen).getListView()).performItemClick(0);
        host.run();
        assertEquals(PlayerState.Playing, service().getPlayerState());
        assertEquals("Low tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        click(R.id.pause);
        assertEquals(PlayerState.Paused, service().getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service().getPlayerState());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuReachTheService() throws Exception
    {
        shadowOf(((android.app.ListActivity) screen).getListView()).performItemClick(0);
        host.run();
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        assertEquals(PlaylistMode.SHUFFLE, service().getPlaylist().getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, service().getPlaylist().getRepeatMode());
    }

    @Test
    public void trackInfoFillsTheDialogForAnAssetAndForTheStream() throws Exception
    {
        host.addTag("Radio" + number + "/radio_playlist_341670_283381_" + number + "/tone_high.ogg",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine Band");
        View dialog = trackInfo(1);
        assertEquals("High tone", dialogText(dialog, R.id.title_text));
        assertEquals("Sine Band", dialogText(dialog, R.id.artist_text));
        assertEquals("A two-second tone at 660 Hz.", dialogText(dialog, R.id.description_text));
        // Robolectric prepares a managed dialog only when it creates it, so the closed dialog is
        // removed to have the next one prepared afresh.
        ShadowDialog.getLatestDialog().cancel();
        host.run();
        screen.removeDialog(2);
        dialog = trackInfo(2);
        assertTrue(dialogText(dialog, R.id.title_text).startsWith("Live stream"));
        assertTrue(dialogText(dialog, R.id.shoutcast_text).contains("Bitrate: 64 kbps"));
    }

    @Test
    public void shareSendsTheTracksText()
    {
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);
        screen.onContextItemSelected(share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to: High tone", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Runs the host until the list shows the screen's rows, for at most ten seconds. */
    private void awaitRows()
    {
        long deadline = System.currentTimeMillis() + 10000;
        android.widget.ListAdapter adapter;
        do
        {
            host.run();
            adapter = ((android.app.ListActivity) screen).getListAdapter();
        }
        while ((adapter == null || adapter.getCount() != rows) && System.currentTimeMillis() < deadline && pause());
        assertEquals(rows, adapter.getCount());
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

    /** Reads one of the screen's own fields, which every screen names alike. */
    private Object field(String name) throws Exception
    {
        java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    private Playlist playlist() throws Exception
    {
        return (Playlist) field("playlist");
    }

    private AudioService service() throws Exception
    {
        return (AudioService) field("audioService");
    }

    private String title(int row)
    {
        return ((AudioItem) ((android.app.ListActivity) screen).getListAdapter().getItem(row)).getTitle();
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
    private View trackInfo(int row) throws Exception
    {
        RoboMenuItem info = new RoboMenuItem(row);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        long deadline = System.currentTimeMillis() + 10000;
        do
            host.run();
        while (!(Boolean) field("showingTrackInfo") && System.currentTimeMillis() < deadline && pause());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.scrollview);
    }

    private static String dialogText(View dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
