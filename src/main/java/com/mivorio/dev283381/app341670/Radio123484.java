/*
 * Shows a fixed radio playlist as a list screen with play, pause, stop, previous, next, shuffle
 * and repeat controls. A playlist comes either straight from resource arrays or from
 * Radio123484_PlaylistManager, which loads, expands or saves it in the background. The manager
 * gets its input through a static playlist slot plus intent extras, and reports back through
 * broadcasts. Playback runs in a bound AudioService that this screen drives with intents, while
 * the optional bound AudioCacheService handles downloads. The fields playlist, audioService and
 * audioCacheService are shared by the callbacks, the click handlers and the nested receivers, so
 * most paths null-check them. onStart binds the service and registers the receivers, and onStop
 * saves the playlist, unbinds and unregisters, so the two must stay paired.
 */
package com.mivorio.dev283381.app341670;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.text.format.DateUtils;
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
 * The activity is the click listener for every control button, and onClick dispatches on the
 * clicked view's id. A new button therefore needs both its setOnClickListener call in onCreate and
 * a case in onClick.
 */
public class Radio123484 extends SherlockListActivity implements View.OnClickListener {

	private static boolean mDebugLog = true;

    /**
     * Holds the last text passed to setTrackTitle, even when no title view was found. It is saved
     * under "StatusText" and compared with the no_track string by AudioServiceReceiver to decide
     * whether to blank the title.
     */
    String statusText;

	/**
	 * Static, so one resolver is shared by every instance. onCreate uses it to resolve the
	 * "button_grid" value for the action bar.
	 */
	private static ThemeResolver sThemeHelper = new ThemeResolver();

    /**
     * Holds the playlist shown in the list. It is either built directly in onCreate or replaced by
     * PlaylistManagerReceiver when a load or expand finishes, and it may be null before either
     * happens.
     */
    Playlist playlist;

    // theme-related
    int mTheme = -1;

    /**
     * Like the other receiver fields, it is non-null only between onStart and onStop. The null
     * check in onStart is what keeps a second registration from happening.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Overwritten with the stored default play mode on every onStart, so the initial value only
	 * lasts until the first start.
	 */
	private PlayerType playbackSource = PlayerType.STREAM;
	/**
	 * Reused by showToast, so each new message replaces the text of the one already shown instead
	 * of queuing another toast.
	 */
	private Toast toast = null;
	/**
	 * Inflated in onCreateDialog for dialog 2. It is read by onPrepareDialog to fill the rows and
	 * by onSaveInstanceState to capture the scroll position.
	 */
	private View trackInfoView;

    // audio service
    AudioService audioService;
    /**
     * Cleared in onStop after unbinding. Together with serviceBinding, it stops onStart from
     * issuing a second bindService.
     */
    boolean serviceBound = false;
    /**
     * Set just before each bindService call, in onStart and playTrack. onStop resets it only when
     * a completed bind is undone.
     */
    private boolean serviceBinding = false;

    private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Each of these flags is checked twice: once when onCreateContextMenu adds its entry, and
	 * again when onContextItemSelected handles the choice. Both places must keep the same gate.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item instead of wiring its
     * provider.
     */
    private boolean shareProviderAvailable = false;
    boolean blinkVisible = false;

    boolean cacheBound;
    boolean showingTrackInfo;

    /**
     * Restored from the bundle with a default of 0 and reset by resetTrackInfoScroll, so the next
     * track info dialog starts at its top.
     */
    int trackInfoScrollY;
    /**
     * Filled for the track info dialog and saved to and restored from the bundle. onPrepareDialog
     * hides each row whose value is null or empty. The title is the exception and falls back to a
     * placeholder.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Looked up lazily in the Stopped state handler and set to null in onStop, so it is found
     * again after the screen restarts.
     */
    SeekBar mSeekBar;

	/**
	 * Looked up lazily by setTimeText. positionUpdater is posted on this view, so nothing is
	 * posted until the view has been found.
	 */
	TextView timeCurrentView;
	/**
	 * Posted on timeCurrentView one second (1000 ms) after updateNowPlayingUi sees the service
	 * playing.
	 */
	Runnable positionUpdater = new Radio123484ProgressUpdateRunnable(this);

	/**
	 * Used in onPrepareDialog to run the track info fallback and the error toast later, rather
	 * than inside the dialog preparation call.
	 */
	private final Handler uiHandler = new Handler();
    private int displayRotation = -1;

    /**
     * Added to every list position before it is used as a playlist index. Context menu items store
     * the raw list position as their id, and onContextItemSelected adds the offset again. For
     * example, with an offset of 2, row 3 maps to track 5.
     */
    private int listOffset;

    /**
     * Holds list state from onRestoreInstanceState until onResume applies it. onResume then clears
     * it, so the state is restored only once.
     */
    private Parcelable savedListState;

    /**
     * Its drawables are dropped in onDestroy so the images are not held after the activity ends.
     */
    private ImageView frostingView;

    /**
     * Set to null in onStop and playTrack. updateNowPlayingUi refreshes the title only while this
     * is null, so that clearing forces the next refresh to rewrite the title.
     */
    private TextView trackTitleView;
    /**
     * startBlinking is called while paused. stopBlinking is called on Playing, Preparing and
     * Stopped, which then make the time view visible again.
     */
    ControlsFader controlsFader = new ControlsFader(new Radio123484BlinkRunnable(this));

    private ImageButton playButton, pauseButton, stopButton;

    // track info
    AudioItem pendingTrackItem;
    /**
     * Holds the running track info loader. It is cancelled in onDestroy and cleared by
     * clearTrackInfoTask.
     */
    TrackInfoTask trackInfoTask;
    AudioCache pendingLoadTask;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
     * then shows the spinner once the item is created. The flag is saved under
     * "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * True when the playlist goes through the playlist manager (load, expand, save) instead of
     * being built once from resources. onRestart and onStop act only when it is true.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList starts track 0 if the service is idle or has a track of another
     * playlist, then clears it.
     */
    boolean awaitingServiceSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChangePending;
    /**
     * Non-null only when the options menu kept its refresh item. Both showRefreshProgress and
     * hideRefreshProgress check it before changing the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
     * is expandable.
     */
    private boolean needsRefreshAction;

    /**
     * At most one cache sync task is kept. restoreCacheState cancels the old one before starting
     * another, and onStop cancels it.
     */
    private Radio123484CacheSyncTask cacheSyncTask;

    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Null unless the cache service is bound. Download, download-and-play and delete then fall
     * back to startService intents, but cancelling a download needs this reference.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection mAudioServiceConnection = new Radio123484AudioServiceConnection(this);
    private ServiceConnection mCacheConnection = new Radio123484CacheServiceConnection(this);

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.audio_list);

        // The control bar comes from a stub inflated with the radio controls layout. NO_ID keeps
        // the inflated root's own id instead of overriding it.
        ViewStub controlsRoot = (ViewStub) findViewById(R.id.music_controls);
        if (controlsRoot != null) {

            controlsRoot.setLayoutResource(R.layout.radio_controls);
            controlsRoot.setInflatedId(ViewStub.NO_ID);
            View controlsView = controlsRoot.inflate();
            if (controlsView == null) {
                // If inflation yields no view, the stub is hidden, and the button lookups below
                // find nothing and skip their listeners.
                controlsRoot.setVisibility(View.GONE);
            } else {
                // set foreground color
                TextView v = (TextView) controlsView.findViewById(R.id.track_title);
                if (v != null) {
                    try {
                        // A string that the parser cannot read throws IllegalArgumentException.
                        // The title then keeps the color from its layout.
                        v.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        // get the play, pause, and stop buttons
        if (playButton == null) {
            // Each button is looked up only if it is not cached yet, and a listener is attached
            // only if the layout has that button. updatePlayPauseButtons repeats the same lazy
            // lookup.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Setup theme
        if (mTheme == -1) {
            // -1 means no theme has been resolved yet, so the theme id is read once per instance.
            mTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The action bar is set up and themed only when the activity has one, since
            // getSupportActionBar can return null.
            ActionBarHelper.setupActionBar(ab, false, sThemeHelper.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, mTheme);
        }

        ListView lv = getListView();
		// Registers the list so that long presses reach onCreateContextMenu.
		registerForContextMenu(lv);

        View rootView = findViewById(R.id.background_frosting);
        if (rootView != null) {
            // The value is in ARGB form: alpha 0x7F, roughly half transparent, over the gray
            // 0x333333.
            rootView.setBackgroundColor(0x7F333333);
        }
		
		// Stays false on a fresh start. On restore it becomes true if a track info fetch was
		// pending or the dialog was open. It then lowers the load's maximum age to 0.
		boolean doingLoad = false;
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // The keys read here must match those written in onSaveInstanceState, or the restored
            // values silently fall back to null, false or 0.
            doingLoad = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title view is updated only when a saved status exists. Otherwise it keeps
                // its layout text.
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create. It is never written to the bundle, so refreshList never resumes
        // playback on behalf of an earlier instance.
        awaitingServiceSync = false;

        // A new load starts only when the manager is idle. If it is still busy, the broadcast from
        // that earlier request will deliver the playlist.
        if (!Radio123484_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123484_track_types,
                R.array.Radio123484_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                // By default the load is given a maximum age of one day. A restored track info
                // state passes 0 instead.
                long maxAge = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || doingLoad) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            } else {

                // Non-expandable playlists are built synchronously from the four resource arrays,
                // with the current playlist mode and repeat off. They are shown at once, with no
                // manager round trip.
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio123484/radio_playlist_341670_283381_123484")
                    .setTracks(this, R.array.Radio123484_track_files, R.array.Radio123484_track_titles, R.array.Radio123484_track_descriptions, R.array.Radio123484_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshList(lv);
            }
        } else {

            // PlaylistManager is currently loading or expanding the list, but we need
            // to know if the playlist will be expandable after PlaylistManager is done.
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these flags. A restored bundle has already
                // supplied playlistExpandable and needsRefreshAction.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio123484_track_types,
                    R.array.Radio123484_track_files);
                needsRefreshAction = playlistExpandable;
            }

            // If we are expanding, display the progress-bar as appropriate.
            if (Radio123484_PlaylistManager.isExpanding(this)) {
                // No options menu exists yet, so this only sets refreshInProgress.
                // onCreateOptionsMenu then puts the spinner on the refresh item.
                showRefreshProgress();
            }
        }

        // setVolumeControlStream() ensures the hardware volume controller
		// will control the volume of the music stream during playback
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);

        AppInitializer.initialize(this);

        // Get the current screen rotation.
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getDefaultDisplay may return null. In that case displayRotation stays at -1.
        if (d != null) {
            int rotation = d.getRotation();
            displayRotation = rotation;
        }
	}

	@Override
	protected void onPause() {

        AnalyticsTracker.onPause(this);
		
		// savePlaybackPosition runs after super.onPause, while the list still holds its current
		// scroll position.
		super.onPause();

        // Save the list position and the playlist state in this activity's shared prefs
        savePlaybackPosition();

        // A configuration change has passed its retain step by now, so the flag is reset for the
        // next cycle.
        configChangePending = false;
	}

	@Override
	protected void onRestart() {

		super.onRestart();

        // Only manager-backed playlists react to a restart.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();

            // EXPANDED triggers a fresh expand and SAVED reloads with a one-day maximum age. Any
            // other status leaves the playlist as it is.
            PlaylistStatus status = Radio123484_PlaylistManager.readStatus(this);

            // Re-expand the playlist if it was expanded, reload it if it was saved.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
	}

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The list state is only stored here. The adapter may not be set yet, so onResume applies
        // it.
        savedListState = state.getParcelable("listState");
    }

	@Override
	protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            // Applied once and then cleared, so later resumes do not jump back to an old scroll
            // position.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AnalyticsTracker.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags the coming configuration change. It returns super's value, so no object is carried
        // over to the new instance.
        configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in the field, though this field is cleared again on the next onResume.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing and its scroll view
        // exists. Otherwise the key is left out, and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {

		super.onStart();

        AnalyticsTracker.onStart(this);

        // Reapply the current theme.
        ActionBarHelper.updateActionBar(getSupportActionBar(), mTheme);

        // Make sure the correct play mode is applied.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// A bind starts only if none is done or under way. Its connection callback delivers the
		// service, and until then audioService stays null.
		if ((!serviceBound) && (!serviceBinding)) {
			// Binding the service will fire off a callback to our service
			// connection when the bind completes. We need to do this because we
			// have to initialize the audio service before playing from it.
            serviceBinding = true;
			Intent i = new Intent(
					"com.mivorio.dev283381.app341670.audio.action.START", null,
					this, AudioService.class);
            // The player type extra is 3. onClick's play intent sends the same value.
            i.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(i, mAudioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Covers all five audio service broadcasts. AudioServiceReceiver ignores every one of
            // them unless the service holds this playlist.
            IntentFilter stateFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            stateFilter
                    .addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, stateFilter);
            }
        }

        IntentFilter chooserFilter;

        // Register the SetRingtoneReceiver for receiving feedback
        if (setRingtoneReceiver == null) {
            // Registered so that results from SetRingtoneService arrive, though
            // SetRingtoneReceiver takes no action on them.
            chooserFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            chooserFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, chooserFilter);
            }
        }

        // Register the PlaylistManagerReceiver for receiving feedback
        if (playlistManagerReceiver == null) {
            // Covers all five manager outcomes. Only LOADED, NOT_LOADED, EXPANDED and an ERROR
            // status of ERROR_EXPANDING change anything here.
            IntentFilter pmFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmFilter.addAction("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmFilter.addAction("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmFilter.addAction("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmFilter.addAction("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.ERROR");
            pmFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, pmFilter);
            }
        }

        // Update the UI.
        updateNowPlayingUi();
    }

	@Override
	protected void onStop() {

        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding, which
        // keeps two manager jobs from overlapping on the same file.
        if (playlistExpandable && !Radio123484_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

        // Only a completed bind is undone. Unbinding also resets serviceBinding, so the next
        // onStart binds again.
        if (serviceBound) {
            unbindService(mAudioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Each receiver is unregistered and its field set to null, which lets onStart register it
        // again on the next start.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so that the next start looks them up again.
        trackTitleView = null;
        mSeekBar = null;

        // Clears both the spinner and the pending refreshInProgress flag.
        hideRefreshProgress();

        AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onDestroy() {

        AnalyticsTracker.onDestroy(this);

		super.onDestroy();

        // Cancels any running track info loader so it does not report back to a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        // Drops both the image and the background drawables before releasing the view reference.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The menu is built from the long-pressed row. Its list position plus listOffset gives the
		// playlist index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
		// An invalid index produces an empty menu with no header, so nothing is shown.
		if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each item's id is the raw list position and its group id is the action.
                // onContextItemSelected relies on both, adding listOffset again. Group 6 is track
                // info.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a phone radio, while notification and alarm entries
            // need only their flags.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean retVal = true;
		
		// The item id holds the list position that onCreateContextMenu stored. An id of -1 goes
		// straight to super.
		int position = item.getItemId();
		if (position != -1) {

            // Adjust position by the list offset.
            position += listOffset;

            // The group id tells which context action was chosen.
            switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					// Each ringtone-type choice is gated again by its flag, then goes through
					// setAsRingtone with the matching RingtoneManager type.
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
                    if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);

						if (selectedItem != null) {
							// buildShareText wraps the text in the listening_to format. When the
							// result is empty, the screen's title is shared instead.
							String shareMessage = buildShareText(selectedItem);
							if (shareMessage.length() == 0) {
                                shareMessage = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												mTheme));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(
                                this,
                                R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
                            this,
                            R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 14: // play track
                // Groups 14 and 15 both start the chosen track.
                playTrack(position);
				break;
			case 15: // play track
                playTrack(position);
				break;
			case 6: // track info
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// The item is stored before showDialog(3). onPrepareDialog reads it to
						// choose and start a loader, then shows the progress dialog.
						pendingTrackItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			case 13: // cancel the download of the track
				// Cancelling needs the bound cache service. There is no intent fallback as there is
				// for download and delete.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
                break;
			case 12: // download
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Live streams and items that are not downloadable are skipped with no
						// feedback.
						if ((selectedItem.isDownloadable())
								&& (!selectedItem.getTrackType().isLiveStream())) {
							if (audioCacheService != null) {
                                // The bound service is called directly with autoplay false.
                                // Otherwise an intent carries the same URI and an AUTOPLAY extra
                                // of false.
                                audioCacheService.downloadFile(selectedItem.getUri(), false,
										false);
							} else {
								Intent i = new Intent(
										"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
								i.putExtra(
                                    "com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if ((selectedItem.isDownloadable())
								&& (!selectedItem.getTrackType().isLiveStream())) {
							if (audioCacheService != null) {
                                // This is the same path as download, except that autoplay is true
                                // in both the direct call and the intent.
                                audioCacheService.downloadFile(selectedItem.getUri(), false,
										true);
							} else {
								Intent i = new Intent(
										"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
								i.putExtra(
                                    "com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
				}
				break;
			case 19: // delete the cached track
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (audioCacheService != null) {
                            // Deletion needs no downloadable or live check. It goes to the bound
                            // service or, failing that, to an intent with the URI.
                            audioCacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							Intent i = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							startService(i);
						}
					}
				}
				break;
			case 16: // pause
				if ((audioService != null) && (playlist != null)) {
					// Pause applies only to the track the service is playing from this playlist.
					// Autoplay is turned off first, so the service does not advance on its own.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {

                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

						Intent i = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 17: // stop
				if ((audioService != null) && (playlist != null)) {
					// Same guard as pause: only the current track of this same playlist is
					// stopped.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {

                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

						Intent i = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 18: // reset
				if ((audioService != null) && (playlist != null)) {
					boolean downloadCancelled = false;
					// For the current track, the service's track is released and the cache's
					// saved progress reset. For any other track, only the cache's progress is
					// reset, if bound. Rows are redrawn only when something was reset.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {

                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

                        audioService.releaseCurrentTrack();

						if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemKey(position), 0);
						}
						downloadCancelled = true;
					} else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemKey(position), 0);
						downloadCancelled = true;
					}

                    if (downloadCancelled) {
                        // Redrawing the rows lets the adapter show the cleared progress.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
				break;
			default:
				// Any other group id goes to the default handling.
				retVal = super.onContextItemSelected(item);
				break;
			}
		} else {
			retVal = super.onContextItemSelected(item);
		}
		
		return retVal;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

        // adjust position by the list offset
        int trackIndex = position + listOffset;

        // Negative indexes are ignored. With an offset of -2, for example, tapping row 1 gives -1
        // and plays nothing.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The radio menu is inflated first, then the default menu, and the share and refresh items
		// are trimmed after each inflation.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (provider != null) {
                    // The share history file name and the share intent are set when the menu is
                    // created. The intent reflects whatever is playing at that moment.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Shows a spinner that was requested before the menu existed. showRefreshProgress then
            // clears refreshInProgress because the item is present.
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {

		case R.id.stop:
            // Stop the stream.
			if (audioService != null) {
				// Stop is sent as a service intent, and nothing happens while the service is
				// unbound. The item counts as handled either way.
				Intent i = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
				startService(i);
			}
            handled = true;
			break;
		case R.id.refresh:
		    // Save the list position and expand the playlist again.
            savePlaybackPosition();
            // A manual refresh first stores the list position. The expand then rebuilds the
            // playlist and shows the spinner.
            expandPlaylist();
            handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
            handled = true;
			break;

		// sub-menu ActionItem: Playlist / Shuffle mode on
		case R.id.shuffle_mode_on:
            // The shuffle cases change the order silently and leave handled false. The item is
            // then still offered to ActionBarHelper and super.
            setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;

		// sub-menu ActionItem: Playlist / Shuffle mode off
		case R.id.shuffle_mode_off:
            setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;

		// sub-menu ActionItem: Playlist / Repeat mode off
		case R.id.repeat_mode_off:
            // The repeat cases are handled only when a playlist exists. Otherwise the item falls
            // through to the other handlers.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
			break;

		// sub-menu ActionItem: Playlist / Repeat mode single track
		case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
			break;

		// sub-menu ActionItem: Playlist / Repeat all
		case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
			break;

		// sub-menu ActionItem: Playlist / Goto current track
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
            handled = true;
			break;
		}

        // Returns true if this switch, ActionBarHelper or super handled the item.
        if (handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

	// Handle mouse clicks in the main UI thread
    @Override
    public void onClick(View view) {
		// Clicks come from the control bar buttons and the shuffle and repeat indicators, and are
		// dispatched on the view id.
		if (view != null) {
			switch (view.getId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
				}
				break;
			
			case R.id.play:
				if (audioService != null) {
                    // The service is given this playlist before the play intent is sent. The
                    // intent starts at the playlist's current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
				}
				break;
			case R.id.prev:
                // When the service holds this playlist, previous and next go to it. Otherwise only
                // the local current index moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent backIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(backIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;
			case R.id.next:
                if (isPlayingThisPlaylist()) {
                    Intent forwardIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(forwardIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;
			case R.id.indicator_shuffle_box:
                // Toggles between sequential and shuffle and shows the matching message.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
				break;
			case R.id.indicator_repeat_box:
				// A missing playlist counts as OFF, so the first tap selects ONE_TRACK. The cycle
				// is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
				RepeatMode nextRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (nextRepeatMode) {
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

	private void savePlaybackPosition() {
		
		// Saves the first visible row and its top edge in pixels, which is negative when the row
		// is partly scrolled off. For example, row 12 scrolled 30 px up is stored as listIndex 12,
		// listTop -30, and refreshList restores it with setSelectionFromTop(12, -30).
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // write the values to shared prefs
        SharedPreferences attributes = getPreferences(MODE_PRIVATE);
        if (attributes != null) {
            SharedPreferences.Editor editor = attributes.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The player state and current index are written only when a playlist exists.
                    // Otherwise the previous values stay in the preferences.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously before onPause returns.
                editor.commit();
            }
        }
	}

    private void loadPlaylist(long maxAge) {
        // Load the playlist from file
        Intent intent = new Intent(
            "com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.LOAD", null,
            this, Radio123484_PlaylistManager.class);
        // Asks the manager to load the saved playlist file, no older than maxAge. The answer
        // arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and NOT_LOADED triggers an expand.
        intent
            .putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123484_playlist.json");
        intent.putExtra(
            "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(intent);
    }

    /**
     * Hands the manager an empty playlist with this screen's folder and settings, plus the ids of
     * the four resource arrays. The manager fills it and reports PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
		
		Intent expandIntent = new Intent(
                "com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
                Radio123484_PlaylistManager.class);
		
		PlaylistExpander pb = new PlaylistExpander(this);

        // Set up an empty playlist for the playlist manager to expand.
        Playlist newPlaylist = pb.setFolder("Radio123484/radio_playlist_341670_283381_123484")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
				.build();

		// If building fails, no expand is sent and the list is redrawn with the current playlist.
		if (newPlaylist != null) {
			
			// The manager reads the playlist from this static field, so it is set before the
			// intent is sent.
			Radio123484_PlaylistManager.setCurrentPlaylist(newPlaylist);
			// These array ids are the same four that onCreate builds a direct playlist from, so
			// both paths describe the same tracks.
			expandIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123484_track_files);
			expandIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123484_track_titles);
			expandIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123484_track_descriptions);
			expandIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123484_track_types);

			expandIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                    "Radio123484_playlist.json");
			// Asks the manager to also write the expanded playlist to the same file that
			// loadPlaylist reads.
			expandIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			// The spinner stays up until PLAYLIST_EXPANDED, an ERROR with status ERROR_EXPANDING,
			// or onStop hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this,
                R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Refresh the list.
			refreshList(getListView());
		}
	}
	
	/**
	 * Uses the same file name as loadPlaylist and expandPlaylist.
	 */
	final void savePlaylist() {
		
		Intent saveIntent = new Intent(
                "com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.action.SAVE",
				null, this, Radio123484_PlaylistManager.class);
		saveIntent.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                "Radio123484_playlist.json");
		// The static slot must hold the playlist before the intent goes out, because the manager
		// reads the playlist from there.
		Radio123484_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	final PlaylistMode getPlaylistMode() {

        // The mode comes from the shown playlist first, then from the service's, and defaults to
        // SEQUENTIAL when neither exists.
        PlaylistMode mode = null;
        if (mode == null) {
            mode = PlaylistMode.SEQUENTIAL;

            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
        }
		return mode;
	}

    /**
     * True when the bound service's playlist is the same playlist as the shown one, whether or not
     * audio is actually playing.
     */
    final boolean isPlayingThisPlaylist() {

        boolean isPlaying = (audioService != null);
        if (isPlaying) {
            isPlaying = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isPlaying;
    }

	private boolean hasTelephony() {
		
		// Assumes a phone when no TelephonyManager is available. Only PHONE_TYPE_NONE rules
		// telephony out.
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			hasTelephony = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}

        return hasTelephony;
	}
	
	private Intent createShareIntent() {

        // Get special message for live stream.
        String fullShareMessage = "";
        // Prefers what the service has loaded. The now-playing text counts only if it is non-empty
        // and not the no_track placeholder.
        if (audioService != null && audioService.hasCurrentTrack()) {

            // Get the live track title.
            String shareTitle = audioService.getNowPlayingText();
            if (shareTitle != null
                    && shareTitle.length() > 0
                    && (!shareTitle.equals(getString(R.string.no_track)))) {
                fullShareMessage = getString(R.string.listening_to,
                        shareTitle);
            }

            // Append the track's address if it is meant to be shared.
            AudioItem currentItem = audioService.getCurrentItem();
            // The item's address is appended, separated by a space when text came before it, only
            // when the item allows showing it.
            if (currentItem != null && currentItem.showsUri()) {
                if (fullShareMessage.length() > 0) {
                    fullShareMessage += " ";
                }
                fullShareMessage += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            fullShareMessage = buildShareText(playlist.getCurrentItem());
        }

        // default share text
        if (fullShareMessage.length() == 0) {
            // Falls back to the screen's title when nothing else produced text.
            fullShareMessage = getString(
                    R.string.listening_to,
                    ActionBarHelper.getTitle(this,
                            mTheme));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullShareMessage);

        return shareIntent;
	}

    /**
     * Builds the share text for a track: its title with the details in
     * parentheses, or its address if it has no title.
     */
    private String buildShareText(AudioItem item) {

        // For example, title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)".
        // With all three details absent, the bare title is used. Either way, the result is wrapped
        // in listening_to.
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    text = details + ")";
                }
                // The address is appended only in the titled branch, and only when the item allows
                // it.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // An untitled item falls back to its address, or to empty text when the address is
                // null or empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Shows the playlist in the list and restores the saved list position.
     * 
     * @param listView
     */
    void refreshList(ListView listView) {
        
        // The first call creates the adapter with this screen's row layout. Later calls hand the
        // current playlist to the existing adapter.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123484));
			} else {
				// set the playlist into the adapter
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
 
            // get previous position and shown index from prefs
            SharedPreferences attributes = getPreferences(MODE_PRIVATE);
            // Restores the position written by savePlaybackPosition. Missing values default to 0
            // and 0, which means the top of the list.
            if (attributes != null) {
                int listIndex = attributes.getInt("listIndex", 0);
                int listTop = attributes.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Resume playback, if necessary.
            if (awaitingServiceSync && playlist != null && audioService != null) {
                // The automatic start runs only while awaitingServiceSync is set and the service
                // is bound. The flag is cleared afterwards, so it happens at most once per
                // request.
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts at track 0 when the service is idle, or when it has a track of
                // another playlist. A service already busy with this playlist is left alone.
                if (audioService.isIdle() || (audioService.hasCurrentTrack() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                awaitingServiceSync = false;
            }
		}
	}

    /**
     * Finds the service's current track in the new playlist and hands the new
     * playlist to the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {

        // Does nothing without a service or a new playlist. When the service has no playlist, the
        // new one is handed over without a state copy.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getMatchThreshold();
                // When the service's playlist is identical to the shown one, no index search is
                // done and only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service busy with some other playlist is left untouched.
                        return;
                    }

                    // find the track in the new playlist that matches what the service plays.
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is kept when it still points at the
                    // service's current item. Otherwise the item is searched in the new playlist,
                    // first as an item and then by address. For example, a track at index 4 of the
                    // old list that sits at 6 in the new one yields 6.
                    if (currentTrackIndex == -1
                            || !AudioItem.areEqual(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceTrackItem = audioService.getCurrentItem();
                        if (serviceTrackItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(serviceTrackItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(serviceTrackItem.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }

                    // A search that finds nothing leaves -1, and the new playlist then keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        // Set the current track in the playlist.
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }

                // Set the playlist's state to match the audio service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Whether the audio cache holds a file for the given track address.
     */
    boolean isTrackCached(String uri) {
        // Short-circuits, so getFilePath is called only with a bound service and a non-empty
        // address. The result is whether that file exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    private void setPlaylistOrder(PlaylistMode mode, String displayMessage) {

        // Update playlist here.
        if (playlist != null) {
            // The mode is applied to both the shown playlist and the service's copy, which may be
            // a different object.
            playlist.setPlaylistMode(mode);
        }

        // and the audio service's playlist.
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // If the global activity shared prefs are available,
        // write the default mode for shuffle
        SharedPreferences shufflePrefs = getSharedPreferences(
                "com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        // The mode is stored as the enum name under PLAYLIST_MODE in the shared "AudioActivity"
        // preferences.
        if (shufflePrefs != null) {
            SharedPreferences.Editor editor = shufflePrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }

        // Give user feedback if needed.
        if (displayMessage != null && displayMessage.length() > 0) {
            // Menu-driven changes pass null and stay silent. Indicator taps pass a message.
            showToast(displayMessage);
        }
    }

    private void setRepeatMode(RepeatMode mode, String displayMessage) {

        if (audioService != null) {
            // Stored under REPEAT_MODE. A later PLAYLIST_LOADED or PLAYLIST_EXPANDED still resets
            // the shown playlist's repeat mode to OFF.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // If the global activity shared prefs are available,
        // write the default repeat mode
        SharedPreferences shufflePrefs = getSharedPreferences(
                "com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (shufflePrefs != null) {
            SharedPreferences.Editor editor = shufflePrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Give user feedback if needed.
        if (displayMessage != null && displayMessage.length() > 0) {
            showToast(displayMessage);
        }
    }

    private void showToast(String message) {

        if (message != null && message.length() > 0) {
            // The toast is created once with empty text. Each call then sets new text and shows it
            // again.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Sets the track at the given position as ringtone, notification sound
     * or alarm sound.
     * 
     * @param position
     *            The position of the track in the playlist.
     * @param ringtoneType
     *            The RingtoneManager type to set.
     */
	private void setAsRingtone(int position, int ringtoneType) {
		
		// The checks run in order: external storage mounted, playlist present, valid index, not a
		// live stream, and a phone radio when the type is ringtone. Each failure shows its own
		// toast.
		AudioItem item = null;
		
		String status = Environment.getExternalStorageState();
		// Any storage state other than mounted stops here with a message naming the requested
		// type.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {

                boolean found = playlist.isValidIndex(position);
                if (found) {
                    item = playlist.getItem(position);
                }

                // Got it. Now set as ringtone or alarm...
                if (item == null) {
                    String message = getString(
                            R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else {
                    if (item.getTrackType().isLiveStream()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type go to SetRingtoneService. Its
                        // outcome comes back as a broadcast to SetRingtoneReceiver.
                        Intent ringIntent = new Intent(this, SetRingtoneService.class);
                        ringIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
                        ringIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(ringIntent);
                    }
                }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(
                    R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

    private void updatePlayPauseButtons(boolean isPlaying) {
        
        // Shows pause only when the service is playing this playlist. Exactly one of play and
        // pause is visible whenever both buttons exist.
        final boolean playing = isPlaying && isPlayingThisPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    final void updateNowPlayingUi() {

        // Does nothing unless the bound service holds this playlist, so the UI never shows another
        // playlist's progress.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {

                // The title is written only after trackTitleView has been cleared, in onStop or
                // playTrack. Otherwise broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Get and format the time
                int timePlayed = audioService.getCurrentPosition();
                // A position of -1 means none is known and is shown as "0:00".
                if (timePlayed != -1) {
                    final String formattedTime = TimeFormatter
                            .format(timePlayed);
                    setTimeText(formattedTime);
                } else {
                    setTimeText("0:00");
                }
                // If the service is playing, start updating the UI
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Time updates start one second later, and only once timeCurrentView exists.
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                // display 0:00 as the current time.
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void showRefreshProgress() {

        // Without a menu item the request is deferred through refreshInProgress. With one, the
        // spinner appears at once and the flag is cleared.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

	private void playTrack(final int position) {

        // Make the track current in the playlist.
        if (playlist != null) {
            // The playlist's current index is set before the service gets the playlist, so the
            // service sees the chosen track as current.
            playlist.setCurrentIndex(position);
        }

        // The same index is used for the adapter and for the TRACK_INDEX extra.
        final AudioItem podcastItem = (AudioItem) getListAdapter().getItem(position);
        if (podcastItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Autoplay is turned off before the play intent is sent.
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Null out field variables used to update fields each second.
            trackTitleView = null;

            // If the service is not bound yet, the play intent doubles as the bind intent. The UI
            // then refreshes when the connection arrives.
            if (!serviceBound) {
                // Binding the service will fire off a callback to our service connection
                // when the bind completes. We need to do this because we have
                // to initialize the audio service before playing from it.

                serviceBinding = true;

                bindService(playIntent, mAudioServiceConnection, BIND_AUTO_CREATE);
            } else {
                // If service is already bound, update the UI.
                updateNowPlayingUi();
            }
        }
    }

    /** Shows the paused state of this playlist: the play button and the blinking time. */
    void restorePausedState() {
        // Shows the play button and makes the time blink, as in the Paused broadcast.
        updatePlayPauseButtons(false);
        if (controlsFader != null) {
            controlsFader.startBlinking();
        }
    }

    /** Starts bringing the list's cache states in line with the cache service and the player. */
    void restoreCacheState() {
        // Any running sync is cancelled first, so at most one task works at a time. The task gets
        // this activity before execute.
        clearCacheState();
        cacheSyncTask = new Radio123484CacheSyncTask();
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

    /** Forgets the track info loader and its item once it has finished or been cancelled. */
    void clearTrackInfoTask() {
        // Clears both the task and the item. The next showDialog(3) then finds no item and posts
        // the error toast instead.
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        // onPrepareDialog's scroll runnable reads this field.
        trackInfoScrollY = 0;
    }

    void setTimeText(String text) {

        // The view is looked up on first use and cached. When it is missing, the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTrackTitle(String titleText) {

        // The text is stored before the view lookup, so it is saved to the bundle even when no
        // title view exists.
        statusText = titleText;

        // Show a status message, if any.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }
    
    private String getRingtoneTypeName(int ringtoneType) {
        
        String retVal = "";
        
        // Maps the three RingtoneManager types to their display names. Any other value throws
        // IllegalArgumentException, although setAsRingtone passes only these three.
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            retVal = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            retVal = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            retVal = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return retVal;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog = null;
        
        switch (id) {
        
        // Dialog 0 comes from DialogFactory. Ids other than 0, 2 and 3 go to super.
        case 0: // download
            return DialogFactory.create(this);
        
        case 2: // track info
            LayoutInflater factory = LayoutInflater.from(this);
            // The info view is inflated anew each time the dialog is created. trackInfoView always
            // refers to the latest one.
            trackInfoView = factory
                    .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new Radio123484ClickDismissListener(this))
                    .setOnCancelListener(
                            new Radio123484CancelDismissListener(this))
                            .create();
            break;
            
        case 3: // getting track info
            // An indeterminate progress dialog. Its cancel listener is the way to abandon a
            // running fetch.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio123484CancelTaskListener(this));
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
        
        switch (id) {
        case 2: // track info
            // Fills the dialog only while showingTrackInfo is set. The title row always shows,
            // with a placeholder when empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View headingView = null;
                View dividerView = null;
                tv = null;
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                dividerView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, shoutcast and description rows each work the same way:
                // heading, divider and text become visible when the value is non-empty, and all
                // three are set to GONE otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                tv = null;
                headingView = trackInfoView.findViewById(R.id.album_heading);
                dividerView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                tv = null;
                headingView = trackInfoView.findViewById(R.id.year_heading);
                dividerView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                tv = null;
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                tv = null;
                headingView = trackInfoView.findViewById(R.id.description_heading);
                dividerView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Only the description row restores the saved scroll position. It posts a
                        // runnable to the scroll view instead of scrolling inline.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new Radio123484ScrollToRunnable(this, sv));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }

            break;
            
        case 3: // getting track info
            // Without a pending item, no loader starts and an error toast is posted instead.
            if (pendingTrackItem != null) {
                final AudioItem trackItem = pendingTrackItem;
                // Live streams go through AsyncTrackInfoLoad with stats. Files and assets go through
                // the track info callback.
                if (trackItem.getTrackType().isLiveStream()) {
                    // Live streams are fetched by URI through AsyncTrackInfoLoad. Files and assets
                    // use the track info callback.
                    final Radio123484StatsCallback statsCallback = new Radio123484StatsCallback(
                        this, trackItem);
                    pendingTrackItem = trackItem;
                    final AsyncTrackInfoLoad trackLoader = new AsyncTrackInfoLoad(statsCallback);
                    trackInfoTask = trackLoader;
                    trackLoader.execute(trackItem.getUri());
                } else {
                    final Radio123484TrackInfoCallback trackInfoCallback = new Radio123484TrackInfoCallback(
                        this, trackItem);
                    pendingTrackItem = trackItem;
                    if (trackItem.isAsset()) {
                        
                        boolean failedLoading = false;
                        final AssetLoadTask assetLoadTask = new AssetLoadTask(trackInfoCallback);
                        trackInfoTask = assetLoadTask;
                        try {

                            String tiFileUri = trackItem.getUri();
                            // The folder defaults to this screen's fixed folder when there is no
                            // playlist. An empty folder leaves the URI unprefixed.
                            final String audioFolder = (playlist != null) ? playlist.getFolder() : "Radio123484/radio_playlist_341670_283381_123484";
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                // Prefix the file URI with the audio folder.
                                tiFileUri = audioFolder + "/" + tiFileUri;
                            }

                            // For example, a URI "a.mp3" under folder F is opened as the asset
                            // "F/a.mp3". A missing asset throws IOException.
                            final AssetFileDescriptor afd = getAssets().openFd(tiFileUri);
                            assetLoadTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            failedLoading = true;
                        }
                        
                        // The fetch is dropped, and Radio123484TrackInfoRunnable is posted rather than run
                        // inline.
                        if (failedLoading) {
                            // The failed fetch is forgotten, so a later request starts clean, and
                            // the fallback runnable gets the item.
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Radio123484TrackInfoRunnable(this,
                                        trackItem));
                            }
                        }
                    } else {
                        // Items that are neither streams nor assets are fetched by URI through
                        // RemoteLoadTask.
                        final RemoteLoadTask streamLoadTask = new RemoteLoadTask(trackInfoCallback);
                        trackInfoTask = streamLoadTask;
                        streamLoadTask.execute(trackItem.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new Radio123484ToastTrackInfoError(this));
                }
            }
            
            break;
        }
    }

    /**
     * A BroadcastReceiver for intents from the audio cache service.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Never assigned by the receiver itself. onReceive ignores every broadcast.
         */
        Radio123484 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }
    }

    /**
     * A BroadcastReceiver for intents from the audio service.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Holds the activity it updates. It is registered in onStart and unregistered in onStop.
         */
        final Radio123484 activity;

        public AudioServiceReceiver(Radio123484 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Every broadcast is ignored while the service holds a playlist other than the shown
            // one.
            if (activity.isPlayingThisPlaylist()) {

                if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent
                            .getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                    intent.getIntExtra(
                            "com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);

                    // valueOf throws for a missing or unknown name, so the STATE extra must hold a
                    // PlayerState constant name.
                    PlayerState state = PlayerState.valueOf(stateName);
                    // Paused shows play and blinks the time. Playing and Preparing show pause and
                    // stop the blinking. Stopped resets the seek bar and time and clears the
                    // title.
                    switch (state) {
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.controlsFader != null) {
                            // Blink the time while paused.
                            activity.controlsFader.startBlinking();
                        }
                        break;

                    case Playing:

                        // Refreshes the title, the time and the one-second updater before
                        // switching the button.
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);

                        // Stop the blinking and show the time.
                        if (activity.controlsFader != null && activity.timeCurrentView != null) {
                            activity.controlsFader.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // The title comes from the service rather than from the intent.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);

                        // Stop the blinking and show the time.
                        if (activity.controlsFader != null && activity.timeCurrentView != null) {
                            activity.controlsFader.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Reset the seekbar position.
                        if (activity.mSeekBar != null) {
                            activity.mSeekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        if (activity.mSeekBar == null) {
                            activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.mSeekBar != null) {
                            activity.mSeekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        // Stop the blinking and show the time.
                        if (activity.controlsFader != null && activity.timeCurrentView != null) {
                            activity.controlsFader.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked unless it is null or already shows no_track.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }

                    // Every state change redraws the rows, so each row's state indicator follows
                    // the service.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    // The seek bar moves only if it was already found. The time text is updated in
                    // either branch.
                    if (activity.mSeekBar != null) {
                        final int notificationSeekPosition = intent.getIntExtra(
                                "com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);

                        // Update the seek bar position.
                        activity.mSeekBar.setProgress(notificationSeekPosition);

                        // Get and format the time
                        final String formattedTime = TimeFormatter
                                .format(notificationSeekPosition);
                        activity.setTimeText(formattedTime);
                    } else {
                        final int notificationSeekPosition = intent.getIntExtra(
                                "com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);

                        // Get and format the time
                        final String formattedTime = TimeFormatter
                                .format(notificationSeekPosition);
                        activity.setTimeText(formattedTime);
                    }

                } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {

                    // Get the short text message.
                    String nowPlayingTitle = intent
                            .getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                    final String notificationText;
                    // Empty text shows the no_track placeholder. While the service is stopped and
                    // the title is not already no_track, the incoming text is replaced with "".
                    if (nowPlayingTitle == null || nowPlayingTitle.length() == 0) {
                        notificationText = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null
                                && activity.audioService.getPlayerState() == PlayerState.Stopped
                                && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingTitle = "";
                        }
                        notificationText = nowPlayingTitle;
                    }

                    activity.setTrackTitle(notificationText);

                } else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED"
                        .equals(action)) {

                } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {

                    // A missing message leaves the title unchanged.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }

                }
            }
        }
    }

    /**
     * Receive status changes from the playlist manager.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Holds the activity whose playlist it replaces. It is registered in onStart and
         * unregistered in onStop.
         */
        final Radio123484 activity;

        public PlaylistManagerReceiver(Radio123484 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // playingThisPlaylist is computed against the old playlist, before the swap. A service
            // with no playlist counts as playing this one.
            if ("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Check whether the service plays the shown playlist.
                final boolean playingThisPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // Repeat always restarts at OFF. The order carries over from getPlaylistMode.
                RepeatMode repeatMode = RepeatMode.OFF;
                // The order carries over through getPlaylistMode, which still reads the previous
                // playlist at this point.
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist syncPlaylist = Radio123484_PlaylistManager.getCurrentPlaylist();
                if (syncPlaylist != null) {
                    // The loaded playlist replaces the shown one. The service is then synced, the
                    // list redrawn, the playlist saved back, and the UI refreshed.
                    activity.playlist = syncPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());

                    // Save the loaded playlist.
                    activity.savePlaylist();

                    // Hand the playlist to the service if it plays this playlist.
                    if (playingThisPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                    activity.updateNowPlayingUi();

                    // Blink the time while paused.
                    if (activity.audioService != null
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getPlayerState() == PlayerState.Paused) {
                        // A paused service gets the blinking time back after the reload.
                        if (activity.controlsFader != null) {
                            activity.controlsFader.startBlinking();
                        }
                    }
                }
            } else if ("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable saved file leads to a full expand from the resource arrays.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

                // Check whether the service plays the shown playlist.
                final boolean playingThisPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // Same steps as LOADED, without the save and the blink handling.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist syncPlaylist = Radio123484_PlaylistManager.getCurrentPlaylist();
                if (syncPlaylist != null) {
                    activity.playlist = syncPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());

                    // Hand the playlist to the service if it plays this playlist.
                    if (playingThisPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }

                // The spinner is hidden even when the manager delivered no playlist.
                activity.hideRefreshProgress();

            } else if ("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev283381.app341670.Radio123484.PlaylistManager.broadcast.ERROR".equals(action)) {

                String statusString = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING changes anything, by hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {

                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * A BroadcastReceiver for intents from the service that sets ringtones.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Holds the activity, though onReceive takes no action for either the success or the error
         * broadcast.
         */
        final Radio123484 activity;

        public SetRingtoneReceiver(Radio123484 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    }
}
