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
 * Activity that shows one radio playlist and drives the shared AudioService. It binds to the
 * service in onStart and unbinds in onStop, and registers its three broadcast receivers in the
 * same window. It keeps its own Playlist, which controls playback only after being handed to the
 * service with setPlaylist and notifyPlaylistChanged.
 */
public class Radio123492 extends SherlockListActivity implements View.OnClickListener
{
	//*********************************************************************************************
	// Constants
	//*********************************************************************************************

	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	private static final int DIALOG_ACTIVITY_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	//*********************************************************************************************
	// Static Fields
	//*********************************************************************************************

	private static boolean sAutoStart = true;
	private static ThemeResolver sThemeHelper = new ThemeResolver();

	//*********************************************************************************************
	// User and state-related fields
	//*********************************************************************************************

	// The current theme
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast statusToast = null;

	boolean needsPlaylistRefresh;
	private boolean playlistExpandable;

	//*********************************************************************************************
	// View fields
	//*********************************************************************************************

	// Buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Text fields
	private TextView trackTitleView;
	TextView currentTimeView;

	// The seek bar
	SeekBar seekBar;

	// The frosting view
	private ImageView frostingView;

	// Fades the current time while paused
	ControlsFader controlsFader = new ControlsFader(new Radio123492BlinkRunnable(this));

	// Status text
	String statusText;

	// The task that loads the playlist
	private BackgroundTask loadTask;

	// ActionBar showRefreshProgress
	private MenuItem refreshMenuItem;
	private boolean showProgressOnActionReady;
	private boolean needRefreshAction;

	// State of the list
	private Parcelable listState;
	private int listOffset;

	//*********************************************************************************************
	// Fields that track activity and fragment states
	//*********************************************************************************************

	private boolean retainingConfig;
	// Are we showing the track info dialog?
	boolean showingTrackInfo;

	// Track info details. Gathered in the background, needed in the foreground
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	// Restore scroll position of track info
	int trackInfoScrollY;
	// The track we're fetching trackinfo for
	AudioItem pendingTrackInfoItem;
	// The view that shows the track info
	private View trackInfoView;
	// The task that loads info on remote tracks
	TrackInfoTask trackInfoTask;

	//*********************************************************************************************
	// Audio service-related fields
	//*********************************************************************************************

	// The audio service controller
	AudioService audioService;
	// The cache controller
	AudioCacheService audioCacheService;
	// The receiver from the audio service
	private Radio123492AudioServiceReceiver audioServiceReceiver;
	// The receiver from the playlist manager service
	private Radio123492PlaylistManagerReceiver playlistManagerReceiver;
	// The receiver from the SetRingtoneService
	private Radio123492SetRingtoneReceiver setRingtoneReceiver;

	// Connection to the AudioService
	private ServiceConnection audioServiceConnection = new Radio123492AudioServiceConnection(this);
	boolean serviceConnected = false;
	private boolean bindingInProgress = false;

	// Connection to the AudioCacheService
	private ServiceConnection cacheServiceConnection = new Radio123492CacheServiceConnection(this);
	boolean cacheBound;

	//*********************************************************************************************
	// Playlist-related fields
	//*********************************************************************************************

	// The playlist
	Playlist playlist;

	//*********************************************************************************************
	// Preference settings
	//*********************************************************************************************

	// True if ringtone, notification and alarm sounds are available
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	// True if sharing is available
	private boolean shareEnabled = true;
	// True if sharing is available in the menu
	private boolean shareMenuEnabled = false;

	//*********************************************************************************************
	// Fields used to time updates
	//*********************************************************************************************

	boolean blinkVisible = false;

	// The handler used to post delayed messages
	private final Handler mainHandler = new Handler();

	// The orientation we're currently using
	private int screenRotation = -1;

	//*********************************************************************************************
	// Asynchronous Tasks
	//*********************************************************************************************

	AudioCache pendingOperation;

	//*********************************************************************************************
	// Methods
	//*********************************************************************************************

	/**
	 * Build the string that describes the current track.
	 * 
	 * @param item The current track.
	 * 
	 * @return The "Listening to..." string.
	 */
	private String buildNowPlayingText(final AudioItem item)
	{
		// Example: title "Song", album "A", artist "B", year "1999" gives "Song (A, B, 1999)".
		// With only an artist and year it gives "Song (B, 1999)". A null item or an untitled item
		// without a URI still yields the listening_to string around an empty title.
		String title = "";
		if (item != null)
		{
			title = item.getTitle();
			// If the title exists...
			if (title != null && title.length() > 0)
			{
				// Append the artist, album or year in parens if they exist
				final String albumName = item.getAlbum();
				final String artistName = item.getArtist();
				final String yearName = item.getYear();
				boolean hasAlbumName = false;
				boolean hasArtistName = false;
				boolean hasYearName = false;

				if (albumName != null && albumName.length() > 0)
				{
					hasAlbumName = true;
				}

				if (artistName != null && artistName.length() > 0)
				{
					hasArtistName = true;
				}

				if (yearName != null && yearName.length() > 0)
				{
					hasYearName = true;
				}

				if (hasAlbumName || hasArtistName || hasYearName)
				{
					// Start the parenthesized string
					title = title + " (";
					// If the track has an album name...
					if (hasAlbumName)
					{
						title = title + albumName;
						if (hasArtistName)
						{
							title = title + ", " + artistName;
						}
						// If it has a year name as well...
						if (hasYearName)
						{
							title = title + ", " + yearName;
						}
					}
					else
					{
						// If it has an artist name...
						if (hasArtistName)
						{
							title = title + artistName;
							// If it also has a year name...
							if (hasYearName)
							{
								title = title + ", " + yearName;
							}
						}
						else
						{
							if (hasYearName)
							{
								title = title + yearName;
							}
						}
					}

					// End parenthesized string
					title = title + ")";
				}

				// The URI is appended only to a titled item; an untitled item uses the URI as the
				// whole title.
				if (item.showsUri())
				{
					// If an earlier field exists, add a space
					if (title.length() > 0)
					{
						title = title + " ";
					}

					title = title + item.getUri();
				}
			}
			else
			{
				title = item.getUri();
				// If there is still no title...
				if (title == null || title.length() <= 0)
				{
					title = "";
				}
				else
				{
					title = item.getUri();
				}
			}
		}
		// No item specified
		else
		{
			title = "";
		}

		return getString(R.string.listening_to, title);
	}

	/**
	 * Help the user set the current track as a ringtone.
	 * 
	 * @param trackIndex The index of the track to set as a ringtone.
	 * @param ringtoneType The type of ringtone. Use any of the constants from
	 *                RingtoneManager.
	 * 
	 * @see android.media.RingtoneManager
	 */
	private void setAsRingtone(final int trackIndex, final int ringtoneType)
	{
		// Check whether we can write to external storage
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Get the current track
			AudioItem readyItem = null;
			// Every failure path ends in a long Toast, never an exception, apart from
			// getRingtoneTypeName rejecting an unknown type.
			if (playlist != null)
			{
				if (playlist.isValidIndex(trackIndex))
				{
					readyItem = playlist.getItem(trackIndex);
				}

				if (readyItem != null)
				{
					// If it's not a live stream, try to set it as a ringtone
					if (!readyItem.getTrackType().isLiveStream())
					{
						// If we aren't on a phone and we are setting a ringtone
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							// Only TYPE_RINGTONE needs a phone; notification and alarm sounds are
							// allowed without telephony.
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// Set up the data extras
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", readyItem);
							intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER",
											playlist.getFolder());
							intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
					else
					{
						// Live streams are refused for every sound type.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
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
		// Can't write to external storage
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the playlist.
	 * 
	 * @param maxAge The maximum age allowed for a playlist.
	 */
	private void loadPlaylist(final long maxAge)
	{
		// Launch the playlist manager service to get the playlist
		final Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.action.LOAD", null,
						this, Radio123492_PlaylistManager.class);
		// The manager answers through playlistManagerReceiver. PLAYLIST_LOADED installs the
		// playlist, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123492_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Update the list view.
	 * 
	 * @param listView The list view to use.
	 */
	void updateListAdapter(final ListView listView)
	{
		// A null listView makes this a no-op, and the refresh check below is skipped too.
		if (listView != null)
		{
			// If we don't have an adapter for the list yet, create it
			if (getListAdapter() == null)
			{
				// The first call creates the adapter; later calls swap the playlist into the same
				// adapter so the ListView keeps it.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123492));
			}
			else
			{
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// If we have shared preferences...
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the row and pixel offset written by saveListPosition; the defaults of 0
			// mean the top of the list.
			if (prefs != null)
			{
				// ... get the current position in the list
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// We have a playlist that needs to be refreshed and an audio service
			if (needsPlaylistRefresh && playlist != null && audioService != null)
			{
				// If this is the playlist that is actually playing...
				final boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback restarts at track 0 only when the service is idle, or is active on a
				// different playlist. A service already playing this playlist keeps its track.
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !playlistMatches))
				{
					// Update our UI and set our playlist to the new one
					playTrack(0);
				}

				// Cleared even when playTrack was not called, so the refresh check runs at most
				// once per request.
				needsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Set the list mode (shuffle).
	 * 
	 * @param listMode The new list mode.
	 * @param status The text to show in a Toast.
	 */
	private void setPlaylistMode(final PlaylistMode listMode, final String status)
	{
		if (playlist != null)
		{
			// The mode goes to both this playlist and the service's so they agree. It is then
			// stored under PLAYLIST_MODE in the same preferences file setRepeatMode uses.
			playlist.setPlaylistMode(listMode);
		}

		Playlist activePlaylist = null;
		if (audioService != null)
		{
			activePlaylist = audioService.getPlaylist();
		}

		if (activePlaylist != null)
		{
			activePlaylist.setPlaylistMode(listMode);
		}

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			// Save shuffle state
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", listMode.name());
				// commit writes synchronously on the main thread.
				editor.commit();
			}
		}

		// A null or empty status, as the options menu passes, changes the mode without a Toast.
		if (status != null && status.length() > 0)
		{
			showStatus(status);
		}
	}

	/**
	 * Set the repeat mode (conventional).
	 * 
	 * @param repeatMode The new repeat mode.
	 * @param status The text to show in a Toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String status)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			// Save repeat state
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (status != null && status.length() > 0)
		{
			showStatus(status);
		}
	}

	/**
	 * Display a short message at the bottom of the screen.
	 * 
	 * @param status The status text.
	 */
	private void showStatus(final String status)
	{
		if (status != null && status.length() > 0)
		{
			if (statusToast == null)
			{
				// Created once with empty text and reused, so a new status replaces the shown one
				// instead of queueing behind it.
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
	 * Turn one button on and the other off, depending on the state of the player.
	 * 
	 * @param playing True if there is a track playing on this playlist.
	 */
	void updatePlayPauseButtons(final boolean playing)
	{
		// The pause button shows only when playing on this playlist, and play shows otherwise, so
		// exactly one of the two is visible.
		final boolean showPlay = playing && isPlayingThisPlaylist();

		// Update the Play button
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (showPlay)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Update the Pause button
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (showPlay)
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
	 * @param uri The uri of a track.
	 * 
	 * @return True if the track has a cached copy.
	 */
	boolean isTrackCached(final String uri)
	{
		// False without a cache service or with a null or empty URI. Otherwise the cached file's
		// existence is checked on the calling thread.
		return audioCacheService != null && uri != null && uri.length() > 0
						&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Play the specified track.
	 * 
	 * @param position The position in the playlist of the track to play.
	 */
	void playTrack(final int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		// Requires the list adapter to exist and position to be a valid adapter position. The
		// playlist index is set first, so the service starts from it once it receives this
		// playlist.
		final AudioItem readyItem = (AudioItem) getListAdapter().getItem(position);

		if (readyItem != null && audioService != null)
		{
			// Give the service a reference to the playlist
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);

			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// startService also starts the service if it is not running. The same intent is reused
			// for binding below.
			intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
			startService(intent);

			// Force the display of a new track title based on current playlist
			trackTitleView = null;

			// Bind to the service if not connected yet, otherwise update the UI
			if (!serviceConnected)
			{
				// bindingInProgress stops onStart from binding a second time before the connection
				// callback arrives. The UI is updated here only when already connected.
				bindingInProgress = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hand a new playlist to the audio service, keeping the service's current track and state where possible.
	 * 
	 * @param newPlaylist The new playlist.
	 */
	void syncServicePlaylist(final Playlist newPlaylist)
	{
		// Nothing happens without a service or a new playlist. If the service has no playlist, the
		// new one is set directly. If the service holds a different playlist that newPlaylist is
		// not a version of, the method returns and leaves the service alone. Otherwise the
		// service's current track is carried over where it can be found.
		if (audioService != null && newPlaylist != null)
		{
			final Playlist oldServicePlaylist = audioService.getPlaylist();
			if (oldServicePlaylist != null)
			{
				Playlist.getMatchThreshold();
				if (!oldServicePlaylist.isIdentical(playlist))
				{
					// Only an updated version of the service's playlist replaces it
					if (!oldServicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// Try to resume on the same track
					int newIndex = oldServicePlaylist.getCurrentIndex();
					// The old index is reused only while it still points at the service's current
					// item. Otherwise the item is looked up in the new playlist, first by item and
					// then by URI. For example, the old index is 3, but after a track is removed
					// the same item sits at 2, so 2 is used.
					if (newIndex == -1
									|| !AudioItem.areEqual(oldServicePlaylist.getItem(newIndex), audioService.getCurrentItem()))
					{
						// Look the service's current track up in the new playlist
						final AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							newIndex = newPlaylist.indexOf(currentTrack);
							if (newIndex == -1)
							{
								newIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							newIndex = -1;
						}
					}

					// If this is a valid track in the new playlist...
					if (newPlaylist.isValidIndex(newIndex))
					{
						// An index of -1 or one out of range leaves newPlaylist's own current
						// index unchanged.
						newPlaylist.setCurrentIndex(newIndex);
					}
				}

				// Update the playlist state to match the service
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}

			// Also reached when the service had no playlist, so the first playlist is always
			// accepted.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Shows the paused state of this playlist: the play button and the blinking time.
	 */
	void restorePausedState()
	{
		updatePlayPauseButtons(false);
		if (controlsFader != null)
		{
			controlsFader.startBlinking();
		}
	}

	/**
	 * Forgets the track info loader and its item once it has finished or been cancelled.
	 */
	void clearTrackInfoTask()
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;
	}

	/**
	 * Makes the next track info dialog start at its top.
	 */
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Set the current time view.
	 * 
	 * @param currentTime The current time.
	 */
	void setCurrentTime(final String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * For friendlier messages.
	 * 
	 * @param ringtoneType The type of the ringtone as defined in RingtoneManager.
	 * 
	 * @return The name of the type of sound to display to the user.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		String name = "";
		// Any type other than alarm, notification or ringtone throws IllegalArgumentException,
		// including on the error paths of setAsRingtone.
		switch (ringtoneType)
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * Display the current status.
	 * 
	 * @param trackTitle The name of the current track, or a status message.
	 */
	void setTrackTitle(final String trackTitle)
	{
		// statusText is kept even when the view is missing, because onSaveInstanceState saves it
		// and onCreate restores it.
		statusText = trackTitle;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Ask the playlist manager to expand the playlist.
	 */
	final void expandPlaylist()
	{
		// Launch the playlist manager service to expand the playlist
		final Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.action.EXPAND", null,
						getApplicationContext(), Radio123492_PlaylistManager.class);

		// The canned playlist is stored with setCurrentPlaylist before the intent is sent. The
		// EXPAND request itself carries only resource ids and the file name.
		final PlaylistExpander playlistExpander = new PlaylistExpander(this);
		final Playlist cannedPlaylist = playlistExpander.setFolder("Radio123492/radio_playlist_341670_283381_123492")
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName()).build();

		// Save the playlist to memory
		if (cannedPlaylist != null)
		{
			Radio123492_PlaylistManager.setCurrentPlaylist(cannedPlaylist);

			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio123492_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio123492_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio123492_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio123492_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123492_playlist.json");
			// The same file name is used by loadPlaylist and savePlaylist.
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is hidden on PLAYLIST_EXPANDED, on an ERROR_EXPANDING status, and in
			// onStop.
			showRefreshProgress();
		}
		else
		{
			// When building fails, the list is redrawn from whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * @return This Activity's current list mode.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode listMode = null;
		if (listMode == null)
		{
			if (playlist != null)
			{
				listMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				listMode = audioService.getPlaylistMode();
			}
			else
			{
				// Just use the default
				listMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return listMode;
	}

	/**
	 * Save the list position.
	 */
	private void saveListPosition()
	{
		// Stores the first visible row plus its pixel offset so setSelectionFromTop can return to
		// the same spot. An empty list stores an offset of 0.
		final int currentPosition = getListView().getFirstVisiblePosition();
		final View listItemView = getListView().getChildAt(0);
		final int listTop = listItemView == null ? 0 : listItemView.getTop();

		// Save the position in the list
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Save list position
				editor.putInt("listIndex", currentPosition);
				editor.putInt("listTop", listTop);

				// Save the player state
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
	 * @return True if we have an AudioService and it's playing a track on playlist.
	 */
	final boolean isPlayingThisPlaylist()
	{
		// True whenever the service holds this playlist, even when paused or stopped; the player
		// state is not checked.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * @return True if the device has a telephony stack and can be used as a phone.
	 */
	private boolean hasTelephony()
	{
		final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone. Only a device that reports PHONE_TYPE_NONE
		// is treated as having no telephony.
		return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Build an Intent that can be sent to an app that handles sharing.
	 */
	private Intent buildShareIntent()
	{
		// The text comes from one of three sources, in order. First, the service's now-playing
		// text plus URI when it has an active track. Second, this playlist's current item. Third,
		// the action bar title. The no-track placeholder is never shared as a title.
		String nowPlaying = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			// Current track title
			final String currentTrackTitle = audioService.getNowPlayingText();
			if (currentTrackTitle != null && currentTrackTitle.length() > 0
							&& !currentTrackTitle.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, currentTrackTitle);
			}

			final AudioItem currentTrack = audioService.getCurrentItem();

			if (currentTrack != null && currentTrack.showsUri())
			{
				// If we already added something, add a space
				if (nowPlaying.length() > 0)
				{
					nowPlaying = nowPlaying + " ";
				}

				nowPlaying = nowPlaying + currentTrack.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			final AudioItem currentItem = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(currentItem);
		}

		// Falls back to the action bar title when nothing else produced text.
		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		// Build a Share intent
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Show the refresh progress.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressOnActionReady = false;
		}
		else
		{
			// Show it once the action is available
			showProgressOnActionReady = true;
		}
	}

	/**
	 * Hide the refresh progress.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		// Cleared even without a menu item, so a queued request does not show after hiding.
		showProgressOnActionReady = false;
	}

	/**
	 * Update the UI when we have a service and it's playing.
	 */
	final void updatePlaybackUi()
	{
		// If we have anything to show...
		if (audioService != null && isPlayingThisPlaylist())
		{
			// If we have a track playing on our playlist...
			if (audioService.hasCurrentTrack())
			{
				// Title
				if (trackTitleView == null)
				{
					// The title is set only when the view reference was dropped, which playTrack
					// and onStop do. This keeps broadcast-driven titles from being overwritten on
					// every update.
					setTrackTitle(audioService.getNowPlayingText());
				}

				// Current time
				final int currentTime = audioService.getCurrentPosition();
				// A position of -1 means unknown and shows as 0:00.
				if (currentTime != -1)
				{
					setCurrentTime(TimeFormatter.format(currentTime));
				}
				else
				{
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null)
				{
					// Schedules Radio123492PositionUpdater one second later, and only while playing.
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else
			{
				setCurrentTime("0:00");
			}

			// Playing?
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Save the playlist.
	 */
	final void savePlaylist()
	{
		// Save the list in a file
		final Intent saveIntent = new Intent("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.action.SAVE",
						null, this, Radio123492_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123492_playlist.json");
		// The playlist travels through the manager's static field, so it must be set before the
		// SAVE intent starts.
		Radio123492_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	//*********************************************************************************************
	// Overridden lifecycle methods
	//*********************************************************************************************

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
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
	public void onClick(final View v)
	{
		if (v != null)
		{
			final int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Give the service a reference to the playlist
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					// The service receives this playlist before every Play, so Play switches it
					// away from another playlist. The index falls back to 0 without a playlist.
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and Next go through the service only when it holds this playlist.
				// Otherwise only the highlighted row moves and nothing plays.
				if (isPlayingThisPlaylist())
				{
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				if (isPlayingThisPlaylist())
				{
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				// Just go to the next track
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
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
				// Current repeat mode
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode)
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
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		final int itemId = item.getItemId();
		// Items added by this class carry a row position, which is never negative, so -1 marks a
		// menu item from elsewhere.
		if (itemId == -1)
		{
			return super.onContextItemSelected(item);
		}

		// The menu item id is the list position of the track
		final int index = listOffset + itemId;
		// The row position plus listOffset gives the playlist index used by every case below. Item
		// ids were set to row positions when the menu was built.
		switch (item.getGroupId())
		{
		case MENU_GROUP_RINGTONE:
			// Each feature flag is checked again here, not only when the menu is built.
			if (ringtoneEnabled)
			{
				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case MENU_GROUP_NOTIFICATION:
			if (notificationEnabled)
			{
				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case MENU_GROUP_ALARM:
			if (alarmEnabled)
			{
				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case MENU_GROUP_SHARE:
			if (shareEnabled)
			{
				Intent shareIntent = null;
				if (playlist != null)
				{
					final AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null)
					{
						String nowPlaying = buildNowPlayingText(trackItem);
						if (nowPlaying.length() == 0)
						{
							nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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

				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
			}
			break;
		case MENU_GROUP_TRACK_INFO:
			if (playlist != null)
			{
				final AudioItem trackItem = playlist.getItem(index);
				if (trackItem != null)
				{
					trackItem.getTrackType().isLiveStream();
					pendingTrackInfoItem = trackItem;
					// onPrepareDialog for the progress dialog starts the lookup for
					// pendingTrackInfoItem, so the item must be set before showDialog.
					showDialog(DIALOG_TRACK_INFO_PROGRESS);
				}
			}
			break;
		case 11:
			// Download the track and play it
			if (playlist != null)
			{
				final AudioItem trackItem = playlist.getItem(index);
				// Live streams and non-cacheable items are ignored. A bound cache service is asked
				// directly and the break skips the intent; otherwise an intent starts
				// AudioCacheService.
				if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream())
				{
					if (audioCacheService != null)
					{
						audioCacheService.downloadFile(trackItem.getUri(), false, true);
						break;
					}

					final Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", trackItem.getUri());
					intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
					startService(intent);
				}
			}
			break;
		case 12:
			// Download the track without playing it
			if (playlist != null)
			{
				final AudioItem trackItem = playlist.getItem(index);
				if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream())
				{
					if (audioCacheService != null)
					{
						audioCacheService.downloadFile(trackItem.getUri(), false, false);
						break;
					}

					final Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", trackItem.getUri());
					intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
					startService(intent);
				}
			}
			break;
		case 13:
			if (playlist != null && audioCacheService != null)
			{
				final AudioItem trackItem = playlist.getItem(index);
				if (trackItem != null)
				{
					audioCacheService.cancelDownload(trackItem.getUri());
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
			// Pause the track if it is the current one
			if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
			{
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			// Stop the track if it is the current one
			if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
			{
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case 18:
			if (audioService != null && playlist != null)
			{
				boolean listChanged;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					// Release the current track before removing it from the cache
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					audioService.releaseCurrentTrack();
					if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemKey(index), 0);
					}
					listChanged = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getItemKey(index), 0);
					listChanged = true;
				}
				else
				{
					listChanged = false;
				}

				// Rows are redrawn only when a cache removal was requested, so their cache state
				// is shown again.
				if (listChanged)
				{
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			// Delete the cached copy of the track
			if (playlist != null)
			{
				final AudioItem trackItem = playlist.getItem(index);
				if (trackItem != null)
				{
					if (audioCacheService != null)
					{
						audioCacheService.deleteCachedFile(trackItem.getUri());
						break;
					}

					final Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", trackItem.getUri());
					startService(intent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		// Every handled group reports true, even when its flag was off and nothing was done.
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Always call the superclass so it can save the view hierarchy
		// state
		super.onCreate(savedInstanceState);

		// Load the layout from our XML file
		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// The controls layout is chosen before inflating. NO_ID leaves the inflated root with
			// the id from its own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			final View musicControls = stub.inflate();

			if (musicControls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				// Tint the track title
				final TextView tv = (TextView) musicControls.findViewById(R.id.track_title);
				if (tv != null)
				{
					try
					{
						// An unparsable colour keeps the layout's text colour.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (final IllegalArgumentException e)
					{
						// No prob, just keep the title text color
					}
				}
			}
		}

		// Connect event handlers
		// Buttons
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Theming
		if (themeId == -1)
		{
			// -1 means no theme has been chosen yet.
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			ActionBarHelper.setupActionBar(actionbar, false, sThemeHelper.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionbar, themeId);
		}

		final ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		final View v = findViewById(R.id.background_frosting);
		if (v != null)
		{
			// ARGB dark grey with alpha 0x7f, 127 of 255, so it is about half transparent.
			v.setBackgroundColor(0x7f333333);
		}

		boolean needShowTrackInfo = false;
		if (savedInstanceState != null)
		{
			// Restore the track info dialog state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The dialog is reopened if it was showing or a lookup was still pending.
			needShowTrackInfo = showingTrackInfo;
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			needShowTrackInfo |= pendingTrackInfoItem != null;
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

			showProgressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Assume this playlist does not need to be refreshed
		needsPlaylistRefresh = false;
		// While the manager is still loading or expanding, no new load is started; its broadcast
		// delivers the playlist.
		final boolean managedByPlaylistManager = Radio123492_PlaylistManager.isLoadingOrExpanding(this);
		if (!managedByPlaylistManager)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123492_track_types, R.array.Radio123492_track_files);
			if (playlistExpandable)
			{
				// A saved playlist is good for a day
				long maxAgeMillis = 86400000L;
				// Only expandable playlists offer the refresh action.
				needRefreshAction = true;
				// A restored track info dialog passes a maximum age of 0 instead of 86400000 ms
				// (24 × 60 × 60 × 1000).
				if (!showingTrackInfo && !needShowTrackInfo)
				{
					loadPlaylist(maxAgeMillis);
				}
				else
				{
					loadPlaylist(0L);
				}
			}
			else
			{
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once, with no round trip through the manager.
				final PlaylistExpander playlistExpander = new PlaylistExpander(this);
				playlist = playlistExpander.setFolder("Radio123492/radio_playlist_341670_283381_123492")
							// Load the tracks from the resource arrays
							.setTracks(this, R.array.Radio123492_track_files, R.array.Radio123492_track_titles,
											R.array.Radio123492_track_descriptions, R.array.Radio123492_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwnerClass(getClass().getName()).build();

				updateListAdapter(listView);
			}
		}
		else
		{
			// After a configuration change the saved flags are kept; they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null)
			{
				// We've just started and the playlist manager tells us it's
				// still working
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123492_track_types,
								R.array.Radio123492_track_files);
				// Do not show the refresh action if we're using a pre-built
				// playlist
				needRefreshAction = playlistExpandable;
			}

			if (Radio123492_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Track in analytics
		AnalyticsTracker.onCreate(this);

		AppInitializer.initialize(this);

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			screenRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu comes from the list view registered in onCreate.
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids below use the row position, not this index; onContextItemSelected adds
		// listOffset back.
		final int index = adapterMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index))
		{
			final AudioItem sampleRow = playlist.getItem(index);

			if (sampleRow != null)
			{
				// We have the track title as the menu title
				menu.setHeaderTitle(sampleRow.getTitle());

				// Add the Track info item
				menu.add(MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// If we're on a phone...
			if (ringtoneEnabled && hasTelephony())
			{
				// Set as ringtone
				menu.add(MENU_GROUP_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			// If notifications are enabled...
			if (notificationEnabled)
			{
				// Set as notification
				menu.add(MENU_GROUP_NOTIFICATION, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_notification_sound);
			}

			// If alarms are enabled...
			if (alarmEnabled)
			{
				// Set as alarm
				menu.add(MENU_GROUP_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			// If sharing is enabled
			if (shareEnabled)
			{
				// Share
				menu.add(MENU_GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_ACTIVITY_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new Radio123492TrackInfoCloser(this))
							.setOnCancelListener(new Radio123492TrackInfoCloser(this)).create();
			break;
		case DIALOG_TRACK_INFO_PROGRESS:
			// Only shows a message; the lookup itself starts in onPrepareDialog.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			// The share intent reflects the track at the time the menu is created.
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					// Set the name of the xml file containing the share
					// history
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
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
			// Held so showRefreshProgress can swap the action view later; a request queued before
			// the menu existed is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Already refreshing the list
			if (showProgressOnActionReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			// Without a refresh item, progress requests only set showProgressOnActionReady.
			refreshMenuItem = null;

			// If we don't need refresh...
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

		// Stop the AsyncTask
		if (trackInfoTask != null)
		{
			// Cancelled so a running lookup does not deliver into a destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Release the service reference
		pendingTrackInfoItem = null;
		// Only the reference is dropped here; the binding itself ends in onStop.
		audioService = null;

		// Prevent background from leaking
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// Negative indexes are ignored.
		final int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved before expanding so the list can return to the same place when
			// the new playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			final Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items are not marked handled, so ActionBarHelper and super still see them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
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

		// Unhandled items go to ActionBarHelper first, then to super.
		if (!handled && !ActionBarHelper.handleMenuItem(this, item))
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Saved on every pause, so the position survives even if the activity is then destroyed.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			// Fields are filled only while the dialog is marked showing and its view exists.
			if (showingTrackInfo && trackInfoView != null)
			{
				// Title, album, artist, date/producer/year
				final TextView titleTV = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTV != null)
				{
					// A missing or empty title shows the no-title string. Every other field hides
					// its heading, line and text when it is empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleTV.setText(trackInfoTitle);
					}
					else
					{
						titleTV.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist line
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistTV = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTV != null)
					{
						artistTV.setText(trackInfoArtist);
						artistTV.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistTV != null)
					{
						artistTV.setVisibility(View.GONE);
					}
				}

				// Album line
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumTV = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTV != null)
					{
						albumTV.setText(trackInfoAlbum);
						albumTV.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumTV != null)
					{
						albumTV.setVisibility(View.GONE);
					}
				}

				// Year line
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearTV = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTV != null)
					{
						yearTV.setText(trackInfoYear);
						yearTV.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearTV != null)
					{
						yearTV.setVisibility(View.GONE);
					}
				}

				// Shoutcast line
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastTV = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTV != null)
					{
						shoutcastTV.setText(trackInfoShoutcast);
						shoutcastTV.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTV != null)
					{
						shoutcastTV.setVisibility(View.GONE);
					}
				}

				// Description line
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionTV = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTV != null)
					{
						descriptionTV.setText(trackInfoDescription);
						descriptionTV.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted so the scroll position is restored after the description has
							// been laid out.
							sv.post(new TrackInfoScrollRestorer(this, sv));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTV != null)
					{
						descriptionTV.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_TRACK_INFO_PROGRESS)
		{
			// The item is read once into a local. trackInfoTask is set before each execute so
			// onDestroy can cancel it.
			final AudioItem pendingItem = pendingTrackInfoItem;
			if (pendingItem != null)
			{
				// Live stream
				if (pendingItem.getTrackType().isLiveStream())
				{
					pendingTrackInfoItem = pendingItem;
					final Radio123492TrackInfoCallback loadListener = new Radio123492TrackInfoCallback(this, pendingItem);
					final AsyncTrackInfoLoad task = new AsyncTrackInfoLoad(loadListener);
					trackInfoTask = task;
					task.execute(new String[] { pendingItem.getUri() });
				}
				else
				{
					pendingTrackInfoItem = pendingItem;
					final Radio123492TrackInfoCallback loadListener = new Radio123492TrackInfoCallback(this, pendingItem);
					// If internal/asset
					if (pendingItem.isAsset())
					{
						final AssetLoadTask task = new AssetLoadTask(loadListener);
						trackInfoTask = task;
						try
						{
							String filename = pendingItem.getUri();
							// An asset path is prefixed with the playlist folder when one is set;
							// before the playlist loads, the folder it is built with is used.
							final String folder = playlist != null ? playlist.getFolder() : "Radio123492/radio_playlist_341670_283381_123492";
							if (folder != null && !"".equals(folder))
							{
								filename = folder + "/" + filename;
							}
							// openFd throws IOException when the asset cannot be opened.
							final AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (final IOException e)
						{
							// On failure the pending state is cleared, and the error is posted to
							// the handler instead of being shown during dialog preparation.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							// Now display an error
							if (mainHandler != null)
							{
								mainHandler.post(new TrackInfoErrorNotifier(this, pendingItem));
							}
						}
					}
					else
					{
						final RemoteLoadTask task = new RemoteLoadTask(loadListener);
						trackInfoTask = task;
						task.execute(new String[] { pendingItem.getUri() });
					}
				}
			}
			else
			{
				if (mainHandler != null)
				{
					mainHandler.post(new NoPendingTrackNotifier(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// If we have a playlist to refresh...
		if (playlistExpandable)
		{
			// Only expandable playlists consult the manager. EXPANDED triggers another expand, and
			// SAVED reloads the file with a one-day limit.
			AnalyticsTracker.onRestart();

			final PlaylistStatus playlistStatus = Radio123492_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			// The playlist was saved
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, then cleared.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes do not jump back to an old position.
			listState = null;
		}

		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Also kept in the field so onResume can apply it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Task being performed in background
		if (pendingTrackInfoItem != null)
		{
			// Written only while a lookup is pending; otherwise onCreate reads null.
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		// Dialog displayed
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Store the scroll position of the track info's scroll view
		if (showingTrackInfo && trackInfoView != null)
		{
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null)
			{
				// Read from the live view only while the dialog shows; otherwise onCreate falls
				// back to 0.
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

		outState.putBoolean("StartProgressWhenActionReady", showProgressOnActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// The status of the load
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Track the start of this activity
		AnalyticsTracker.onStart(this);

		// Set the ActionBar title and background
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Find out which type of player to use as a default
		final PlayerType defaultPlayerType = PodcastPreferences.getDefaultPlayMode(this);
		// Read on every start, so preference changes apply when returning.
		playerType = defaultPlayerType;

		// If we're not already connected or waiting to get connected...
		if (!serviceConnected && !bindingInProgress)
		{
			// Bind to the audio service
			bindingInProgress = true;
			// Binding starts only when neither connected nor already binding.
			final Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
							AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create the receiver...
		if (audioServiceReceiver == null)
		{
			// Receivers live from onStart to onStop, so broadcasts sent while stopped are missed.
			// A null field means not registered.
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123492AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(
							"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio123492SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(
							"com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123492PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Refreshes the UI in case the service was already bound.
		updatePlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// See if we need to update the playlist
		if (playlistExpandable)
		{
			// Save the playlist
			if (!Radio123492_PlaylistManager.isSavingOrExpanding(this))
			{
				// Skipped while the manager is already saving or expanding.
				savePlaylist();
			}
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceConnected)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindingInProgress = false;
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

		// Dropped so the next start looks these views up again and rewrites the title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	//*********************************************************************************************
	// Handler objects for message loops
	//*********************************************************************************************

	// Updates the current time while playing
	Runnable positionUpdater = new Radio123492PositionUpdater(this);
}
