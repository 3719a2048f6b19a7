/*
 * Runs a background playlist service that loads, expands and saves a playlist. Requests are
 * handled one at a time on the IntentService worker thread. LOAD fills the static currentPlaylist,
 * and both EXPAND and SAVE read it, so they depend on an earlier successful load. Progress is kept
 * as a PlaylistStatus in a private preferences file for the static status checks, and each outcome
 * is broadcast. CANCEL is handled in onStartCommand by setting flags that the worker thread
 * checks.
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

public class Radio123503_PlaylistManager extends IntentService {
	private static final String THIS_NAME = "Radio123503_PlaylistManager";
	private static final String THIS_PACKAGE = "com.mivorio.dev283381.app341670";
	// Prefix shared by the preferences file, actions and broadcasts of this service
	private static final String SERVICE_KEY = THIS_PACKAGE + ".Radio123503.PlaylistManager";
	/**
	 * Extras use this shared prefix, so a Radio123502 and a Radio123503 request use the same extra
	 * names. Actions, broadcasts and the preferences file are kept apart by SERVICE_KEY.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev283381.app341670.PlaylistManager.extra";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	public static final String ACTION_PREFIX = SERVICE_KEY + ".action";
	public static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";
	private static final String BROADCAST_PREFIX = SERVICE_KEY + ".broadcast";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
	private static final String STATUS = "STATUS";
	public static final String PREFS_FILENAME = SERVICE_KEY;
	/**
	 * getStoredStatus uses this name when the stored value cannot be read as a string.
	 */
	private static final String DEFAULT_STATUS = PlaylistStatus.UNKNOWN.name();
	// One day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Static, so it survives the service being destroyed and recreated, and package code can read
	 * or replace it through the accessors.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These are volatile because the main thread runs onStartCommand and onDestroy, which touch
	 * them while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio123503_PlaylistManager() {
		super(THIS_NAME);
	}

	/**
	 * Gives a playlist only when the store loaded without failure or cancellation and the file is
	 * within maxAge. Otherwise it returns null with the reason in the status. A failure that
	 * throws nothing leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore == null) return playlist;
		try {
			// Taken before opening, so time spent in load() does not add to the age.
			long now = System.currentTimeMillis();
			playlistStore.load(this, filename);
			if (! (playlistStore.isCancelled()
				|| playlistStore.isFailed())) {
				// Check age
				long age = now - playlistStore.timestamp;
				// Zero or a negative maxAge disables the age limit. With maxAge 3600000 and a file
				// saved 5000000 ms earlier, age is 5000000, which is over the limit, so the result
				// is STALE and null. A timestamp later than now, which gives a negative age, is
				// stale as well.
				if ((maxAge > 0)
					&& ((age < 0)
						|| (age > maxAge))) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Gives UNKNOWN until setStatus has stored something. Otherwise the stored enum name is turned
	 * back into a PlaylistStatus.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper ctx) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				String statusStr = prefs.getString(STATUS, DEFAULT_STATUS);
				retVal = PlaylistStatus.valueOf(statusStr);
			}
		}
		return retVal;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * If the playlist is missing or the filename is null or empty, or an IOException is thrown,
	 * the result is ERROR_SAVING plus an error broadcast. Only a completed save sends
	 * PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null)
			&& (filename != null) && (! "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) return;
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast saved message
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An error occurred 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes at once, so a receiver that reads the stored status after the next broadcast
	 * sees this value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor ed = prefs.edit();
		if (ed == null) return;
		ed.putString(STATUS, status.name());
		ed.commit();
	}

	/**
	 * Sends the status field as it is at the time of the call, so the caller sets the status
	 * first. Filename and id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Checks whether the stored status says a playlist is being expanded
	 * 
	 * @param ctx
	 * @return	true if the stored status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStoredStatus(ctx); 
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks whether the stored status says a playlist is being loaded or expanded
	 * 
	 * @param ctx
	 * @return	true if the stored status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStoredStatus(ctx); 
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether the stored status says a playlist is being saved or expanded
	 * 
	 * @param ctx
	 * @return	true if the stored status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStoredStatus(ctx); 
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left alone so the file write can finish. A load that is
		// running or pending is marked cancelled, and an active expander is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistStore != null)
				&& (playlistStore.isRunning()
				|| playlistStore.isPending())) playlistStore.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// With no filename nothing is read, and the request fails as ERROR_LOADING.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// If the instance flag or the store was cancelled during the load, the result
					// is thrown away and CANCELLED_LOADING is broadcast.
					if (cancelled
						|| ((playlistStore != null) && (playlistStore.isCancelled()))
						|| ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// The NOT_LOADED broadcast carries the status so receivers can tell a
						// stale file from a missing or unreadable one.
						if (playlist == null) {
							// Not loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
						else {
							// Loaded successfully
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
								// The shared playlist is updated before receivers are told it was
								// loaded.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes its input from the shared current playlist, so an EXPAND with nothing
				// loaded falls through to the final ERROR_EXPANDING branch.
				Playlist unexpandedPlaylist = getCurrentPlaylist();
				if (unexpandedPlaylist != null) {
					String playlistId = unexpandedPlaylist.getId();
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion is off when the filename is empty. Otherwise the
					// boolean extra decides, which defaults to false.
					boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// The cancel flag is never cleared in this class, so after a CANCEL this
					// instance refuses further expansions.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else {
						if (unexpandedPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
								if (expander != null) {
									String[] files = res.getStringArray(filesId);
									String[] titles = res.getStringArray(titlesId);
									String[] descriptions = res.getStringArray(descriptionsId);
									String[] trackTypes = res.getStringArray(trackTypesId);
									// The expander builds the playlist from the four resource
									// arrays named by the extras, and keeps the loaded playlist's
									// id, name, link, description, category and image URL.
									expandedPlaylist = expander
											.setLink(unexpandedPlaylist.getLink())
											.setDescription(unexpandedPlaylist.getDescription())
											.setCategory(unexpandedPlaylist.getCategory())
											.setImageUrl(unexpandedPlaylist.getImageUrl())
											.expand(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
					// A cancel that arrives during expand() is caught here, and the built playlist
					// is dropped.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(expandedPlaylist);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							// Saving comes after the EXPANDED broadcast, so receivers hear of the
							// expansion first and get PLAYLIST_SAVED or an error afterwards.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				// playlist not loaded!
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// The save writes the current shared playlist to the file named by the extra. Its
				// checks and broadcasts are in savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled on the main thread right away, so the job that is running sees the cancelled
			// flags while it is still working.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by the parent, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}
