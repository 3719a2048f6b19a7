/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives playback through
 * a bound AudioService. In onStart the activity binds the service and registers three broadcast
 * receivers. In onStop it unbinds the service and unregisters the receivers. Its playlist is
 * either built at once from resource arrays or, when expandable, loaded, expanded and saved by
 * Radio123495_PlaylistManager, which is reached by intents and answers through a receiver. Context
 * menu entries reach SetRingtoneService, AudioCacheService and a two-stage track info dialog. List
 * position, player state and modes are kept in SharedPreferences, and dialog and refresh state
 * survive recreation through the instance state Bundle.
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

public class Radio123495 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper only
	 * once, and the value is then used for action bar theming and as the fallback share title.
	 */
	int themeId = -1;

	private static boolean refreshEnabled = true;
	/**
	 * One resolver shared by every instance; onCreate uses it to look up the "button_grid"
	 * resource passed to ActionBarHelper.setupActionBar.
	 */
	private static ThemeResolver styler = new ThemeResolver();

	/**
	 * Set in onCreate from Playlist.isExpandable or restored from the saved Bundle; onRestart and
	 * onStop only touch the playlist manager when it is true.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Used by onPrepareDialog to post track info runnables and error toasts onto the main thread
	 * instead of running them during dialog preparation.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Rotation of the default display, recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single Toast reused by showToast, so each new status replaces the text of the same toast
	 * instead of creating another one.
	 */
	private Toast statusToast = null;

	/**
	 * Last text given to setTrackTitle; saved under "StatusText" and shown again in onCreate after
	 * recreation.
	 */
	String statusText;
	TextView timeView;

	
	/**
	 * Null until the service connection provides it and again after onDestroy; almost every
	 * control checks it before sending an intent to the service.
	 */
	AudioService audioService;
	
	/**
	 * Cleared together with bindPending in onStop after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Set just before each bindService call, so a second onStart or playTrack does not bind again
	 * before the connection has been made.
	 */
	private boolean bindPending = false;
	private ServiceConnection audioConnection = new Radio123495AudioServiceConnection(this);

	/**
	 * When this is null, cache actions in onContextItemSelected fall back to sending intents to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new Radio123495CacheServiceConnection(this);

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so a start and stop pair registers each one once.
	 */
	private Radio123495AudioServiceReceiver audioServiceReceiver;
	private Radio123495SetRingtoneReceiver setRingtoneReceiver;
	private Radio123495PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * These flags decide which context menu entries onCreateContextMenu adds, and
	 * onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When true, the options menu keeps the share item with a ShareActionProvider; otherwise that
	 * item is removed.
	 */
	private boolean showShareAction = false;

	boolean blinkVisible = false;

	/**
	 * The activity's own playlist. After onCreate's expandable branch it is still null, because
	 * that branch only asks the manager to load it.
	 */
	Playlist playlist;

	/**
	 * List view state written in onSaveInstanceState and onRestoreInstanceState, applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;

	SeekBar seekBar;

	/**
	 * Drives the blinking of the time display; startTimeBlink and stopTimeBlink go through it.
	 */
	ControlsFader controlsFader = new ControlsFader(new Radio123495BlinkRunnable(this));
	/**
	 * Posted on timeView one second later by updateNowPlaying while the service is playing.
	 */
	Runnable progressRunnable = new Radio123495ProgressUpdater(this);

	/**
	 * Null until onCreateOptionsMenu finds the refresh action, and null again when the menu has no
	 * refresh item.
	 */
	private MenuItem refreshItem;

	/**
	 * Remembers a spinner request made before the menu existed; onCreateOptionsMenu applies it,
	 * and it is saved as "StartProgressWhenActionReady".
	 */
	private boolean progressPending;

	/**
	 * When set, the next refreshList with a bound service may start track 0; refreshList clears it
	 * after deciding, and onCreate resets it to false.
	 */
	boolean needsSync;

	/**
	 * At most one task is kept; restoreCacheState cancels the previous one before starting
	 * another, and onStop cancels it too.
	 */
	private Radio123495CacheSyncTask cacheSyncTask;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; saved as "NeedRefreshAction".
	 */
	private boolean needRefreshAction;

	boolean cacheBound;

	AudioCache trackTask;

	/**
	 * These views are looked up lazily with findViewById. trackTitleView and seekBar are nulled in
	 * onStop, and playTrack also nulls trackTitleView, so the next use looks them up again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private ImageView albumArtView;

	/**
	 * Texts shown by the track info dialog (id 2). They are saved and restored through the Bundle
	 * so the dialog can be filled again after recreation.
	 */
	String trackTitleText;
	String trackAlbumText;
	String trackArtistText;
	String trackYearText;
	String trackShoutcastText;
	String trackDescriptionText;

	/**
	 * True while the track info dialog is meant to be shown. onPrepareDialog fills the dialog only
	 * when this is set, and onCreate uses it to choose the load age.
	 */
	boolean showingTrackInfo;

	/**
	 * Scroll offset of the track info ScrollView, saved in onSaveInstanceState, read back in
	 * onCreate and set to 0 by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	/**
	 * Item whose details are being fetched behind the progress dialog (id 3); it is saved as
	 * "GettingTrackInfo" so the lookup can be started again after recreation.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;

	
	/**
	 * Inflated when dialog 2 is created and refilled by onPrepareDialog each time that dialog is
	 * shown.
	 */
	private View trackInfoView;

	/**
	 * Added to list row positions to turn them into playlist indices in list clicks and in both
	 * context menu methods.
	 */
	private int listOffset;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;


	/**
	 * Builds the "listening to" text for one item. With a title, up to three of album, artist and
	 * year follow in parentheses, joined by ", ". For example, title "Jazz FM", album "UK", artist
	 * "London" and an empty year give "Jazz FM (UK, London)", and a URI is added after a space
	 * when showsUri is true. Without a title the URI alone is used. A null item formats the
	 * resource with "".
	 */
	private String describeItem(AudioItem item) {
		String itemName = "";
		if (item != null) {
			itemName = item.getTitle();
			// Without a title the name is just the URI, or "" when that is empty too; there is no
			// parenthetical and showsUri is not checked.
			if (itemName == null || itemName.length() <= 0) {
				itemName = item.getUri();
				if (itemName == null || itemName.length() <= 0) {
					itemName = "";
				}
				else {
					itemName = item.getUri();
				}
			}
			else {
				String country = item.getAlbum();
				String region = item.getArtist();
				String city = item.getYear();
				boolean hasCountry = country != null && country.length() > 0;
				boolean hasRegion = region != null && region.length() > 0;
				boolean hasCity = city != null && city.length() > 0;
				// Only the non-empty parts are listed, so album and year alone give "(UK, 1999)"
				// with no empty slot between them.
				if (hasCountry || hasRegion || hasCity) {
					itemName += " (";
					if (hasCountry) {
						itemName += country;
						if (hasRegion) {
							itemName += ", " + region;
						}
						if (hasCity) {
							itemName += ", " + city;
						}
					}
					else if (hasRegion) {
						itemName += region;
						if (hasCity) {
							itemName += ", " + city;
						}
					}
					else if (hasCity) {
						itemName += city;
					}
					itemName += ")";
				}
				if (item.showsUri()) {
					if (itemName.length() > 0) {
						itemName += " ";
					}
					itemName += item.getUri();
				}
			}
		}
		// The result always passes through the listening_to format, so even an empty name yields
		// that resource's text.
		String status = getString(R.string.listening_to, itemName);
		return status;
	}

	/**
	 * Starts SetRingtoneService for the item at filePosition only after several checks pass in
	 * order: external storage is mounted, a playlist exists, the index is valid, the track is not
	 * a live stream, and, for ringtones only, the device has telephony. Each failed check shows a
	 * long toast instead. The outcome comes back through the RINGTONE_SET and ERROR broadcasts
	 * that setRingtoneReceiver listens for.
	 */
	private void setAsRingtone(int filePosition, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem = playlist.isValidIndex(filePosition) ? playlist.getItem(filePosition) : null;
				if (selectedItem != null) {
					// A live stream has no file that could become a sound, so it is refused with a
					// message naming the sound type.
					if (selectedItem.getTrackType().isLiveStream() ) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						// Notification and alarm sounds may be set on any device; a ringtone needs
						// hasTelephony().
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", selectedItem);
							serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this,  R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getTypeLabel throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm, and every caller here passes one of those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis
	 * along with it. onCreate passes 24 * 60 * 60 * 1000 = 86,400,000 ms, or 0 when track info is
	 * being shown or restored, and onRestart passes the one-day value. The result comes back later
	 * through playlistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.LOAD",
				null,
				this,
				Radio123495_PlaylistManager.class);
		// Same file name as savePlaylist and expandPlaylist, so all three work on one stored
		// playlist.
		serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123495_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Shows the current playlist: the first call creates the PlaylistAdapter and later calls swap
	 * the playlist in. It then restores the scroll position saved by savePlaybackState and settles
	 * any pending autoplay. Nothing happens when lv is null.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			PlaylistAdapter adapter;
			if (this.getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123495);
				setListAdapter(adapter);
			}
			else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences is the activity's private file, the same one savePlaybackState
			// writes, and missing keys default to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = 0;
				int top = 0;
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				// top is the pixel offset of the first visible row; for example, index 5 with top
				// -12 puts row 5 twelve pixels above the list's top edge, as it was when the
				// position was saved.
				listView.setSelectionFromTop(index, top);
			}
			
			if (needsSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Autoplay starts track 0 only when the service is idle, or busy with a different
				// playlist. A service busy with this same playlist keeps its track.
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !samePlaylist)) {
					playTrack(0);
				}
				// The flag is cleared whether or not track 0 was started, so one request causes at
				// most one autoplay.
				needsSync = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be a
	 * different object. It then stores the mode name under "PLAYLIST_MODE" in the shared
	 * "…AudioActivity" preferences and shows status as a toast when status is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String status) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes the preference synchronously before returning.
				editor.commit();
			}
		}
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}

	/**
	 * Like setPlaylistMode, except that the service receives the repeat mode through its own
	 * setRepeatMode rather than through its playlist. The value is stored under "REPEAT_MODE".
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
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
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}

	/**
	 * Does nothing for null or empty text; otherwise reuses statusToast, so rapid mode changes
	 * update one short toast.
	 */
	private void showToast(String status) {
		if (status != null && status.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when the caller says playing and the
	 * service is on this playlist, play in every other case.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// A service playing some other playlist still shows the play button here.
		playing = playing && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns true when the given track has already been downloaded to the cache
	boolean isCached(String uri) {
		// Asks the cache service for the local path of the URI and checks whether that file
		// exists. The result is false when the cache service is not bound or the URI is null or
		// empty.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands the playlist to the service, keeping the service's current track and state where possible
	void syncWithService(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist. When the service has no
		// playlist, the new one is handed over without any index or state matching.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getMatchThreshold();
				// If the service's playlist differs from the activity's but is the same playlist
				// as newPlaylist, the service's current track is found in newPlaylist. The
				// service's own index is kept when its item still matches the service's current
				// item; otherwise the item is searched by equality and then by URI. For example,
				// if one track was inserted before the playing one, indexOf finds it one place
				// later.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A playlist unrelated to the one the service is playing is not handed
						// over, so the service keeps its own.
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areEqual(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = newPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						// Track still in the playlist, so switch to current track
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's player state so the handed-over playlist shows the same
				// playing or paused state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			// The service adopts newPlaylist and is told that its playlist changed.
			audioService.notifyPlaylistChanged();
		}
	}

	void stopTimeBlink() {
		if (controlsFader != null && timeView != null) {
			controlsFader.stopBlinking();
			// The time view is made visible after blinking stops, so it does not stay hidden if
			// blinking stopped in its off phase.
			timeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (controlsFader != null) {
			controlsFader.startBlinking();
		}
	}

	/**
	 * Sets the seek bar to 0 and the time text to "0:00", looking the seek bar up again if onStop
	 * had cleared it.
	 */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void setTimeText(String timeString) {
		if (timeView == null) {
			timeView = (TextView)findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(timeString);
		}
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		updatePlayPauseButtons(false);
		startTimeBlink();
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		// The old task is cancelled first, so only one sync task runs at a time.
		clearCacheState();
		cacheSyncTask = new Radio123495CacheSyncTask();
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
		trackInfoTask = null;
		pendingTrackItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Makes trackIndex current in the activity's playlist and, if the list adapter has an item
	 * there and the service is bound, hands the playlist to the service and sends a play intent
	 * naming the index. The list adapter must already be set, as refreshList does. Without a bound
	 * service only the playlist's current index changes.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem trackItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (trackItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				// No automatic start: the play intent below names the track.
				audioService.setAutoPlay(false);
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", trackIndex);
				startService(audioIntent);
				// updateNowPlaying sets the title only while trackTitleView is null, so clearing
				// it here makes the title refresh for the new track.
				trackTitleView = null;
				// When the service is not bound yet, the play intent is also used to bind it, and
				// bindPending stops onStart from binding a second time; once bound, the display is
				// updated at once.
				if (!serviceBound) {
					bindPending = true;
					bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display strings for messages; any other value
	 * throws.
	 */
	private String getTypeLabel(int type) {
		String rtString;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			rtString = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rtString = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			rtString = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return rtString;
	}

	/**
	 * Builds a trackless playlist holding only folder, modes and owner, and places it in the
	 * manager's static slot. It then sends EXPAND with the resource ids of the track arrays and
	 * asks for the result to be saved to the same JSON file, and shows the refresh spinner. If
	 * build returns null, a toast appears and the list is redrawn with the current playlist
	 * instead.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Radio123495_PlaylistManager.class);
		Playlist incomingPlaylist = new PlaylistExpander(this)
			.setFolder("Radio123495/radio_playlist_341670_283381_123495")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		if (incomingPlaylist != null) {
			// The playlist is put in the static slot before startService, so it is in place when
			// the service handles EXPAND.
			Radio123495_PlaylistManager.setCurrentPlaylist(incomingPlaylist);
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123495_track_files);
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123495_track_titles);
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123495_track_descriptions);
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123495_track_types);
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123495_playlist.json");
			serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			// The spinner stays until hideRefreshing runs, as onStop does.
			showRefreshing();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the mode from the activity's playlist first, then from the service, and uses
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode pm = null;
		if (pm == null) {
			if (playlist != null) {
				pm = playlist.getPlaylistMode();
			}
			else if (audioService != null){
				pm = audioService.getPlaylistMode();
			}
			else {
				pm = PlaylistMode.SEQUENTIAL;
			}
		}
		return pm;
	}

	/**
	 * Saves the first visible row and its pixel offset, plus the player state and current index
	 * when a playlist exists, into the activity's private preferences. Called from onPause and
	 * before a refresh so refreshList can restore the position.
	 */
	private void savePlaybackState() {
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// An empty list has no child 0, so the offset is saved as 0.
		int top = (v == null) ? 0 : v.getTop();

		// Save list position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only when the service is bound, the activity has a playlist, and the service's playlist
	 * is the same playlist.
	 */
	final boolean isPlayingHere() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; otherwise any phone type other
		// than PHONE_TYPE_NONE does.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain text ACTION_SEND intent describing what is playing. First choice is the
	 * service's now-playing text inside listening_to, unless it is empty or equals no_track, with
	 * the URI added when the item shows it. Next is the activity playlist's current item through
	 * describeItem. Last is listening_to around the action bar title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying == null || nowPlaying.length() <= 0 || nowPlaying.equals(getString(R.string.no_track))) {
				nowPlaying = "";
			}
			else {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = describeItem(playlist.getCurrentItem());
		}
		// This fallback applies when the service path produced nothing and no playlist track is
		// current.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * If the refresh item exists, it shows the indeterminate progress layout at once; otherwise
	 * progressPending asks onCreateOptionsMenu to show it once the menu is built.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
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
	 * Does nothing unless the service is playing this playlist. With a current track it sets the
	 * title only when trackTitleView needs looking up, formats the position (or "0:00" for -1),
	 * and schedules progressRunnable one second later while playing. The play and pause buttons
	 * are updated in every case past the first check.
	 */
	final void updateNowPlaying() {
		if (!isPlayingHere() || audioService == null) {
			return;
		}

		if (audioService.hasCurrentTrack()) {
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int position = audioService.getCurrentPosition();
			if (position != -1) {
				setTimeText(TimeFormatter.format(position));
			}
			else {
				setTimeText("0:00");
			}
			if (audioService.isPlaying() && timeView != null) {
				// Posting on timeView ties the repeat to the view's message queue;
				// progressRunnable is posted again on each call while playing.
				timeView.postDelayed(progressRunnable, 1000);
			}
		}
		else {
			setTimeText("0:00");
		}

		updatePlayPauseButtons(audioService.isPlaying());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls are inflated from a ViewStub; NO_ID lets the inflated layout keep its own
		// root id, and a failed inflate hides the stub.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
	        stub.setInflatedId(View.NO_ID);
	        View controls = stub.inflate();
	        if (controls == null) {
	        	stub.setVisibility(View.GONE);
	        }
	        else {
				TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// ColorParser signals a bad color string with IllegalArgumentException,
						// which is caught so the default text color stays.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException exception) {
						// Don't set the track title color if the color string isn't valid
					}
				}
	        }
		}

		// Play, pause and stop all route to onClick in this activity.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, Radio123495.styler.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView lv = getListView();
		// Long presses on list rows open onCreateContextMenu.
		registerForContextMenu(lv);

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		boolean getTrackInfo = false;
		// Restores what onSaveInstanceState wrote. getTrackInfo is true when the info dialog was
		// showing or a lookup was pending, and it makes the playlist load pass a max age of 0
		// instead of one day.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			getTrackInfo = showingTrackInfo || pendingTrackItem != null;
			trackTitleText = savedInstanceState.getString("TrackInfoTitle");
			trackAlbumText = savedInstanceState.getString("TrackInfoAlbum");
			trackArtistText = savedInstanceState.getString("TrackInfoArtist");
			trackYearText = savedInstanceState.getString("TrackInfoYear");
			trackShoutcastText = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescriptionText = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;
		// When the manager is idle, an expandable playlist is requested asynchronously and keeps
		// the refresh action. A fixed playlist is built straight from the four resource arrays and
		// shown at once.
		if (!Radio123495_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio123495_track_types,
					R.array.Radio123495_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !getTrackInfo ? 24 * 60 * 60 * 1000 : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setFolder("Radio123495/radio_playlist_341670_283381_123495")
					.setTracks(this,
							R.array.Radio123495_track_files,
							R.array.Radio123495_track_titles,
							R.array.Radio123495_track_descriptions,
							R.array.Radio123495_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName())
					.build();
				refreshList(lv);
			}
		}
		else {
			// The manager is already loading or expanding, so the result will arrive by broadcast.
			// Expandability is recomputed only on a fresh start, because a recreated activity
			// restored it from the Bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio123495_track_types,
						R.array.Radio123495_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio123495_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this);

		AppInitializer.initialize(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		// Play hands the playlist to the service and asks it to play the current index, or 0
		// without a playlist, with the same PLAYER_TYPE value 3 used by onStart's bind intent.
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				audioIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
				startService(audioIntent);
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			break;
		case R.id.prev:
			// When the service is on this playlist it moves tracks itself; otherwise only the
			// activity's playlist cursor moves, and the list redraws to show it.
			if (isPlayingHere()) {
				Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.next:
			if (isPlayingHere()) {
				Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		// Any mode other than SEQUENTIAL, not only SHUFFLE, switches back to SEQUENTIAL.
		case R.id.indicator_shuffle_box:
			PlaylistMode mode = getPlaylistMode();
			if (mode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat_box:
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; without a
			// playlist the cycle starts from OFF.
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
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id holds the list row set in onCreateContextMenu, and listOffset turns it into
		// a playlist index. An id of -1 goes straight to super, and an unknown group returns
		// super's result directly.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again here, not only when the menu is built.
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares a description of the chosen item rather than the playing track; startActivity
			// runs only if an intent was built.
			case 4:
				Intent intent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String nowPlaying = describeItem(selectedItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Remembers the item and shows the progress dialog (id 3); onPrepareDialog then starts
			// the matching loader for pendingTrackItem.
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						pendingTrackItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Pause (16) and stop (17) act only when the chosen row is the current track of the
			// playlist the service is playing.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(audioIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(audioIntent);
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// For the service's current track, the track is released and its cached progress reset
			// to 0; for any other track only the progress is reset, and only when the cache
			// service is bound. The list redraws only if something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean updateList = false;
					if ((playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releaseCurrentTrack();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemKey(position), 0);
						}
						updateList = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemKey(position), 0);
							updateList = true;
						}
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// A bound cache service deletes the file directly; otherwise a DELETE
						// intent carrying the URI starts AudioCacheService.
						if (cacheService != null) {
							cacheService.deleteCachedFile(selectedItem.getUri());
						}
						else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					// Only downloadable, non-live items are fetched. Group 11 passes true as the
					// last downloadFile argument and AUTOPLAY true in the fallback intent; group
					// 12 passes false in both.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(selectedItem.getUri(), false, true);
						}
						else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(selectedItem.getUri(), false, false);
						}
						else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The cast assumes the menu belongs to the list view registered in onCreate. The id stays
		// the raw row, because onContextItemSelected adds listOffset again.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem contextItem = playlist.getItem(position);
			if (contextItem != null) {
				menu.setHeaderTitle(contextItem.getTitle());
				// Track info is offered only for a non-null item, and the header falls back to a
				// generic title otherwise.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is hidden on devices without telephony, matching the check in
			// setAsRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			result = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater vi = LayoutInflater.from(this);
			trackInfoView = vi.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio123495TrackInfoClickListener(this))
				.setOnCancelListener(new Radio123495TrackInfoCancelListener(this));
			result = builder.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio123495TaskCancelListener(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider receives an intent built now, from the state at the time the menu is
		// created.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider shareProvider = shareItem != null ? (ShareActionProvider)shareItem.getActionProvider() : null;
			if (shareProvider != null) {
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown on it now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshing();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		// The running track info loader is cancelled so it cannot report to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Clears both drawables from the album art view before dropping it.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the row to a playlist index and plays it; negative indices are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding so refreshList can restore it when the
			// new playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so ActionBarHelper and then super also see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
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
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		// The list position and player state are saved on every pause.
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// For each field of dialog 2, an empty value hides its heading, divider and text, and
			// a non-empty value shows all three. A missing title shows track_has_no_title instead.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackTitleText == null || trackTitleText.length() <= 0) {
							titleText.setText(getString(R.string.track_has_no_title));
						}
						else {
							titleText.setText(trackTitleText);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackArtistText == null || trackArtistText.length() <= 0) {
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
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtistText);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackAlbumText == null || trackAlbumText.length() <= 0) {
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
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackAlbumText);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackYearText == null || trackYearText.length() <= 0) {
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
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackYearText);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackShoutcastText == null || trackShoutcastText.length() <= 0) {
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
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcastText);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackDescriptionText == null || trackDescriptionText.length() <= 0) {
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
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackDescriptionText);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll runnable is posted so it runs after the new
								// description has been laid out.
								scroller.post(new Radio123495ScrollToRunnable(this, scroller));
							}
						}
					}
				}
			}
		}
		else if (id == 3) {
			// Live streams are read from their URI with AsyncTrackInfoLoad. Assets are opened from
			// the app's assets. Everything else goes through RemoteLoadTask. The running task is
			// kept in trackInfoTask so onDestroy can cancel it.
			if (pendingTrackItem != null) {
				AudioItem pendingItem = pendingTrackItem;
				if (pendingItem.getTrackType().isLiveStream()) {
					pendingTrackItem = pendingItem;
					StreamInfoListener listener = new StreamInfoListener(this, pendingItem);
					AsyncTrackInfoLoad loadTask = new AsyncTrackInfoLoad(listener);
					this.trackInfoTask = loadTask;
					loadTask.execute(pendingItem.getUri());
				}
				else {
					pendingTrackItem = pendingItem;
					TrackDetailsListener listener = new TrackDetailsListener(this, pendingItem);
					if (pendingItem.isAsset()) {
						AssetLoadTask loadTask = new AssetLoadTask(listener);
						this.trackInfoTask = loadTask;
						try {
							String filePath = pendingItem.getUri();
							// The asset path is the playlist folder plus "/" plus the item URI,
							// for example "Radio123495/radio_playlist_341670_283381_123495/a.mp3".
							// The default folder is used when there is no playlist, and the bare
							// URI when the folder is empty.
							String folderPath = playlist != null ? playlist.getFolder() : "Radio123495/radio_playlist_341670_283381_123495";
							if (folderPath != null && !"".equals(folderPath)) {
								filePath = folderPath + "/" + filePath;
							}
							loadTask.execute(getAssets().openFd(filePath));
						} catch (IOException exception) {
							exception.printStackTrace();
							// If the asset can't be opened, the pending state is cleared and
							// Radio123495ShowTrackInfoRunnable is posted with the item.
							this.trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Radio123495ShowTrackInfoRunnable(this, pendingItem));
							}
						}
					}
					else {
						RemoteLoadTask loadTask = new RemoteLoadTask(listener);
						this.trackInfoTask = loadTask;
						loadTask.execute(pendingItem.getUri());
					}
				}
			}
			else if (mainHandler != null) {
				// With no pending item, an error toast is posted instead of starting a loader.
				mainHandler.post(new Radio123495TrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart: EXPANDED expands again, SAVED
		// reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Radio123495_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here and applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
		    // The saved list state is applied once and then dropped, so later resumes keep the
		    // user's current scroll.
		    getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every key written here is read back in onCreate or onRestoreInstanceState.
		// GettingTrackInfo is written only when a lookup is pending, and the scroll offset only
		// while the info dialog is showing.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitleText);
		outState.putString("TrackInfoAlbum", trackAlbumText);
		outState.putString("TrackInfoArtist", trackArtistText);
		outState.putString("TrackInfoYear", trackYearText);
		outState.putString("TrackInfoShoutcast", trackShoutcastText);
		outState.putString("TrackInfoDescription", trackDescriptionText);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		// Reads the default play mode from preferences on each start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only when neither bound nor waiting for a bind. BIND_AUTO_CREATE creates the
		// service if needed, and bindPending is set first so playTrack does not bind again.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			// Creates new service and binds to local object
			Intent audioIntent = new Intent(
					"com.mivorio.dev283381.app341670.audio.action.START",
					null,
					this,
					AudioService.class);
			audioIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(
					audioIntent,
					audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// The audio receiver follows player state, now-playing text, position, track changes
			// and errors.
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123495AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio123495SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			// Load, save, expand and error results from the playlist manager arrive through this
			// receiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123495PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Has no effect until the service is bound and playing this playlist.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio123495_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding and clearing both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}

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

		// These views are looked up again on the next use, and the refresh spinner is removed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshing();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Puts the playlist in the manager's static field, then sends SAVE with the same file name
	 * that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.action.SAVE",
				null,
				this,
				Radio123495_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123495_playlist.json");
		// The static slot is filled before startService, so the playlist is in place when the
		// service handles SAVE.
		Radio123495_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

}
