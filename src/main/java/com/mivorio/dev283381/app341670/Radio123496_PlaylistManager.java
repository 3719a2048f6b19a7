/*
 * Runs playlist load, save and expand requests one at a time on a background worker thread and
 * reports each outcome through broadcasts. Callers start it with a LOAD, SAVE, EXPAND or CANCEL
 * action. onHandleIntent dispatches on that action: loading and saving go through a PlaylistStore,
 * and expansion goes through a PlaylistExpander. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so static helpers such as isLoading can answer from any
 * context even when no instance is running. The loaded or expanded playlist lives in a static
 * field that EXPAND and SAVE read, so a LOAD or a setCurrentPlaylist call has to come first.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio123496_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives each service instance and getCurrentPlaylist() can read it
	 * after the service stops. Each manager class keeps its own field.
	 */
	private static Playlist					currentPlaylist;
	
	/**
	 * Holds the last value passed to setStatus. Broadcasts read it for their STATUS extra, and
	 * onDestroy checks it to decide whether to leave the store alone.
	 */
	private volatile PlaylistStatus			status					= PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store of the current load or save so that onStartCommand and onDestroy can mark it
	 * cancelled from the main thread. Each load or save replaces it.
	 */
	private volatile PlaylistStore			playlistStore;
	/**
	 * Holds the expander of the latest EXPAND so a CANCEL or onDestroy can call cancel on it. It
	 * stays set after that expansion ends, so later requests in the same instance still see it.
	 */
	private volatile PlaylistExpander		playlistExpander;
	/**
	 * Set by a CANCEL action on the main thread and polled by the worker between steps. Nothing
	 * resets it, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean				cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the status that setStatus stored and returns UNKNOWN when nothing has been stored yet.
	 * A stored name that matches no PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * An expansion counts as loading here, so this is true for both LOADING and EXPANDING.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * An expansion also counts as saving, so isLoading and isSaving are both true while the status
	 * is EXPANDING.
	 */
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Lets a caller supply the playlist that EXPAND and SAVE act on without running a LOAD.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		Radio123496_PlaylistManager.currentPlaylist = playlist;
	}

    /**
     * The name passed to super becomes the name of the IntentService worker thread.
     */
    public Radio123496_PlaylistManager() {
        super("Radio123496_PlaylistManager");
    }

    @Override
    public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// When the status is SAVING, the store is left alone and the save may complete. Any other
		// pending or running store task is marked cancelled. A live expansion is cancelled
		// whatever the status is.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// CANCEL intents are still queued to the worker after onStartCommand has acted on
			// them, and they do nothing here.
			if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
            } else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.EXPAND".equals(action)) {
            	// EXPANDING is stored before any check, so a failed or cancelled expansion still
            	// passes through it before its final status.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// Reads the static playlist once. If it is null, the request ends with
            	// ERROR_EXPANDING and an error broadcast that carries neither a file name nor an
            	// id.
            	final Playlist playlistBeforeExpanding = currentPlaylist;
            	final Playlist playlistAfterExpanding; 
            	final boolean savePlaylistAfterExpanding;
            	final String playlistId;
            	
            	if (playlistBeforeExpanding != null) {
            		playlistId = playlistBeforeExpanding.getId();
            		
	            	// Four resource array ids supply the added track data. A missing extra
	            	// defaults to 0.
	            	final int filenamesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
	            	final int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
	            	final int descriptionsResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            	final int trackTypesResId = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	            	
	            	final String filePath = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
	            	
	            	// A missing FILENAME extra gives null, and null is not equal to "", so a save
	            	// can still be requested; savePlaylist then rejects the null path with
	            	// ERROR_SAVING.
	            	savePlaylistAfterExpanding = !"".equals(filePath) && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	
	            	// A CANCEL that arrived before this point ends the request with
	            	// CANCELLED_EXPANDING and returns before any expander is created.
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistBeforeExpanding.getId());
		            	playlistAfterExpanding = null;
		            	return;
	            	}
	            	else
		            	if (playlistBeforeExpanding != null) {
		                	final Resources resources = getResources();
		                	
		                	if (resources != null) {
		                		// Assigned to the field before expansion starts, so a CANCEL that
		                		// arrives during expansion can reach it through onStartCommand.
		                		playlistExpander = new PlaylistExpander(playlistBeforeExpanding.getId(), playlistBeforeExpanding.getName());
		                		if (playlistExpander != null) {
		                    		String[] filenames = resources.getStringArray(filenamesResId);
		                    		String[] titles = resources.getStringArray(titlesResId);
		                    		String[] descriptions = resources.getStringArray(descriptionsResId);
		                    		String[] trackTypes = resources.getStringArray(trackTypesResId);
		                    		
		                			// Seeds the expander with the current tracks, extends them
		                			// from the four resource arrays, and has build produce the
		                			// playlist that becomes current on success.
		                			playlistAfterExpanding = playlistExpander
		                				.withTracks(playlistBeforeExpanding.getTracks())
		                				.expand(filenames, titles, descriptions, trackTypes)
		                				.build();
		                		}
		                		else {
		                			playlistAfterExpanding = null;
		                		}
		                	}
		                	else {
		                		playlistAfterExpanding = null;
		                	}
		                }
		            	else {
		            		playlistAfterExpanding = null;
		            	}
		
	            	// Cancellation is checked before the result, so a playlist built by an
	            	// expander that was cancelled partway through is never published or saved.
	            	if (playlistExpander != null && playlistExpander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistId);
	            	}
	            	else
		            	if (playlistAfterExpanding != null) {
			        		setStatus(PlaylistStatus.EXPANDED);
			        		if (playlistAfterExpanding != null) {
			        			final Intent replyIntent = new Intent();
			        			replyIntent.setAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			        			replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        		
			        			// Published before sendBroadcast, so a receiver that calls
			        			// getCurrentPlaylist sees the expanded playlist.
			        			currentPlaylist = playlistAfterExpanding; 
			        			
			        			replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistAfterExpanding.getId());
			        			sendBroadcast(replyIntent);
			        		}
		       	
				        	// The save runs only after the EXPANDED broadcast, so receivers first
				        	// hear of the expansion and then get a separate SAVED or ERROR
				        	// broadcast.
				        	if (savePlaylistAfterExpanding && playlistAfterExpanding != null) {
		        	        	savePlaylist(playlistAfterExpanding, filePath);
				        	}
		            	}
		            	else {
		            		// A null result without cancellation, for example when getResources
		            		// returned null, becomes ERROR_EXPANDING with the original playlist
		            		// id.
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
			        		broadcastError(null, playlistId);
		            	}
            	}
            	else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
            	}
            } else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.LOAD".equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                String filePath = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                
                // The default age limit is one day: 24*60*60*1000 = 86,400,000 ms.
                final long maxAgeMillisecs1Day = 24*60*60*1000L;
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs1Day);

                // A null or empty path fails at once with ERROR_LOADING, before any store is
                // created.
                if (filePath == null || "".equals(filePath)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filePath, null);
                }
                else {
            		final Playlist playlist = loadPlaylist(filePath, maxAgeMillis);
            		
		        	// Any of three cancel signals overrides the loaded result: the service flag,
		        	// the store's own state, or an expander left over from an earlier EXPAND in
		        	// this instance.
		        	if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		broadcastError(filePath, null);
		        	}
		        	else
			        	if (playlist != null) {
			        		if (playlist != null) {
			        			final Intent replyIntent = new Intent();
			        			replyIntent.setAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_LOADED");
			        			replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        		
			        			// Published before the broadcast, so receivers can read it through
			        			// getCurrentPlaylist.
			        			currentPlaylist = playlist; 
			        			
			        			replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filePath);
			        			sendBroadcast(replyIntent);
			        		}
		        	   }
		        	   else {
				        	// Reached when loadPlaylist returned null. The STATUS extra gives the
				        	// reason, such as STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
				        	// if the store reported failure without throwing.
				        	final Intent replyIntent = new Intent();
				        	replyIntent.setAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				        	replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        	replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
				        	replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filePath);
				        	sendBroadcast(replyIntent);
		        	   }
	        	}
            } else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.SAVE".equals(action)) {
            	// SAVE always writes the static current playlist. If that playlist or the path is
            	// null, savePlaylist turns the request into ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);

            	final Playlist playlist = currentPlaylist;
                final String filePath = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
                
                savePlaylist(playlist, filePath);
            }
        }
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Runs on the main thread for each start request, before super queues the intent for
			// the worker, so a CANCEL takes effect while an earlier request is still being
			// handled.
			if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
        		if (playlistStore != null) {
        			playlistStore.state = TaskState.CANCELLED;
        		}
        		
        		if (playlistExpander!= null) {
        			playlistExpander.cancel();
        		}
				
				// stopSelf asks the system to stop the service, which leads to onDestroy. The
				// CANCEL intent itself is still passed to super below.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the playlist only if the store loaded it without failure or cancellation and it is
	 * fresh. Otherwise it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(final String filePath, final long maxAgeMillis) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
		    	// The clock is read before loading, so time spent reading the file does not count
		    	// toward the playlist's age.
		    	final long currentTimeMillis = System.currentTimeMillis();
		    	long playlistAgeMillis;
		    	
		    	playlistStore.load(this, filePath);
		    	
		    	if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
		        	playlistAgeMillis = currentTimeMillis - playlistStore.timestamp;
		        	
		        	// A limit of zero or less turns the age check off, and a timestamp in the
		        	// future gives a negative age, which counts as stale. For example, a file
		        	// stored two days ago has an age of 172,800,000 ms, which is above the default
		        	// 86,400,000, so it is STALE and no playlist is returned.
		        	if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
		                setStatus(PlaylistStatus.STALE);
		        	}
		        	else {
		                playlist = playlistStore.getPlaylist(this);
		                setStatus(PlaylistStatus.FRESH);
		        	}
		         }
			}
		    catch (FileNotFoundException e) {
		    	// FileNotFoundException is a subclass of IOException, so it has to be caught first
		    	// for a missing file to yield NOT_FOUND rather than ERROR_LOADING.
		    	setStatus(PlaylistStatus.NOT_FOUND);
		    } catch (IOException e) {
		    	setStatus(PlaylistStatus.ERROR_LOADING);
		    	
		        e.printStackTrace();
		    }          			
	    }
		
		return playlist;
	}

	/**
	 * Checks the inputs, then writes the playlist through a new store that holds it. It reports
	 * SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filePath) {
		if (playlist == null || filePath == null || "".equals(filePath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePath, null);
		}
		else {
        	setStatus(PlaylistStatus.SAVING);
        	
        	// Replaces the field so onDestroy sees this store. Because the status is SAVING at
        	// that moment, onDestroy lets the save run.
        	playlistStore = new PlaylistStore(playlist);
        	if (playlistStore != null) {
    	       try {
    	        	playlistStore.save(this, filePath);
    	        	
	        		setStatus(PlaylistStatus.SAVED);
    	       
	        		final Intent replyIntent = new Intent();
	        		replyIntent.setAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        	
	        		replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filePath);
	        		sendBroadcast(replyIntent);
            	}
            	catch (IOException e) {
            		setStatus(PlaylistStatus.ERROR_SAVING);
            		
		        	e.printStackTrace();
		        	broadcastError(filePath, null);
		        }        			
            }
        }
	}
    
    /**
     * Updates the field and commits the same name under STATUS in the preferences that readStatus
     * reads. commit writes synchronously, so the new status is stored before any broadcast that
     * follows.
     */
    private void setStatus(final PlaylistStatus status) {
    	this.status = status;

		final SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				
				prefsEditor.commit();
			}
		}

    }

    /**
     * Every error broadcast carries the current status name, so callers set the failing status
     * first. The file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(final String filePath, final String playlistId) {
		final Intent replyIntent = new Intent();
		replyIntent.setAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.ERROR");
		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
        if (filePath != null) {
        	replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filePath);
        };
        if (playlistId != null) {
        	replyIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
		sendBroadcast(replyIntent);
	}
}
