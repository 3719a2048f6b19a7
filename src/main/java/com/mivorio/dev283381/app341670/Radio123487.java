/*
 * Shows a fixed radio playlist in a list with play, pause and stop controls, and drives a separate
 * audio service through intents and direct calls. onCreate either builds the playlist from
 * resource arrays or asks the playlist manager service to load or expand a saved one;
 * PlaylistManagerReceiver takes the finished list, syncs it into the audio service and refreshes
 * the adapter. onStart binds the audio service and registers three receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so the two must stay paired. The audioService and
 * cacheService fields are package-visible, and every method here treats them as possibly null.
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

public class Radio123487 extends SherlockListActivity implements  
		View.OnClickListener 
{
	private static boolean isEnabled = true; 
    /**
     * Static, so one resolver is shared by every instance of this activity; onCreate uses it to
     * resolve the "button_grid" style for the action bar.
     */
    private static ThemeResolver styleCache = new ThemeResolver();

	TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Vertical scroll of the track info dialog's scroll view; onSaveInstanceState stores it only
	 * while that dialog is showing, onCreate reads it back, and resetTrackInfoScroll sets it to 0.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Set when showActionProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the progress as soon as it finds the item. It is kept across recreation through
	 * the saved bundle.
	 */
	private boolean startProgressWhenReady;
	private TextView trackTitleView;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it to true only
	 * when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private ImageView frostingView;
	/**
	 * List view scroll state, saved in onSaveInstanceState, read in onRestoreInstanceState and
	 * applied once in onResume before being cleared.
	 */
	private Parcelable listState;
	/**
	 * True when the resource arrays describe a playlist that must be expanded by the playlist
	 * manager; onRestart and onStop only load, expand or save through the manager when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * Each of these four flags gates both adding its context menu entry in onCreateContextMenu and
	 * acting on that entry in onContextItemSelected.
	 */
	private boolean alarmEnabled = false;
	private boolean notificationEnabled = false;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private boolean ringtoneEnabled = false;
	private boolean shareEnabled = true;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * True from a bindService call until onStop resets it, so onStart does not bind a second time
	 * while a connection is still pending.
	 */
	private boolean serviceBinding = false;
	/**
	 * Set in onRetainNonConfigurationInstance and reset to false in every onPause.
	 */
	private boolean configChanging;
	SeekBar seekBar;

	/**
	 * The list this screen shows; PlaylistManagerReceiver replaces it after a load or expand, and
	 * playTrack and onClick push it into the audio service.
	 */
	Playlist playlist;
	private MenuItem refreshItem;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused so that quick mode toggles replace the shown text instead of queuing a
	 * new toast for each tap.
	 */
	private Toast toast = null;
	/**
	 * Added to list row positions to get playlist indices in the click and context menu handlers;
	 * at 0 the row position is the playlist index.
	 */
	private int listOffset;
	String trackInfoTitle;
    /**
     * Cancelled and dropped in onStop.
     */
    private StreamCacheSyncTask cacheSyncTask;

	String statusText;
	/**
	 * Whether the track info dialog (id 2) is showing; onPrepareDialog fills the dialog only when
	 * it is true, and the value survives recreation through the saved bundle.
	 */
	boolean showingTrackInfo;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean cacheBound;
	/**
	 * -1 means the theme has not been looked up yet; onCreate fetches it once.
	 */
	int themeId = -1;
    AudioService audioService;
    /**
     * Item whose track info is being loaded; context menu group 6 sets it before showing dialog 3,
     * and it is saved under "GettingTrackInfo" so the load can resume after recreation.
     */
    AudioItem pendingItem;
    TrackInfoTask trackInfoTask;
    /**
     * Task started by restoreCacheState and cancelled by clearCacheState.
     */
    StreamCacheSyncTask loadTask;
    AudioCacheService cacheService;
	ControlsFader controlsFader = new ControlsFader(new VisibilityToggler(this));
	private boolean hasShareAction = false;
	/**
	 * Posted on the time view with a 1000 ms delay by updateNowPlaying while the service is
	 * playing.
	 */
	Runnable progressUpdater = new Radio123487ProgressUpdater(this);
	boolean blinkVisible = false;
	boolean serviceConnected = false;

	/**
	 * Created while the activity is built, so the runnables it posts for the track info dialog run
	 * on that same thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
	 */
	private int rotation = -1;
	private ServiceConnection audioConnection = new Radio123487AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio123487CacheServiceConnection(this);

	/**
	 * Builds the share text for one item: the title, then any of album, artist and year in
	 * parentheses, then the URI when the item shows it. For title "Song", no album, artist "Band"
	 * and year "1999" the name is "Song (Band, 1999)". With no title the URI alone is used, and
	 * with no item or URI the name is empty; the name is always passed through the listening_to
	 * string resource.
	 */
	private String describeItem(AudioItem item)
	{
		String name;

		if (item != null)
		{
			name = item.getTitle();
			if (name != null && name.length() > 0)
			{
				String album;
				String artist;
				String year;
				boolean hasAlbum;
				boolean hasArtist;
				boolean hasYear;

				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();

				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;
				// The parenthesised part is added only when at least one of the three fields is
				// non-empty, and its parts keep the order album, artist, year, joined with ", ".
				if (hasAlbum || hasArtist || hasYear)
				{
					name += " (";
					if (hasAlbum)
					{
						name += album;
						if (hasArtist)
						{
							name += ", " + artist;
						}
						if (hasYear)
						{
							name += ", " + year;
						}
					}
					else if (hasArtist)
					{
						name += artist;
						if (hasYear)
						{
							name += ", " + year;
						}
					}
					else if (hasYear)
					{
						name += year;
					}

					name += ")";
				}

				// The URI suffix is added only on the titled path; an untitled item already uses
				// its URI as the whole name.
				if (item.showsUri())
				{
					if (name.length() > 0)
					{
						name += " ";
					}
					name += item.getUri();
				}
			}
			else
			{
				String filename = item.getUri();
				if (filename != null && filename.length() > 0)
				{
					name = item.getUri();
				}
				else
				{
					name = "";
				}
			}
		}
		else
		{
			name = "";
		}

		return getString(R.string.listening_to, name);
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, a non-live track,
	 * and telephony for the ringtone type. Only when all pass is SetRingtoneService started with
	 * the item, the playlist folder and the type; SetRingtoneReceiver hears its result broadcasts.
	 * type must be one of the three RingtoneManager constants, because getRingtoneTypeName throws
	 * for any other value, even on the first error path.
	 */
	private void setAsRingtone(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (playlist != null)
		{
			AudioItem item;
			
			item =  playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				}
				else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent;

					intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, accepting it only if it
	 * is no older than maxAge milliseconds. The answer comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast; the latter makes PlaylistManagerReceiver expand the playlist
	 * instead.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent;

		intent = new Intent("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.action.LOAD", null, this, 
				Radio123487_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123487_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise only swaps its playlist, so the list keeps
	 * the same adapter across reloads. The scroll position is then restored from the "listIndex"
	 * and "listTop" preferences that savePlaybackState writes.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123487));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
	    	SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
			if (state != null)
			{
				int listIndex, listTop;

				listIndex = state.getInt("listIndex", 0);
				listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
			}

            // One-shot. Restarts from track 0 when the service is idle, or has a track from a
            // different list. The flag is then cleared.
            if (restoreListPosition && playlist != null && audioService != null)
            {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.hasCurrentTrack() && !matches))
                {
                    playTrack(0);
                }

                restoreListPosition = false;
            }
		}
	}

	/**
	 * Pushes a freshly loaded list into the audio service without losing its place. If the service
	 * holds a list that differs from the activity's but is the same playlist, the current index is
	 * carried over: the service's index is kept while it still points at the playing item,
	 * otherwise the item is looked up in the new list by equality and then by URI. A different
	 * playlist in the service leaves the service untouched. With no list in the service, newList
	 * is set directly without copying any player state.
	 */
	private static void syncPlaylist(Radio123487 activity, Playlist newList)
	{
		if (activity.audioService != null && newList != null)
		{
			Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList != null)
            {
				Playlist.getMatchThreshold();
				if (!serviceList.isIdentical(activity.playlist))
                {
					if (serviceList.isSamePlaylist(newList))
					{
						int currentIndex;

						// Example: the service list has index 4, but the item at 4 is not the
						// playing item because the order changed; indexOf finds the playing item
						// at 7 in newList, so 7 becomes its current index.
						currentIndex = serviceList.getCurrentIndex();
						if (currentIndex == -1 || !AudioItem.areEqual(
								serviceList.getItem(currentIndex), 
								activity.audioService.getCurrentItem()))
						{
                            final AudioItem item = activity.audioService.getCurrentItem();

                            if (item != null)
                            {
                                currentIndex = newList.indexOf(item);

                                if (currentIndex == -1)
                                {
                                    currentIndex = newList.indexOfUri(item.getUri());
                                }
							}
							else
							{
								currentIndex = -1;
							}
						}

						// An index of -1 or one past the end of newList leaves its current index
						// as it was.
						if (newList.isValidIndex(currentIndex))
						{
							newList.setCurrentIndex(currentIndex);
						}
					}
					else
					{
						return;
					}
                }

                // Also reached when the service list is identical to the activity's, so the player
                // state is copied even when no index needs carrying over.
                newList.setPlayerState(activity.audioService.getPlayerState());
            }

			activity.audioService.setPlaylist(newList);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Applies the mode to the activity's list and to the service's list, which may be separate
	 * objects, then stores the enum name under PLAYLIST_MODE so getPlaylistMode has a source on
	 * the next start. commit writes synchronously before the toast is shown.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}

		Playlist list;

		list = audioService != null ? audioService.getPlaylist() : null;
		if (list != null)
		{
			list.setPlaylistMode(mode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except the mode is set on the service itself rather than on
	 * its playlist, and it is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Null or empty messages are ignored, which is how the options menu paths set a mode without
	 * any toast.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the player is playing and the service holds this activity's
	 * playlist; in every other case the play button shows, so exactly one of the two is visible
	 * when both views exist.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause;

		showPause = playing && isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty name and an existing file at the path the
	 * cache service gives for it.
	 */
	boolean isFileCached(String file)
	{
		return cacheService != null && file != null && file.length() > 0
				&& new File(cacheService.getFilePath(file)).exists();
	}

	/**
	 * The list adapter must already be set, since the item is read from it. The playlist is pushed
	 * into the service with autoplay off, then the service is started with the play action and
	 * TRACK_INDEX. trackTitleView is cleared so that updateNowPlaying, which sets the title only
	 * when that view is null, reads the new now-playing text. When not connected, the intent is
	 * also bound; otherwise the display is refreshed at once.
	 */
	private void playTrack(int index)
	{
		AudioItem item;

		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null)
        {
            Intent intent;

	        audioService.setPlaylist(playlist);
		    audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);

			intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
			
			startService(intent);
			trackTitleView = null;
			if (!serviceConnected)
			{
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
        }
	}

	void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}	

	/**
	 * Turns one of the three RingtoneManager type constants into its display name for error
	 * toasts.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name = null;

		switch (type)
		{
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState()
	{
		updatePlayPauseButtons(false);
		if (controlsFader != null)
		{
			controlsFader.startBlinking();
		}
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState()
	{
		// Any earlier task is cancelled first, so at most one cache sync task runs at a time.
		clearCacheState();
		loadTask = new StreamCacheSyncTask();
		loadTask.radio = this;
		loadTask.execute();
	}

	/** Cancels the cache state task, which needs the cache service. */
	void clearCacheState()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/** Forgets the track info loader and its item once it has finished or been cancelled. */
	void clearTrackInfoTask()
	{
		trackInfoTask = null;
		pendingItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Sets the track title text and stores it as the status text.
	 * 
	 * @param text text to be set
	 */
	private void setTrackTitle(String text)
	{
		// statusText is kept separately from the view so it can be saved in the bundle and
		// compared with the no_track text when playback stops.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

    /**
     * One-shot flag read by updateList; onCreate sets it to false.
     */
    boolean restoreListPosition;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play pushes the playlist into the service and starts it at the playlist's current index, or
	 * 0 with no playlist. Prev and next go to the service only while it holds this playlist;
	 * otherwise they move the local selection and redraw the rows. The shuffle box toggles between
	 * the two modes, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;

		if (v != null)
		{
			int id;

			id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
	                audioService.setPlaylist(playlist);
		            audioService.notifyPlaylistChanged();
					intent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					intent = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// isPlayingPlaylist is true only with a non-null audioService, so the service
				// calls inside this branch have one.
				if (isPlayingPlaylist())
				{
					intent = new Intent(audioService.getPreviousAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					BaseAdapter adapter;

					playlist.moveToPrevious();
					adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					intent = new Intent(audioService.getNextAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					BaseAdapter adapter;

					playlist.moveToNext(AdvanceReason.MANUAL);
					adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode mode;

				mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode)
				{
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
			}
		}
	}

	/**
	 * The item id holds the list row position set by onCreateContextMenu, and the group id chooses
	 * the action; listOffset turns the row into a playlist index. An id of -1 or an unknown group
	 * is handed to the superclass. Groups 1 to 4 are ringtone, notification, alarm and share, 6 is
	 * track info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 to 18 pause, stop
	 * and release, and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean consumed;

		consumed = true;

		int index;

		index = item.getItemId();
		if (index != -1)
		{
			index += listOffset;
			switch (item.getGroupId())
			{
			case 1:
				if (ringtoneEnabled)
				{
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled)
				{
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled)
				{
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled)
				{
					Intent intent;

					if (playlist != null)
					{
						AudioItem audioItem;

						audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String message;

							message = describeItem(audioItem);
							// Falls back to the action bar title when describeItem returns an
							// empty string.
							if (message.length() == 0)
							{
								message = getString(R.string.listening_to, 
										ActionBarHelper.getTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}

					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem audioItem;
		
					audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						boolean isNetStream;
		
						isNetStream = audioItem.getTrackType().isLiveStream();
	                    // Dialog 3 is shown first; onPrepareDialog then reads pendingItem to start
	                    // the matching loader.
	                    pendingItem = audioItem;
	                    showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem;
		
					audioItem = playlist.getItem(index);
					// Downloads are skipped for live streams and items that are not downloadable.
					// A bound cache service is called directly; otherwise AudioCacheService is
					// started with a DOWNLOAD intent. Group 11 passes true as the last
					// downloadFile argument and AUTOPLAY true, while group 12 passes false for
					// both.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.downloadFile(audioItem.getUri(), false, 
									true);
						}
						else
						{
							Intent intent;
		
							intent = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), 
									AudioCacheService.class);
		
							intent.putExtra(
									"com.mivorio.dev283381.app341670.extra.FROM_URI", 
									audioItem.getUri());
		
							intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", 
									true);
			
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem;
		
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && 
							!audioItem.getTrackType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.downloadFile(audioItem.getUri(), 
									false, false);
						}
						else
						{
							Intent intent;
		
							intent = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), 
									AudioCacheService.class);
		
							intent.putExtra(
									"com.mivorio.dev283381.app341670.extra.FROM_URI", 
									audioItem.getUri());
		
							intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", 
									false);
			
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null)
				{
					AudioItem audioItem;
		
					audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null && playlist != null)
				{
					boolean isPlaying;

					// Pause and stop reach the service only when it holds this playlist and the
					// item at the index is the current one.
					isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) ? 
							playlist.isCurrentIndex(index) : false;
					if (isPlaying)
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, 
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null)
				{
					boolean isPlaying;

					// Same gate as group 16: stop is sent only when the service holds this
					// playlist and the index is its current one.
					isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) ? 
							playlist.isCurrentIndex(index) : false;
					if (isPlaying)
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, 
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean isPlaying;
					boolean done;

					done = false;
					isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) ? 
							playlist.isCurrentIndex(index) : false;
					if (isPlaying)
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releaseCurrentTrack();
						done = true;
					}

					// Resets the cached download progress for the item to 0. The rows are redrawn
					// only if the current track or the progress changed.
					if (cacheService != null)
					{
						cacheService.setProgress(playlist.getItemKey(index), 0);
						done = true;
					}

					if (done)
					{
						BaseAdapter adapter;
		
						adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem;
		
					audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// The cached file is deleted through the bound service when there is one,
						// or through a DELETE intent to AudioCacheService otherwise.
						if (cacheService != null)
						{
							cacheService.deleteCachedFile(audioItem.getUri());
						}
						else
						{
							Intent intent;
		
							intent = new Intent(
									"com.mivorio.dev283381.app341670.AudioCache.action.DELETE", 
									null, getApplicationContext(), 
									AudioCacheService.class);
		
							intent.putExtra(
									"com.mivorio.dev283381.app341670.extra.FROM_URI", 
									audioItem.getUri());
		
							startService(intent);
						}
					}
				}
				break;
			default:
				consumed = super.onContextItemSelected(item);				
				break;
			}
		}
		else
		{
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}
	
    /**
     * Sets up the layout, controls and action bar, reads any saved state, then gets a playlist
     * either by building it from resource arrays or through the playlist manager service. A
     * one-day maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the right music controls layout
        {
	        ViewStub stub;
        	
	        stub = (ViewStub)findViewById(R.id.music_controls);
	        if (stub != null)
	        {
	        	View inflated;
	        	
        		// The stub must get its layout before inflate, or it would inflate whatever layout
        		// the stub itself names.
        		stub.setLayoutResource(R.layout.radio_controls);
		        // With View.NO_ID the inflated controls keep the ids from radio_controls,
		        // which the findViewById calls below rely on.
		        stub.setInflatedId(View.NO_ID);
		        inflated = stub.inflate();
		        if (inflated == null)
		        {
		        	stub.setVisibility(View.GONE);
		        }
		        else
		        {
					TextView view;
					
		        	view = (TextView)inflated.findViewById(R.id.track_title);
		        	if (view != null)
		        	{
		            	// A parse failure leaves the title with its layout color.
		            	try
		            	{
		            		view.setTextColor(ColorParser.parse("#bebebe"));
		            	}
		            	catch (IllegalArgumentException e)
		            	{
	            		}
		            }
		        }
	        }
        }
        
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar;

		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, styleCache.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView;

		listView = getListView();
		// Long-pressing a row then calls onCreateContextMenu.
		registerForContextMenu(listView);
		
		{
			View view;
			
			view = findViewById(R.id.background_frosting);
			if (view != null)
			{
				view.setBackgroundColor(0x7f333333);		
			}
		}
		
		boolean restoreTrackInfo;

		restoreTrackInfo = false;
		// restoreTrackInfo is true when a track info load was pending or the dialog was showing;
		// it forces the saved playlist to be loaded with a maximum age of 0 below.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			restoreTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		restoreListPosition = false;
		// When the manager is idle, an expandable playlist is requested from its saved file, and a
		// fixed one is built from the resource arrays and shown at once. When the manager is busy,
		// the list arrives later by broadcast; the flags are derived only on a fresh start,
		// because after recreation they came from the bundle.
		if (!Radio123487_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Radio123487_track_types, 
					R.array.Radio123487_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(
						!showingTrackInfo && !restoreTrackInfo ? (long)(24L * 60L * 60L * 1000L) : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this)
				.setFolder("Radio123487/radio_playlist_341670_283381_123487")
				.setTracks(this, R.array.Radio123487_track_files, 
					R.array.Radio123487_track_titles, 
					R.array.Radio123487_track_descriptions, 
					R.array.Radio123487_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(this.getClass().getName())
				.build();
				updateList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Radio123487_track_types, 
						R.array.Radio123487_track_files);
			}

			// Shows the refresh progress, or defers it until the options menu exists.
			if (Radio123487_PlaylistManager.isExpanding(this))
			{
				showActionProgress();
			}
		}
		
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this);
		AppInitializer.initialize(this);
		{
			Display display;

			display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null)
			{
				rotation = display.getRotation();
			}
		}
    }

    /**
     * Each entry gets the raw row position as its item id; onContextItemSelected adds listOffset
     * back. The ringtone entry also needs a device with telephony, matching the check in
     * setAsRingtone.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		if (playlist != null && playlist.isValidIndex(info.position + listOffset))
		{
			AudioItem audioItem;

			audioItem = playlist.getItem(info.position + listOffset);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, 
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled)
			{
				if (hasTelephony())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
    /**
     * Id 0 comes from DialogFactory, id 2 is the track info dialog, and id 3 is an indeterminate
     * progress dialog shown while track info loads. Dialog 2 keeps its inflated view in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;

    	switch (id)
    	{
    	case 0:
    		dialog = DialogFactory.create(this);
    		break;
   		case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new StreamClickFlagClearer(this))
					.setOnCancelListener(new StreamCancelFlagClearer(this))
					.create();
			}
			break;
		case 3:
			{
				ProgressDialog d = new ProgressDialog(this);
				dialog = d;

				d.setMessage(getString(R.string.getting_track_info));
				d.setIndeterminate(true);
				d.setOnCancelListener(new StreamCancelTaskListener(this));
			}
			break;
		default:
	    	dialog = super.onCreateDialog(id);
	    	break;
    	}

		return dialog;
    }

    /**
     * The radio menu is inflated before the default menu, so its items come first. The share item
     * stays only while hasShareAction is set, and the refresh item only while needRefreshAction is
     * set; in the latter case any progress requested before the menu existed is shown now.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater;
		boolean result;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (hasShareAction)
		{
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null)
	        {
	        	ShareActionProvider provider;
				 
	        	provider = (ShareActionProvider)item.getActionProvider();
	        	if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
	        }			        
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				showActionProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy()
	{
		// The track info loader is cancelled so it does not deliver into a destroyed activity, and
		// the frosting drawables are released before the view reference is dropped.
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingItem = null;
		audioService = null;
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A negative playlist position starts no track; the superclass call runs in every case.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int index, long id)
	{
		int position;

		position = index + listOffset;
		if (position >= 0)
		{
			playTrack(position);
		}

		super.onListItemClick(list, view, index, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, since the list is rebuilt afterwards.
	 * The shuffle items set the mode but leave consumed false, so ActionBarHelper and the
	 * superclass still see them. The repeat items count as handled only when there is a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed;
		
		consumed = true;
		switch (item.getItemId())
		{
		case R.id.stop:
			{
				if (audioService != null)
				{
					Intent intent;
	
					intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		case R.id.refresh:
			{
				savePlaybackState();
				expandPlaylist();
			}
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
			{
				consumed = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
			{
				consumed = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				consumed = false;
			}
			break;
		case R.id.goto_current_track:
			{

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			consumed = false;
			break;
		}

		if (!consumed)
		{
			consumed = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	protected void onPause() 
	{
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so the scroll position and player state are in the preferences
		// before the activity can be stopped.
		savePlaybackState();
		configChanging = false;
	}

	/**
	 * For dialog 2 it fills five sections: title, artist, album, year, shoutcast and description.
	 * Each section's heading, line and text are shown only when its text is non-empty and are set
	 * to GONE otherwise, so a reused dialog never shows stale fields. For dialog 3 it starts the
	 * loader that fits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

    	if (id == 2)
    	{
    		if (showingTrackInfo && trackInfoView != null)
    		{
    			TextView view;

    			view = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (view != null)
    			{
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
    				{
    					view.setText(trackInfoTitle);
    				}
    				else
    				{
    					// An empty title shows the track_has_no_title text instead of a blank
    					// line.
    					view.setText(getString(R.string.track_has_no_title));
    				}
    			}

    			{
        			View header;
        			View line;
        			TextView text;

        			header = trackInfoView.findViewById(R.id.artist_heading);
        			line = trackInfoView.findViewById(R.id.artist_line);
        			text = (TextView)trackInfoView.findViewById(R.id.artist_text);

        			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.VISIBLE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.VISIBLE);
        				}
        				if (text != null)
        				{
        					text.setText(trackInfoArtist);
        					text.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.GONE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.GONE);
        				}
        				if (text != null)
        				{
        					text.setVisibility(View.GONE);
        				}
        			}
    			}

    			{
        			View header;
        			View line;
        			TextView text;

    				header = trackInfoView.findViewById(R.id.album_heading);
        			line = trackInfoView.findViewById(R.id.album_line);
        			text = (TextView)trackInfoView.findViewById(R.id.album_text);

        			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.VISIBLE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.VISIBLE);
        				}
        				if (text != null)
        				{
        					text.setText(trackInfoAlbum);
        					text.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.GONE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.GONE);
        				}
        				if (text != null)
        				{
        					text.setVisibility(View.GONE);
        				}
        			}
    			}
    			
    			{
        			View header;
        			View line;
        			TextView text;

    				header = trackInfoView.findViewById(R.id.year_heading);
        			line = trackInfoView.findViewById(R.id.year_line);
        			text = (TextView)trackInfoView.findViewById(R.id.year_text);

        			if (trackInfoYear != null && trackInfoYear.length() > 0)
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.VISIBLE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.VISIBLE);
        				}
        				if (text != null)
        				{
        					text.setText(trackInfoYear);
        					text.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.GONE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.GONE);
        				}
        				if (text != null)
        				{
        					text.setVisibility(View.GONE);
        				}
        			}
    			}
    			
    			{
        			View header;
        			View line;
        			TextView text;

    				header = trackInfoView.findViewById(R.id.shoutcast_heading);
        			line = trackInfoView.findViewById(R.id.shoutcast_line);
        			text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.VISIBLE);
        				}
        				if (line != null)
        				{
        					line.setVisibility(View.VISIBLE);
        				}
        				if (text != null)
        				{
        					text.setText(trackInfoShoutcast);
        					text.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
						if (header != null)
						{
							header.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (text != null)
						{
							text.setVisibility(View.GONE);
						}
        			}
    			}
    			
				{
        			View header;
        			View line;
        			TextView text;

    				header = trackInfoView.findViewById(R.id.description_heading);
        			line = trackInfoView.findViewById(R.id.description_line);
        			text = (TextView)trackInfoView.findViewById(R.id.description_text);
        			
        			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        			{
						if (header != null)
						{
							header.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
        				if (text != null)
        				{
        					ScrollView scroll;

        					text.setText(trackInfoDescription);
        					text.setVisibility(View.VISIBLE);
        					scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        					if (scroll != null)
        					{
        						// Posting runs the scroll step on a later turn of the main loop,
        						// after the new description text has been set.
        						scroll.post(new StreamScrollToPosition(this, scroll));
        					}
        				}
        			}
        			else
        			{
        				if (header != null)
        				{
        					header.setVisibility(View.GONE);
        				}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
        				if (text != null)
        				{
        					text.setVisibility(View.GONE);
        				}
        			}
    			}
    		}
    	}
    	else if (id == 3)
    	{
    		AudioItem item;

    		item = pendingItem;
			if (item != null)
			{
	    		// Live streams load metadata from the stream URL. Other items use assets or a
	    		// remote fetch. Each task is kept in trackInfoTask so it can be cancelled.
	    		if (item.getTrackType().isLiveStream())
				{
	    			MetadataInfoUpdater updater;
	    			AsyncTrackInfoLoad task;

	    			pendingItem = item;
	    			updater = new MetadataInfoUpdater(this, item);
	    			task = new AsyncTrackInfoLoad(updater);
	    			trackInfoTask = task;
	    			task.execute(new String[]{item.getUri()});
				}
	    		else
	    		{
		            StreamInfoUpdater updater;
		            
		            pendingItem = item;
		    		updater = new StreamInfoUpdater(this, item);
		    		if (item.isAsset())
		    		{
		    			AssetLoadTask task;

		    			task = new AssetLoadTask(updater);
		    			trackInfoTask = task;
    					try
    					{
    		    			String path;
    		    			String folder;

    		    			path = item.getUri();
	                		// Asset paths are relative to the playlist folder: with folder "F" and
	                		// URI "a.mp3" the file opened is "F/a.mp3". The default folder is used
	                		// when there is no playlist.
	                		folder = playlist != null ? playlist.getFolder() : "Radio123487/radio_playlist_341670_283381_123487";
	                		if (folder != null && !"".equals(folder))
	                		{
	                			path = folder + "/" + path;
	                		}

    						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
    					}
    					catch (IOException e)
    					{
	    					// When the asset cannot be opened, the task and item are forgotten and
	    					// the info runnable is posted with the item, so the dialog is still
	    					// answered.
	    					e.printStackTrace();
	    		    		trackInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new StreamTrackInfoUpdater(this, item));
							}
    					}
		    		}
		    		else
		    		{
		    			RemoteLoadTask task;

		    			task = new RemoteLoadTask(updater);
		    			trackInfoTask = task;
		    			task.execute(new String[]{item.getUri()});
		    		}
	    		}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new StreamTrackInfoToast(this));
				}
			}
    	}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the playlist is expandable, the manager's stored status decides what to do on return:
	 * EXPANDED expands again, and SAVED loads the saved file with a one-day maximum age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			PlaylistStatus status;

			AnalyticsTracker.onRestart();
			status = Radio123487_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AnalyticsTracker.onResume(this);
	}

	/**
	 * Only records that a configuration change is under way; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here match those onCreate and onRestoreInstanceState read back. The dialog
	 * scroll is written only while the track info dialog shows and has a scroll view.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View view;

			view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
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
	 * Binds the audio service unless a binding exists or is pending, and registers each receiver
	 * only when its field is null. onStop unregisters and clears the same fields, which keeps
	 * registration and unregistration balanced. updateNowPlaying then brings the controls up to
	 * date if the service is already connected.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		AnalyticsTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, 
                    this, AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}

    	}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateNowPlaying();
	}

    /**
     * The playlist is saved unless the manager is already saving or expanding it. unbindService
     * runs only after a connection was made. The title view and seek bar are cleared so they are
     * looked up again on the next start, and the refresh progress is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
		if (playlistExpandable && 
				!Radio123487_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        if (serviceConnected)
        {
        	unbindService(audioConnection);
        	serviceConnected = false;
        	serviceBinding = false;
        }

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		hideActionProgress();
		AnalyticsTracker.onStop(this);
	}

	/**
	 * Hands the manager a playlist built with this activity's settings but without setTracks; the
	 * track resource ids travel in the intent instead, with SAVE_AFTER_EXPANDING set. The result
	 * arrives as a PLAYLIST_EXPANDED or ERROR broadcast, and both hide the progress shown here. If
	 * the builder returns null, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent;

		intent = new Intent(
				"com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.action.EXPAND", null, getApplicationContext(), 
				Radio123487_PlaylistManager.class);
		Playlist list =  new PlaylistExpander(this)
		.setFolder("Radio123487/radio_playlist_341670_283381_123487")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(this.getClass().getName())
		.build();
		if (list != null)
		{
			Radio123487_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio123487_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio123487_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio123487_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio123487_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", 
					"Radio123487_playlist.json");
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showActionProgress();
		}
		else
		{
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither is available.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset, so that setSelectionFromTop in
	 * updateList puts the same row back at the same offset. For example, row 12 scrolled up by 30
	 * pixels is saved as 12 and -30. With an empty list the offset is 0.
	 */
	private void savePlaybackState()
	{
		int index;
		int top;
		SharedPreferences state;

		index = getListView().getFirstVisiblePosition();
    	{
    	    View child;

    	    child = getListView().getChildAt(0);
    	    top = child == null ? 0 : child.getTop();
    	}

		state = getPreferences(Context.MODE_PRIVATE);
    	if (state != null)
    	{
			SharedPreferences.Editor editor = state.edit();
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
	 * True whenever the service holds the same playlist as this activity, whether or not anything
	 * is playing.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean isPlaying = false;

    	if (audioService != null)
    	{
    		if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
    		{
    			isPlaying = true;
    		}
    	}

    	return isPlaying;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Reports telephony when no telephony manager is returned, so only a device reporting
	 * PHONE_TYPE_NONE counts as having no phone.
	 */
	private boolean hasTelephony()
	{
		boolean hasTelephony = true;
		TelephonyManager manager;
		
		manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			hasTelephony = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return hasTelephony;
	}

	/**
	 * Uses the service's now-playing text when the service has a current track and that text is
	 * not the no_track string, adding the URI when the item shows it. Otherwise it describes the
	 * playlist's current item, and an empty message falls back to the action bar title.
	 */
	private Intent createShareIntent()
	{
		String message;

		if (audioService != null && audioService.hasCurrentTrack())
		{
			boolean hasTitlePart;

			message = audioService.getNowPlayingText();
			hasTitlePart = message != null && message.length() > 0; 
			if (hasTitlePart && !message.equals(getString(R.string.no_track)))
			{
				message = getString(R.string.listening_to, message);
			}
			else
			{
				message = "";
			}

			{
				AudioItem item;

				item = audioService.getCurrentItem();
				if (item != null && item.showsUri())
				{
					if (message.length() > 0)
					{
						message += " ";
					}

					message += item.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			message = describeItem(playlist.getCurrentItem());
		}
		else
		{
			message = "";
		}
        
		if (message.length() == 0)
		{
			message = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeId));
		}

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        
        return intent;
	}

	/**
	 * Without the refresh menu item the request is only remembered, and onCreateOptionsMenu shows
	 * it once the item exists.
	 */
	private void showActionProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	final void hideActionProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Works only while the service holds this playlist. The title is set only when trackTitleView
	 * is null, which playTrack and onStop arrange. A position of -1 shows "0:00", and
	 * progressUpdater is scheduled only while the service is playing.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

		        {
		            int currentPos;
		            
		            currentPos = audioService.getCurrentPosition();
		            if (currentPos != -1)
		            {
			            setTimeText(TimeFormatter.format(currentPos));
		            }
		            else
		            {
		            	setTimeText("0:00");
		            }

		            if (audioService.isPlaying() && timeCurrentView != null)
		            {
		            	timeCurrentView.postDelayed(progressUpdater, 1000L);
		            }
		        }
			}
			else
			{
				setTimeText("0:00");
			}
		
			updatePlayPauseButtons(audioService.isPlaying());
		}
    }

	/**
	 * The manager service reads the playlist from its static slot, so setCurrentPlaylist must come
	 * before startService.
	 */
	final void savePlaylist()
	{
		Intent intent;

		intent = new Intent(
				"com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.action.SAVE", null, this, 
				Radio123487_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", 
				"Radio123487_playlist.json");

		Radio123487_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
	    Radio123487 activity;

		public AudioCacheServiceReceiver()
		{
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Updates the controls from audio service broadcasts, and ignores all of them unless the
	 * service holds this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio123487 activity;
		
		public AudioServiceReceiver(Radio123487 activity)
		{
			super();

			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action;
			
			action = intent.getAction();
			if (activity.isPlayingPlaylist())
			{
				if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action))
				{
					PlayerState state;
					String stateName;
					
					stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
					intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);

					// stateName must be the name of a PlayerState constant; a null or unknown name
					// makes Enum.valueOf throw.
					state = Enum.valueOf(PlayerState.class, stateName);
					switch (state)
					{
					case Preparing:
			            if (activity.audioService != null)
			            {
			            	activity.setTrackTitle(activity.audioService.getNowPlayingText());
			            }
			            activity.updatePlayPauseButtons(true);
			        	if (activity.controlsFader != null && activity.timeCurrentView != null)
			        	{
			        		activity.controlsFader.stopBlinking();
				            activity.timeCurrentView.setVisibility(View.VISIBLE);
			        	}

		        		if (activity.seekBar != null)
			            {
			                activity.seekBar.setProgress(0);
			            }
			            activity.setTimeText("0:00");
		        		break;
		        	case Stopped:
		        		if (activity.seekBar == null)
			            {
			    			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
			            }

		        		if (activity.seekBar != null)
			            {
			                activity.seekBar.setProgress(0);
			            }
			            activity.setTimeText("0:00");
			            activity.updatePlayPauseButtons(false);
		        		if (activity.controlsFader != null && activity.timeCurrentView != null)
		        		{
		        			activity.controlsFader.stopBlinking();
		        			activity.timeCurrentView.setVisibility(View.VISIBLE);
		        		}

		        		// Stopping blanks the title unless it already shows the no_track text.
		        		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
			            {
		        			activity.setTrackTitle("");
			            }
						break;
					case Playing:		            
						activity.updateNowPlaying();
			            activity.updatePlayPauseButtons(true);
			        	if (activity.controlsFader != null && activity.timeCurrentView != null)
			        	{
			        		activity.controlsFader.stopBlinking();
				            activity.timeCurrentView.setVisibility(View.VISIBLE);
			        	}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
			        	if (activity.controlsFader != null)
			        	{
			        		activity.controlsFader.startBlinking();
			        	}
						break;
					default:
						break;
					}

	            	// Every state change redraws the rows, so the row for the current track shows
	            	// the new state.
	            	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		            if (adapter != null)
		            {
		                adapter.notifyDataSetChanged();
		            }
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action))
				{
					if (activity.seekBar != null)
		            {
		                int position;

		                position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
		                if (activity.seekBar != null)
		                {
			                activity.seekBar.setProgress(position);
		                }
		    			activity.setTimeText(TimeFormatter.format(position));
		            }
		            else
		            {
		            	int position;

		                position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
		                activity.setTimeText(TimeFormatter.format(position));
		            }
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String text;
					
					text = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
					// An empty text shows no_track, and while stopped any other text is blanked to
					// match the Stopped handling above.
					if (text == null || text.length() == 0)
					{
						text = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && 
							activity.audioService.getPlayerState() == PlayerState.Stopped &&
									activity.statusText != null && 
									!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						text = "";
					}

					activity.setTrackTitle(text);
				}
			    else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action))
		        {
		        }
				else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action))
				{
					String message;
					
					message = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
					if (message != null)
					{
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Takes the playlist manager's results. A loaded or expanded list is read from the manager's
	 * static slot, gets repeat OFF and the current playlist mode, is synced into the service and
	 * shown. A missing saved list triggers an expand.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio123487 activity;

		public PlaylistManagerReceiver(Radio123487 activity)
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action;

			action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_LOADED".
					equals(action))
			{
				Playlist list;
				RepeatMode repeatMode;
				PlaylistMode playlistMode;
				boolean sameAsServicePlaylist;

				// Computed before activity.playlist is replaced, so the service list is compared
				// with the list shown before the load.
				sameAsServicePlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null  ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				repeatMode = RepeatMode.OFF;
				playlistMode = activity.getPlaylistMode();
				
				list = Radio123487_PlaylistManager.getCurrentPlaylist();
				if (list != null)
				{
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Radio123487.syncPlaylist(activity, activity.playlist);
		    		activity.updateList(activity.getListView());

					// The loaded list is saved again right away with the repeat and playlist mode
					// just applied.
					activity.savePlaylist();
		        	
		        	if (sameAsServicePlaylist)
		        	{
						activity.audioService.setPlaylist(activity.playlist);
		            	activity.audioService.notifyPlaylistChanged();
		        	}

					activity.updateNowPlaying();
		        	// A paused service holding this playlist gets the blinking time display back
		        	// after the reload.
		        	if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
		            {
			            if (activity.controlsFader != null)
			            {
			            	activity.controlsFader.startBlinking();
			            }
			        }
				}
			}
			else if ("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
					equals(action))
			{
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
					equals(action))
			{
				Playlist list;
				RepeatMode repeatMode;
				PlaylistMode playlistMode;
				boolean sameAsServicePlaylist;

				sameAsServicePlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null  ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				repeatMode = RepeatMode.OFF;
				playlistMode = activity.getPlaylistMode();
				
				list = Radio123487_PlaylistManager.getCurrentPlaylist();
				if (list != null)
				{
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Radio123487.syncPlaylist(activity, activity.playlist);
		    		activity.updateList(activity.getListView());
		        	
		        	if (sameAsServicePlaylist)
		        	{
						activity.audioService.setPlaylist(activity.playlist);
		            	activity.audioService.notifyPlaylistChanged();
					}
				}

				// Hidden even when the manager returned no list, so the progress shown by
				// expandPlaylist always ends.
				activity.hideActionProgress();
			}
			else if ("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.PLAYLIST_SAVED".
					equals(action))
			{
			}
			else if ("com.mivorio.dev283381.app341670.Radio123487.PlaylistManager.broadcast.ERROR".
					equals(action))
			{
				String status;

				status = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					PlaylistStatus playlistStatus;

					// status must be a PlaylistStatus name; only ERROR_EXPANDING changes the
					// screen, by ending the refresh progress.
					playlistStatus = Enum.valueOf(PlaylistStatus.class, status);
	    			switch (playlistStatus)
	    			{
	    			case ERROR_EXPANDING:
	    				activity.hideActionProgress();
	    				break;
	    			default:
	    				break;
	    			}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio123487 activity;

		public SetRingtoneReceiver(Radio123487 activity)
		{
			super();
			
			// Save reference to the hosting activity.
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action;
			
			action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
}
