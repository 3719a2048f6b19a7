/*
 * Runs once for each of 30 station ids. For each, the <station>_PlaylistManager IntentService is
 * created by Robolectric, and its onHandleIntent is called by reflection on the test thread with
 * LOAD, EXPAND, SAVE and CANCEL intents. Action and broadcast names carry the station as a prefix.
 * The manager's static current playlist is set and read through accessors found under either of
 * two names, and its status is read from shared preferences named after the manager. Results are
 * checked against Robolectric's recorded broadcasts and the JSON file in the app's private
 * storage.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each of the 30 playlist managers through its LOAD, EXPAND, SAVE and CANCEL intents. The
 * feed that Radio123478's arrays name is served by the stand-in radio server, to which HTTP
 * requests are routed while a test runs.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest
{
    private static final String PACKAGE = "com.mivorio.dev283381.app341670.";
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    private static final String FOLDER = "Radio123478/radio_playlist_341670_283381_123478";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers()
    {
        // Suffixes are joined to "Radio123". Their order is the run order, and each id names its
        // run through "{0}".
        String[] stations = {"478", "480", "481", "482", "483", "484", "485", "486", "487", "489", "490",
            "491", "492", "493", "494", "495", "496", "498", "500", "501", "502", "503", "505", "506", "507",
            "509", "511", "512", "513", "514"};
        List<Object[]> managers = new ArrayList<Object[]>();
        for (String station : stations)
            managers.add(new Object[] {"Radio123" + station});
        return managers;
    }

    private final String station;
    private final String fileName;
    private final Application application = RuntimeEnvironment.getApplication();

    public PlaylistManagerTest(String station)
    {
        this.station = station;
        // Each station saves to its own file, e.g. Radio123478_playlist.json.
        this.fileName = station + "_playlist.json";
    }

    @Rule
    public final RadioHarness radio = new RadioHarness();

    @Test
    public void expandFetchesTheFeedAfterTheOtherEntriesSavesAndLoadsFresh() throws Exception
    {
        // The skeleton has no tracks; EXPAND fills it from the Radio123478 arrays and the feed.
        setCurrentPlaylist(skeleton());
        handle(expandIntent());

        Intent expanded = broadcast("PLAYLIST_EXPANDED");
        assertEquals(FOLDER, expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertNotNull(broadcast("PLAYLIST_SAVED"));
        Playlist playlist = currentPlaylist();
        // The six items include an asset at index 0, a stream at 2, the feed's first episode at 3
        // and a remote file at 5.
        assertEquals(6, playlist.size());
        assertEquals(TrackType.ASSET, playlist.getItem(0).getTrackType());
        assertEquals(TrackType.STREAM, playlist.getItem(2).getTrackType());
        assertEquals("Episode 1", playlist.getItem(3).getTitle());
        assertTrue(playlist.getItem(3).getUri().endsWith("/audio/episode1.wav"));
        assertEquals(TrackType.REMOTE, playlist.getItem(5).getTrackType());
        assertEquals("Music", playlist.getCategory());

        // Clearing the current playlist and the recorded broadcasts ensures that the playlist and
        // PLAYLIST_LOADED checked next come from the saved file, not from the expansion.
        setCurrentPlaylist(null);
        Shadows.shadowOf(application).clearBroadcastIntents();
        handle(loadIntent());
        assertEquals(fileName, broadcast("PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertEquals(playlist.getTracks(), currentPlaylist().getTracks());
        // The age counts from the expansion, which saving again does not change.
        assertEquals(playlist.getTimestamp(), currentPlaylist().getTimestamp());
        assertTrue(playlist.isSamePlaylist(currentPlaylist()));
        // A load within MAX_AGE records FRESH as the status.
        assertEquals("FRESH", status());
    }

    @Test
    public void loadOfAMissingStaleOrBrokenFileIsNotLoaded() throws Exception
    {
        handle(loadIntent());
        // Nothing has been saved for this station yet, so the status is NOT_FOUND.
        assertEquals("NOT_FOUND", broadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        setCurrentPlaylist(skeleton());
        handle(new Intent(action("action.SAVE")).putExtra(EXTRA + "FILENAME", fileName));
        assertNotNull(broadcast("PLAYLIST_SAVED"));
        JSONObject saved = new JSONObject(new String(readFile(), "UTF-8"));
        // Moves the timestamp back 25 hours, past the 86400000 ms (24 h) limit in loadIntent, so
        // the next load reports STALE.
        saved.put("timestamp", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        writeFile(saved.toString());
        Shadows.shadowOf(application).clearBroadcastIntents();
        handle(loadIntent());
        assertEquals("STALE", broadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        // Cut-off JSON cannot be parsed, so the status is ERROR_LOADING.
        writeFile("{\"timestamp\": 1");
        Shadows.shadowOf(application).clearBroadcastIntents();
        handle(loadIntent());
        assertEquals("ERROR_LOADING", broadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void anUnreachableFeedIsAnExpandingError() throws Exception
    {
        // Stopping the harness's server makes the feed unreachable.
        radio.server.stop();
        setCurrentPlaylist(skeleton());
        handle(expandIntent());

        assertEquals("ERROR_EXPANDING", broadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals(FOLDER, broadcast("ERROR").getStringExtra(EXTRA + "PLAYLIST_ID"));
        // A failed expansion writes no file, even with SAVE_AFTER_EXPANDING set.
        assertFalse(application.getFileStreamPath(fileName).exists());
    }

    @Test
    public void cancelStopsAnExpansion() throws Exception
    {
        IntentService manager = manager();
        // CANCEL is sent through onStartCommand on the same instance that then handles EXPAND. The
        // expansion ends as CANCELLED_EXPANDING, with no EXPANDED broadcast and no file.
        manager.onStartCommand(new Intent(action("action.CANCEL")), 0, 1);
        setCurrentPlaylist(skeleton());
        handle(manager, expandIntent());

        assertEquals("CANCELLED_EXPANDING", broadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals("CANCELLED_EXPANDING", status());
        assertNull(find("PLAYLIST_EXPANDED"));
        assertFalse(application.getFileStreamPath(fileName).exists());
    }

    /** The playlist without tracks that a screen hands its manager before EXPAND. */
    private Playlist skeleton()
    {
        // Built with AUTOMATIC load, SEQUENTIAL order and repeat OFF, and with no tracks.
        return new PlaylistExpander(application).setFolder(FOLDER).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).build();
    }

    private Intent expandIntent()
    {
        // All stations use the Radio123478 array ids; SAVE_AFTER_EXPANDING makes a successful
        // expansion write fileName.
        return new Intent(action("action.EXPAND"))
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio123478_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio123478_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio123478_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio123478_track_types)
                .putExtra(EXTRA + "FILENAME", fileName)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent loadIntent()
    {
        return new Intent(action("action.LOAD")).putExtra(EXTRA + "FILENAME", fileName)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
    }

    private String action(String name)
    {
        // For Radio123478, "action.LOAD" gives PACKAGE +
        // "Radio123478.PlaylistManager.action.LOAD".
        return PACKAGE + station + ".PlaylistManager." + name;
    }

    private Class<?> managerClass() throws ClassNotFoundException
    {
        return Class.forName(PACKAGE + station + "_PlaylistManager");
    }

    @SuppressWarnings("unchecked")
    private IntentService manager() throws ClassNotFoundException
    {
        // create() runs onCreate only; no start intent is delivered.
        return Robolectric.buildService((Class<IntentService>)managerClass()).create().get();
    }

    private void handle(Intent intent) throws Exception
    {
        handle(manager(), intent);
    }

    /** Runs a request as the manager's worker thread does. */
    private void handle(IntentService manager, Intent intent) throws Exception
    {
        // onHandleIntent is protected, hence setAccessible. Called directly, it runs to the end
        // before handle returns, so its broadcasts are already recorded.
        Method onHandleIntent = managerClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, intent);
    }

    private Method staticMethod(String name, String otherName, Class<?>... types) throws Exception
    {
        Method method;
        try
        {
            // Managers name their static accessor one of two ways. The fallback tries the other
            // name and throws NoSuchMethodException if neither exists.
            method = managerClass().getDeclaredMethod(name, types);
        }
        catch (NoSuchMethodException e)
        {
            method = managerClass().getDeclaredMethod(otherName, types);
        }
        method.setAccessible(true);
        return method;
    }

    private void setCurrentPlaylist(Playlist playlist) throws Exception
    {
        // Passing null as the target works because the accessor is static.
        staticMethod("setCurrentPlaylist", "setPlaylist", Playlist.class).invoke(null, playlist);
    }

    private Playlist currentPlaylist() throws Exception
    {
        return (Playlist)staticMethod("getCurrentPlaylist", "getPlaylist").invoke(null);
    }

    private String status()
    {
        // The status is kept under the key "STATUS" in preferences named per station.
        return application.getSharedPreferences(PACKAGE + station + ".PlaylistManager", Context.MODE_PRIVATE)
                .getString("STATUS", null);
    }

    /** Returns the first broadcast this manager sent with the given name, failing if there is none. */
    private Intent broadcast(String name)
    {
        Intent found = find(name);
        assertNotNull("no " + name + " broadcast", found);
        return found;
    }

    private Intent find(String name)
    {
        for (Intent intent : Shadows.shadowOf(application).getBroadcastIntents())
        {
            // Returns the first matching broadcast, unlike the last-wins scan in the cache test.
            if (action("broadcast." + name).equals(intent.getAction()))
                return intent;
        }
        return null;
    }

    private byte[] readFile() throws IOException
    {
        return java.nio.file.Files.readAllBytes(application.getFileStreamPath(fileName).toPath());
    }

    private void writeFile(String text) throws IOException
    {
        // MODE_PRIVATE without append replaces the file's whole content.
        OutputStream out = application.openFileOutput(fileName, Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
