/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. A load reads a stored playlist through PlaylistStore and
 * accepts it only if it is younger than a maximum age. An expansion builds a new playlist from the
 * current one plus four string-array resources through PlaylistExpander, and may then save it. The
 * result is kept in a static field that others reach through getPlaylist and setPlaylist, and each
 * step writes a PlaylistStatus both to a field and to private shared preferences, so readStatus
 * can be polled from outside. Cancel requests are handled by onStartCommand, which flags the
 * running store or expander and stops the service; the worker checks those flags after each long
 * call returns.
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
public class Radio123505_PlaylistManager extends IntentService {
    // actions this IntentService can perform
    public static final String ACTION_LOAD = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.LOAD";
    /**
     * Expansion reads the playlist already held in the shared static field, so a load, an earlier
     * expansion or setPlaylist must have supplied one first.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.SAVE";
    // actions that may be requested via onStartCommand
    // but which will not be "serviced" by onHandleIntent because
    // the intentservice thread will be busy with another action
    public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.CANCEL";

    // parameters
    public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
    /**
     * Optional long extra for ACTION_LOAD; when it is absent onHandleIntent uses one day, and a
     * value of zero or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Each of the four res-id extras names a string-array resource for ACTION_EXPAND and defaults
     * to 0 when missing, which is not a valid resource ID, so all four need to be set.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean extra for ACTION_EXPAND; saving after expansion also needs EXTRA_FILENAME, and an
     * empty filename switches it off.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // broadcasts and their parameters
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist, for example because the stored copy is stale or
     * missing; it carries EXTRA_STATUS naming the reason.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Holds PlaylistStatus.name() of the status field at the moment the error or not-loaded
     * broadcast is built.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Shared by every failure and cancellation path; receivers tell them apart through
     * EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when those are known.
     */
    public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.ERROR";

    /**
     * Most recent store used for a load or save; volatile because onStartCommand and onDestroy run
     * on the main thread and mark it cancelled while the worker is using it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Expander from the latest ACTION_EXPAND, kept in a field so the main thread can cancel it in
     * the same way.
     */
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status written by writeStatus; broadcastError reads this field,
     * so the status must be written before an error is broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives this service instance and is visible to getPlaylist
     * callers; a load or expansion replaces it only on success.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by a cancel request; once true it stays true for this instance, and any load or
     * expansion still handled afterwards ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Preference file that stores the status so readStatus can report it without a reference to
     * this service.
     */
    private static final String PLAYLISTMANAGER_SHARED_PREFS = "com.mivorio.dev283381.app341670.Radio123505.PlaylistManager";
    private static final String PLAYLISTMANAGER_STATUS_PREF = "STATUS";

    public Radio123505_PlaylistManager() {
        // Name given to the IntentService worker thread.
        super("Radio123505_PlaylistManager");
    }

    /**
     * Returns the shared playlist from the last successful load or expansion or from setPlaylist;
     * null until one of these has happened.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    /**
     * Loads the stored playlist and returns it only when fresh, otherwise null with the reason
     * left in the status. With the default one-day limit (86,400,000 ms), a timestamp two hours
     * before now gives an age of 7,200,000, so the playlist is returned and the status becomes
     * FRESH; an age of 90,000,000, or a timestamp later than now, gives STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // A new store per call, assigned to the field before loading so a cancel request arriving
        // during the load can reach it.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before load, so the time spent reading does not count toward the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A store that was cancelled or failed without throwing writes no status here, so
                // the status stays LOADING as set by onHandleIntent.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long playlistAge = now - playlistStore.timestamp;
                    // A non-positive limit accepts any age; a negative age means the stored
                    // timestamp lies in the future and is treated as stale.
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
                // A missing file is reported as NOT_FOUND rather than as a load error; this catch
                // has to precede the IOException one because FileNotFoundException is its
                // subclass.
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
        // Reads the status persisted by writeStatus, so any component with a context can poll it;
        // the result is UNKNOWN until a status has been stored, and valueOf needs the stored text
        // to match a PlaylistStatus constant name exactly.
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
     * True only while an expansion is under way, judged from the persisted status rather than the
     * instance field, which a static method cannot see.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    /**
     * Reports from the persisted status whether a load or an expansion is currently in progress.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Reports from the persisted status whether a save or an expansion is in progress; an
     * expansion counts because it may end with a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Replaces the shared playlist directly, so a later ACTION_SAVE or ACTION_EXPAND works on a
     * playlist supplied by the caller.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * Writes the playlist to filename through a new PlaylistStore and sends
     * BROADCAST_PLAYLIST_SAVED with the filename; a null playlist, a null or empty filename, or a
     * write that throws instead sets ERROR_SAVING and sends an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            writeStatus(PlaylistStatus.SAVING);
            // Assigned to the field so this is the store onDestroy sees; onDestroy leaves it
            // unmarked while the status is SAVING.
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
     * Keeps the field and the preference in step; commit blocks the worker until the value is
     * stored, so readStatus elsewhere sees it once this returns.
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
     * Sends BROADCAST_PLAYLIST_ERROR with the current status field; the filename and playlist ID
     * extras are added only when not null, so receivers must allow either to be absent.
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
     * When the service is destroyed, pending or running work is marked cancelled. A store in use
     * while the status is SAVING is left alone so a save in progress is not flagged; a pending or
     * running expander is cancelled regardless of status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    // Sets the state directly; the worker notices it through isCancelled once load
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
            // Each of the load, expand and save actions writes a status and sends at least one
            // broadcast on every path; a queued ACTION_CANCEL does nothing here.
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written first so isLoadingOrExpanding reports true for the whole load.
                writeStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (AlarmManager.INTERVAL_DAY, 86,400,000 ms) when the caller
                // gives no limit.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if (filename == null || "".equals(filename)) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after load returns, since a cancel can only set the flag or mark the
                    // store while the load runs; a cancelled expander left from an earlier
                    // expansion also makes this load count as cancelled.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist changes only here on success, so a failed
                                // load keeps the previous one.
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Reached for a stale, missing, unreadable or failed store;
                            // EXTRA_STATUS carries whatever status loadPlaylist left, such as
                            // STALE or NOT_FOUND.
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
                // Written before the checks below, so isExpanding and isSavingOrExpanding report
                // true until a final status replaces it.
                writeStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                // Without a playlist there is nothing to expand, so the error broadcast carries
                // neither filename nor ID.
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
                    // Saving needs the extra set to true and a filename that is not empty; a null
                    // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
                    save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this request started ends it here, before any
                    // resources are read.
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before the long expand call so
                                // onStartCommand or onDestroy can cancel it.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    // Each ID must name a string-array resource; getStringArray
                                    // throws Resources.NotFoundException otherwise.
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Copies description, image URL and category from the current
                                    // playlist onto an expander created with its ID and name, then
                                    // expands the four parallel arrays and builds the result.
                                    expandedPlaylist = expander.setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl())
                                            .setCategory(playlist.getCategory())
                                            .expand(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancel that hit the expander during expand is detected here, after the
                    // call returns.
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
                                // The shared playlist is replaced before sending, so a receiver
                                // calling getPlaylist gets the expanded one.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving runs after the expanded broadcast, so the status goes
                            // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // A null build result is reported with the original playlist ID.
                            writeStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is shared at this moment; savePlaylist reports an error
                // if there is none or the filename is missing.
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
                // This runs on the main thread, so it can set these while the worker is still
                // inside load or expand.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for work
                // still pending or running.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent; any cancel intent that reaches it
        // there is ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
