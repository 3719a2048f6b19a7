/*
 * Drives SetRingtoneService synchronously under Robolectric with an intent holding an AudioItem,
 * an asset folder and a ringtone type, and checks the single broadcast it sends back.
 * MediaProvider, registered under the media store authority in setUp, collects the service's
 * inserts in its rows list and serves each row's file from the cache folder. A test can therefore
 * follow the default sound URI back to the row's columns and bytes. A missing asset or a stream
 * item must end in the error broadcast with no row and no default set.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    /**
     * Asset folder holding tone_low.ogg; the same path is passed as the folder extra and used to
     * read the expected bytes.
     */
    private static final String FOLDER = "Radio123478/radio_playlist_341670_283381_123478";

    private Application app;
    private MediaProvider media;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // A fresh provider per test starts with no rows, which the failure test relies on when it
        // checks that nothing was inserted.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void assetBecomesTheDefaultSoundOfEachType() throws IOException
    {
        // The first argument names a file inside FOLDER, and the second is the title the inserted
        // row must carry.
        AudioItem item = new AudioItem("tone_low.ogg", "Low tone", "", TrackType.ASSET, "", "", "");
        byte[] asset = read(app.getAssets().open(FOLDER + "/tone_low.ogg"));
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM };

        // The three arrays are parallel: index i pairs a ringtone type with the folder and IS_
        // flag its row must get, and each pass inserts a new row.
        for (int i = 0; i < types.length; i++)
        {
            assertEquals("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET", run(item, FOLDER, types[i]).getAction());

            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            // Ids are 1-based insertion positions, so the id is shifted down by one to index rows;
            // the first insert yields id 1 and rows.get(0).
            ContentValues row = media.rows.get((int)ContentUris.parseId(sound) - 1);
            assertEquals(folders[i], row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals("Low tone", row.getAsString(MediaStore.MediaColumns.TITLE));
            assertTrue(row.getAsBoolean(flags[i]));
            assertEquals("audio/ogg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            // The resolver opens the row's cache file through openFile, so matching bytes show the
            // service wrote the whole asset into the URI it inserted.
            assertArrayEquals(asset, read(app.getContentResolver().openInputStream(sound)));
        }
    }

    @Test
    public void remoteFileIsDownloadedAndSet() throws IOException
    {
        RadioServer server = new RadioServer(0).start();
        try
        {
            // Episode files are generated the same way on every request, so a second fetch of this
            // URL gives the bytes the service downloaded.
            String url = "http://localhost:" + server.getPort() + "/audio/episode1.wav";
            AudioItem item = new AudioItem(url, "Episode 1", "", TrackType.REMOTE, "", "", "");

            assertEquals("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET",
                    run(item, null, RingtoneManager.TYPE_NOTIFICATION).getAction());

            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
            assertArrayEquals(read(new URL(url).openStream()), read(app.getContentResolver().openInputStream(sound)));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void missingAssetOrLiveStreamGivesError()
    {
        AudioItem missing = new AudioItem("missing.ogg", "Missing", "", TrackType.ASSET, "", "", "");
        AudioItem stream = new AudioItem("http://localhost:8341/stream", "Live", "", TrackType.STREAM, "", "", "");

        for (AudioItem item : new AudioItem[] { missing, stream })
        {
            // The missing asset passes the real FOLDER, so only its file name makes it fail.
            Intent result = run(item, FOLDER, RingtoneManager.TYPE_RINGTONE);
            assertEquals("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR", result.getAction());
            assertTrue(result.getStringExtra("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR_MESSAGE").length() > 0);
        }
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(media.rows.isEmpty());
    }

    /** Starts the service as the screens do and returns the broadcast it sends back. */
    private Intent run(AudioItem item, String folder, int type)
    {
        // Keys are the service's full extra names; the folder extra may be null, as it is for
        // remote items.
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", folder);
        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
        // Clearing earlier broadcasts makes the size check below count only what this run sent.
        shadowOf(app).clearBroadcastIntents();
        // handleIntent runs the service's work on the test thread, so its broadcast is already
        // recorded when the next line reads the list.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).hasCategory(Intent.CATEGORY_DEFAULT));
        return sent.get(0);
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        in.close();
        return out.toByteArray();
    }

    /**
     * The media store of the Android host, which Robolectric lacks: it keeps the rows inserted in
     * memory and each entry's file in the app's cache folder.
     */
    public static class MediaProvider extends ContentProvider
    {
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            rows.add(new ContentValues(values));
            // The id is the new list size, so ids start at 1 and follow insertion order, matching
            // the cache file name openFile builds.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            // Each id maps to its own cache file media<id>; the mode string decides read or write,
            // and reading an id whose file was never written fails with FileNotFoundException.
            File file = new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri)
        {
            // Answers the MIME type stored with the row, so an id that was never inserted throws
            // an index error.
            return rows.get((int)ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }
}
