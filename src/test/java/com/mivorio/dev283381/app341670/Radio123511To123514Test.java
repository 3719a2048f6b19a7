package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListAdapter;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Radio123511 to Radio123514, each opened from the launcher: it lists its tracks, plays, pauses
 * and stops a track through AudioService, fills the track info dialog for a bundled tone and for
 * the live stream, shares a track, expands its feed on Refresh when it has one, and hands shuffle
 * and repeat to the service. HTTP requests for the shipped URLs go to the stand-in radio server
 * on a free port.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio123511To123514Test
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0,number,#}")
    public static List<Object[]> screens()
    {
        return Arrays.asList(new Object[][] { { 123511, true }, { 123512, false }, { 123513, true }, { 123514, false } });
    }

    private final int id;
    private final boolean hasFeed;
    private Application app;
    private AndroidHost host;
    private RadioServer server;
    private ProxySelector defaultProxySelector;

    public Radio123511To123514Test(int id, boolean hasFeed)
    {
        this.id = id;
        this.hasFeed = hasFeed;
    }

    @Before
    public void startHostAndServer() throws IOException
    {
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        server = new RadioServer(0).start();
        defaultProxySelector = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", server.getPort()));
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e)
            {
            }
        });
    }

    @After
    public void stopServer()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    @Test
    public void screenDoesItsJobsFromTheLauncher() throws Exception
    {
        SherlockListActivity screen = openFromLauncher();
        ListAdapter rows = screen.getListAdapter();
        assertEquals("Low tone", ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(TrackType.STREAM, ((AudioItem) rows.getItem(2)).getTrackType());
        // A feed has given way to its episodes, each a remote file.
        assertEquals(hasFeed, rows.getCount() > 3);

        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        AudioService service = host.service(AudioService.class);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals("High tone", service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.stop).performClick();
        host.run();
        assertEquals(PlayerState.Stopped, service.getPlayerState());

        host.addTag("Radio" + id + "/radio_playlist_341670_283381_" + id + "/tone_low.ogg",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone maker");
        AlertDialog info = trackInfo(screen, 0);
        assertEquals("Low tone", text(info, R.id.title_text));
        assertEquals("Tone maker", text(info, R.id.artist_text));
        info.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
        info = trackInfo(screen, 2);
        assertTrue(text(info, R.id.title_text).endsWith(server.getCurrentTitle()));
        assertTrue(text(info, R.id.shoutcast_text).length() > 0);

        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        screen.onContextItemSelected(share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Low tone"));

        if (hasFeed)
        {
            final List<String> heard = new ArrayList<String>();
            String expanded = "com.mivorio.dev283381.app341670.Radio" + id + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            app.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    heard.add(intent.getAction());
                }
            }, new IntentFilter(expanded));
            screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.refresh, 0, 0, ""));
            for (int i = 0; i < 500 && heard.isEmpty(); i++)
            {
                host.run();
                Thread.sleep(20);
            }
            assertEquals(Collections.singletonList(expanded), heard);
            assertEquals(TrackType.REMOTE, ((AudioItem) screen.getListAdapter().getItem(3)).getTrackType());
        }

        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.shuffle_mode_on, 0, 0, ""));
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.repeat_mode_all, 0, 0, ""));
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
    }

    /** Opens the screen by tapping its label in the launcher's list, and waits for its tracks. */
    private SherlockListActivity openFromLauncher() throws Exception
    {
        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        ListAdapter labels = launcher.getListAdapter();
        int position = 0;
        while (!("Radio " + id).equals(labels.getItem(position)))
            position++;
        shadowOf(launcher.getListView()).performItemClick(position);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        SherlockListActivity screen = Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(SherlockListActivity.class), open).setup().get();
        // An expandable playlist comes once the playlist manager has loaded or expanded it.
        for (int i = 0; i < 500 && (screen.getListAdapter() == null || screen.getListAdapter().getCount() < 4 && hasFeed); i++)
        {
            host.run();
            Thread.sleep(20);
        }
        return screen;
    }

    /** Asks for a row's track info from its context menu and waits for the dialog. */
    private AlertDialog trackInfo(ListActivity screen, int row) throws InterruptedException
    {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        for (int i = 0; i < 500; i++)
        {
            host.run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null)
                return (AlertDialog) dialog;
            Thread.sleep(20);
        }
        throw new AssertionError("no track info dialog");
    }

    private static String text(Dialog dialog, int viewId)
    {
        TextView view = (TextView) dialog.findViewById(viewId);
        assertNotNull(view);
        return view.getText().toString();
    }
}
