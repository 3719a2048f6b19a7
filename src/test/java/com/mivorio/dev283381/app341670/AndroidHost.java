/*
 * The constructor installs Robolectric hooks that give every media data source a length, and
 * registers AudioService's binder for its bind actions. run() plays the system's part: each
 * started service intent goes to the instance kept by service(), with rising start ids, and the
 * main looper is idled until no new starts appear. Lengths come from a small header parse: WAV
 * chunk sizes, the granule position of an Ogg stream's last page, or one hour when neither
 * applies.
 */
package com.mivorio.dev283381.app341670;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * The Android host part that Robolectric leaves to the tests and the start: it delivers started
 * services to real service instances, hands the real AudioService's binder to bindService, and
 * gives the media player shadows what a device's decoder would know about a data source.
 */
final class AndroidHost
{
    /** The length given to a source whose end is unknown, such as a live stream: one hour. */
    private static final int LIVE_DURATION_MS = 3600000;

    /** The most header bytes read from a source to find its length. */
    private static final int HEADER_BYTES = 4096;

    /** "OggS", the start of each Ogg page, read little-endian. */
    private static final int OGG_PAGE = 0x5367674f;

    private final Application app;

    /**
     * One live instance per service class, replaced once it has stopped itself.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();

    /**
     * The start id last handed to each class, which service() compares with the class's stopSelf
     * id.
     */
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();

    /**
     * Shared across all classes, so ids only rise; the first start gets 1.
     */
    private int startId;

    /**
     * Installs the host part for the given application: media info for every readable data
     * source (a WAV file's own length, or LIVE_DURATION_MS when the length is unknown; none for
     * an unreachable URL, whose setDataSource then fails), and the AudioService binder for binds
     * with its START and play actions.
     *
     * @param app the application under test.
     */
    AndroidHost(Application app)
    {
        this.app = app;
        // An asset's descriptor is keyed by its offset in the package, which stays the same
        // each time it is opened, together with its length read from the file.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform()
        {
            @Override
            public String toString(FileDescriptor fd, long offset)
            {
                // An asset at offset 2048 lasting 1500 ms gives "fd@2048:1500", which duration()
                // parses back.
                return "fd@" + offset + ":" + fileDuration(fd, offset);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                int duration = duration(source);
                // A negative length marks an unreachable URL, and null gives that source no media
                // info.
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        });
        // Made through service(), so started intents reach this instance for as long as it has not
        // stopped itself.
        AudioService audio = service(AudioService.class);
        ComponentName component = new ComponentName(app, AudioService.class);
        String[] actions = { "com.mivorio.dev283381.app341670.audio.action.START", audio.getPlayAction() };
        for (String action : actions)
        {
            Intent intent = new Intent(action, null, app, AudioService.class);
            // onBind runs once per action, here, not at each bindService.
            IBinder binder = audio.onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
    }

    /**
     * Gets the running instance of a service, creating it when none runs or it has stopped
     * itself since its last start.
     *
     * @param type the service class.
     * @return the service.
     */
    <T extends Service> T service(Class<T> type)
    {
        Service service = services.get(type);
        if (service != null)
        {
            ShadowService shadow = shadowOf(service);
            Integer last = lastStartIds.get(type);
            // A stop id of 0, or one equal to this class's latest start id, counts; an older id,
            // e.g. 3 after start 4 was delivered, leaves the instance running, as stopSelf(int)
            // does on a device.
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || last != null && shadow.getStopSelfId() == last))
            {
                // onDestroy is called by hand before the instance is dropped, giving it the
                // teardown a device would.
                service.onDestroy();
                service = null;
            }
        }
        if (service == null)
        {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    /**
     * Delivers each started service intent to its service and runs the main looper until it is
     * idle, as long as services are being started.
     */
    void run()
    {
        // Draining one batch can post looper work that starts more services, so the loop repeats
        // until none wait after an idle.
        do
        {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null)
            {
                Class<? extends Service> type;
                try
                {
                    // The class comes from the intent's explicit component; a name that cannot be
                    // loaded fails the run with IllegalStateException.
                    type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                }
                catch (ClassNotFoundException e)
                {
                    throw new IllegalStateException(e);
                }
                // The id recorded for the class is the same one passed to onStartCommand.
                lastStartIds.put(type, ++startId);
                service(type).onStartCommand(intent, 0, startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (shadowOf(app).peekNextStartedService() != null);
    }

    /**
     * Gives a source a metadata tag for MediaMetadataRetriever.
     *
     * @param source a URL, or an asset path.
     * @param key the MediaMetadataRetriever METADATA_KEY_ constant.
     * @param value the tag's value.
     */
    void addTag(String source, int key, String value) throws IOException
    {
        if (source.contains("://"))
            ShadowMediaMetadataRetriever.addMetadata(source, key, value);
        else
        {
            AssetFileDescriptor afd = app.getAssets().openFd(source);
            // The key is built from the descriptor's offset and length, which stay the same each
            // time the asset is opened, so it matches the key the media classes form for it.
            ShadowMediaMetadataRetriever.addMetadata(
                    DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), key, value);
            afd.close();
        }
    }

    /** The length of a source in ms, or -1 for a URL that cannot be read. */
    private static int duration(DataSource source)
    {
        String text;
        try
        {
            // The source's string form sits in a private field, read here by reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            text = (String) field.get(source);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        // An fd@ key already carries its length after the colon: "fd@2048:1500" gives 1500.
        if (text.startsWith("fd@"))
            return Integer.parseInt(text.substring(text.indexOf(':') + 1));
        try
        {
            URLConnection connection = new URL(text).openConnection();
            // For an unreachable URL this open throws, which ends in -1 below.
            InputStream in = connection.getInputStream();
            try
            {
                // A content length of -1, as a stream without one reports, is taken as live.
                if (connection.getContentLengthLong() < 0)
                    return LIVE_DURATION_MS;
                byte[] header = new byte[HEADER_BYTES];
                int length = 0;
                int count;
                // Reads until 4096 bytes are in, or read returns 0 or -1.
                while (length < header.length && (count = in.read(header, length, header.length - length)) > 0)
                    length += count;
                // Anything that is not WAV, a remote Ogg file included, gets LIVE_DURATION_MS from
                // wavDuration.
                return wavDuration(ByteBuffer.wrap(header, 0, length));
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    /** The length in ms of the WAV or Ogg Vorbis file a descriptor reads from the given offset. */
    private static int fileDuration(FileDescriptor fd, long offset)
    {
        // The stream is not closed: that would close the caller's descriptor.
        FileChannel channel = new FileInputStream(fd).getChannel();
        ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            // A positional read leaves the descriptor's own position unchanged, so the caller's
            // later reads are unaffected.
            channel.read(header, offset);
            header.flip();
            // Four bytes are needed to compare the Ogg mark; a shorter or different start goes to
            // wavDuration.
            return header.remaining() >= 4 && header.getInt(0) == OGG_PAGE ? oggDuration(channel, offset) : wavDuration(header);
        }
        catch (IOException e)
        {
            return LIVE_DURATION_MS;
        }
    }

    /**
     * The length in ms of an Ogg Vorbis file: the sample position of its last page over the
     * sample rate of its first, read page by page up to the end-of-stream page.
     */
    private static int oggDuration(FileChannel channel, long offset) throws IOException
    {
        // Room for 27 header bytes, up to 255 segment sizes and 16 body bytes, enough to reach the
        // sample rate at body bytes 12 to 15.
        ByteBuffer page = ByteBuffer.allocate(27 + 255 + 16).order(ByteOrder.LITTLE_ENDIAN);
        long at = offset;
        long samples = 0;
        int rate = 0;
        while (true)
        {
            page.clear();
            if (channel.read(page, at) < 27 || page.getInt(0) != OGG_PAGE)
                break;
            // A page header is 27 bytes and a table of segment sizes; the body follows.
            int segments = page.get(26) & 0xff;
            int body = 0;
            // The body length is the sum of the segment sizes, e.g. segments of 255 and 40 give
            // 295.
            for (int i = 0; i < segments; i++)
                body += page.get(27 + i) & 0xff;
            // The first page holds the identification header, the sample rate at byte 12.
            if (at == offset)
                rate = page.getInt(27 + segments + 12);
            // Each page overwrites samples, so after the loop it holds the granule position of the
            // last page read.
            samples = page.getLong(6);
            // The header type value 4 marks the end-of-stream page.
            if ((page.get(5) & 4) != 0)
                break;
            // The next page begins after the header, the segment table and the body: 27 + 2 + 295
            // = 324 bytes on.
            at += 27 + segments + body;
        }
        // 441000 samples at 44100 Hz give 10000 ms; the result is capped at one hour, and a
        // missing rate or granule gives the live length.
        return rate > 0 && samples > 0 ? (int) Math.min(LIVE_DURATION_MS, samples * 1000 / rate) : LIVE_DURATION_MS;
    }

    /**
     * The length in ms of WAV data from its RIFF header: data chunk size over byte rate, or
     * LIVE_DURATION_MS when the header is not WAV.
     */
    private static int wavDuration(ByteBuffer header)
    {
        header.order(ByteOrder.LITTLE_ENDIAN);
        // At least 36 bytes are needed so the byte rate at bytes 28 to 31 can be read, and the
        // 4-byte tags at offsets 0 and 8 must both match.
        if (header.remaining() < 36 || header.getInt(0) != 0x46464952 || header.getInt(8) != 0x45564157)
            return LIVE_DURATION_MS;
        // Masking reads the value as unsigned; 44.1 kHz stereo 16-bit audio gives 176400 bytes per
        // second.
        long byteRate = header.getInt(28) & 0xffffffffL;
        // Chunks follow the 12-byte RIFF header: a 4-byte id, a 4-byte size, then the body.
        for (int at = 12; at >= 12 && at + 8 <= header.limit(); at += 8 + header.getInt(at + 4))
        {
            // 352800 data bytes at 176400 per second give 2000 ms, capped at one hour.
            if (header.getInt(at) == 0x61746164 && byteRate > 0)
                return (int) Math.min(LIVE_DURATION_MS, (header.getInt(at + 4) & 0xffffffffL) * 1000 / byteRate);
        }
        return LIVE_DURATION_MS;
    }
}
