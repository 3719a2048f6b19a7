/*
 * Runs playlist LOAD, EXPAND and SAVE jobs as an IntentService, and reports their results as
 * broadcasts that carry filename, playlist id or status extras. A loaded or expanded playlist is
 * kept in a static field, also reachable through getCurrentPlaylist and setCurrentPlaylist, so
 * EXPAND and SAVE work on whatever is stored there. Each status change goes both to a field and to
 * private shared preferences, so the static helpers can answer from any ContextWrapper. CANCEL is
 * acted on in onStartCommand, before the intent is queued.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123495_PlaylistManager extends IntentService {

	/**
	 * Private preferences file that stores the last status under PREF_STATUS; readStatus and
	 * setStatus both use it.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_ERROR = "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Static, so it survives across service instances and is shared with the static accessors;
	 * LOAD and EXPAND replace it only when they succeed.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Mirrors the stored preference through setStatus; broadcastError and the NOT_LOADED broadcast
	 * read it, so it must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing in this class clears it.
	 */
	private volatile boolean cancelled;

	/**
	 * Latest load or save task; each call to loadPlaylist or savePlaylist replaces it, so
	 * cancelling reaches only that one.
	 */
	private volatile PlaylistStore store;

	private volatile PlaylistExpander expander;


	public Radio123495_PlaylistManager() {
		super("Radio123495_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gives UNKNOWN if no status has been stored; otherwise valueOf turns the stored name back
	 * into the enum and throws IllegalArgumentException for any string that is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && 
			prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
				prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio123495_PlaylistManager.currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left running while the status is SAVING; in any other status a pending or
		// running store is marked cancelled by setting its state field, and a live expander is
		// cancelled.
		if (
			status != PlaylistStatus.SAVING && 
			store != null && 
			(store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED; 
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches a
		// job already running on the worker thread; the intent is still passed on and queued, and
		// onHandleIntent then ignores it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// Written before any work, so isLoadingOrExpanding reports true for the whole
				// read.
				setStatus(PlaylistStatus.LOADING);

				String loadFilename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, a playlist older than one day is stale; zero or a
				// negative value disables the age check in loadPlaylist.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (loadFilename != null && !"".equals(loadFilename)) {

					Playlist loadedPlaylist = loadPlaylist(loadFilename, maxAgeMilliSecs);

					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// even when a playlist was read.
					if (cancelled || 
						(store != null && store.isCancelled()) || 
						(expander !=null && expander.isCancelled())) {
						// LOAD earlier cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(loadFilename, null);
					}
					else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								// LOAD successful
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedPlaylist;
								loadedIntent.putExtra(EXTRA_FILENAME, loadFilename);
								sendBroadcast(loadedIntent);
							}
						}
						else {
							// error loading playlist
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING from loadPlaylist, or still LOADING when the store
							// failed without throwing.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, loadFilename);
							sendBroadcast(notLoadedIntent);
						}
					}
				} 
				else {
					// error loading playlist => invalid filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(loadFilename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the shared playlist once into a local, so later changes to currentPlaylist
				// do not affect this job.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					String originalPlaylistId = playlistToExpand.getId();
					// A missing extra gives resource id 0; all four ids must name string arrays
					// for getStringArray to succeed.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set the save
					// is attempted and savePlaylist reports ERROR_SAVING.
					boolean mustSave = !"".equals(expandedFilename) && 
										intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					// A cancel that arrived earlier ends the job here, before any expander is
					// built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(
								playlistToExpand.getId(), 
								playlistToExpand.getName());
					
							if (expander != null) {
					
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
					
								// copy the current playlist, then add the tracks from the resource arrays
								expandedPlaylist = expander
									.withTracks(playlistToExpand.getTracks())
								 	.expand(
								 		filenames, 
								 		titles,
								 		descriptions,
								 		trackTypes)
								 	.build();
							}
						}
					}

					// onStartCommand or onDestroy may cancel the expander while expand is running;
					// in that case any playlist it built is discarded.
					if (expander != null && expander.isCancelled()) {
						// EXPAND earlier cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
					else {
						if (expandedPlaylist != null) {
							// EXPAND successful
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(expandedIntent);
							}
							if (mustSave) {
								savePlaylist(expandedPlaylist, expandedFilename);
							}
						}
						else {
							// error expanding playlist
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, originalPlaylistId);
						}
					}
				} 
				else {
					// error expanding playlist => no current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No current playlist means there is no id to report, so only the status is
					// sent.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);

				// Saves the shared playlist as it is now; a null playlist or an empty or missing
				// filename ends in ERROR_SAVING.
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	private Playlist loadPlaylist(String loadFilename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		
		store = new PlaylistStore();
		if (store != null) {
			try {
				long agePlaylist;
				// Taken before load, so the time spent reading the file is not counted in the age.
				long now = System.currentTimeMillis();
				store.load(this, loadFilename);
				if (!store.isCancelled() && !store.isFailed()) {
					// get the playlist age in milliseconds
					agePlaylist = now - store.timestamp;
					//if max age not specified then load playlist anyway 
					if (maxAgeMilliSecs > 0 && 
						(agePlaylist < 0 || agePlaylist > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						loadedPlaylist = store.getPlaylist(this);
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
		}
		return loadedPlaylist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Guard failures and IOException both reach the shared error path below; only success
		// returns early, after broadcasting SAVED.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
				savedIntent.setAction(ACTION_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(savedIntent);
				return;
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// save unsuccessful
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so each status change blocks the worker thread on disk.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREF_STATUS, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				ed.commit();
			}
		}
	}

	/**
	 * The current status name is always included; the filename and id are added only when
	 * non-null, so receivers must handle either one being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(ACTION_PLAYLIST_ERROR);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(loadedIntent);
	}
	
}
