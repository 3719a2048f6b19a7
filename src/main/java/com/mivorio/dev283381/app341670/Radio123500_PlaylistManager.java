/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome through broadcasts whose actions carry the
 * Radio123500 prefix. The playlist lives in a static field that other code reaches through
 * getPlaylist and setPlaylist. LOAD and EXPAND replace it on success, while EXPAND and SAVE read
 * it. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so static helpers such as isLoadingOrExpanding can query progress from any
 * Context. CANCEL is picked off in onStartCommand on the main thread, which flags the active
 * PlaylistStore or PlaylistExpander and stops the service; onDestroy also cancels tasks still
 * pending or running, except a store while the status is SAVING.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//---------------------------------------------------------------------------------------------
public class Radio123500_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any one service instance and is visible to getPlaylist callers;
     * written on LOAD or EXPAND success and by setPlaylist, read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Most recent PlaylistStore, replaced by each load or save; volatile because onStartCommand
     * and onDestroy run on the main thread and set its state while the worker thread may be using
     * it.
     */
    private volatile PlaylistStore store;
    /**
     * Expander from the latest EXPAND job, kept so a CANCEL or onDestroy can call cancel() on it
     * from the main thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set to true by a CANCEL action; once set it stays true for the rest of this instance's life
     * and is checked after a load and before an expand.
     */
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus, kept in memory so broadcasts can attach its name without
     * reading preferences back.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //---------------------------------------------------------------------------------------------
    public Radio123500_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio123500_PlaylistManager");
    }

    //---------------------------------------------------------------------------------------------
    /** @see android.app.Service#onCreate() */
    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
    }

    //---------------------------------------------------------------------------------------------
    static Playlist getPlaylist() {
        // Null until a successful LOAD or EXPAND, or a setPlaylist call, has stored a playlist.
        return currentPlaylist;
    }

    //---------------------------------------------------------------------------------------------
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        // A new store for each load, assigned to the field before loading so a CANCEL arriving
        // mid-load can mark this same store cancelled.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load, so the time spent reading the file does not count toward
                // the file's age.
                long now = System.currentTimeMillis();

                // Load the playlist file into the store...
                store.load(this, filename);

                // We can examine the store to see if it has failed or been cancelled to discover
                // the operation's success (or not)...
                if (!store.isCancelled() && !store.isFailed()) {

                    // Decide whether we should use this file's contents as a Playlist
                    long age = now - store.timestamp;
                    // With the default maxAge of 86,400,000 ms, a file whose timestamp is
                    // 3,600,000 ms old is used (FRESH), while one 90,000,000 ms old is STALE. A
                    // maxAge of 0 or less accepts any age; a negative age, meaning a timestamp
                    // later than now, is rejected whenever maxAge is positive.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {

                        // Retrieve parsed playlist from this successfully loaded store
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        // A stale file yields a null playlist, so the caller sends
                        // PLAYLIST_NOT_LOADED carrying STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must stay ahead of the IOException catch because FileNotFoundException is a
                // subclass of it; a missing file is reported as NOT_FOUND without a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null for stale, missing, unreadable, failed or cancelled loads; a failed or cancelled
        // store that threw nothing leaves the status at LOADING.
        return playlist;
    }

    //---------------------------------------------------------------------------------------------
    static PlaylistStatus getStatus(ContextWrapper cw) {
        // UNKNOWN is returned when nothing has been stored yet under this preference file.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name; setStatus only writes name() values.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------
    static void setPlaylist(Playlist playlist) {
        // Lets other components install a playlist for a later EXPAND or SAVE without loading it
        // from a file.
        currentPlaylist = playlist;
    }

    //---------------------------------------------------------------------------------------------
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null filename or an empty filename skips the store entirely and falls
        // through to the ERROR_SAVING report below.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Assigned to the field so onDestroy can see it; because the status is SAVING at this
            // point, onDestroy leaves this store running.
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            Intent broadcastIntent = null;
            try {

                // Store the playlist in a file
                store.save(this, filename);

                // ...on success, inform any listeners
                setStatus(PlaylistStatus.SAVED);
                // Built only after save returns without an exception, so PLAYLIST_SAVED follows a
                // completed save call.
                broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);

                // Returns early so the success path does not fall into the ERROR_SAVING report
                // below.
                return;

            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        // Reached for invalid arguments or an IOException from save; the error broadcast includes
        // the filename only when it is non-null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    //---------------------------------------------------------------------------------------------
    private void setStatus(PlaylistStatus status) {
        // Updates the in-memory copy first, then persists the name under key "STATUS" so getStatus
        // can read it through any Context.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor spe = prefs.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                // commit() writes to storage before returning; this runs on the worker thread, so
                // the main thread is not blocked.
                spe.commit();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private void broadcastError(String filename, String playlistId) {
        // Shared error report; its STATUS extra is the status set just before the call, so
        // receivers can tell which operation failed and how.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    //---------------------------------------------------------------------------------------------
    static boolean isExpanding(ContextWrapper cw) {
        // Reads the persisted value, so it reflects the last recorded step even when asked from
        // another component.
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    //---------------------------------------------------------------------------------------------
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // True while a LOAD or EXPAND job has recorded its start but not yet its outcome.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    //---------------------------------------------------------------------------------------------
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // True while a save or expansion has recorded its start but not yet its outcome.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //---------------------------------------------------------------------------------------------
    /** @see android.app.Service#onDestroy() */
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // A store is left to finish when the status is SAVING; any other pending or running store
        // is marked CANCELLED directly through its state field.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        // An expander still pending or running is cancelled before the service is torn down.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------
    /** @see android.app.IntentService#onHandleIntent(Intent) */
    //---------------------------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService calls this on its worker thread with one queued intent at a time; a null
        // intent does nothing.
        if (intent != null) {

            String action = intent.getAction();
            if ("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.action.LOAD".equals(action)) {
                //-------------------------------------------------------------------------
                // Load operation
                //-------------------------------------------------------------------------

                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 hours: 24*60*60*1000 = 86,400,000 ms, which fits
                // in an int before being widened to long.
                long maxAge = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);

                // A missing or empty filename skips loading and reports ERROR_LOADING instead.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is tested first, so a playlist parsed before a CANCEL arrived
                    // is discarded rather than announced; the expander test also catches an
                    // expander cancelled earlier in this instance.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Operation cancelled...
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // ...on Load success, inform any listeners.
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only here, so a failed or cancelled
                            // load leaves the previous one in place.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without cancellation; STATUS
                        // carries what it recorded, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The status is set before broadcastError so its STATUS extra reads
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.action.EXPAND".equals(action)) {
                //-------------------------------------------------------------------------
                // Expand operation
                //-------------------------------------------------------------------------
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the current Playlist with data from resources.
                Playlist playlist = currentPlaylist;
                // EXPAND needs a playlist already set by LOAD, an earlier EXPAND or setPlaylist;
                // with none it reports ERROR_EXPANDING without an id.
                if (playlist != null) {
                    // The id is captured before playlist is replaced or cleared, so cancel and
                    // error broadcasts can still name the playlist.
                    String playlistId = playlist.getId();

                    Resources res;
                    // Each of the four extras should hold a string-array resource id; 0 is used
                    // when an extra is absent.
                    int filesId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                    // A save is requested only when this test passes and SAVE_AFTER_EXPANDING is
                    // true; a missing filename also passes this test, and savePlaylist then
                    // reports ERROR_SAVING for it.
                    boolean save = !"".equals(filename);
                    save = save && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL received before this point ends the job here, before any resources
                    // are read or an expander is made.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;

                    } else if (playlist != null && (res = getResources()) != null) {

                        // Start the expander from the current Playlist's id and name...
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                        if (expander != null) {

                            // The arrays are read on the worker thread just before expansion; a
                            // CANCEL during expand shows up through expander.isCancelled() below.
                            String[] files = res.getStringArray(filesId);
                            String[] titles = res.getStringArray(titlesId);
                            String[] descriptions = res.getStringArray(descriptionsId);
                            String[] trackTypes = res.getStringArray(trackTypesId);

                            // Build a new Playlist using text information from resources...
                            playlist = expander
                                    .setDescription(playlist.getDescription())
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();
                        } else {
                            playlist = null;
                        }

                    } else {
                        playlist = null;
                    }

                    // Tested before success, so an expansion cancelled midway is reported as
                    // CANCELLED_EXPANDING with the id captured earlier, since playlist may by now
                    // be the built result or null.
                    if (expander != null && expander.isCancelled()) {
                        // Operation cancelled...
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // ...on success, inform any listeners.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so
                            // receivers calling getPlaylist see the expanded one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);

                            // ...if requested, save the expanded Playlist in a file...
                            if (save) {
                                // Runs after PLAYLIST_EXPANDED has been sent and moves the status
                                // from EXPANDED to SAVING, then SAVED or ERROR_SAVING.
                                savePlaylist(playlist, filename);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // With no current playlist, both the filename and id extras are left out of
                    // the error broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.action.SAVE".equals(action)) {
                //-------------------------------------------------------------------------
                // Save operation
                //-------------------------------------------------------------------------
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                // Saves whatever shared playlist is current; a null playlist or filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            }
            // Cancel actions are handled in onStartCommand()
        }
    }

    //---------------------------------------------------------------------------------------------
    /** @see android.app.Service#onStartCommand(Intent, int, int) */
    //---------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancellations go through onHandle, so pick them off here to have them immediately
        // acted upon...
        if (intent != null) {
            // This runs on the main thread, ahead of the worker queue, so a CANCEL can reach a job
            // that is already running.
            String action = intent.getAction();
            if ("com.mivorio.dev283381.app341670.Radio123500.PlaylistManager.action.CANCEL".equals(action)) {
                // Set before flagging the tasks so the worker sees it at its next check even if no
                // store or expander exists yet.
                cancelled = true;
                if (store != null) {
                    // Writes the store's state field directly; unlike onDestroy, a store that is
                    // saving is flagged here too.
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() asks the service to stop, which leads to onDestroy; the CANCEL intent
                // is still handed to super below, and onHandleIntent matches no branch for it.
                stopSelf();
            }
        }

        // Have the super class perform its functions
        return super.onStartCommand(intent, flags, startId);
    }
}
