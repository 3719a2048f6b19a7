package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Screens Radio123496, 123498, 123500, 123501 and 123502, each opened from the launcher: its
 * tracks, playing one from the list, pause and stop from the controls, shuffle and repeat from
 * the menu, track info of an asset and of the stream, sharing a track and, for a screen with a
 * feed, refreshing. The feed and the stream come from the stand-in radio server.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio123496To123502Test
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
    public static List<Object[]> screens()
    {
        return Arrays.asList(new Object[][] { { "123496", true }, { "123498", false }, { "123500", true }, { "123501", false }, { "123502", true } });
    }

    private final String id;
    private final boolean hasFeed;
    private Application app;
    private AndroidHost host;
    private RadioServer server;
    private ProxySelector defaultProxySelector;
    private SherlockListActivity screen;

    public Radio123496To123502Test(String id, boolean hasFeed)
    {
        this.id = id;
        this.hasFeed = hasFeed;
    }

    @Before
    public void openFromTheLauncher() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        server = new RadioServer(0).start();
        defaultProxySelector = ProxySelector.getDefault();
        routeHttpTo(server.getPort());

        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        ListView screens = launcher.getListView();
        int position = -1;
        for (int i = 0; i < screens.getAdapter().getCount(); i++)
            if (("Radio " + id).equals(screens.getAdapter().getItem(i)))
                position = i;
        assertTrue("Radio " + id + " is listed", position >= 0);
        shadowOf(screens).performItemClick(position);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        screen = (SherlockListActivity) Robolectric.buildActivity(type, started).setup().get();
        waitFor(new Condition()
        {
            @Override
            public boolean holds()
            {
                ListAdapter adapter = screen.getListAdapter();
                return adapter != null && adapter.getCount() == (hasFeed ? 6 : 3);
            }
        });
    }

    @After
    public void tearDown()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    @Test
    public void playsPausesStopsAndSetsModesFromTheScreen() throws Exception
    {
        assertEquals("Low tone", item(0).getTitle());
        assertEquals(TrackType.STREAM, item(2).getTrackType());

        shadowOf(screen.getListView()).performItemClick(0);
        final AudioService service = host.service(AudioService.class);
        waitFor(new Condition()
        {
            @Override
            public boolean holds()
            {
                return service.isPlaying();
            }
        });
        assertEquals("Low tone", service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.track_title)).getText().toString().contains("Low tone"));

        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.stop).performClick();
        host.run();
        assertEquals(PlayerState.Stopped, service.getPlayerState());

        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
    }

    @Test
    public void showsTrackInfoOfAnAssetAndOfTheStream() throws Exception
    {
        host.addTag(folder() + "/tone_low.ogg",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone maker");
        Dialog asset = trackInfo(0);
        assertEquals("Low tone", text(asset, R.id.title_text));
        assertEquals("Tone maker", text(asset, R.id.artist_text));
        assertEquals("A two-second tone at 440 Hz.", text(asset, R.id.description_text));
        asset.dismiss();
        // Robolectric prepares a managed dialog only when it creates it, a device on every show.
        screen.removeDialog(2);

        Dialog stream = trackInfo(2);
        assertTrue(text(stream, R.id.title_text).startsWith("Live stream"));
        assertTrue(text(stream, R.id.shoutcast_text).startsWith("Status: online"));
    }

    @Test
    public void sharesATrackAndRefreshesItsFeed() throws Exception
    {
        screen.onContextItemSelected(contextItem(4, 1));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("High tone"));

        if (hasFeed)
        {
            final AudioItem episode = item(3);
            menu(R.id.refresh);
            // The list takes the playlist of the new expansion.
            waitFor(new Condition()
            {
                @Override
                public boolean holds()
                {
                    return screen.getListAdapter().getCount() == 6 && item(3) != episode;
                }
            });
            assertEquals("Episode 1", item(3).getTitle());
        }
    }

    private String folder()
    {
        return "Radio" + id + "/radio_playlist_341670_283381_" + id;
    }

    private AudioItem item(int position)
    {
        return (AudioItem) screen.getListAdapter().getItem(position);
    }

    private void menu(int itemId)
    {
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, itemId, 0, 0, ""));
        host.run();
    }

    private static RoboMenuItem contextItem(int groupId, int position)
    {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(groupId);
        return item;
    }

    /** Picks Track info from a row's context menu and waits for the info dialog to show its title. */
    private Dialog trackInfo(int position) throws Exception
    {
        final String title = item(position).getTitle();
        screen.onContextItemSelected(contextItem(6, position));
        final Dialog[] shown = new Dialog[1];
        waitFor(new Condition()
        {
            @Override
            public boolean holds()
            {
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                    if (dialog.isShowing() && dialog.findViewById(R.id.title_text) != null
                            && text(dialog, R.id.title_text).startsWith(title))
                        shown[0] = dialog;
                return shown[0] != null;
            }
        });
        return shown[0];
    }

    private static String text(Dialog dialog, int viewId)
    {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** A state that background work (the playlist manager, loaders, the player) brings about. */
    private interface Condition
    {
        boolean holds();
    }

    /** Runs the host until the condition holds, for at most ten seconds. */
    private void waitFor(Condition condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        host.run();
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            host.run();
        }
    }

    /** Sends every HTTP request to the in-process server, which stands in for localhost:8341. */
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
