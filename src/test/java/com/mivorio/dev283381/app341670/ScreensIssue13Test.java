package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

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
 * The screens of issue 13 as the launcher opens them: each lists its tracks (a feed expanded from
 * the stand-in radio server, to which HTTP for the arrays' localhost port is routed), plays them
 * through AudioService from its list, controls and menu, and shows track info and shares a track
 * from its context menu.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensIssue13Test
{
    /** Each screen with the number of rows it lists: a feed adds its three episodes. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens()
    {
        return Arrays.asList(new Object[][] { { "123480", 3 }, { "123481", 6 }, { "123482", 3 }, { "123483", 6 },
                { "123484", 3 } });
    }

    private final String number;
    private final int rows;
    private Application app;
    private AndroidHost host;
    private RadioServer server;
    private ProxySelector defaultProxySelector;
    private SherlockListActivity screen;

    public ScreensIssue13Test(String number, int rows)
    {
        this.number = number;
        this.rows = rows;
    }

    @Before
    public void openTheScreenFromTheLauncher() throws Exception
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
        while (!("Radio " + number).equals(screens.getAdapter().getItem(row)))
            row++;
        shadowOf(screens).performItemClick(row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(SherlockListActivity.class), intent)
                .setup().get();
        awaitRows();
    }

    @After
    public void stopTheServer()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    @Test
    public void listsItsTracksAndRefreshExpandsItsFeedAgain()
    {
        assertEquals("Low tone", item(0).getTitle());
        assertEquals("High tone", item(1).getTitle());
        assertEquals("Live stream", item(2).getTitle());
        if (rows > 3)
        {
            assertEquals("Episode 3", item(5).getTitle());
            AudioItem before = item(5);
            menu(R.id.refresh);
            long deadline = System.currentTimeMillis() + 10000;
            while (item(5) == before && System.currentTimeMillis() < deadline && pause())
                host.run();
            assertNotSame(before, item(5));
            assertEquals("Episode 3", item(5).getTitle());
        }
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsPauseAndStopIt()
    {
        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        AudioService service = host.service(AudioService.class);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals("High tone", service.getCurrentItem().getTitle());
        assertEquals("High tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        click(R.id.pause);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuReachTheService()
    {
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_single);
        Playlist played = host.service(AudioService.class).getPlaylist();
        assertEquals(PlaylistMode.SHUFFLE, played.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, played.getRepeatMode());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws IOException
    {
        host.addTag("Radio" + number + "/radio_playlist_341670_283381_" + number + "/tone_low.ogg",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine Band");
        View dialog = trackInfo(0);
        assertEquals("Low tone", text(dialog, R.id.title_text));
        assertEquals("Sine Band", text(dialog, R.id.artist_text));
        assertEquals("A two-second tone at 440 Hz.", text(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfTheStreamShowsItsStatus()
    {
        View dialog = trackInfo(2);
        assertTrue(text(dialog, R.id.title_text).startsWith("Live stream"));
        assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Status: online"));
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

    /** Runs the host until the list shows this screen's rows, for at most ten seconds. */
    private void awaitRows()
    {
        long deadline = System.currentTimeMillis() + 10000;
        do
            host.run();
        while ((adapter() == null || adapter().getCount() != rows) && System.currentTimeMillis() < deadline && pause());
        assertEquals(rows, adapter().getCount());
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

    private ListAdapter adapter()
    {
        return screen.getListView().getAdapter();
    }

    private AudioItem item(int row)
    {
        return (AudioItem) adapter().getItem(row);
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
        Dialog dialog;
        do
        {
            host.run();
            dialog = ShadowDialog.getLatestDialog();
        }
        while (!(dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.scrollview) != null)
                && System.currentTimeMillis() < deadline && pause());
        return dialog.findViewById(R.id.scrollview);
    }

    private static String text(View dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
