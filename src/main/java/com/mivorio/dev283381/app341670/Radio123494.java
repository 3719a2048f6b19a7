/*
 * Shows a list of radio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to AudioService, which it also binds to so it
 * can read the service's playlist, position and state. The playlist is either built at once from
 * resource arrays or, when it is expandable, loaded, expanded and saved by the
 * Radio123494_PlaylistManager service, whose results come back as broadcasts. Binding and receiver
 * registration happen in onStart and are undone in onStop, so every use of audioService checks it
 * for null. A per-row context menu offers track info, ringtone, notification and alarm sounds,
 * sharing and cache actions. Track info is fetched in the background behind a progress dialog,
 * then shown in a second dialog whose fields and scroll offset survive recreation through the
 * saved instance state.
 */
package com.mivorio.dev283381.app341670;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Audio playlist activity with playback controls.
 */
public class Radio123494 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Group ids for context menu entries; onContextItemSelected switches on the group id and reads
	 * the list row from the item id.
	 */
	private static final int CONTEXT_MENU_PLAY_ID = 14;
	private static final int CONTEXT_MENU_RESUME_ID = 15;
	private static final int CONTEXT_MENU_PAUSE_ID = 16;
	private static final int CONTEXT_MENU_STOP_ID = 17;
    /**
     * Passed as the file name extra on load, save and expand requests, so all three playlist
     * manager actions work on the same file.
     */
    static final String PLAYLIST_FILENAME = "Radio123494_playlist.json";
    static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";
    /**
     * Folder given to every playlist built here, and the asset path prefix used when the activity
     * has no playlist to supply one.
     */
    static final String PLAYLIST_NAME = "Radio123494/radio_playlist_341670_283381_123494";
    /**
     * The theme color.
     */
    int themeColor = -1;
    
    /**
     * These share one numbering space with the ids above; every id must differ because the switch
     * in onContextItemSelected uses them as case labels.
     */
    private static final int CONTEXT_MENU_RINGTONE_ID = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_ID = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND_ID = 3;
    private static final int CONTEXT_MENU_SHARE_ID = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_ID = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_FOLLOW_ID = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_ID = 13;
    private static final int CONTEXT_MENU_RESET_POSITION_ID = 18;
    private static final int CONTEXT_MENU_DELETE_FILE_ID = 19;
    
    /**
     * Replaced on every onStart by the user's default play mode.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    private static boolean sFirstLaunch = true;
    /**
     * Static, so one resolver is shared by every instance of this activity; onCreate asks it for
     * the "button_grid" style when it sets up the action bar.
     */
    private static ThemeResolver styleCache = new ThemeResolver();
    
    /**
     * The player service.
     */
    AudioService audioService;
    boolean cacheBound;
    /**
     * Null while the cache service is not bound; the delete and download menu actions then fall
     * back to starting AudioCacheService with an intent, while cancel and reset need the bound
     * service.
     */
    AudioCacheService audioCacheService;
    /**
     * Set to true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configurationChanging;
    /**
     * Shared toast for status messages, created on first use.
     */
    private Toast statusToast = null; 

    /**
     * Is the audio activity currently bound to {@link AudioService}?
     */
    boolean serviceBound = false;    
    /**
     * True while a bind request is outstanding, so onStart and playTrack do not issue a second
     * bindService; onStop resets it together with serviceBound.
     */
    private boolean bindPending = false;
    /**
     * Both connections hold this activity, so the callbacks can reach its fields.
     */
    private ServiceConnection playbackConnection = new Radio123494AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio123494CacheServiceConnection(this);
 
	/**
	 * The current playlist.
	 */
	Playlist playlist;
	
    /**
     * True when the resource arrays describe a playlist that must be expanded; it decides whether
     * onCreate loads through the playlist manager, whether onRestart reloads and whether onStop
     * saves. Kept across recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    
    boolean blinkVisible = false;
    AudioCache pendingLoadTask;
    /**
     * When true, the next updatePlaylistView that has both a playlist and a service may start
     * track 0, and then clears it; onCreate always starts it as false.
     */
    boolean needsPlaylistSync;
    
    /**
     * Posts UI updates to the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Whether to allow the user to change the system ringtone.
     */
    private boolean ringtoneAllowed = false;
    /**
     * Whether to allow the user to change the system notification sound.
     */
    private boolean notificationAllowed = false;
    /**
     * Whether to allow the user to change the system alarm sound.
     */
    private boolean alarmAllowed = false;
    /**
     * Whether to allow the user to share tracks.
     */
    private boolean shareAllowed = true;
    /**
     * Whether the app supports the ShareActionProvider built in to the action bar.
     */
    private boolean shareEnabled = false;
    /**
     * Receiver for events fired by the ringtone service.
     */
    private Radio123494SetRingtoneReceiver ringtoneReceiver;
    /**
     * Receiver for events fired by the audio service.
     */
    private Radio123494AudioServiceReceiver audioServiceReceiver;
    /**
     * Receiver for events fired by the playlist manager.
     */
    private Radio123494PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Control views are looked up on first use and cached; onStop drops trackTitleView and seekBar
     * so they are looked up again after the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView artView;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Drives the blinking elapsed time shown for a paused track, through the blink runnable that
     * holds this activity.
     */
    ControlsFader controlsFader = new ControlsFader(new Radio123494BlinkRunnable(this));
    /**
     * Posted on the elapsed time view one second ahead by updatePlaybackUi while the service is
     * playing.
     */
    Runnable updateTimeRunnable = new Radio123494ProgressUpdater(this);
    /**
     * Display rotation recorded at the end of onCreate; stays -1 if no display is returned.
     */
    private int lastRotation = -1;

    /**
     * Hands incomingPlaylist to the service while keeping the service's current track and player
     * state. If the service holds no playlist, the new one is set as it is. Otherwise, unless the
     * service's playlist is identical to the activity's playlist field, the incoming list must be
     * the same playlist as the service's, or nothing changes at all.
     */
    void syncPlaylist(Playlist incomingPlaylist) {
    	if (audioService == null || incomingPlaylist == null) {
    		return;
    	}
    	Playlist oldPlaylist = audioService.getPlaylist();
    	if (oldPlaylist != null) {
    		Playlist.getMatchThreshold();
    		
    		// The service plays another playlist. If it matches the incoming one, carry the current
    		// track over, looking it up by item or by URL when it moved. If not, we stop.
    		
    		if (!oldPlaylist.isIdentical(playlist)) {
    			// Returning here leaves the service's playlist untouched; it is neither replaced
    			// nor refreshed.
    			if (!oldPlaylist.isSamePlaylist(incomingPlaylist)) {
    				return;
    			}
    			// Starts from the service playlist's own index, which is only trusted if the item
    			// at that index is still the track the service is holding.
    			int newPosition = oldPlaylist.getCurrentIndex();
				// Example: the service has index -1 but holds track X, which sits at 5 in
				// incomingPlaylist; indexOf finds 5. If X was rebuilt as a new object, indexOfUri
				// still finds it by URL. With no current item the result is -1.
				if (newPosition == -1 || !AudioItem.areEqual(oldPlaylist.getItem(newPosition), audioService.getCurrentItem())) {
    				AudioItem currentItem = audioService.getCurrentItem();
        			if (currentItem != null) {
        				newPosition = incomingPlaylist.indexOf(currentItem);
        				if (newPosition == -1) {
        					newPosition = incomingPlaylist.indexOfUri(currentItem.getUri());
        				}
        			} else {
        				newPosition = -1;
        			}
        		}
    			// An index that is not found (-1) or out of range leaves incomingPlaylist's own
    			// current index in place.
    			if (incomingPlaylist.isValidIndex(newPosition)) {
        			incomingPlaylist.setCurrentIndex(newPosition);
        		}
    		}
    		
    		// The player state is copied whenever the service had a playlist, even when it was
    		// identical and no index was carried over.
    		incomingPlaylist.setPlayerState(audioService.getPlayerState());
    	}
    	audioService.setPlaylist(incomingPlaylist);
    	// Refresh anyway to synchronize the music controls.
    	audioService.notifyPlaylistChanged();
    }
    
    /**
     * Set the specified track as the ringtone.
     * @param position Track position in the list.
     * @param type Ringtone type.
     */
    private void setAsRingtone(final int position, final int type) {
        // make sure that an external storage device is available
        String externalStorageState = Environment.getExternalStorageState();
        // The checks run in order and each failure shows a long toast and returns without starting
        // the service: no mounted external storage, no playlist, no item at the position, a live
        // stream, and a ringtone request on a device without telephony.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        // A position out of range leaves item null and is reported the same way as a missing item.
        if (playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;            
        }
        if (item.getTrackType().isLiveStream()) {
            String format = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
            Toast.makeText(this, format, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the ringtone type depends on telephony; notification and alarm sounds are still
        // allowed on such devices.
        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        // The service gets the item, the playlist folder and the type; its RINGTONE_SET and ERROR
        // broadcasts are handled by ringtoneReceiver, registered in onStart.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
        return;
    }

    /**
     * Get the display name of a ringtone type.
     * @param type Ringtone type.
     * @return The localized name.
     */
    private String getRingtoneTypeName(int type) {
        // Callers pass only the three RingtoneManager types handled here; any other value throws
        // IllegalArgumentException.
        String name;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looks the view up lazily; if the layout has no time_current view the text is dropped without
     * error.
     */
    void setElapsedText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState still saves the
     * text and onCreate can show it again.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * The playlist itself is handed over through the static setCurrentPlaylist before the service
     * starts, so the intent carries only the action and the file name.
     */
    void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.action.SAVE", null, this, Radio123494_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio123494_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * maxAge goes into the MAX_AGE_MILLISECS extra. onCreate passes 0 when it is restoring a track
     * info dialog or request, and one day (86400000 ms) otherwise; onRestart also passes one day.
     * The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.action.LOAD", null, this, Radio123494_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);        
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Builds an empty playlist with the folder, order, repeat mode and owner class, publishes it
     * through setCurrentPlaylist, and asks the manager to fill it from the resource arrays and
     * save the result. The refresh spinner is shown while the request runs; if the builder returns
     * null, a toast is shown and the list is rebound to the playlist the activity already has.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123494_PlaylistManager.class);
        // The current shuffle order carries over through getPlaylistOrder, while repeat is always
        // reset to OFF.
        Playlist newPlaylist = new PlaylistExpander(this).setFolder(PLAYLIST_NAME).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();      
        if (newPlaylist != null) {            
            Radio123494_PlaylistManager.setCurrentPlaylist(newPlaylist);
            // The track list comes from our resources.
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123494_track_files);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123494_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123494_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123494_track_types);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Attach the playlist to the list view and restore the saved scroll position.
     * @param listView The list view to fill.
     */
    void updatePlaylistView(ListView listView) {
        // A null list view means there is nothing to fill, so the method does nothing.
        if (listView == null) {
            return;
        }
        // The first call creates the adapter; later calls swap the playlist into the existing
        // adapter, so the list keeps its adapter and listeners.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123494));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restores the scroll that savePlaybackState stored as the first visible row and its pixel
        // offset; with nothing stored, the list goes to the top (0, 0).
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        // Starts track 0 when the service is idle, or when it holds a track from another playlist;
        // && binds tighter than ||, so an idle service starts playback whatever list it holds. The
        // flag is cleared so this runs only once per request.
        if (needsPlaylistSync && playlist != null && audioService != null) {
            boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle() || audioService.hasCurrentTrack() && !sameList) {
                playTrack(0);
            }
            needsPlaylistSync = false;
        }
    }
   
	/**
	 * Reports the back press to the tracker before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Added to every list row to form the playlist index in the click and context menu handlers.
	 */
	private int playlistOffset;
	
	/**
	 * Order of preference: the activity's playlist, then the service's playlist mode, then
	 * SEQUENTIAL when neither is available.
	 */
	final PlaylistMode getPlaylistOrder() {  	
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
    	return mode;
    }
    
	/**
	 * Set playlist to shuffle or sequence.
	 * @param mode The playlist order.
	 * @param message Message to show, if any.
	 */
    private void setPlaylistOrder(PlaylistMode mode, String message) {
    	// The mode is set on the activity's playlist and on the service's playlist, which need not
    	// be the same object, so both orders stay in step.
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    	}
    	if (audioService != null) {
	    	Playlist currentPlaylist = audioService.getPlaylist();
	    	if (currentPlaylist != null) {
	    		currentPlaylist.setPlaylistMode(mode);
	    	}
    	}
    	// Stored by enum name under "PLAYLIST_MODE" in the shared "AudioActivity" preferences
    	// file, not in the activity's private preferences used for scroll state.
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);  	
    	if (prefs != null) { 
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
		    	editor.putString("PLAYLIST_MODE", mode.name());
		    	editor.commit();
	    	}
	    }
    	// Menu selections pass null to change the mode silently; the on-screen toggle passes a
    	// message to confirm.
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }

    /**
     * Same pattern as setPlaylistOrder, but the mode is set on the service directly instead of on
     * its playlist, and it is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);  	
    	if (prefs != null) { 
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }

    /**
     * Reuses a single Toast, so successive messages replace its text instead of creating a new
     * toast each time; empty or null messages are ignored.
     */
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
	    	if (statusToast != null) {
	    		statusToast.setText(message);
	    		statusToast.show();
	    	}
    	}
    }
    
	void updatePlayPauseButtons(boolean playing) {		
		// Pause is shown only while the service is playing this activity's playlist; in every
		// other case play is shown, so exactly one of the two is visible. Example: the service
		// plays another playlist, so playing is true but thisPlaylistActive is false, and play
		// stays visible.
		boolean thisPlaylistActive = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (thisPlaylistActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (thisPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void stopTimeBlink() {
		// The time view is forced visible after stopping, because the blink may have stopped while
		// the view was hidden. Nothing happens until the time view has been looked up.
		if (controlsFader != null && timeCurrentView != null) {
			controlsFader.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (controlsFader != null) {
			controlsFader.startBlinking();
		}
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		// false hides pause and shows play, whichever playlist the service is on.
		updatePlayPauseButtons(false);
		startTimeBlink();
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		// Any earlier sync task is cancelled first, so at most one task runs; the task reaches
		// this activity through its radio field.
		clearCacheState();
		cacheSyncTask = new Radio123494CacheSyncTask();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	/** Cancels the cache state task, which needs the cache service. */
	void clearCacheState() {
		// Cancels with interruption allowed and drops the reference, so a later restoreCacheState
		// starts a fresh task.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}

	/** Forgets the track info loader and its item once it has finished or been cancelled. */
	void clearTrackInfoTask() {
		// Clearing both lets onSaveInstanceState stop saving a request that no longer exists.
		trackInfoTask = null;
		pendingTrackItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll() {
		// Read by the scroll runnable posted from onPrepareDialog, so zero puts the description
		// back at the top.
		trackInfoScrollY = 0;
	}

	/**
	 * Sets the seek bar to 0 and the elapsed time to "0:00"; the seek bar is looked up lazily like
	 * the other controls.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedText("0:00");
	}

	/**
	 * Is the given track already stored in the audio cache?
	 * @param url The track URL.
	 * @return True if the cached file exists.
	 */
	boolean isTrackCached(String url) {
		// False when the cache service is not bound or the URL is empty; otherwise checks whether
		// a file exists at the path the cache service gives for the URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}
	
	/**
	 * Play the track at the given position.
	 * @param position Position in current list.
	 */
	void playTrack(int position) {
		// The position must be a valid adapter row, because the item is read from the list
		// adapter, which must already be set. The service is given this playlist before the play
		// intent, so TRACK_INDEX refers to the same list.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			// Autoplay is turned off before the explicit play request, the same as in the pause,
			// stop and reset menu actions.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);   
			startService(intent);
			// Dropping the cached title view makes updatePlaybackUi call setTrackTitle again,
			// since it sets the title only while that view is null.
			trackTitleView = null;
			// The bind branch runs only when audioService is set but no binding is recorded; it
			// reuses the play intent and marks the bind as pending.
			if (serviceBound) {
				updatePlaybackUi();
			} else {
				bindPending = true;
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	final boolean isPlayingThisPlaylist() {
		// Says only whether the service holds this playlist, not whether anything is playing;
		// false while the service or the playlist is null.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Update the track title, elapsed time and play/pause buttons from the audio service.
	 */
	final void updatePlaybackUi() {
		// The controls change only while the service holds this activity's playlist, so another
		// playlist's progress is never shown here.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				// -1 from the service means there is no position yet, shown as "0:00"; otherwise
				// the milliseconds are formatted, for example 65000 as "1:05" by TimeFormatter.
				if (position != -1) {
					setElapsedText(TimeFormatter.format(position));
				} else {
					setElapsedText("0:00");
				}
				// Only the first tick is scheduled here, one second ahead, and only while playing;
				// a paused track shows its time without ticking.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
				}
			} else {
				setElapsedText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Try to determine whether this is a phone or tablet.
	 */
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as a phone, so only an explicit PHONE_TYPE_NONE
		// disables the ringtone entries.
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		Intent intent;
		int id = view.getId();
		if (id == R.id.play) {			
			// The playlist is pushed to the service first, so TRACK_INDEX (the current index, or 0
			// without a playlist) refers to it.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
	        if (audioService != null) {
	            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            startService(intent);
	        }
		} else if (id == R.id.prev) {
			// When the service plays this playlist, previous and next go to the service; otherwise
			// only the local cursor moves and the list is redrawn, so the highlight changes
			// without starting playback.
			if (isPlayingThisPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any order other than SEQUENTIAL is treated as shuffle on, so the toggle always
			// returns to SEQUENTIAL from it.
			if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
				setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the mode
			// counts as OFF, so the first tap selects ONE_TRACK.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

    private String describeTrackText(AudioItem item) {
        // Builds "title (artist, album, year)", skipping empty parts and brackets when all three
        // are empty, then adds the URI when the item shows it. Example: title "Song", no artist,
        // album "A", year "1999" gives "Song (A, 1999)". An item without a title uses only its
        // URI. The result is wrapped in the listening_to string.
        boolean hasArtist, hasAlbum, hasYear;
        String trackTitle = "";
        if (item != null) {
    		trackTitle = item.getTitle();
            if (trackTitle == null || trackTitle.length() == 0) {
                String trackUrl = item.getUri();
                trackTitle = (trackUrl != null && trackUrl.length() > 0) ? item.getUri() : "";
            } else {            
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle = trackTitle + " (";
                    if (hasArtist) {
                        trackTitle = trackTitle + artist;
                        if (hasAlbum) {
                            trackTitle = trackTitle + ", " + album;
                        }
                        if (hasYear) {
                            trackTitle = trackTitle + ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackTitle = trackTitle + album;
                        if (hasYear) {
                            trackTitle = trackTitle + ", " + year;                      
                        }
                    } else if (hasYear) {
                        trackTitle = trackTitle + year;                     
                    }
                    trackTitle = trackTitle + ")";
                }
                // The URI is added only in the titled branch, so an untitled item does not show
                // its URI twice.
                if (item.showsUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle = trackTitle + item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean match;
		AudioItem audioItem;
		// The item id is the list row passed to menu.add in onCreateContextMenu; -1 goes straight
		// to the default handling.
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
        // Turns the row back into a playlist index, the same way onCreateContextMenu did.
        int offset = itemId + playlistOffset;
		switch (item.getGroupId()) {
		case CONTEXT_MENU_RINGTONE_ID:
	        // A disabled entry still returns true, so the selection counts as consumed without any
	        // action.
	        if (!ringtoneAllowed) {
	            return true;
	        }
	        setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);                
	        break;
		case CONTEXT_MENU_CANCEL_DOWNLOAD_ID:
			// Cancelling needs the bound cache service; when it is not bound, nothing happens.
			if (playlist != null && audioCacheService != null) {
				audioItem = playlist.getItem(offset);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		case CONTEXT_MENU_DELETE_FILE_ID:
			if (playlist != null) {
				audioItem = playlist.getItem(offset);
				if (audioItem != null) {
					// With the cache service bound the file is deleted directly; otherwise a
					// DELETE intent with the track URI starts the service to do it.
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(audioItem.getUri());
					} else {
						Intent deleteIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						startService(deleteIntent);
					}
				}
			}
			break;
		case CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID:
			if (playlist != null) {
				audioItem = playlist.getItem(offset);
				// Only downloadable, non-live tracks can be downloaded. The direct call passes
				// true as its last argument, matching AUTOPLAY true in the fallback intent.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.downloadFile(audioItem.getUri(), false, true);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}						
				}
			}
			break;
		case CONTEXT_MENU_DOWNLOAD_AND_FOLLOW_ID:
			if (playlist != null) {
				audioItem = playlist.getItem(offset);
				// Same as download and play, but with false for autoplay in both the direct call
				// and the intent.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.downloadFile(audioItem.getUri(), false, false);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}						
				}
			}
			break;
		case CONTEXT_MENU_NOTIFICATION_SOUND_ID:
            if (!notificationAllowed) {
                return true;
            }
	        setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
            break;
			
		case CONTEXT_MENU_ALARM_SOUND_ID:
            if (!alarmAllowed) {
                return true;
            }
	        setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
            break;
			
		case CONTEXT_MENU_SHARE_ID:
            if (!shareAllowed) {
                return true;
            }            
            Intent intent = null;
            // Shares the track description as plain text; a missing playlist or item shows a toast
            // instead, and no activity is started.
            if (playlist != null) {
                AudioItem trackItem = playlist.getItem(offset);
                if (trackItem != null) {
                    String trackTitle = describeTrackText(trackItem);
                    if (trackTitle.length() == 0) {
                    	trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
                    }                    
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                
            }
            if (intent != null) {
                startActivity(intent);
            }
			break;

		// Play and resume both go through playTrack, which restarts the service on that index.
		case CONTEXT_MENU_PLAY_ID:
			playTrack(offset);			
			break;
		
		case CONTEXT_MENU_RESUME_ID:
			playTrack(offset);
			break;
			
		case CONTEXT_MENU_PAUSE_ID:
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing; for any other row they do nothing.
			if (audioService != null && playlist != null) {
				match = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
				if (match) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
			
		case CONTEXT_MENU_STOP_ID:
			if (audioService != null && playlist != null) {
				match = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
				if (match) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
            
		case CONTEXT_MENU_TRACK_INFO_ID:
			// Only records the item and shows the wait dialog; onPrepareDialog for that dialog
			// starts the actual loader.
			if (playlist != null) {
				audioItem = playlist.getItem(offset);
				if (audioItem != null) {
					audioItem.getTrackType().isLiveStream();
					pendingTrackItem = audioItem;
					showDialog(DIALOG_WAIT_FOR_METADATA);
				}
			}
			break;

		case CONTEXT_MENU_RESET_POSITION_ID:
			// For the track that is playing now, the service first releases it and then the saved
			// progress is set to 0. For any other track only the saved progress is reset, which
			// needs the cache service; success then makes the list redraw.
			if (audioService != null && playlist != null) {	    				
				boolean success;
				match = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
				if (match) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					audioService.releaseCurrentTrack();
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemKey(offset), 0);
					}	    				
					success = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemKey(offset), 0);
					success = true;
				} else {
					success = false;
				}
				if (success) {	    				
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		
        default:
            return super.onContextItemSelected(item);
		}
		// Every handled group reports the selection as consumed.
		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls into the stub, sets up the action bar and list, restores track
		// info state from the bundle, and then either starts loading the playlist or builds it at
		// once.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		// The inflated controls take no id of their own; if inflation returns null, the stub is
		// hidden and no controls are shown.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)controls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A parse failure is ignored and leaves the layout's own title color.
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// Only play, pause and stop are given this activity as their click listener here.
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// -1 means the theme color is still unset, so it is read from ActionBarHelper.
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styleCache.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		
		ListView listView = getListView();
		// Needed so that a long press on a row calls onCreateContextMenu.
		registerForContextMenu(listView);
			
		View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
		
		boolean needMetadata = false;
		// Each key is written by onSaveInstanceState. A saved pending item means a track info
		// request was cut off, so the playlist is then loaded with a maximum age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				needMetadata = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared here, so a new activity does not start track 0 on its own.
		needsPlaylistSync = false;
        // The manager is idle. An expandable playlist gets the refresh action and is loaded from
        // the saved file; a plain one is built from the resource arrays and shown at once.
        if (!Radio123494_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio123494_track_types, R.array.Radio123494_track_files);
        	if (playlistExpandable) {
    			needRefreshAction = true;
        		loadPlaylist(showingTrackInfo || needMetadata ? 0 : 86400000L);
    		} else {
	            playlist = new PlaylistExpander(this).setFolder(PLAYLIST_NAME)
	            		.setTracks(this, R.array.Radio123494_track_files, R.array.Radio123494_track_titles, 
	            				R.array.Radio123494_track_descriptions, R.array.Radio123494_track_types)
	            		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF)          		
	            		.setOwnerClass(getClass().getName()).build();
	            updatePlaylistView(listView);
    		}
        } else {
        	// We're in the process of loading or expanding the saved or bundled playlist.
        	if (savedInstanceState == null) {
        		// The manager is busy. After recreation the restored flags are kept; on a fresh
        		// start they are recomputed from the resources. The spinner appears only while the
        		// manager is expanding.
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio123494_track_types, R.array.Radio123494_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Radio123494_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
		// The hardware volume keys control music volume while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.onCreate(this);

		AppInitializer.initialize(this);
		// The window manager's default display gives the rotation stored in lastRotation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	    
	/**
	 * Entries are added only for a valid playlist index, with the group id as the action and the
	 * list row as the item id, so onContextItemSelected can recover both. The track info entry
	 * needs a real item, and the ringtone entry also needs telephony.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int offset = info.position + playlistOffset;
        
		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem item = playlist.getItem(offset);
	        if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {				
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(CONTEXT_MENU_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone); 
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_ID, info.position, 0, R.string.audio_context_menu_notification_sound); 
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_ALARM_SOUND_ID, info.position, 0, R.string.audio_context_menu_alarm_sound); 
			}
			if (shareAllowed) {
				menu.add(CONTEXT_MENU_SHARE_ID, info.position, 0, R.string.audio_context_menu_share); 
			}							
		}
	}

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ASK = 0;        
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_FOR_METADATA = 3;
    
    /**
     * Inflated once with the track info dialog and reused by onPrepareDialog to fill fields and by
     * onSaveInstanceState to read the scroll offset.
     */
    private View trackInfoView;
    
    /**
     * The item whose info is being fetched; saved under "GettingTrackInfo" so a recreated activity
     * can resume the request.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info loader; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    
	/**
	 * Dialogs are built once per id; content that changes each time is filled in onPrepareDialog.
	 * The wait dialog is indeterminate and cancelable through its listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);					
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = 
					(new AlertDialog.Builder(this))
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new Radio123494TrackInfoClickListener(this))
        		.setOnCancelListener(new Radio123494TrackInfoCancelListener(this))
        		.create();
			break;
			
		case DIALOG_WAIT_FOR_METADATA:
			ProgressDialog metadataDialog = new ProgressDialog(this);
			dialog = metadataDialog;
			metadataDialog.setMessage(getString(R.string.getting_track_info));
			metadataDialog.setIndeterminate(true);
			metadataDialog.setOnCancelListener(new Radio123494TaskCancelListener(this));					
			break;
			
		case DIALOG_ASK:
            dialog = DialogFactory.create(this);
            break;
            
		default:
			dialog = super.onCreateDialog(id);		
			break;
		}
		return dialog;
	}
    
    /**
     * The track metadata.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
    	trackInfoDescription;
    /**
     * Written under "TrackInfoScrollY" only while the info dialog is showing, so otherwise the
     * restore in onCreate falls back to 0.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog fills the info dialog only while this is true.
     */
    boolean showingTrackInfo;
    
    /**
     * Created by restoreCacheState and cancelled by clearCacheState and onStop.
     */
    private Radio123494CacheSyncTask cacheSyncTask;
    
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    
	/**
	 * The share action provider is set up only when shareEnabled; otherwise its item is removed.
	 * The refresh item is kept only when needRefreshAction, and a spinner requested before the
	 * menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName(DEFAULT_SHARE_HISTORY_FILE_NAME);
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
    	
    	inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressRunning) {
	        	showRefreshProgress();
	        }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}		
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Text priority: the service's now-playing text, unless it is the no_track placeholder, with
     * the URI added when shown; else the playlist's current track through describeTrackText; else
     * the app title. Example: a service track with empty text whose item shows its URI shares the
     * URI alone.
     */
    private Intent buildShareIntent() {
        String trackTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                trackTitle = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
	            if (item.showsUri()) {
	                if (trackTitle.length() > 0) {
	                   trackTitle = trackTitle + " ";
	                }
	                trackTitle = trackTitle + item.getUri();
	            }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackTitle = describeTrackText(playlist.getCurrentItem());
        }
        if (trackTitle.length() == 0) {
            trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));                      
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
        return shareIntent;
    }
    
    /**
	 * The refresh menu item.
	 */
	private MenuItem refreshMenuItem;
    /**
     * Should we be showing a progress indicator?
     */
    private boolean progressRunning;
    /**
     * Whether the refresh item stays in the options menu; saved under "NeedRefreshAction".
     */
    private boolean needRefreshAction;

	/**
	 * Show the progress indicator on the refresh item, or remember to show it once the item exists.
	 */
	private void showRefreshProgress() {
		// With the menu item present, the spinner replaces its icon at once; otherwise
		// progressRunning remembers the request for onCreateOptionsMenu, and is saved so it
		// survives recreation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	/**
	 * The flag is cleared even without a menu item, so a pending spinner is never shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRunning = false;
	}
    
	/**
	 * Cancels the info loader, drops the service reference and clears the art view's drawables so
	 * they are not held past the activity.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * A negative playlist index is ignored; other rows start playback through playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int offset = position + playlistOffset;
		if (offset >= 0) {
			playTrack(offset);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh stores the scroll first, then expands the playlist again. Items not handled here go
	 * to ActionBarHelper and then to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		int itemId = item.getItemId();
		switch (itemId) {	
		case R.id.refresh:
		    savePlaybackState();
			expandPlaylist();
			handled = true;			
			break;
			
		case R.id.share:
		    Intent shareIntent = buildShareIntent(); 
            startActivity(shareIntent);
            handled = true;
            break;

		case R.id.shuffle_mode_on:
			setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;
			
		// The repeat entries act only when a playlist exists; otherwise they are left to the later
		// handlers.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();              
            handled = true;
			break;			
		}
		return handled || ActionBarHelper.handleMenuItem(this, item)
		        || super.onOptionsItemSelected(item);
	}

	/**
	 * Scroll and playback pointer are stored every time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {		
		AnalyticsTracker.onPause(this);	
		super.onPause();
		savePlaybackState();
		configurationChanging = false;
	}
	
	/**
	 * The status text currently displayed.
	 */
	String statusText;
	
	/**
	 * Fills the info dialog, where each of artist, album, year, shoutcast and description shows
	 * heading, line and text only when its value is not empty, and otherwise hides all three. For
	 * the wait dialog it picks the loader for the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);        	
		if (id == DIALOG_TRACK_INFO) {
			// Nothing is filled unless the info dialog is marked as showing and its view was
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) { 
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// scroll to saved position after it's displayed
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio123494ScrollToRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_WAIT_FOR_METADATA) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams use the metadata loader on the URI; other tracks use the track info
				// callback with an asset or remote loader.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					Radio123494MetadataCallback callback = new Radio123494MetadataCallback(this, item);
					AsyncTrackInfoLoad loader = new AsyncTrackInfoLoad(callback);
                    trackInfoTask = loader;
					loader.execute(new String[] { item.getUri() });
				} else {
					pendingTrackItem = item;
					Radio123494TrackInfoCallback callback = new Radio123494TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetLoader = new AssetLoadTask(callback);
                        trackInfoTask = assetLoader;
						try {
				        	String assetUrl = item.getUri();
				        	// Asset paths are prefixed with the playlist folder, for example
				        	// "Radio123494/radio_playlist_341670_283381_123494/" plus the track's
				        	// URI when the activity has no playlist.
				        	String folder = playlist != null ? playlist.getFolder() : PLAYLIST_NAME;
				        	if (folder != null && !"".equals(folder)) {
				        		assetUrl = folder + "/" + assetUrl;
				        	}
							AssetFileDescriptor afd = getAssets().openFd(assetUrl);
							assetLoader.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ex) {
							ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Radio123494ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteLoadTask loader = new RemoteLoadTask(callback);
                        trackInfoTask = loader;
						loader.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without a pending item there is nothing to load, so an error toast is posted
				// instead.
				if (handler != null) {
					handler.post(new Radio123494TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed here: expanded again if the manager reports
	 * EXPANDED, reloaded with a one-day maximum age if SAVED, and left alone for any other status.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) { 
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Radio123494_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The list state is kept until onResume, when it is applied to the list view.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
		AnalyticsTracker.onResume(this);
    }

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Every key written here is read back in onCreate, except "listState", which
	 * onRestoreInstanceState reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is read only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
   			View scrollView = trackInfoView.findViewById(R.id.scrollview);
   			if (scrollView != null) {
   				trackInfoScrollY = scrollView.getScrollY();
   				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
   			}
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Stores the first visible row and its pixel top, negative when the row is partly scrolled
	 * off. Example: row 7 scrolled up by 20 pixels stores 7 and -20, which updatePlaylistView
	 * gives to setSelectionFromTop. Player state and current index are stored only when a playlist
	 * exists.
	 */
	private void savePlaybackState() {	    
	    int index = getListView().getFirstVisiblePosition();
	    int top;
	    View currentView = getListView().getChildAt(0);
	    // An empty list has no child view, so its offset is stored as 0.
	    top = currentView == null ? 0 : currentView.getTop();
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
	    if (prefs != null) {
	        SharedPreferences.Editor edit = prefs.edit();
	        if (edit != null) {
	           edit.putInt("listIndex", index);
	           edit.putInt("listTop", top);
	           if (playlist != null) {
	        	   edit.putString("playerState", playlist.getPlayerState().name());
	        	   edit.putInt("currentTrack", playlist.getCurrentIndex());
	           }
	           edit.commit();
	        }
	    }
	}
	
	/**
	 * Binds to the audio service only when neither a binding nor a pending bind exists. Each
	 * receiver is registered only while its field is null, and onStop unregisters it and sets it
	 * back to null, so starting twice does not register it twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		
		// If our action bar color has changed, reset it
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
        
        // Get the default play mode chosen by the user.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
		
	    if (!serviceBound) {
	    	if (!bindPending) {
	    		bindPending = true;
				Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);				
				intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
				bindService(intent, playbackConnection,	Context.BIND_AUTO_CREATE);
	    	}
	    }

	    // Register for broadcasts from the audio service.
	    if (audioServiceReceiver == null) {
	    	IntentFilter whiteFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
	    	whiteFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	whiteFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
	    	whiteFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
	    	whiteFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
	    	whiteFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Radio123494AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, whiteFilter);
	    	}
	    }
	    if (ringtoneReceiver == null) {
	        IntentFilter whiteFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
	        whiteFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
	        whiteFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio123494SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	            registerReceiver(ringtoneReceiver, whiteFilter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
	        IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio123494PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, playlistFilter);
	        }
	    }
		
		// Refreshes the controls from any service already bound; the method does nothing while
		// audioService is null.
		updatePlaybackUi();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save an expandable playlist unless the playlist manager is already busy with it.
		if (playlistExpandable && !Radio123494_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// Free up heavy resources we won't be able to use until the activity starts again.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}        
        // Unbinds only a recorded binding and resets bindPending, so the next onStart binds again.
        if (serviceBound) {
        	unbindService(playbackConnection);
	    	serviceBound = false;
	    	bindPending = false;			
        }
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        } 
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
		// The cached views are dropped so that they are looked up again after the next start, and
		// any refresh spinner is removed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
