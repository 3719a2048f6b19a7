/*
 * Shows a radio playlist as a list screen and drives playback through a bound AudioService, with
 * an AudioCacheService for downloads and a separate playlist manager service for loading,
 * expanding and saving the playlist file. onCreate builds the controls and either builds the
 * playlist from resource arrays or asks the manager to load it. onStart binds the player and
 * registers three broadcast receivers, and onStop reverses this and saves an expandable playlist.
 * The activity's playlist and the service's playlist are separate objects, so most actions first
 * check isSamePlaylist before sending a play, pause, stop or skip intent. Track info is fetched by
 * showing dialog 3, which starts a loader, and is then shown in dialog 2.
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
import android.widget.ListAdapter;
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

public class Radio123486 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Shared by every instance of this activity; onCreate uses it to resolve the "button_grid"
	 * resource for the action bar.
	 */
	private static ThemeResolver themeResolver = new ThemeResolver();

	private static boolean firstRun = true;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it is still -1,
	 * and it is then used for action bar theming and for the fallback share text title.
	 */
	int themeId = -1;
	
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	
	/**
	 * The running cache state task started by restoreCacheState, or null; both clearCacheState and
	 * onStop cancel it and null the field.
	 */
	private Radio123486CacheSyncTask cacheSyncTask;
	
	/**
	 * One Toast reused by showToast, so quick mode changes replace the shown text instead of
	 * queueing several toasts.
	 */
	private Toast statusToast = null;
	
	boolean cacheBound;
	
	/**
	 * Null until the player service is bound and cleared again in onDestroy, so every playback
	 * path checks it before use.
	 */
	AudioService audioService;

	/**
	 * The activity's own playlist, null until onCreate builds it or the playlist manager delivers
	 * one; it is compared with the service's playlist rather than assumed to be the same object.
	 */
	Playlist playlist;

	AudioCache pendingTask;

	/**
	 * The three receivers are created and registered in onStart only while null, and unregistered
	 * and nulled in onStop, so each is registered at most once per start and stop.
	 */
	private Radio123486PlaylistManagerReceiver playlistManagerReceiver;
	
	private Radio123486AudioServiceReceiver audioServiceReceiver;
	
	private Radio123486SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * When this is null, cache actions from the context menu are sent as start intents to
	 * AudioCacheService instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Set false again only in onStop after unbinding.
	 */
	boolean serviceBound = false;
	
	/**
	 * True from the moment bindService is called until onStop, so onStart does not bind a second
	 * time while a connection is still pending.
	 */
	private boolean bindingPending = false;

	/**
	 * A one-shot request consumed by refreshList: it is cleared there whether or not playback
	 * restarts.
	 */
	boolean needsSync;
	
	/**
	 * Released in onDestroy by dropping its drawables before the reference.
	 */
	private ImageView frostingView;

	/**
	 * The play, pause and stop buttons are looked up lazily wherever they are needed, so a missing
	 * view leaves the field null and the code skips it.
	 */
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	private ImageButton stopButton;
	
	/**
	 * With these defaults the ringtone, notification and alarm entries are neither added to the
	 * context menu nor acted on if selected.
	 */
	private boolean ringtoneMenuEnabled = false;
	
	private boolean notificationMenuEnabled = false;
	
	private boolean alarmMenuEnabled = false;
	
	/**
	 * Gates both the share entry in the context menu and its handling in onContextItemSelected.
	 */
	private boolean shareMenuEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item and no ShareActionProvider is set up.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * Dropped in onStop together with the title view.
	 */
	SeekBar seekBar;
	
	TextView timeCurrentView;
	
	private TextView trackTitleView;
	
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing; saved as
	 * "StatusText" and reapplied in onCreate.
	 */
	String statusText;

	boolean blinkVisible = false;
	
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	
	/**
	 * Both connection objects are given this activity when they are constructed.
	 */
	private ServiceConnection playerConnection = new Radio123486AudioServiceConnection(this);
	
	private ServiceConnection cacheConnection = new Radio123486CacheServiceConnection(this);
	
	/**
	 * Its blink runnable is built around this activity; restorePausedState starts the blinking.
	 */
	ControlsFader controlsFader = new ControlsFader(new Radio123486BlinkRunnable(this));
	
	/**
	 * Lets onPrepareDialog post follow-up work to the main thread so it runs after the dialog
	 * preparation has returned.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Non-null only while the options menu contains the refresh item; showRefreshProgress falls
	 * back to startProgressWhenReady when it is missing.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
	 * it, and it survives recreation through the saved instance state.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Added to every list position from clicks and context menus to turn it into a playlist index.
	 */
	private int playlistOffset;
	
	/**
	 * Result of Playlist.isExpandable for the track resource arrays; it selects the manager-based
	 * load path in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Posted on the time view with a one-second delay by updateNowPlaying while the service is
	 * playing.
	 */
	Runnable positionUpdater = new Radio123486ProgressUpdater(this);
	
	/**
	 * Builds the share and status line for an item as the listening_to string wrapped around a
	 * title with optional details, so even a null item yields the formatted string with an empty
	 * argument. Example: title "T", album "A", no artist, year "Y" gives "T (A, Y)", and if the
	 * item shows its uri, "T (A, Y) " followed by the uri.
	 */
	private String buildNowPlayingText(AudioItem item) {
		
		String itemText = "";
		if (item != null) {
			itemText = item.getTitle();
			if (itemText != null && itemText.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				// Present fields are listed in album, artist, year order, separated by ", ",
				// inside a single pair of parentheses.
				if (hasAlbum || hasArtist || hasYear) {
					itemText += " (";
					if (hasAlbum) {
						itemText += album;
						if (hasArtist) {
							itemText += ", " + artist;
						}
						if (hasYear) {
							itemText += ", " + year;
						}
					}
					else if (hasArtist) {
						itemText += artist;
						if (hasYear) {
							itemText += ", " + year;
						}
					}
					else if (hasYear) {
						itemText += year;
					}
					itemText += ")";
				}
				// The uri is appended only to a titled item; an untitled item falls through to the
				// else branch and uses the uri alone, or "" when there is none.
				if (item.showsUri()) {
					if (itemText.length() > 0) {
						itemText += " ";
					}
					itemText += item.getUri();
				}
			}
			else {
				itemText = item.getUri();
				if (itemText != null && itemText.length() > 0) {
					itemText = item.getUri();
				}
				else {
					itemText = "";
				}
			}
		}
		
		return getString(R.string.listening_to, itemText);
	}
	
	/**
	 * Values of the last track info result; they are saved and restored with the instance state
	 * and read by onPrepareDialog when it fills dialog 2.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose details are being fetched for dialog 3; it is saved as "GettingTrackInfo", and
	 * onCreate treats a restored value as track info being shown.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running track info loader, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills it, and onSaveInstanceState reads
	 * its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Hands one playlist track to SetRingtoneService as a ringtone, notification or alarm sound,
	 * after checks in this order: external storage mounted, playlist present, index valid and item
	 * found, not a live stream, and for ringtones a phone radio present. Each failed check shows a
	 * long toast instead. The service's result arrives as a RINGTONE_SET or ERROR broadcast to the
	 * receiver registered in onStart.
	 */
	private void setAsSound(int trackIndex, int soundType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis
	 * through unchanged; callers pass one day, or 0 when track info is being restored. The outcome
	 * arrives later as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.LOAD", null, this, Radio123486_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123486_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter the first time and swapping its
	 * playlist afterwards, then restores the scroll position that savePositionState stored. A null
	 * listView makes the whole call do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123486));
			}
			else {
				PlaylistAdapter ad = (PlaylistAdapter) getListAdapter();
				if (ad != null) {
					ad.setPlaylist(playlist);
				}
			}

			// Per-activity preferences, the same file that savePositionState writes "listIndex"
			// and "listTop" to.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listPosition = prefs.getInt("listTop", 0);

				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listPosition);
			}
			
			// Runs at most once per needsSync request, because the flag is cleared whether or not
			// playback restarts. Playback restarts from track 0 only if the service is idle,
			// or is paused on a different playlist.
			if (needsSync && playlist != null && audioService != null) {
				// Examples: an idle service starts track 0; a service paused on another playlist
				// starts track 0; a service that is playing, or paused on this same playlist, is
				// left alone.
				boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playlistsMatch)) {
					playTrack(0);
				}
				needsSync = false;
			}			
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, since they can be
	 * separate objects, then persists it under "PLAYLIST_MODE" in the shared "AudioActivity"
	 * preferences. A null or empty message skips the toast, which the options menu relies on.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, but the service receives the repeat mode directly and it is
	 * stored under "REPEAT_MODE".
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
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Creates the reusable toast on first use and replaces its text on later calls; null or empty
	 * text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * When both buttons exist, exactly one of play and pause is visible. Pause shows only if the
	 * caller reports playback and the service holds this activity's playlist, so playback of
	 * another playlist still shows play here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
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
			pauseButton = (ImageButton) findViewById(R.id.pause);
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

	/**
	 * True only when the cache service is bound, the url is non-empty and a file exists at the
	 * path the service maps that url to; otherwise false.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Starts playback of one track: it moves the playlist cursor, hands the playlist to the
	 * service with autoplay off, and sends the play action with the index as TRACK_INDEX. Nothing
	 * is sent when the adapter has no item at that position or the service is not bound yet.
	 */
	void playTrack(int position) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem) adapter.getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
				startService(startIntent);
				// Clearing the cached view is what makes updateNowPlaying rewrite the title,
				// because it only calls setTrackTitle while this reference is null.
				trackTitleView = null;
				
				// An unbound service is bound here and the now-playing display waits for the
				// connection; a bound one is refreshed at once.
				if (!serviceBound) {
					// Wait for binding to the service.
					bindingPending = true;
					bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	// Brings the service's playlist in line with the given one and hands it to the service.
	void syncServicePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getMatchThreshold();
				// If the service playlist is neither the activity's playlist nor matches the
				// given one, the service keeps its own playlist and nothing is handed over.
				if (!servicePlaylist.isIdentical(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// Finds the service's current track in the given playlist. Example: the
					// service cursor says 3 but its current item is another track; the item is
					// looked up by equality and then by uri, and if found at 5 the given
					// playlist's cursor moves to 5. A result of -1 leaves the cursor as it was.
					int oldIndex = servicePlaylist.getCurrentIndex();
					if (oldIndex == -1 || !AudioItem.areEqual(
							servicePlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							oldIndex = playlist.indexOf(current);
							if (oldIndex == -1) {
								oldIndex = playlist.indexOfUri(current.getUri());
							}
						}
						else {
							oldIndex = -1;
						}
					}
					if (playlist.isValidIndex(oldIndex)) {
						playlist.setCurrentIndex(oldIndex);
					}
				}
				// Copies the service's player state so the list shows the same playing or paused
				// state.
				playlist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service had no playlist at all, in which case the given
			// playlist is handed over unchanged.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Looks the view up on first use and silently skips when the layout has no time view.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		updatePlayPauseButtons(false);
		if (controlsFader != null) {
			controlsFader.startBlinking();
		}
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		// Cancelling first keeps at most one sync task alive at a time.
		clearCacheState();
		cacheSyncTask = new Radio123486CacheSyncTask();
		// The task reaches this activity through this field, which must be set before execute.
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
	 * Maps the three RingtoneManager types to display labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int soundType) {
	    String typeLabel;
	    switch (soundType) {
	    case RingtoneManager.TYPE_RINGTONE:
	        typeLabel = getString(R.string.ringtone);
	        break;
	    case RingtoneManager.TYPE_NOTIFICATION:
	        typeLabel = getString(R.string.notification_sound);
	        break;
	    case RingtoneManager.TYPE_ALARM:
	        typeLabel = getString(R.string.alarm_sound);
	        break;
	    default:
	    	throw new IllegalArgumentException("Invalid type: " + soundType);
	    }
	    return typeLabel;
	}
	
	/**
	 * Records the text in statusText before touching the view, so the saved state keeps the title
	 * even when the view is missing.
	 */
	void setTrackTitle(String text) {
		this.statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}

	}
    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and save
     * the result to the JSON file, then shows the refresh spinner. If the builder returns null, a
     * toast is shown and the list is redrawn with whatever playlist is current.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123486_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setFolder("Radio123486/radio_playlist_341670_283381_123486")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		
		if (playlist != null) {
			// The playlist is published through the manager's static setter before the service is
			// started, since the intent carries only resource ids, the file name and the save
			// flag.
			Radio123486_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123486_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123486_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123486_track_descriptions);
		    intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123486_track_types);
		    intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123486_playlist.json");
		    intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Don't show progress. Show playlist if there is one.
			refreshList(getListView());
		}
	}
	/**
	 * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL only
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	/**
	 * Stores the first visible row and its top offset, for example row 12 scrolled 30 px up gives
	 * listIndex 12 and listTop -30, which refreshList passes back to setSelectionFromTop. With a
	 * playlist it also stores the player state and current track. It is called from onPause and
	 * before a refresh.
	 */
	private void savePositionState() {
		// Save position. (Activity may be killed in background.)
		int listIndex = getListView().getFirstVisiblePosition();
		View c = getListView().getChildAt(0);
		int listPosition = c == null ? 0 : c.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listPosition);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}		
	}
	/**
	 * True only when both objects exist and the service holds a playlist that isSamePlaylist
	 * accepts as this one.
	 */
	final boolean isPlayingThisPlaylist() {
		
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports no
	 * phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	/**
	 * Chooses share text from the service's now-playing text (ignored when it equals the no_track
	 * string) plus the item uri, else from the playlist's current item, else from the action bar
	 * title. The result is a plain text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, trackTitle);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = this.buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return sendIntent;
	}
	/**
	 * If the menu item does not exist yet, the request is remembered and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also clears any deferred request, so a hidden spinner is not brought back when the menu is
	 * created later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	/**
	 * Refreshes title, elapsed time and buttons only when the service plays this playlist. The
	 * title is rewritten only after the view reference was cleared, and a position of -1 shows
	 * "0:00". While playing, positionUpdater is scheduled one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getCurrentPosition();
				
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					setTimeText("0:00");
				}
				
				// Refresh the position again in one second.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	/**
	 * Publishes the current playlist through the manager's static setter before the SAVE request
	 * is sent, matching expandPlaylist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.action.SAVE", null, this, Radio123486_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123486_playlist.json");
		Radio123486_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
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
	 * Routes control clicks by view id. Play hands this playlist to the service and starts the
	 * current index (0 without a playlist). Previous and next use the service only when it plays
	 * this playlist; otherwise they move the local cursor and redraw the list without starting
	 * playback.
	 */
	@Override
	public void onClick(View v) {
		
		if (v != null) {
			int vId = v.getId();
			
			if (vId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// The same player type value that onStart puts in its bind intent.
					startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			}
			else if (vId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (vId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (vId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent previousIntent = new Intent(
								audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				}
				else if (playlist != null) {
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
			else if (vId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null) {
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
			else if (vId == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (vId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
				// current mode is taken as OFF, so the next is ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
	 * The menu item id carries the list row and the group id selects the action. Groups: 14 and 15
	 * play, 16 pause, 17 stop, 18 reset stored progress, 6 track info, 1 to 3 set as sound, 4
	 * share, 19 delete cached file, 11 and 12 download with and without autoplay, 13 cancel
	 * download. An item id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		final int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			// onCreateContextMenu stores the raw list position, so the offset is added here to get
			// the playlist index.
			int position = playlistOffset + trackIndex;

			switch (item.getGroupId()) {
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					boolean playlistIsSame = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only when the chosen row is the service's current track
					// in this same playlist; other rows do nothing.
					if (playlistIsSame && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playlistIsSame = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistIsSame && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean playlistIsSame = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean refreshRequired = false;
					// For the current track the player first releases it before its stored
					// progress is reset; for any other row only the cache service's progress is
					// cleared. Without the cache service a non-current row is left unchanged.
					if (playlistIsSame && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releaseCurrentTrack();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemKey(position), 0);
						}
						refreshRequired = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemKey(position), 0);
						refreshRequired = true;
					}
					
					if (refreshRequired) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}	
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Only records the item and shows the progress dialog; onPrepareDialog for
						// id 3 starts the actual loader.
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
				
			case 1:
		    	if (ringtoneMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
		    	}
		    	break;
			case 2:
		    	if (notificationMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
		    	}
		    	break;
			case 3:
		    	if (alarmMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
		    	}
		    	break;
			case 4:
		    	if (shareMenuEnabled) {
		    		Intent sendIntent = null;

		    		if (playlist != null) {
		    			AudioItem track = playlist.getItem(position);
		    			if (track != null) {
		    				String shareText = buildNowPlayingText(track);
		    				// Falls back to the action bar title when the built text is empty.
		    				if (shareText.length() == 0) {
		    					shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		    				}
		    				sendIntent = new Intent(Intent.ACTION_SEND);
		    				sendIntent.setType("text/plain");
		    				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		    			}
		    			else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
		    		}
		    		else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}

		    		if (sendIntent != null) {
		    			startActivity(sendIntent);
		    		}
		    	}
		    	break;
			case 19:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null) {
		    			// When the cache service is not bound, the request goes out as a start
		    			// intent carrying the uri, so AudioCacheService handles it once it runs.
		    			if (audioCacheService != null) {
		    				audioCacheService.deleteCachedFile(track.getUri());
		    			}
		    			else {
		    				// Start service for pending delete request
		    				Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", track.getUri());
		    			    startService(intent);
		    			}
		    		}
		    	}
		    	break;
			case 11:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		
		    		if (track != null && track.isDownloadable()) {
		    			// Live streams are skipped without feedback, as are items that are not
		    			// downloadable.
		    			if (track.getTrackType().isLiveStream()) {
		    				break;
		    			}
		    			else if (audioCacheService != null) {
		    				audioCacheService.downloadFile(track.getUri(), false, true);
		    			}
		    			else {
		    				// Start service for pending download request
		    				Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", track.getUri());
		    				intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
		    			    startService(intent);
		    			}
		    		}
		    	}
		    	break;
				
			case 12:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null && track.isDownloadable()) {
		    			if (track.getTrackType().isLiveStream()) {
		    				break;
		    			}
		    			else if (audioCacheService != null) {
		    				audioCacheService.downloadFile(track.getUri(), false, false);
		    			}
		    			else {
		    				// Start service for pending download request
		    				Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", track.getUri());
		    				intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
		    			    startService(intent);
		    			}
		    		}
		    	}
		    	break;
			case 13:
		    	// Cancelling needs the bound cache service; without it the selection does nothing.
		    	if (playlist != null && audioCacheService != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null) {
		    			audioCacheService.cancelDownload(track.getUri());
		    		}
		    	}
		    	break;
			default:
				handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Inflates the radio controls into the stub, wires the buttons, applies the theme and
	 * registers the list for context menus, then restores saved dialog and menu flags. The
	 * playlist path depends on the manager: when it is idle, an expandable playlist is loaded
	 * through it and a fixed one is built from the resource arrays; when it is busy, only the
	 * flags are recomputed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the id defined in the inflated layout instead of replacing it.
			controlStub.setInflatedId(View.NO_ID);
			View controls = controlStub.inflate();
			if (controls != null) {
				TextView titleText = (TextView) controls.findViewById(R.id.track_title);
				if (titleText != null) {
					// A parse failure leaves the layout's own text colour in place.
					try {
						int color = ColorParser.parse("#bebebe");
						titleText.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
			else {
				controlStub.setVisibility(View.GONE);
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
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info request counts as track info being shown.
			restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
			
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}
		
		// Cleared on every create, so only code that later sets it triggers the restart in
		// refreshList.
		needsSync = false;
		
		if (!Radio123486_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123486_track_types, R.array.Radio123486_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a fresh start passes 86,400,000 ms (one day); a restore while track
				// info is showing or pending passes 0.
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 24 * 60 * 60 * 1000L : 0L); // one day
			}
			else {
				playlist = new PlaylistExpander(this).setFolder("Radio123486/radio_playlist_341670_283381_123486")
						.setTracks(this,
								R.array.Radio123486_track_files,
								R.array.Radio123486_track_titles,
								R.array.Radio123486_track_descriptions,
								R.array.Radio123486_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(this.getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				
				refreshList(lv);
			}
		}
		else {
			// When recreated during a load or expand, these flags came from the saved state; only
			// a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123486_track_types, R.array.Radio123486_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only expanding shows the spinner; a load in progress does not.
			if (Radio123486_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);

		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}
	/**
	 * Adds the track info entry when the row's item exists, then the enabled sound and share
	 * entries. Each entry's item id is the raw list position, and the ringtone entry also needs
	 * telephony. Rows outside the playlist get no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 super.onCreateContextMenu(menu, v, menuInfo);
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		 int position = info.position + playlistOffset;
		 if (playlist != null && playlist.isValidIndex(position)) {
			 // Get item info.
			 AudioItem item = playlist.getItem(position);
			 if (item != null) {
				 menu.setHeaderTitle(item.getTitle());
				 menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			 }
			 else {
				 menu.setHeaderTitle(R.string.audio_context_menu_title);
			 }

			 // Add sound types
			 if (ringtoneMenuEnabled && hasTelephony()) {
				 menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			 }
			 if (notificationMenuEnabled) {
				 menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			 }
			 if (alarmMenuEnabled) {
				 menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			 }
			 if (shareMenuEnabled) {
				 menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			 }
		 }
	}
	/**
	 * Dialog 0 comes from DialogFactory. Dialog 3 is a cancellable indeterminate progress dialog
	 * whose cancel listener is built with this activity. Dialog 2 holds the track info view, with
	 * the OK button and the cancel action each wired to a listener built with this activity.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog result;
    	
        switch (id) {
            case 0:
            	result = DialogFactory.create(this);
            	break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                result = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskListener(this));
                break;
            case 2:
        		LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                    			android.R.string.ok,
                    			new ClickFlagClearer(this))
                   .setOnCancelListener(new CancelFlagClearer(this))
                    .create();
            	break;
            default:
                result = super.onCreateDialog(id);
                break;
            }
        return result;
    }
	
	/**
	 * Inflates the radio menu, keeps or removes the share item, then appends the default menu. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		mi.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Cancels any track info loader and drops references so a late result finds no pending item.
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
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	/**
	 * Tapping a row plays the matching playlist track; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = playlistOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	/**
	 * Items not handled here, and the shuffle items, go on to ActionBarHelper and then the
	 * superclass. Repeat items are handled here only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;

		case R.id.refresh:
			// The scroll position is saved first so the list returns to the same rows once the
			// expanded playlist is shown.
			savePositionState();
			expandPlaylist();	
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Reported as unhandled so ActionBarHelper and the superclass also see the item.
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			break;

		// Shows a no-current-track toast without checking the playlist or service.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}
	/**
	 * Saves the list position on every pause so it survives the process being killed in the
	 * background.
	 */
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		savePositionState();
		retainingInstance = false;
	}
	/**
	 * For dialog 2, fills the title (or a no-title text) and shows the artist, album, year,
	 * Shoutcast and description sections only when their values are non-empty, hiding heading,
	 * line and text otherwise. For dialog 3, starts a loader chosen by item kind: stream metadata
	 * for live streams, an asset descriptor for bundled assets, or a remote load for the rest.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
        	if (showingTrackInfo && trackInfoView != null) {
        		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (titleText != null) {
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        				titleText.setText(trackInfoTitle);
        			}
        			else {
        				titleText.setText(getString(R.string.track_has_no_title));
        			}
        		}

        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
        		}
        		else {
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

        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
        		TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
        		}
        		else {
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
        		TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
        		}
        		else {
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
        		
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
        		}
        		else {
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
        		
        		View descHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descLine = trackInfoView.findViewById(R.id.description_line);
        		TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (descHeading != null) {
        				descHeading.setVisibility(View.VISIBLE);
        			}
        			if (descLine != null) {
        				descLine.setVisibility(View.VISIBLE);
        			}
        			if (descText != null) {
        				descText.setText(trackInfoDescription);
        				descText.setVisibility(View.VISIBLE);
        				
        				// Posted to the ScrollView so it runs after this preparation pass has set
        				// the text, not during it.
        				final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        				if (sv != null) {
	        				sv.post(new Radio123486ScrollToRunnable(this, sv));
        				}
        			}
        		}
        		else {
        			if (descHeading != null) {
        				descHeading.setVisibility(View.GONE);
        			}
        			if (descLine != null) {
        				descLine.setVisibility(View.GONE);
        			}
        			if (descText != null) {
        				descText.setVisibility(View.GONE);
        			}
        		}
        	}
        }
        else if (id == 3) {
        	AudioItem item = pendingTrackInfoItem;
        	if (item != null) {
        		String url;
        		if (item.getTrackType().isLiveStream()) {
        			pendingTrackInfoItem = item;
        			AltStreamMetadataCallback metadataCallback = new AltStreamMetadataCallback(this, item);
        			AsyncTrackInfoLoad trackLoadTask = new AsyncTrackInfoLoad(metadataCallback);
        			trackInfoTask = trackLoadTask;
        			url = item.getUri();
        			trackLoadTask.execute(new String[] { url });
        		}
        		else {
        			pendingTrackInfoItem = item;
        			AltTrackDetailsCallback detailsCallback = new AltTrackDetailsCallback(this, item);
        			if (item.isAsset()) {
        				AssetLoadTask assetLoadTask = new AssetLoadTask(detailsCallback);
        				trackInfoTask = assetLoadTask;
        				
        				try {
        					url = item.getUri();
        					String folder = playlist != null ? playlist.getFolder() : "Radio123486/radio_playlist_341670_283381_123486";
        					if (folder != null && !"".equals(folder)) {
        						// Example: folder "F" and uri "track.mp3" open "F/track.mp3" from
        						// the assets; an empty folder leaves the uri unchanged.
        						url = folder + "/" + url;
        					}
        					assetLoadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(url) });
        				}
        				catch (IOException exception) {
        					// On failure the loader state is cleared and a runnable built from the
        					// item is posted instead of loaded details.
        					exception.printStackTrace();
        					trackInfoTask = null;
        					pendingTrackInfoItem = null;
        					if (uiHandler != null) {
        						uiHandler.post(new Radio123486ShowTrackInfoRunnable(this, item));
        					}
        				}
        			}
        			else {
        				RemoteLoadTask remoteLoadTask = new RemoteLoadTask(detailsCallback);
        				trackInfoTask = remoteLoadTask;
        				url = item.getUri();
        				remoteLoadTask.execute(new String[] { url });
        			}
        		}
        	}
        	else {
        		// With no pending item a toast runnable is posted instead of starting a loader.
        		if (uiHandler != null) {
        			uiHandler.post(new TrackInfoToast(this));
        		}
        	}
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean handled = super.onPrepareOptionsMenu(menu);
    	return handled;
    }
    /**
     * Only for an expandable playlist: an EXPANDED status expands again, a SAVED status reloads
     * with a one-day maximum age, and any other status does nothing.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			
			PlaylistStatus status = Radio123486_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}
    /**
     * List scroll state from the saved instance, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume because the list state is applied there rather than during the
        // restore callback.
        listState = savedInstanceState.getParcelable("listState");
    }
    @Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
			listState = null;
		}
		
		AnalyticsTracker.onResume(this);
	}
    @Override
	public Object onRetainNonConfigurationInstance() {
		
		// Marks a configuration-change teardown; onPause clears the flag again.
		retainingInstance = true;
		Object result = super.onRetainNonConfigurationInstance();
		return result;
	}
    /**
     * Writes the keys onCreate and onRestoreInstanceState read back. The dialog scroll offset is
     * stored only while the track info dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);		        
    }
    /**
     * Binds the player service unless a binding exists or is pending, then registers receivers for
     * playback broadcasts, ringtone results and playlist manager results. The final
     * updateNowPlaying does nothing until the service is bound.
     */
    @Override
	protected void onStart() {
		super.onStart();
		
		AnalyticsTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
    	
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			// The START action and player type go only into this bind intent; unlike the play
			// paths, no startService call is made here.
			Intent startIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123486AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio123486SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123486PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateNowPlaying();
	}
    @Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Radio123486_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding happens only after a completed binding; a pending one keeps bindingPending
		// set.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingPending = false;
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
		
		// Dropping these views makes the next updateNowPlaying look the views up again and rewrite
		// the title.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears any deferred spinner request.
		hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);
	}
    @Override
	protected void onUserLeaveHint() {
	}

}
