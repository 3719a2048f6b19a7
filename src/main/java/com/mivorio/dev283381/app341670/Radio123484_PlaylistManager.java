/*
 * Processes load, expand and save requests for a playlist on an IntentService worker thread in
 * queue order, and announces every result with a broadcast. LOAD reads a stored playlist through
 * PlaylistStore and treats it as stale past a maximum age. EXPAND combines the shared current
 * playlist with four string-array resources through PlaylistExpander and can save the result. SAVE
 * writes the shared playlist out. Every status change is persisted in private SharedPreferences,
 * which the static query helpers read through any ContextWrapper. A CANCEL intent is handled in
 * onStartCommand on the main thread, where it raises a flag and cancels the active store or
 * expander for the worker to notice.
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

public class Radio123484_PlaylistManager extends IntentService
{
//----------------------------------------------------------------------------------------------------------------------------------

	private volatile PlaylistStore playlistFile;
	/**
	 * Being static, it survives the service instance and is reachable through the accessors below;
	 * a successful LOAD or EXPAND overwrites it, and EXPAND and SAVE start from it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These volatile fields are assigned by the worker thread and read on the main thread in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Raised by CANCEL in onStartCommand; tested after a load and before an expansion.
	 */
	private volatile boolean cancelled;
	/**
	 * The in-memory copy of the persisted status, also copied into the error and not-loaded
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

//----------------------------------------------------------------------------------------------------------------------------------

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Reads only the stored status, so it works without a reference to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (PlaylistStatus.LOADING==status || PlaylistStatus.EXPANDING==status);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (PlaylistStatus.EXPANDING==readStatus(context));
	}

	/**
	 * An expansion may finish with a save, so both states mean work is pending.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (PlaylistStatus.SAVING==status || PlaylistStatus.EXPANDING==status);
	}

	/**
	 * Yields UNKNOWN if nothing has been stored. A stored name goes through valueOf, which throws
	 * IllegalArgumentException if it is not a PlaylistStatus constant. The preference file name
	 * must match the one used in setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager", Context.MODE_PRIVATE);
		if (null!=prefs) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * commit() is synchronous, so the stored value is in place before this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager", Context.MODE_PRIVATE);
		if (null!=prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null!=editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------

	public Radio123484_PlaylistManager() {
		// Used as the name of the worker thread.
		super("Radio123484_PlaylistManager");
	}

//----------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is not interrupted; any other unfinished store task is marked cancelled.
		if (PlaylistStatus.SAVING!=this.status) {
			if (null!=this.playlistFile && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (null!=this.playlistExpander && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}

//----------------------------------------------------------------------------------------------------------------------------------

	private Playlist loadPlaylist(String path_file, long maxAge) {
		Playlist playlist = null;
		this.playlistFile = new PlaylistStore();
		if (null!=this.playlistFile) {
			try {
				// Captured before the read, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				this.playlistFile.load(this, path_file);
				// If the store was cancelled or failed, null is returned and the status stays at
				// LOADING.
				if (!this.playlistFile.isCancelled() && !this.playlistFile.isFailed()) {
					long diff = now - playlistFile.timestamp;
					// Any maxAge of zero or below disables the check, and diff<0 (a future
					// timestamp) counts as stale. Example: with maxAge 86400000 and a file stamped
					// 100000000 ms before now, diff is 100000000, which exceeds the limit, so the
					// status is STALE and null is returned.
					if (maxAge>0 && (diff<0 || diff>maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else{
						playlist = this.playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch(FileNotFoundException fnfe) {
				// Must precede the IOException catch, since FileNotFoundException is its subclass
				// and would otherwise be unreachable.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

//----------------------------------------------------------------------------------------------------------------------------------

	private void savePlaylist(Playlist playlist, String path_file) {
		// A missing playlist or a missing or empty path falls through to ERROR_SAVING.
		if ( null!=playlist && null!=path_file && !"".equals(path_file) ) {
			setStatus(PlaylistStatus.SAVING);
			// From here on, CANCEL and onDestroy act on this save task instead of a previous load.
			this.playlistFile = new PlaylistStore(playlist);
			if (null!=this.playlistFile) {
				try {
					this.playlistFile.save(this, path_file);
					setStatus(PlaylistStatus.SAVED);
					Intent outgoing = new Intent();
					outgoing.setAction(Radio123484_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					outgoing.addCategory(Intent.CATEGORY_DEFAULT);
					outgoing.putExtra(Radio123484_PlaylistManager.EXTRA_FILENAME, path_file);
					sendBroadcast(outgoing);
					// Skips the error tail after a successful save.
					return;
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Reached for bad arguments or an IOException; the path in the broadcast may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(path_file, null);
	}

//----------------------------------------------------------------------------------------------------------------------------------

	private void sendErrorBroadcast(String filename, String playlist_id) {
		Intent incoming = new Intent();
		incoming.setAction(Radio123484_PlaylistManager.BROADCAST_ERROR);
		incoming.addCategory(Intent.CATEGORY_DEFAULT);
		// The status in effect when called, so callers must set the failure status first.
		incoming.putExtra(Radio123484_PlaylistManager.EXTRA_STATUS, status.name());
		// Each optional extra is attached only when non-null.
		if (null!=filename) {
			incoming.putExtra(Radio123484_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (null!=playlist_id) {
			incoming.putExtra(Radio123484_PlaylistManager.EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(incoming);
	}

//----------------------------------------------------------------------------------------------------------------------------------

	@Override
    protected void onHandleIntent(Intent incoming) {
		// Called on the worker thread for each queued intent in turn; null intents do nothing.
		if (null!=incoming) {
			String incomingAction = incoming.getAction();
			if (Radio123484_PlaylistManager.ACTION_LOAD.equals(incomingAction)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = incoming.getStringExtra(Radio123484_PlaylistManager.EXTRA_FILENAME);
				// Falls back to MAX_AGE_DEFAULT when no age is given.
				long maxAge = incoming.getLongExtra(Radio123484_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Radio123484_PlaylistManager.MAX_AGE_DEFAULT);
				Playlist loaded = null;
				if (null==filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} else {
					loaded = loadPlaylist(filename, maxAge);
					// Any cancellation signal overrides the load result and yields
					// CANCELLED_LOADING.
					if ( cancelled
						|| (null!=this.playlistFile && this.playlistFile.isCancelled())
						|| (null!=this.playlistExpander && this.playlistExpander.isCancelled())
					) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else {
						if (null!=loaded) {
							if (null!=loaded) {
								Intent outgoing = new Intent();
								outgoing.setAction(Radio123484_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								outgoing.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast so receivers can read it
								// immediately through getCurrentPlaylist.
								currentPlaylist = loaded;
								outgoing.putExtra(Radio123484_PlaylistManager.EXTRA_FILENAME, filename);
								sendBroadcast(outgoing);
							}
						} else {
							Intent outgoing = new Intent();
							outgoing.setAction(Radio123484_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							outgoing.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason loadPlaylist recorded, for example STALE or
							// NOT_FOUND.
							outgoing.putExtra(Radio123484_PlaylistManager.EXTRA_STATUS, status.name());
							outgoing.putExtra(Radio123484_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(outgoing);
						}
					}
				}
				
			} else if (Radio123484_PlaylistManager.ACTION_EXPAND.equals(incomingAction)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Requires a playlist already shared through LOAD or setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (null==playlist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				} else {
					String playlist_id = playlist.getId();
					Playlist expanded = null;
					// Absent ids default to 0; each of the four must be a string-array resource
					// for the getStringArray calls below.
					int files_res_id = incoming.getIntExtra(Radio123484_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titles_res_id = incoming.getIntExtra(Radio123484_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = incoming.getIntExtra(Radio123484_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = incoming.getIntExtra(Radio123484_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = incoming.getStringExtra(Radio123484_PlaylistManager.EXTRA_FILENAME);
					// Requires the flag and a non-empty filename; a null filename passes here and
					// savePlaylist then reports ERROR_SAVING.
					boolean save = !"".equals(filename) && incoming.getBooleanExtra(Radio123484_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					// expand the playlist 
					if (cancelled) {
						// A cancel that is already seen stops the job before any expander exists.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlist.getId());
						return;
					} else if (null==playlist) {
						// error expanding
					} else {
						Resources resources = getResources();
						if (null!=resources) {
							// Held in a field so the main thread can cancel it during expansion.
							this.playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (null!=this.playlistExpander) {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								// Passes the source playlist's description, image and
								// existing tracks, plus the four resource arrays, to the expander.
								expanded = playlistExpander
									.setDescription(playlist.getDescription())
									.setImageUrl(playlist.getImageUrl())
									.withTracks(playlist.getTracks())
									.expand(files, titles, descriptions, track_types).build();
							}
						}
					}
					// Cancellation takes precedence even when build() produced a playlist.
					if (null!=playlistExpander && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlist_id);
					} else if (null!=expanded) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null!=expanded) {
							Intent outgoing = new Intent();
							outgoing.setAction(Radio123484_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							outgoing.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the shared one before receivers hear
							// of it.
							currentPlaylist = expanded;
							outgoing.putExtra(Radio123484_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(outgoing);
						}
						if (save) {
							// Follows the EXPANDED broadcast, moves the status through SAVING, and
							// sends its own SAVED or error broadcast.
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlist_id);
					}
				}
			} else if (Radio123484_PlaylistManager.ACTION_SAVE.equals(incomingAction)) {
				// Writes the current shared playlist; with none set, savePlaylist fails with
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = incoming.getStringExtra(Radio123484_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (Radio123484_PlaylistManager.ACTION_CANCEL.equals(incomingAction)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Executes on the main thread for every start request before queuing, so CANCEL can reach
		// a job that is still running.
		if (null!=intent) {
			String action = intent.getAction();
			if (Radio123484_PlaylistManager.ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (null!=this.playlistFile) {
					this.playlistFile.state = TaskState.CANCELLED;
				}
				if (null!=this.playlistExpander) {
					this.playlistExpander.cancel();
				}
				// onDestroy follows and cancels whatever task is still pending or running.
				this.stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

//----------------------------------------------------------------------------------------------------------------------------------

	static final String ACTION_LOAD =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.CANCEL";

	/**
	 * The default maximum age in milliseconds; 86400000 ms equals 24 hours.
	 */
	static final long MAX_AGE_DEFAULT = 86400000;
	/**
	 * FILENAME is read from requests and echoed in the loaded, not-loaded, saved and error
	 * broadcasts.
	 */
	static final String EXTRA_FILENAME =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";

	static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILES_RES_ID =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	static final String EXTRA_STATUS =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID =
		"com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Sent with CATEGORY_DEFAULT and no component, so any receiver registered for the action
	 * receives them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Includes STATUS, plus FILENAME or PLAYLIST_ID when available.
	 */
	static final String BROADCAST_ERROR =
		"com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.ERROR";

//----------------------------------------------------------------------------------------------------------------------------------
}
