/*
 * Runs a playlist screen for a radio or audio list, with play, pause and stop controls, and drives
 * two services: the player (AudioService) and the download cache (AudioCacheService). Playback and
 * cache commands go out as startService intents or as direct calls on the connected service
 * objects, and player, ringtone and playlist-manager events come back through three broadcast
 * receivers. onStart binds the player and registers those receivers, and onStop unbinds and
 * unregisters them. The playlist is either built at once from resource arrays or loaded or
 * expanded by Radio123503_PlaylistManager. The playlist, audioService and audioCacheService fields
 * are shared by every handler, and most handlers check each of them for null first. Track info
 * flows through pendingTrackInfoItem, then progress dialog 3, which starts a loader, and finally
 * the trackInfo* strings that dialog 2 shows.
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
import android.net.Uri;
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
 * A list activity whose rows are playlist tracks; it is also the click listener for the inflated
 * transport buttons, and all its callbacks run on the main thread.
 */
public class Radio123503 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One resolver shared by every instance; onCreate uses it to resolve the "button_grid"
	 * resource for the action bar.
	 */
	private static ThemeResolver themeResolver = new ThemeResolver();
	/**
	 * -1 means no theme resolved yet; onCreate fills it from ActionBarHelper, and the share text
	 * fallback uses it to get the action bar title.
	 */
	int themeId = -1;
	/**
	 * Inflated once when dialog 2 is first created and reused by onPrepareDialog and
	 * onSaveInstanceState; it stays null until then.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, saved as TrackInfoScrollY so a recreated dialog
	 * can return to the same spot.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings hold the last loaded track info. They are saved and restored with instance
	 * state, and dialog 2 shows a section only for each string that is non-empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private static boolean sFirstRun = true;
	/**
	 * The item whose info is being fetched. Context group 6 sets it, dialog 3 reads it, and it is
	 * saved as GettingTrackInfo. A restored non-null value makes onCreate reload the playlist with
	 * a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The playlist shown in the list; it is null until built or loaded. playTrack and the play
	 * button hand this same object to the player with setPlaylist.
	 */
	Playlist playlist;
	/**
	 * Null until the player service is connected and again after onDestroy. The prev and next
	 * paths use it only after isPlayingThisPlaylist, which already requires it to be non-null.
	 */
	AudioService audioService;
	/**
	 * When this is null, the download, delete and cancel actions fall back to intents to
	 * AudioCacheService, or do nothing.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Mirrors the text last given to setTrackTitle, so it survives recreation under StatusText.
	 */
	String statusText;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The running track info loader; onDestroy cancels it and clearTrackInfoTask forgets it.
	 */
	TrackInfoTask trackInfoTask;
	private Radio123503CacheSyncTask cacheSyncTask;
	/**
	 * When true, the next refreshList that has both a playlist and a player may start track 0, and
	 * then clears the flag.
	 */
	boolean restoreListPending;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then applies it.
	 */
	private boolean progressActionPending;
	/**
	 * Whether the track arrays need the playlist manager's load and expand path rather than a
	 * direct build.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether the refresh action stays in the options menu.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to show its fields; onPrepareDialog fills them
	 * only then.
	 */
	boolean showingTrackInfo;
	AudioCache pendingTask;
	/**
	 * One Toast reused by showToast, so a new mode message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceBound marks a live connection to the player. bindRequested blocks a second
	 * bindService while a bind is pending; onStop resets both only when bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These share and sound flags are constants in this code. They decide which context menu
	 * entries exist and whether the share action provider is used.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Each receiver field is null while unregistered, and onStart and onStop test that to register
	 * or unregister exactly once.
	 */
	private Radio123503AudioServiceReceiver audioReceiver;
	private Radio123503SetRingtoneReceiver ringtoneReceiver;
	private Radio123503PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created with the activity on the main thread; it posts the fallback and error runnables
	 * after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * List view scroll state: written in onSaveInstanceState, read back in onRestoreInstanceState
	 * and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Added to list-view positions to get playlist indices in the click and context menu handlers.
	 */
	private int listOffset;
	/**
	 * Display rotation read at the end of onCreate; -1 before that.
	 */
	private int rotation = -1;
	private ServiceConnection playerConnection = new Radio123503AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio123503CacheServiceConnection(this);
	/**
	 * Blinks the controls through the blink task; restorePausedState starts the blinking.
	 */
	ControlsFader controlsFader = new ControlsFader(new Radio123503BlinkTask(this));
	boolean cacheBound;
	/**
	 * Posted with a 1000 ms delay by updateNowPlaying while the player is playing.
	 */
	Runnable progressUpdater = new Radio123503ProgressUpdater(this);

	/**
	 * Builds share text: the title with a bracketed artist, album and year, plus the URI when the
	 * item asks for it, all passed through the listening_to string. Example: title "Song", artist
	 * "A", no album, year "1999" gives "Song (A, 1999)". A null item still yields the format
	 * string applied to "".
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if(item != null) {
			description = item.getTitle();
			// An untitled item is described by its URI alone, or by "" when there is none; artist,
			// album and year are then ignored.
			if(description == null || description.length() <= 0) {
				description = item.getUri();
				if(description != null && description.length() > 0) {
					description = item.getUri();
				}
				else {
					description = "";
				}
			}
			else {
				String artist = item.getArtist();
				String albumName = item.getAlbum();
				String released = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = albumName != null && albumName.length() > 0;
				boolean hasYear = released != null && released.length() > 0;
				// The brackets appear only when at least one of the three fields is present, with
				// ", " between the fields that exist in the order artist, album, year.
				if(hasArtist || hasAlbum || hasYear) {
					description += " (";
					if(hasArtist) {
						description += artist;
						if(hasAlbum) {
							description += ", " + albumName;
						}

						if(hasYear) {
							description += ", " + released;
						}
					}
					else if(hasAlbum) {
						description += albumName;
						if(hasYear) {
							description += ", " + released;
						}
					}
					else if(hasYear) {
						description += released;
					}

					description += ")";
				}

				// showsUri adds the URI after a single space, or alone if the description is still
				// empty.
				if(item.showsUri()) {
					if(description.length() > 0) {
						description += " ";
					}

					description += item.getUri();
				}
			}
		}

		// The formatted string is applied in every case, including an empty description.
		description = this.getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * type is a RingtoneManager type: TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. Any other
	 * value makes getTypeLabel throw when a toast needs the label.
	 */
	private void setAsRingtone(int position, int type) {
		// Only the "mounted" state of external storage is accepted; read-only media falls to the
		// error toast as well.
		String state = Environment.getExternalStorageState();
		if("mounted".equals(state)) {
			if(this.playlist != null) {
				AudioItem item = null;
				if(this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				}

				if(item != null) {
					// Live streams are refused with a message built from the type label, so an
					// unknown type would throw here.
					if(item.getTrackType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if(!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// SetRingtoneService does the copy and registration with the item, its
						// folder and the type. Success or failure comes back as a RINGTONE_SET or
						// ERROR broadcast to ringtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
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
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Asks the playlist manager to read Radio123503_playlist.json. The callers here pass
	 * 86,400,000 ms (24 hours) or 0 as the max age, and the result comes back as a
	 * playlist-manager broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.action.LOAD", (Uri)null, this, Radio123503_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123503_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Shows this.playlist by creating the adapter on the first call and swapping its playlist
	 * after that. It then restores the scroll from the listIndex and listTop values written by
	 * savePlaybackPosition, and handles a pending list restore.
	 */
	void refreshList(ListView listView) {
		if(listView != null) {
			if(this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio123503);
				this.setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// Both values default to 0, so with no saved data the list opens at its top.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int listRow = prefs.getInt("listIndex", 0);
				int listOffset = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listRow, listOffset);
			}

			// If the player is idle, or holds a track from another playlist, track 0 of this list
			// starts. The flag is cleared whether or not anything was started.
			if(this.restoreListPending && this.playlist != null && this.audioService != null) {
				Playlist audioPlaylist = this.audioService.getPlaylist();
				boolean samePlaylist = this.playlist.isSamePlaylist(audioPlaylist);
				if(this.audioService.isIdle() || this.audioService.hasCurrentTrack() && !samePlaylist) {
					this.playTrack(0);
				}

				this.restoreListPending = false;
			}

		}
	}

	/**
	 * Applies the mode to the local playlist and to the player's playlist, which may be a
	 * different object. It then stores the enum name as PLAYLIST_MODE in the shared AudioActivity
	 * preferences, and a null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if(this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}

		Playlist audioPlaylist = null;
		if(this.audioService != null) {
			audioPlaylist = this.audioService.getPlaylist();
		}

		if(audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				// commit writes synchronously, so the stored mode is on disk before the toast
				// appears.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if(toastMessage != null && toastMessage.length() > 0) {
			this.showToast(toastMessage);
		}

	}

	/**
	 * Same steps as setPlaylistMode for repeat, with the order service first, then playlist, and
	 * the key REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if(this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if(this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(toastMessage != null && toastMessage.length() > 0) {
			this.showToast(toastMessage);
		}

	}

	/**
	 * Creates the Toast lazily with empty text, then replaces its text on each call, so a quick
	 * second message overwrites the first.
	 */
	private void showToast(String toastMessage) {
		if(toastMessage != null && toastMessage.length() > 0) {
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(this.toast != null) {
				this.toast.setText(toastMessage);
				this.toast.show();
			}
		}

	}

	/**
	 * The pause button shows only while playing and when the player holds this playlist; otherwise
	 * the play button shows. Buttons are looked up lazily because onCreate may have found none.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && this.isPlayingThisPlaylist();
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			if(showPause) {
				this.playButton.setVisibility(View.GONE);
			}
			else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			if(showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * True only when the cache service is connected, the URI is non-empty, and a file exists at
	 * the path the service maps it to.
	 */
	boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Moves the local cursor, gives this playlist to the player with autoplay off, and sends the
	 * play action with TRACK_INDEX. It then binds if needed or refreshes the now-playing display.
	 */
	private void playTrack(int index) {
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		// The item comes from the list adapter, so refreshList must already have set one; a null
		// item or a missing player skips the rest.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
		if(item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.notifyPlaylistChanged();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Clearing the cached title view makes updateNowPlaying fetch and set the new
			// now-playing text.
			this.trackTitleView = null;
			// When not bound, the same play intent is used to bind, and bindRequested stops
			// onStart from binding a second time.
			if(!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				this.updateNowPlaying();
			}

		}
	}

	/**
	 * Installs a freshly loaded playlist in the player while keeping the playing position. It does
	 * nothing if the player's playlist is another list entirely, unless that playlist is identical
	 * to this.playlist. The player's state is copied onto the new list before it is handed over.
	 */
	void adoptPlaylist(Playlist newList) {
		if(this.audioService != null && newList != null) {
			Playlist audioPlaylist = this.audioService.getPlaylist();
			if(audioPlaylist != null) {
				Playlist.getMatchThreshold();
				// Position matching runs only when the player's list is not identical to the shown
				// one; otherwise only the state is copied.
				if(!audioPlaylist.isIdentical(this.playlist)) {
					if(!audioPlaylist.isSamePlaylist(newList)) {
						return;
					}

					// The player playlist's own index is kept when it still points at the player's
					// current item. Otherwise the item is searched in newList by equality, then by
					// URI. Example: index 4 holds a different item, and the current item's URI
					// sits at row 2 of newList, so row 2 becomes current.
					int playingIndex = audioPlaylist.getCurrentIndex();
					if(playingIndex == -1 || !AudioItem.areEqual(audioPlaylist.getItem(playingIndex), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if(item != null) {
							playingIndex = newList.indexOf(item);
							if(playingIndex == -1) {
								playingIndex = newList.indexOfUri(item.getUri());
							}
						}
						else {
							playingIndex = -1;
						}
					}

					// An index of -1 or one out of range leaves newList's current index unchanged.
					if(newList.isValidIndex(playingIndex)) {
						newList.setCurrentIndex(playingIndex);
					}
				}

				PlayerState state = this.audioService.getPlayerState();
				newList.setPlayerState(state);
			}

			this.audioService.setPlaylist(newList);
			this.audioService.notifyPlaylistChanged();
		}

	}

	/**
	 * Looks up the time view once and then reuses it; onStop does not clear this reference.
	 */
	void setTimeText(String timeText) {
		if(this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.currentTimeView != null) {
			this.currentTimeView.setText(timeText);
		}

	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState() {
		this.updatePlayPauseButtons(false);
		if(this.controlsFader != null) {
			this.controlsFader.startBlinking();
		}

	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState() {
		this.clearCacheState();
		this.cacheSyncTask = new Radio123503CacheSyncTask();
		this.cacheSyncTask.radio = this;
		this.cacheSyncTask.execute();
	}

	/** Cancels the cache state task, which needs the cache service. */
	void clearCacheState() {
		if(this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

	}

	/** Forgets the track info loader and its item once it has finished or been cancelled. */
	void clearTrackInfoTask() {
		this.trackInfoTask = null;
		this.pendingTrackInfoItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll() {
		this.trackInfoScrollY = 0;
	}

	/**
	 * Types are RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Any other value
	 * throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * Also records the text in statusText, so it is saved with instance state even if the view is
	 * missing.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if(this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}

		if(this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}

	}

	/**
	 * Builds an empty playlist with the folder and modes, stores it as the manager's current
	 * playlist, and sends EXPAND with the track resource array ids. The manager saves the result
	 * to the JSON file and reports back by broadcast. The refresh spinner shows until
	 * hideRefreshProgress runs.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Radio123503_PlaylistManager.class);
		Playlist playlist = (new PlaylistExpander(this)).setFolder("Radio123503/radio_playlist_341670_283381_123503").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
		if(playlist != null) {
			// The manager gets the playlist through this static setter, so it must be set before
			// startService.
			Radio123503_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123503_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123503_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123503_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123503_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123503_playlist.json");
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else {
			// If the builder returns null, the current list is redrawn with what it already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}

	}

	/**
	 * Takes the mode from the local playlist, else from the player, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode playbackMode = null;
		if(playbackMode == null) {
			if(this.playlist != null) {
				playbackMode = this.playlist.getPlaylistMode();
			}
			else if(this.audioService != null) {
				playbackMode = this.audioService.getPlaylistMode();
			}
			else {
				playbackMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playbackMode;
	}

	/**
	 * Stores the list's scroll as the first visible row and that row's pixel top. Example: row 7
	 * first, with its top 12 px above the list, stores listIndex 7 and listTop -12, which
	 * refreshList passes to setSelectionFromTop. It also stores the player state name and current
	 * track when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int index = this.getListView().getFirstVisiblePosition();
		View firstRow = this.getListView().getChildAt(0);
		// An empty list has no child row, so the offset falls back to 0.
		int top = firstRow == null?0:firstRow.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}

	}

	/**
	 * True only when both the player and a local playlist exist and the player's playlist counts
	 * as the same playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThis = false;
		if(this.audioService != null && this.playlist != null) {
			Playlist audioPlaylist = this.audioService.getPlaylist();
			playingThis = this.playlist.isSamePlaylist(audioPlaylist);
		}

		return playingThis;
	}

	/**
	 * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE means no
	 * phone radio.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony;
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		else {
			hasTelephony = true;
		}

		return hasTelephony;
	}

	/**
	 * Builds the share text from the player's now-playing text when it has a track, else from the
	 * local current item. If both give nothing, it uses the action bar title, all inside
	 * listening_to.
	 */
	private Intent buildShareIntent() {
		String description = "";
		if(this.audioService != null && this.audioService.hasCurrentTrack()) {
			String nowPlaying = this.audioService.getNowPlayingText();
			if(nowPlaying != null && nowPlaying.length() > 0) {
				String noTrackString = this.getString(R.string.no_track);
				// A now-playing text equal to the no_track string is left out, so the URI, if any,
				// becomes the whole text.
				if(!nowPlaying.equals(noTrackString)) {
					description = this.getString(R.string.listening_to, nowPlaying);
				}
			}

			AudioItem currentItem = this.audioService.getCurrentItem();
			if(currentItem != null) {
				if(currentItem.showsUri()) {
					if(description.length() > 0) {
						description += " ";
					}

					description += currentItem.getUri();
				}
			}
		}
		else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = this.playlist.getCurrentItem();
			description = this.describeItem(currentItem);
		}

		if(description.length() == 0) {
			description = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}

		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", description);
		return shareIntent;
	}

	/**
	 * If the refresh menu item doesn't exist yet, the request is remembered and
	 * onCreateOptionsMenu starts the spinner once it does.
	 */
	private void showRefreshProgress() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressActionPending = false;
		}
		else {
			this.progressActionPending = true;
		}

	}

	/**
	 * A null action view brings back the plain refresh icon, and the pending flag is cleared so a
	 * later menu rebuild doesn't restart the spinner.
	 */
	final void hideRefreshProgress() {
		if(this.refreshMenuItem != null) {
			View actionView = null;
			this.refreshMenuItem.setActionView(actionView);
		}

		this.progressActionPending = false;
	}

	/**
	 * Updates the title, time and buttons only when the player holds this playlist. The title is
	 * set only when the title view reference was cleared by playTrack or onStop, or never looked
	 * up.
	 */
	final void updateNowPlaying() {
		if(this.audioService != null && this.isPlayingThisPlaylist()) {
			if(this.audioService.hasCurrentTrack()) {
				if(this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}

				int position = this.audioService.getCurrentPosition();
				// A position of -1 shows "0:00"; any other value goes through TimeFormatter.
				if(position != -1) {
					this.setTimeText(TimeFormatter.format(position));
				}
				else {
					this.setTimeText("0:00");
				}

				// The progress updater is posted on the time view, which must already exist;
				// without it no update is scheduled.
				if(this.audioService.isPlaying() && this.currentTimeView != null) {
					this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
				}
			}
			else {
				this.setTimeText("0:00");
			}

			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}

	}

	/**
	 * The playlist is handed over through the static setter before the SAVE intent is sent,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.action.SAVE", (Uri)null, this, Radio123503_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123503_playlist.json");
		Radio123503_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play, pause and stop are sent to the player service. Prev and
	 * next go to the service when it holds this playlist, and otherwise move the local cursor. The
	 * shuffle box toggles the mode, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then
	 * back to OFF, each with a toast.
	 */
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			Intent intent;
			if(id == R.id.play) {
				if(this.audioService != null) {
					// The player gets this playlist before the play intent, so play always starts
					// this list at its current index, or 0 with no playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.notifyPlaylistChanged();
					intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			}
			else if(id == R.id.pause) {
				if(this.audioService != null) {
					intent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if(id == R.id.stop) {
				if(this.audioService != null) {
					intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if(id == R.id.prev) {
				// Here isPlayingThisPlaylist guarantees audioService is non-null.
				if(this.isPlayingThisPlaylist()) {
					intent = new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass());
					this.startService(intent);
				}
				else if(this.playlist != null) {
					// Without the player, only the cursor moves, and notifyDataSetChanged redraws
					// the rows so the highlighted current track follows it.
					this.playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				if(this.isPlayingThisPlaylist()) {
					intent = new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass());
					this.startService(intent);
				}
				else if(this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				PlaylistMode playbackMode = this.getPlaybackMode();
				if(playbackMode == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = this.playlist != null?this.playlist.getRepeatMode():RepeatMode.OFF;
				switch(repeatMode) {
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * The menu item id carries the list position set in onCreateContextMenu, and listOffset turns
	 * it into a playlist index; the group id picks the action. Every handled group returns true
	 * even when its guard skips the action. Unknown groups and an id of -1 go to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		String description;
		int index = item.getItemId();
		if(index != -1) {
			index += this.listOffset;
			Intent intent;
			switch(item.getGroupId()) {
				// Groups 1 to 3 map to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Each one
				// acts only when its option is enabled.
				case 1:
					if(this.ringtoneEnabled) {
						this.setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if(this.notificationEnabled) {
						this.setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if(this.alarmEnabled) {
						this.setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Share is sent as a plain-text SEND intent built from describeItem for the chosen
				// row.
				case 4:
					intent = null;
					if(this.shareEnabled) {
						if(this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(index);
							if(audioItem != null) {
								description = this.describeItem(audioItem);
								if(description.length() == 0) {
									description = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
								}

								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", description);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if(intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				// Only records the item and opens progress dialog 3; onPrepareDialog for dialog 3
				// starts the actual loader.
				case 6:
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							this.pendingTrackInfoItem = audioItem;
							this.showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 download a non-stream, downloadable item, with autoplay on for
				// 11 and off for 12. They call the cache service directly when connected,
				// otherwise they start it with a DOWNLOAD intent.
				case 11:
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.downloadFile(audioItem.getUri(), false, true);
							}
							else {
								intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
					break;
				case 12:
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.downloadFile(audioItem.getUri(), false, false);
							}
							else {
								intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				// Cancelling needs a connected cache service; without one nothing happens.
				case 13:
					if(this.playlist != null && this.audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Groups 14 and 15 both just play the chosen index.
				case 14:
					this.playTrack(index);
					break;
				case 15:
					this.playTrack(index);
					break;
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the player holds.
				case 16:
					if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoPlay(false);
						intent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
						this.startService(intent);
					}
					break;
				case 17:
					if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoPlay(false);
						intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
						this.startService(intent);
					}
					break;
				// Resets the stored playback progress of the row's key to 0. If that row is the
				// player's current track, the player first releases it. The rows are redrawn only
				// if something was reset.
				case 18:
					if(this.audioService != null && this.playlist != null) {
						boolean cacheCleared;
						if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
							this.audioService.notifyPlaylistChanged();
							this.audioService.setAutoPlay(false);
							this.audioService.releaseCurrentTrack();
							if(this.audioCacheService != null) {
								description = this.playlist.getItemKey(index);
								this.audioCacheService.setProgress(description, 0);
							}

							cacheCleared = true;
						}
						else if(this.audioCacheService != null) {
							description = this.playlist.getItemKey(index);
							this.audioCacheService.setProgress(description, 0);
							cacheCleared = true;
						}
						else {
							cacheCleared = false;
						}

						if(cacheCleared) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file, directly or through a DELETE intent when the cache
				// service isn't connected.
				case 19:
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null) {
							if(this.audioCacheService != null) {
								this.audioCacheService.deleteCachedFile(audioItem.getUri());
							}
							else {
								intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								this.startService(intent);
							}
						}
					}
					break;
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

	/**
	 * Builds the screen, restores saved dialog and status state, then gets a playlist. When the
	 * manager is idle, an expandable list is loaded from the saved JSON, or a plain one is built
	 * from resource arrays and shown. When the manager is busy, its result is awaited and the
	 * spinner shows if it is expanding.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		// The controls stub may be missing from the layout; then no controls are inflated and the
		// button lookups below find nothing.
		ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated controls keep their layout's own id.
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if(controls == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if(trackTitle != null) {
					// ColorParser may throw IllegalArgumentException; the title then keeps its
					// layout color.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ignored) {
						;
					}
				}
			}
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if(this.stopButton == null) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}

		if(this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if(this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		View frosting = this.findViewById(R.id.background_frosting);
		if(frosting != null) {
			// ARGB 0x7F333333 is dark gray at about half opacity (127 of 255).
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean needUpdateTrackInfo = false;
		if(savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A loader that was running when the activity was destroyed counts as pending info,
			// which forces a fresh load below.
			if(this.pendingTrackInfoItem != null) {
				needUpdateTrackInfo = true;
			}

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared here; refreshList acts on it only after something sets it again.
		this.restoreListPending = false;
		if(!Radio123503_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123503_track_types, R.array.Radio123503_track_files);
			if(this.playlistExpandable) {
				this.needRefreshAction = true;
				// With the track info dialog open or its data pending, a max age of 0 is passed;
				// otherwise 86,400,000 ms (24 hours).
				this.loadPlaylist(this.showingTrackInfo || needUpdateTrackInfo?0L:86400000L);
			}
			else {
				// A list with no expandable tracks is built from the four resource arrays and
				// shown at once.
				this.playlist = (new PlaylistExpander(this)).setFolder("Radio123503/radio_playlist_341670_283381_123503").setTracks(this, R.array.Radio123503_track_files, R.array.Radio123503_track_titles, R.array.Radio123503_track_descriptions, R.array.Radio123503_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
				this.refreshList(listView);
			}
		}
		else {
			// After recreation the saved flags already hold these values, so they are computed
			// only on a fresh start.
			if(savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123503_track_types, R.array.Radio123503_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			if(Radio123503_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// With STREAM_MUSIC the volume keys change media volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);
		// getDefaultDisplay can return null here, in which case rotation stays -1.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}

	}

	/**
	 * The menu item id is the raw list position; onContextItemSelected adds listOffset. Track info
	 * is offered only when the row's item exists. A ringtone entry also needs a phone radio, and
	 * nothing is added for an invalid index.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + this.listOffset;
		if(this.playlist != null && this.playlist.isValidIndex(index)) {
			AudioItem item = this.playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(this.ringtoneEnabled && this.hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * Each dialog is created once per id. Dialog 2 keeps its content view in trackInfoView for
	 * onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose cancel listener ends the
	 * loading.
	 */
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch(dialogId) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio123503TrackInfoClickListener(this)).setOnCancelListener(new Radio123503TrackInfoCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio123503CancelLoadListener(this));
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}

		return dialog;
	}

	/**
	 * Builds the menu from two resources. The share entry becomes a share provider or is removed,
	 * and refresh is kept only when needRefreshAction is set, picking up a spinner requested
	 * earlier.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(this.shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if(provider != null) {
					// The provider keeps its share history in this file, and its intent is built
					// once, when the menu is created.
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(this.buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if(this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(this.progressActionPending) {
				this.showRefreshProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info loader and drops service and item references. It clears the album art
	 * drawables so the view holds no bitmaps.
	 */
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		if(this.audioService != null) {
			;
		}

		if(this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if(this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}

	}

	/**
	 * Plays the tapped row; a negative index after adding listOffset is ignored.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + this.listOffset;
		if(index >= 0) {
			this.playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll before expanding, so refreshList can return to the same row. The
	 * shuffle items leave selected false, so they still reach ActionBarHelper and the superclass.
	 * The repeat items count as handled only when a playlist exists.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		PlaylistMode mode = null;
		switch(item.getItemId()) {
			case R.id.stop:
				if(this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
					this.startService(stopIntent);
				}
				selected = true;
				break;
			case R.id.refresh:
				this.savePlaybackPosition();
				this.expandPlaylist();
				selected = true;
				break;
			case R.id.share:
				Intent shareIntent = this.buildShareIntent();
				this.startActivity(shareIntent);
				selected = true;
				break;
			case R.id.shuffle_mode_on:
				mode = PlaylistMode.SHUFFLE;
				this.setPlaylistMode(mode, null);
				break;
			case R.id.shuffle_mode_off:
				mode = PlaylistMode.SEQUENTIAL;
				this.setPlaylistMode(mode, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items are handled only once a playlist exists; otherwise they fall
				// through to ActionBarHelper.
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					selected = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					selected = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					selected = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				selected = true;
				break;
			default:
				break;
		}

		// Unhandled items go to ActionBarHelper, then to the superclass.
		return selected || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list scroll and player state on every pause, so they are stored before the
	 * activity can be killed.
	 */
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		this.savePlaybackPosition();
		this.retainingConfig = false;
	}

	/**
	 * Dialog 2 refills its fields on each show. For each of artist, album, year, shoutcast and
	 * description, the heading, divider and text are shown or hidden together. Dialog 3 starts the
	 * right loader for the pending item.
	 */
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		if(dialogId == 2) {
			// Nothing is filled unless showingTrackInfo is set and the view exists, so an unfilled
			// dialog shows the layout's defaults.
			if(this.showingTrackInfo && this.trackInfoView != null) {
				TextView descriptor = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if(descriptor != null) {
					if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						descriptor.setText(this.trackInfoTitle);
					}
					else {
						descriptor.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistContent = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if(artistContent != null) {
						artistContent.setText(this.trackInfoArtist);
						artistContent.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if(artistContent != null) {
						artistContent.setVisibility(View.GONE);
					}
				}

				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumContent = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if(albumContent != null) {
						albumContent.setText(this.trackInfoAlbum);
						albumContent.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if(albumContent != null) {
						albumContent.setVisibility(View.GONE);
					}
				}

				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearContent = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if(yearContent != null) {
						yearContent.setText(this.trackInfoYear);
						yearContent.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if(yearContent != null) {
						yearContent.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastContent = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if(shoutcastContent != null) {
						shoutcastContent.setText(this.trackInfoShoutcast);
						shoutcastContent.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if(shoutcastContent != null) {
						shoutcastContent.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionContent = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if(descriptionContent != null) {
						descriptionContent.setText(this.trackInfoDescription);
						descriptionContent.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The scroll is posted so it runs after the new text has been laid
							// out.
							scrollView.post(new Radio123503ScrollToRunnable(this, scrollView));
						}
					}
				}
				else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if(descriptionContent != null) {
						descriptionContent.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(dialogId == 3) {
			// Dialog 3 starts the loader that matches the item. Live streams get a metadata lookup
			// by URI, assets are read through a file descriptor, and anything else is fetched by
			// URI. The task is kept in trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = this.pendingTrackInfoItem;
			if(audioItem != null) {
				if(audioItem.getTrackType().isLiveStream()) {
					this.pendingTrackInfoItem = audioItem;
					Radio123503MetadataCallback radiotimeCallback = new Radio123503MetadataCallback(this, audioItem);
					AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(radiotimeCallback);
					this.trackInfoTask = streamTask;
					String uri = audioItem.getUri();
					String[] params = new String[]{uri};
					streamTask.execute(params);
				}
				else {
					this.pendingTrackInfoItem = audioItem;
					Radio123503TrackInfoCallback callback = new Radio123503TrackInfoCallback(this, audioItem);
					if(audioItem.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						this.trackInfoTask = assetTask;

						try {
							String assetPath = audioItem.getUri();
							// Asset paths are relative to the playlist folder. Example: folder
							// "Radio123503/radio_playlist_341670_283381_123503" and URI "a.mp3"
							// open "Radio123503/radio_playlist_341670_283381_123503/a.mp3"; a null
							// or empty folder uses the URI alone.
							String filename = this.playlist != null?this.playlist.getFolder():"Radio123503/radio_playlist_341670_283381_123503";
							if(filename != null && !"".equals(filename)) {
								assetPath = filename + "/" + assetPath;
							}

							AssetFileDescriptor descriptor = this.getAssets().openFd(assetPath);
							AssetFileDescriptor[] descriptors = new AssetFileDescriptor[]{descriptor};
							assetTask.execute(descriptors);
						}
						catch (IOException ioException) {
							ioException.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackInfoItem = null;
							if(this.handler != null) {
								this.handler.post(new Radio123503TrackFallbackTask(this, audioItem));
							}
						}
					}
					else {
						RemoteLoadTask remoteTask = new RemoteLoadTask(callback);
						this.trackInfoTask = remoteTask;
						String[] uris = new String[]{audioItem.getUri()};
						remoteTask.execute(uris);
					}
				}
			}
			else if(this.handler != null) {
				this.handler.post(new Radio123503ErrorToastRunnable(this));
			}
		}

	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * After a restart, an expandable list is re-expanded if the manager's stored status is
	 * EXPANDED, or reloaded with a 24-hour max age if it is SAVED; any other status changes
	 * nothing.
	 */
	protected void onRestart() {
		super.onRestart();
		if(this.playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Radio123503_PlaylistManager.getStoredStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}

	}

	/**
	 * Android calls this after onStart and before onResume, so the list state is held until
	 * onResume applies it.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		// Applied once and then dropped, so a later resume without new saved state leaves the
		// scroll alone.
		if(this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		AnalyticsTracker.onResume(this);
	}

	/**
	 * Marks that the activity is being torn down for a configuration change; onPause clears the
	 * mark again.
	 */
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the pending info item and the dialog state. It saves the track info
	 * strings and status text, plus the menu flags that onCreate reads back under the same keys.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if(this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is shown; otherwise
		// TrackInfoScrollY is not written.
		if(this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressActionPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the player once, registers each receiver that isn't already registered, and then
	 * refreshes the now-playing display from the service if it is already connected.
	 */
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ActionBar actionBar = this.getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, this.themeId);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		// bindRequested stays true until onStop unbinds, so a start before the connection callback
		// doesn't bind twice.
		if(!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			// This START intent is used only for binding, not passed to startService.
			Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", (Uri)null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}

		if(this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Radio123503AudioServiceReceiver(this);
			if(this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, filter);
			}
		}

		if(this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Radio123503SetRingtoneReceiver(this);
			if(this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if(this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio123503PlaylistManagerReceiver(this);
			if(this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		this.updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and stops
	 * the cache sync. It unbinds the player, unregisters all three receivers and clears the cached
	 * title and seek bar views, so onStart and updateNowPlaying look them up again.
	 */
	protected void onStop() {
		super.onStop();
		if(this.playlistExpandable && !Radio123503_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		if(this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		if(this.serviceBound) {
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			// Clearing bindRequested lets the next onStart bind again.
			this.bindRequested = false;
		}

		if(this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if(this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if(this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		this.trackTitleView = null;
		this.seekBar = null;
		// The spinner is hidden, and its pending request is dropped, when the activity is no
		// longer visible.
		this.hideRefreshProgress();
		AnalyticsTracker.onStop(this);
	}

	protected void onUserLeaveHint() {
		if(this.audioService != null) {
			;
		}

	}
}
