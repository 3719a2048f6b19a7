/*
 * Tests AudioCacheService by sending its action intents through startService and pumping
 * AndroidHost until the service's visible state changes, while RadioServer answers the downloads
 * on a free port. start and step share one counter: start resets it and runs the host once, and
 * step runs the host, sleeps so worker threads can progress, and fails after 1000 steps.
 * Broadcasts are read back from Robolectric's recorded list, taking the last one for an action.
 * The third test uses AudioCacheMap directly, checking unique file names and a Parcel round trip.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * AudioCacheService driven by its own intents through the Android host, which runs the services it
 * starts, with the stand-in radio server answering the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * Prefix shared by the service's actions, extras and broadcasts, e.g. P +
     * "AudioCache.action.DOWNLOAD".
     */
    private static final String P = "com.mivorio.dev283381.app341670.";

    private RadioServer server;

    private AndroidHost host;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the server take any free port, read back through getPort, so runs do not
        // clash on a fixed port.
        server = new RadioServer(0).start();
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        // The cache lives on external storage, which a device has mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void downloadsSavesLoadsAndDeletes() throws Exception
    {
        String url = "http://localhost:" + server.getPort() + "/audio/episode1.wav";
        // Taken from the host, so the test reads the same instance that receives the intents.
        AudioCacheService service = host.service(AudioCacheService.class);

        start("DOWNLOAD", "FROM_URI", url);
        // The download finishes on a worker thread, so the test polls the status, each poll
        // costing one step of its budget.
        while (service.getStatus(url) != CacheState.DOWNLOADED) {
            step();
        }
        assertTrue(service.isCached(url));
        File file = new File(service.getFilePath(url));
        assertTrue(file.length() > 44);
        // The file must sit directly inside the cache directory; the two paths are compared as
        // strings.
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertFalse(ShadowLog.getLogsForTag("FileDownloader").isEmpty());

        start("SAVE_CACHE", "FILENAME", "test_cache.dat");
        // saving is read as a field; the loop waits until the save has finished writing.
        while (service.saving) {
            step();
        }
        // Loading replaces the map with the one read back from the file.
        AudioCache saved = service.cache;
        start("LOAD_CACHE", "FILENAME", "test_cache.dat");
        // The loaded map would hold equal contents, so an identity check is the only sign the load
        // has finished.
        while (service.cache == saved) {
            step();
        }
        assertTrue(service.isCached(url));
        assertEquals(file.getPath(), service.getFilePath(url));

        start("DELETE", "FROM_URI", url);
        // After deletion the status falls back to READY, as asserted below.
        while (service.isCached(url)) {
            step();
        }
        assertFalse(file.exists());
        assertEquals(CacheState.READY, service.getStatus(url));
        assertEquals(url, lastBroadcast(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void htmlAndFailedDownloadsAreErrors() throws Exception
    {
        AudioCacheService service = host.service(AudioCacheService.class);
        String base = "http://localhost:" + server.getPort();
        // Two kinds of failure: a page served as HTML and a path the server lacks. Both must end
        // in ERROR with a non-empty message and no cache entry.
        for (String url : new String[] { base + "/7.html", base + "/audio/missing.wav" }) {
            start("DOWNLOAD", "FROM_URI", url);
            while (service.getStatus(url) != CacheState.ERROR) {
                step();
            }
            assertFalse(service.isCached(url));
            Intent error = lastBroadcast(P + "AudioCache.broadcast.ERROR");
            // The error broadcast carries the URL under FILE, not FROM_URI.
            assertEquals(url, error.getStringExtra(P + "extra.FILE"));
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").length() > 0);
        }
    }

    @Test
    public void newPathsStayUniqueAndEntriesCrossParcels()
    {
        AudioCacheMap map = new AudioCacheMap();
        String first = map.getNewFilePath("http://a/x/song.mp3?s=1");
        map.setFilePath("http://a/x/song.mp3?s=1", first);
        map.setFlag("http://a/x/song.mp3?s=1", true);
        // A different URL with the same file name gets -1 before the extension, because song.mp3
        // is already taken by the first entry.
        String second = map.getNewFilePath("http://b/song.mp3");
        assertEquals("song.mp3", new File(first).getName());
        assertEquals("song-1.mp3", new File(second).getName());

        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading; otherwise createFromParcel would
        // read from the end.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isCached("http://a/x/song.mp3?s=1"));
        assertEquals("song.mp3", copy.getFileName("http://a/x/song.mp3?s=1"));
        // The second path was only computed, never stored with setFilePath, so neither map has an
        // entry for it and the copy reports NONE.
        assertEquals(CacheState.NONE, copy.getStatus("http://b/song.mp3"));
    }

    /** Starts AudioCacheService with one of its actions and one extra */
    private void start(String action, String extra, String value)
    {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component sends the intent to the service; the action suffix and extra name
        // are joined to P, so "FILENAME" becomes P + "extra.FILENAME".
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra." + extra, value));
        // Each new request gets a fresh budget of 1000 steps.
        steps = 0;
        host.run();
    }

    /** Delivers started services and runs the main looper, then gives the worker threads time */
    private void step() throws Exception
    {
        host.run();
        Thread.sleep(10);
        // Pre-increment: the 1001st step throws. At 10 ms of sleep each, that is about ten seconds
        // plus host time.
        if (++steps > 1000) {
            throw new AssertionError("timed out");
        }
    }

    private int steps;

    private static Intent lastBroadcast(String action)
    {
        // Keeps overwriting found, so the last matching broadcast wins; null when none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
