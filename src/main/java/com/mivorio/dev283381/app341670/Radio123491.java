/*
 * Shows a radio playlist as a list screen and drives a bound AudioService with start-service
 * intents, keeping the play and pause buttons, the title and the time text in step with the
 * service's broadcasts. The playlist is either built straight from array resources or, when
 * expandable, loaded, expanded and saved by Radio123491_PlaylistManager. Each of those requests is
 * answered by a broadcast that PlaylistManagerReceiver turns into a new playlist field. onStart
 * binds the service and registers the three receivers, and onStop unbinds, unregisters them and
 * saves the playlist. Context menu entries carry a group ID that picks the action and an item ID
 * that holds the list position. Track info is shown in two steps: a loading dialog whose
 * preparation starts a background task, then a dialog that is filled from the trackInfo fields.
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
import android.content.BroadcastReceiver;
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

public class Radio123491 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one resolver is shared by every instance; onCreate uses it to look up the action
	 * bar's "button_grid" resource.
	 */
	private static ThemeResolver themeResolver = new ThemeResolver();
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once, and it also feeds the
	 * action bar update in onStart and the share text fallback.
	 */
	int themeId = -1;

	/**
	 * Replaced in onStart by PodcastPreferences.getDefaultPlayMode each time the activity becomes
	 * visible.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast is kept so that showMessage replaces the text of the message already on screen
	 * instead of queuing a new toast for each tap.
	 */
	private Toast toast = null;

	/**
	 * The control views are looked up lazily on first use; onStop nulls trackTitle and seekBar so
	 * they are found again in the next visible period.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView artView;
	private TextView trackTitle;
	TextView timeCurrent;
	SeekBar seekBar;
	/**
	 * Added to list adapter positions to turn them into playlist indices, both in the click
	 * handler and in the context menu handlers.
	 */
	private int listOffset;
	/**
	 * Null until the player connection supplies the service, and nulled in onDestroy; almost every
	 * player action checks it first and does nothing without it.
	 */
	AudioService audioService;
	/**
	 * bound is true while the player connection is held; binding is true from the bindService call
	 * until onStop, so onStart does not bind a second time while a connection is pending.
	 */
	boolean bound = false;
	private boolean binding = false;
	/**
	 * These flags gate both the context menu entries in onCreateContextMenu and the matching cases
	 * in onContextItemSelected, so an entry that is not offered is also not acted on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareVisible = false;
	/**
	 * A non-null receiver is registered; onStop unregisters it and nulls it so onStart registers a
	 * fresh one.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * When null, download and delete requests go to the cache service as start-service intents
	 * instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	private Radio123491CacheSyncTask cacheSyncTask;
	/**
	 * Vertical scroll of the track info dialog, saved in the bundle while the dialog is showing
	 * and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are what onPrepareDialog puts in the track info dialog; each is saved
	 * to and restored from the instance state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Restored in onCreate; a true value makes the first playlist load ask for a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being loaded. It is saved under the GettingTrackInfo key, so a
	 * recreated activity knows a load was under way.
	 */
	AudioItem pendingTrackInfoItem;
	private View trackInfoView;
	TrackInfoTask trackInfoTask;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing so that it
	 * can be saved and put back on recreation.
	 */
	String statusText;
	Playlist playlist;
	AudioCache pendingTask;
	boolean cacheBound;
	/**
	 * Runnables posted here from onPrepareDialog run after dialog preparation returns, on the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	boolean blinkVisible = false;
	/**
	 * When true, the next refreshList may start track 0 and then clears the flag; onCreate always
	 * resets it to false.
	 */
	boolean pendingPlaylistSync;
	/**
	 * True when the track resources describe a playlist that the playlist manager must expand; it
	 * decides between the manager path and building the list directly.
	 */
	private boolean playlistExpandable;
	/**
	 * Set true when a configuration change retains state and reset to false on every pause.
	 */
	private boolean retainingConfig;
	/**
	 * The display rotation recorded at the end of onCreate; -1 if no display was returned.
	 */
	private int rotation = -1;

	/**
	 * Builds the share and listening text. For example, title "Song", album "A", year "1999" and
	 * no artist give "Song (A, 1999)". When item.showsUri() is true, item.getUri() is appended after a space.
	 */
	private String buildListeningText(AudioItem item) {
		String listeningText = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				String subtitle = "";
				// Album, artist and year are joined with ", " in that order, skipping any that are
				// empty; for example artist "B" and year "2001" with no album give " (B, 2001)".
				if (hasAlbum || hasArtist || hasYear) {
					subtitle = " (";
					if (hasAlbum) {
						subtitle += album;
						if (hasArtist) {
							subtitle += ", " + artist;
						}
						if (hasYear) {
							subtitle += ", " + year;
						}
					}
					else if (hasArtist) {
						subtitle += artist;
						if (hasYear) {
							subtitle += ", " + year;
						}
					}
					else if (hasYear) {
						subtitle += year;
					}
					subtitle += ")";
				}
				listeningText = title + subtitle;
				// Only a titled item gets the URI appended; the untitled branch below already uses
				// the URI as the whole text.
				if (item.showsUri()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += item.getUri();
				}
			}
			else {
				// An item with no title falls back to item.getUri(). A null item leaves the text empty,
				// and it still goes through listening_to.
				String location = item.getUri();
				if (location != null && location.length() > 0) {
					listeningText = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, listeningText);
	}

	/**
	 * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
	 * telephony for ringtones. Only when all pass is SetRingtoneService started with the item, the
	 * folder and the sound type. An invalid position leaves audioItem null and gives the
	 * could-not-get-item toast.
	 */
	private void setAsSound(int position, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					}
					else {
                        // hasTelephony() is true when no TelephonyManager is returned. Only devices
                        // that report PHONE_TYPE_NONE are refused a ringtone.
                        if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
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
			// getSoundTypeName throws for any type other than the three RingtoneManager constants;
			// every caller in this class passes one of those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager replies with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
	 * PlaylistManagerReceiver answers the second by expanding. Callers pass 24 * 60 * 60 * 1000 =
	 * 86,400,000 ms, one day, or 0 when track info was in use.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.action.LOAD", null,
				this, Radio123491_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123491_playlist.json");
		loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * The adapter is created once and afterwards only given the new playlist, so the ListView
	 * keeps its adapter across reloads.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123491));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Scroll position comes from the values saveListState wrote; with nothing stored, both
			// default to 0 and the list opens at its top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// && binds tighter than ||, so track 0 starts when the service is idle, or when it has
			// a current track from another playlist.
			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean serviceTrackValid = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.hasCurrentTrack() && !serviceTrackValid) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track selected in it.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing if either the service or the new playlist is missing.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			// A service with no playlist gets newPlaylist as it is, without copying the player
			// state.
			if (serviceList != null) {
				Playlist.getMatchThreshold();
				// When serviceList.isIdentical(playlist) is true, no position is moved; newPlaylist still
				// takes the service's state from audioService.getPlayerState() and is handed over.
				if (!serviceList.isIdentical(playlist)) {
					// This early return skips setPlaylist and notifyPlaylistChanged, so the service is
					// not handed newPlaylist.
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int position = serviceList.getCurrentIndex();
					// The stored position is trusted only if it is set and its item matches
					// audioService.getCurrentItem(). Otherwise the item is looked up in newPlaylist, first by
					// the item, then by item.getUri().
					if (position == -1 || !AudioItem.areEqual(serviceList.getItem(position), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							position = newPlaylist.indexOf(serviceItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							position = -1;
						}
					}
					// If the lookup fails, position stays -1 and the isValidIndex(position) guard leaves
					// newPlaylist's own selection untouched.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

    /**
     * Changes the mode on the local playlist and on the service's playlist, then stores its name
     * under PLAYLIST_MODE; commit writes synchronously. Menu callers pass a null message so that
     * no toast appears.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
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
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Unlike setPlaylistMode, the repeat mode goes to the service itself rather than to the
     * service's playlist, and is stored under REPEAT_MODE.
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
			showMessage(message);
		}
	}

	/**
	 * Empty or null messages are ignored; otherwise the shared toast's text is replaced and shown
	 * again.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown only when the service is playing this very playlist; while another playlist
	 * plays, this screen shows play. Exactly one of the two buttons is visible.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThisPlaylist) {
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
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for it
	 * exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The list adapter must already be set, since the item is read from it by position. The
	 * service is given this playlist with autoplay off and told to play the index. trackTitle is
	 * cleared so refreshPlayerUi looks the view up again and rewrites the title. An unbound
	 * activity binds with the same intent, and a bound one refreshes at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitle = null;
			if (!bound) {
				binding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlayerUi();
			}
		}
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		updatePlayButtons(false);
		if (controlsFader != null) {
			controlsFader.startBlinking();
		}
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		clearCacheState();
		cacheSyncTask = new Radio123491CacheSyncTask();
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

	/** Releases the cache service held here, after cancelling the cache state task that needs it. */
	void releaseCacheService() {
		clearCacheState();
		audioCacheService = null;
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
	 * The time view is looked up lazily and the text is dropped if the layout has no such view.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Maps each RingtoneManager type to its display string, for example TYPE_ALARM to alarm_sound,
	 * and rejects any other value.
	 */
	private String getSoundTypeName(int type) {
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
	 * statusText is recorded before the view lookup, so the text survives into the saved state
	 * even if no title view exists.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * The built shell carries only folder, modes and owner. It is handed over through the
	 * manager's static setCurrentPlaylist, and the intent names the four track array resources to
	 * fill it from. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
	 * hides it. If the build returns null, a toast is shown and the current list is refreshed
	 * instead.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio123491_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setFolder("Radio123491/radio_playlist_341670_283381_123491")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Radio123491_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123491_track_files);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123491_track_titles);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123491_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123491_track_types);
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
					"Radio123491_playlist.json");
			expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Priority is the local playlist's mode, then the service's, then SEQUENTIAL.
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
	 * Stores the first visible row and its pixel top; for example row 12 scrolled 30 px out of
	 * view gives listIndex 12 and listTop -30, which refreshList passes to setSelectionFromTop.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int listTop = listView == null ? 0 : listView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// Player state and current index are written only when a playlist exists; the list
				// position is written either way.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever either side is missing; otherwise the two playlists must be the same
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Text priority: the service's title (unless it is no_track) plus item.getUri() when item.showsUri() is
     * true; then the selected playlist item; then listening_to with ActionBarHelper.getTitle(this,
     * themeId).
     */
    private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			// The URI is appended even when the title was empty or equal to no_track, in which
			// case the URI becomes the whole text.
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildListeningText(playlist.getCurrentItem());
		}
		// When no text was built, the share text falls back to the app's action bar title wrapped
		// in listening_to.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

	/*
		Shows the indeterminate progress view in the refresh action. If the menu item does not
		exist yet, the request is remembered and applied when the options menu is created.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	/**
	 * Clearing progressWhenReady as well stops a later onCreateOptionsMenu from putting the
	 * spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshItem;
	private boolean progressWhenReady;
	/**
	 * Decides whether the refresh action stays in the menu; set for expandable playlists and kept
	 * across recreation in the bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * Does nothing unless the service is playing this playlist. The title is only rewritten when
	 * trackTitle is null, as after playTrack or onStop. A value of -1 from getCurrentPosition
	 * shows "0:00".
	 */
	final void refreshPlayerUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
                int duration = audioService.getCurrentPosition();
                if (duration != -1) {
                    setTimeText(TimeFormatter.format(duration));
                } else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrent != null) {
					// Progress ticks are scheduled one second apart only while audioService.isPlaying() is
					// true and the time view exists.
					timeCurrent.postDelayed(progressRunnable, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The connection objects and runnables are built once per activity instance and hold this
	 * activity.
	 */
	private ServiceConnection playerConnection = new Radio123491AudioServiceConnection(this);

	ControlsFader controlsFader = new ControlsFader(new ViewBlinkRunnable(this));

    Runnable progressRunnable = new Radio123491ProgressUpdater(this);

	private ServiceConnection cacheConnection = new Radio123491CacheServiceConnection(this);

	/**
	 * The field playlist is handed over through the manager's static setter before the SAVE intent
	 * is sent; the PLAYLIST_SAVED reply is ignored by the receiver.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.action.SAVE", null,
				this, Radio123491_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123491_playlist.json");
		Radio123491_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Analytics is notified before the superclass handles the key.
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this playlist to the service first, so pressing play switches the service
			// to this screen's list; the index falls back to 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
				    audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					String action = audioService.getPlayAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					String action = audioService.getPauseAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this playlist, it moves the track; otherwise only the
				// local selection moves and the list is redrawn so the highlighted row follows.
				if (isPlayingThisPlaylist()) {
					String action = audioService.getPreviousAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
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
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					String action = audioService.getNextAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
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
			}
            else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the current
                // mode is taken as OFF, so the first tap goes to ONE_TRACK.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int position;
        boolean handled = true;
        // The item ID holds the adapter position that onCreateContextMenu passed, and listOffset
        // is added here to get the playlist index; the group ID picks the action.
        int listItemId = item.getItemId();
        if (listItemId != -1) {
            position = listOffset + listItemId;
		    switch (item.getGroupId()) {
                case 1: {
                    // Groups 1, 2 and 3 are acted on only while the matching flag is on, the same
                    // flags that decide whether onCreateContextMenu adds them.
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }

                case 2: {
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }

                case 3: {
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }

                case 4: {
                    // Shares the chosen row rather than the playing track; a null playlist or item
                    // gives an error toast and no activity is started.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = buildListeningText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                }

                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            boolean isStream = audioItem.getTrackType().isLiveStream();
                            // onPrepareDialog reads pendingTrackInfoItem to start the load, so it
                            // must be set before showDialog.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                    break;
                }

                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Download applies only when audioItem.isDownloadable() is true and audioItem.getTrackType().isLiveStream()
                        // is false. Cases 11 and 12 differ only in the autoplay flag.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent starts the service with the URI and the autoplay extra.
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                }

                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback as
                    // there is for download and delete.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                case 14: {
                    playTrack(position);
                    break;
                }

                case 15: {
                    playTrack(position);
                    break;
                }

                // Pause, stop and the reset below act on the service only when the service's
                // playlist is this one and the chosen row is its current index; otherwise nothing
                // happens.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentItem = isInPlaylist && playlist.isCurrentIndex(position);
						if (isInPlaylist && isCurrentItem) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
                            String action = audioService.getPauseAction();
                            Intent intent = new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                case 17: {
                    if (audioService != null && playlist != null) {
						boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentItem = isInPlaylist && playlist.isCurrentIndex(position);
						if (isInPlaylist && isCurrentItem) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            String action = audioService.getStopAction();
                            Intent intent = new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                // Resets the stored progress of the item's key to 0. If the row is the service's
                // current track, that track is also released first. The list is redrawn only when
                // something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentItem = isInPlaylist && playlist.isCurrentIndex(position);
						if (isInPlaylist && isCurrentItem) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemKey(position), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null){
                            audioCacheService.setProgress(playlist.getItemKey(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // As with downloads, a bound cache service is called directly, and
                            // otherwise a DELETE intent carries the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                }

                // Groups not handled here, and items with ID -1, go to the superclass and its
                // result is returned.
                default: {
			        handled = super.onContextItemSelected(item);
                }
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is filled with the radio layout; with NO_ID the inflated view keeps
		// its own ID. If inflation returns nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (titleView != null) {
					// If ColorParser.parse throws IllegalArgumentException, the title keeps its layout
					// colour.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Only play, pause and stop get this activity as click listener here.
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

		// The theme is looked up only while themeId is still -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;
		// A recreated activity restores the track info state, the title, the refresh flags and the
		// expandable flag from the bundle.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_BUNDLE_KEY);
			this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_BUNDLE_KEY);
			gettingTrackInfo = this.pendingTrackInfoItem != null;
			this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_BUNDLE_KEY);
			this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_BUNDLE_KEY);
			this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_BUNDLE_KEY);
			this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_BUNDLE_KEY);
			this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_BUNDLE_KEY);
			this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_BUNDLE_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_BUNDLE_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_BUNDLE_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
            progressWhenReady = savedInstanceState.getBoolean(SHOW_REFRESH_PROGRESS_BUNDLE_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_BUNDLE_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_BUNDLE_KEY);
        }

		pendingPlaylistSync = false;
		// When the manager is not busy, an expandable playlist is requested with a maximum age of
		// 0 if track info was in use, else one day. A fixed playlist is built straight from the
		// arrays and shown.
		if (!Radio123491_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123491_track_types, R.array.Radio123491_track_files);
			if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			}
			else {
				playlist = new PlaylistExpander(this).setFolder("Radio123491/radio_playlist_341670_283381_123491")
					.setTracks(this, R.array.Radio123491_track_files, R.array.Radio123491_track_titles,
							R.array.Radio123491_track_descriptions, R.array.Radio123491_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
				refreshList(listView);
			}
		}
		else {
            // While the manager is still loading or expanding, its broadcast will deliver the
            // playlist. Only a fresh start needs to work out expandability, since a recreated
            // activity has it in the bundle.
            if (savedInstanceState == null) {
			    needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio123491_track_types, R.array.Radio123491_track_files);
            }
            // The spinner is only requested here; showRefreshProgress defers it until the refresh
            // item exists.
            if (Radio123491_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
		}

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The position includes listOffset, but each entry's item ID is the raw adapter position,
		// because onContextItemSelected adds the offset itself.
		int position = info.position + listOffset;
		// An invalid index or missing playlist leaves the menu with no entries.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
                // The track info entry is added only when the item exists; the header falls back
                // to a generic title otherwise.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
			// The ringtone entry also needs hasTelephony(), which matches the check in setAsSound.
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

	/**
	 * Dialog IDs for showDialog, then the bundle keys used by onSaveInstanceState and onCreate.
	 */
	private static final int DIALOG_FATAL_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;
	private static final String SHOWING_TRACK_INFO_BUNDLE_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_BUNDLE_KEY = "GettingTrackInfo";
	private static final String STATUS_TEXT_BUNDLE_KEY = "StatusText";
	private static final String TRACK_INFO_TITLE_BUNDLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_BUNDLE_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_BUNDLE_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_BUNDLE_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_BUNDLE_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_BUNDLE_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_BUNDLE_KEY = "TrackInfoScrollY";
	private static final String SHOW_REFRESH_PROGRESS_BUNDLE_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_BUNDLE_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_BUNDLE_KEY = "PlaylistIsExpandable";

	@Override
	protected Dialog onCreateDialog(int id) {
    	// The activity's managed dialog machinery calls this once per ID and reuses the dialog, so
    	// values that change per showing are set in onPrepareDialog.
    	Dialog dialog = null;
    	switch (id) {
			case DIALOG_FATAL_ERROR:
				dialog = DialogFactory.create(this);
				break;

			case DIALOG_TRACK_INFO: {
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio123491TrackInfoClickListener(this))
					.setOnCancelListener(new Radio123491TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			}

			case DIALOG_LOADING_TRACK_INFO: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the loading dialog goes to a listener that holds this activity.
				progress.setOnCancelListener(new Radio123491TaskCancelListener(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built now from the current track or selection and handed to the
		// action provider.
		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is true, and any spinner request
		// made before the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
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

        // The track info task is cancelled here and the item reference dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        // The art view's image and background are cleared before the view reference is dropped.
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; any other row starts that track through playTrack.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
		        break;
            }

            case R.id.refresh: {
                // List state is saved before expanding, so the refreshList that follows the
                // expansion scrolls back to the same rows.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }

            // handled stays false here, so ActionBarHelper.handleMenuItem and the superclass also see this
            // item.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }

            // The repeat items count as handled only when a playlist exists; without one the item
            // passes on to the helpers below.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
		// Items not handled in the switch are offered to ActionBarHelper.handleMenuItem and then
		// to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// The scroll position is written on every pause so that refreshList can restore it later.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The track info dialog is filled only while showingTrackInfo is true and its view exists.
		// The title falls back to track_has_no_title. Each of artist, album, year, shoutcast and
		// description shows its heading, line and text when non-empty, and hides all three
		// otherwise.
		if (id == DIALOG_TRACK_INFO) {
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						// The scroll runnable is posted rather than run, so it runs after the
						// dialog has been laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio123491ScrollToRunnable(this, scrollView));
						}
					}
				}
				else {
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
		}
		else if (id == DIALOG_LOADING_TRACK_INFO) {
			// The load route depends on audioItem.getTrackType().isLiveStream() and audioItem.isAsset(). Each route stores its
			// task in trackInfoTask so onDestroy can cancel it.
			final AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				boolean isStream = audioItem.getTrackType().isLiveStream();
				pendingTrackInfoItem = audioItem;
				if (isStream) {
					Radio123491MetadataCallback trackInfoCallback = new Radio123491MetadataCallback(this, audioItem);
					AsyncTrackInfoLoad loadTask = new AsyncTrackInfoLoad(trackInfoCallback);
					trackInfoTask = loadTask;
					loadTask.execute(audioItem.getUri());
				}
				else {
					Radio123491TrackInfoCallback trackInfoCallback = new Radio123491TrackInfoCallback(this, audioItem);
					boolean local = audioItem.isAsset();
					if (local) {
						AssetLoadTask loadTask = new AssetLoadTask(trackInfoCallback);
						trackInfoTask = loadTask;
						String audioPath = null;
						AssetFileDescriptor afd = null;
						try {
							audioPath = audioItem.getUri();
							// Asset items are opened relative to the playlist folder; for example
							// folder "F" and URI "a.mp3" open "F/a.mp3". An empty or null folder
							// leaves the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : "Radio123491/radio_playlist_341670_283381_123491";
							if (folder != null && !"".equals(folder)) {
								audioPath = folder + "/" + audioPath;
							}
							afd = getAssets().openFd(audioPath);
							loadTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio123491ShowTrackInfoRunnable(this, audioItem));
							}
						}
					}
					else {
						RemoteLoadTask loadTask = new RemoteLoadTask(trackInfoCallback);
						trackInfoTask = loadTask;
						loadTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new Radio123491TrackInfoErrorToast(this));
				}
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
		// Only expandable playlists re-sync on restart: an EXPANDED status expands again, a SAVED
		// status loads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Radio123491_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

    /**
     * The ListView's own saved state, taken from the bundle on restore and applied once in
     * onResume, then dropped.
     */
    private Parcelable listState;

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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only records that a configuration change is retaining state; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // The list state is taken from the ListView and put in the bundle for
        // onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO_BUNDLE_KEY, pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_BUNDLE_KEY, showingTrackInfo);
		// The scroll offset is recorded only while the track info dialog is showing; otherwise the
		// key is absent and onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_BUNDLE_KEY, trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE_BUNDLE_KEY, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_BUNDLE_KEY, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_BUNDLE_KEY, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_BUNDLE_KEY, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_BUNDLE_KEY, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_BUNDLE_KEY, trackInfoDescription);
		savedInstanceState.putBoolean(SHOW_REFRESH_PROGRESS_BUNDLE_KEY, progressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_BUNDLE_KEY, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE_BUNDLE_KEY, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT_BUNDLE_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binding starts only if neither bound nor already binding; PLAYER_TYPE is passed as 3 as
		// in the play button intent.
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, which onStop
		// guarantees after every stop.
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Refreshes the controls at once in case the service is already connected.
		refreshPlayerUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio123491_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding clears both flags, so the next onStart binds again.
		if (bound) {
			unbindService(playerConnection);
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
		// Cached views are dropped so they are looked up again, and any refresh spinner is hidden.
		trackTitle = null;
		seekBar = null;
        hideRefreshProgress();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Turns the playlist manager's replies into a new playlist on the activity it holds, and is
	 * registered only between onStart and onStop.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio123491 radio;

		public PlaylistManagerReceiver(Radio123491 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, so it compares the service's
                // list with the old playlist; a service with no playlist counts as playing this
                // one.
                boolean isPlayingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
                // Repeat is forced to OFF on the loaded playlist, while the shuffle mode is read
                // from the old playlist before the field is replaced.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode shuffleMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio123491_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(shuffleMode);
					radio.syncServicePlaylist(radio.playlist);
				    radio.refreshList(radio.getListView());
					// The loaded playlist is saved again, handed to the service if it was playing
					// the old list, and the controls are refreshed; a paused service on this
					// playlist restarts the blinking.
					radio.savePlaylist();
					if (isPlayingThisPlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
					radio.refreshPlayerUi();
					if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
						if (radio.controlsFader != null) {
							radio.controlsFader.startBlinking();
						}
					}
                }
			} else if ("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to building the playlist by expansion.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode shuffleMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio123491_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(shuffleMode);
					radio.syncServicePlaylist(radio.playlist);
				    radio.refreshList(radio.getListView());
					if (isPlayingThisPlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
                }
                // The spinner is hidden even when the manager returned no playlist.
                radio.hideRefreshProgress();
            }
            else if ("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev283381.app341670.Radio123491.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
                if (errorName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING is acted on, by hiding the
                    // spinner.
                    PlaylistStatus error = PlaylistStatus.valueOf(errorName);
                    switch (error) {
                        case ERROR_EXPANDING:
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
	 * Registered in onStart for the ringtone set and error actions and unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio123491 radio;

		public SetRingtoneReceiver(Radio123491 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Updates the controls from player broadcasts, but only while the service is playing this
	 * activity's playlist; every other broadcast is ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio123491 radio;

		public AudioServiceReceiver(Radio123491 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			if (radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                    switch (PlayerState.valueOf(stateName)) {
                        // On stop, the seek bar, time and buttons are reset and the blinking ends
                        // with the time shown; the title is blanked unless it already reads
                        // no_track.
                        case Stopped:
                            if (radio.seekBar == null) {
                                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
							radio.setTimeText("0:00");
                            radio.updatePlayButtons(false);
							if (radio.controlsFader != null && radio.timeCurrent != null) {
								radio.controlsFader.stopBlinking();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}

							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
							break;

						// While preparing, the pause button is shown at once and the title is
						// taken from the service before any position arrives.
						case Preparing:
							if (radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}
                            radio.updatePlayButtons(true);
							if (radio.controlsFader != null && radio.timeCurrent != null) {
								radio.controlsFader.stopBlinking();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
							if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
							break;

						// refreshPlayerUi rewrites the time and, while playing, posts the
						// one-second progress tick.
						case Playing:
							radio.refreshPlayerUi();
							radio.updatePlayButtons(true);
							if (radio.controlsFader != null && radio.timeCurrent != null) {
								radio.controlsFader.stopBlinking();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
							break;

						case Paused:
							radio.updatePlayButtons(false);
							if (radio.controlsFader != null) {
								radio.controlsFader.startBlinking();
							}
							break;

						default:
							break;
                    }
                    // The list is redrawn after every state change so its rows reflect the new
                    // player state.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is updated only if it has already been looked up, but the time
					// text is always updated; a missing position extra counts as 0.
					if (radio.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setTimeText(TimeFormatter.format(position));
					}
					else {
						int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(position));
                    }
                }
				else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While the service is stopped, any other text
					// blanks the title unless it already reads no_track, as the Stopped case does.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = radio.getString(R.string.no_track);
					}
					else if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped) {
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
					radio.setTrackTitle(nowPlaying);
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
					// A non-null error message replaces the title text.
					String errorArg = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
					if (errorArg != null) {
						radio.setTrackTitle(errorArg);
					}

				}
            }
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio123491 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

}
