/*
 * Runs playlist work on the IntentService worker thread: a LOAD intent reads a cached playlist
 * through PlaylistStore and checks its age, EXPAND builds a fuller playlist from the loaded one
 * plus string-array resources through PlaylistExpander, and SAVE writes the current playlist back.
 * Results pass between these actions through the static playlist field, so LOAD or setPlaylist
 * must run before EXPAND or SAVE has anything to work on. Every state change goes through
 * setStatus, which mirrors it into shared preferences for readStatus and the is* checks, and each
 * outcome is announced by a broadcast. A CANCEL intent is acted on at once in onStartCommand by
 * flagging the running loader and expander.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves the playlist and reports
 * the outcome by broadcast.
 */
public class Radio123507_PlaylistManager extends IntentService
{
	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast send its name,
	 * so it must be set before they are called.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while the worker
	 * thread assigns a new store for each load or save.
	 */
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent on the main thread and checked by the worker between steps; nothing
	 * resets it, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Shared by all instances: LOAD and EXPAND store their result here, and EXPAND and SAVE read
	 * from it.
	 */
	private static Playlist playlist;

	public Radio123507_PlaylistManager()
	{
		super("Radio123507_PlaylistManager");
		// Only the in-memory status starts as UNKNOWN; shared preferences keep whatever an earlier
		// run wrote until setStatus is first called.
		status = PlaylistStatus.UNKNOWN;
	}

	// get the current playlist
	static Playlist getPlaylist()
	{
		return playlist;
	}

	// load a playlist from our local cache and return it
	private Playlist loadPlaylist(String filename, long maxage)
	{
		Playlist playlist = null;
		loader = new PlaylistStore();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so age is measured from when the load began
				// rather than when it finished.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load sets no status here, leaving LOADING in place and
				// returning null.
				if (!loader.isCancelled() && !loader.isFailed())
				{
					final long age = now - loader.timestamp;
					// With the default max age of one day (86,400,000 ms), a cache written two
					// hours earlier has age 7,200,000 and is FRESH, while one written 25 hours
					// earlier is STALE. A max age of zero or less accepts any age, and a timestamp
					// later than now gives a negative age and counts as STALE.
					if (maxage <= 0 || (age >= 0 && age <= maxage))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing cache file is reported as NOT_FOUND without a stack trace, unlike
				// other I/O errors.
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

	// read the status of the playlist manager which is stored in the shared preferences
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Reads the same preferences file and key that setStatus writes; when no status was ever
		// stored the result is UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
			if (prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	// set the current playlist
	static void setPlaylist(Playlist playlist)
	{
		Radio123507_PlaylistManager.playlist = playlist;
	}

	// save the playlist to our local cache
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Bad input here and an I/O error below both end in ERROR_SAVING and the same error
		// broadcast, carrying the filename when there is one.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field, so a later cancel or onDestroy sees the store doing the
			// save.
			loader = new PlaylistStore(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// notify that the playlist has been saved
					{
						Intent intent = new Intent();
						intent.setAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_SAVED");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intent);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	// set the status of the playlist manager and save it in the shared preferences
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// save it in the shared preferences so clients can read it even if we're not running
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is stored before any following
				// broadcast goes out and a receiver calling readStatus sees it.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the generic error broadcast with the current status name; every caller sets the
	 * failing status first, so receivers can tell load, save, expand and cancel failures apart.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as both loading and saving, so isLoading and isSaving report busy for
		// the whole expand step.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// While a save is in progress its store is left running; otherwise a pending or running
		// load is marked cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isPending() || loader.isRunning())
					loader.state = TaskState.CANCELLED;
			}
		}
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;

		final String action = intent.getAction();
		if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.LOAD".equals(action))
		{
			Playlist playlist = null;

			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
			// Without the extra the maximum age defaults to one day.
			final long maxage = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				// get the playlist
				playlist = loadPlaylist(filename, maxage);

				// if cancelled then clean-up and exit
				// also exit if the loader was cancelled or task terminated
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// if a playlist was generated, notify
					if (playlist != null)
					{
						if (playlist != null)
						{
							// notify that the playlist is now loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published to the static field before the broadcast goes out, so
							// receivers calling getPlaylist get the new playlist.
							Radio123507_PlaylistManager.playlist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// notify that the playlist was not loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra gives the reason, for example STALE, NOT_FOUND or
						// ERROR_LOADING, or LOADING when the store reported cancellation or
						// failure.
						broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
		}
		else if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.EXPAND".equals(action))
		{
			Playlist expandedPlaylist = null;

			setStatus(PlaylistStatus.EXPANDING);

			// expand the currently loaded playlist
			Playlist unexpandedPlaylist = Radio123507_PlaylistManager.playlist;
			if (unexpandedPlaylist != null)
			{
				String playlistId = unexpandedPlaylist.getId();
				int fileresid, titleresid, descresid, typeresid;
				fileresid = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
				titleresid = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
				descresid = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				typeresid = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
				// A missing filename passes this check; savePlaylist then reports ERROR_SAVING
				// instead of writing.
				boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// if cancelled then report it
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					// Returns before a new expander is made, so the later cancellation check is
					// skipped.
					return;
				}
				else
				{
					// now expand the playlist
					if (unexpandedPlaylist != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							String[] files, titles, descriptions, trackTypes;
							// The expander starts from the loaded playlist's ID and name and takes
							// its tracks, link, description and image URL before expand adds the
							// resource arrays.
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (expander != null)
							{
								// expand the playlist
								files = res.getStringArray(fileresid);
								titles = res.getStringArray(titleresid);
								descriptions = res.getStringArray(descresid);
								trackTypes = res.getStringArray(typeresid);
								expandedPlaylist = expander.withTracks(unexpandedPlaylist.getTracks()).setLink(unexpandedPlaylist.getLink()).setDescription(unexpandedPlaylist.getDescription()).setImageUrl(unexpandedPlaylist.getImageUrl())
											 .expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}

				// A cancel that arrives while build runs is caught here even if expandedPlaylist is
				// already set.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null)
					{
						// notify that the playlist is now expanded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the static one, so a later SAVE or
						// getPlaylist uses it.
						Radio123507_PlaylistManager.playlist = expandedPlaylist;
						broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Saving follows the expanded broadcast, so receivers get PLAYLIST_EXPANDED
					// before PLAYLIST_SAVED or the save error.
					if (savePlaylist)
						savePlaylist(expandedPlaylist, filename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.SAVE".equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			// savePlaylist sets SAVING again on valid input, or ERROR_SAVING when no playlist is
			// loaded or the filename is empty.
			savePlaylist(Radio123507_PlaylistManager.playlist, intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.CANCEL".equals(action))
		{
			// cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel reaches the
			// work in progress instead of waiting behind it; the CANCEL intent is still queued and
			// does nothing in onHandleIntent.
			if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// After flagging the tasks the service asks to stop; onDestroy repeats the
				// cancellation for tasks still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
