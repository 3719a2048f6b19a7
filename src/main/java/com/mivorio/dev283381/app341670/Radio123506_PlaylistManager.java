/*
 * Handles playlist load, expand and save requests one after another on an IntentService worker
 * thread and announces each result by broadcast. Loading goes through PlaylistStore and keeps the
 * stored playlist only if its timestamp is within a maximum age. Expanding feeds the current
 * playlist and four string-array resources to PlaylistExpander and can save the result. The
 * accepted playlist lives in a static field read and written through getPlaylist and setPlaylist,
 * and each step records a PlaylistStatus in a field and in private shared preferences so
 * readStatus can report progress to other components. A cancel request is acted on in
 * onStartCommand, which flags the active store or expander and stops the service, while the worker
 * checks those flags after its long calls return.
 */
package com.mivorio.dev283381.app341670;

import android.app.AlarmManager;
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
public class Radio123506_PlaylistManager extends IntentService {
    // actions this IntentService can perform
    public static final String ACTION_LOAD = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.LOAD";
    /**
     * Works on the playlist already held in the shared static field, which a load, an earlier
     * expansion or setPlaylist has to provide first.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.SAVE";
    // actions that may be requested via onStartCommand
    // but which will not be "serviced" by onHandleIntent because
    // the intentservice thread will be busy with another action
    public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.CANCEL";

    // parameters
    public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
    /**
     * Optional long extra for ACTION_LOAD; onHandleIntent falls back to one day when it is
     * missing, and zero or a negative value disables the age check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four res-id extras each name a string-array resource for ACTION_EXPAND; a missing one
     * reads as 0, which is not a valid resource ID, so every one of them needs a value.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean extra for ACTION_EXPAND; the save also depends on EXTRA_FILENAME, and an empty
     * filename turns it off.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // broadcasts and their parameters
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load produces no playlist, such as a stale or missing stored copy; EXTRA_STATUS
     * names which.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries PlaylistStatus.name() of the status field as it stands when the not-loaded or error
     * broadcast is created.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * One action for all failures and cancellations; EXTRA_STATUS distinguishes them, with
     * EXTRA_FILENAME or EXTRA_PLAYLIST_ID added when available.
     */
    public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.ERROR";

    /**
     * Latest store used to load or save; volatile because onStartCommand and onDestroy, on the
     * main thread, mark it cancelled while the worker holds it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Expander of the latest ACTION_EXPAND, held here so the main thread can cancel it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirror of the status last passed to writeStatus; broadcastError reads it, so the status has
     * to be written before an error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it survives this service instance and getPlaylist callers can read it; only a
     * successful load or expansion replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Raised by a cancel request and not cleared afterwards in this instance, so a load or
     * expansion handled later finishes as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Preference file holding the status, letting readStatus answer without a reference to this
     * service.
     */
    private static final String PLAYLISTMANAGER_SHARED_PREFS = "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager";
    private static final String PLAYLISTMANAGER_STATUS_PREF = "STATUS";

    public Radio123506_PlaylistManager() {
        // Name used for the IntentService worker thread.
        super("Radio123506_PlaylistManager");
    }

    /**
     * Gives the shared playlist from the last successful load or expansion or from setPlaylist, or
     * null if none has happened yet.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    /**
     * Returns the stored playlist only when it is fresh, otherwise null with the reason in the
     * status. Taking the default limit of 86,400,000 ms, a playlist stored two hours ago has age
     * 7,200,000 and comes back with status FRESH; an age of 90,000,000, or a timestamp ahead of
     * now, yields STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // Each call makes its own store and puts it in the field before loading, so a cancel
        // arriving mid-load can mark it.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Read before load so the reading time is not added to the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // When the store was cancelled or failed without an exception, no status is
                // written here and it remains LOADING from onHandleIntent.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long playlistAge = now - playlistStore.timestamp;
                    // A limit of zero or less accepts every age; a negative age, meaning a
                    // timestamp in the future, counts as stale.
                    if (maxAgeMilliSecs > 0L && (playlistAge < 0L  || playlistAge > maxAgeMilliSecs )) {
                        // signal stale
                        writeStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        // signal fresh
                        writeStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file becomes NOT_FOUND, not a load error; this catch must sit before
                // the IOException one since FileNotFoundException extends it.
                writeStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    // methods that indicate current status
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads back the status persisted by writeStatus so any component with a context can check
        // progress; it is UNKNOWN until something is stored, and valueOf needs the stored text to
        // equal a PlaylistStatus constant name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLISTMANAGER_SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLISTMANAGER_STATUS_PREF)) {
                status = PlaylistStatus.valueOf(prefs.getString(PLAYLISTMANAGER_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    /**
     * True only during an expansion, judged from the persisted status because a static method has
     * no access to the instance field.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    /**
     * Tells from the persisted status whether a load or an expansion is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Tells from the persisted status whether a save or an expansion is running; an expansion is
     * included because it can finish with a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Sets the shared playlist directly so a following ACTION_SAVE or ACTION_EXPAND uses a
     * playlist the caller supplies.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * Saves the playlist to filename with a fresh PlaylistStore and broadcasts
     * BROADCAST_PLAYLIST_SAVED with the filename; when the playlist is null, the filename is null
     * or empty, or the write throws, it sets ERROR_SAVING and broadcasts an error instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            writeStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy finds it, and onDestroy does not mark it while the
            // status is SAVING.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    writeStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    writeStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    /**
     * Updates the field and the preference together; commit waits until the value is stored, so
     * readStatus elsewhere sees it after this returns.
     */
    private void writeStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLISTMANAGER_STATUS_PREF, status.name());
                editor.commit();
            }
        }
    }
    /**
     * Broadcasts BROADCAST_PLAYLIST_ERROR with the current status field and adds the filename and
     * playlist ID only when they are not null, so either may be missing for receivers.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * On destruction, pending or running work is marked cancelled. The store is skipped while the
     * status is SAVING so an ongoing save is not flagged, whereas a pending or running expander is
     * cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    // The state is set directly; the worker sees it through isCancelled after load
                    // returns.
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Every path of the load, expand and save actions writes a status and sends one or
            // more broadcasts; a queued ACTION_CANCEL has no effect here.
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding is true for the entire load.
                writeStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to AlarmManager.INTERVAL_DAY, 86,400,000 ms, when no limit is given.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if (filename == null || "".equals(filename)) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Tested after load returns because a cancel can only raise the flag or mark
                    // the store during the load; an expander cancelled in an earlier expansion
                    // also makes this load count as cancelled.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load changes the shared playlist, so after a
                                // failure the previous one remains.
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Covers a stale, missing, unreadable or failed store; EXTRA_STATUS
                            // holds the status loadPlaylist left behind, for example STALE or
                            // NOT_FOUND.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the checks that follow, so isExpanding and isSavingOrExpanding stay
                // true until a final status is written.
                writeStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                // With no playlist to expand, the error broadcast carries no filename and no ID.
                if (playlist == null) {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {
                    String playlistID = playlist.getId();
                    int filesResId;
                    int titlesResId;
                    int descriptionsResId;
                    int trackTypesResId;
                    String filename;
                    boolean save;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save requires the extra to be true and a non-empty filename; a null
                    // filename still passes here and savePlaylist then reports ERROR_SAVING.
                    save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before this request began stops it here, before any
                    // resources are read.
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Put in the field before the long expand call so onStartCommand
                                // or onDestroy can cancel it.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    // Each ID has to refer to a string-array resource, since
                                    // getStringArray throws Resources.NotFoundException for any
                                    // other.
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Transfers description, image URL and category from the
                                    // current playlist to an expander built with its ID and name,
                                    // then expands the four parallel arrays and builds the result.
                                    expandedPlaylist = expander.setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl())
                                            .setCategory(playlist.getCategory())
                                            .expand(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancel applied to the expander while expand ran is only seen here, once
                    // the call returns.
                    if (expander != null && expander.isCancelled()) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        if (expandedPlaylist != null) {
                            writeStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replacing the shared playlist before sending means a receiver
                                // calling getPlaylist gets the expanded one.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save follows the expanded broadcast, so the status moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // When build returns null, the error carries the original playlist ID.
                            writeStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the playlist shared at this point; savePlaylist reports an error when none
                // is set or the filename is missing.
                writeStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
    /**
     * ACTION_CANCEL is handled here as soon as it arrives, instead of waiting
     * behind the intent being handled by onHandleIntent; it flags the running
     * load or expansion as cancelled and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Executed on the main thread, so these can be set while the worker is still
                // inside load or expand.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels again any work still pending or
                // running.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, where a cancel intent that arrives
        // is ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
