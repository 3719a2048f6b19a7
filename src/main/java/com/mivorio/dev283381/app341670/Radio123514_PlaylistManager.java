/*
 * Queues playlist work on a background IntentService: LOAD reads a named file through
 * PlaylistStore and judges its age, EXPAND rebuilds the current playlist with PlaylistExpander
 * from four string-array resources and may save it afterwards, and SAVE writes the current
 * playlist to a file. Every step records a PlaylistStatus in a field and in private shared
 * preferences, which the static helpers read without needing a service instance. Outcomes go back
 * only as CATEGORY_DEFAULT broadcasts, and a loaded or expanded playlist is put in a static field
 * before its broadcast is sent. CANCEL is handled in onStartCommand on the main thread, while the
 * worker thread may still be loading or expanding.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, it feeds intents to onHandleIntent one by one on a single worker thread, so
 * loads, expands and saves never overlap within this service.
 */
public class Radio123514_PlaylistManager extends IntentService
{
   /**
    * Actions handled by onHandleIntent; CANCEL takes effect in onStartCommand and is ignored when
    * it reaches the worker.
    */
   public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.CANCEL";
   public static final String ACTION_LOAD   = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.LOAD";
   public static final String ACTION_EXPAND = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.EXPAND";
   public static final String ACTION_SAVE   = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.SAVE";

   /**
    * Broadcast actions for results; ERROR and PLAYLIST_NOT_LOADED include EXTRA_STATUS holding the
    * status name at the moment of sending.
    */
   public static final String BROADCAST_ERROR            = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.ERROR";
   public static final String BROADCAST_PLAYLIST_EXPANDED           = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED       = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_PLAYLIST_SAVED  = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_SAVED";

   /**
    * Keys shared by request intents and result broadcasts; the *_RESID extras name string-array
    * resources for an expand and read as 0 when absent.
    */
   public static final String EXTRA_FILENAME          = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
   public static final String EXTRA_STATUS            = "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
   public static final String EXTRA_FILES_RESID       = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
   public static final String EXTRA_TITLES_RESID      = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
   public static final String EXTRA_DESCRIPTIONS_RESID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RESID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";
   public static final String EXTRA_PLAYLIST_ID       = "com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";
   public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

   /**
    * Preferences file name and the one key where setStatus keeps the status as an enum name.
    */
   public static final String PREFS_PLAYLIST_MANAGER       = "com.mivorio.dev283381.app341670.Radio123514.PlaylistManager";
   public static final String PREFEKEY_PLAYLIST_STATUS     = "STATUS";

   /**
    * Static, so the most recent loaded or expanded playlist survives each service instance for the
    * life of the process; EXPAND and SAVE take it from here, and it is not persisted by this
    * class.
    */
   private static Playlist currentPlaylist;
   
   /**
    * Get the current playlist
    */
   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * Get the current status for a playlist
    */
   static PlaylistStatus getStatus(ContextWrapper context)
   {
      // UNKNOWN is returned when the key has never been written.
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = context.getSharedPreferences(Radio123514_PlaylistManager.PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
      if (prefs != null)
      {
         if (prefs.contains(Radio123514_PlaylistManager.PREFEKEY_PLAYLIST_STATUS))
         {
            // If the stored text is not the name of a PlaylistStatus constant, valueOf throws
            // IllegalArgumentException rather than returning UNKNOWN.
            status = PlaylistStatus.valueOf(prefs.getString(Radio123514_PlaylistManager.PREFEKEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));     
         }
      }
      return status;
   }

   /**
    * Set an alternative current playlist
    */
   static void setCurrentPlaylist(Playlist playlist)
   {
      Radio123514_PlaylistManager.currentPlaylist = playlist;
   }
   
   /**
    * Volatile since onStartCommand and onDestroy touch these on the main thread while
    * onHandleIntent works with them on the worker thread.
    */
   private volatile PlaylistStore store;
   
   private volatile PlaylistExpander expander;

   /**
    * Only a CANCEL intent sets this and nothing clears it, so each later LOAD or EXPAND on this
    * instance is treated as cancelled.
    */
   private volatile boolean cancelled;
   
   /**
    * Copy of the persisted status read by broadcastError and the NOT_LOADED broadcast, which is
    * why setStatus has to come before them.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
   
   public Radio123514_PlaylistManager()
   {
      super("Radio123514_PlaylistManager");
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
   }
   
   @Override
   public void onDestroy()
   {
      // A store is not marked cancelled while status is SAVING, so an active save continues; an
      // expander that is pending or running is cancelled in every case.
      if (status != PlaylistStatus.SAVING)
      {
         if (store != null && (store.isPending() || store.isRunning()))
         {
            store.state = TaskState.CANCELLED;
         }
      }
      if (expander != null && (expander.isPending() || expander.isRunning()))
      {
         expander.cancel();
      }
      super.onDestroy();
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
            // Without the extra the limit is 86,400,000 ms, or 24 hours; 0 or a negative value
            // disables the age check in loadPlaylist.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            Playlist playlist = null;
            // A null or empty name skips the store and yields ERROR_LOADING; when the name is null
            // the error broadcast carries no filename.
            if (filename != null && !"".equals(filename))
            {
               playlist = loadPlaylist(filename, maxAge);
               // Checking the expander catches a cancel still recorded from a previous EXPAND; any
               // of the three discards a playlist that loadPlaylist returned and sends ERROR.
               if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else
               {
                  if (playlist != null)
                  {
                     if (playlist != null)
                     {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending so a receiver that calls getCurrentPlaylist gets the
                        // newly loaded playlist; loadPlaylist has already set FRESH.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                     }
                  }
                  else
                  {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The status sent is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or
                     // LOADING if the store reported failure without an exception.
                     broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                     broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                     sendBroadcast(broadcastIntent);
                  }
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            // EXPANDING is written before anything is checked, so a missing current playlist ends
            // as ERROR_EXPANDING with no filename or id extra.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();
            String playlistId = null;
            if (playlist != null)
            {
               playlistId = playlist.getId();
               final int filesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
               final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
               final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
               final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);
               final String filename = intent.getStringExtra(EXTRA_FILENAME);
               // Because "".equals(null) is false, a null filename with the flag true still yields
               // true; savePlaylist then refuses the null name and reports ERROR_SAVING.
               final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Radio123514_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
               
               // Checked a single time before building; a cancel during the expand itself shows up
               // only through expander.isCancelled() afterwards.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.getId());
                  return;
               }
               else
               {
                  if (playlist != null)
                  {
                     final Resources resources = getResources();
                     if (resources != null)
                     {
                        // The field is replaced on every EXPAND, so a cancel from onStartCommand
                        // or onDestroy targets the expander of the request in progress.
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null)
                        {
                           // getStringArray throws Resources.NotFoundException for an id that is
                           // not a string-array resource, including the default 0.
                           final String[] files = resources.getStringArray(filesResId);
                           final String[] titles = resources.getStringArray(titlesResId);
                           final String[] descriptions = resources.getStringArray(descriptionsResId);
                           final String[] trackTypes = resources.getStringArray(trackTypesResId);
                           // Id, name, description, image URL, link and category carry over from
                           // the current playlist, and the four arrays are handed to expand.
                           playlist = expander
                              .setDescription(playlist.getDescription())
                              .setImageUrl(playlist.getImageUrl())
                              .setLink(playlist.getLink())
                              .setCategory(playlist.getCategory())
                              .expand(files, titles, descriptions, trackTypes)
                              .build(); // Start expanding operation
                        }
                        else
                        {
                           playlist = null;
                        }
                     }
                     else
                     {
                        playlist = null;
                     }
                  }
                  else
                  {
                     playlist = null;
                  }
               }
               // A cancel overrides a finished build: the playlist is thrown away and
               // CANCELLED_EXPANDING is sent with the id taken before expanding.
               if (expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               else
               {
                  if (playlist != null)
                  {
                     setStatus(PlaylistStatus.EXPANDED);
                     if (playlist != null)
                     {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored ahead of the broadcast so receivers read the expanded playlist,
                        // as on load.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcastIntent);
                     }
                     // The save happens after the EXPANDED broadcast on the worker thread, moving
                     // status through SAVING to SAVED or ERROR_SAVING.
                     if (saveAfterExpanding)
                     {
                        savePlaylist(playlist, filename);
                     }
                  }
                  else
                  {
                     setStatus(PlaylistStatus.ERROR_EXPANDING);
                     broadcastError(null, playlistId);
                  }
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            // Saves the current static playlist; if there is none, or the filename is null or
            // empty, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancelling is handled in onStartCommand
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Executes on the main thread before queuing, so a cancel affects a load or expand already
      // in progress rather than waiting its turn.
      if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
      {
         cancelled = true;
         if (store != null)
         {
            store.state = TaskState.CANCELLED;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         stopSelf();
      }
      // The CANCEL intent is still handed on and queued; onHandleIntent takes no action for it.
      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Yields a playlist only if loading was not cancelled or failed and the file is fresh;
    * otherwise it returns null, in most cases with a status naming the cause.
    */
   private Playlist loadPlaylist(String filename, long maxAge)
   {
      Playlist playlist = null;
      store = new PlaylistStore();
      if (store != null)
      {
         try
         {
            // The time is taken before load, so the age does not include the time spent opening
            // the file.
            final long now = System.currentTimeMillis();
            store.load(Radio123514_PlaylistManager.this, filename);
            if (!store.isCancelled())
            {
               if (!store.isFailed())
               {
                  // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, age exceeds
                  // maxAge and the result is STALE and null; a future timestamp makes age
                  // negative, which is STALE too.
                  final long age = now - store.timestamp;
                  if (maxAge > 0 && (age < 0 || age > maxAge))
                  {
                     setStatus(PlaylistStatus.STALE);
                  }
                  else
                  {
                     // Only the fresh path asks the store for its playlist, so a stale file
                     // produces no Playlist.
                     playlist = store.getPlaylist(Radio123514_PlaylistManager.this);
                     setStatus(PlaylistStatus.FRESH);
                  }
               }
            }
         }
         catch (FileNotFoundException e)
         {
            // FileNotFoundException extends IOException, so catching it first keeps NOT_FOUND
            // distinct from ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * A new store wraps the playlist and takes over the field, which onDestroy leaves alone while
    * status is SAVING; anything short of the success return drops through to ERROR_SAVING.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if (playlist != null && filename != null && !"".equals(filename))
      {
         Intent broadcastIntent;
         setStatus(PlaylistStatus.SAVING);
         store = new PlaylistStore(playlist);
         if (store == null)
         {
            return;
         }
         try
         {
            store.save(Radio123514_PlaylistManager.this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
            return;
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }
      // Reached when the playlist is null, the filename is null or empty, or save threw an
      // IOException.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   /**
    * The field is assigned first so broadcasts built next use it; commit() is synchronous, so
    * getStatus reads the new value after this returns.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      SharedPreferences prefs = getSharedPreferences(Radio123514_PlaylistManager.PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(Radio123514_PlaylistManager.PREFEKEY_PLAYLIST_STATUS, status.name());
            editor.commit();
         }
      }
   }

   /**
    * Filename and id extras are included only when non-null, so receivers must handle either being
    * missing.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
      {
         broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlistId != null)
      {
         broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      sendBroadcast(broadcastIntent);
   }

   /**
    * Read the persisted status rather than the instance field; since nothing here resets it on
    * create or destroy, an interrupted task may leave LOADING, EXPANDING or SAVING behind.
    */
   static boolean isExpanding(ContextWrapper contextWrapper)
   {
      return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);   
   }
   
   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = getStatus(contextWrapper);  
      return (status == PlaylistStatus.LOADING  ||
          status == PlaylistStatus.EXPANDING
         );
     }
   
   static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = getStatus(contextWrapper);  
      return (status == PlaylistStatus.SAVING  ||
          status == PlaylistStatus.EXPANDING
         );
     }
}
