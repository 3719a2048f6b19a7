/*
 * Runs a playlist screen for a radio-style audio player: a list of tracks with play, pause and
 * stop controls, a long-press menu for each track, and dialogs that show track details. Playback,
 * caching, playlist loading and ringtone setting are done by services that this activity starts by
 * intent, while an AudioService reference lets it read player state directly. The playlist is
 * either built from resource arrays or requested from Radio123513_PlaylistManager. Service replies
 * arrive through three broadcast receivers that are registered in onStart and unregistered in
 * onStop. Scroll position and play modes are stored in SharedPreferences, and dialog text and
 * loading flags are carried across recreation in the instance-state Bundle.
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
 * The activity is its own click listener: onCreate wires the play, pause and stop buttons to it,
 * and onClick dispatches on the view id.
 */
public class Radio123513 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Both connection objects receive this activity. audioConnection is the instance passed to
	 * bindService in onStart and playTrack and to unbindService in onStop, and Android needs the
	 * same instance for the bind and the unbind.
	 */
	private ServiceConnection audioConnection = new Radio123513AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio123513CacheServiceConnection(this);
	/**
	 * The fader is built around a blink task for this activity; restorePausedState starts the
	 * blinking.
	 */
	ControlsFader controlsFader = new ControlsFader(new BlinkIndicatorTask(this));
	/**
	 * Can be null before a connection exists and after onDestroy, so the methods here test it
	 * before each use or go through isPlayingThisPlaylist, which tests it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * This activity's own playlist. The service can hold a different Playlist object, so the two
	 * are compared with isSamePlaylist or isIdentical rather than by reference.
	 */
	Playlist playlist;
	/**
	 * Scroll offset of the track info dialog. It is saved only while that dialog is showing and is
	 * reset to 0 by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo texts feed the track info dialog in onPrepareDialog and are written to and
	 * read from the instance Bundle, so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. The context menu sets it,
	 * onPrepareDialog(PROGRESS_DIALOG) reads it, and onSaveInstanceState stores it so that
	 * onCreate can tell a fetch was in progress.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * While true, onPrepareDialog fills the track info dialog and onSaveInstanceState records its
	 * scroll position.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * refreshPlaybackUi posts this on currentTimeView one second ahead, but only while the service
	 * reports that it is playing.
	 */
	Runnable positionUpdater = new Radio123513ProgressUpdater(this);
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Overwritten in each onStart from the default play mode preference.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * serviceBound and bindPending together keep onStart from calling bindService again while a
	 * bind is outstanding. onStop clears both, but only when serviceBound is set.
	 */
	boolean serviceBound = false;
	boolean cacheBound;
	private boolean bindPending = false;
	private Radio123513AudioServiceReceiver audioServiceReceiver;
	private Radio123513PlaylistManagerReceiver playlistReceiver;
	private Radio123513SetRingtoneReceiver ringtoneReceiver;
	/**
	 * As initialised, these flags leave the ringtone, notification and alarm entries out of the
	 * context menu and make their handlers do nothing, while sharing is offered per item.
	 * shareInMenu false removes the share action from the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareInMenu = false;
	private static boolean sAllowLiveRefresh = true;
	/**
	 * A single static resolver shared by every instance. onCreate uses it to look up the
	 * "button_grid" resource for the action bar.
	 */
	private static ThemeResolver sThemeResolver = new ThemeResolver();
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once.
	 */
	int themeId = -1;
	boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so the runnables posted from onPrepareDialog
	 * run on the UI thread after the current dialog preparation has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * True when the track resource arrays say the playlist can be expanded. It decides whether
	 * onRestart reloads or re-expands the playlist and whether onStop saves it, and it survives
	 * recreation through the Bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot flag consumed by refreshListView. onCreate resets it, so a sync happens only after
	 * something else sets it.
	 */
	boolean needsPlaylistSync;
	// Added to list positions to get playlist indices
	private int listOffset;
	/**
	 * Context menu group ids pick the action. The item id carries the list position, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_GET_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_CACHE_CANCEL = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_NEXT = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_REPLAY = 18;
	private static final int CONTEXT_MENU_GROUP_CACHE_DELETE = 19;
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refreshes its content every time it is shown.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_ERROR_DIALOG = 0;
	private static final int PROGRESS_DIALOG = 3;
	/**
	 * These four keys go into getPreferences, so they persist across runs, unlike the Bundle keys
	 * that follow.
	 */
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String PLAYING_TRACK_KEY = "currentTrack";
	/**
	 * Keys for the instance-state Bundle written in onSaveInstanceState and read in onCreate,
	 * onRestoreInstanceState and onResume.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
	private static final String PROGRESS_DIALOG_KEY = "StartProgressWhenActionReady";
	private static final String REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String CAN_EXPAND_PLAYLIST_KEY = "PlaylistIsExpandable";
	private static final String LIST_STATE_KEY = "listState";
	private static final String STATUS_TEXT_KEY = "StatusText";
	/**
	 * The file name that Radio123513_PlaylistManager loads and saves. The folder is both given to
	 * built playlists and used as the prefix for asset paths when track info is read.
	 */
	private static final String PLAYLIST_FILENAME = "Radio123513_playlist.json";
	private static final String PLAYLIST_FOLDER = "Radio123513/radio_playlist_341670_283381_123513";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	/**
	 * Used as the maximum load age when track info is showing or wanted during onCreate, instead
	 * of the one-day limit.
	 */
	private static final long GET_LOCAL_INFO_DELAY_MILLISECS = 0L;
	/**
	 * 0x5265c00 is 86,400,000 ms, that is 24 × 60 × 60 × 1000.
	 */
	private static final long DATA_EXPIRATION_MILLISECS = 0x5265c00L;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is kept across recreation
	 * because, while the manager is busy, onCreate only recomputes it on a fresh start.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when a loading indicator was requested before the refresh menu item existed.
	 * onCreateOptionsMenu applies it later, and it is saved in the Bundle.
	 */
	private boolean progressWhenReady;
	private Radio123513CacheSyncTask cacheSyncTask;
	AudioCache pendingLoadTask;
	/**
	 * Holds whichever loader onPrepareDialog started, so that onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * One Toast is reused, so rapid mode changes replace the shown text instead of queueing a
	 * toast per tap.
	 */
	private Toast toast = null;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Null until the options menu is built, or when the refresh item has been removed. The loading
	 * indicator methods test it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Last text passed to setTrackTitle. It is saved so that onCreate can show the title again
	 * right after recreation.
	 */
	String statusText;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configRetained;
	/**
	 * List view state captured in onSaveInstanceState and picked up in onRestoreInstanceState.
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Builds the text for a plain-text share. If the service has a current track, it uses the
	 * now-playing text wrapped in listening_to, unless that text is empty or equals no_track, and
	 * appends the item's URI when showsUri is true. Otherwise it describes this playlist's current
	 * item. For example, now-playing "Song A" with URI "a.mp3" gives listening_to("Song A") + "
	 * a.mp3". An empty now-playing text with a shown URI yields the bare URI. Only a completely
	 * empty result falls back to the action bar title.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				description = describeTrack(playlist.getCurrentItem());
			}
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so only a reported PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	
	/**
	 * Formats "Title (Album, Artist, Year)" and leaves out the parts that are missing, with the
	 * comma separators following them. For example, a title "Song" with an empty album, artist
	 * "Band" and year "1999" gives "Song (Band, 1999)". The URI is appended after a space when
	 * showsUri is true. Without a title, the URI alone is used. The result always goes through the
	 * listening_to format string, even when the inner text is empty.
	 */
	private String describeTrack(AudioItem item) {
		String description;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				description = title;
				String album = item.getAlbum();
				boolean haveAlbum = album != null
						&& album.length() > 0;
				String artist = item.getArtist();
				boolean haveArtist = artist != null
						&& artist.length() > 0;
				String year = item.getYear();
				boolean haveYear = year != null
						&& year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					description += " (";
					if (haveAlbum) {
						description += album;
						if (haveArtist) {
							description += ", " + artist;
						}
						if (haveYear) {
							description += ", " + year;
						}
					} else {
						if (haveArtist) {
							description += artist;
							if (haveYear) {
								description += ", " + year;
							}
						} else {
							if (haveYear) {
								description += year;
							}
						}
					}
					description += ")";
				}
				if (item.showsUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		return getString(R.string.listening_to, description);
	}
	/**
	 * menuGroup receives the playlist index from onContextItemSelected. The checks run in order:
	 * mounted external storage, an existing playlist, a valid index, a non-live track, and
	 * telephony when the type is TYPE_RINGTONE (value 1). Only then is SetRingtoneService started
	 * with the item, the playlist folder and the type. Each failed check shows its own toast. The
	 * RINGTONE_SET and ERROR broadcasts are caught by the receiver registered in onStart.
	 */
	private void setRingtone(int menuGroup, int ringtoneType) {
		boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (externalStorageMounted) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(menuGroup) ? playlist.getItem(menuGroup) : null;
				if (item != null) {
					boolean isLiveStream = item.getTrackType().isLiveStream();
					if (isLiveStream) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && ringtoneType == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The adapter is created on the first call and only given the new playlist on later calls, so
	 * list rows and their scroll state are not rebuilt each time.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123513);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Return to previous scroll position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int lastItemVisible = preferences.getInt(LIST_INDEX_KEY, 0);
				int listTop = preferences.getInt(LIST_TOP_KEY, 0);
				ListView playlistView = getListView();
				playlistView.setSelectionFromTop(lastItemVisible, listTop);
			}
			// One-shot sync with the service, cleared after it runs. While the service is
			// idle, or is paused on a different playlist, playback restarts at track 0 of
			// this playlist.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				// Computed up front because only the paused branch needs it. A playing service is
				// left alone whatever playlist it holds.
				boolean playlistMatchesAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) {
					int trackIndex = 0;
					playTrack(trackIndex);
				} else if (audioService.isPaused() && !playlistMatchesAudioService) {
					playTrack(0);
				}

				needsPlaylistSync = false;
			}
		}
	}
	/**
	 * Sets the mode on both this activity's playlist and the service's playlist, because they can
	 * be different objects. The mode's enum name is persisted with commit, which writes
	 * synchronously. Menu callers pass null text, so only the indicator tap shows a toast.
	 */
	private void setPlaylistOrder(PlaylistMode mode, String messageText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				audioServicePlaylist.setPlaylistMode(mode);
			}
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	/**
	 * Same pattern as setPlaylistOrder: the service, the local playlist and the persisted
	 * REPEAT_MODE preference all get the new mode.
	 */
	private void setRepeatMode(RepeatMode mode, String messageText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	/**
	 * The toast is created lazily with empty text and then reused. Null or empty text shows
	 * nothing.
	 */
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
	 * Sends a LOAD request to the playlist manager service. The manager's answer is one of the
	 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcasts that playlistReceiver listens for.
	 */
	private void requestPlaylistLoad(long maxLoadAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.action.LOAD", null, this, Radio123513_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAgeMillis);
		startService(intent);
	}
	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException. The callers in this class pass only those three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

	/**
	 * Exactly one of play and pause ends up visible. Pause is shown only when enablePause is true
	 * and the service holds this playlist, so another playlist playing still shows play here. The
	 * button views are looked up once and then cached in their fields.
	 */
	void updatePlayPauseButtons(boolean enablePause) {
		boolean showPause = enablePause && isPlayingThisPlaylist();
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
	 * Needs a bound cache service to map the URI to a file path; without one, or for a null or
	 * empty URI, the answer is false.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping the playing track current
	void syncPlaylistWithService(Playlist updatedPlaylist) {
		// If the service holds no playlist, updatedPlaylist is handed over with no index or state
		// mapping. If the service playlist is not identical to this activity's playlist, the
		// update is dropped unless it is the same playlist. The service's own index is kept when
		// it still points at the item being played. Otherwise the playing item is looked up in
		// updatedPlaylist, first by equality and then by URI. For example, with index -1 and the
		// playing URI at position 2, the current index becomes 2. A -1 or out-of-range result
		// leaves the current index of updatedPlaylist unchanged.
		if (audioService != null && updatedPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.getMatchThreshold();
				if (!audioServicePlaylist.isIdentical(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(updatedPlaylist)) {
						return;
					}
					int playingIndex = audioServicePlaylist.getCurrentIndex();
					if (playingIndex == -1
							|| !AudioItem.areEqual(audioServicePlaylist.getItem(playingIndex),
							audioService.getCurrentItem())) {
						AudioItem playingTrack = audioService.getCurrentItem();
						if (playingTrack != null) {
							playingIndex = updatedPlaylist.indexOf(playingTrack);
							if (playingIndex == -1) {
								playingIndex = updatedPlaylist.indexOfUri(playingTrack.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}
					if (updatedPlaylist.isValidIndex(playingIndex)) {
						updatedPlaylist.setCurrentIndex(playingIndex);
					}
				}
				// The player state is copied for every playlist that reaches this point, so the
				// list shows the real play or pause state.
				updatedPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(updatedPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play: {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
						intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;
				}
				case R.id.pause: {
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case R.id.stop: {
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case R.id.prev: {
					if (isPlayingThisPlaylist()) {
						startService(new Intent(audioService.getPreviousAction(), null, this,
								audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.moveToPrevious();
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				case R.id.next: {
					if (isPlayingThisPlaylist()) {
						startService(new Intent(audioService.getNextAction(), null, this,
								audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.moveToNext(AdvanceReason.MANUAL);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				case R.id.indicator_shuffle_box: {
					// Any mode other than SEQUENTIAL counts as shuffled, so a tap from such a mode
					// switches back to SEQUENTIAL.
					if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
						setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				}
				case R.id.indicator_repeat_box: {
					// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and
					// back to OFF. Without a playlist the cycle starts from OFF.
					RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (mode) {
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
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position stored by onCreateContextMenu, and adding listOffset
		// turns it into a playlist index. An id of -1 and any unknown group are passed to the
		// superclass, and those return values decide whether the click counts as handled.
		boolean itemHandled;
		int id = item.getItemId();
		if (id != -1) {
			itemHandled = true;
			int index = listOffset + id;
			int menuGroup = item.getGroupId();
			switch (menuGroup) {
				case CONTEXT_MENU_GROUP_SET_RINGTONE: {
					if (ringtoneAllowed) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case CONTEXT_MENU_GROUP_SET_NOTIFICATION: {
					if (notificationAllowed) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case CONTEXT_MENU_GROUP_SET_ALARM: {
					if (alarmAllowed) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Only records the item and opens the progress dialog. The fetch itself starts in
				// onPrepareDialog, which reads pendingTrackInfoItem.
				case CONTEXT_MENU_GROUP_GET_TRACK_INFO: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(PROGRESS_DIALOG);
						}
					}
					break;
				}
				case CONTEXT_MENU_GROUP_SHARE: {
					Intent shareIntent;
					if (shareAllowed) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String description = describeTrack(audioItem);
								if (description.length() == 0) {
									description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								shareIntent = null;
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							shareIntent = null;
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}

				// Only cacheable, non-live items are downloaded. The bound cache service is called
				// directly when available; otherwise the download is started by intent. The
				// AUTOPLAY extra mirrors the third argument of downloadFile().
				case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable()) {
							boolean isLiveStream = audioItem.getTrackType().isLiveStream();
							if (!isLiveStream) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				// Same as the download-and-play case, but with autoplay false both for the direct
				// call and for the intent extra.
				case CONTEXT_MENU_GROUP_DOWNLOAD: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable()) {
							boolean isLiveStream = audioItem.getTrackType().isLiveStream();
							if (!isLiveStream) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				// Cancelling has no intent fallback, so it needs a bound cache service.
				case CONTEXT_MENU_GROUP_CACHE_CANCEL: {
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Deletion goes through the bound cache service when there is one, and otherwise
				// through a DELETE intent carrying the URI.
				case CONTEXT_MENU_GROUP_CACHE_DELETE: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				case CONTEXT_MENU_GROUP_PLAY: {
					playTrack(index);
					break;
				}
				case CONTEXT_MENU_GROUP_PLAY_NEXT: {
					playTrack(index);
					break;
				}
				case CONTEXT_MENU_GROUP_PAUSE: {
					// Pausing acts only on the track the service is currently on within this
					// playlist. Autoplay is switched off before the pause intent is sent.
					boolean paused = false;
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						paused = true;
					}
					if (paused) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case CONTEXT_MENU_GROUP_STOP: {
					// Stop is gated the same way as pause, on the service's current track within
					// this playlist.
					boolean resumed = false;
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						resumed = true;
					}
					if (resumed) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case CONTEXT_MENU_GROUP_REPLAY: {
					// On the service's current track, the loaded track is released and the track's
					// saved progress is reset to 0 when a cache service exists. On any other
					// track, only the progress is reset, which needs the cache service. The list
					// is redrawn only when something changed.
					boolean restarted = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.releaseCurrentTrack();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemKey(index), 0);
							}
							restarted = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemKey(index), 0);
								restarted = true;
							}
						}
						if (restarted) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				default:
					itemHandled = super.onContextItemSelected(item);
					break;
			}
		} else {
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}
	/**
	 * Marks the index as current locally and hands the playlist to the service with autoplay off,
	 * then sends a play intent with TRACK_INDEX. trackTitleView is cleared because
	 * refreshPlaybackUi writes the title only when that field is null. The same intent binds the
	 * service when it is not bound yet; otherwise the UI is refreshed right away. Nothing is
	 * started when the adapter has no item at that index or there is no service reference.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
			startService(intent);
			// Force display refresh
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio123513_PlaylistManager.class);
		// The playlist built here carries folder, modes and owner but no tracks. The resource
		// array ids go to the manager in the intent, and the playlist is passed through the
		// manager's static setCurrentPlaylist.
		Playlist fixedPlaylist = new PlaylistExpander(this).setFolder(PLAYLIST_FOLDER).setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (fixedPlaylist != null) {
			Radio123513_PlaylistManager.setCurrentPlaylist(fixedPlaylist);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123513_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123513_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123513_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123513_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Asks the manager to save the expanded playlist under the same file name that
			// requestPlaylistLoad reads.
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showLoadingIndicator();
		} else {
			// If building failed, the list is refreshed with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}
	/**
	 * The local playlist's mode wins, then the service's mode, then SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistOrder() {
		PlaylistMode order = null;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					order = audioService.getPlaylistMode();
				} else {
					order = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return order;
	}
	/**
	 * Stores the first visible row and its top offset in pixels, which is negative when the row is
	 * partly scrolled off. For example, row 12 with top -30 reopens with row 12 shifted up 30
	 * pixels. The playlist's player state name and current index are written alongside.
	 */
	private void savePlaylistPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, firstVisiblePosition);
				editor.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(PLAYING_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	/**
	 * Uses isSamePlaylist(), so a separate Playlist object with the same content still counts as
	 * this playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * Replaces the refresh icon with an indeterminate progress view. Before the menu exists, it
	 * only records the request for onCreateOptionsMenu.
	 */
	private void showLoadingIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// Show it once the refresh action exists
			progressWhenReady = true;
		}
	}
	/**
	 * Also clears the deferred request, so a later menu creation does not show progress again.
	 */
	final void hideLoadingIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	/**
	 * The playlist goes to the manager through its static setter before the SAVE intent is sent,
	 * so it is already in place when the service handles the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.action.SAVE", null,
				this, Radio123513_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio123513_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	/**
	 * Records the text in statusText even when the view cannot be found, so it still reaches the
	 * Bundle.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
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
		clearCacheState();
		// The task reaches the activity through its radio field, which is set before execute so
		// the task has it once it starts.
		cacheSyncTask = new Radio123513CacheSyncTask();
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

	final void refreshPlaybackUi() {
		// Does nothing unless the service holds this playlist. The title is rewritten only when
		// trackTitleView is null, as it is after onStop or playTrack. A position of -1 shows
		// "0:00". setTimeText runs before the position updater is posted because it looks up
		// currentTimeView, which postDelayed needs.
		if (audioService != null && isPlayingThisPlaylist()) {
			boolean trackHasMetaData = audioService.hasCurrentTrack();
			if (trackHasMetaData) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getCurrentPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerControlsStub != null) {
			playerControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated controls with the id from their own layout instead of the
			// stub's id.
			playerControlsStub.setInflatedId(View.NO_ID);
			View playerControls = playerControlsStub.inflate();
			if (playerControls == null) {
				playerControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) playerControls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// If parsing fails, the title simply keeps the color from the layout.
					try {
						int primaryTextColor = ColorParser.parse("#bebebe");
						trackTitleView.setTextColor(primaryTextColor);
					} catch (IllegalArgumentException e) {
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on list rows then call onCreateContextMenu.
		registerForContextMenu(listView);
		View backgroundView = findViewById(R.id.background_frosting);
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(0x7F333333);
		}
		boolean trackInfoWanted = false;
		if (savedInstanceState != null) {
			// Restore the state
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			// A non-null item means a track info fetch was running when the activity was
			// destroyed.
			pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingTrackInfoItem != null) {
				trackInfoWanted = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				// Show last track title, if any
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean(PROGRESS_DIALOG_KEY);
			needRefreshAction = savedInstanceState.getBoolean(REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(CAN_EXPAND_PLAYLIST_KEY);
		}

		needsPlaylistSync = false;
		// When the manager is already loading or expanding, no new request is made here, because
		// its broadcast will deliver the playlist.
		boolean playlistExpanded = Radio123513_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistExpanded) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123513_track_types, R.array.Radio123513_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				// While track info is showing or wanted, the load is requested with a maximum age
				// of 0 instead of a day.
				if (!showingTrackInfo && !trackInfoWanted) {
					// Force refresh after a day
					maxAge = DATA_EXPIRATION_MILLISECS;
				} else {
					maxAge = GET_LOCAL_INFO_DELAY_MILLISECS;
				}
				requestPlaylistLoad(maxAge);
			} else {
				// Use the fixed playlist
				playlist = new PlaylistExpander(this).setFolder(PLAYLIST_FOLDER).setTracks(this,
						R.array.Radio123513_track_files, R.array.Radio123513_track_titles,
						R.array.Radio123513_track_descriptions, R.array.Radio123513_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshListView(listView);
			}
		} else {
			// On recreation these flags came from the Bundle, so they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null) {
				// Not in a recreate, so determine if there needs to be a refresh action
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123513_track_types, R.array.Radio123513_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio123513_PlaylistManager.isExpanding(this)) {
				// Show progress if we were previously working
				showLoadingIndicator();
			}
		}
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);

		Display display = ((WindowManager) getSystemService(Context
				.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_GROUP_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new Radio123513TrackInfoClickListener(this));
				builder.setOnCancelListener(new Radio123513TrackInfoCancelListener(this));
				AlertDialog trackInfoDialog = builder.create();
				dialog = trackInfoDialog;
				break;
			}
			case TRACK_ERROR_DIALOG: {
				dialog = DialogFactory.create(this);
				break;
			}
			case PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio123513TaskCancelListener(this));
				dialog = progressDialog;
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();

					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				// Had a progress indicator before
				showLoadingIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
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
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int selectedIndex = position;
		selectedIndex += listOffset;

		if (selectedIndex >= 0) {
			playTrack(selectedIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items set processed to false after acting, so ActionBarHelper or the superclass
		// also see them. Repeat items fall through in the same way when there is no playlist.
		// goto_current_track always answers with the no_current_track toast.
		boolean processed = true;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case R.id.refresh:
				savePlaylistPosition();
				expandPlaylist();
				break;
			case R.id.share: {
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				break;
			}

			case R.id.shuffle_mode_on: {
				setPlaylistOrder(PlaylistMode.SHUFFLE, null);
				processed = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
				processed = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					processed = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					processed = false;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					processed = false;
				}
				break;
			}
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				processed = false;
				break;
		}

		if (!processed) {
			processed = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return processed;
	}
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		savePlaylistPosition();
		configRetained = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitle != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitle.setText(trackInfoTitle);
					} else {
						trackTitle.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				boolean haveArtist = trackInfoArtist != null && trackInfoArtist.length() > 0;
				if (haveArtist) {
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				boolean haveAlbum = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
				if (haveAlbum) {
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
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				boolean haveYear = trackInfoYear != null && trackInfoYear.length() > 0;
				if (haveYear) {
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				boolean haveShoutcast = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
				if (haveShoutcast) {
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
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				boolean descriptionProvided = trackInfoDescription != null && trackInfoDescription.length() > 0;
				if (descriptionProvided) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting defers the scroll to a later pass of the main loop instead
							// of running it while the dialog is still being prepared.
							scrollView.post(new Radio123513ScrollToRunnable(this, scrollView));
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
		} else if (id == PROGRESS_DIALOG) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				boolean retrieveLiveStreamTrackInfo = item.getTrackType().isLiveStream();
				if (retrieveLiveStreamTrackInfo) {
					pendingTrackInfoItem = item;
					MetadataInfoCallback callback = new MetadataInfoCallback(this, item);
					trackInfoTask = new AsyncTrackInfoLoad(callback);
					((AsyncTrackInfoLoad) trackInfoTask).execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					Radio123513TrackInfoCallback callback = new Radio123513TrackInfoCallback(this, item);
					if (item.isAsset()) {
						// Read the info from the bundled asset
						trackInfoTask = new AssetLoadTask(callback);
						try {
							String filePath = item.getUri();
							// Asset paths are relative to the playlist folder. For example, folder
							// "Radio123513/radio_playlist_341670_283381_123513" and URI "a.mp3"
							// open "Radio123513/radio_playlist_341670_283381_123513/a.mp3". An
							// empty folder leaves the URI unchanged.
							String audioFolder = playlist != null ? playlist.getFolder() : PLAYLIST_FOLDER;
							if (audioFolder != null && !"".equals(audioFolder)) {
								filePath = audioFolder + "/" + filePath;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(filePath);
							((AssetLoadTask) trackInfoTask).execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the task state is cleared and the
							// info runnable is posted for the item instead.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio123513ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						trackInfoTask = new RemoteLoadTask(callback);
						((RemoteLoadTask) trackInfoTask).execute(item.getUri());
					}
				}
			} else {
				// No pending item: an error toast runnable is posted rather than shown from inside
				// dialog preparation.
				if (handler != null) {
					handler.post(new Radio123513TrackInfoErrorToast(this));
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
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Radio123513_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					// Load previously saved playlist
					requestPlaylistLoad(DATA_EXPIRATION_MILLISECS);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then cleared, so later resumes keep the user's current
		// scroll.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags that a configuration change is under way; onPause clears the flag again.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	// invoked when the activity may be temporarily destroyed, save the instance state here
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		// The list state is also kept in the field, not only in the Bundle.
		listState = getListView().onSaveInstanceState();
		outBundle.putParcelable(LIST_STATE_KEY, listState);
		// Only written when non-null, so onCreate reads null and sets no fetch flag otherwise.
		if (pendingTrackInfoItem != null) {
			outBundle.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackInfoItem);
		}
		outBundle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is captured only while the info dialog is visible. Otherwise onCreate
		// falls back to the getInt default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outBundle.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
			}
		}
		// Store any text being displayed
		outBundle.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outBundle.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outBundle.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outBundle.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outBundle.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outBundle.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		// Store any progress indicators and other dynamic UI state
		outBundle.putBoolean(PROGRESS_DIALOG_KEY, progressWhenReady);
		outBundle.putBoolean(REFRESH_ACTION_KEY, needRefreshAction);
		outBundle.putBoolean(CAN_EXPAND_PLAYLIST_KEY, playlistExpandable);
		outBundle.putString(STATUS_TEXT_KEY, statusText);
	}
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			// Register for status updates from AudioService
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123513AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			// Register for status updates from SetRingtoneService
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123513SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			// Register for status updates from the playlist manager
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio123513PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio123513_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// Kill any displayed progress wheel
		hideLoadingIndicator();
		AnalyticsTracker.onStop(this);
	}
	@Override
	protected void onUserLeaveHint() {
	}
}
