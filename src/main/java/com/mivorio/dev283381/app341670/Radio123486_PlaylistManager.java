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
 * An {@link IntentService} subclass for handling asynchronous task requests in a background thread.
 */
public class Radio123486_PlaylistManager extends IntentService
{
    // Actions this service handles
    private static final String ACTION_LOAD = "com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.CANCEL";

    /**
     * The extra keys have no Radio123486 part, so they are the same for every manager of this
     * kind. Only the actions and the broadcasts differ.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Prefix of the broadcast actions, also the name of the preferences holding the status
     */
    private static final String BROADCAST_SERVICE_NAME = "com.mivorio.dev283381.app341670.Radio123486.PlaylistManager";
    private static final String ACTION_PLAYLIST_LOADED = BROADCAST_SERVICE_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_SERVICE_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_SERVICE_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_SERVICE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = BROADCAST_SERVICE_NAME + ".broadcast.ERROR";
    /**
     * This is static, so the last loaded or expanded playlist outlives each service instance.
     * Every handler writes it before sending its broadcast.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Loads the playlist from a named file if it is not stale
     * @param filename The name of the file containing the playlist data
     * @param maxAgeMillis How long the file contents can last before invalid
     * @return The loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // Returns null when the file is missing, stale or unreadable, or when the store reports
        // cancelled or failed after load. The status is then NOT_FOUND, STALE or ERROR_LOADING, or
        // it stays LOADING in the last case.
        Playlist playlist = null;
        long millisNow;
        long millisThen;
        long age;

        // A new store is made for every load and kept in the field, so onStartCommand and
        // onDestroy can mark it CANCELLED from the main thread.
        playlistStore = new PlaylistStore();
        if (playlistStore != null)
        {
            try
            {
                millisNow = System.currentTimeMillis();
                // Open the file
                playlistStore.load(this, filename);

                // If neither cancelled nor failed
                if (!playlistStore.isCancelled() && !playlistStore.isFailed())
                {
                    // Make sure the data is fresh, unless maxAgeMillis <= 0
                    millisThen = playlistStore.timestamp;
                    // For example, with maxAgeMillis at 86400000 and a timestamp 90000000 ms old,
                    // the age is over the limit, so the result is STALE and null. A negative age,
                    // from a timestamp later than now, is also STALE.
                    age = millisNow - millisThen;

                    if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
                    {
                        //Update status
                        playlist = playlistStore.getPlaylist(this);
                        // FRESH is recorded only after the playlist is read.
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }

                }
            }
            // If the file doesn't exist, just return null
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so this catch must stay ahead of the
                // next one. Otherwise a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            // If an input exception occurs, record the error status
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * These fields are volatile because onStartCommand runs on the main thread while
     * onHandleIntent runs on the worker thread, and both touch them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This reads the preferences, not the status field, so callers without the service
        // instance see the last value set by setStatus, even after the service is gone.
        SharedPreferences prefs = context.getSharedPreferences(BROADCAST_SERVICE_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException when the stored text is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist newPlaylist)
    {
        currentPlaylist = newPlaylist;
    }

    /**
     * Save a playlist to disk for the caller
     * @param filename The name of the file where the playlist will be persisted
     * @param playlist The playlist to save
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // If data is available
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Let listeners know that a playlist has been saved and is ready
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_PLAYLIST_SAVED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    this.sendBroadcast(localIntent);
                    return; // Early return for success
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // If we get here there was some kind of problem
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here; broadcastError then leaves out that extra.
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        // Let anyone who needs to know, check the status
        SharedPreferences prefs = getSharedPreferences(BROADCAST_SERVICE_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null)
            {
                prefEditor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns. Blocking is acceptable on the worker thread.
                prefEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Let listeners know the result of the failed attempt
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status field, so callers set the error status before calling here.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(localIntent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the store is left alone, so a write still under way is not
        // marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null)
                && (playlistStore.isPending() || playlistStore.isRunning()))
        {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    public Radio123486_PlaylistManager()
    {
        super("Radio123486_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Note: Default to one day (ie. don't force a refresh unless passed a value)
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if ((filename != null) && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested before the result. A cancelled load, or a store
                    // reporting cancelled, gives CANCELLED_LOADING and leaves currentPlaylist
                    // untouched even when a playlist was read.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                                  || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            // Let listeners know that a playlist has been loaded and is ready
                            Intent localIntent = new Intent();
                            localIntent.setAction(ACTION_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is set before sendBroadcast so receivers calling
                            // getCurrentPlaylist get this playlist.
                            currentPlaylist = playlist; // Save results before notifying listeners
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(localIntent);
                        }
                    }
                    else
                    {
                        // Let listeners know that no playlist could be loaded
                            Intent localIntent = new Intent();
                            localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // status is whatever loadPlaylist left: NOT_FOUND, STALE,
                            // ERROR_LOADING or LOADING.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(localIntent);
                    }
                }
                else
                {
                    // No file name was given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // The local copy means a setCurrentPlaylist call on another thread cannot swap the
                // source during expansion.
                Playlist source = currentPlaylist;
                if (source != null)
                {
                    String playlistId = source.getId();
                    // All four resource ids are required. 0 is never a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A missing one leaves it to savePlaylist,
                    // which then reports ERROR_SAVING.
                    final boolean persistPlaylist = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    }
                    else if (source != null)
                    {
                        Resources res = this.getResources();
                        if (res != null)
                        {
                            playlistExpander = new PlaylistExpander(source.getId(), source.getName());
                            if (playlistExpander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlist = playlistExpander
                                        .setCategory(source.getCategory())
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // This is checked after build, so a cancel that arrives while entries are
                    // built discards the result and keeps the old currentPlaylist.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            // Replace the current playlist with this expanded version
                            // Let listeners know that a playlist has been expanded and is ready
                            Intent localIntent = new Intent();
                            localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            this.sendBroadcast(localIntent);
                        }

                        // Saving after the EXPANDED broadcast moves the status on to SAVING and
                        // then to SAVED or ERROR_SAVING.
                        if (persistPlaylist)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        // If we get here there was some kind of problem
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // If we get here there was some kind of problem
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // With no current playlist or no filename, savePlaylist goes straight to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Save the current playlist to the named file
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread, so a cancel takes effect while the worker is still busy
        // instead of waiting in the queue behind the work it cancels.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if (playlistStore != null)
            {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null)
            {
                playlistExpander.cancel();
            }

            // stopSelf ends the service, so intents still queued behind the current one are not
            // handled.
            stopSelf();
        }

        // Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
