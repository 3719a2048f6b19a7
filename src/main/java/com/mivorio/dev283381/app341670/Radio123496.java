/*
 * Shows a radio playlist as a list, drives playback through a bound AudioService, and fills a
 * track info dialog on request. onCreate either builds the playlist at once from resource arrays
 * or asks Radio123496_PlaylistManager to load it. The manager's PLAYLIST_* broadcasts are received
 * by a receiver registered in onStart. onStart binds the audio service and registers three
 * broadcast receivers, and onStop unbinds and unregisters them, so the two methods must stay
 * paired. List clicks, control buttons and both menus become intents or calls to AudioService,
 * SetRingtoneService or AudioCacheService. Shuffle and repeat choices are pushed to both the local
 * and the service playlist and saved to shared preferences, while scroll position and dialog
 * contents survive recreation through preferences and the instance Bundle.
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

public class Radio123496 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; it resolves the "button_grid" resource handed to the action bar
	 * setup in onCreate.
	 */
	static private ThemeResolver themeResolver = new ThemeResolver();
	
	/**
	 * -1 means no theme has been resolved yet. onCreate fills it from ActionBarHelper, and the
	 * value is then reused for the action bar and for the fallback share title.
	 */
	int themeId = -1;

	static private boolean loggingEnabled = true;
	
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single Toast reused by showToast, so a quick series of shuffle or repeat taps replaces the
	 * text instead of queuing several toasts.
	 */
	private Toast toast = null;

	/**
	 * Together with serviceBinding this guards bindService in onStart: binding starts only when
	 * neither flag is set, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;

	/**
	 * True from the moment bindService is called until onStop, so a second onStart before the
	 * connection arrives does not bind again.
	 */
	private boolean serviceBinding = false;

	/**
	 * Whether the track list must be expanded by the playlist manager service instead of being
	 * built locally. It decides loading in onCreate, reloading in onRestart and saving in onStop,
	 * and it is kept in the Bundle.
	 */
	private boolean playlistExpandable;
	
	/**
	 * These flags decide which entries onCreateContextMenu adds, and onContextItemSelected checks
	 * them again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean showShareAction = false;

	boolean blinkVisible = false;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private TextView trackTitle;
	private ImageView albumArt;

	boolean cacheBound = false;
	
    /**
     * Last text passed to setTrackTitle; it is saved in the Bundle so the title reappears after
     * recreation.
     */
    String statusText;

	TextView timeCurrent;
	private View trackInfoView;

	/**
	 * True while the track info dialog is up. It is saved so that onCreate reloads the playlist
	 * fresh and onPrepareDialog refills the dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog. onSaveInstanceState reads it from the dialog's scroll
	 * view, and onCreate restores it, defaulting to 0.
	 */
	int trackInfoScrollY;
	
	/**
	 * Values shown by onPrepareDialog in the track info dialog; a null or empty value hides its
	 * whole section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose info is being fetched. It is set before the progress dialog is shown, read by
	 * onPrepareDialog to start the load, and saved in the Bundle while non-null.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * The running info load; onPrepareDialog sets it, and onDestroy and clearTrackInfoTask drop
	 * it.
	 */
	TrackInfoTask trackInfoTask;

    private final Handler handler = new Handler();
    
	/**
	 * List scroll state taken from the Bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	
	/**
	 * Display rotation captured at the end of onCreate; stays -1 if no display was returned.
	 */
	private int rotation = -1;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;

	Playlist playlist;
	
	AudioCache pendingTask;
	
	/**
	 * When set, refreshList starts track 0 if the service is idle or busy with another playlist,
	 * then clears the flag; onCreate resets it to false.
	 */
	boolean pendingAutoPlay;
	
	/**
	 * Whether the refresh action stays in the options menu; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Records that the refresh spinner was requested before the menu item existed;
	 * onCreateOptionsMenu shows the spinner once refreshItem is found.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * The menu's refresh action, or null when the menu is not built yet or has no refresh action.
	 */
	private MenuItem refreshItem;
	
	private Radio123496PlaylistManagerReceiver playlistReceiver;

    /**
     * Built in the constructor around a blink runnable; restorePausedState starts its blinking.
     */
    ControlsFader controlsFader;

    /**
     * Background task that syncs list cache states. At most one is referenced at a time, and it is
     * cancelled in onStop and by clearCacheState.
     */
    private RadioCacheUpdateTask cacheSyncTask;
    
    private ServiceConnection audioConnection;

    private ServiceConnection cacheConnection;

    SeekBar seekBar;

	AudioService audioService;

	AudioCacheService audioCacheService;
	
	/**
	 * Added to every list position to get a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;

	private Radio123496AudioServiceReceiver audioReceiver;

	private Radio123496SetRingtoneReceiver ringtoneReceiver;

    /**
     * Posted on the time view one second later by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new Radio123496ProgressUpdater(this);

	public Radio123496() {
        // Wires both service connections and the blink runnable to this activity before any
        // lifecycle method runs.
        audioConnection = new Radio123496AudioServiceConnection(this);
        cacheConnection = new Radio123496CacheServiceConnection(this);
		controlsFader = new ControlsFader(new Radio123496BlinkRunnable(this));
	}

	///////////////////////////////////////////////////////////////////////////
	// The ListActivity class takes care of calling onListItemClick when the
	// user selects an item in the list.
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For example, position 3 with listOffset 0 plays track 3. A negative index, possible only
		// with a negative offset, plays nothing.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) playTrack(trackIndex);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		boolean showTrackInfo = false;

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated controls keep the id set in their own layout
			// instead of taking the stub's id.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			// If nothing was inflated, the stub is hidden so it takes no space.
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				// Adjust text color of the inflated controls
				TextView title = (TextView)inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A parse failure throws IllegalArgumentException, which the empty catch
						// swallows, so the title keeps its layout colour.
						int textColor = ColorParser.parse("#bebebe");
						title.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		// These handle clicks on the controls that aren't indicators
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		// Each button is looked up only if the field is still null; updatePlayPause uses the same
		// lazy lookup, so the order of these calls does not matter.
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		// Resolved once per instance, because the field starts at -1.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView lv = getListView();
		
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		final View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// An ARGB colour: alpha 0x7f is about half opacity over the dark grey 0x333333.
			background.setBackgroundColor(0x7f333333);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pendingTrackInfoItem means a track info request was in flight. That is
			// treated like a visible info dialog, so the playlist below is loaded fresh.
			showTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			// Defaults to 0, the top, when no scroll offset was saved.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle stores the same text back into statusText and shows it if the
				// title view exists.
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Auto-play is off for each new creation.
		pendingAutoPlay = false;
		
        // A load is started only when the manager is not already loading; otherwise this instance
        // just mirrors the manager's state.
        if (!Radio123496_PlaylistManager.isLoading(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio123496_track_types, R.array.Radio123496_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		
        		// Load fresh when track info is being shown
        		long oldestAllowed = ((showingTrackInfo) || (showTrackInfo)) ? 0 : 24 * 60 * 60 * 1000;
            	loadPlaylist(oldestAllowed);
            } else {
            	// A non-expandable playlist is built synchronously from the four resource arrays
            	// and shown at once.
            	playlist = new PlaylistExpander(this)
                	.setFolder("Radio123496/radio_playlist_341670_283381_123496")
                	.setTracks(this, R.array.Radio123496_track_files, R.array.Radio123496_track_titles, R.array.Radio123496_track_descriptions, R.array.Radio123496_track_types)
                	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                	.setPlaylistMode(getPlaylistMode())
                	.setRepeatMode(RepeatMode.OFF)
                	.setOwnerClass(getClass().getName())
                	.build();
	            refreshList(lv);
            }
        } else {
			// On a fresh start nothing was restored from a Bundle, so the flags are computed here;
			// after recreation the saved values are kept.
			if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio123496_track_types, R.array.Radio123496_track_files);
	        	needRefreshAction = playlistExpandable;
			}

			if (Radio123496_PlaylistManager.isExpanding(this)) {
				// The spinner is either shown now or, if the menu is not built yet, deferred
				// through startProgressWhenReady.
				showRefreshing();
			}
        }
        
		///////////////////////////////////////////////////////////////////////////
		// Volume slider controls the music volume
		///////////////////////////////////////////////////////////////////////////
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// getRotation returns one of the Surface.ROTATION_* constants.
			rotation = display.getRotation();
		}
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

		// Removing references to the service and the UI elements
		
		if (trackInfoTask != null) {
			// Cancels any running info load and forgets it together with its item.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		
		if (audioService != null) {
			audioService = null;
		}

		if (albumArt != null) {
			// Clearing both the image and the background drops the drawables held by the view
			// before the field is nulled.
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        int itemId = item.getItemId();
		switch (itemId) {
        case R.id.stop:
            if (audioService != null) {
            	// The stop request goes through startService with the service's own stop action,
            	// aimed at the service's concrete class.
            	startService((new Intent(audioService.getStopAction(), null, this, audioService.getClass())));
            }
            break;
            
		case R.id.refresh:
        	// The scroll position is saved first so that refreshList can restore it once the
        	// expanded list arrives.
        	saveListState();
        	expandPlaylist();
        	break;
        		
		case R.id.share:
			Intent shareIntent = buildShareIntent();
	        startActivity(shareIntent);
	        break;
			
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so ActionBarHelper and the superclass also
			// see the item after the mode is set.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
        	// The repeat items change the mode only when a playlist exists; otherwise they fall
        	// through to ActionBarHelper and the superclass.
        	if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			handled = true;
        	} else {
        		handled = false;
        	}
    		break;
    		
		case R.id.repeat_mode_single:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			handled = true;
        	} else {
        		handled = false;
        	}
    		break;
    		
		case R.id.repeat_mode_all:
        	if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			handled = true;
        	} else {
        		handled = false;
        	}
    		break;
    		
		case R.id.goto_current_track:
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;	// handled == false means "pass to superclass", we don't want that.
    		break;
    		
		default:
			handled = false;
			break;
		}

		if (!handled) {
			// Short-circuit: the superclass is asked only if ActionBarHelper did not handle the
			// item.
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		
		super.onPause();

		// The scroll position and player state are written to preferences on every pause.
		saveListState();
		configChanging = false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists are refreshed on restart.
        if (playlistExpandable) {
	        AnalyticsTracker.onRestart();
	        
	        PlaylistStatus playlistStatus = Radio123496_PlaylistManager.readStatus(this);
	        // EXPANDED expands again, SAVED reloads with a one-day maximum age, and any other
	        // status does nothing.
	        if (playlistStatus == PlaylistStatus.EXPANDED) {
		        expandPlaylist();
	        } else if (playlistStatus == PlaylistStatus.SAVED) {
	        	loadPlaylist(24 * 60 * 60 * 1000);
	        }
        }
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
        configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Read here and applied in onResume, once the list is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
        super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Nulled so that later resumes do not jump back to this old position.
			listState = null;
		}
		
		AnalyticsTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		
        // The state is also kept in the field, so a following onResume in the same instance
        // restores it.
        listState = getListView().onSaveInstanceState();
        
		outState.putParcelable("listState", listState);
		
		// The key is written only while a load is in flight, so onCreate reads null when none was
		// running.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The offset is saved only while the dialog is up and its scroll view exists; otherwise
		// onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AnalyticsTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
        // The bind intent carries the START action and the PLAYER_TYPE extra, and BIND_AUTO_CREATE
        // creates the service if it is not running.
        if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
        // Each receiver is registered only if its field is null. onStop unregisters it and nulls
        // the field, so the next onStart registers it again.
        if (audioReceiver == null) {
			// Receive broadcasts for any classes that want to update the UI
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio123496AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

        if (ringtoneReceiver == null) {
			// Receive broadcasts for any classes that want to update the UI
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123496SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
        
        if (playlistReceiver == null) {
			// Receive broadcasts for any classes that want to update the UI
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio123496PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
        

        // If we are already playing, update the UI
        updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// The playlist is not saved again while the manager is still saving.
			if (!Radio123496_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbind from the service
        if (serviceBound) {
        	// Unbinding only happens when bound, and clearing both flags lets the next onStart
        	// bind again.
        	unbindService(audioConnection);
        	serviceBound = false;
        	serviceBinding = false;
        }
		
        if (audioReceiver != null) {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;        	
        }

        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;        	
        }
        
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;        	
        }
        
        // Nulling the views makes the setters look them up again. The null trackTitle also lets
        // updateNowPlaying set the title.
        trackTitle = null;
        seekBar = null;

		// Removes the spinner and the pending spinner request, since the menu may be rebuilt
		// before the next start.
		hideRefreshing();
		
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_COMMON:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can read
			// its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio123496TrackInfoClickListener(this))
				.setOnCancelListener(new Radio123496TrackInfoCancelListener(this))
				.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			// The progress dialog is only built here; onPrepareDialog starts the actual load each
			// time the dialog is shown.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioDialogCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	
		// onPrepareDialog runs on every showDialog, so the info dialog is refilled from the
		// trackInfo* fields each time.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView;
				View textViewHeader;
				View textViewBlackBar;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or null title falls back to the track_has_no_title string.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Each optional section's heading, divider line and text are shown or hidden
				// together; for example an empty trackInfoArtist makes all three artist views
				// GONE.
				textViewHeader = trackInfoView.findViewById(R.id.artist_heading);
				textViewBlackBar = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (textViewHeader != null) textViewHeader.setVisibility(View.VISIBLE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textViewHeader != null) textViewHeader.setVisibility(View.GONE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
		
				textViewHeader = trackInfoView.findViewById(R.id.album_heading);
				textViewBlackBar = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (textViewHeader != null) textViewHeader.setVisibility(View.VISIBLE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textViewHeader != null) textViewHeader.setVisibility(View.GONE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
		
				textViewHeader = trackInfoView.findViewById(R.id.year_heading);
				textViewBlackBar = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (textViewHeader != null) textViewHeader.setVisibility(View.VISIBLE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textViewHeader != null) textViewHeader.setVisibility(View.GONE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
		
				textViewHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				textViewBlackBar = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (textViewHeader != null) textViewHeader.setVisibility(View.VISIBLE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textViewHeader != null) textViewHeader.setVisibility(View.GONE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
		
				textViewHeader = trackInfoView.findViewById(R.id.description_heading);
				textViewBlackBar = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (textViewHeader != null) textViewHeader.setVisibility(View.VISIBLE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted rather than run directly, so it runs
							// after this preparation finishes.
							scrollView.post(new RadioScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (textViewHeader != null) textViewHeader.setVisibility(View.GONE);
					if (textViewBlackBar != null) textViewBlackBar.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
			
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingTrackInfoItem;
			
			if (item != null) {
	    		// Live streams get their info by URI through AsyncTrackInfoLoad with the metadata
	    		// callback.
	    		if (item.getTrackType().isLiveStream()) {
	    			pendingTrackInfoItem = item;
	    	    	Radio123496MetadataCallback listener = new Radio123496MetadataCallback(this, item);
	    	    	
		            AsyncTrackInfoLoad task = new AsyncTrackInfoLoad(listener);
		            trackInfoTask = task;
		            task.execute(item.getUri());
				} else {
	    			pendingTrackInfoItem = item;
	                Radio123496TrackInfoCallback listener = new Radio123496TrackInfoCallback(this, item);
	                // Bundled asset tracks are opened as a file descriptor from the app's assets.
	                if (item.isAsset()) {
	                	AssetLoadTask task = new AssetLoadTask(listener);
	    				trackInfoTask = task;
						try {
							final String fileName = item.getUri();
							final String audioFolder = playlist != null ? playlist.getFolder() : "Radio123496/radio_playlist_341670_283381_123496";
							// For example, folder F and file a.mp3 give "F/a.mp3"; a null or empty
							// folder uses the file name alone.
							String assetPath = (audioFolder == null) || ("".equals(audioFolder)) ? fileName : (audioFolder + "/" + fileName);
		    				task.execute(Radio123496.this.getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							
							// If the asset cannot be opened, the task state is cleared and
							// Radio123496ShowTrackInfoRunnable is posted for the item instead of a
							// load.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							
							if (handler != null) {
								handler.post(new Radio123496ShowTrackInfoRunnable(this, item));
							}
						}
	    			} else {
		    			// Other tracks are loaded from their URI by RemoteLoadTask.
		    			RemoteLoadTask task = new RemoteLoadTask(listener);
		    			trackInfoTask = task;
		    			task.execute(item.getUri());
	    			}
				}
			} else if (handler != null) {
				// With no item to load, RadioTrackInfoErrorTask is posted instead.
				handler.post(new RadioTrackInfoErrorTask(this));
			}
		}
	}

	/**
	 * Builds the share text for one item, always wrapped in R.string.listening_to. For example,
	 * title T with artist A and year Y gives "T (A, Y)"; album B alone gives "T (B)". An item
	 * without a title gives its URI, and a null item gives an empty argument.
	 */
	private String describeItem(AudioItem item) {
		StringBuilder itemDescription = new StringBuilder();
		String uri;
		
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean artistValid = (artist != null) && (artist.length() > 0);
				boolean albumValid = (album != null) && (album.length() > 0);
				boolean yearValid = (year != null) && (year.length() > 0);

				itemDescription.append(title);
				// The parentheses appear only if at least one of artist, album or year is present,
				// and the first one present is written without a leading comma.
				if (artistValid || albumValid || yearValid) {
					itemDescription.append(" (");
					if (artistValid) {
						itemDescription.append(artist);
						if (albumValid) itemDescription.append(", " + album);
						if (yearValid) itemDescription.append(", " + year);
					} else if (albumValid) {
						itemDescription.append(album);
						if (yearValid) itemDescription.append(", " + year);
					} else if (yearValid) {
						itemDescription.append(year);
					}
					itemDescription.append(")");
				}
				
				// Items that show their URI get it appended after a space.
				if (item.showsUri()) {
	            	uri = item.getUri();
					if (itemDescription.length() > 0) {
						itemDescription.append(" ");
					}
					itemDescription.append(uri);
				}
			} else {
				String fileName = item.getUri();
				if ((fileName != null) && (fileName.length() > 0)) {
					itemDescription.append(item.getUri());
				}
			}
		}
		
		return getString(R.string.listening_to, itemDescription.toString());
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Set up the context menu for a list item
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		String trackTitle = getString(R.string.audio_context_menu_title);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// These group ids match the case labels in onContextItemSelected. Each item's id is the
		// list position, and the handler adds listOffset back to it.
		int trackInfoGroupId = 6;
		int ringtoneGroupId = 1;
		int notificationGroupId = 2;
		int alarmGroupId = 3;
		int shareGroupId = 4;

		int trackIndex = info.position + listOffset;
		// If the index is not valid, no header or entries are added beyond what the superclass
		// added.
		if((playlist != null) && (playlist.isValidIndex(trackIndex))) {
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// The header uses the item's title; a null item keeps the generic context menu
				// title.
				trackTitle = item.getTitle();
				
				menu.setHeaderTitle(trackTitle);
				menu.add(trackInfoGroupId, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(trackTitle);
			}

			if (ringtoneEnabled) {
				// The ringtone entry also requires telephony hardware.
				if (hasTelephony()) menu.add(ringtoneGroupId, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) menu.add(notificationGroupId, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(alarmGroupId, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(shareGroupId, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * i is a playlist index and type a RingtoneManager type. Checks run in order: external storage
	 * mounted, playlist present, valid index, not a live stream, and telephony for ringtones. The
	 * work goes to SetRingtoneService; ringtoneReceiver, registered in onStart, listens for its
	 * RINGTONE_SET and ERROR actions.
	 */
	private void setAsSound(int i, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index gives null and an error toast.
				final AudioItem theTrack = playlist.isValidIndex(i) ? playlist.getItem(i) : null;
				if (theTrack != null) {
					if (theTrack.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", theTrack);
						serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean handled = false;
		
        int option  = aItem.getItemId();
		// An item id of -1 means no row position, so the superclass handles it.
		if (option == -1) {
        	handled = super.onContextItemSelected(aItem);
        } else {
        	// The item id was set to the list position in onCreateContextMenu.
        	int trackIndex = option + listOffset;
        	switch (aItem.getGroupId()) {
	        	case 1:		// Menu Group ID for "Set as Ringtone"
	        		if (ringtoneEnabled) setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
	        		break;
	
	        	case 2:		// Menu Group ID for "Set as Notification Sound"
	        		if (notificationEnabled) setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
	        		break;
	
	        	case 3:	// Menu Group ID for "Set as Alarm Sound"
	        		if (alarmEnabled) setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
	        		break;
	
	        	case 4:		// Menu Group ID for "Share"
	        		if (shareEnabled) {
	        			Intent shareIntent = null;
	        			
	        			if (playlist != null) {
		        			AudioItem item = playlist.getItem(trackIndex);
		        			if (item != null) {
		        				String itemDescription = describeItem(item); 
		        				if ((itemDescription != null) && (itemDescription.length() == 0)) {
		        					itemDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		        				}
		        				
		        				shareIntent = new Intent(Intent.ACTION_SEND);
		        				shareIntent.setType("text/plain");
		        				shareIntent.putExtra(Intent.EXTRA_TEXT, itemDescription);
		        			} else {
		        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        			}
	        			} else {
	        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        			}
	        			
	        			if (shareIntent != null) {
	        				startActivity(shareIntent);
	        			}
	        		}
	        		break;
	        		
	        	case 6:		// Menu Group ID for getting track info
	    			if (playlist != null) {
	    				AudioItem item = playlist.getItem(trackIndex);
	    				if (item != null) {
	    					if (item.getTrackType().isLiveStream()) {
		        				// Both branches queue the item and show the progress dialog;
		        				// onPrepareDialog then picks the loader by track type.
		        				pendingTrackInfoItem = item;
		    	        		showDialog(DIALOG_GETTING_TRACK_INFO);
		    	        	} else {
		        				pendingTrackInfoItem = item;
		    	        		showDialog(DIALOG_GETTING_TRACK_INFO);
	    					}
	    				}
	    			}
	    			break;
	        		
	        	case 11:	// Menu Group ID for "Download and play"
	        		if (playlist != null) {
	        			AudioItem item = playlist.getItem(trackIndex);
	        			// Only downloadable, non-live items are downloaded.
	        			if ((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
	            			// A bound cache service is called directly. Otherwise the service is
	            			// started with a DOWNLOAD intent carrying the URI and the AUTOPLAY
	            			// flag.
	            			if (audioCacheService != null) {
	            				audioCacheService.downloadFile(item.getUri(), false, true);
	            			} else {
	            				Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, Radio123496.this.getApplicationContext(), AudioCacheService.class);
	    	        			cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", item.getUri());
	    	        			cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
	    	        			startService(cacheIntent);
	            			}
	        			}
	        		}
	        		
	        		break;
	        		
	        	case 12:	// Menu Group ID for "Download"
	        		if (playlist != null) {
	        			AudioItem item = playlist.getItem(trackIndex);
	        			if ((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
	            			if (audioCacheService != null) {
	            				audioCacheService.downloadFile(item.getUri(), false, false);
	            			} else {
	            				Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, Radio123496.this.getApplicationContext(), AudioCacheService.class);
	    	        			cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", item.getUri());
	    	        			cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
	    	        			startService(cacheIntent);
	            			}
	        			}
	        		}
	        		break;
	        		
	        	case 13:	// Menu Group ID for "Cancel download"
	        		if ((playlist != null) && (audioCacheService != null)) {
	        			AudioItem item = playlist.getItem(trackIndex);
	        			if (item != null) {
	        				audioCacheService.cancelDownload(item.getUri());
	        			}
	        		}
	        		break;
	        		
	        	case 14:	// Menu Group ID for "Play"
	        		playTrack(trackIndex);
	        		break;
	        		
	        	case 15:
	        		playTrack(trackIndex);
	        		break;
	
	        	case 16:	// Menu Group ID for "Pause"
	            	// Pause acts only when the row is the current track of the playlist the
	            	// service is playing. Auto-play is cleared first.
	            	if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex)) {
	            		audioService.notifyPlaylistChanged();
	            		audioService.setAutoPlay(false);
	        			startService((new Intent(audioService.getPauseAction(), null, this, audioService.getClass())));
	            	}
	        		break;
	        		
	        	case 17:	// Menu Group ID for "Stop"
	            	if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex)) {
	            		audioService.notifyPlaylistChanged();
	            		audioService.setAutoPlay(false);
	        			startService((new Intent(audioService.getStopAction(), null, this, audioService.getClass())));
	            	}
	        		break;

	        	case 18:	// Menu Group ID for resetting play progress
	        		boolean handledBySvc = false;

	        		if ((audioService != null) && (playlist != null)) {
	        			// If the row is playing here, the service releases the track before its
	        			// saved progress is reset to 0; otherwise only the cache progress is
	        			// reset.
	        			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
		            		audioService.notifyPlaylistChanged();
		            		audioService.setAutoPlay(false);
		            		audioService.releaseCurrentTrack();
		        			if (audioCacheService != null) {
		        				audioCacheService.setProgress(playlist.getItemKey(trackIndex), 0);
		        			}
			        		handledBySvc = true;
	        			} else if (audioCacheService != null) {
	        				audioCacheService.setProgress(playlist.getItemKey(trackIndex), 0);
	        				handledBySvc = true;
	        			}
	        				
	        			// The adapter is refreshed only when a reset actually happened, so the row
	        			// redraws.
	        			if (handledBySvc) {
	        	            BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        				if (adapter != null) {
	        					adapter.notifyDataSetChanged();
	        				}
	        			}
	        		}
	        		break;
	        		
	        	case 19:	// Menu Group ID for "Delete"
		        	if (playlist != null) {
		            	AudioItem item = playlist.getItem(trackIndex);
			        	if (item != null) {
			            	if (audioCacheService != null) {
			            		audioCacheService.deleteCachedFile(item.getUri());
			            	} else {
			            		Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, Radio123496.this.getApplicationContext(), AudioCacheService.class);
			        			cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", item.getUri());
			        			startService(cacheIntent);
			        		}
			        	}
		        	}
		        	break;
		        		
	            default:
	            	return super.onContextItemSelected(aItem);
        	}
        	
        	// Every case except default counts as handled, even when its guard skipped the action.
        	handled = true;
        }
        
        return handled;
	}

	///////////////////////////////////////////////////////////////////////////
	// onCreateOptionsMenu lets you to specify a menu for the current activity.
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (showShareAction) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		// The share intent is built when the menu is created, so it reflects what is
        		// playing at that moment.
        		ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
        		if (shareActionProvider != null) {
        			shareActionProvider.setShareHistoryFileName("share_history.xml");
        			Intent shareIntent = buildShareIntent();
        			shareActionProvider.setShareIntent(shareIntent);
        		}
        	}
        } else {
            menu.removeItem(R.id.share);
        }
        
        // The default menu is appended after the radio menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
	        // The spinner requested before the menu existed is shown now that refreshItem is set.
	        refreshItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady) {
	        	showRefreshing();
	        }
        } else {
	        refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
		return super.onCreateOptionsMenu(menu);
	}

	void updatePlayPause(boolean animate) {
		// turnOn is true only when the argument is true and this playlist is the service's; then
		// pause is shown and play hidden, otherwise play is shown and pause hidden.
		boolean turnOn = animate && isPlayingHere();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (turnOn) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (turnOn) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					if (audioService != null) {
						// The playlist is handed to the service first, so the track index in the
						// intent refers to it.
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// Uses the playlist's current index, or 0 with no playlist; PLAYER_TYPE 3
						// matches the bind intent in onStart.
						serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
						startService(serviceIntent);
					}
					break;

				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;

				case R.id.prev:
					// isPlayingHere already requires a non-null audioService.
					if (isPlayingHere()) {
						startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
					} else if (playlist != null) {
						// When the service is not playing this playlist, only the local selection
						// moves and the list is redrawn.
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.next:
					if (isPlayingHere()) {
						startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
					} else if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.indicator_shuffle_box:
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;

				case R.id.indicator_repeat_box:
					// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
					// playlist the mode counts as OFF, so the tap goes to ONE_TRACK.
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
					break;
			}
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted, and any other value throws
	 * IllegalArgumentException; setAsSound passes only those three.
	 */
	private String getSoundLabel(int type) {
		String soundLabel = null;
		
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			soundLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			soundLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return soundLabel;
	}
	
	void setTrackTitle(String text) {
		this.statusText = text;
		if (this.trackTitle == null) this.trackTitle = (TextView)findViewById(R.id.track_title);
		if (this.trackTitle != null) {
			this.trackTitle.setText(text);
		}
	}
	
	/**
	 * The service's playlist may be a different object from the local one, so both get the mode.
	 * It is saved under PLAYLIST_MODE as the enum name, for example "SHUFFLE", and commit writes
	 * it synchronously.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		Playlist svcPl = audioService != null ? audioService.getPlaylist() : null;
		if (svcPl != null) svcPl.setPlaylistMode(mode);
		
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, but the service is told through its own setRepeatMode, and
	 * the name is saved under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// The toast is created once with empty text and reused by later calls.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * aTrackIndex is a playlist index. Sets the current index, reads the row from the list
	 * adapter, and then, if a service is bound, hands the playlist to it with auto-play off and
	 * sends a play intent for that index.
	 */
	private void playTrack(int aTrackIndex) {
		if (playlist != null) playlist.setCurrentIndex(aTrackIndex);
		AudioItem selection = (AudioItem)getListAdapter().getItem(aTrackIndex);
		if ((selection != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", aTrackIndex);
			
			startService(serviceIntent);
			
			trackTitle = null;			// Forces the title to be refreshed
			// When not bound yet, the same play intent is used to bind. Otherwise the controls are
			// refreshed at once.
			if (!serviceBound) 
			{
				serviceBinding = true;
				bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
			} 
			else 
			{
				updateNowPlaying();
			}
		}
	}

	/**
	 * Gives newPlaylist to the service while keeping the service's place in it. If the service has
	 * another playlist that is not the same as newPlaylist, the method returns without touching
	 * the service.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getMatchThreshold();
				// When the service's playlist is identical to the current one, no index needs
				// reconciling and only the player state is copied.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept if it still points at its current item.
					// Otherwise the item is searched for in newPlaylist, by item and then by URI.
					// For example, an item at index 2 in the service's list and index 4 in the new
					// one gives 4, while no match gives -1, which is not applied.
					if ((index == -1) || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	boolean isCached(String uri) {
		// False with no cache service or an empty URI; otherwise true only if the file exists at
		// the cache path.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private Intent buildShareIntent() {
		String shareDetails = "";
		
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String title = audioService.getNowPlayingText();
			// A now-playing text equal to the no_track string is not shared.
			if ((title != null) && (title.length() > 0) && !(title.equals(getString(R.string.no_track)))) {
				shareDetails = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
	            	String uri = item.getUri();
					if (shareDetails.length() > 0) {
						shareDetails += " ";
					}
					shareDetails += uri;
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareDetails = describeItem(playlist.getCurrentItem()); 
		}
		
		// Empty details fall back to "listening to" plus the app title from ActionBarHelper.
		if ((shareDetails != null) && (shareDetails.length() == 0)) {
			shareDetails = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareDetails);
		
		return shareIntent;
	}
		
	final void updateNowPlaying() {
		if (audioService != null) {
			// Does nothing unless the service is playing this playlist.
			if (isPlayingHere()) {
				if (audioService.hasCurrentTrack()) {
					// The title is set only when the title view is not yet known, which playTrack
					// and onStop force by nulling it.
					if (trackTitle == null) setTrackTitle(audioService.getNowPlayingText());
					final int currentPosition = audioService.getCurrentPosition();
			    	// A position of -1 shows "0:00".
			    	if (currentPosition != -1) {
			    		setTimeCurrent(TimeFormatter.format(currentPosition));
			    	} else {
			    		setTimeCurrent("0:00");
			    	}
			        
			        if (audioService.isPlaying()) {
			            // Progress ticks are scheduled only while playing, and only if the time
			            // view was found.
			            if (timeCurrent != null) timeCurrent.postDelayed(this.progressUpdater, 1000);
			        }
				} else {
		    		setTimeCurrent("0:00");
				}
		        
		        updatePlayPause(audioService.isPlaying());
			} 
		} 
	}
	
	void setTimeCurrent(String text) {
		if (this.timeCurrent == null) this.timeCurrent = (TextView)findViewById(R.id.time_current);
		if (this.timeCurrent != null) {
			this.timeCurrent.setText(text);
		}
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		updatePlayPause(false);
		if (controlsFader != null) controlsFader.startBlinking();
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		// Any previous task is cancelled first, so only one runs.
		clearCacheState();
		cacheSyncTask = new RadioCacheUpdateTask();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	/** Cancels the cache state task, which needs the cache service. */
	void clearCacheState() {
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}

	/** Forgets the track info task and its item once it has finished or been cancelled. */
	void clearTrackInfoTask() {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}
	
	final void hideRefreshing() {
		// Removes the spinner view and cancels any deferred spinner request.
		if (refreshItem != null) refreshItem.setActionView(null);
		startProgressWhenReady = false;
	}
	
	/**
	 * Asks the manager to load the saved playlist file. For example, 0 forces a fresh load, while
	 * 86,400,000 accepts a copy up to one day old.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		final Intent playlistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.LOAD", null, Radio123496.this, Radio123496_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123496_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(playlistIntent);
	}
	
	final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123496_PlaylistManager.class);
        
        RepeatMode defaultRepeatMode = RepeatMode.OFF;
        // This playlist gets only the folder and modes. The manager receives the track lists as
        // resource ids in the intent.
        Playlist expanded = new PlaylistExpander(this)
			.setFolder("Radio123496/radio_playlist_341670_283381_123496")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(defaultRepeatMode)
			.setOwnerClass(getClass().getName())
			.build();
		if (expanded != null) {
			// Handed to the manager before the intent is sent, so the service can find it when the
			// intent arrives.
			Radio123496_PlaylistManager.setCurrentPlaylist(expanded);
        	expandPlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123496_track_files);
        	expandPlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123496_track_titles);
        	expandPlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123496_track_descriptions);
        	expandPlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123496_track_types);
        	expandPlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123496_playlist.json");
        	// The expanded playlist is also saved to the same file used by loadPlaylist and
        	// savePlaylist.
        	expandPlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(expandPlaylistIntent);
			showRefreshing();
        } else {
			// If building fails, the current playlist is shown again instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
    }
	
	/**
	 * If the refresh item exists, the spinner is shown at once; otherwise the request is
	 * remembered for onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Precedence: the local playlist's mode, then the service's mode, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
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
	
	private boolean hasTelephony() {
		// With no TelephonyManager the device counts as capable; PHONE_TYPE_NONE, as on devices
		// without a phone radio, counts as not capable.
		boolean capable = true;
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			capable = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return capable;
	}
	
	final boolean isPlayingHere() {
		// True only when a service is bound and its playlist matches this activity's playlist.
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	final void savePlaylist() {
		final Intent playlistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.action.SAVE", null, this, Radio123496_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123496_playlist.json");
		
		// The current playlist is handed to the manager before the SAVE intent is sent.
		Radio123496_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}
	
	void refreshList(ListView lv) {
		if (lv != null) {
			// The adapter is created on the first call and updated on later ones.
			if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123496));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    	if (prefs != null) {
				// Restores the position written by saveListState, defaulting to the top of the
				// list.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
	    	}
	    	
	    	if ((pendingAutoPlay) && (playlist != null) && (audioService != null)) {
            	boolean haveSavedTrack = playlist.isSamePlaylist(audioService.getPlaylist()); 
            	// Auto-plays track 0 only if the service is idle, or if it holds a track from
            	// another playlist.
            	if (audioService.isIdle() || (audioService.hasCurrentTrack() && !haveSavedTrack)) {
	            	playTrack(0);
	            }
	            pendingAutoPlay = false;
	    	}
		}
	}
	
	/**
	 * Saves the first visible row and its pixel top; for example, row 5 scrolled 12 px up saves 5
	 * and -12, which refreshList passes to setSelectionFromTop. The player state name and current
	 * index are saved too.
	 */
	private void saveListState() {
		final int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		final int listTop = view == null ? 0 : view.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_COMMON = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

}
