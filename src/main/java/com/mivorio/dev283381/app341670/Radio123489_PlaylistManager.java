/*
 * Queues playlist work for a background service: loading a playlist from a named file, expanding
 * the shared current playlist with entries read from string-array resources, and saving it, with a
 * broadcast for every result. onHandleIntent takes LOAD, EXPAND and SAVE one at a time on a worker
 * thread, while onStartCommand catches CANCEL on the main thread and flags whatever store or
 * expander is active. Every step writes a PlaylistStatus to the status field and to a private
 * SharedPreferences file, which the static query helpers read back. The action names and
 * preference file carry this class's own prefix, while the extra keys do not.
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

public class Radio123489_PlaylistManager extends IntentService {
	/**
	 * Shared across service instances and with outside callers; loads and expansions that succeed
	 * overwrite it, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the main-thread callbacks onStartCommand and onDestroy flag these tasks
	 * while the worker thread is using them.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this, and nothing here resets it, so the same instance reports
	 * every later LOAD or EXPAND as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the latest status for broadcastError and onDestroy, which read it directly instead of
	 * going through preferences.
	 */
	private volatile PlaylistStatus status;

	public Radio123489_PlaylistManager() {
		super("Radio123489_PlaylistManager");
		status = PlaylistStatus.UNKNOWN; 
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only if it loaded cleanly and is within the age limit; otherwise
	 * it returns null and leaves the reason in the status.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
		Playlist result = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Captured before the read, so a slow read does not make a file look older than it
				// is.
				long currentMillis = System.currentTimeMillis();
				storage.load(this, playlistFilename);
				// If the store was cancelled or failed, no status is set here and the caller's
				// LOADING remains.
				if (!storage.isCancelled() && !storage.isFailed()) {
					// Check last load date if maxAge is specified
					long age = currentMillis - storage.timestamp;
					// The limit applies only when maxAgeMillis is positive. With a limit of 60000
					// and a timestamp saved 90000 ms earlier, age is 90000, which exceeds the
					// limit, so the status becomes STALE and null is returned; a timestamp ahead
					// of the clock gives a negative age, which is also stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				        updateStatus(PlaylistStatus.STALE);
					} else {
						result = storage.getPlaylist(this);
				        updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must precede the IOException one, since FileNotFoundException is a
				// subclass; a missing file therefore maps to NOT_FOUND.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Falls back to UNKNOWN when nothing has been stored yet; an unrecognised stored name makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Must name the same preference file as updateStatus for the two to see each other's
		// values.
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio123489_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Saves only with a non-null playlist and a non-empty filename; a rejected argument or a
	 * failed write both lead to ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist != null && playlistFilename != null && !playlistFilename.equals("")) {
			updateStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, playlistFilename);
				updateStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", playlistFilename);
				sendBroadcast(broadcastIntent);
				// Skips the error handling below once the save has succeeded and been announced.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	/**
	 * Uses commit rather than apply, so the value is on disk before the next step runs.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reports whatever the status field holds now, so updateStatus must be called first; null
	 * filename or id values are simply left out of the intent.
	 */
	private void broadcastError(String playlistFilename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null) {
    		broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
        	 broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
	}

	/**
	 * Queries persisted state, so any component with a ContextWrapper can call these without the
	 * service running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	/**
	 * Leaves a store alone while SAVING so a file being written is not abandoned; any pending or
	 * running expander is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
	    super.onDestroy();
	}
	
	/**
	 * Invoked on the worker thread; a long LOAD or EXPAND delays every intent queued behind it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.LOAD".equals(action)) {
				// Published before validation, so observers see LOADING even for a request that
				// fails at once.
				updateStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);  // Default: 1 day
				if (playlistFilename == null || playlistFilename.equals("")) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
					Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
					// The expander field may still hold one from an earlier EXPAND, and if that
					// one was cancelled, this load also reports CANCELLED_LOADING.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (playlist == null) {
						// Broadcast not loaded
				        Intent broadcastIntent = new Intent();
				        // Receivers can tell the reason from the status extra: STALE, NOT_FOUND,
				        // ERROR_LOADING, or LOADING if the store failed without an exception.
				        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
				        broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", playlistFilename);
				        sendBroadcast(broadcastIntent);
					} else {
						if (playlist != null) {
							// Broadcast load ready
					        Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_LOADED");
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Assigned before sending, so listeners that react to PLAYLIST_LOADED
					        // already see the new playlist.
					        currentPlaylist = playlist;
				    		broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", playlistFilename);
					        sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				// With no current playlist there is nothing to expand, and ERROR_EXPANDING is
				// broadcast with neither filename nor id.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = playlist.getId();
					// Each id defaults to 0 when absent, and getStringArray(0) throws
					// Resources.NotFoundException, which is not caught here.
					int filesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
					// Because "".equals(null) is false, a missing filename still enables saving
					// when the flag is true, and savePlaylist then fails it with ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(playlistFilename) && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Resources resources;
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						// Returning here skips the result checks below, so the cancellation is
						// broadcast only once.
						return;
					} else if (playlist == null) {
						playlist = null;
					} else if ((resources = getResources()) == null) {
						playlist = null;
					} else {
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander == null) {
							playlist = null;
						} else {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Seeds the expander with the current tracks and both modes, then adds
							// material from the four arrays; build produces the candidate
							// replacement playlist.
							playlist = expander
								.withTracks(playlist.getTracks())
								.setPlaylistMode(playlist.getPlaylistMode())
								.setRepeatMode(playlist.getRepeatMode())
								.expand(files, titles, descriptions, trackTypes)
								.build();
						}
					}
					// A cancelled expander wins over a non-null build result and is reported as
					// CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						updateStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
    						broadcastIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save runs only after the expansion broadcast, on the playlist just
						// stored as current.
						if (saveAfterExpand) {
							savePlaylist(playlist, playlistFilename);
						}
					}
				}
			} else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.SAVE".equals(action)) {
				// Marks SAVING up front; if savePlaylist rejects the filename or playlist, the
				// status becomes ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do here: cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread, so a CANCEL takes effect at once instead of waiting behind the task
	 * it targets.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.CANCEL".equals(action)) {
				// Setting the flag first means a LOAD or EXPAND that has not yet built its task
				// still notices the cancel when it checks.
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The intent still goes on to the superclass below, and onHandleIntent takes no
				// action for CANCEL.
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}

}
