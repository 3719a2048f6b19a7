/*
 * Runs each track info loader to its end and captures, in the shared result field, the object it
 * handed to its listener. The asset and remote loaders read tags registered for a path or URL
 * through AndroidHost.addTag or ShadowMediaMetadataRetriever. The stream loader parses the status
 * page of an in-process RadioServer. A port freed right after binding gives a stream server that
 * can't be reached.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * The track info loaders: tags of a bundled asset, the status page of a live stream's server, and
 * a stream server that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest
{
    /**
     * Set by whichever listener the running loader calls, and returned by run.
     */
    private Object result;

    /** Runs a loader to its end and returns what it handed to its listener. */
    private Object run(TrackInfoTask task, Object param) throws Exception
    {
        // get waits up to 20 seconds for the background work; the listener call is then delivered
        // only when the main looper is idled on the next line.
        task.execute(param).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void assetLoadTaskReadsTheAssetTags() throws Exception
    {
        String asset = "Radio123478/radio_playlist_341670_283381_123478/tone_low.ogg";
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        host.addTag(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone maker");
        host.addTag(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        host.addTag(asset, MediaMetadataRetriever.METADATA_KEY_DATE, "2024");
        // The descriptor is opened for the same asset path the tags were added under.
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(asset);

        TrackInfo info = (TrackInfo) run(new AssetLoadTask(trackInfoListener), afd);

        assertEquals("Tone maker", info.getArtist());
        assertEquals("Tones", info.getAlbum());
        assertEquals("2024", info.getYear());
    }

    private final TrackInfoListener trackInfoListener = new TrackInfoListener()
    {
        @Override
        public void onTrackInfo(TrackInfo trackInfo)
        {
            result = trackInfo;
        }
    };

    @Test
    public void remoteLoadTaskReadsTagsOfUrlsAndFileUris() throws Exception
    {
        String url = "http://localhost:8341/audio/episode1.wav";
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        host.addTag(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Episode maker");
        host.addTag(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2025");
        TrackInfo remote = (TrackInfo) run(new RemoteLoadTask(trackInfoListener), url);
        assertEquals("Episode maker", remote.getArtist());
        // No album tag was added, and the loader reports that as an empty string, not null.
        assertEquals("", remote.getAlbum());
        assertEquals("2025", remote.getYear());

        // A file:// URI is read from its path.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/Music/tone.ogg", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Saved tones");
        TrackInfo local = (TrackInfo) run(new RemoteLoadTask(trackInfoListener), "file:///sdcard/Music/tone.ogg");
        assertEquals("Saved tones", local.getAlbum());
    }

    private final StreamStatsListener metadataListener = new StreamStatsListener()
    {
        @Override
        public void onMetadataReceived(MetadataInfo info)
        {
            result = info;
        }
    };

    @Test
    public void streamLoadReadsTheServerStatusPage() throws Exception
    {
        RadioServer server = new RadioServer(0).start();
        try
        {
            MetadataInfo info = (MetadataInfo) run(new AsyncTrackInfoLoad(metadataListener),
                    "http://localhost:" + server.getPort() + "/stream");

            // The expected values follow RadioServer's status page. The status is always 1 and no
            // stream connection is open, so there are 0 listeners. There are 32 slots, and 8000
            // samples a second times 8 bits over 1000 gives 64 kbit/s.
            assertEquals(1, info.getStatus());
            assertEquals(0, info.getCurrentListeners());
            assertEquals(32, info.getMaxListeners());
            assertEquals(64, info.getBitrate());
            assertEquals(server.getCurrentTitle(), info.getSongTitle());
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void unreachableStreamServerGivesTheEmptyResult() throws Exception
    {
        int port;
        // Binds a free port and closes it at once, so the loader connects to a port nothing
        // listens on.
        try (ServerSocket closed = new ServerSocket(0))
        {
            port = closed.getLocalPort();
        }
        // assertSame requires the very object MetadataInfo.empty() returns, not an equal copy.
        assertSame(MetadataInfo.empty(),
                run(new AsyncTrackInfoLoad(metadataListener), "http://localhost:" + port + "/stream"));
    }
}
