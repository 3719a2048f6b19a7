/*
 * Carries out load, expand and save jobs for a single playlist on the background worker of an
 * IntentService. The playlist is read by PlaylistStore, grown from string-array resources by
 * PlaylistExpander and written back by PlaylistStore. Each job ends in a broadcast whose action
 * names the outcome. The playlist sits in a static field, so EXPAND and SAVE rely on an earlier
 * LOAD or setPlaylist call. Progress is kept as a PlaylistStatus in a field and in this class's
 * own SharedPreferences file, read back through static helpers, and a CANCEL intent is handled in
 * onStartCommand by flagging the helpers and stopping the service.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123512_PlaylistManager extends IntentService {

    // Can store one playlist in memory
    private static Playlist currentPlaylist = null;

    /**
     * Replaced on each EXPAND; volatile because it is cancelled from the main thread while the
     * worker thread runs it.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Rebuilt for every load and save, and volatile so main-thread cancellation reaches the
     * worker.
     */
    private volatile PlaylistStore playlistStorage;
    /**
     * Holds the last status written by setStatus; broadcasts copy it, and onDestroy checks it for
     * SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once a CANCEL sets this it stays true here, so later LOAD intents, and EXPAND intents with a
     * held playlist, end as cancelled.
     */
    private volatile boolean cancelled = false;

    public Radio123512_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Radio123512_PlaylistManager.class.getSimpleName());
    }

    /**
     * Stays null until a load or expansion succeeds or setPlaylist is called.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Other components may seed the playlist used by EXPAND and SAVE; the service itself replaces
     * it after each successful load and expansion.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Determine if playlist manager is currently in the middle of expanding the playlist
    static boolean isExpanding(ContextWrapper context) {

        // Uses the persisted status, so any component with a context can ask without reaching the
        // running service.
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

        // SAVING is also written inside savePlaylist, so a save following an expansion makes this
        // true as well.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

    }

    /**
     * Yields a playlist only when the file exists, the store neither cancelled nor failed, and the
     * age limit holds; otherwise null, with the cause recorded by setStatus where one applies.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Held in the field during the load so a CANCEL or onDestroy can mark it cancelled.
        playlistStorage = new PlaylistStore();

        if (playlistStorage != null) {

            try {

                // Captured before reading, so the age counts from the start of the request.
                long timestamp = System.currentTimeMillis();

                playlistStorage.load(this, filename);

                // Nothing is returned if loading was cancelled or failed
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {

                    long playlistAge = timestamp - playlistStorage.timestamp;

                    // Zero or a negative limit skips the age test, and an age below zero, a stored
                    // timestamp later than the request, is treated as stale. For a limit of
                    // 3600000 and a file stamped 3600001 ms earlier, the age exceeds the limit by
                    // 1, so the result is STALE with no playlist.
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        // The only path that returns a playlist; a cancelled or failed store that
                        // throws nothing sets no status here, leaving LOADING.
                        playlist = playlistStorage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    }

                }

            } catch (FileNotFoundException e) {

                // Must precede the IOException handler, since FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {

                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return playlist;

    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Missing playlist, null filename or empty filename all skip the write and end in
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so onDestroy can find it and spare it while SAVING.
            playlistStorage = new PlaylistStore(playlist);

            if (playlistStorage == null) {
                return;
            }

            try {

                playlistStorage.save(this, filename);

                // Written before broadcasting, so receivers that query getStatus see SAVED.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast intent saying playlist saved
                Intent localIntent = new Intent();
                localIntent.setAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_SAVED");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(localIntent);

                return;

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        // Shared end for bad input and for an IOException during save.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);

    }

    /**
     * Sets the field, then persists the name with commit(), which writes before returning, so
     * getStatus elsewhere reads the new value immediately.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager", MODE_PRIVATE);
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
     * The status name is always attached, while filename and playlist id appear only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        // Broadcast intent saying error
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.ERROR");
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
     * UNKNOWN is returned when nothing was stored; setStatus stores only enum names, which valueOf
     * turns back into constants.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager", MODE_PRIVATE);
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
            // A store is marked cancelled only while pending or running and only when the status
            // is not SAVING, by writing its state field directly.
            if (playlistStorage.isPending() || playlistStorage.isRunning()) {
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                // No status check guards the expander, so it is cancelled even when a save is
                // expected to follow.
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

        if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.LOAD".equals(action)) {

            // Written before validation, so isLoadingOrExpanding is true from the start of
            // handling.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");

            // Falls back to 86400000 ms, one day, when no limit is supplied.
            long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // Null or empty filename gives ERROR_LOADING and an error broadcast; a null filename
            // is left out of the extras.
            if (filename == null || "".equals(filename)) {

                setStatus(PlaylistStatus.ERROR_LOADING);

                broadcastError(filename, null);

            } else {

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // A cancel seen here overrides any playlist read, so the shared playlist is kept
                // unchanged.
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
                        localIntent.setAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before sending, so receivers of PLAYLIST_LOADED can call
                        // getPlaylist.
                        setPlaylist(playlist);
                        localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(localIntent);

                    }

                } else {

                    // Broadcast intent saying playlist not loaded
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the cause of the failure, such as STALE, NOT_FOUND or ERROR_LOADING.
                    localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
                    localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);

                }

            }

        } else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.EXPAND".equals(action)) {

            // Written first, so isExpanding is true even when no playlist is held and the branch
            // ends at once.
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = getPlaylist();

            if (playlist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);

            } else {

                // Saved now because the local playlist may turn null, yet error broadcasts still
                // report this id.
                String playlistId = playlist.getId();

                // Resource ids of string arrays, each 0 when the extra is absent.
                int filesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);

                int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);

                int descrsResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                int typesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");

                // True for a null filename when the flag is set, in which case savePlaylist ends
                // in ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Catches only a CANCEL that came earlier; one arriving during expansion is
                // detected after building.
                if (cancelled) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.getId());

                    return;

                } else if (playlist != null) {

                    Resources res = getResources();

                    if (res != null) {

                        // The builder copies the current playlist's id, name, description, image
                        // URL, link and tracks, receives the four arrays through expand, and
                        // build's result replaces the local playlist.
                        playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());

                        if (playlistExpander != null) {

                            // getStringArray throws Resources.NotFoundException for an id that is
                            // not a string-array resource.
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

                // Checked after the build, so an expansion cancelled midway is neither published
                // nor saved.
                if (playlistExpander != null && playlistExpander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);

                } else if (playlist != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {

                        // Broadcast intent saying playlist expanded
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setPlaylist(playlist);
                        localIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(localIntent);

                    }

                    // The save runs after PLAYLIST_EXPANDED is sent and sends its own SAVED or
                    // ERROR broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);

                }

            }

        } else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.SAVE".equals(action)) {

            // savePlaylist writes SAVING again, or ERROR_SAVING if no playlist is held or the
            // filename is missing.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = getPlaylist();

            String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");

            savePlaylist(playlist, filename);

        } else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.CANCEL".equals(action)) {

            // Cancelling is handled in onStartCommand()

        }

    }

    /**
     * Called on the main thread when each intent arrives, before queuing, which lets a CANCEL
     * reach a job already running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.CANCEL".equals(action)) {

                // The flag covers a cancel that arrives before any helper has been created.
                cancelled = true;

                if (playlistStorage != null) {
                    // Marks the store even during a save, which onDestroy would have spared.
                    playlistStorage.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Requests the stop that ends in onDestroy.
                stopSelf();

            }

        }

        // The CANCEL intent is queued like any other and reaches onHandleIntent, whose CANCEL
        // branch is empty.
        return super.onStartCommand(intent, flags, startId);

    }

}
