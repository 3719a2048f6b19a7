package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * AudioCacheService driven by its own intents, with the services it starts run for real and the
 * stand-in radio server answering the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    private static final String P = "com.mivorio.dev283381.app341670.";

    private RadioServer server;

    @Before
    public void startServer() throws Exception
    {
        server = new RadioServer(0).start();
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
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();

        start(service, new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url));
        await(service, url, CacheState.DOWNLOADED);
        assertTrue(service.isCached(url));
        File file = new File(service.getFilePath(url));
        assertTrue(file.length() > 44);
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertFalse(ShadowLog.getLogsForTag("FileDownloader").isEmpty());

        start(service, new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"));
        while (service.saving) {
            step();
        }

        // A second service instance gets the saved map back from the file.
        AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
        PendingTask before = other.cache;
        start(other, new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"));
        while (other.cache == before) {
            step();
        }
        assertTrue(other.isCached(url));
        assertEquals(file.getPath(), other.getFilePath(url));
        assertNotSame(service.cache, other.cache);

        start(other, new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", url));
        while (other.isCached(url)) {
            step();
        }
        assertFalse(file.exists());
        assertEquals(CacheState.READY, other.getStatus(url));
        assertEquals(url, lastBroadcast(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void htmlAndFailedDownloadsAreErrors() throws Exception
    {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String base = "http://localhost:" + server.getPort();
        for (String url : new String[] { base + "/7.html", base + "/audio/missing.wav" }) {
            start(service, new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url));
            await(service, url, CacheState.ERROR);
            assertFalse(service.isCached(url));
            Intent error = lastBroadcast(P + "AudioCache.broadcast.ERROR");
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
        String second = map.getNewFilePath("http://b/song.mp3");
        assertEquals("song.mp3", new File(first).getName());
        assertEquals("song-1.mp3", new File(second).getName());

        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isCached("http://a/x/song.mp3?s=1"));
        assertEquals("song.mp3", copy.getFileName("http://a/x/song.mp3?s=1"));
        assertEquals(CacheState.NONE, copy.getStatus("http://b/song.mp3"));
    }

    /** Delivers the intent to the service, then runs each service it starts */
    private static void start(AudioCacheService service, Intent intent) throws Exception
    {
        steps = 0;
        service.onStartCommand(intent, 0, 1);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        while ((started = application.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the entry reaches the state */
    private static void await(AudioCacheService service, String url, CacheState state) throws Exception
    {
        while (service.getStatus(url) != state) {
            step();
        }
    }

    /** Runs what is posted to the main looper, then gives the worker threads time */
    private static void step() throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
        if (++steps > 1000) {
            throw new AssertionError("timed out");
        }
    }

    private static int steps;

    private static Intent lastBroadcast(String action)
    {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
