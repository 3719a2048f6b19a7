/*
 * Runs a radio playlist screen: it shows the tracks in a list, drives a bound AudioService with
 * play, pause, stop, previous and next intents, and mirrors the service's state in the on-screen
 * controls. The playlist is either built directly from resource arrays or, when expandable,
 * loaded, expanded and saved by Radio123483_PlaylistManager through service intents, with results
 * coming back as broadcasts. Three receivers registered in onStart and unregistered in onStop
 * carry service state, playlist-manager results and ringtone results back into the activity's
 * fields. List position, playlist mode and repeat mode are kept in shared preferences, and the
 * track info dialog state survives recreation through the saved instance Bundle.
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

public class Radio123483 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; onCreate uses it only to resolve the "button_grid" resource handed
	 * to the action bar setup.
	 */
	private static ThemeResolver themeResolver = new ThemeResolver();
	
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once from ActionBarHelper,
	 * and onStart and the share fallback title reuse it.
	 */
	int themeId = -1;
	
	/**
	 * Holds the last text passed to setTrackTitle, so onSaveInstanceState can store it and the
	 * receivers can tell whether the no_track message is currently shown.
	 */
	String statusText;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageView albumArtView;
	
	private View trackInfoView;
	
	/**
	 * The playlist shown in the list; it can differ from the service's playlist, which is why
	 * isPlayingThisPlaylist compares the two before the controls reflect service state.
	 */
	Playlist playlist;
	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume, then cleared so a later resume does not jump back.
	 */
	private Parcelable listState;
	
	/**
	 * bound and binding together keep onStart from issuing a second bindService while a bind is
	 * pending or established; onStop clears both after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	/**
	 * True while the track info dialog is meant to be showing; saved and restored so onCreate can
	 * decide to reload the playlist immediately.
	 */
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Vertical scroll of the track info dialog, captured on save and applied through a posted
	 * runnable when the dialog is prepared again.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose track info is being fetched; onPrepareDialog for dialog 3 reads it to start
	 * the right loader, and it is saved so a pending lookup can restart after recreation.
	 */
	AudioItem trackInfoItem;
	
	private AudioServiceReceiver audioServiceReceiver; 
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean hasShareAction = false;
	
	/**
	 * True when the resource arrays describe a playlist that the playlist manager must expand; it
	 * decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	
	private final Handler handler = new Handler();
	
	/**
	 * One-shot flag: when set, the next updateListAdapter that has both a playlist and a service
	 * may start track 0, and then clears it.
	 */
	boolean needsSync;
	
	private MenuItem refreshItem;
	/**
	 * Remembers a progress request made before onCreateOptionsMenu has supplied refreshItem;
	 * showRefreshProgress and hideRefreshProgress set and clear it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item at all.
	 */
	private boolean needRefreshAction;
	
	boolean blinkVisible = false;
	
	private int rotation = -1;

	/**
	 * The fader gets a runnable holding this activity; startBlinking and stopBlinking switch the
	 * blinking of the time display used for the paused state.
	 */
	ControlsFader controlsFader = new ControlsFader(new Radio123483BlinkRunnable(this));
	
	private static boolean enabled = true;

	/**
	 * At most one cache sync task runs; restoreCacheState cancels the old one before starting
	 * another, and onStop cancels it.
	 */
	private Radio123483CacheSyncTask cacheSyncTask;

	AudioCache pendingAction;
	
	/**
	 * Builds the "listening to" text for one item. A titled item becomes the title plus any of
	 * album, artist and year in parentheses, plus the URI when the item shows it; an untitled item
	 * falls back to its URI, or to an empty string.
	 */
	private String describeItem(AudioItem item) {
		String itemInfo = "";
		if (item != null) {
			itemInfo = item.getTitle();
			if (itemInfo != null && itemInfo.length() > 0) {
				// include album, artist, year, if we have them
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)";
				// with only a year it gives "Song (1999)", and with none of the three no
				// parentheses are added.
				if (hasAlbum || hasArtist || hasYear) {
					itemInfo = itemInfo + " (";
					if (hasAlbum) {
						itemInfo = itemInfo + album;
						if (hasArtist) {
							itemInfo = itemInfo + ", " + artist;
						}
						if (hasYear) {
							itemInfo = itemInfo + ", " + year;
						}
					} else if (hasArtist) {
						itemInfo = itemInfo + artist;
						if (hasYear) {
							itemInfo = itemInfo + ", " + year;
						}
					} else if (hasYear) {
						itemInfo = itemInfo + year;
					}
					itemInfo = itemInfo + ")";
				}
				// The URI is added after a space, so the result reads like "Song (A) uri".
				if (item.showsUri()) {
					if (itemInfo.length() > 0) {
						itemInfo = itemInfo + " ";
					}
					itemInfo = itemInfo + item.getUri();
				}
			} else {
				// With no title the URI is used on its own; the album, artist and year are not
				// consulted in this branch.
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					itemInfo = item.getUri();
				} else {
					itemInfo = "";
				}
			}
		}
		// Even an empty itemInfo still goes through the listening_to format, so callers get the
		// template text rather than an empty string.
		return getString(R.string.listening_to, itemInfo);
	}
	
	/***
	 * Set selected item as the ringtone, notification sound or alarm sound
	 * @param position index of the item in the playlist
	 * @param ringtoneType RingtoneManager type
	 */
	private void setRingtone(int position, int ringtoneType) {
		// External storage has to be mounted before anything else is checked, because the ringtone
		// service is handed the playlist folder to work with.
		String mediaState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null, which leads to the
				// could-not-get-selected-item message rather than an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are refused for every ringtone type; only the ringtone type is
					// also refused on devices without telephony, while notification and alarm
					// sounds are still allowed there.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The work is done by SetRingtoneService from the item, its folder and the
						// type; its outcome comes back as a broadcast to SetRingtoneReceiver.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				// should not happen--if user is choosing from the list, there should be a playlist
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// External storage is not available
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; a save older than
	 * maxAgeOfSaveMillisecs is meant not to be used, and 0 asks for a reload from the resources
	 * via expansion.
	 */
	private void loadPlaylist(long maxAgeOfSaveMillisecs) {
		// Ask the playlist manager to load the saved playlist from file
		Intent managerIntent = new Intent("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.action.LOAD", null, this, Radio123483_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123483_playlist.json");
		managerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeOfSaveMillisecs);
		startService(managerIntent);
	}
	
	/**
	 * Load the list display using the current playlist object and reset the scroll position
	 * @param listView
	 */
	void updateListAdapter(ListView listView) {
		// Nothing happens when no list view is given, including the position restore and the sync
		// below.
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			// The first call installs a PlaylistAdapter; later calls only swap its playlist, so
			// the adapter object lives as long as the activity.
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123483);
				setListAdapter(adapter);
			} else {
				// The only adapter this class installs is a PlaylistAdapter, which the cast relies
				// on.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Reads the position written by saveListPosition; with nothing stored it goes to index
			// 0 with offset 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// The service is restarted on track 0 when it is idle, or when it has a track from a
			// different playlist; a service already playing this playlist is left alone.
			if (needsSync && (playlist != null) && (audioService != null)) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !playingPlaylist)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}
	
	/**
	 * Set and persist the playlist mode
	 * @param playlistMode the new mode
	 * @param messageText message to show, or null for no message
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String messageText) {
		// Both the local playlist and the service's playlist get the mode so the list and the
		// player agree, and it is then stored under PLAYLIST_MODE in the shared AudioActivity
		// preferences file.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		
		// Persist the preference
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString("PLAYLIST_MODE", playlistMode.name());
        		editor.commit();
        	}
        }
        // A null or empty message skips the toast, which is how the menu paths set the mode
        // silently.
        if (messageText != null && messageText.length() > 0) {
        	showToast(messageText);
        }
	}
	
	/**
	 * Set and persist the repeat mode for both the service and the playlist
	 * @param repeatMode
	 * @param messageText message to show, or null for no message
	 */
	private void setRepeatMode(RepeatMode repeatMode, String messageText) {
		// Same pattern as setPlaylistMode, except the service itself takes the repeat mode rather
		// than its playlist; the value is stored under REPEAT_MODE in the same preferences file.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Persist the preference
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString("REPEAT_MODE", repeatMode.name());
        		editor.commit();
        	}
        }
        if (messageText != null && messageText.length() > 0) {
        	showToast(messageText);
        }
	}

	/**
	 * One Toast is created lazily and reused, so a new message replaces the text of the one on
	 * screen instead of queueing another.
	 */
	private Toast toast = null;

    /** Show the given message via Toast */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
    }
	
    /**
     * Update visibility of the Play and Pause buttons
     * @param isPlaying true if we're currently playing, false if we're paused or stopped
     */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Exactly one of Play and Pause ends up visible. Pause shows only when isPlaying is true
		// and the service is on this playlist; for example, playing another playlist still shows
		// Play.
		boolean showPlay = false;
		
		// If this isn't the current playlist,
		// we need to show Play, no matter what.
		if (!isPlaying || !isPlayingThisPlaylist()) {
			showPlay = true;
		}
		// Buttons are looked up lazily, so calls before the controls exist are harmless.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlay) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlay) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The list adapter must already be installed, since the item is read from it without a null
	 * check; the index is set on the playlist first so the service receives the chosen track as
	 * current.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem)adapter.getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				// Autoplay is turned off before the explicit play intent with TRACK_INDEX is sent.
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
				startService(serviceIntent);

				// Clearing the cached title view makes updateNowPlaying set the title again, since
				// it only writes the title when that view is null.
				trackTitleView = null;
				// Without a binding the display refresh waits for the connection; with one, the
				// now-playing display is refreshed at once.
				if (!bound) {
					binding = true;
					bindService(serviceIntent, radioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hand the given playlist to the audio service, keeping the service's
	 * current track and player state where possible.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service while trying to keep it on the same track. If the
		// service's playlist is neither identical to this.playlist nor the same playlist as
		// newPlaylist, it returns without changing the service.
		if (audioService != null && newPlaylist != null) {
			Playlist audioCurrentPlaylist = audioService.getPlaylist();
			if (audioCurrentPlaylist != null) {
				Playlist.getMatchThreshold();
				if (!audioCurrentPlaylist.isIdentical(playlist)) {
					if (!audioCurrentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Make sure we'll be on the same track, if possible
					int playPosition = audioCurrentPlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item actually
					// playing; otherwise the playing item is looked up in newPlaylist, first by
					// item and then by URI, and -1 means no match.
					if (playPosition == -1 || !AudioItem.areEqual(audioCurrentPlaylist.getItem(playPosition), audioService.getCurrentItem())) {
						AudioItem nowPlayingItem = audioService.getCurrentItem();
						if (nowPlayingItem != null) {
							playPosition = newPlaylist.indexOf(nowPlayingItem);
							if (playPosition == -1) {
								playPosition = newPlaylist.indexOfUri(nowPlayingItem.getUri());
							}
						} else {
							playPosition = -1;
						}
					}
					// An unmatched or out-of-range position leaves newPlaylist's current index as
					// it was.
					if (newPlaylist.isValidIndex(playPosition)) {
						newPlaylist.setCurrentIndex(playPosition);
					}
				}
				// Inherit the playing state of the service
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// When the service had no playlist yet, this is reached directly and newPlaylist is
			// installed as is.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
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
		// The previous task is cancelled first so only one sync task updates the list at a time.
		clearCacheState();
		cacheSyncTask = new Radio123483CacheSyncTask();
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
		// Both the task and its item are dropped together, so onSaveInstanceState no longer stores
		// a pending lookup.
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * The time view is looked up lazily and cached; onStop does not clear it.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any type other than alarm, notification or
	 * ringtone throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Records the text in statusText even when the view cannot be found yet, so it is still saved
	 * and restored.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Connection used by onStart's bind, playTrack's bind and onStop's unbind, so all three refer
	 * to the same object.
	 */
	private ServiceConnection radioConnection = new Radio123483AudioServiceConnection(this);
	
	/**
	 * Builds an empty template playlist, parks it in the manager's static current playlist, and
	 * sends the resource array ids so the manager can fill and save it; the spinner stays up until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123483_PlaylistManager.class);
    	Playlist templatePlaylist = new PlaylistExpander(this)
		.setFolder("Radio123483/radio_playlist_341670_283381_123483")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(getClass().getName())
		.build();
		if (templatePlaylist != null) {
			Radio123483_PlaylistManager.setCurrentPlaylist(templatePlaylist);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123483_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123483_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123483_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123483_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123483_playlist.json");
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Radio123483.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Return the playlist mode (the playlist's, else the service's, else sequential)
	 * @return
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// See if we already have a playlist, and use that mode.
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				// See if the audio service is already running, and use its mode.
				// Otherwise, fall back to the default value.
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter, plus the player
	 * state and current track when there is a playlist, in this activity's private preferences.
	 */
	private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // getTop of the first child is zero or negative when that row is partly scrolled off; for
        // example -30 restores the row 30 pixels above the list's top edge.
        int top = (firstView == null) ? 0 : firstView.getTop();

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
	 * @return true if we're already playing the current playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// False whenever the service is not bound or no playlist is loaded; otherwise the answer
		// comes from isSamePlaylist.
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist audioCurrentPlaylist = audioService.getPlaylist();
			if (playlist.isSamePlaylist(audioCurrentPlaylist)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * @return true if the audio cache has a file for the given uri
	 */
	final boolean isCached(String uri) {
		// Needs a bound cache service and a non-empty URI; the answer is whether the cache's file
		// for that URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is available; only a phone type of NONE
		// reports no telephony.
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Uses the service's now-playing text and URI when it has a track, else describes the
	 * playlist's current item, else falls back to the action bar title, and wraps the result in a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String itemInfo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The service's no_track placeholder is not shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				itemInfo = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (itemInfo.length() > 0) {
						itemInfo = itemInfo + " ";
					}
					itemInfo = itemInfo + item.getUri();
				}
			}
		} else if (playlist != null) {
			int currentIndex = playlist.getCurrentIndex();
			if (currentIndex != -1) {
				itemInfo = describeItem(playlist.getCurrentItem());
			}
		}
		if (itemInfo.length() == 0) {
			itemInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, itemInfo);
		
		return sendIntent;
	}
	
	/**
	 * Make sure the indeterminate progress view is showing in the actionbar
	 */
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has run there is no refreshItem, so the request is remembered
		// and replayed there.
		if (refreshItem != null) {
			// Put up the indeterminate progress
	    	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	startProgressWhenReady = false;
		} else {
			// Save the fact that it should be showing when the refresh item is ready,
			// which will generally be in onCreateOptionsMenu.
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Make sure the indeterminate progress view is not showing
	 */
	final void hideRefreshProgress() {
		// Clearing the flag matters even without a refresh item, so a spinner requested earlier is
		// not shown when the menu is built later.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		// Clear the fact that it should be showing when the refresh item is ready
		startProgressWhenReady = false;
	}

	/**
	 * Reset the seek bar and the time display to the start
	 */
	private void resetProgress() {
		// Puts the seek bar at 0 and the time at "0:00".
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Stop the controls fader and make the time display visible
	 */
	private void stopTimeBlink() {
		// Nothing happens until the time view has been looked up, since both steps need it.
		if (controlsFader != null && timeCurrentView != null) {
			controlsFader.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (controlsFader != null) {
			controlsFader.startBlinking();
		}
	}

	/**
	 * Only updates when the service is playing this playlist. The title is written only when the
	 * cached title view is null, the time comes from the service position, and progressUpdater is
	 * scheduled one second later while playing so the time keeps advancing.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int timeMillis = audioService.getCurrentPosition();
					// -1 from the service means no position is known, shown as "0:00".
					if (timeMillis != -1) {
						setTimeText(TimeFormatter.format(timeMillis));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// List rows are shifted by positionOffset to get the playlist index; negative results are
		// ignored.
		int trackIndex = positionOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this playlist to the service and starts it at the playlist's current
			// index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist, Previous and Next only move this
				// playlist's cursor and redraw the list, without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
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
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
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
				// Logic for shuffle mode:
				// If not shuffling, we're about to be; if shuffling, we're about to be in order.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Logic for repeat mode:
				// Off -> single track -> whole playlist -> off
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
	
	private int positionOffset;
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id carries the adapter position and the group id selects the action; an id
        // of -1 goes straight to the superclass.
        boolean handled;
        int position = item.getItemId();
        if (position != -1) {
        	// Adds the same positionOffset used for list clicks, so both routes address the same
        	// playlist index.
        	position += positionOffset;
	        switch (item.getGroupId()) {
			// Groups 1 to 3 act only while their option flag is on, matching what
			// onCreateContextMenu offered.
			case 1:
				if (showRingtoneOption) {
					// Set ringtone
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (showNotificationOption) {
					// Set notification sound
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (showAlarmOption) {
					// Set alarm sound
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (showShareOption) {
					// Share the selected item
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// A shared item gets the same text as describeItem, with the action
							// bar title as the fallback when that text is empty.
							String itemInfo = describeItem(selectedItem);
							if (itemInfo.length() == 0) {
								itemInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							
						   sendIntent = new Intent(Intent.ACTION_SEND);
						   sendIntent.setType("text/plain");
						   sendIntent.putExtra(Intent.EXTRA_TEXT, itemInfo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						// should not happen--if user is choosing from the list, there should be a playlist
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			// Stores the item and opens progress dialog 3; the loader itself is started in
			// onPrepareDialog, which reads trackInfoItem.
			case 6:
				// Track Info dialog
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Downloads only downloadable items that are not live streams; with the cache service
			// bound it is called directly, otherwise the request goes by intent, and both paths
			// ask for autoplay.
			case 11:
				// cache this and play it when it's in
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable()
					&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(selectedItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Same as group 11 but both paths turn autoplay off.
			case 12:
				// cache this 
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable()
					&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(selectedItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it the request is dropped.
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start the selected track through playTrack.
			case 14:
				playTrack(position);
				break;
			case 15:
				// Play this track immediately
				playTrack(position);
				break;
			// Pause is sent only when the chosen row is the current track of the playlist the
			// service is playing; any other row is ignored.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isPlayingHere = false;
					Playlist audioCurrentPlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(audioCurrentPlaylist) && playlist.isCurrentIndex(position)) {
						isPlayingHere = true;
					}
					if (isPlayingHere) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			// Same check as group 16, but sends the stop action.
			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlayingHere = false;
					Playlist audioCurrentPlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(audioCurrentPlaylist) && playlist.isCurrentIndex(position)) {
						isPlayingHere = true;
					}
					if (isPlayingHere) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 18:
				// forget this--clear playing error state and any cached file
				boolean needsRefresh = false;
				if (audioService != null && playlist != null) {
					boolean isPlayingHere = false;
					Playlist audioCurrentPlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(audioCurrentPlaylist) && playlist.isCurrentIndex(position)) {
						isPlayingHere = true;
					}
					// For the playing row, both the service's track and the saved progress are
					// cleared. For any other row, only the saved progress is cleared. The list is
					// redrawn only if something was reset.
					if (isPlayingHere) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releaseCurrentTrack();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemKey(position), 0);
						}
						needsRefresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemKey(position), 0);
						needsRefresh = true;
					}
					if (needsRefresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file directly when the cache service is bound, otherwise by a
			// DELETE intent carrying the URI.
			case 19:
				if ((playlist != null)) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			// Unknown groups return the superclass answer immediately, skipping the handled = true
			// below.
			default:
				return super.onContextItemSelected(item);
			}
	        handled = true;
        } else {
        	handled = super.onContextItemSelected(item);
        }
		return handled;
	}

	/**
	 * Builds the controls and action bar, restores dialog and progress flags from savedState, then
	 * either asks the playlist manager for the playlist or builds it in place, depending on
	 * expandability and on whether the manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		setContentView(R.layout.audio_list);

        // The stub is replaced by the radio controls layout; View.NO_ID keeps the inflated view's
        // own id rather than the stub's.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
                if (textView != null) {
                	try {
	    	            // A color string that fails to parse leaves the layout's color in place.
	    	            textView.setTextColor(ColorParser.parse("#bebebe"));
                	} catch (IllegalArgumentException e) {
                		// Do nothing--leave the original color in place
                	}
                }
            }
        }
		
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
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					themeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		// Long-press on a row then reaches onCreateContextMenu.
		registerForContextMenu(listView);
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// Semi-transparent dark gray
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Restore UI state
		boolean needRestartAction = false;
		// All of this is restored before the playlist decision below, because showingTrackInfo and
		// needRestartAction affect how old a saved playlist may be.
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			// A pending lookup (trackInfoItem present) or an open dialog both count as needing the
			// track info to be restarted.
			needRestartAction = showingTrackInfo;
			trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				needRestartAction = true;
			}
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			statusText = savedState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared here so a fresh start does not auto-play; something must set it again before
		// updateListAdapter acts on it.
		needsSync = false;
		if (!Radio123483_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123483_track_types, R.array.Radio123483_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Try to load from file; reload it right away when restoring track info
				loadPlaylist(!showingTrackInfo && !needRestartAction ? 24 * 60 * 60 * 1000L : 0L);
			} else {
				// Not expandable, so it doesn't come from a file.
				// Populate it in code and display it.
	        	playlist = new PlaylistExpander(this)
						.setFolder("Radio123483/radio_playlist_341670_283381_123483")
						.setTracks(
								this,
								R.array.Radio123483_track_files,
								R.array.Radio123483_track_titles,
								R.array.Radio123483_track_descriptions,
								R.array.Radio123483_track_types
						)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
        		updateListAdapter(listView);
			}
		} else {
			// The playlist manager is still loading or expanding the playlist.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123483_track_types, R.array.Radio123483_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio123483_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
	        // The display rotation at creation time is recorded.
	        rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterInfo.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (showRingtoneOption) {
				// The ringtone entry needs both the option flag and telephony, mirroring the check
				// in setRingtone.
				if (hasTelephony()) {
					menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (showNotificationOption) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			// Special treatment for the progress dialog, since it's
			// common code for multiple activities
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio123483ClickDismissListener(this))
			.setOnCancelListener(new Radio123483CancelDismissListener(this));
			dialog = builder.create();
			break;
		case 3:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new Radio123483CancelTaskListener(this));
	        break;
		default:
			dialog = super.onCreateDialog(id);
		}
        return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		} 
		
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The shuffle entries and unknown ids leave handled false, so the item also goes on to
		// ActionBarHelper and then the superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding so updateListAdapter can restore it when
			// the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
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
		// Repeat entries count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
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
			handled = false;
			break;
		}
		// Short-circuit order: a handled item never reaches ActionBarHelper, and one
		// ActionBarHelper handles never reaches the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		
		// A running track info task is cancelled so it cannot report to this destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		// The album art drawables are cleared so the view releases its images.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	private ServiceConnection cacheConnection = new Radio123483CacheServiceConnection(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
	    saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				showTrackInfoField(trackInfoArtist, R.id.artist_heading, R.id.artist_line, R.id.artist_text);
				showTrackInfoField(trackInfoAlbum, R.id.album_heading, R.id.album_line, R.id.album_text);
				showTrackInfoField(trackInfoYear, R.id.year_heading, R.id.year_line, R.id.year_text);
				showTrackInfoField(trackInfoShoutcast, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text);
				TextView descriptionView = showTrackInfoField(trackInfoDescription,
						R.id.description_heading, R.id.description_line, R.id.description_text);
				// The scroll position is restored only when a description is shown.
				if (descriptionView != null) {
					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Radio123483ScrollToRunnable(this, scrollView));
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams use AsyncTrackInfoLoad. Assets are read through a file descriptor, and
				// everything else goes to RemoteLoadTask.
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(new Radio123483MetadataCallback(this, item));
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					Radio123483TrackInfoCallback callback = new Radio123483TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoTask = assetTask;
						try {
							String filename = item.getUri();
							// Example: folder "F" and file "t.mp3" give "F/t.mp3"; an empty or
							// null folder leaves just "t.mp3". Without a playlist the built-in
							// folder is used.
							String folder = playlist != null ? playlist.getFolder() : "Radio123483/radio_playlist_341670_283381_123483";
							String path = (folder != null && !"".equals(folder)) ? folder + "/" + filename : filename;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// On a failed open, the task and item are dropped so nothing reports
							// later, and a runnable holding the item is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio123483TrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteLoadTask remoteTask = new RemoteLoadTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				handler.post(new Radio123483ToastTrackInfoError(this));
			}
		}
	}

	/**
	 * Show the heading, line and text of a track info field if there is text for it,
	 * otherwise hide them.
	 * @return the text view if the field is shown, otherwise null
	 */
	private TextView showTrackInfoField(String text, int headingId, int lineId, int textId) {
		// trackInfoView must already exist, so this is only called from the dialog 2 path after
		// onCreateDialog inflated it.
		View headingView = trackInfoView.findViewById(headingId);
		View lineView = trackInfoView.findViewById(lineId);
		TextView textView = (TextView)trackInfoView.findViewById(textId);
		boolean hasText = (text != null && text.length() > 0);
		int visibility = hasText ? View.VISIBLE : View.GONE;
		if (headingView != null) {
			headingView.setVisibility(visibility);
		}
		if (lineView != null) {
			lineView.setVisibility(visibility);
		}
		if (textView != null) {
			if (hasText) {
				textView.setText(text);
			}
			textView.setVisibility(visibility);
		}
		// Callers get null for an empty field, which is how onPrepareDialog skips restoring the
		// description scroll.
		return hasText ? textView : null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list is restored from it.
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
	 * Set while the activity is being recreated for a configuration change.
	 */
	private boolean retainingInstance;
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// See if it's a playlist that can be auto-expanded
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus playlistStatus = Radio123483_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Load the saved playlist, unless it is older than 24 hours
	        	loadPlaylist(24 * 60 * 60 * 1000);	// 24 hours
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
		
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!bound && !binding) {
			binding = true;
	    	// The bind uses the START action with the same player type extra that onClick sends
	    	// for Play.
	    	Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
	    	serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, radioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Refreshes the controls at once when the service is already connected; otherwise the
		// receivers and the connection update them later.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio123483_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (bound) {
			unbindService(radioConnection);
			bound = false;
			binding = false;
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
		// With the cached title view null, the next updateNowPlaying writes the title again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do here
	}

	/**
	 * Posted from updateNowPlaying one second ahead while playing.
	 */
	Runnable progressUpdater = new Radio123483ProgressUpdater(this);
	
	/**
	 * The playlist is parked in the manager's static slot before the SAVE intent is sent, because
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent managerIntent = new Intent("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.action.SAVE", null, this, Radio123483_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123483_playlist.json");
		Radio123483_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}
	
	boolean cacheBound;

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio123483 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing to do for cache broadcasts
		}
	}

	/**
	 * Handle intents for state changes from the audio service.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio123483 radio;
		
		public AudioServiceReceiver(Radio123483 radio) {
				this.radio = radio;
		}
		
		/**
		 * Acts only while the service is playing this playlist, so broadcasts about another
		 * playlist never touch these controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (radio.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
					String stateText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
					// The STATE extra must name a PlayerState constant, since Enum.valueOf throws
					// for any other value.
					PlayerState state = PlayerState.valueOf(stateText);
					switch (state) {
					// Preparing shows the new title, shows Pause, stops the blink and rewinds the
					// progress to zero.
					case Preparing:
						if (radio.audioService != null) {
							// Show the name of the current item
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlink();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					// Stopped resets progress and shows Play; the title is cleared unless it is
					// the no_track message, which stays visible.
					case Stopped:
						radio.resetProgress();
						radio.updatePlayPauseButtons(false);
						radio.stopTimeBlink();
						if (radio.statusText != null) {
							if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
						}
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlink();
						break;
					case Paused:
						// Paused shows Play and starts the blinking time display.
						radio.updatePlayPauseButtons(false);
						radio.startTimeBlink();
						break;
					default:
						break;
					}
					
					// Every state change redraws the list, so row indicators follow the player.
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						// The seek position is in milliseconds; the seek bar takes it directly,
						// and the time text is formatted from it either way.
						int timeMillis = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(timeMillis);
						radio.setTimeText(TimeFormatter.format(timeMillis));
					} else {
						int timeMillis = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(timeMillis));
					}
				} else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
					// An empty title becomes the no_track message; a title arriving while stopped
					// is blanked unless no_track is already shown.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = radio.getString(R.string.no_track);
					} else if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped) {
						if (radio.statusText != null) {
							if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
								trackTitle = "";	// just clear it
							}
						}
					}
					radio.setTrackTitle(trackTitle);
				} else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do for track changes
				} else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
					// Error messages replace the title only when the broadcast carries one.
					String extra = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
					if (extra != null) {
						radio.setTrackTitle(extra);
					}
				}
			}
		}

	}

	/**
	 * Handle messages from the playlist manager
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio123483 radio;
		
		public PlaylistManagerReceiver(Radio123483 radio) {
			this.radio = radio;
		}
		
		/**
		 * Loaded and expanded playlists replace radio.playlist, are synced to the service and
		 * redisplayed; PLAYLIST_NOT_LOADED falls back to expanding, and PLAYLIST_EXPANDED or an
		 * ERROR_EXPANDING status takes the spinner down.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Playlist was found in the file cache:
				// refresh the list using the cached (in memory) version.
				boolean syncService = true;
				// Computed before radio.playlist is replaced, so it tests whether the service was
				// on the old playlist; a service with no playlist still counts as in sync.
				if (radio.audioService == null
				|| (radio.audioService.getPlaylist() != null
				&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
					syncService = false;
				}
				// Repeat is reset to OFF, while the mode is read before replacement, so the old
				// playlist's shuffle setting carries over.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode newPlaylistMode = radio.getPlaylistMode();
				Playlist playlist = Radio123483_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(newPlaylistMode);
		
					// Sync the playlist to the service, which could be playing something
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					
					// Always save when something has been loaded
					radio.savePlaylist();
					if (syncService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
					
					radio.updateNowPlaying();
					
					// A service paused on this playlist gets its blinking time display back after
					// the reload.
					if (radio.audioService != null && radio.isPlayingThisPlaylist()
					&& radio.audioService.getPlayerState() == PlayerState.Paused) {
						radio.startTimeBlink();
					}
				}
			} else if ("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Loading from file was not done, so expand the playlist instead
				radio.expandPlaylist();
			} else if ("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Refresh the list from the expanded version.
				boolean syncService = true;
				// Same sync and mode handling as PLAYLIST_LOADED, except the result is not saved
				// here.
				if (radio.audioService == null
				|| (radio.audioService.getPlaylist() != null
				&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
					syncService = false;
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode newPlaylistMode = radio.getPlaylistMode();
				Playlist playlist = Radio123483_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(newPlaylistMode);
					
					// Sync the playlist to the service, which could be playing something
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					if (syncService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
				}
				// no longer expanding or refreshing
				radio.hideRefreshProgress();
			} else if ("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once saved
			} else if ("com.mivorio.dev283381.app341670.Radio123483.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
				// changes anything.
				String status = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						// no longer expanding or refreshing
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Receives the results of the set-ringtone service.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio123483 radio;
		
		public SetRingtoneReceiver(Radio123483 radio) {
				this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the success and the error broadcast are received and ignored.
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do
			}
		}

	}
}
