package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screens Radio123485, 486, 487, 489 and 490 as the launcher opens them: their tracks, playback
 * through AudioService, shuffle and repeat, track info, share and the feed's refresh. HTTP goes to
 * the stand-in radio server that the shipped arrays name.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio123485To490ScreensTest
{
    private static final String P = "com.mivorio.dev283381.app341670.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
    public static List<Object[]> screens()
    {
        // The first screen of each twin pair also has a podcast feed.
        List<Object[]> screens = new ArrayList<Object[]>();
        screens.add(new Object[] {"123485", true});
        screens.add(new Object[] {"123486", false});
        screens.add(new Object[] {"123487", true});
        screens.add(new Object[] {"123489", false});
        screens.add(new Object[] {"123490", true});
        return screens;
    }

    private final String station;
    private final boolean hasFeed;
    private Application app;
    private AndroidHost host;
    private RadioServer server;
    private ProxySelector defaultProxySelector;
    private SherlockListActivity screen;
    private ListView list;

    public Radio123485To490ScreensTest(String station, boolean hasFeed)
    {
        this.station = station;
        this.hasFeed = hasFeed;
    }

    @Before
    public void openTheScreenFromTheLauncher() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        server = new RadioServer(0).start();
        defaultProxySelector = ProxySelector.getDefault();
        routeHttpTo(server.getPort());

        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        ListView labels = launcher.getListView();
        int row = -1;
        for (int i = 0; i < labels.getAdapter().getCount(); i++)
            if (("Radio " + station).equals(labels.getAdapter().getItem(i)))
                row = i;
        labels.performItemClick(null, row, row);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(SherlockListActivity.class), open)
                .setup().get();
        list = (ListView) screen.findViewById(android.R.id.list);
        // A feed's episodes replace its entry once the manager has expanded it.
        final int tracks = hasFeed ? 6 : 3;
        waitFor(new Condition() { public boolean holds() { return list.getAdapter() != null && list.getAdapter().getCount() == tracks; } });
    }

    @After
    public void stopTheServer()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    @Test
    public void aTappedTrackPlaysAndThePauseAndStopControlsReachTheService()
    {
        assertEquals("Low tone", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        final AudioService service = host.service(AudioService.class);

        list.performItemClick(null, 1, 1);
        waitFor(new Condition() { public boolean holds() { return service.isPlaying(); } });
        assertEquals("High tone", service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("High tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.stop).performClick();
        host.run();
        assertEquals(PlayerState.Stopped, service.getPlayerState());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuReachTheService()
    {
        AudioService service = host.service(AudioService.class);
        list.performItemClick(null, 0, 0);
        host.run();

        screen.onOptionsItemSelected(menuItem(R.id.shuffle_mode_on));
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        screen.onOptionsItemSelected(menuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        screen.onOptionsItemSelected(menuItem(R.id.shuffle_mode_off));
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
    }

    @Test
    public void trackInfoFillsTheDialogForAnAssetAndForTheStream() throws IOException
    {
        host.addTag("Radio" + station + "/radio_playlist_341670_283381_" + station + "/tone_low.ogg",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine player");
        Dialog info = trackInfo(0);
        assertEquals("Sine player", text(info, R.id.artist_text));
        assertEquals("A two-second tone at 440 Hz.", text(info, R.id.description_text));
        info.dismiss();
        // Robolectric prepares a managed dialog only when it creates it; Android prepares it at each show.
        screen.removeDialog(2);

        info = trackInfo(2);
        assertTrue(text(info, R.id.title_text).endsWith(server.getCurrentTitle()));
        assertTrue(text(info, R.id.shoutcast_text).startsWith("Status: online"));
    }

    @Test
    public void shareFromTheContextMenuSendsTheTrackText()
    {
        screen.onContextItemSelected(contextItem(4, 2));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to: Live stream http://localhost:8341/stream", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsTheFeed()
    {
        if (!hasFeed)
            return;
        final String expanded = P + "Radio" + station + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        shadowOf(app).clearBroadcastIntents();
        screen.onOptionsItemSelected(menuItem(R.id.refresh));
        waitFor(new Condition() { public boolean holds() { return broadcastSent(expanded); } });
        waitFor(new Condition() { public boolean holds() { return list.getAdapter().getCount() == 6; } });
        assertEquals("Episode 1", ((AudioItem) list.getAdapter().getItem(3)).getTitle());
    }

    /** Opens Track info from the context menu of a row and waits for the dialog with its details. */
    private Dialog trackInfo(int row)
    {
        final String title = ((AudioItem) list.getAdapter().getItem(row)).getTitle();
        screen.onContextItemSelected(contextItem(6, row));
        waitFor(new Condition()
        {
            public boolean holds()
            {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null
                        && text(dialog, R.id.title_text).startsWith(title);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private RoboMenuItem contextItem(int group, int row)
    {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    private com.actionbarsherlock.view.MenuItem menuItem(int id)
    {
        return new ActionMenuItem(screen, 0, id, 0, 0, "");
    }

    private boolean broadcastSent(String action)
    {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    private interface Condition
    {
        boolean holds();
    }

    /** Delivers started services and runs the main looper until the condition holds, ten seconds at most. */
    private void waitFor(Condition condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run();
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends every HTTP request, whatever its host and port, to the stand-in radio server. */
    private static void routeHttpTo(final int port)
    {
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e)
            {
            }
        });
    }
}
