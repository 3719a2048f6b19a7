/*
 * Drives a list screen for a radio playlist: it shows the tracks, binds to AudioService for
 * playback and sends play, pause, stop, previous and next to that service as intents. The playlist
 * is either built at once from resource arrays or loaded, expanded and saved in the background by
 * Radio123514_PlaylistManager, whose results arrive as broadcasts caught by
 * Radio123514PlaylistManagerReceiver. onStart binds the service and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters them, so the two must stay paired. Track info
 * is fetched while dialog 3 shows and displayed in dialog 2, and its fields survive recreation
 * through the saved state bundle. Static helpers at the end expose private steps to companion
 * classes that take the activity as an argument.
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
 * Implements View.OnClickListener itself, so every control button wired in onCreate ends up in
 * onClick, which tells them apart by view id.
 */
public class Radio123514 extends SherlockListActivity implements View.OnClickListener
{
	// Debug and helper vars
	private static boolean sDebugEnabled = true;
	/**
	 * Resolves the "button_grid" resource name passed to ActionBarHelper.setupActionBar; static,
	 * so all instances share it.
	 */
	private static ThemeResolver sThemeHelper = new ThemeResolver();
	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it once from
	 * ActionBarHelper.getThemeId, and the action bar and share text reuse it.
	 */
	int themeId = -1;

	// Options
	private PlayerType streamMode = PlayerType.STREAM;

	// Helpers
	private Toast toast = null;

	// Service binding
	private ServiceConnection playerConnection = new Radio123514AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio123514CacheServiceConnection(this);

	/**
	 * Created with the activity, so posted runnables run on its thread; onPrepareDialog posts
	 * error runnables here so they run after that callback has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * Drives the blinking of the time display; startTimeBlink and stopTimeBlink at the end of the
	 * class switch it on and off.
	 */
	ControlsFader controlsFader = new ControlsFader(new Radio123514BlinkRunnable(this));
	/**
	 * Posted on the time view one second later by updateNowPlaying whenever the service is
	 * playing.
	 */
	Runnable progressUpdater = new PositionRunnable(this);

	/**
	 * Receiver fields are null while unregistered: onStart creates and registers each only when
	 * null, and onStop unregisters and nulls it, so a repeated onStart never registers twice.
	 */
	private Radio123514PlaylistManagerReceiver playlistReceiver;

	/**
	 * Feature switches checked both when the context menu is built and when an entry is chosen;
	 * the ringtone entry also needs telephony.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionVisible = false;
	boolean blinkVisible = false;
	
	/**
	 * True when the playlist comes from Radio123514_PlaylistManager rather than fixed resource
	 * arrays; it decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows it then. Saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshProgressShown;
	/**
	 * Whether the options menu keeps its refresh item; otherwise onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause clears it.
	 */
	private boolean configRetained;
	
	/**
	 * When set, refreshList starts track 0 if the service is idle or holds another playlist, then
	 * clears it; onCreate always resets it.
	 */
	boolean pendingPlaylistSync;

	/**
	 * Carries the list scroll state from onSaveInstanceState or onRestoreInstanceState to
	 * onResume, which applies it once and nulls it.
	 */
	private Parcelable listState;

	// List view
	private int listOffset;

	//Menu and options variables
	private MenuItem refreshMenuItem;
	
	/**
	 * Content view of dialog 2, inflated in onCreateDialog; null until that dialog is first
	 * created.
	 */
	private View trackInfoView;
	/**
	 * The track info fields below are written to the saved state bundle and read back in onCreate,
	 * so the dialog text survives recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details dialog 3 fetches; saved under "GettingTrackInfo" and restored in
	 * onCreate.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Fetch task started while dialog 3 shows; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	AudioCache infoTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private TrackInfoTask trackInfoFetchTask;

	//Audio player ui variables
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageView backgroundView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle; saved as "StatusText" and shown again in onCreate.
	 */
	String statusText;
	
	//Data variables
	Playlist playlist;
	/**
	 * Bound player service, null until it is delivered and again after onDestroy; callers check it
	 * before use.
	 */
	AudioService audioService;
	
	private Radio123514AudioServiceReceiver audioReceiver;
	boolean cacheBound;
	/**
	 * Cache service when available; the download and delete menu actions call it directly and
	 * otherwise fall back to intents for AudioCacheService.
	 */
	AudioCacheService cacheService;
	private Radio123514SetRingtoneReceiver ringtoneReceiver;

	/**
	 * serviceBound is true once bound and serviceBinding while a bind request is outstanding;
	 * onStart binds only when both are false, and onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Rotation read at the end of onCreate; stays -1 if no default display was returned.
	 */
	private int displayRotation = -1;

	/**
	 * True only when the bound service holds the same playlist this activity shows; prev and next
	 * then go to the service instead of moving the local cursor.
	 */
	final boolean isPlayingPlaylist() {
		return	audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as a phone; otherwise phone type NONE means no telephony.
	 * Used to hide and refuse the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) return true;
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The manager takes the playlist from its static field, not from the intent. setCurrentPlaylist
	 * must therefore run before startService.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.SAVE", null,
				this, Radio123514_PlaylistManager.class);
		// The manager uses this file name; loadPlaylist and expandPlaylist pass the same one, so
		// all three must agree.
		playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123514_playlist.json");

		Radio123514_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Asks the manager to load the saved playlist file, passing maxAgeMillis unchanged, e.g.
	 * 1000*60*60*24 = 86,400,000 for a one-day limit. The outcome comes back through the playlist
	 * broadcasts registered in onStart.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.LOAD", null,
				this, Radio123514_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123514_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds the screen, restores track info state, then picks how the playlist arrives: loaded or
	 * expanded by the manager, or built at once from resource arrays. The bundle is read before
	 * the playlist branch because the load age depends on whether track info was open.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Attach custom controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		// The stub is replaced by radio_controls; NO_ID lets the inflated root keep its own id
		// instead of having one forced on it.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the layout's text colour
					}
				}
			}
		}

		// Set controls listener
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		// The button fields are null on a new instance, so these lookups run here; each button's
		// clicks go to this activity's onClick.
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		// Get theme and set theme
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar
			(
				actionBar,
				false,
				sThemeHelper.resolve(this, "button_grid")
			);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Register list for context menu
		final ListView list = getListView();
		// A long press on a row opens onCreateContextMenu.
		registerForContextMenu(list);

		//Set transparent grey background
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Reattach any existing view activities
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item forces true even when the dialog was not open; otherwise the
			// value follows ShowingTrackInfo.
			trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
			
			// Restores whether a refresh spinner was still owed to the menu.
			refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		// Cleared on every create so refreshList does not start playback from an earlier request.
		pendingPlaylistSync = false;
		// When the manager is idle the playlist source is decided here; while it is still loading
		// or expanding, the restored flags are kept and its broadcast is awaited.
		if (!Radio123514_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check if we can expand playlist
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio123514_track_types, R.array.Radio123514_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Loads with a one-day age limit (1000*60*60*24 = 86,400,000 ms) when no track
				// info is open or pending, and with 0 otherwise.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 1000L * 60 * 60 * 24 : 0L);
			} else {
				// If not expandable, just attach existing array
				PlaylistExpander builder = new PlaylistExpander(this);
				// Fixed playlist straight from the resource arrays, with repeat off and the
				// current playlist mode; refreshList then attaches it to the list at once.
				playlist = builder
					.setFolder("Radio123514/radio_playlist_341670_283381_123514")
					.setTracks(this, R.array.Radio123514_track_files,
										R.array.Radio123514_track_titles,
										R.array.Radio123514_track_descriptions, 
										R.array.Radio123514_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName()).build();
				refreshList(list);
			}
		} else {
			if (savedInstanceState == null) {
				// Only a fresh start computes expandability here, and the chained assignment sets
				// both flags; after recreation the bundle values stay.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio123514_track_types,
						R.array.Radio123514_track_files);
			}
			// An expansion in progress gets the spinner, which stays pending until the refresh
			// item exists.
			if (Radio123514_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Default volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this);
		
		AppInitializer.initialize(this);
		
		//Get the display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each step here is guarded, so a second onStart without onStop neither binds nor registers
	 * twice; updateNowPlaying at the end refreshes the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.onStart(this);
		
		// Set action bar
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get the play mode
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Connect service
		if (!serviceBound && !serviceBinding) {
			// Set before bindService so another onStart during the bind does not bind again.
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if needed; this call does not set audioService.
			bindService(startIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Register broadcast receiver
		if (audioReceiver == null) {
			// Player broadcasts: state, now-playing text, position, track change and error.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio123514AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		// Register ringtone receiver
		if (ringtoneReceiver == null) {
			// Results of SetRingtoneService, which setAsRingtone starts.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123514SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		//Register the playlist receiver
		if (playlistReceiver == null) {
			// Manager results for the load, save and expand requests sent by this activity.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio123514PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		//Update the views
		updateNowPlaying();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listState comes from onRestoreInstanceState or from this instance's own
		// onSaveInstanceState; it is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();

		//Save view settings
		savePosition();

		// Reset so only a retain after this pause sets it again.
		configRetained = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist
		if (playlistExpandable && !Radio123514_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while the manager is already saving or expanding, so no second save is
			// queued behind a running one.
			savePlaylist();
		}

		// Only trackInfoFetchTask is cancelled here; trackInfoTask stays until onDestroy.
		if (trackInfoFetchTask != null) {
			trackInfoFetchTask.cancel(true);
			trackInfoFetchTask = null;
		}

		// Unbind service
		if (serviceBound) {
			// Both flags are reset together so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Unregister receiver
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Unregister receiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		//Unregister the playlist receiver
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Detach audio player
		trackTitleView = null;
		// Nulled so updateNowPlaying after the next start looks the title view up and sets its
		// text again.
		seekBar = null;

		// Removes any spinner and clears refreshProgressShown.
		hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

		// Cancel track info load
		if (trackInfoTask != null) {
			// Cancels the fetch started for dialog 3.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		//Free the background image.
		if (backgroundView != null) {
			// Clears both the image and the background so their drawables are no longer held by
			// the view.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Refresh expandable playlist
		if (playlistExpandable) {

			AnalyticsTracker.onRestart();

			// EXPANDED starts a new expansion; SAVED reloads the file with a one-day limit
			// (86,400,000 ms); any other status does nothing.
			PlaylistStatus status = Radio123514_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000L * 60 * 60 * 24);
			}
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		//Save list state
		listState = getListView().onSaveInstanceState();
		// The state is also kept in listState so onResume restores it even when the activity is
		// not recreated.
		savedInstanceState.putParcelable("listState", listState);

		// Save open views
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is saved only while the dialog shows; otherwise onCreate falls back
		// to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View infoScrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (infoScrollView != null) {
				trackInfoScrollY = infoScrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		// Key names must match the ones read back in onCreate.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Runs after onStart and before onResume, so the following onResume consumes listState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		//Get the saved list view state.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * configRetained stays true from here until the next onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Dialog 2 fills the track info view. For each field, the heading, divider and text are hidden
	 * when the value is null or empty. Dialog 3 starts the info fetch for pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs on every show while onCreateDialog runs once per id, so dialog
		// content and the fetch start live here.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title falls back to track_has_no_title instead of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView descriptionScroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (descriptionScroller != null) {
							// Posted so it runs after this method, once the new description text
							// is in place.
							descriptionScroller.post(new ScrollToEndRunnable(this, descriptionScroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The loader depends on the item: live streams, packaged assets and remote files each
			// use their own task, all reporting through callbacks that hold this activity and the
			// item.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					Radio123514MetadataCallback callback = new Radio123514MetadataCallback(this, item);
					AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(callback);
					trackInfoTask = streamTask;
					streamTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					TrackLoadCallback callback = new TrackLoadCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoTask = assetTask;
						try {
							String assetPath = item.getUri();
							// Asset paths are relative to the playlist folder, e.g. folder "A/B"
							// and URI "x.mp3" open "A/B/x.mp3"; a null or empty folder leaves the
							// URI as is.
							String basePath = playlist != null ? playlist.getFolder() : "Radio123514/radio_playlist_341670_283381_123514";
							if (basePath != null && !"".equals(basePath)) {
								assetPath = basePath + "/" + assetPath;
							}
							// openFd throws an IOException both for a missing asset and for one
							// stored compressed.
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							assetTask.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();

							// Task and item are cleared before LoadErrorRunnable is posted; it
							// runs after this callback has returned.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new LoadErrorRunnable(this, item));
							}
						}
					} else {
						RemoteLoadTask remoteTask = new RemoteLoadTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no item, NoItemRunnable is posted rather than run here, so it also runs
					// after this callback.
					handler.post(new NoItemRunnable(this));
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case 0:
			result = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in trackInfoView for onPrepareDialog and for saving the scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
										new Radio123514TrackInfoOkListener(this))
					.setOnCancelListener(new Radio123514TrackInfoCancelListener(this));
			result = dlgBuilder.create();
			break;
		case 3:
			// Indeterminate spinner shown while the fetch runs; cancelling it goes to
			// ProgressCancelListener.
			ProgressDialog dlg = new ProgressDialog(this);
			result = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new ProgressCancelListener(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * Share and refresh are removed, not hidden, when not needed; the refresh item is kept so a
	 * spinner can be attached to it later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Applies a spinner that was requested before this menu existed.
			if (refreshProgressShown) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A case that sets false still reaches ActionBarHelper.handleMenuItem and super in the final
	 * line; the shuffle cases always do, the repeat cases when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result;

		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
			
		case R.id.refresh:
			// The list position is saved first, so it is current when the rebuilt playlist is
			// shown.
			savePosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
			
		case R.id.shuffle_mode_on:
			// Menu choices pass a null message, so no toast appears.
			setPlaylistMode(
					PlaylistMode.SHUFFLE,
					null
			);
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(
					PlaylistMode.SEQUENTIAL,
					null
			);
			result = false;
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode
				(
					RepeatMode.OFF,
					null
				);
				result = true;
				break;
			}
			result = false;
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode
				(
					RepeatMode.ONE_TRACK,
					null
				);
				result = true;
				break;
			}
			result = false;
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode
				(
					RepeatMode.ALL_TRACKS,
					null
				);
				result = true;
				break;
			}
			result = false;
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;

		default:
			result = false;
			break;
		}

		return result || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position plus listOffset gives the playlist index.
		int fullIndex = listOffset + position;

		// Play track
		if (fullIndex >= 0) {
			playTrack(fullIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The item id holds the row position given in onCreateContextMenu, and the group id selects
	 * the action. Handled groups end with result true, unknown groups return super at once, and an
	 * id of -1 also goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		int itemId = item.getItemId();
		if (itemId != -1) {
			int fullIndex = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(fullIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationEnabled) {
					setAsRingtone(fullIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmEnabled) {
					setAsRingtone(fullIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						// Shares text for the long-pressed row, not for the playing track; empty
						// text falls back to the app title.
						AudioItem audioItem = playlist.getItem(fullIndex);
						if (audioItem != null) {
							String nowPlayingText = buildNowPlayingText(audioItem);

							//If no text, send the app.
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(fullIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						// Opens the progress dialog. Its onPrepareDialog starts the fetch for
						// pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(fullIndex);
					// Live streams and items not marked downloadable are skipped. With a cache
					// service the call goes straight to it and the break leaves the switch before
					// any intent is built; otherwise AudioCacheService gets a DOWNLOAD intent with
					// AUTOPLAY true.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(audioItem.getUri(), false, true);
							break;
						}
						Intent downloadIntent = new Intent
						(
							"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class
						);
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
				break;
			case 12: // download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(fullIndex);
					// Same as group 11, but without autoplay.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(audioItem.getUri(), false, false);
							break;
						}
						Intent downloadIntent = new Intent
						(
							"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class
						);
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			case 13: // cancel download
				// Cancelling needs the cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(fullIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both just play the row.
			case 14:
				playTrack(fullIndex);
				break;
			case 15:
				playTrack(fullIndex);
				break;
			case 16: // pause
				// Pause and stop act only on the row the service is currently playing from this
				// playlist; autoplay is switched off first.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(fullIndex)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(fullIndex)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: { // reset cached item
				if (audioService != null && playlist != null) {
					boolean reloadList;
					// For the current track the service releases it before its cached progress is
					// reset to 0; for another row only the progress is reset, which needs the
					// cache service. The adapter is redrawn whenever something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(fullIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releaseCurrentTrack();
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemKey(fullIndex), 0);
						}
						
						reloadList = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemKey(fullIndex), 0);
						reloadList = true;
					} else {
						reloadList = false;
					}
					
					if (reloadList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: { // delete cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(fullIndex);
					if (audioItem != null) {
						if (cacheService != null) {
							// Same pattern as the downloads: a direct call to the cache service
							// when present, else a DELETE intent.
							cacheService.deleteCachedFile(audioItem.getUri());
							break;
						}
						Intent deleteIntent = new Intent
						(
							"com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class
						);
						deleteIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						startService(deleteIntent);
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		} 

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// An invalid index gets no entries and no header.
		int fullIndex = contextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(fullIndex)) {
			AudioItem audioItem = playlist.getItem(fullIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The row position is the item id so onContextItemSelected can rebuild the
				// playlist index.
				menu.add(6, contextMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs both the switch and telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, contextMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						contextMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, contextMenuInfo.position,
						0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onClick(View viewClicked) {
		if (viewClicked != null) {
			int id = viewClicked.getId();
			if (id == R.id.play) {
				AudioService service = audioService;
				if (service != null) {
					// Play hands this activity's playlist to the service before sending the play
					// action, starting at the playlist's current index or 0 when there is no
					// playlist.
					service.setPlaylist(playlist);
					service.notifyPlaylistChanged();
					Intent controlIntent = new Intent
					(
						service.getPlayAction(),
						null, this, service.getClass()
					);
					controlIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					controlIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(controlIntent);
				}
			}
			else if (id == R.id.pause) {
				AudioService service = audioService;
				if (service != null) {
					Intent controlIntent = new Intent
					(
						service.getPauseAction(),
						null, this, service.getClass()
					);
					startService(controlIntent);
				}
			}
			else if (id == R.id.stop) {
				AudioService service = audioService;
				if (service != null) {
					Intent controlIntent = new Intent
					(
						service.getStopAction(),
						null, this, service.getClass()
					);
					startService(controlIntent);
				}
			}
			else if (id == R.id.prev) {
				AudioService service = audioService;
				// If the service plays this playlist, the service moves; otherwise only the local
				// cursor moves and the rows are redrawn, without starting playback.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent
					(
						service.getPreviousAction(),
						null, this, service.getClass()
					);
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				AudioService service = audioService;
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent
					(
						service.getNextAction(),
						null, this, service.getClass()
					);
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		    else if (id == R.id.indicator_shuffle_box) {
		    	// Toggles between shuffling
	    		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
		    }
		    else if (id == R.id.indicator_repeat_box) {
		    	// Cycles through the repeat modes
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode
					(
						RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song)
					);
					break;
				case ONE_TRACK:
					setRepeatMode
					(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs)
					);
					break;
				case ALL_TRACKS:
					setRepeatMode
					(
						RepeatMode.OFF,
						getString(R.string.repeat_is_off)
					);
					break;
				default:
					break;
		    	}
		    }
		}
	}

	/**
	 * Builds an empty playlist with folder and modes and passes it through the manager's static
	 * field. The manager fills it from the four resource arrays and saves it afterwards. The result
	 * arrives as PLAYLIST_EXPANDED or ERROR. A null build shows a toast and redisplays the current
	 * list.
	 */
	final void expandPlaylist() {
		String playlistFolder = "Radio123514/radio_playlist_341670_283381_123514";
		Intent expandIntent = new Intent("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio123514_PlaylistManager.class);
		Playlist localPlaylist = new PlaylistExpander(this)
			.setFolder(playlistFolder).setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (localPlaylist != null) {
			Radio123514_PlaylistManager.setCurrentPlaylist(localPlaylist);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123514_track_files);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123514_track_titles);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123514_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123514_track_types);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
					"Radio123514_playlist.json");
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(expandIntent);

			// The spinner stays until hideRefreshProgress runs.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// With no new playlist the current one is shown again.
			refreshList(getListView());
		}
	}

	/**
	 * Creates the adapter on first use, else swaps the playlist into the existing PlaylistAdapter;
	 * then restores the scroll position saved by savePosition and handles a pending sync.
	 */
	private void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter
				(
					new PlaylistAdapter
					(
						this, playlist,
						R.layout.audio_list_row_radio123514
					)
				);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
	
			// Jump to saved position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Example: saved listIndex 12 and listTop -30 put row 12 thirty pixels above the
				// top edge; missing keys give 0 and 0, the top of the list.
				int topIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(topIndex, top);
			}

			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service is idle or has a track from another playlist; a
				// service already on this playlist is left alone. The flag is cleared once
				// playlist and service both exist.
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !playingThisPlaylist)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Moves the playlist cursor, then, if the adapter has an item there and the service is bound,
	 * hands the playlist to the service and sends play with that index, autoplay off.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Forces updateNowPlaying to look up and set the title again.
			trackTitleView = null;
			if (!serviceBound) {
				// Binds with the play intent when not bound yet; when already bound the display is
				// refreshed at once.
				serviceBinding = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
	 * telephony for the ringtone type; the first failed check shows a toast. Otherwise
	 * SetRingtoneService gets the item, folder and type and answers through the receiver
	 * registered for RINGTONE_SET and ERROR.
	 */
	private void setAsRingtone(int listIndex, final int index) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = (playlist.isValidIndex(listIndex) ? playlist
						.getItem(listIndex) : null);
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast
							.makeText
							(
								this,
								getString (
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(index)),
								Toast.LENGTH_LONG
							)
							.show();
					}
					else if (!hasTelephony() && index == RingtoneManager.TYPE_RINGTONE){
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = new Intent(this,
								SetRingtoneService.class);
						ringtoneIntent.putExtra(
								"com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						ringtoneIntent.putExtra(
								"com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						ringtoneIntent.putExtra(
								"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", index);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast
			.makeText
			(
				this,
				getString
				(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(index)
				),
				Toast.LENGTH_LONG
			)
			.show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException, so callers must pass only these three.
	 */
	private String ringtoneTypeName(int type) {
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
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE;
	 * commit writes synchronously. A null or empty message means no toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reaches the service through its own playlist, so both the activity's and the service's
	 * playlist objects get the mode even when they differ; the name is stored under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(final PlaylistMode playbackMode,
			final String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playbackMode);
		}
		Playlist localPlaylist = (audioService != null ? audioService.getPlaylist()
				: null);
		if (localPlaylist != null) {
			localPlaylist.setPlaylistMode(playbackMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playbackMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Looks the view up on first use and caches it; nothing happens if the layout has no
	 * time_current view.
	 */
	private void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Records the text in statusText even when the view is missing, so it is still saved and
	 * restored.
	 */
	private void setTrackTitle(String title) {
		
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * One Toast is created and reused; each call replaces its text and shows it again.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			Toast showToast = toast;
			if (showToast != null) {
				showToast.setText(toastMessage);
				showToast.show();
			}
		}
	}

	/**
	 * Refreshes title, time and buttons only while the service holds this playlist. The title is
	 * set only when trackTitleView is null, as after onStop or playTrack. A position of -1 shows
	 * "0:00", and while playing progressUpdater is posted for one second later.
	 */
	final void updateNowPlaying() {
		AudioService service = audioService;
		if (service != null && isPlayingPlaylist()) {
			if (service.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}

				int seekTime = service.getCurrentPosition();
				if (seekTime != -1) {
					setTimeText(TimeFormatter.format(seekTime));
				}
				else {
					setTimeText("0:00");
				}
				if (service.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}

			updatePlayButtons(service.isPlaying());
		}
	}
	
	/**
	 * Pause shows only when playing and the service holds this playlist, play in every other case,
	 * so one of the two is visible when both exist.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean showPause = (isPlaying && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Source order: the activity's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				result = audioService.getPlaylistMode();
			}
			else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Stores the first visible row and its top offset for refreshList; a list with no children
	 * stores offset 0. Player state and current track are added when a playlist exists.
	 */
	private void savePosition() {
		int topIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null ? 0 : firstChild.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", topIndex);
				editor.putInt("listTop", top);
				if (playlist != null) { 
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Builds "Title (Artist, Album, Year)" from the non-empty parts only, e.g. "Song (Band, 1999)"
	 * when the album is empty. The URI is appended when showsUri is set. With no title, the
	 * URI is used, or "" if that is null. The result is always wrapped in listening_to.
	 */
	private String buildNowPlayingText(final AudioItem audioItem) {
		String songName = "";
		if (audioItem != null) {
			songName = audioItem.getTitle();
			if (songName != null && songName.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					songName += " (";
					boolean needsComma = false;
					if (hasArtist) {
						songName += artist;
						needsComma = true;
					}
					if (hasAlbum) {
						if (needsComma) {
							songName += ", ";
						}
						songName += album;
						needsComma = true;
					}
					if (hasYear) {
						if (needsComma) {
							songName += ", ";
						}
						songName += year;
					}
					songName += ")";
				}
				if (audioItem.showsUri()) {
					songName += " " + audioItem.getUri();
				}
			}
			else {
				songName = audioItem.getUri();
				if (songName == null || songName.length() == 0) {
					songName = "";
				}
			}
		}
		songName = getString(R.string.listening_to, songName);
		
		return songName;
	}
	
	/**
	 * Text priority: the service's now-playing text wrapped in listening_to unless empty or equal
	 * to no_track, plus the URI when the item shows it; else the current playlist item through
	 * buildNowPlayingText; else listening_to with the app title. Example: text "Song" with a
	 * URI-showing item gives the wrapped "Song", a space and the URI.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String serviceText = audioService.getNowPlayingText();
			if (serviceText != null && serviceText.length() > 0 && !serviceText.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, serviceText);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.showsUri()) { 
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += nowPlayingItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		//If no text, send the app.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		
		return shareIntent;
	}

	/**
	 * With the refresh item present the spinner layout is attached at once and the pending flag
	 * cleared; otherwise the flag keeps the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressShown = false;
		} else {
			refreshProgressShown = true;
		}
	}
	
	/**
	 * Always clears the pending flag, even when there is no item.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressShown = false;
	}

	// Helpers used by the receivers, listeners and tasks of this activity

	static String formatPosition(int position) {
		// Same formatting updateNowPlaying uses for the time text.
		return TimeFormatter.format(position);
	}

	/**
	 * Each helper below takes the activity explicitly and either forwards to a private member or
	 * clears a field.
	 */
	static void refreshListFor(Radio123514 radio, ListView list) {
		radio.refreshList(list);
	}

	/**
	 * True only with a cache service, a non-empty URI and an existing file at the service's path
	 * for that URI.
	 */
	static boolean isCached(Radio123514 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service and carries over the playing position. If the service's
	 * playlist is not identical to the activity's and is a different playlist from newPlaylist,
	 * the method returns and the service keeps its list. Otherwise it locates the current track in
	 * newPlaylist and copies the player state.
	 */
	static void syncServicePlaylist(Radio123514 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getMatchThreshold();
				if (!servicePlaylist.isIdentical(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is reused while it still points at the service's
					// current item, e.g. index 4 holding that item sets index 4 in newPlaylist.
					// Otherwise the item is searched by equality, then by URI, and -1 leaves the
					// index unchanged.
					int touchIndex = servicePlaylist.getCurrentIndex();
					if (touchIndex == -1 || !AudioItem.areEqual(servicePlaylist.getItem(touchIndex), radio.audioService.getCurrentItem())) {
						AudioItem audioItem = radio.audioService.getCurrentItem();
						if (audioItem != null) {
							touchIndex = newPlaylist.indexOf(audioItem);
							if (touchIndex == -1) {
								touchIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							touchIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(touchIndex)) {
						newPlaylist.setCurrentIndex(touchIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, identical or
				// not.
				newPlaylist.setPlayerState(radio.audioService.getPlayerState());
			}
			// A service with no playlist gets newPlaylist directly.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.notifyPlaylistChanged();
		}
	}

	static void updatePlayButtonsFor(Radio123514 radio, boolean isPlaying) {
		radio.updatePlayButtons(isPlaying);
	}

	/**
	 * This and the other clearing helpers return the value they just stored: null, 0 or false.
	 */
	static AudioItem clearPendingTrackInfoItem(Radio123514 radio) {
		radio.pendingTrackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScroll(Radio123514 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * OFF, the repeat mode the playlists in this class are built with.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio123514 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void setTrackTitleFor(Radio123514 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void setTimeTextFor(Radio123514 radio, String timeText) {
		radio.setTimeText(timeText);
	}

	static void stopTimeBlink(Radio123514 radio) {
		// Does nothing unless both fader and time view exist; after stopping, the time view is
		// forced visible.
		if (radio.controlsFader != null && radio.timeCurrentView != null) {
			radio.controlsFader.stopBlinking();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void resetPosition(Radio123514 radio) {
		// The seek bar is found lazily because onStop nulls it; progress and time text both go to
		// zero.
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startTimeBlink(Radio123514 radio) {
		if (radio.controlsFader != null) {
			radio.controlsFader.startBlinking();
		}
	}

	/**
	 * Plays index 0 through playTrack, with its adapter and service checks.
	 */
	static void playFirstTrack(Radio123514 radio) {
		radio.playTrack(0);
	}

	static boolean clearPendingPlaylistSync(Radio123514 radio) {
		radio.pendingPlaylistSync = false;
		return false;
	}

	static AudioCache clearInfoTask(Radio123514 radio) {
		radio.infoTask = null;
		return null;
	}
}
