/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a stored playlist and checks
 * its age, EXPAND builds a new playlist from the current one plus four string-array resources, and
 * SAVE writes the current playlist to a file. Each LOAD, EXPAND and SAVE records a PlaylistStatus
 * both in a volatile field and in a private SharedPreferences file, which the static getStatus and
 * isX helpers read back for other components. Results go out as broadcasts. The static
 * currentPlaylist links the steps: a successful LOAD or EXPAND sets it, and EXPAND and SAVE read
 * it, so EXPAND needs an earlier LOAD or a setCurrentPlaylist call.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123480_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance and by callers of getCurrentPlaylist and
     * setCurrentPlaylist. A playlist published by one request stays available to later EXPAND and
     * SAVE requests.
     */
    private static Playlist currentPlaylist;

    /**
     * Holds the store in use so that the main-thread callbacks onStartCommand and onDestroy can
     * mark it cancelled while the worker thread runs it. volatile makes that write visible across
     * threads.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and not cleared here, so every later LOAD or EXPAND in this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value set by setStatus. Broadcasts copy it into their STATUS extra, and
     * onDestroy checks it to let a save finish.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio123480_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Radio123480_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only for a file that loads without cancel or failure and is young enough.
     * Otherwise it returns null, with the reason in status as FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING. A cancel or failure reported without an exception sets no status, so it stays
     * LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Put in the field first so that a CANCEL during the load can mark it.
        playlistFile = new PlaylistStore();

        if (playlistFile != null)
        {
            try
            {
                // Captured before reading, so a slow load does not add to the file's age.
                long now = System.currentTimeMillis();

                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.isFailed())
                {
                    long ageOfFile = now - playlistFile.timestamp;

                    // A max age of zero or less disables the check. With the default limit of
                    // 86400000 ms, a file written 3 hours ago has age 10800000 ms and is FRESH,
                    // one written 30 hours ago has age 108000000 ms and is STALE, and a future
                    // timestamp gives a negative age and is STALE too.
                    if (maxAgeMillisecs <= 0
                        || (ageOfFile >= 0 && ageOfFile <= maxAgeMillisecs))
                    {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // No playlist is returned, and the caller reports STALE through
                        // PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // Reported by the caller through PLAYLIST_NOT_LOADED with NOT_FOUND, not as an
                // ERROR broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
                // A missing file is not treated as an error
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The caller reports this through PLAYLIST_NOT_LOADED with ERROR_LOADING in
                // STATUS.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Reads the status from the private preferences file that setStatus writes, so other
     * components can poll without binding. Returns UNKNOWN if nothing is stored yet. The file
     * persists, so the last run's final status is returned even when the service is not running.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager",
                IntentService.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the file name. A null
     * playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING and an
     * ERROR broadcast. The return after success is what skips that path.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist != null
                && filename != null
                && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field makes onDestroy and CANCEL act on this save instead of an
            // earlier load.
            playlistFile = new PlaylistStore(playlist);

            if (playlistFile != null)
            {
                try
                {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent saveComplete = new Intent();
                    saveComplete.setAction("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saveComplete.addCategory(Intent.CATEGORY_DEFAULT);
                    saveComplete.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saveComplete);

                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and persists the name with commit(), which writes synchronously. A broadcast
     * sent right after already finds the new value through getStatus. Must run before
     * broadcastError, which reads the field.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager",
                IntentService.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status. The file name and playlist ID extras appear only when
     * non-null, so receivers must treat them as optional.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        Intent expansionComplete = new Intent();
        expansionComplete.setAction("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.broadcast.ERROR");
        expansionComplete.addCategory(Intent.CATEGORY_DEFAULT);
        expansionComplete.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            expansionComplete.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);

        if (playlistId != null)
            expansionComplete.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(expansionComplete);
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both return true during an
     * expansion.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Cancel pending file I/O unless the playlist is being saved.
        if (status != PlaylistStatus.SAVING
            && playlistFile != null
            && (playlistFile.isPending() || playlistFile.isRunning()))
        {
            playlistFile.state = TaskState.CANCELLED;
        }

        // The expander is cancelled on destroy regardless of status, unlike the store.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
                playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, handling queued intents one at a time. Each action sets its
     * in-progress status first and then sends one outcome broadcast. A successful expansion that
     * asks for a save also runs savePlaylist, which adds its own broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, that is 24 hours, when no max age is given.
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A missing or empty file name fails before any store is created.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Checked after the load returns. A CANCEL received meanwhile makes the
                    // outcome CANCELLED_LOADING, and any loaded playlist is discarded instead of
                    // published.
                    if (!cancelled
                        && (playlistFile == null || !playlistFile.isCancelled())
                        && (playlistExpander == null || !playlistExpander.isCancelled()))
                    {
                        if (playlist == null)
                        {
                            // Sent for STALE, NOT_FOUND, ERROR_LOADING, or a store failure that
                            // left LOADING in place. Receivers tell these apart by the STATUS
                            // extra.
                            Intent playlistNotLoaded = new Intent();
                            playlistNotLoaded.setAction("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoaded.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoaded.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistNotLoaded);
                        }
                        else
                        {
                            if (playlist != null)
                            {
                                Intent loadComplete = new Intent();
                                loadComplete.setAction("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadComplete.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before broadcasting so that receivers reading
                                // getCurrentPlaylist get this playlist.
                                currentPlaylist = playlist;
                                loadComplete.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadComplete);
                            }
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                }
            }
            else if ("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Read from the shared field. With none set, the request ends in ERROR_EXPANDING
                // and the ERROR broadcast has no playlist ID.
                Playlist playlistToExpand = currentPlaylist;

                if (playlistToExpand != null)
                {
                    final String playlistIdToExpand = playlistToExpand.getId();

                    // All four default to 0 and go straight to getStringArray, so an EXPAND intent
                    // must carry every array resource ID.
                    int filesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveAfterExpandingFileName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                    // Only the empty string is excluded. A missing file name with the flag set
                    // still triggers savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveAfterExpandingFileName)
                            && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel seen before expansion ends the request here with
                    // CANCELLED_EXPANDING and the source playlist ID. No expander is created and
                    // nothing else is broadcast.
                    if (cancelled)
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }
                    else if (playlistToExpand != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // Kept in the field so that a CANCEL during expand reaches it through
                            // onStartCommand.
                            playlistExpander = new PlaylistExpander(
                                    playlistToExpand.getId(),
                                    playlistToExpand.getName());

                            if (playlistExpander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Built from the source's ID and name, with its tracks, category,
                                // description and image URL copied in before expand takes the four
                                // arrays.
                                playlist = playlistExpander
                                        .withTracks(playlistToExpand.getTracks())
                                        .setCategory(playlistToExpand.getCategory())
                                        .setDescription(playlistToExpand.getDescription())
                                        .setImageUrl(playlistToExpand.getImageUrl())
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // After expansion only the expander's own cancelled state is checked. A CANCEL
                    // arriving during expand reaches the expander through onStartCommand, and any
                    // returned playlist is then dropped in favour of CANCELLED_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistIdToExpand);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            Intent expansionComplete = new Intent();
                            expansionComplete.setAction("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expansionComplete.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so that receivers and a later SAVE see the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            expansionComplete.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expansionComplete);
                        }

                        // Runs in the same call after EXPANDED is broadcast, so the save's own
                        // broadcast follows it.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, saveAfterExpandingFileName);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistIdToExpand);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.action.SAVE".equals(action))
            {
                // Setting SAVING before the argument checks keeps onDestroy from cancelling the
                // store. Bad arguments still end in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String saveFileName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                savePlaylist(Radio123480_PlaylistManager.getCurrentPlaylist(), saveFileName);
            }
            else if ("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread when an intent arrives, before it is queued for onHandleIntent,
     * which lets a CANCEL reach work already in progress. Other actions pass through to
     * IntentService unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev283381.app341670.Radio123480.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;

                if (playlistFile != null)
                    playlistFile.state = TaskState.CANCELLED;

                if (playlistExpander != null)
                    playlistExpander.cancel();

                // Leads to onDestroy, which repeats the cancel for any store or expander still
                // pending or running.
                stopSelf();
            }
        }

        // CANCEL is still queued and later reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
