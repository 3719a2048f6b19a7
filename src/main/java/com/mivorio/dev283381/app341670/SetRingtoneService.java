/*
 * Each request flows through one path. onHandleIntent reads the item, folder and type extras.
 * copyToMediaStore copies the audio into the shared folder for that type and creates its media
 * store entry. Only then does that entry become the system default. From API 29 the copy is
 * written through the media store's own stream; on older systems a file is written first and
 * registered afterwards. Any exception from either step becomes the ERROR broadcast, so callers
 * learn the outcome only through the broadcast.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a playlist item as the default ringtone, notification or alarm sound. The item's audio (a
 * bundled asset from the playlist folder, or a remote file, which is downloaded) is copied to the
 * shared media folder for that type and registered with the media store; the new entry becomes the
 * default sound of that type. A RINGTONE_SET broadcast reports success, an ERROR broadcast with
 * ERROR_MESSAGE any failure.
 */
public class SetRingtoneService extends IntentService
{
    /** Extra: the AudioItem to use. */
    private static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM";
    /** Extra: the playlist folder that holds an asset item, null or empty for the assets' root. */
    private static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER";
    /** Extra: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    private static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE";
    /** Broadcast: the sound was set. */
    private static final String ACTION_RINGTONE_SET = "com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET";
    /** Broadcast: the sound could not be set; ERROR_MESSAGE tells why. */
    private static final String ACTION_ERROR = "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR";
    /** Extra of the ERROR broadcast: the reason. */
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR_MESSAGE";

    /** Makes the service, whose worker thread handles one request at a time. */
    public SetRingtoneService()
    {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type gives 0, which equals none of the three RingtoneManager types, so
        // copyToMediaStore rejects it with "Unknown sound type 0".
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);

        Intent result = new Intent();
        // A broadcast's categories must all appear in a receiver's filter, so a receiver has to
        // list the default category too.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        try
        {
            Uri uri = copyToMediaStore(item, folder, type);
            // The default changes only after the copy and its entry exist; a failure before this
            // line leaves the previous default in place.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result.setAction(ACTION_RINGTONE_SET);
        }
        catch (Exception e)
        {
            // A missing asset, a failed download, a refused media store entry or a refused
            // settings write all end here.
            result.setAction(ACTION_ERROR);
            // String.valueOf turns a missing message into the text "null", so the extra is never
            // null.
            result.putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e.getMessage()));
        }
        // Sent on both paths, so every request that returns ends in exactly one broadcast.
        sendBroadcast(result);
    }

    /**
     * Copies the item's audio to the media folder of the given type and registers it there.
     *
     * @return the media store entry of the copy
     */
    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException
    {
        if (item == null)
            throw new IOException("No audio item");
        // A stream has no end, so there is no finite audio to copy.
        if (item.getTrackType().isLiveStream())
            throw new IOException("A live stream can't be set as a sound: " + item.getUri());

        // The shared folder and the media store flag that go with the type.
        String directory;
        ContentValues values = new ContentValues();
        // For a known type exactly one flag is true; TYPE_ALARM, for instance, sets only IS_ALARM.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        if (type == RingtoneManager.TYPE_RINGTONE)
            directory = Environment.DIRECTORY_RINGTONES;
        else if (type == RingtoneManager.TYPE_NOTIFICATION)
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        else if (type == RingtoneManager.TYPE_ALARM)
            directory = Environment.DIRECTORY_ALARMS;
        else
            throw new IOException("Unknown sound type " + type);

        // An asset is opened from the playlist folder (folder/file, or the file alone when the
        // folder is null or empty); anything else is downloaded from its URL.
        String uri = item.getUri();
        InputStream in;
        // With folder "rock" and uri "a.mp3" the asset path is "rock/a.mp3"; with folder "" or
        // null it is just "a.mp3".
        if (item.isAsset())
            in = getAssets().open(folder == null || "".equals(folder) ? uri : folder + "/" + uri);
        else
            in = new URL(uri).openStream();

        // The name is the text after the last slash, e.g. "song.mp3" from ".../x/song.mp3"; with
        // no slash, lastIndexOf gives -1 and the whole uri is kept.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        String title = item.getTitle();
        // An empty title falls back to the file name.
        values.put(MediaStore.MediaColumns.TITLE, title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));

        ContentResolver resolver = getContentResolver();
        // These record which branch ran: only the API 29 branch sets entry here, and only the
        // older branch sets file.
        Uri entry = null;
        File file = null;
        try
        {
            OutputStream out;
            // RELATIVE_PATH exists only from API 29, so older systems take the branch that writes
            // a real path into DATA.
            if (Build.VERSION.SDK_INT >= 29)
            {
                // The media store creates the file in the shared folder and hands back its stream.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                // The row is created before any bytes are written; its URI is both the write
                // target and the returned result.
                entry = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (entry == null)
                    throw new IOException("The media store refused " + name);
                out = resolver.openOutputStream(entry);
            }
            else
            {
                // Older systems take the file written to the shared folder, then its path.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // The result is ignored; a folder that cannot be made shows up as an exception
                // from FileOutputStream.
                dir.mkdirs();
                file = new File(dir, name);
                // On these systems the media store learns the file's location from this column.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                out = new FileOutputStream(file);
            }
            try
            {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            }
            finally
            {
                // Closing the output completes the file before any media store entry is made for
                // it below.
                out.close();
            }
        }
        finally
        {
            // Runs even when opening the output failed, so this method never leaves the input
            // stream open.
            in.close();
        }

        // Only the older branch arrives here with a file, and the file is registered only once it
        // is fully written and closed.
        if (file != null)
        {
            // getContentUriForPath picks the media store table that matches where the file lives.
            entry = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            if (entry == null)
                throw new IOException("The media store refused " + name);
        }
        return entry;
    }
}
