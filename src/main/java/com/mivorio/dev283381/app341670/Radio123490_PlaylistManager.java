/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action. LOAD reads a PlaylistStore from a file and rejects it when
 * it is older than a maximum age. EXPAND rebuilds the current playlist through a PlaylistExpander
 * fed by four string-array resources, and SAVE writes the current playlist through a new
 * PlaylistStore. Each outcome is persisted by setStatus in a private SharedPreferences file, which
 * the static is* helpers read from other components, and is reported by a broadcast whose action
 * names this class. A CANCEL intent is handled on the main thread in onStartCommand, which flags
 * the service and the running task before stopping it.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio123490_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by static callers. It is written on the worker thread after a
     * successful load or expansion and by setCurrentPlaylist, and it is the input to EXPAND and
     * SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile, like the fields below, because onStartCommand and onDestroy read these on the main
     * thread while onHandleIntent writes them on the worker thread. It holds the last expander
     * created, so a later LOAD also sees its cancelled state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Replaced by each load or save, so cancellation targets the most recent store.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * In-memory copy of the last value given to setStatus. broadcastError and the not-loaded
     * broadcast read it, so the status must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared. After that, every EXPAND on this instance
     * stops before any resources are read.
     */
    private volatile boolean cancelled;

    public Radio123490_PlaylistManager() {
        // The name given to IntentService becomes the name of its worker thread.
        super("Radio123490_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Load a playlist from disk storage into memory.
     * @param filename Name of the file to load.
     * @param maxAge Maximum age in milliseconds to consider the playlist fresh; zero or less disables the check.
     * @return Playlist object extracted from the file, or null if it could not be loaded or is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null unless the load succeeds and the file is fresh enough. A store that ends
        // cancelled or failed without throwing returns null and writes no status, which leaves the
        // LOADING value the caller set.
        Playlist playlist = null;

        long fileAge;
        long now;

        // Assigned to the field before loading, so a CANCEL that arrives during the read can mark
        // this store cancelled.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The clock is read before the load, so age is measured from when the request
                // started rather than after a slow read.
                now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    fileAge = now - playlistFile.timestamp;
                    // With the default maxAge of 86,400,000 ms, a timestamp 90,000,000 ms old
                    // gives STALE and no playlist, while one 3,600,000 ms old gives FRESH. A
                    // future timestamp makes fileAge negative and is also STALE. A maxAge of zero
                    // or less accepts any age.
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, kept apart from other I/O errors, which
                // become ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Uses the same preference file and key as setStatus, and a file with no STATUS entry
        // yields UNKNOWN. Stored values come only from status.name(), so valueOf maps them back to
        // the constant.
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }


    /**
     * Lets other components supply the playlist that a later EXPAND or SAVE works on. Nothing is
     * persisted or broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        Intent broadcastIntent;

        // A null playlist (for example, SAVE before any load) or a null or empty filename fails at
        // once with ERROR_SAVING and an error broadcast, which carries the filename when it is
        // present.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Written again here because the EXPAND path reaches this method with EXPANDED set. While
        // the status is SAVING, onDestroy leaves the store running.
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so a CANCEL handled in onStartCommand can mark this store cancelled.
        playlistFile = new PlaylistStore(playlist);
        if (playlistFile == null)
            return;

        try {
            playlistFile.save(this, filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVED is persisted before the broadcast, so a receiver that calls readStatus sees it.
        setStatus(PlaylistStatus.SAVED);

        broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Updates both the field and the persisted entry. commit writes synchronously on the worker
     * thread, so readStatus in other components sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the current status as well as either a filename or playlist ID
     * so the receiver knows which item resulted in the error.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers set the error status first. The filename and
        // playlist ID are added only when they are non-null.
        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status, not the field, so they work from any component
     * without a service instance. The value is whatever was last written, which can remain after
     * the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is marked cancelled only while it is pending or running and no save is in
        // progress, so a write already under way can finish. The expander is cancelled whenever it
        // is pending or running.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent;
        String filename;
        boolean saveAfterExpanding = false;

        if (intent != null) {
            final String action = intent.getAction();
            // LOAD requires FILENAME. MAX_AGE_MILLISECS defaults to 86,400,000 ms, which is one
            // day.
            if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loaded = loadPlaylist(filename, maxAge);

                // Stop here if the service or one of its tasks was cancelled.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                        expander != null && expander.isCancelled()) {
                    // The cancel check comes before the result is examined, so a playlist loaded
                    // just before cancellation is discarded and currentPlaylist stays unchanged.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (loaded != null) {
                    if (loaded != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, so a receiver that calls
                        // getCurrentPlaylist gets the new playlist.
                        currentPlaylist = loaded;
                        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS tells the receiver why nothing loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING from loadPlaylist, or LOADING when the store reported failure
                    // without throwing.
                    broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            else if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the static currentPlaylist, so a LOAD or setCurrentPlaylist must
                // come first. With no playlist it fails with ERROR_EXPANDING and an error
                // broadcast that carries no filename or ID.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistID = playlist.getId();
                Resources resources = null;
                // The four array IDs default to 0, which is not a valid resource ID, so callers
                // must supply each one for getStringArray to succeed.
                int filesResID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                // The flag is read unless the filename is empty. A null filename still lets the
                // flag be set, and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename))
                    saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist expanded;
                // The service flag is checked only once, before the expander is built. After that,
                // only the expander's own cancelled state can stop the result.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    expanded = null;
                    return;
                }
                else {
                    if (playlist != null)
                        resources = getResources();
                    if (resources == null) {
                        expanded = null;
                    } else {
                        expander = (playlist == null) ? null
                                : new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander == null)
                            expanded = null;
                        else {
                            String[] files;
                            String[] titles;

                            files = resources.getStringArray(filesResID);
                            titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypes = resources.getStringArray(trackTypesResID);

                            // The new playlist takes the current one's tracks, playlist mode and
                            // repeat mode. The four resource arrays are then passed to expand, and
                            // build produces the result.
                            expanded = expander.withTracks(playlist.getTracks())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A cancelled expander takes priority over any result, so currentPlaylist keeps
                // the unexpanded playlist. Otherwise a null result means ERROR_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expanded != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting, so a following SAVE or getCurrentPlaylist
                        // sees the expanded playlist.
                        currentPlaylist = expanded;
                        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // Saving runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
                    // first and then PLAYLIST_SAVED or ERROR. The status ends as SAVED or
                    // ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(expanded, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            }
            else if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.SAVE".equals(action)) {
                // Intents are handled one at a time, so this saves whatever earlier queued LOAD or
                // EXPAND intents left in currentPlaylist.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service was requested to cancel all remaining work and quit.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // This runs on the main thread before the intent is queued, so cancellation reaches work
        // already running on the worker thread. The CANCEL intent itself still goes to super and
        // is handled as a no-op.
        if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // Stopping the service leads to onDestroy, which cancels any store or expander that is
            // still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
