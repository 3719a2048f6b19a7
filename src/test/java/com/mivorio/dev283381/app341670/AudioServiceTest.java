/*
 * Exercises AudioService the way the screens use it. Setup registers a receiver for its five
 * broadcasts, binds with a START intent and a player type, and runs AndroidHost so the LocalBinder
 * hands over the service. Each test builds a Playlist of asset and remote AudioItems, hands it
 * over with play, and then drives the service with its play, pause, stop, next and previous
 * intents through send. Time passes only on the main looper: playFor advances Robolectric's clock
 * and then runs the host, so positions and track ends are exact. The ICY test is the exception and
 * waits in real time for the server's stream. heard() formats and clears the collected broadcasts,
 * so each assertion sees only what happened since the last call.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The playback service as the screens use it: bound, handed a playlist, started with its actions,
 * and heard through its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    /**
     * Folder id passed as the first Playlist constructor argument.
     */
    private static final String FOLDER = "Radio123478/radio_playlist_341670_283381_123478";
    private static final String P = "com.mivorio.dev283381.app341670.";

    /**
     * Filled on the main thread by the receiver and emptied by heard().
     */
    private final List<Intent> heard = new ArrayList<>();
    private Application app;
    private AndroidHost host;
    private RadioServer server;
    private AudioService service;

    @Before
    public void bindTheService() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        server = new RadioServer(0).start();
        IntentFilter filter = new IntentFilter();
        // Each action is registered as P + "broadcast." + name, e.g. P + "broadcast.ERROR".
        for (String name : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR" })
            filter.addAction(P + "broadcast." + name);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                heard.add(intent);
            }
        }, filter);
        // Bound as the screens bind in onStart.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class);
        bind.putExtra(P + "extra.PLAYER_TYPE", 3);
        app.bindService(bind, new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // The cast relies on onBind returning a LocalBinder. service stays null until
                // host.run below delivers the connection.
                service = (AudioService) ((LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        }, Context.BIND_AUTO_CREATE);
        // Bind connections are delivered through the looper, so service is set only after this
        // call.
        host.run();
    }

    @After
    public void stopTheServer()
    {
        server.stop();
    }

    private String url(String path)
    {
        return "http://localhost:" + server.getPort() + path;
    }

    private static AudioItem asset(String file, String title)
    {
        // Asset items use a bare file name, and their other text fields are empty.
        return new AudioItem(file, title, "", TrackType.ASSET, "", "", "");
    }

    private AudioItem remote(String path, TrackType type, String title)
    {
        return new AudioItem(url(path), title, "", type, "", "", "");
    }

    private Playlist playlist(AudioItem... items)
    {
        return new Playlist(FOLDER, null, Arrays.asList(items));
    }

    /** Hands the playlist over and sends the play intent with the index, as playTrack does. */
    private void play(Playlist playlist, int index)
    {
        // The order mirrors playTrack: set the index, hand over the playlist, announce the change,
        // then send the play intent with the same index.
        playlist.setCurrentIndex(index);
        service.setPlaylist(playlist);
        service.notifyPlaylistChanged();
        service.setAutoPlay(false);
        send(service.getPlayAction(), index);
    }

    private void send(String action, int index)
    {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index leaves out TRACK_INDEX, which is how pause, stop, next and previous are
        // sent.
        if (index >= 0)
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        app.startService(intent);
        host.run();
    }

    private void playFor(long millis)
    {
        // idleFor advances the fake clock and runs tasks that fall due within it; host.run then
        // delivers anything those tasks started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.run();
    }

    /** The broadcasts heard, each as its action's last word and its extra, then forgotten. */
    private List<String> heard()
    {
        List<String> names = new ArrayList<>();
        for (Intent intent : heard)
        {
            // Keeps the text after the last dot, so P + "broadcast.STATE_CHANGED" becomes
            // STATE_CHANGED.
            String name = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            // Appends each of these extras that is present, in this order, giving entries such as
            // "STATE_CHANGED Playing" or "POSITION_CHANGED 500".
            for (String extra : new String[] { "STATE", "SEEK_POSITION", "NOW_PLAYING_TEXT", "ERROR_MESSAGE" })
            {
                if (intent.hasExtra(P + "extra." + extra))
                    name += " " + intent.getExtras().get(P + "extra." + extra);
            }
            names.add(name);
        }
        heard.clear();
        return names;
    }

    @Test
    public void bindingGivesTheServiceAndAHandedPlaylistPlays()
    {
        // The instance from the binder and the one the host holds must be the same object.
        assertSame(host.service(AudioService.class), service);
        Playlist playlist = playlist(asset("tone_low.ogg", "Low tone"), asset("tone_high.ogg", "High tone"));
        play(playlist, 1);

        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertSame(playlist, service.getPlaylist());
        assertEquals(playlist.getItem(1), service.getCurrentItem());
        // A start from idle announces, in order: Preparing, the track change, the title, Playing,
        // then position 0.
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED High tone",
                "STATE_CHANGED Playing", "POSITION_CHANGED 0"), heard());
        playFor(1500);
        // Exactly 1500, because the position follows only the looper clock advanced by playFor.
        assertEquals(1500, service.getCurrentPosition());
        // 1500 ms is shown as 0:01; the half second is dropped.
        assertEquals("0:01", TimeFormatter.format(service.getCurrentPosition()));
    }

    @Test
    public void pauseResumesWherePausedAndStopKeepsThePositionUntilReleased()
    {
        Playlist playlist = playlist(asset("tone_low.ogg", "Low tone"), asset("tone_high.ogg", "High tone"));
        play(playlist, 0);
        playFor(500);
        send(service.getPauseAction(), -1);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        playFor(1000);
        // While paused the position stays at 500, even though another 1000 ms passed.
        assertEquals(500, service.getCurrentPosition());
        heard();

        // The play button sends the current index: the paused track resumes.
        send(service.getPlayAction(), 0);
        // Resuming the same index sends no Preparing or TRACK_CHANGED, only Playing and the kept
        // position.
        assertEquals(Arrays.asList("STATE_CHANGED Playing", "POSITION_CHANGED 500"), heard());
        playFor(300);
        send(service.getStopAction(), -1);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        // A stopped player reports -1 as its position.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(Arrays.asList("STATE_CHANGED Stopped"), heard());

        play(playlist, 0);
        // 500 + 300 = 800: stop kept the position and a replay resumes from it. After
        // releaseCurrentTrack, playback starts again at 0.
        assertEquals(800, service.getCurrentPosition());
        service.releaseCurrentTrack();
        play(playlist, 0);
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist()
    {
        Playlist playlist = playlist(asset("tone_low.ogg", "Low tone"), asset("tone_high.ogg", "High tone"),
                remote("/audio/episode1.wav", TrackType.REMOTE, "Episode 1"));
        play(playlist, 0);
        send(service.getNextAction(), -1);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("High tone", service.getNowPlayingText());
        send(service.getNextAction(), -1);
        assertEquals(playlist.getItem(2), service.getCurrentItem());
        assertTrue(service.isStreaming());
        send(service.getPreviousAction(), -1);
        // Two previous steps from index 2 return to index 0, still playing.
        send(service.getPreviousAction(), -1);
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertEquals(PlayerState.Playing, service.getPlayerState());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatMode()
    {
        Playlist playlist = playlist(asset("tone_low.ogg", "Low tone"), asset("tone_high.ogg", "High tone"));
        play(playlist, 0);
        // Each 2100 ms step runs past the end of a track, as the checks after each step show. With
        // ONE_TRACK, item 0 starts again.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        playFor(2100);
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertEquals(PlayerState.Playing, service.getPlayerState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS the end of item 0 moves to item 1, and the end of item 1 wraps back to
        // item 0.
        playFor(2100);
        assertEquals(playlist.getItem(1), service.getCurrentItem());
        playFor(2100);
        assertEquals(playlist.getItem(0), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.OFF);
        heard();
        // With OFF, the end of item 0 starts item 1, as the broadcasts show, and the end of the
        // last item stops playback.
        playFor(4200);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED High tone",
                "STATE_CHANGED Playing", "POSITION_CHANGED 0", "STATE_CHANGED Stopped"), heard());
    }

    @Test
    public void shufflePlaysEachTrackOnceInTheShuffledOrder()
    {
        Playlist playlist = playlist(asset("tone_low.ogg", "Low tone"), asset("tone_high.ogg", "High tone"),
                remote("/audio/episode1.wav", TrackType.REMOTE, "Episode 1"),
                remote("/audio/episode2.wav", TrackType.REMOTE, "Episode 2"));
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        service.setPlaylist(playlist);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        // Starting at the last track of the shuffled order plays it alone; the first plays all.
        playlist.moveToPrevious();
        // The index is read back after the move, so the service plays whichever slot the shuffle
        // put last.
        play(playlist, playlist.getCurrentIndex());
        playFor(2100);
        assertEquals(PlayerState.Stopped, service.getPlayerState());

        // Moving next from the last shuffled slot wraps to the first one.
        playlist.moveToNext(AdvanceReason.MANUAL);
        play(playlist, playlist.getCurrentIndex());
        HashSet<AudioItem> played = new HashSet<>();
        // The loop ends when playback stops or a track repeats, because add returns false for a
        // repeat. Four distinct items therefore means each track played once.
        while (service.isPlaying() && played.add(service.getCurrentItem()))
            playFor(2100);
        assertEquals(4, played.size());
        assertEquals(PlayerState.Stopped, service.getPlayerState());
    }

    @Test
    public void aStreamsIcyTitleArrivesAsTheNowPlayingText() throws InterruptedException
    {
        play(playlist(remote("/stream", TrackType.STREAM, "Live stream")), 0);
        // This wait is real time: the ICY title comes over a socket from the server, so the loop
        // sleeps 100 ms and idles the looper, up to 100 times.
        for (int i = 0; i < 100 && !server.getCurrentTitle().equals(service.getNowPlayingText()); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> texts = new ArrayList<>();
        for (String name : heard())
            if (name.startsWith("NOW_PLAYING_TEXT_CHANGED"))
                texts.add(name);
        // First the item's own title is broadcast, then the title from the stream replaces it.
        assertEquals(Arrays.asList("NOW_PLAYING_TEXT_CHANGED Live stream",
                "NOW_PLAYING_TEXT_CHANGED " + server.getCurrentTitle()), texts);
        assertEquals(server.getCurrentTitle(), service.getNowPlayingText());
        assertTrue(service.isStreaming());
    }

    @Test
    public void aFailingDataSourceGivesError()
    {
        play(playlist(remote("/audio/missing.wav", TrackType.REMOTE, "Missing")), 0);
        // A missing file fails straight away: the state goes from Preparing to Stopped, and ERROR
        // carries "Unable to play" followed by the title.
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Missing",
                "STATE_CHANGED Stopped", "ERROR Unable to play Missing"), heard());
    }
}
