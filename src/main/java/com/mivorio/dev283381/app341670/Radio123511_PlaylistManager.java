/*
 * Runs playlist jobs on the background worker of an IntentService. A LOAD intent reads a playlist
 * file through PlaylistStore. EXPAND merges string-array resources into the held playlist through
 * PlaylistExpander, and SAVE writes the held playlist back; each job ends in a broadcast naming
 * its outcome. The playlist lives in a static field, so EXPAND and SAVE need an earlier LOAD or
 * setPlaylist call to have filled it. Each step records a PlaylistStatus in a field and in a
 * private SharedPreferences file that static helpers read from other components, while CANCEL acts
 * in onStartCommand by flagging the helpers and stopping the service.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123511_PlaylistManager extends IntentService {

    // Can store one playlist in memory
    private static Playlist currentPlaylist = null;

    /**
     * Set each time EXPAND builds one; volatile because onStartCommand and onDestroy cancel it
     * from the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Replaced by each load and each save, and volatile for the same cross-thread cancel as the
     * expander.
     */
    private volatile PlaylistStore playlistStorage;
    /**
     * Mirrors the last value written by setStatus; it fills the STATUS extra of broadcasts and
     * lets onDestroy leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset here, so later LOAD intents, and EXPAND intents with
     * a held playlist, report cancellation.
     */
    private volatile boolean cancelled = false;

    public Radio123511_PlaylistManager() {
        // The name passed up labels the worker thread that IntentService creates.
        super(Radio123511_PlaylistManager.class.getSimpleName());
    }

    /**
     * Null until a successful load, a successful expansion or a setPlaylist call.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components place a playlist for EXPAND or SAVE; the service also calls it after
     * each successful load and expansion.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Determine if playlist manager is currently in the middle of expanding the playlist
    static boolean isExpanding(ContextWrapper context) {

        // Reads the persisted status rather than the instance field, so callers need no handle to
        // the running service.
        return (getStatus(context) == PlaylistStatus.EXPANDING);

    }

    // Determine if playlist manager is currently in the middle of loading or expanding the playlist
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

    }

    // Determine if playlist manager is currently in the middle of saving or expanding the playlist
    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = getStatus(context);

        // SAVING is written both by the SAVE branch and by savePlaylist, so this also turns true
        // during the save that follows an expansion.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

    }

    /**
     * Returns the stored playlist only if it was found, was neither cancelled nor failed, and is
     * no older than maxAgeMillisecs; otherwise it returns null, with any reason left in the
     * status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        // A new store per load, kept in the field so a CANCEL or onDestroy arriving meanwhile can
        // mark it cancelled.
        playlistStorage = new PlaylistStore();

        if (playlistStorage != null) {

            try {

                // Taken before the load starts, so the age is measured from when the request
                // began.
                long timestamp = System.currentTimeMillis();

                playlistStorage.load(this, filename);

                // Nothing is returned if loading was cancelled or failed
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {

                    long playlistAge = timestamp - playlistStorage.timestamp;

                    // A maxAgeMillisecs of zero or less turns the check off, and a negative age, a
                    // stored timestamp later than the request, counts as stale. With the default
                    // of 86400000, a file stamped 90000000 ms earlier gives an age of 90000000,
                    // which is more than 86400000, so the result is STALE and null.
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        // Only this branch yields a playlist; when the store is cancelled or
                        // failed without throwing, no status is set here and it stays LOADING.
                        playlist = playlistStorage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    }

                }

            } catch (FileNotFoundException e) {

                // This catch must come before the IOException one because FileNotFoundException
                // extends IOException.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {

                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return playlist;

    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null filename or an empty filename skips the write and falls through
        // to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Keeping the store in the field lets onDestroy see it while the status is SAVING.
            playlistStorage = new PlaylistStore(playlist);

            if (playlistStorage == null) {
                return;
            }

            try {

                playlistStorage.save(this, filename);

                // SAVED is persisted before the broadcast, so a receiver calling getStatus already
                // sees it.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast intent saying playlist saved
                Intent localIntent = new Intent();
                localIntent.setAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_SAVED");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(localIntent);

                return;

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        // Reached on invalid input or after an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);

    }

    /**
     * The field is set first and then written with commit(), which stores the value before
     * returning, so getStatus from another component sees it at once.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager", MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString("STATUS", status.name());
            editor.commit();
        }

    }

    /**
     * Always carries the current status name; the filename and playlist id extras are added only
     * when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {

        // Broadcast intent saying error
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(localIntent);

    }

    /**
     * Returns UNKNOWN when no status was ever written; only enum names are stored by setStatus, so
     * valueOf maps them back.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager", MODE_PRIVATE);
        if (prefs == null) {
            return status;
        }

        status = (prefs.contains("STATUS")) ? PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;

        return status;

    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // Stop the helpers if they are still busy, unless a save is in progress

        if (status != PlaylistStatus.SAVING && playlistStorage != null) {
            // Only a pending or running store is marked, and not at all while the status is
            // SAVING; the store's state field is set directly.
            if (playlistStorage.isPending() || playlistStorage.isRunning()) {
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                // The expander is cancelled whatever the status, including during an expansion
                // that will be followed by a save.
                playlistExpander.cancel();
            }
        }

        super.onDestroy();

    }

    @Override

    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.LOAD".equals(action)) {

            // Persisted before any checks, so isLoadingOrExpanding turns true as soon as handling
            // starts.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");

            // Defaults to 86400000 ms, one day, when the caller gives no maximum age.
            long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // An absent or empty filename ends with ERROR_LOADING; the error broadcast omits
            // FILENAME when it is null.
            if (filename == null || "".equals(filename)) {

                setStatus(PlaylistStatus.ERROR_LOADING);

                broadcastError(filename, null);

            } else {

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // A CANCEL may have arrived during the load; this test wins over any playlist that
                // was read, so a cancelled load never replaces the shared playlist.
                if (cancelled
                        || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())
                ) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);

                } else if (playlist != null) {

                    if (playlist != null) {

                        // Broadcast intent saying completed successfully
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast is sent, so receivers can fetch the playlist
                        // with getPlaylist.
                        setPlaylist(playlist);
                        localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(localIntent);

                    }

                } else {

                    // Broadcast intent saying playlist not loaded
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Tells why nothing was loaded, for example STALE, NOT_FOUND or ERROR_LOADING.
                    localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
                    localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);

                }

            }

        } else if ("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.EXPAND".equals(action)) {

            // Persisted first, so isExpanding reports true even when the branch ends at once for
            // want of a playlist.
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = getPlaylist();

            if (playlist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);

            } else {

                // Kept aside because the playlist may become null below, and the error broadcasts
                // still need the id.
                String playlistId = playlist.getId();

                // These four extras are ids of string-array resources and default to 0.
                int filesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);

                int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);

                int descrsResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                int typesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");

                // A null filename passes this test, and the later save then ends in ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Only a CANCEL from before this point is seen here; a cancel during expansion is
                // caught by the isCancelled test further down.
                if (cancelled) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.getId());

                    return;

                } else if (playlist != null) {

                    Resources res = getResources();

                    if (res != null) {

                        // The builder starts from the held playlist's id, name, description, image
                        // URL, link and tracks, is given the four arrays through expand, and the
                        // result of build replaces the local playlist.
                        playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());

                        if (playlistExpander != null) {

                            // getStringArray throws Resources.NotFoundException for an id that
                            // names no array.
                            String[] files = res.getStringArray(filesResId);

                            String[] titles = res.getStringArray(titlesResId);

                            String[] descrs = res.getStringArray(descrsResId);

                            String[] types = res.getStringArray(typesResId);

                            playlist = playlistExpander.setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setLink(playlist.getLink()).withTracks(playlist.getTracks()).expand(files, titles, descrs, types).build();

                        } else {

                            playlist = null;

                        }

                    } else {

                        playlist = null;

                    }

                }

                // Tested after building, so a cancel that came in mid-expansion drops the result
                // instead of publishing it.
                if (playlistExpander != null && playlistExpander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);

                } else if (playlist != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {

                        // Broadcast intent saying playlist expanded
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setPlaylist(playlist);
                        localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(localIntent);

                    }

                    // Runs in the same intent after PLAYLIST_EXPANDED is sent, moving the status
                    // through SAVING to SAVED or ERROR_SAVING with its own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);

                }

            }

        } else if ("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.SAVE".equals(action)) {

            // Set here and again inside savePlaylist; with no held playlist the status moves
            // straight to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = getPlaylist();

            String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");

            savePlaylist(playlist, filename);

        } else if ("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.CANCEL".equals(action)) {

            // Cancelling is handled in onStartCommand()

        }

    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while a job is
     * still busy on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.CANCEL".equals(action)) {

                // Flags the instance so the tests in onHandleIntent see the cancel even when no
                // helper exists yet.
                cancelled = true;

                if (playlistStorage != null) {
                    // Unlike onDestroy, a CANCEL marks the store even during a save.
                    playlistStorage.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();

            }

        }

        // Every intent, CANCEL included, is still handed to IntentService, which queues it for
        // onHandleIntent, where the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);

    }

}
