/*
 * Loads, expands and saves a playlist as queued background work, and reports each outcome through
 * broadcasts and a status string stored in shared preferences. LOAD, EXPAND and SAVE intents are
 * handled one at a time by onHandleIntent on the worker thread. A CANCEL intent is acted on
 * immediately in onStartCommand by setting flags that the worker checks after each step. The
 * static current playlist links the actions: LOAD fills it, EXPAND reads and replaces it, and SAVE
 * writes it out. Each status change is persisted before the matching broadcast is sent.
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

public class Radio123493_PlaylistManager extends IntentService {

	/**
	 * Preferences file that holds the status under STATUS_KEY; persistStatus and getStatus must
	 * both use this name.
	 */
	public static final String PREFS = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager";
	public static final String ACTION_LOAD = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String STATUS_KEY = "STATUS";
	
	/**
	 * Task of the most recent load or save. It is set on the worker thread and read on the main
	 * thread by onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Task of the most recent expansion. It stays set after the expansion ends, so a later LOAD on
	 * this instance still checks whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Set by a CANCEL intent and never reset in this class, so every later LOAD and EXPAND handled
	 * by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so the playlist survives the service instance and is shared through the getter and
	 * setter; EXPAND reads and replaces it, and SAVE writes it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * In-memory copy of the last persisted status. It supplies EXTRA_STATUS for broadcasts, and
	 * onDestroy uses it to leave a save in progress alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Radio123493_PlaylistManager() {
		super("Radio123493_PlaylistManager");
	}

	/**
	 * Called on the IntentService worker thread for one intent at a time, in arrival order; a null
	 * or unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean saveAfterExpanding = false;
		
		if(intent != null) {
			String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action)) {
				persistStatus(PlaylistStatus.LOADING);
				
				Playlist playlist = null;

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is 86,400,000 ms. Zero or a negative value from the caller
				// disables the age check in loadPlaylist.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // one day
				
				// A null or empty name skips loading and ends with ERROR_LOADING and an error
				// broadcast.
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is tested before the result, so a playlist read just before a
					// CANCEL arrived is discarded. The expander test also catches an expansion
					// cancelled during an earlier EXPAND on this instance.
					if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						persistStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist get the new one.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
						
					} else {
						// No playlist: loadPlaylist left STALE, NOT_FOUND or ERROR_LOADING, or
						// LOADING if the store reported failure. Sending that status lets
						// receivers tell these cases apart.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					persistStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			
			else if(ACTION_EXPAND.equals(action)) {
				persistStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND builds on the shared playlist, normally filled by an earlier LOAD or by
				// setCurrentPlaylist; if the slot is empty, it fails at once with ERROR_EXPANDING.
				Playlist unexpanded = currentPlaylist;
				Playlist playlist = null;
				
				if(unexpanded != null) {
					// The id is captured first so that error broadcasts can name the playlist even
					// when expansion yields nothing.
					String playlistId = unexpanded.getId();
					
					// Each id names a string-array resource, and each extra defaults to 0, so
					// callers must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name turns the flag off. A null name with the flag set still
					// reaches savePlaylist, which then reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// Catches a CANCEL received before this intent was handled; returning here
					// skips both expansion and saving.
					if(cancelled) {
						persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.getId());
						playlist = null;
						return;
					} else if(unexpanded != null) {
						Resources resources = getResources();
						if(resources != null) {
							// Kept in the field while expand runs, so onStartCommand and onDestroy
							// can cancel it.
							expander = new PlaylistExpander(unexpanded.getId(), unexpanded.getName());
							if(expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the unexpanded playlist's description, category, image
								// URL and tracks into the builder, then calls expand with the four
								// arrays and builds the result.
								playlist = expander.setDescription(unexpanded.getDescription())
									        .setCategory(unexpanded.getCategory())
								    		.setImageUrl(unexpanded.getImageUrl())
									        .withTracks(unexpanded.getTracks())
									        .expand(files, titles, descriptions, trackTypes)
									        .build();
							}
						}
					}
					
					// A cancel during expand takes priority over any result, so a playlist built
					// despite the cancel is not published.
					if(expander != null && expander.isCancelled()) {
						persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(playlist != null) {
						persistStatus(PlaylistStatus.EXPANDED);
						
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before the broadcast;
							// a later SAVE writes this version.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save runs in the same worker call after the EXPANDED broadcast, so
						// receivers see EXPANDED first, then SAVED or the save error.
						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						persistStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					
				} else {
					persistStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			}
			
			else if(ACTION_SAVE.equals(action)) {
				// SAVE writes the current shared playlist; savePlaylist reports an error if the
				// playlist is null or the name is missing.
				persistStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			
			else if(ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
			
		}
	}
	
	/**
	 * Reads the stored playlist and keeps it only if its timestamp is within maxAgeMillisecs of
	 * the time taken just before the read; otherwise it returns null and leaves a status saying
	 * why. Example: with the one-day default, a timestamp 10 hours old gives 36,000,000 ms, below
	 * 86,400,000, so the result is FRESH; 30 hours gives 108,000,000 and the result is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Each load gets a new store in the field, so a cancel targets this read rather than an
		// older task.
		storage = new PlaylistStore();
		
		if(storage != null) {
			try {
				// Taking the time before the read keeps read time out of the computed age.
				long currTimeMillisecs = System.currentTimeMillis();
				
				storage.load(this, filename);

				if(storage.isCancelled() || storage.isFailed()) {
					playlist = null;
				} else {
					long dataAgeMillisecs = currTimeMillisecs - storage.timestamp;
					
					// A negative age, meaning a timestamp later than now, is also treated as
					// stale.
					if(maxAgeMillisecs > 0 && (dataAgeMillisecs < 0 || dataAgeMillisecs > maxAgeMillisecs)) {
						persistStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						playlist = storage.getPlaylist(this);
						persistStatus(PlaylistStatus.FRESH);
					}
				}
				
			} catch (FileNotFoundException e) {
				persistStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				persistStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist to the named file, then reports SAVED and sends a SAVED broadcast. A
	 * null playlist, a null or empty name, or an IOException each lead to ERROR_SAVING and an
	 * error broadcast carrying the name.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		boolean success = false;
		
		if(playlist != null && filename != null && !"".equals(filename)) {
			
			// The status is SAVING during the write; onDestroy checks it and does not cancel this
			// write.
			persistStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStore(playlist);
			
			if(storage != null) {
				try {
					storage.save(this, filename);
					// success becomes true only after save returns without throwing, so every
					// other path reaches the failure block below.
					persistStatus(PlaylistStatus.SAVED);
					success = true;
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		if(!success) {
			persistStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * These checks read the persisted status, not the field, so callers outside the service, such
	 * as an activity, can ask through their own context.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING  ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Updates the in-memory copy, then writes synchronously with commit, so a getStatus call made
	 * after any broadcast that follows already sees the new value.
	 */
	private void persistStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
		
			if(editor != null) {
				editor.putString(STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the ERROR broadcast with the current status. The filename and playlistId extras are
	 * added only when non-null, so receivers must handle either one being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns UNKNOWN if nothing has been stored; otherwise the stored text must be a
	 * PlaylistStatus constant name, as persistStatus writes it.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if(prefs != null && prefs.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * When the service ends, an unfinished load or save task is marked cancelled unless the status
	 * is SAVING, so a write in progress can finish; an unfinished expansion is cancelled.
	 */
	@Override
	public void onDestroy() {
		
		if(status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread as soon as each intent arrives, ahead of the worker, so CANCEL is
	 * handled here: it flags the current store and expander right away and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				
				cancelled = true;
				
				if(storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				
				if(expander != null) {
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued as usual, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
