/*
 * Shows a fixed or loadable list of radio tracks with play, pause and stop controls, and drives a
 * separate audio service by sending it start-service intents while mirroring its state broadcasts
 * in the list and controls. The playlist is either built at once from resource arrays or, when it
 * can be expanded, loaded, expanded and saved by Radio123507_PlaylistManager. The playlist passes
 * both ways through that manager's static setPlaylist and getPlaylist, and results come back as
 * broadcasts to PlaylistManagerReceiver. The fields playlist, audioService and audioCacheService
 * are shared by most methods and by the helper objects built with this activity, and any of them
 * may be null at any time. onCreate builds views and starts the playlist work, onStart binds the
 * player and registers three receivers, and onStop saves the playlist, unbinds and unregisters
 * them again.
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

public class Radio123507 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One resolver shared by every instance; onCreate uses it to look up the "button_grid"
	 * resource for the action bar.
	 */
	private static ThemeResolver themeResolver = new ThemeResolver();
	private static boolean enabled = true;

	/**
	 * Refresh item of the action bar, kept only while onCreateOptionsMenu keeps that item;
	 * showRefreshProgress swaps a spinner into it.
	 */
	private MenuItem refreshItem;

	/**
	 * -1 means the action bar theme is not resolved yet; onCreate fills it once from
	 * ActionBarHelper.getThemeId.
	 */
	int actionBarStyle = -1;

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int AUDIO_CACHE_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_WAITING_DIALOG = 3;

	/**
	 * Group ids for context menu entries; onCreateContextMenu puts the action here and the list
	 * position in the item id, and onContextItemSelected switches on the group.
	 */
	private static final int RINGTONE_MENU_ITEM = 1;
	private static final int NOTIFICATION_SOUND_MENU_ITEM = 2;
	private static final int ALARM_SOUND_MENU_ITEM = 3;
	private static final int SHARE_MENU_ITEM = 4;
	private static final int TRACK_INFO_MENU_ITEM = 6;
	private static final int DOWNLOAD_AND_PLAY_MENU_ITEM = 11;
	private static final int DOWNLOAD_ONLY_MENU_ITEM = 12;
	private static final int CANCEL_DOWNLOAD_MENU_ITEM = 13;
	private static final int START_PLAYING_MENU_ITEM = 14;
	private static final int RESTART_PLAYING_MENU_ITEM = 15;
	private static final int PAUSE_PLAYING_MENU_ITEM = 16;
	private static final int STOP_PLAYING_MENU_ITEM = 17;
	private static final int RESET_PROGRESS_MENU_ITEM = 18;
	private static final int DELETE_DOWNLOAD_MENU_ITEM = 19;

	/**
	 * Replaced in onStart by the default play mode read from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Model behind the list; null until it is built in onCreate or delivered by a PLAYLIST_LOADED
	 * or PLAYLIST_EXPANDED broadcast.
	 */
	Playlist playlist;

	/**
	 * True when the playlist comes through the playlist manager; it survives recreation through
	 * the instance state and gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * ListView scroll state read in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Last text given to setStatusText, kept even when no title view exists so onSaveInstanceState
	 * can store it.
	 */
	String statusText;

	/**
	 * Set when a refresh spinner is asked for before the menu exists; onCreateOptionsMenu then
	 * shows the spinner and hideRefreshProgress clears the request.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Whether the options menu keeps its refresh item; true only for an expandable playlist.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether the track info dialog shows results; it picks the branch in onPrepareDialog and
	 * changes the load age in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; non-null means a lookup is under way, and it is saved
	 * under "GettingTrackInfo" so onCreate can restart it.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running info loader, cancelled in onDestroy so its callback does not reach a destroyed
	 * activity.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The trackInfo strings fill the rows of the info dialog; a null or empty value hides that
	 * row, its heading and its divider.
	 */
	String trackInfoTitle;
	String trackInfoShoutcast;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, captured in onSaveInstanceState and set back to 0 by
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * Content view inflated once for TRACK_INFO_DIALOG and filled again by each onPrepareDialog.
	 */
	private View trackInfoView;

	/**
	 * At most one sync task at a time: restoreCacheState cancels the old one before starting
	 * another, and onStop cancels it.
	 */
	private Radio123507CacheSyncTask cacheSyncTask;

	/**
	 * Added to list positions to get playlist indexes; it is not assigned in this class, so with
	 * its default of 0 list row 5 maps to playlist index 5.
	 */
	private int positionOffset;

	/**
	 * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
	 */
	private int rotation = -1;

	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * same Toast.
	 */
	private Toast toast = null;

	/**
	 * Connection object for the audio cache service, built with this activity as its target.
	 */
	private ServiceConnection cacheConnection = new Radio123507CacheServiceConnection(this);

	AudioCacheService audioCacheService;

	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop, so all three
	 * must use this same object.
	 */
	private ServiceConnection playerConnection = new Radio123507AudioServiceConnection(this);

	/**
	 * Player service handle; null before the connection delivers it and after onDestroy, so every
	 * use checks it first.
	 */
	AudioService audioService;

	/**
	 * onStop unbinds only when this is true, so it must track a live binding exactly.
	 */
	boolean serviceBound = false;
	boolean cacheBound;

	/**
	 * Stops a second bindService while one is still pending; onStart and playTrack set it, and
	 * onStop clears it after unbinding.
	 */
	private boolean bindRequested = false;

	AudioCache pendingTask;

	/**
	 * Found lazily by resetSeekBar and dropped in onStop so the next lookup uses the current
	 * layout.
	 */
	SeekBar seekBar;

	private ImageView albumArtView;

	/**
	 * Asks updateList to start track 0 once both a playlist and a service exist; onCreate clears
	 * it.
	 */
	boolean pendingSelection;

	/**
	 * Drives the blinking of the time text while paused; the blink task gets this activity to
	 * reach the views.
	 */
	ControlsFader controlsFader = new ControlsFader(new Radio123507BlinkTask(this));

	/**
	 * Posted on the time view one second ahead by refreshControls while the player is playing.
	 */
	Runnable progressRunnable = new Radio123507ProgressTask(this);

	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Flags for optional context menu and action bar entries: the three ringtone kinds start off,
	 * the share menu entry starts on and the share action starts off.
	 */
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean showShareAction = false;

	/**
	 * Visibility flag for the blink task to read and flip.
	 */
	boolean blinkVisible = false;

	/**
	 * Created with the activity, so posted runnables run on the thread that built it after the
	 * current callback returns.
	 */
	private final Handler handler = new Handler();

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Found lazily by setTimeText; refreshControls also posts the progress task on it.
	 */
	TextView timeCurrentView;

	private ImageButton playButton;

	private SetRingtoneReceiver setRingtoneReceiver;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Found lazily; playTrack and onStop set it to null, which makes the next refreshControls
	 * write the service's now-playing text again.
	 */
	private TextView trackTitleView;

	/**
	 * Builds the share text for one item: the title, or the URI when the title is empty, or an
	 * empty string; only a titled item gets its details and URI added.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String myShoutcast = "";
		String myArtist = "";
		String myAlbum = "";
		String myYear = "";

		// A null item leaves every part empty, so the result is the listening_to format around an
		// empty string.
		if (item != null)
		{
			myShoutcast = item.getTitle();
			if ((myShoutcast == null) || (myShoutcast.length() == 0))
			{
				// Untitled items fall back to the URI alone; artist, album and year are ignored in
				// that case.
				myShoutcast = item.getUri();
				if ((myShoutcast != null) && (myShoutcast.length() > 0))
				{
					myShoutcast = item.getUri();
				}
				else
				{
					myShoutcast = "";
				}
			}
			else
			{
				myArtist = item.getArtist();
				myAlbum = item.getAlbum();
				myYear = item.getYear();

				// A detail counts only when it is non-null and non-empty.
				boolean showArtist = (myArtist != null) && (myArtist.length() > 0);
				boolean showAlbum = (myAlbum != null) && (myAlbum.length() > 0);
				boolean showYear = (myYear != null) && (myYear.length() > 0);

				// Present details are joined with ", " inside parentheses; with title "Jazz",
				// artist "Ann", no album and year "1999" this gives "Jazz (Ann, 1999)".
				if (showArtist || showAlbum || showYear)
				{
					myShoutcast += " (";
					if (showArtist)
					{
						myShoutcast += myArtist;
						if (showAlbum)
						{
							myShoutcast += ", " + myAlbum;
						}

						if (showYear)
						{
							myShoutcast += ", " + myYear;
						}
					}
					else if (showAlbum)
					{
						myShoutcast += myAlbum;
						if (showYear)
						{
							myShoutcast += ", " + myYear;
						}
					}
					else if (showYear)
					{
						myShoutcast += myYear;
					}

					myShoutcast += ")";
				}

				// When the item shows its URI, it follows the text after one space, or stands
				// alone when the text is empty.
				if (item.showsUri())
				{
					if (myShoutcast.length() > 0)
					{
						myShoutcast += " ";
					}

					myShoutcast += item.getUri();
				}

			}
		}

		// Every path passes through the listening_to format, even when no part was filled.
		return getString(R.string.listening_to, myShoutcast);
	}

	/**
	 * Reports telephony when no TelephonyManager is returned; only a phone type of PHONE_TYPE_NONE
	 * gives false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null)
			|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent whose text follows a fixed priority: the service's
	 * current track, then the playlist's current item, then the action bar title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";

		// The service text is skipped when empty or equal to the no_track string, but a URI that
		// should be shown is still added.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
				&& !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}

				nowPlaying += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(item);
		}

		// Last fallback, so the shared text is never empty: it names the action bar title.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Shows the spinner now when the refresh item exists, otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a menu built later does not start a spinner that
	 * nothing will stop.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Asks the playlist manager to expand a new playlist; the result arrives later as a
	 * PLAYLIST_EXPANDED broadcast or an ERROR with ERROR_EXPANDING, and either one hides the
	 * spinner.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123507_PlaylistManager.class);

		// Built with the same folder, load mode and owner as the fixed playlist in onCreate but
		// without tracks; the manager fills it from the resource arrays sent with the intent.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setFolder("Radio123507/radio_playlist_341670_283381_123507")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();

		// On a failed build the user gets a toast and the list is redrawn with the current
		// playlist, and no spinner is shown.
		if (newPlaylist == null) {
			Toast
				.makeText(Radio123507.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
			updateList(getListView());
		} else {
			// The new playlist is put into the manager's static slot before the EXPAND intent is
			// sent, so these two steps must keep this order.
			Radio123507_PlaylistManager.setPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123507_track_files);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123507_track_titles);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123507_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123507_track_types);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123507_playlist.json");
			// Asks the manager to save the playlist after expanding it as well, under the same
			// file name that load and save use.
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			// Spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showRefreshProgress();
		}
	}

	/**
	 * Mode priority: the activity's playlist, then the service's, then SEQUENTIAL when neither
	 * exists.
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

	/**
	 * Saves the current playlist through the same static handoff and file name as
	 * requestPlaylistLoad; it runs from onStop and after each load.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.SAVE", null, this, Radio123507_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123507_playlist.json");

		Radio123507_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Updates title, time and buttons from the service, but only when it is bound and playing this
	 * activity's playlist; otherwise nothing changes.
	 */
	final void refreshControls() {
		if (audioService != null) {
			if (isPlaylistActive()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setStatusText(audioService.getNowPlayingText());
					}
					// A position of -1 means none is known and shows "0:00"; other values go
					// through TimeFormatter.
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						setTimeText(TimeFormatter.format(pos));
					} else {
						setTimeText("0:00");
					}
					// While playing, the progress task is scheduled one second ahead to keep the
					// time text moving.
					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(progressRunnable, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}

	}

	/**
	 * Asks the manager to load the saved playlist if it is at most maxAgeMillisecs old; the answer
	 * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
	 */
	private void requestPlaylistLoad(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.action.LOAD", null, this, Radio123507_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123507_playlist.json");
		// Callers pass 0 while track info is being restored and 86400 * 1000 = 86,400,000 ms, that
		// is 24 hours, otherwise.
		loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(Radio123507.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, stores its name under REPEAT_MODE,
	 * then shows the message if one is given.
	 */
	private void setRepeatMode(RepeatMode value, String formatString) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}
		if (playlist != null) {
			playlist.setRepeatMode(value);
		}
		// A named preference file, unlike the activity-private preferences that saveListState and
		// updateList use.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// commit writes at once, so the value is stored before this method returns.
				editor.putString("REPEAT_MODE", value.name());
				editor.commit();
			}
		}
		if ((formatString != null) && (formatString.length() > 0)) {
			showToast(formatString);
		}
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, which may be the same
	 * object, then stores it under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode value, String formatString) {
		if (playlist != null) {
			playlist.setPlaylistMode(value);
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(value);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", value.name());
				editor.commit();
			}
		}
		if ((formatString != null) && (formatString.length() > 0)) {
			showToast(formatString);
		}
	}

	/**
	 * Keeps exactly one of play and pause visible; pause shows only while playing this activity's
	 * playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects a track and asks the service to play it; without a service only the playlist's
	 * current index moves.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The index must be valid for the adapter, since getItem is called with it before the
		// service check.
		if (((AudioItem) getListAdapter().getItem(index)) != null && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			// Auto play is turned off before the explicit play request with TRACK_INDEX is sent.
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropping the title view makes the next refreshControls write the service's
			// now-playing text again.
			trackTitleView = null;

			// Binds with the same play intent when no binding exists yet; with a binding the
			// controls are refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				refreshControls();
			}
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		updatePlayPauseButtons(false);
		startTimeBlink();
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		clearCacheState();
		cacheSyncTask = new Radio123507CacheSyncTask();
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
		pendingTrackInfoItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Stores the text first, so it is saved even when the title view cannot be found.
	 */
	void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Forces the time text visible after stopping the blink, so it does not stay in whatever state
	 * the blink left it.
	 */
	void stopTimeBlink() {
		if ((controlsFader != null) && (timeCurrentView != null)) {
			controlsFader.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (controlsFader != null) {
			controlsFader.startBlinking();
		}
	}

	/**
	 * Sets the bar to 0 and the time to "0:00", the stopped look.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Sets one playlist item as ringtone, notification or alarm sound via SetRingtoneService,
	 * after checks in a fixed order that each end in their own toast: storage mounted, playlist
	 * present, valid index with an item, not a live stream, and telephony present for
	 * TYPE_RINGTONE.
	 */
	private void setAsRingtone(int itemId, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {

				if (playlist.isValidIndex(itemId)) {
					item = playlist.getItem(itemId);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast
						.makeText(
							this,
							getString(
									R.string.unable_to_set_live_stream,
									ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
									.show();
					} else {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// can be set without it.
						if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast
								.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						} else {
							// The service gets the item, the playlist folder and the type; its
							// answer is a RINGTONE_SET or ERROR broadcast.
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast
					.makeText(
							this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast
					.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast
				.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
							.show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for the error toasts.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		// Any other type throws, so callers must pass one of the three types above.
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * True only when the service and the playlist exist and the service holds the same playlist,
	 * by isSamePlaylist; most service controls and all state broadcasts depend on it.
	 */
	final boolean isPlaylistActive()
	{
		return (audioService != null) && (playlist != null)
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its pixel offset in activity-private preferences, which
	 * updateList reads back, plus the player state and current track when a playlist exists.
	 */
	private void saveListState()
	{
		int index = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		// An empty list has no first child, so the offset becomes 0.
		int top = ((firstRow == null) ? 0 : firstRow.getTop());

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Gives the service the source playlist after aligning its current index and player state with
	 * what the player is doing; a service holding an unrelated playlist is left alone.
	 */
	void syncPlaylistToService(Playlist source)
	{
		if ((audioService != null) && (source != null))
		{
			Playlist destination = audioService.getPlaylist();
			if (destination != null)
			{
				Playlist.getMatchThreshold();
				// Compares with the activity's playlist field; the receivers pass that same object
				// as source.
				if (!destination.isIdentical(playlist))
				{
					// A different playlist in the service returns here, before the handover at the
					// end.
					if (!destination.isSamePlaylist(source))
					{
						return;
					}

					int sourceIndex = destination.getCurrentIndex();

					// The service's index is kept when its item equals the player's current item;
					// otherwise the player's item is looked up in source, first by item and then
					// by URI, so an index 3 that no longer matches becomes 5 if the playing item
					// sits at 5.
					if (sourceIndex == -1 || !AudioItem.areEqual(destination.getItem(sourceIndex), audioService.getCurrentItem()))
					{
						// Try to set the source index based on
						// the information from the player
						AudioItem playerItem = audioService.getCurrentItem();
						if (playerItem != null)
						{
							// First try locating the track
							// by item
							sourceIndex = source.indexOf(playerItem);

							// The URI lookup catches a playing item that is equal in source but
							// not found by indexOf.
							if (sourceIndex == -1)
							{
								// Couldn't find the track
								// based on the item. Try
								// again using the source
								// filename
								sourceIndex = source.indexOfUri(playerItem.getUri());
							}
						}
						else
						{
							sourceIndex = -1;
						}
					}

					// A result of -1 or any invalid index leaves the source's current index as it
					// was.
					if (source.isValidIndex(sourceIndex))
					{
						source.setCurrentIndex(sourceIndex);
					}
				}

				// The player state is copied even when the playlists are identical and no index
				// work was needed.
				source.setPlayerState(audioService.getPlayerState());
			}

			// Reached when the service has no playlist too, so source becomes the service's
			// playlist in that case as well.
			audioService.setPlaylist(source);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. Restores the
	 * saved scroll spot, or 0, 0 when none was saved. A pending selection starts track 0 only if
	 * the service is idle, or busy with a different playlist. The selection stays pending until
	 * both a service and a playlist exist.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// The adapter is created once with the row layout; later calls only swap its playlist
			// so the list keeps the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123507));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// The service is idle, or is playing something else: example, a service playing
			// another playlist starts track 0 here, while one already playing this playlist is
			// left alone.
			if (pendingSelection && (playlist != null) && (audioService != null)) {
				boolean playlistRunning = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !playlistRunning)) {
					playTrack(0);
				}
				pendingSelection = false;
			}
		}
	}

	// True when the cache service holds a local copy of the given source.
	boolean isCached(String source) {
		return (audioCacheService != null) && (source != null) && (source.length() > 0)
			&& new File(audioCacheService.getFilePath(source)).exists();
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
	 * Dispatches the control buttons by view id; play, pause and stop talk to the service only
	 * when it is connected.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent intent = new Intent(audioService.getPlayAction(), null, Radio123507.this, audioService.getClass());
					// Plays the playlist's current index, or 0 without a playlist, after handing
					// the playlist to the service.
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio123507.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Radio123507.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {

				// Prev and next go through the service when it plays this playlist; otherwise only
				// the local selection moves and the list is redrawn, and without a playlist a
				// toast appears.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio123507.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast
						.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {

				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Radio123507.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast
						.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE, starting from the mode getPlaylistMode
				// picks.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
				// current mode counts as OFF, so the next is ONE_TRACK.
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
		
	}

	/**
	 * Handles context menu choices; the item id holds the list position, and adding positionOffset
	 * gives the playlist index the menu was built for.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean flag = false;
		int index = item.getItemId();
		// An item id of -1 is not one of these entries and goes to the superclass.
		if (index != -1) {
			index += positionOffset;
			switch (item.getGroupId()) {
			case RINGTONE_MENU_ITEM:
				if (showRingtoneOption) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				flag = true;
				break;
			case NOTIFICATION_SOUND_MENU_ITEM:
				if (showNotificationOption) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				flag = true;
				break;
			case ALARM_SOUND_MENU_ITEM:
				if (showAlarmOption) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				flag = true;
				break;

			// Shares the chosen item's text, not the current track's, and shows a toast when the
			// playlist or item is missing.
			case SHARE_MENU_ITEM:
				if (showShareOption) {
				Intent sendIntent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						String nowPlaying = buildNowPlayingText(audioItem);
						if (nowPlaying.length() == 0) {
							nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
						}

						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
					} else {
						Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
					}
				} else {
					Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}

				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				}
				flag = true;
				break;

			// Only records the item and opens the waiting dialog; onPrepareDialog starts the
			// matching loader.
			case TRACK_INFO_MENU_ITEM:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						track.getTrackType().isLiveStream();
						pendingTrackInfoItem = track;
						showDialog(TRACK_INFO_WAITING_DIALOG);
					}
				}

				flag = true;
				break;

			// Only downloadable items that are not live streams are fetched; a connected cache
			// service is called directly, otherwise a DOWNLOAD intent with AUTOPLAY true is sent.
			case DOWNLOAD_AND_PLAY_MENU_ITEM:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {

							if (audioCacheService != null) {
								// The last argument matches the AUTOPLAY extra of the intent path:
								// true here, false for download only.
								audioCacheService.downloadFile(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				flag = true;
				break;

			// Same as download and play but with AUTOPLAY false.
			case DOWNLOAD_ONLY_MENU_ITEM:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {

							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				flag = true;
				break;

			// Cancelling needs a connected cache service; there is no intent fallback.
			case CANCEL_DOWNLOAD_MENU_ITEM:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				flag = true;
				break;

			// Start and restart both go through playTrack with the chosen index.
			case START_PLAYING_MENU_ITEM:
				playTrack(index);
				flag = true;
				break;

			case RESTART_PLAYING_MENU_ITEM:
				playTrack(index);
				flag = true;
				break;

			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing.
			case PAUSE_PLAYING_MENU_ITEM:
				if ((audioService != null) && (playlist != null)) {
					boolean selected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (selected) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Radio123507.this, audioService.getClass());
						startService(intent);
					}
				}
				flag = true;
				break;

			case STOP_PLAYING_MENU_ITEM:
				if ((audioService != null) && (playlist != null)) {
					boolean selected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (selected) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Radio123507.this, audioService.getClass());
						startService(intent);
					}
				}
				flag = true;
				break;

			// For the current track the player's track is released before its stored progress is
			// set to 0; other tracks only have their progress reset, and that needs the cache
			// service.
			case RESET_PROGRESS_MENU_ITEM:
				{
					if ((audioService != null) && (playlist != null)) {
						boolean updateRequired = false;
						boolean selected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (selected) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							// Releasing first keeps the player from holding the position that is
							// about to be cleared.
							audioService.releaseCurrentTrack();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemKey(index), 0);
							}
							updateRequired = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemKey(index), 0);
							updateRequired = true;
						}

						if (updateRequired) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				flag = true;
				break;

			// Deletes through the connected cache service, or through a DELETE intent when it is
			// not connected.
			case DELETE_DOWNLOAD_MENU_ITEM:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				flag = true;
				break;

			default:
				return super.onContextItemSelected(item);
			}
		} else {
			flag = super.onContextItemSelected(item);
		}
		return flag;
	}

	/**
	 * Builds the views and controls, restores saved state, then either builds the fixed playlist
	 * at once or starts or waits for the playlist manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		int radioControlsId = R.layout.radio_controls;

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(radioControlsId);
			// With NO_ID the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View container = stub.inflate();
			if (container == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) container.findViewById(R.id.track_title);
				if (textView != null) {
					// ColorParser may throw IllegalArgumentException; the title then keeps its
					// default color.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}

		}

		if (playButton == null) {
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

		// The theme is resolved only once per instance.
		if (actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View ff = findViewById(R.id.background_frosting);
		if (ff != null) {
			ff.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo = false;

		// Restores the track info state written in onSaveInstanceState, so the keys must match
		// there. A saved pendingTrackInfoItem means a lookup was running.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// No automatic play of track 0 on creation.
		pendingSelection = false;

		// When the manager is idle, an expandable playlist is requested by loading it, with age 0
		// when track info is being restored so a fresh copy is used, and a fixed playlist is built
		// and shown at once.
		if (!Radio123507_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123507_track_types, R.array.Radio123507_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				requestPlaylistLoad(showingTrackInfo || gettingTrackInfo ? 0 : (86400 * 1000));
			} else {
				playlist = new PlaylistExpander(this)
						.setFolder("Radio123507/radio_playlist_341670_283381_123507")
						.setTracks(this,
							R.array.Radio123507_track_files,
							R.array.Radio123507_track_titles,
							R.array.Radio123507_track_descriptions,
							R.array.Radio123507_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				updateList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123507_track_types, R.array.Radio123507_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio123507_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);

		// Rotation is recorded when a display is returned.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu only for a valid playlist index; each entry carries its action as
	 * group id and the list position as item id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only the ListView is registered for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; without it the header uses a
				// generic title.
				menu.add(TRACK_INFO_MENU_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs both its flag and telephony, unlike notification and alarm.
			if (showRingtoneOption && hasTelephony()) {
				menu.add(RINGTONE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationOption) {
				menu.add(NOTIFICATION_SOUND_MENU_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(ALARM_SOUND_MENU_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption) {
				menu.add(SHARE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates each managed dialog once; onPrepareDialog fills or starts it on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case AUDIO_CACHE_DIALOG:
			result = DialogFactory.create(Radio123507.this);
			break;

		case TRACK_INFO_DIALOG:
			{
				// The inflated view is kept so onPrepareDialog can fill its rows each time the
				// dialog opens.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio123507ClickListener(this))
							.setOnCancelListener(new Radio123507CancelListener(this)
							).create();
			}
			break;

		// Indeterminate waiting dialog; cancelling it goes to a listener built with this activity.
		case TRACK_INFO_WAITING_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio123507CancelTaskListener(this));
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * Inflates the radio menu and then the default menu, and removes share and refresh unless
	 * their flags keep them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets the intent built now, so its text is that of the track playing
		// when the menu was created.
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner asked for earlier
		// is shown now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info loader, drops the service handle and clears the album art drawables.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Plays the tapped row; a negative index after the offset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		int index = position + positionOffset;
		if (index >= 0){
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Handles the options menu; anything not handled here goes to ActionBarHelper and then the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The list position is saved before expanding, so updateList can restore it when the new
		// playlist arrives.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		// Shows the no_current_track toast in every case.
		case R.id.goto_current_track:
			Toast
				.makeText(
					this,
						R.string.no_current_track,
						Toast.LENGTH_LONG)
				.show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}

		// The superclass is asked only when neither this switch nor ActionBarHelper handled the
		// item.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is written on every pause, so updateList can restore it later.
	 */
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * Fills the info dialog from the trackInfo fields, or starts the loader for the waiting
	 * dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			{
			// Each of artist, album, year, shoutcast and description shows its heading, divider
			// and text when non-empty, and hides all three otherwise; an empty title shows
			// track_has_no_title.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						// The scroll is set by a posted task rather than now, so it runs after the
						// new text has been handed to the view.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio123507ScrollTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			}
			break;

		// Picks a loader by item: live streams use the metadata loader on the URI, assets use the
		// asset loader on an opened file, and other items use the remote loader on the URI.
		case TRACK_INFO_WAITING_DIALOG:
			{
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Each branch stores the task so onDestroy can cancel it, and keeps
				// pendingTrackInfoItem set until the callback finishes.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;

					Radio123507MetadataCallback callback = new Radio123507MetadataCallback(this, item);

					AsyncTrackInfoLoad task = new AsyncTrackInfoLoad(callback);
					trackInfoTask = task;

					task.execute(new String[]{item.getUri()});
				} else {
					pendingTrackInfoItem = item;
					Radio123507InfoCallback callback = new Radio123507InfoCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoTask = task;
						try {
							String srcFilename = item.getUri();
							// The folder comes from the playlist, or the fixed default without
							// one; folder "a/b" and URI "x.mp3" open "a/b/x.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Radio123507/radio_playlist_341670_283381_123507";
							if ((folder != null) && ! "".equals(folder))
							{
								srcFilename = folder + "/" + srcFilename;
							}
							AssetFileDescriptor fd = getAssets().openFd(srcFilename);
							task.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new Radio123507ItemFallback(this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are loaded from their
						// URI.
						RemoteLoadTask task = new RemoteLoadTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no pending item an error toast is posted instead of starting a loader.
				if (handler != null) {
					handler.post(new Radio123507ErrorToastTask(this));
				}
			}

			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists only: an expanded status expands again and a saved one reloads with
	 * the 24-hour age limit; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Radio123507_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400 * 1000);
			}
		}
	}

	/**
	 * The list state is held until onResume, which applies it once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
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
	 * Marks that the instance is being retained before handing over to the superclass.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back, so any new key must be
	 * added in both places.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Saved only while a lookup is pending, so onCreate can tell a running lookup by its
		// presence.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read only while the info dialog is showing; otherwise no scroll key is
		// written and onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player once, registers each receiver only if it is not registered yet, then
	 * refreshes the controls, which does nothing until the service is connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the service to get the player state
		if (!serviceBound && !bindRequested) {
			// Set before binding, so a second onStart before the connection arrives does not bind
			// twice.
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		// The receivers are cleared to null in onStop, which lets the next onStart register them
		// again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes now in case the service is already connected from an earlier start.
		refreshControls();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the cache sync,
	 * unbinds, unregisters the three receivers and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Skipping while isSaving is true avoids starting a second save of the same file.
		if (playlistExpandable) {
			if (!Radio123507_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		// The sync task needs the cache service, so it stops here.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// The flags are reset so onStart binds again next time.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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

		// Cached views are dropped so the next lookups use the current layout.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AnalyticsTracker.onStop(this);

	}

	@Override
	protected void onUserLeaveHint() {
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Mirrors the audio service's broadcasts in the controls, but only while the service plays
	 * this activity's playlist; all other broadcasts are ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every branch below depends on this check, so broadcasts for another playlist never
			// touch the controls.
			if (isPlaylistActive()) {
				if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
					intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);

					// PlayerState.valueOf throws for a null or unknown state extra.
					switch (PlayerState.valueOf(stateString)) {
					case Preparing:
						if (audioService != null) {
							setStatusText(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;

					// Stopping clears the title unless it already shows no_track.
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
							setStatusText("");
						}
						break;

					case Playing:
						refreshControls();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;

					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;

					default:
						break;
					}
					// Any state change redraws the rows so their state shows the change.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int pos = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						seekBar.setProgress(pos);
						setTimeText(TimeFormatter.format(pos));
					} else {
						int pos = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormatter.format(pos));
					}
				} else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// An empty text shows no_track; a non-empty one is blanked while the player is
					// stopped and the title is not no_track, so a stopped player keeps an empty
					// title.
					String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
					if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
						nowPlaying = getString(R.string.no_track);
					} else if ((audioService != null) && (audioService.getPlayerState() == PlayerState.Stopped)
							&& (statusText != null) && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}

					setStatusText(nowPlaying);
				} else if (!"com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
					// Shows the error message when one is given; TRACK_CHANGED broadcasts change
					// nothing here.
					String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setStatusText(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Takes playlist results from the manager: a load or expansion replaces the playlist and hands
	 * it to the service, a failed load starts an expansion, and an expansion error stops the
	 * spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out against the old playlist before it is replaced: true when the service
				// has no playlist or holds the same one.
				boolean isServiceBusy = (audioService != null)
					&& ((audioService.getPlaylist() == null) || audioService
						.getPlaylist().isSamePlaylist(playlist));

				PlaylistMode playlistMode;
				RepeatMode repeatMode;

				repeatMode = RepeatMode.OFF;
				playlistMode = getPlaylistMode();
				// Repeat is reset to OFF while the mode comes from getPlaylistMode, which reads
				// the old playlist before the field changes.
				Playlist source = Radio123507_PlaylistManager.getPlaylist();
				if (source != null) {
					playlist = source;

					// Modes are set before syncPlaylistToService, so the service gets the playlist
					// with them already set.
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);

					syncPlaylistToService(playlist);

					updateList(getListView());
					savePlaylist();

					if (isServiceBusy) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
					}

					refreshControls();
					if ((audioService != null) && isPlaylistActive() && (audioService.getPlayerState() == PlayerState.Paused)) {
						startTimeBlink();
					}
				}
			} else if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A missing or too-old saved playlist leads to a new expansion.
				expandPlaylist();
			} else if ("com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same steps as a load, but without saving, refreshing the controls or starting
				// the blink; the spinner is hidden even when no playlist came back.
				boolean isServiceBusy = (audioService != null)
					&& ((audioService.getPlaylist() == null) || audioService
						.getPlaylist().isSamePlaylist(playlist));

				PlaylistMode playlistMode;
				RepeatMode repeatMode;

				repeatMode = RepeatMode.OFF;
				playlistMode = getPlaylistMode();
				Playlist source = Radio123507_PlaylistManager.getPlaylist();
				if (source != null) {
					playlist = source;

					playlist.setRepeatMode(repeatMode);

					playlist.setPlaylistMode(playlistMode);

					syncPlaylistToService(playlist);

					updateList(getListView());

					if (isServiceBusy) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
					}
				}

				// Hidden on every PLAYLIST_EXPANDED, whether or not a playlist was delivered.
				hideRefreshProgress();
			} else if (!"com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.mivorio.dev283381.app341670.Radio123507.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an ERROR broadcast reaches here; a missing status does nothing.
				String statusString = intent
						.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// PlaylistStatus.valueOf throws for an unknown status name, and only
					// ERROR_EXPANDING hides the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
