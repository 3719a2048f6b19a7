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

/** Lists the tracks of a {@link Playlist} and plays them with the help of
  * {@link AudioService}.
  */
public class Radio123478 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean autoStartEnabled = true;
	/**
	 * Shared by all instances. It is only used in onCreate, to resolve the "button_grid" home icon
	 * for the action bar.
	 */
	private static ThemeResolver buttonStyler = new ThemeResolver();

	// Instance state.
	/** The current theme ID. */
	int themeId = -1;

	// Android activity state.
	/** The play mode read from the podcast preferences. */
	private PlayerType streamType = PlayerType.STREAM;
	/** Used to display quick notices to the user. */
	private Toast toast = null;
	/** True if bound to {@link #audioService the audio service}. */
	boolean serviceBound = false;
	/** True if a request to bind to the audio service is in progress. */
	private boolean bindingRequested = false;
	/** True if ringtones are allowed. */
	private boolean ringtoneAllowed = false;
	/** True if notification sounds are allowed. */
	private boolean notificationSoundAllowed = false;
	/** True if alarm sounds are allowed. */
	private boolean alarmSoundAllowed = false;
	/** True if sharing is allowed. */
	private boolean shareAllowed = true;
	/** True if the share provider is enabled. */
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate reads the display rotation. It also stays -1 if no display is
	 * returned.
	 */
	private int lastRotation = -1;
	/** True if in the process of retaining the configuration for a rotation. */
	private boolean retainingConfig;

	/** Provides a connection to {@link #audioService the audio service}. */
	private ServiceConnection playerConnection = new Radio123478AudioServiceConnection(this);
	/** Provides a connection to {@link #audioCacheService the audio cache service}. */
	private ServiceConnection cacheConnection = new Radio123478CacheServiceConnection(this);
	/** The audio service
	  * @see {@link #onStart()}.
	  */
	AudioService audioService;
	/** The audio cache service
	  * @see {@link #onStart()}.
	  */
	AudioCacheService audioCacheService;
	/** The playlist.
	 */
	Playlist playlist;

	/** Receives notifications of events from {@link #audioService the audio service}.
	  */
	private Radio123478AudioServiceReceiver audioServiceReceiver;
	/** Receives notifications of the ringtone service. */
	private Radio123478SetRingtoneReceiver setRingtoneReceiver;
	/** The current playback text (i.e. "Listening to: XXXXX").
	 * @see #setTrackTitle(String)
	 * @see #onCreate(Bundle)
	 */
	String statusText;
	/** The title of the media player. Updated in {@link #updateNowPlaying()}. */
	private TextView trackTitleView;
	/**
	 * Released in onDestroy, where its image and background drawables are cleared before the
	 * reference is dropped.
	 */
	private ImageView albumArtView;
	/** Value for the current time display.
	 * @see #setTimeText(String)
	 */
	TextView currentTimeView;
	/** The seek bar for the audio track. */
	SeekBar seekBar;
	/** Hides and shows controls not in use. */
	ControlsFader controlsFader = new ControlsFader(new BlinkRunnable(this));
	/** Updates the position of the seekbar. */
	Runnable positionRunnable = new ProgressUpdater(this);
	boolean cacheBound;
	
	// Playlist management.
	/** Receives notification the the playlist manager is done. */
	private Radio123478PlaylistManagerReceiver playlistManagerReceiver;


	/**
	 * Cancelled with interruption and set to null in onStop.
	 */
	private CacheRefreshTask cacheSyncTask;
	BackgroundTask backgroundTask;

	// UI items.
	/** The play button. */
	private ImageButton playButton;
	/** The pause button. */
	private ImageButton pauseButton;
	/** The stop button. */
	private ImageButton stopButton;

	// Track info dialog.
	/** True if the track info dialog should be restored when the activity resumes. */
	boolean showingTrackInfo;
	/** The view for the track info dialog. */
	private View trackInfoView;
	/** The title text. */
	String trackInfoTitle;
	/** The album text. */
	String trackInfoAlbum;
	/** The artist text. */
	String trackInfoArtist;
	/** The year text. */
	String trackInfoYear;
	/** The shoutcast text. */
	String trackInfoShoutcast;
	/** The description text. */
	String trackInfoDescription;
	/** Y-scroll position of the track info dialog. */
	int trackInfoScrollY;
	/** Audio item for the track info dialog. */
	AudioItem pendingTrackInfoItem;
	/** Task loads track info. */
	TrackInfoTask trackInfoLoader;

	// Dynamic playlist manipulation.
	/** The last list offset. */
	private int listOffset;

	// Refresh controls.
	/** True if the playlist can be updated dynamically and is not sourced purely from xml. */
	private boolean playlistExpandable;
	/** The refresh button on the action bar. */
	private MenuItem refreshItem;
	/** True if a progress display on the refresh button is requested.
	  * Sometimes we want to request progress display when we don't have access
	  * to the the action provider (i.e. during phase transitions).
	  */
	private boolean refreshProgressRequested;
	/** True if we need a refresh action to display. */
	private boolean needRefreshAction;

	/**
	 * A one-shot flag. refreshList checks it once both the playlist and the service are present,
	 * may start track 0, and then clears it. onCreate resets it to false.
	 */
	boolean restoringPlaylist; 
	/**
	 * The list scroll state. onRestoreInstanceState and onSaveInstanceState set it, and onResume
	 * applies it to the list and then clears it.
	 */
	private Parcelable listState;


	/**
	 * Builds the "listening to" text for an item. Without a title, only the URI is used, or an
	 * empty string if there is none; album, artist, year and the URI suffix are then skipped.
	 * Example: title "Song", empty album, artist "Band" and year "1999" give "Song (Band, 1999)".
	 * A null item formats the resource with an empty string.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			if (text == null || text.length() <= 0)
			{
				//
				// If the track info has no title, use the filename.
				// Otherwise we have no choice but to leave the title blank.
				//
				text = item.getUri();
				if (text != null && text.length() > 0)
					text = item.getUri();
				else
					text = "";
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				if (album == null)
					album = "";
				if (artist == null)
					artist = "";
				if (year == null)
					year = "";
				// The parenthesised part is added only when album, artist or year is non-empty, so
				// a bare title never gets an empty "()".
				if (album.length() > 0 || artist.length() > 0 || year.length() > 0)
				{
					//
					// Format is: "Title (album, artist, year)".
					// If any of these are empty, that item just does not
					// contribute to the string.
					//
					StringBuilder b = new StringBuilder(text);
					b.append(" (");

					// Commas go only between parts that are present. Album "A", no artist and year
					// "Y" give "(A, Y)".
					if (album.length() > 0)
					{
						b.append(album);
						if (artist.length() > 0)
							b.append(", ").append(artist);
						if (year.length() > 0)
							b.append(", ").append(year);
					}
					else if (artist.length() > 0)
					{
						b.append(artist);
						if (year.length() > 0)
							b.append(", ").append(year);
					}
					else if (year.length() > 0)
						b.append(year);

					b.append(")");
					text = b.toString();
				}
				// Appended whether or not a parenthesised part was added. Title "Song" becomes
				// "Song", a space, then the URI.
				if (item.showsUri())
				{
					//
					// Append the URI of the item.
					//
					if (text.length() > 0)
						text = text + " ";
					text = text + item.getUri();
				}
			}
		}
		
		// An empty text is still passed through the resource rather than returned as is.
		return getString(R.string.listening_to, text);
	}
	
   /** Sets the clip as a ringtone, notification or alarm sound.
	  * 
	  * @param position the position of the item in the playlist.
	  * @param type the ringtone type.
	  */
	private void setAsSound(int position, int type)
	{
		// The checks run in a fixed order, and each failure shows its own toast: external storage
		// is mounted, a playlist exists, the index is valid and has an item, the item is not a
		// live stream, and a ringtone is only set on a device with telephony. The ringtone service
		// starts only when every check passes.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				// An out-of-range position becomes null here instead of being passed to getItem,
				// and leads to the "could not get selected item" toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						//
						// Cannot use this item as a sound.
						//
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						//
						// Unable to set a ringtone on wifi.
						//
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service receives the item, the playlist folder and the ringtone
						// type. Its result comes back as a RINGTONE_SET or ERROR broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file. maxAgeMillis is passed
	 * through unchanged; callers pass 86400000 (24 × 60 × 60 × 1000 ms, one day) or 0.
	 * PlaylistManagerReceiver handles the outcome as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.action.LOAD", null, this, Radio123478_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123478_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/** Updates the list in the UI.
	  * This method creates the adapter if it is necessary or hands it the
	  * current playlist. Also scrolls the list and restores selection from
	  * the activity preferences.
	  * 
	  * @param listView the list to refresh. Pass *null* to skip this entire method.
	  */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			//
			// If we have no adapter, create it.
			//
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123478));
			else
			{
				// Later calls keep the same adapter instance and only swap its playlist.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				// Reads the position that savePlaybackState wrote. The defaults of 0 and 0 scroll
				// to the top when nothing was saved.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Runs only when the playlist and the service are both present. Otherwise the flag
			// stays set for a later call.
			if (restoringPlaylist && playlist != null && audioService != null)
			{
				boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it has a track of another
				// playlist.
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !currentPlaylist))
				{
					//
					// Start playing the first item.
					//
					playTrack(0);
				}
				restoringPlaylist = false;
			}
		}
	}

	/** Hands the given playlist to the audio service.
	  * If the service already plays an equivalent playlist, its current track
	  * and player state are carried over to the given playlist.
	  * 
	  * @param loadedPlaylist the playlist to hand over.
	  */
	void syncServicePlaylist(Playlist loadedPlaylist)
	{
		// Does nothing unless both the service and the new playlist exist. When the service has no
		// playlist, the new one is handed over without copying any state.
		if (audioService != null && loadedPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.getMatchThreshold();
				// When the service's playlist is not the activity's own, the current track is
				// recovered. The service's index is kept if it still points at the playing item;
				// otherwise the loaded playlist is searched by item, then by URI. An index that
				// stays -1 or is out of range leaves the loaded playlist's index unchanged.
				if (!currentPlaylist.isIdentical(playlist))
				{
					// A different playlist in the service is left in place, and the loaded one is
					// not handed over at all.
					if (!currentPlaylist.isSamePlaylist(loadedPlaylist))
						return;
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areEqual(currentPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						//
						// Look up the playing item by item first, then by its URI.
						//
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							index = loadedPlaylist.indexOf(audioItem);
							if (index == -1)
								index = loadedPlaylist.indexOfUri(audioItem.getUri());
						}
						else
							index = -1;
					}
					if (loadedPlaylist.isValidIndex(index))
						loadedPlaylist.setCurrentIndex(index);
				}
				// The player state is copied whenever the service had a playlist, whether
				// identical or not.
				loadedPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/** Sets the playlist mode.
	  * Updates the audio service and the current playlist and saves the mode
	  * to preferences.
	  * 
	  * @param mode the new playlist mode.
	  * @param message a message to display in a toast when the shuffle mode is
	  *                toggled. If *null* or length() <= 0, no message is shown.
	  */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		// Both the activity's playlist and the service's playlist are updated, because they can be
		// different objects. Either may be null.
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);
		// Stored under a fixed shared-preferences file name rather than getPreferences, so the
		// value lives outside this activity's own preferences file. commit writes synchronously.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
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
			showToast(message);
	}

	/** Sets the repeat mode.
	  * Updates the audio service and the current playlist and saves the mode
	  * to preferences.
	  * 
	  * @param mode the new repeat mode.
	  * @param message a message to display in a toast when the repeat mode is
	  *                changed. If *null* or length() <= 0, no message is shown.
	  */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		// Same pattern as setPlaylistMode: the service, the playlist and the named preferences
		// file are each updated if present.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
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
			showToast(message);
	}
	
	/**
	 * Reuses one Toast created on first use, so a new message replaces the text instead of
	 * building another toast. Null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

   /** Updates the play/pause buttons to match the playing status of the
	 *  current playlist.
	 * 
	 * The pause button is shown only while this playlist is the one being
	 * played; otherwise the play button is shown.
	 * 
	 * @param playing true if playing. Ignored if not the current playlist.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Exactly one of the two buttons is visible. Pause shows only when playing and this
		// playlist is the service's; play shows otherwise. The views are looked up lazily and
		// skipped if absent.
		boolean currentPlaylist = (playing && isCurrentPlaylistPlaying());
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (currentPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (currentPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
   /** Plays the selected track.
	 * 
	 * @param position the position of the track.
	 */
	private void playTrack(int position)
	{
		// The index is set before the service takes the playlist, so the service sees the chosen
		// track as current.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The item comes from the list adapter. A null item skips the service calls, but the
		// playlist index has already been changed.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
				// Start the service rather than binding to it. This ensures that the
				//  service persists even when we unbind from it.
				startService(intent);
				// updateNowPlaying sets the title only while this view is null. Clearing it makes
				// the title be rewritten for the new track.
				trackTitleView = null;
				
				// Bind to the service if not bound yet, otherwise update the display now.
				if (!serviceBound)
				{
					// Marks the bind as pending so that onStart does not issue a second bind
					// before the connection reports back.
					bindingRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
					updateNowPlaying();
			}
		}
	}
	
	void setTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}
	
	/** Shows the paused state of this playlist: the play button and the blinking time. */
	void restorePausedState()
	{
		updatePlayPauseButtons(false);
		if (controlsFader != null)
			controlsFader.startBlinking();
	}

	/** Starts bringing the list's cache states in line with the cache service and the player. */
	void restoreCacheState()
	{
		clearCacheState();
		cacheSyncTask = new CacheRefreshTask();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	/** Cancels the cache state task, which needs the cache service. */
	void clearCacheState()
	{
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}

	/** Forgets the track info loader and its item once it has finished or been cancelled. */
	void clearTrackInfoTask()
	{
		trackInfoLoader = null;
		pendingTrackInfoItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}
	
	/**
	 * Only the three RingtoneManager types offered by the context menu are accepted. Any other
	 * value throws IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int type)
	{
		String label;
		switch (type)
		{
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

   /** Sets the track title for the player.
	 * 
	 * @param title the track title to display.
	 */
	void setTrackTitle(String title)
	{
		// The text is kept even when the view is missing, so onSaveInstanceState can still save
		// it.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/** Returns true if a cached copy of the given URI exists.
	  * 
	  * @param uri the URI of the audio item.
	  */
	boolean isCached(String uri)
	{
		// Returns false without a bound cache service, or for a null or empty URI. Otherwise it
		// checks for the cache file on disk on the calling thread.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Performs a full re-expansion of the playlist, regardless of its age.
	  */
	final void expandPlaylist()
	{
		// Starts a full expansion. The playlist built here carries only the folder, modes and
		// owner, and is published through setCurrentPlaylist. The intent passes the track resource
		// array IDs and asks for a save after expanding. The refresh spinner stays on until
		// PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123478_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist last = expander
							.setFolder("Radio123478/radio_playlist_341670_283381_123478")
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwnerClass(getClass().getName()).build();
		if (last != null)
		{
			Radio123478_PlaylistManager.setCurrentPlaylist(last);

			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123478_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123478_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123478_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123478_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123478_playlist.json");
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// If the builder returns null, the existing playlist is simply redisplayed.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/** Returns the playlist mode to use.
	  * The playlist's mode, else the service's, else sequential.
	  * 
	  * @return the playlist mode. Will not be *null*.
	  */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/** Saves the list position and the playback state in the activity preferences.
	  */
	private void savePlaybackState()
	{
		//
		// Save information about the list so that we can scroll back to it when
		// orientation changes.
		//
		View v = getListView().getChildAt(0);
		// Stores the first visible row and its top offset in pixels, which is 0 when no row is
		// laid out. refreshList reads these back as listIndex and listTop.
		int index = getListView().getFirstVisiblePosition();
		int top = (v == null) ? 0 : v.getTop();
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
					// Player state and track are stored only when a playlist exists. The list
					// position is stored regardless.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Returns true if the currently-playing audio is using the current playlist.
	 * 
	 * @return  true if the currently-playing playlist is using the current
	 *          playlist.
	 */
	final boolean isCurrentPlaylistPlaying()
	{
		// True only when the service is bound and its playlist matches this one. Most display
		// updates and all service broadcasts are gated on it.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE makes this false.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent buildShareIntent()
	{
		// Text priority: first, the service's now-playing text while it is active, unless it
		// equals the "no track" string, plus the URI if the item shows it. Next, the selected but
		// unplayed track. Last, the action bar title.
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String saveState = audioService.getNowPlayingText();
			if (saveState != null && saveState.length() > 0 && !saveState.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, saveState);

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (text.length() > 0)
					text = text + " ";
				text = text + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			//
			// Playback has not started, but we have a track selected.
			// Report that track as the one we will be listening to.
			//
			text = buildTrackLabel(playlist.getCurrentItem());
		}
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	private void showRefreshProgress()
	{
		// If the menu item does not exist yet, the request is remembered and carried out by
		// onCreateOptionsMenu. The flag is also saved across recreation.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressRequested = false;
		}
		else
			refreshProgressRequested = true;
	}
	
	final void hideRefreshProgress()
	{
		// Also clears a pending request, so a later menu creation does not start the spinner.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshProgressRequested = false;
	}

	final void updateNowPlaying()
	{
		// Nothing is updated unless this playlist is the one the service plays.
		if (audioService != null && isCurrentPlaylistPlaying())
		{
			//
			// Only update the display if this playlist is the one being played.
			//
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					//
					// If we don't have the track title yet, update it now.
					//
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				// A position of -1 means no position is known, and 0:00 is shown instead.
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					//
					// No position is known.
					//
					setTimeText("0:00");
				}
				// The next position update is scheduled one second out, only while playing. The
				// runnable is posted on the time view, so that view must exist.
				if (audioService.isPlaying() && currentTimeView != null)
				{
					currentTimeView.postDelayed(positionRunnable, 1000L);
				}
			}
			else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	final void savePlaylist()
	{
		// The playlist is handed over through a static field on the manager before the service
		// starts, because the intent carries only the file name.
		Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.action.SAVE", null, this, Radio123478_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123478_playlist.json");
		Radio123478_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
	public void onBackPressed()
	{
		AnalyticsTracker.onBackPressed(this);
		
		super.onBackPressed();
	}

    @Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play starts from the playlist's current index, or from 0 without a playlist.
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.prev)
			{
				// While this playlist is playing, previous and next go through the service.
				// Otherwise only the selection moves, and the list redraws to show it.
				if (isCurrentPlaylistPlaying())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (isCurrentPlaylistPlaying())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycle repeat mode.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		int id = item.getItemId();
		if (id != -1)
		{
			// Menu item IDs are row positions, set in onCreateContextMenu, so listOffset is added
			// to reach the playlist index. An ID of -1 goes straight to the superclass.
			int currentIndex = (listOffset + id);
			switch (item.getGroupId())
			{
			// Each sound case checks its allow flag again before acting.
			case 1:
				//
				// Set as ringtone.
				//
				if (ringtoneAllowed)
					setAsSound(currentIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				//
				// Set as notification sound.
				//
				if (notificationSoundAllowed)
					setAsSound(currentIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				//
				// Set as alarm sound.
				//
				if (alarmSoundAllowed)
					setAsSound(currentIndex, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				//
				// Share.
				//
				if (shareAllowed)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(currentIndex);
						if (audioItem != null)
						{
							String text = buildTrackLabel(audioItem);
							if (text.length() == 0)
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				//
				// Get track info.
				//
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentIndex);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						// Shows the progress dialog. Its onPrepareDialog starts the loader for
						// pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				//
				//  Download and play.
				//
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentIndex);
					if (audioItem != null && audioItem.isDownloadable())
					{
						if (!audioItem.getTrackType().isLiveStream())
						{
							// With the cache service bound, the download is requested directly;
							// otherwise an intent starts the service. Cases 11 and 12 differ only
							// in the last downloadFile argument and in the AUTOPLAY extra.
							if (audioCacheService != null)
								audioCacheService.downloadFile(audioItem.getUri(), false, true);
							else
							{
								Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				//
				//  Download only.
				//
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentIndex);
					if (audioItem != null && audioItem.isDownloadable())
					{
						if (!audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.downloadFile(audioItem.getUri(), false, false);
							else
							{
								Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				//
				//  Cancel download.
				//
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(currentIndex);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:
				//
				//  Play the track.
				//
				playTrack(currentIndex);
				break;
			case 15:
				//
				//  Play the track.
				//
				playTrack(currentIndex);
				break;
			case 16:
				if (audioService != null && playlist != null)
				{
					// Pause, stop and reset act only when the item is the current track of the
					// playlist the service is playing.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(currentIndex))
					{
						//
						//  Pause playback.
						//
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null)
				{
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(currentIndex))
					{
						//
						//  Stop playback.
						//
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null)
				{
					// Progress is reset through the playlist's item key, and the list redraws only
					// if something changed. A non-current item with no cache service is left
					// untouched.
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(currentIndex))
					{
						//
						//  The item is the current one: stop it first.
						//
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releaseCurrentTrack();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemKey(currentIndex), 0);
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemKey(currentIndex), 0);
						changed = true;
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				//
				//  Delete cached copy.
				//
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentIndex);
					if (audioItem != null)
					{
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(audioItem.getUri());
						else
						{
							Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		else
			result = super.onContextItemSelected(item);
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated root keeps the ID from its own layout instead of
			// taking one from the stub.
			stub.setInflatedId(View.NO_ID);
			View x = stub.inflate();
			if (x == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView trackTitle = (TextView)x.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					int trackTitleColor;
					// An unparsable colour is ignored, and the layout's colour stays.
					try
					{
						trackTitleColor = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(trackTitleColor);
					}
					catch (IllegalArgumentException e) { }
				}
			}
		}
	
		//
		// Register handlers for the media control buttons.
		//
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
	
		// An already chosen theme is kept; only -1 triggers a lookup.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, buttonStyler.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		
		// Long presses on list rows go to onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(listView);

		boolean showTrackInfo = false;
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);

		if (savedInstanceState != null)
		{
			// A saved pending item means the track info load was interrupted. The dialog flow is
			// then shown again even if ShowingTrackInfo was false.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			// If we have a pending task, then we want to show the track info.
			if (pendingTrackInfoItem != null)
				showTrackInfo = true;
			else
				showTrackInfo = showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the saved title back on screen before the service is bound.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshProgressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		//
		// If we haven't got a playlist yet. Load one.
		//
		restoringPlaylist = false;
		// No second load is started while the manager is already loading. That result still
		// arrives through PlaylistManagerReceiver.
		if (!Radio123478_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123478_track_types, R.array.Radio123478_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// The max age is one day (86400000 ms), or 0 when the track info dialog is being
				// restored.
				requestPlaylistLoad(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// A non-expandable playlist is built straight from the resource arrays and shown
				// at once, with no round trip through the manager.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
									.setFolder("Radio123478/radio_playlist_341670_283381_123478")
									.setTracks(this, R.array.Radio123478_track_files, R.array.Radio123478_track_titles, R.array.Radio123478_track_descriptions, R.array.Radio123478_track_types)
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
									.setRepeatMode(RepeatMode.OFF)
									.setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			//
			// The playlist is loading. Capture the original needRefreshAction flag value.
			//
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123478_track_types, R.array.Radio123478_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Brings back the refresh spinner for an expansion that is still running.
			if (Radio123478_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// This ensures that the volume keys on the phone control media and
		// not the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.onCreate(this);
	
		AppInitializer.initialize(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Item IDs are set to the row position, and onContextItemSelected adds listOffset again to
		// reach the playlist index. An invalid index produces no menu entries.
		int currentIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(currentIndex))
		{
			AudioItem item = playlist.getItem(currentIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Ringtone is offered only on devices with telephony, matching the check in
			// setAsSound.
			if (ringtoneAllowed && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundAllowed)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundAllowed)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		LayoutInflater factory;
		
		switch (id)
		{
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			//
			// Track info dialog.
			//
			factory = LayoutInflater.from(this);
			// The view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.create();
			break;

		case 3:
			//
			// Progress while getting the track info.
			//
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareProviderEnabled)
		{
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			// refreshItem is only set when the refresh action is wanted. While it is null,
			// showRefreshProgress defers to this method.
			refreshItem = (MenuItem)menu.findItem(R.id.refresh);
			if (refreshProgressRequested)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		AnalyticsTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		// Cleanup runs after super.onDestroy. The track info loader is cancelled, and references
		// to the service and the album art drawables are dropped.
		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int currentIndex = listOffset + position;
		// A negative playlist index is ignored.
		if (currentIndex >= 0)
			playTrack(currentIndex);
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			break;
			
		case R.id.refresh:
			// The scroll position is saved first, so refreshList can restore it after the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			// Mode items return false so that the chain in the return statement still sees them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items need a playlist. Without one they return false and fall through.
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				result = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				result = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				result = false;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
			break;
		}
	
		// A handled item short-circuits. Otherwise the helper gets a chance, then the superclass.
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
		AnalyticsTracker.onPause(this);
		
		super.onPause();

		// Runs on every pause, including before a rotation, so the list position and track survive
		// recreation.
		savePlaybackState();
		
		// Cleared after each pause. onRetainNonConfigurationInstance sets it again when a
		// configuration change retains state.
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Fields are filled only when the dialog is meant to be showing and its view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					// An empty title shows a placeholder. Each of the other sections hides its
					// heading, line and text together when its value is null or empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
			
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Scroll to the saved position once the layout is done.
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
							scroller.post(new ScrollToPositionRunnable(this, scroller));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the loader that matches the item: live streams, bundled assets and
			// remote files each use their own task. The task is kept in trackInfoLoader so that
			// onDestroy can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					pendingTrackInfoItem = item;
					ItemInfoCallback liveInfo = new ItemInfoCallback(this, item);
					AsyncTrackInfoLoad liveLoader = new AsyncTrackInfoLoad(liveInfo);
					trackInfoLoader = liveLoader;
					String url = item.getUri();
					liveLoader.execute(url);
				}
				else
				{
					pendingTrackInfoItem = item;
					TrackInfoCallback infoCallback = new TrackInfoCallback(this, item);
					if (item.isAsset())
					{
						AssetLoadTask task = new AssetLoadTask(infoCallback);
						trackInfoLoader = task;
						try
						{
							String fileName = item.getUri();
							// The asset path is folder/file, or just the file name when the folder
							// is null or empty. Folder "a" and file "b.mp3" give "a/b.mp3".
							String assetFolderName = playlist != null ? playlist.getFolder() : "Radio123478/radio_playlist_341670_283381_123478";
							String fullName;
							if (assetFolderName == null || "".equals(assetFolderName))
								fullName = fileName;
							else
								fullName = assetFolderName + "/" + fileName;
							task.execute(getAssets().openFd(fullName));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (handler != null)
								handler.post(new ShowTrackInfoRunnable(this, item));
						}
					}
					else
					{
						RemoteLoadTask remoteTask = new RemoteLoadTask(infoCallback);
						trackInfoLoader = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}

			}
			else if (handler != null)
				handler.post(new TrackInfoErrorRunnable(this));
		}
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists are refreshed on restart. An expanded one is expanded again,
		// and a saved one is reloaded with a one-day max age.
		if (playlistExpandable)
		{
			AnalyticsTracker.onRestart();
			
			PlaylistStatus status = Radio123478_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylistLoad(86400000L);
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
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is retaining state. onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Also stored in the field, so the next onResume reapplies this state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is captured only while the dialog is showing. Otherwise it is not
		// written, and it restores as 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		AnalyticsTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		streamType = PodcastPreferences.getDefaultPlayMode(this);
	
		// bindingRequested prevents a second bind while one is still pending.
		if (!serviceBound && !bindingRequested)
		{
			bindingRequested = true;
			Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if needed. Playback starts it separately with
			// startService.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when absent, and onStop unregisters it and
		// sets it to null. The null checks keep a receiver from being registered twice.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123478AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
	
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio123478SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123478PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Shows whatever the service already knows. Until the service is bound, this does nothing.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saves only expandable playlists, and not while a save is already in progress.
		if (playlistExpandable && !Radio123478_PlaylistManager.isSaving(this))
			savePlaylist();

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds only after a completed bind. A service that was started for playback keeps
		// running after the unbind.
		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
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
		
		// Cached views are dropped so they are looked up again. A null trackTitleView also lets
		// updateNowPlaying rewrite the title.
		trackTitleView = null;

		seekBar = null;
		
		// Also clears a pending spinner request.
		hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);

	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
}
