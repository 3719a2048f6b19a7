/*
 * Shows a playlist of audio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives a bound AudioService through start intents while following its progress
 * through broadcasts. A fixed playlist is built from resource arrays in onCreate; an expandable
 * one is requested from Radio123512_PlaylistManager, whose results arrive as broadcasts and
 * replace the playlist field. The playlist and audioService fields are shared by the receivers,
 * click handlers and dialogs, and most UI updates happen only when the service's playlist is this
 * activity's playlist. onStart binds the service and registers three receivers; onStop saves an
 * expandable playlist, unbinds and unregisters them. Track info is a two-step flow:
 * pendingTrackInfoItem is set, the progress dialog is shown, and onPrepareDialog starts the lookup
 * task.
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

public class Radio123512 extends SherlockListActivity implements View.OnClickListener 
{
	private static boolean sEnabled = true;
	
	/**
	 * Turns audio service broadcasts into screen updates. Every branch is gated by
	 * isPlayingPlaylist, so broadcasts about another playlist change nothing on this screen. The
	 * activity is held in an explicit field and all work goes through it.
	 */
	private class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio123512 radio;
		
		public AudioServiceReceiver(Radio123512 radio)
		{
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();

			if (radio.isPlayingPlaylist())
			{
				if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action))
				{
					String playerStateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");

					// Enum.valueOf throws IllegalArgumentException when the extra names no
					// PlayerState constant, and NullPointerException when the extra is missing.
					PlayerState playerState = PlayerState.valueOf(playerStateName);

					switch (playerState)
					{
					// Playing: refreshes title and time, swaps to the pause button, and stops the
					// paused blink while forcing the time view visible, because a blink may have
					// left it hidden.
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						if (radio.controlsFader != null && radio.currentTimeView != null)
						{
							radio.controlsFader.stopBlinking();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Stopped:
						// onStop nulls seekBar, so it is looked up again here before being reset.
						if (radio.seekBar == null)
						{
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.controlsFader != null && radio.currentTimeView != null)
						{
							radio.controlsFader.stopBlinking();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked unless it already shows the no-track text. That
						// text is kept, so a stop never wipes it out.
						if (radio.statusText != null && (!radio.statusText.equals(radio.getString(R.string.no_track))))
						{
							radio.setTrackTitle("");
						}
						break;

					// Preparing: shows the service's now-playing text at once, shows pause, and
					// resets the seek bar and time to the start of the new track.
					case Preparing:
						if (radio.audioService != null)
						{
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if (radio.controlsFader != null && radio.currentTimeView != null)
						{
							radio.controlsFader.stopBlinking();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;

					// Paused: only the buttons and the blink change. The time text keeps its last
					// value so the blinking shows where playback stopped.
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.controlsFader != null)
						{
							radio.controlsFader.startBlinking();
						}
						break;
					}

					// Runs after every state, so list rows that show the player state are redrawn
					// each time it changes.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action))
				{
					if (radio.seekBar != null)
					{
						// A missing position extra counts as 0. The time text is updated even when
						// the seek bar view has not been found.
						int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setTimeText(TimeFormatter.format(position));
					}
					else
					{
						int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String text;
					
					// A null or empty text becomes the no-track string. Otherwise, if the player
					// is stopped and the title shows something other than no-track, the new text
					// is replaced by an empty title.
					text = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
					if (text == null || text.length() == 0)
					{
						text = radio.getString(R.string.no_track);
					}
					else if (radio.audioService != null)
					{
						if ((radio.audioService.getPlayerState() == PlayerState.Stopped) &&
							(radio.statusText != null && (!radio.statusText.equals(radio.getString(R.string.no_track)))))
						{
							text = "";
						}
					}
					radio.setTrackTitle(text);
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action))
				{
					// A null error message is ignored and the current title stays.
					String error = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
					
					if (error != null)
					{
						radio.setTrackTitle(error);
					}
				}
			}
		}
		
	}
	
	/**
	 * Receives the two results of SetRingtoneService while the activity is started. Neither branch
	 * changes any state.
	 */
	private class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio123512 radio;
		
		public SetRingtoneReceiver(Radio123512 radio)
		{
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
	
	/**
	 * Handles the playlist manager's results. Each new playlist is read from the static
	 * Radio123512_PlaylistManager.getPlaylist(), not from the intent, and then replaces the
	 * activity's playlist.
	 */
	private class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio123512 radio;
		
		public PlaylistManagerReceiver(Radio123512 radio)
		{
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				final AudioService audioService = radio.audioService;
				// Computed before the playlist field is replaced. It is true when the service has
				// no playlist, or when its playlist is the same playlist as the one this screen
				// held before the load.
				final boolean playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(radio.playlist));
				// Repeat is always reset to OFF. The playlist mode is read while the old playlist
				// is still assigned, so shuffle survives the reload.
				final RepeatMode r = RepeatMode.OFF;
				final PlaylistMode p = radio.getPlaylistMode();
				final Playlist newPlaylist = Radio123512_PlaylistManager.getPlaylist();
				
				if (newPlaylist != null)
				{
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(r);
					radio.playlist.setPlaylistMode(p);
					// syncServicePlaylist first moves the service's current track onto the new
					// list. refreshList then rebinds the adapter and restores the saved scroll
					// position, and savePlaylist writes the loaded list back through the manager.
					radio.syncServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					radio.savePlaylist();
					// Repoints the service only when it was playing the old list or had none, so a
					// service playing another screen's playlist keeps it.
					if (playing)
					{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
					}
					radio.updateNowPlaying();
					// The new playlist does not carry the blink, so a paused player has it
					// restarted here.
					if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
					{
						if (radio.controlsFader != null)
						{
							radio.controlsFader.startBlinking();
						}
					}
				}
			}
			else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// ask the playlist manager service to expand the playlist
				radio.expandPlaylist();
			}
			else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same handover as PLAYLIST_LOADED, but without savePlaylist, because
				// expandPlaylist asks the manager to save after expanding. The refresh spinner is
				// hidden even when no playlist came back.
				final AudioService audioService = radio.audioService;
				final boolean playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(radio.playlist));
				final RepeatMode r = RepeatMode.OFF;
				final PlaylistMode p = radio.getPlaylistMode();
				final Playlist newPlaylist = Radio123512_PlaylistManager.getPlaylist();

				if (newPlaylist != null)
				{
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(r);
					radio.playlist.setPlaylistMode(p);
					radio.syncServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					if (playing)
					{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
					}
				}
				radio.hideRefreshProgress();
			}
			else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{

			}
			else if ("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Only ERROR_EXPANDING has an effect, stopping the refresh spinner. valueOf throws
				// for a status name that is not a PlaylistStatus constant.
				final String statusStr = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
				if (statusStr != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status)
					{
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					}
				}
			}
		}
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio123512 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	}
	
    ///////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////
		
	private ImageButton playButton;
	/**
	 * The three buttons are looked up lazily both here and in updatePlayPauseButtons, so either
	 * path may fill them first.
	 */
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Added to list positions to get playlist indexes. Nothing in this class assigns it, so it is
	 * 0 and a list position equals a playlist index.
	 */
	private int listOffset;
	
	/**
	 * Package-private so the connection and helper classes can reach it. It is null until the
	 * service is bound and is cleared in onDestroy.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper once per instance.
	 */
	int themeId = -1;
	
	private static ThemeResolver themeResolver = new ThemeResolver();
	
	static final int DIALOG_SIMPLE = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_INFO_PROGRESS = 3;
	
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * Created with the activity, so runnables posted here run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

    /**
     * One toast is created on first use and reused, so a new message replaces the one on screen
     * instead of queuing behind it.
     */
    private Toast toast = null;
    
    TextView currentTimeView;
    /**
     * Blinks the paused time display through Radio123512BlinkRunnable. It is started on pause and
     * stopped on play, stop and prepare.
     */
    ControlsFader controlsFader = new ControlsFader(new Radio123512BlinkRunnable(this));
    /**
     * Posted on the time view one second after updateNowPlaying while the service plays, to keep
     * the position display moving.
     */
    Runnable positionUpdater = new Radio123512ProgressUpdater(this);
    SeekBar seekBar;
	
	/**
	 * serviceBound tracks an established binding. bindRequested stops onStart from binding again
	 * while a bind is still pending. onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

    private ServiceConnection playbackConnection = new Radio123512AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio123512CacheServiceConnection(this);

	/**
	 * Taken from onRestoreInstanceState and applied once in onResume, then cleared so later
	 * resumes keep the user's scroll.
	 */
	private Parcelable listState;
	/**
	 * True when the playlist comes from the playlist manager rather than fixed resources. It
	 * decides whether onStop saves and whether onRestart reloads.
	 */
	private boolean playlistExpandable;

	/**
	 * Never set to true in this class, so the ringtone, notification and alarm entries are never
	 * added to the context menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * Share is on for the context menu. shareActionEnabled is off, so the share action is removed
	 * from the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	
	/**
	 * Mirrors the last title set through setTrackTitle. It is saved across recreation and compared
	 * with the no-track string by the receiver.
	 */
	String statusText;
	private int displayRotation = -1;
	
	// Track info members
	boolean showingTrackInfo;
	/**
	 * Set when the framework asks for a retained instance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	private View trackInfoView;
	private ImageView artView;
	private Radio123512CacheSyncTask cacheSyncTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track info dialog. It is saved in onSaveInstanceState and applied by
	 * ScrollToPositionTask after layout.
	 */
	int trackInfoScrollY;
	private TextView trackTitleView;

	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh spinner is wanted but the refresh menu item did not yet exist.
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the refresh action stays in the options menu. It is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * One-shot request, cleared in onCreate and consumed in refreshList, to start track 0 once the
	 * playlist and service are both present.
	 */
	boolean needsPlaybackSync;
	Playlist playlist;
	AudioCacheService audioCacheService;
	TrackInfoTask trackInfoTask;
	AudioCache playlistLoadTask;
	/**
	 * The item whose track info is being fetched. It must be set before the progress dialog is
	 * shown, and it is saved across recreation so the lookup can resume.
	 */
	AudioItem pendingTrackInfoItem;
	boolean cacheBound;
	boolean blinkVisible = false;

    ///////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////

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
			
		    // Hands the service this playlist and asks it to play the playlist's current index, or
		    // index 0 when there is no playlist.
		    if (id == R.id.play)
		    {
		    	if (audioService != null)
		    	{
		    		audioService.setPlaylist(playlist);
		    		audioService.notifyPlaylistChanged();
		    		final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		int currentItem = playlist != null ? playlist.getCurrentIndex() : 0;
		    		intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", currentItem);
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
		    	// When the service plays this playlist, the service steps back. Otherwise only the
		    	// playlist's cursor moves and the list redraws, and nothing starts playing.
		    	if (isPlayingPlaylist())
		    	{
		    		final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    		startService(intent);
		    	}
		    	else if (playlist != null)
		    	{
					playlist.moveToPrevious();
			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
		    		final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    		startService(intent);
		    	}
		    	else if (playlist != null)
		    	{
					playlist.moveToNext(AdvanceReason.MANUAL);
			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
	    		// Any mode other than SEQUENTIAL, SHUFFLE included, toggles back to SEQUENTIAL.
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
	    		// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the mode
	    		// counts as OFF, so the first tap selects ONE_TRACK.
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
	    		}
		    }
		}
	}

	private void showToast(String str) 
	{
		// Null or empty text shows nothing.
		if (str != null && str.length() > 0)
		{
	        if (toast == null)
	  	    {
	  		    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	  	    }
	        if (toast != null)
	        {
	        	toast.setText(str);
	        	toast.show();
	        }
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		AudioItem audioItem;
		boolean success = false;
		
	    // The menu item id carries the list position, as set in onCreateContextMenu. Adding
	    // listOffset turns it into a playlist index, and the group id picks the action. An id of
	    // -1 is left to the superclass.
	    int index = item.getItemId();
	    
	    if (index != -1)
	    {
	    	index += listOffset;
	    	
	    	switch (item.getGroupId())
	    	{
	    	// Groups 1 to 3 set the item as a system sound. Each is allowed only when its flag is
	    	// on, and setAsSound repeats the item checks.
	    	case 1:
	    		if (ringtoneEnabled)
	    		{
	    			setAsSound(index, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	
	    	case 2:
	    		if (notificationSoundEnabled)
	    		{
	    			setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	
	    	case 3:
	    		if (alarmSoundEnabled)
	    		{
	    			setAsSound(index, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	
	    	case 4:
	    		if (shareEnabled)
	    		{
	    		Intent shareIntent = null;
	    		
	    		if (playlist != null)
	    		{
	    			audioItem = playlist.getItem(index);
	    			if (audioItem != null)
	    			{
			    		String description = describeItem(audioItem);
			    		// Falls back to the listening-to text with the activity title when the
			    		// item description comes back empty.
			    		if (description.length() == 0)
			    		{
			    			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
			    		}
			    		shareIntent = new Intent(Intent.ACTION_SEND);
			    		shareIntent.setType("text/plain");
			    		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
	    			}
	    			else
	    			{
	    				Toast.makeText(Radio123512.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    		else
	    		{
	    			Toast.makeText(Radio123512.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    		if (shareIntent != null)
	    		{
	    			Radio123512.this.startActivity(shareIntent);
	    		}
	    		}
	    		break;
	    		
	    	case 6:
	    		if ((playlist != null) && ((audioItem = playlist.getItem(index)) != null))
	    		{
	    			audioItem.getTrackType().isLiveStream();
	    			// pendingTrackInfoItem must be set before showDialog, because onPrepareDialog
	    			// reads it to start the lookup.
	    			pendingTrackInfoItem = audioItem;
	    			showDialog(DIALOG_TRACK_INFO_PROGRESS);
	    		}
	    		break;
	    		
	    	// Downloads the item with the autoplay option. The bound cache service is called
	    	// directly; without it an explicit DOWNLOAD intent starts AudioCacheService with
	    	// AUTOPLAY true. Live streams and items that are not downloadable are skipped.
	    	case 11:
	    		if ((playlist != null) && ((audioItem = playlist.getItem(index)) != null) && audioItem.isDownloadable()
	    				&& !audioItem.getTrackType().isLiveStream())
	    		{
	    			if (audioCacheService != null)
	    			{
	    				audioCacheService.downloadFile(audioItem.getUri(), false, true);
	    			}
	    			else
		  			{
		  				Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		  				intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
		  				intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
		  				startService(intent);
		  			}
		  		}
		  		break;
		  		
	    	// Same as group 11, but the download does not autoplay.
	    	case 12:
	    		if ((playlist != null) && ((audioItem = playlist.getItem(index)) != null) && audioItem.isDownloadable()
	    				&& !audioItem.getTrackType().isLiveStream())
	    		{
	    			if (audioCacheService != null)
	    			{
	    				audioCacheService.downloadFile(audioItem.getUri(), false, false);
	    			}
	    			else
		  			{
		  				Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		  				intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
		  				intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
		  				startService(intent);
		  			}
		  		}
		  		break;
	    	
	    	// Cancelling needs the bound cache service. With no binding the action does nothing.
	    	case 13:
	    		if ((playlist != null) && (audioCacheService != null) && ((audioItem = playlist.getItem(index)) != null))
	    		{
	    			audioCacheService.cancelDownload(audioItem.getUri());
	    		}
	  	    	break;
	  	  
	    	// Groups 14 and 15 both play the chosen index.
	    	case 14:
	    		playTrack(index);
	  			break;
	  		
	    	case 15:
	    		playTrack(index);
	  			break;
	  		
	    	// Pauses only when the chosen item is the current track of the playlist the service is
	    	// playing. Autoplay is turned off first so the service does not move on by itself.
	    	case 16:
	  	    	if (audioService != null)
	  	    	{
	  	    		boolean cur = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	  	    		if (cur)
	  	    		{
	  	    			audioService.notifyPlaylistChanged();
	  	    			audioService.setAutoPlay(false);
	  	    			final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	  	    			startService(intent);
	  	    		}
	  	    	}
	  			break;
	  		
	    	// Same condition as group 16, but it sends the stop action.
	    	case 17:
	  	    	if (audioService != null)
	  	    	{
	  	    		boolean cur = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	  	    		if (cur)
	  	    		{
	  	    			audioService.notifyPlaylistChanged();
	  	    			audioService.setAutoPlay(false);
	  	    			final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	  	    			startService(intent);
	  	    		}
	  	    	}
	  			break;
	  		
	    	// Resets stored playback progress to 0. For the service's current track it also
	    	// releases the track. For other items it needs the cache service. The list redraws
	    	// only when something changed.
	    	case 18:
	  	    	if (audioService != null && playlist != null)
	  	    	{
	  	    		boolean cur = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	  	    		boolean needUpdate = false;
	  	    		if (cur)
	  	    		{
	  	    			audioService.notifyPlaylistChanged();
	  	    			audioService.setAutoPlay(false);
	    				audioService.releaseCurrentTrack();
	    				if (audioCacheService != null)
	    				{
	    					audioCacheService.setProgress(playlist.getItemKey(index), 0);
	    				}
	  	    			needUpdate = true;
	  	    		}
	  	    		else if (audioCacheService != null)
	  	    		{
	    				audioCacheService.setProgress(playlist.getItemKey(index), 0);
	    				needUpdate = true;
	  	    		}
	  	    		if (needUpdate)
	  	    		{
				    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
	  	    		}
	  	    	}
	  			break;
	  		
	    	// Deletes the cached file through the bound cache service, or through a DELETE intent
	    	// when the service is not bound.
	    	case 19:
		    	if ((playlist != null) && ((audioItem = playlist.getItem(index)) != null))
		    	{
					if (audioCacheService != null)
					{
			    		audioCacheService.deleteCachedFile(audioItem.getUri());
					}
					else
					{
						Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
		    	}
	  			break;

	    	// Unknown groups return the superclass result and skip the success flag below.
	    	default:
	    		return super.onContextItemSelected(item);
	    	}
	    	
	    	success = true;
	    }
	    else
	    {
	    	success = super.onContextItemSelected(item);
	    }
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
        // The controls layout is inflated into the stub. If inflation yields no view the stub is
        // hidden, and the later button lookups find nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
        	stub.setLayoutResource(R.layout.radio_controls);
        	// With View.NO_ID the inflated controls keep the id given in radio_controls.
        	stub.setInflatedId(View.NO_ID);
        	View inflated = stub.inflate();
        	if (inflated != null)
        	{

            	// Tint the track title light grey
            	TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
            	if (trackTitle != null)
            	{
            		try
            		{
            			// An IllegalArgumentException from the colour parser leaves the layout's
            			// default text colour.
            			trackTitle.setTextColor(ColorParser.parse("#bebebe"));
            		}
            		catch (IllegalArgumentException e)
            		{
            		}
            	}
        	}
        	else
        	{
        		stub.setVisibility(View.GONE);
        	}
        }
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
		// The theme is resolved once, before the action bar that uses it is set up.
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			String urlStr = "button_grid";
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, urlStr));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null)
		{
			// ARGB colour: alpha 0x7F of 0xFF makes the frosting a half-transparent dark grey.
			bgFrosting.setBackgroundColor(0x7F333333);
		}
		
		// Retrieve track info stuff, if any
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaybackSync = false;

		// While the manager is loading or expanding, no new request is sent and its broadcast is
		// awaited. On a fresh start the expandable flag is computed here, and the spinner is shown
		// if expansion is under way.
		if (Radio123512_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
			needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio123512_track_types, R.array.Radio123512_track_files);
			}
			if (Radio123512_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else if (!(playlistExpandable = Playlist.isExpandable(this, R.array.Radio123512_track_types, R.array.Radio123512_track_files)))
		{
			// static playlist
			playlist = new PlaylistExpander(this)
				.setFolder("Radio123512/radio_playlist_341670_283381_123512")
				.setTracks(this, R.array.Radio123512_track_files, R.array.Radio123512_track_titles, 
						R.array.Radio123512_track_descriptions, R.array.Radio123512_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
			
			// No manager broadcast will come for a fixed playlist, so the adapter is bound
			// straight away.
			refreshList(lv);
		}
		else
		{
			// dynamic playlist
			needRefreshAction = true;
			// Passes a maximum age of 0 when a track info dialog is shown or pending, otherwise
			// one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
			long maxAge = 0;
			if (showingTrackInfo || (pendingTrackInfoItem != null))
			{
				maxAge = 0L;
			}
			else
			{
				maxAge = 86400000L;
			}
			loadPlaylist(maxAge);
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.onCreate(this);
		
		AppInitializer.initialize(this);
		
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		if (d != null)
		{
			displayRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Get the details from the selected track
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu items store the raw list position as their id, and onContextItemSelected adds
		// listOffset again. An invalid index produces an empty menu.
		final int index = info.position + listOffset;
		final AudioItem audioItem;

		if (playlist != null && playlist.isValidIndex(index))
		{
			audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires telephony, so a device with no phone radio never
			// offers it.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch (id)
		{
		case DIALOG_SIMPLE:
			dialog = DialogFactory.create(this);
			break;
		
		// Cancelling the progress dialog is handled by Radio123512TaskCancelListener.
		case DIALOG_TRACK_INFO_PROGRESS:
			ProgressDialog progressDialog;
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio123512TaskCancelListener(this));
			dialog = progressDialog;
			break;
			
		case DIALOG_TRACK_INFO:
			LayoutInflater layoutInflater;
			
			layoutInflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll position. The dialog is built only once, so later shows reuse this view.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio123512TrackInfoClickListener(this))
				.setOnCancelListener(new Radio123512TrackInfoCancelListener(this))
				.create();
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With share actions on, the item gets a share provider whose intent is built now.
        // Otherwise the item is removed.
        if (shareActionEnabled)
        {
        	final MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null)
        	{
        		ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        		if (shareActionProvider != null)
        		{
        			shareActionProvider.setShareHistoryFileName("share_history.xml");
        			shareActionProvider.setShareIntent(createShareIntent());
        		}
        	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
		
		inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown here.
        if (needRefreshAction)
        {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
        }
        else
        {
			refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() 	
    {
    	AnalyticsTracker.onDestroy(this);
    	
    	super.onDestroy();

    	// Get rid of any cyclical references
    	
    	if (trackInfoTask != null)
    	{
    		// Cancels a running track info lookup so it does not report back to a destroyed
    		// activity.
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackInfoItem = null;
    	audioService = null;

    	if (artView != null)
    	{
    		artView.setImageDrawable(null);
    		artView.setBackgroundDrawable(null);
    		artView = null;
    	}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The list position becomes a playlist index, and the track is played only when that index
		// is not negative.
		int index = listOffset + position;
		
		if (index >= 0)
		{
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean success = false;
		
	    switch (item.getItemId())
	    {
	    case R.id.stop:
		  	if (audioService != null)
		  	{
		  		final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		  		startService(intent);
		  	}
	    	success = true;
	        break;
	        
	    case R.id.refresh:
	    	// The scroll position is saved first so that refreshList can restore it when the
	    	// expanded playlist arrives.
	    	saveListPosition();
	    	expandPlaylist();
	    	success = true;
	    	break;
	    	
	    case R.id.share:
	    	startActivity(createShareIntent());
	    	success = true;
	    	break;
	    	
	    // The shuffle cases leave success false, so ActionBarHelper and the superclass still see
	    // the item.
	    case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    	break;
	    	
	    case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    	break;
	    	
	    // Repeat items count as handled only when a playlist exists.
	    case R.id.repeat_mode_off:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.OFF, null);
	    		success = true;
	    	}
	    	break;
	    	
	    case R.id.repeat_mode_single:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		success = true;
	    	}
	    	break;
	    	
	    case R.id.repeat_mode_all:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		success = true;
	    	}
	    	break;
	    	
	    case R.id.goto_current_track:
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	success = true;
	    	break;
	    }
	    
	    // Evaluated in order and stops at the first handler that reports true.
	    return success || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() 
	{
    	AnalyticsTracker.onPause(this);
    	
    	super.onPause();

	    // Saves scroll position and playlist state every time the screen is paused.
	    saveListPosition();
	    retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			// Each detail section is shown only when its text is non-empty. Otherwise its heading,
			// divider and text are hidden. A missing title falls back to a no-title string.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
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
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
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
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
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
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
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
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// Posted so that it runs once the scroll view has been laid out
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollToPositionTask(this, scrollView));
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
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
				
			}
			break;
			
		case DIALOG_TRACK_INFO_PROGRESS:
			final AudioItem trackItem = pendingTrackInfoItem;
			if (trackItem != null)
			{
				// Streams are queried with AsyncTrackInfoLoad. Files go through AssetLoadTask or
				// RemoteLoadTask, depending on isAsset. trackInfoTask holds the running task so
				// onDestroy can cancel it.
				if (trackItem.getTrackType().isLiveStream())
				{
					this.pendingTrackInfoItem = trackItem;
					AltRadioMetadataCallback streamCallback = new AltRadioMetadataCallback(this, trackItem);
					AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(streamCallback);
					this.trackInfoTask = streamTask;
					streamTask.execute(trackItem.getUri());
				}
				else
				{
				this.pendingTrackInfoItem = trackItem;
				Radio123512TrackInfoCallback radioTrackInfoCallback = new Radio123512TrackInfoCallback(this, trackItem);
				if (trackItem.isAsset())
				{
					AssetLoadTask assetLoadTask;
					
					assetLoadTask = new AssetLoadTask(radioTrackInfoCallback);
					this.trackInfoTask = assetLoadTask;
					try
					{
						AssetFileDescriptor assetFileDescriptor;
						String filename;
						String filenamePrefix;
						
						String filenameTmp = trackItem.getUri();
						// The asset path is the playlist folder, or the default folder when there
						// is no playlist, joined to the item's URI. For example, folder F and URI
						// a.mp3 give F/a.mp3. An empty folder uses the URI alone.
						filenamePrefix = playlist != null ? playlist.getFolder() : "Radio123512/radio_playlist_341670_283381_123512";
						if (filenamePrefix != null && !"".equals(filenamePrefix))
						{
							filename = filenamePrefix + "/" + filenameTmp;
						}
						else
						{
							filename = filenameTmp;
						}
						// openFd throws an IOException when the asset is missing or stored
						// compressed, which leads to the catch below.
						assetFileDescriptor = getAssets().openFd(filename);
						assetLoadTask.execute(assetFileDescriptor);
					}
					catch (IOException ioEx)
					{
						// When the asset cannot be opened, the pending lookup is dropped and the
						// result is still posted through Radio123512ShowTrackInfoRunnable.
						ioEx.printStackTrace();
						trackInfoTask = null;
						this.pendingTrackInfoItem = null;
						if (uiHandler != null)
						{
							uiHandler.post(new Radio123512ShowTrackInfoRunnable(this, trackItem));
						}
					}
				}
				else
				{
					RemoteLoadTask remoteTask;
					
					remoteTask = new RemoteLoadTask(radioTrackInfoCallback);
					trackInfoTask = remoteTask;
					remoteTask.execute(trackItem.getUri());
				}
				}
			}
			else
			{
				// With no pending item there is nothing to look up, so an error toast is posted
				// instead.
				if (uiHandler != null)
				{
					uiHandler.post(new Radio123512TrackInfoErrorToast(this));
				}
			}
			break;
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
		
		// Only expandable playlists are refreshed on restart. EXPANDED triggers a new expansion,
		// SAVED reloads the file with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable)
		{
			AnalyticsTracker.onRestart();
			
			PlaylistStatus status = Radio123512_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				// expand again
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000 /* 1 day */);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		// Only the list state is read here. The other saved keys are read in onCreate.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
	    // Applied once, after the adapter exists, so the list returns to where it was before
	    // recreation.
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
	    retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing. Otherwise the last stored
		// value is saved.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
	    outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
	    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
	    outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	    
		AnalyticsTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		  
		// Binds only when neither bound nor pending. The intent carries the same player type extra
		// as the play button.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
	  		final Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
	  		intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
	  	    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and released in onStop, so broadcasts arrive
		// only between onStart and onStop.
		if (audioServiceReceiver == null)
		{
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new AudioServiceReceiver(this);
        	if (audioServiceReceiver != null)
        	{
        		registerReceiver(audioServiceReceiver, intentFilter);
        	}
		}
		if (setRingtoneReceiver == null)
		{
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null)
        	{
        		registerReceiver(setRingtoneReceiver, intentFilter);
        	}
		}
		if (playlistManagerReceiver == null)
		{
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null)
        	{
        		registerReceiver(playlistManagerReceiver, intentFilter);
        	}
		}
		
		// Refreshes title, time and buttons from the service's state, which may have changed while
		// the activity was stopped.
		updateNowPlaying();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable)
		{
			if (!Radio123512_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
	    
	    if (cacheSyncTask != null)
		{
	    	cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	    // The binding is released on every stop, and bindRequested is cleared so the next onStart
	    // binds again.
	    if (serviceBound)
	    {
	    	unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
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
    	// Views are forgotten so the next updates look them up again. updateNowPlaying then resets
    	// the title, because the title view is null.
    	trackTitleView = null;
    	seekBar = null;
    	
    	// Clears the spinner and the deferred spinner flag, so a stop never leaves a pending
    	// spinner behind.
    	hideRefreshProgress();
    	
    	AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
	}

	private boolean hasTelephony() 
	{
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager counts as having telephony. Only an explicit PHONE_TYPE_NONE
		// means no phone.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() 
	{
		Intent shareIntent;
		
		String description = "";

		// Prefers the service's now-playing text, but skips the no-track string. The URI is
		// appended when the item shows it, so title X with URI u gives the listening-to text for
		// X, then " u".
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				description = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri())
			{
				if (description.length() > 0)
				{
					description += " ";
				}
				description += audioItem.getUri();
			}
		}
		else if (playlist != null && (playlist.getCurrentIndex() != -1))
		{
			description = describeItem(playlist.getCurrentItem());
		}

		// Falls back to the listening-to text with the activity title when neither source gave
		// anything.
		if (description.length() == 0)
		{
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		
		return shareIntent;
	}

	private String describeItem(AudioItem audioItem) 
	{
		String description;
		
		// Builds the title followed by the non-empty details in parentheses. For example, title
		// Song with artist A and year 1999 but no album gives "Song (A, 1999)". With an empty
		// title only the URI is used. The result is always wrapped in the listening-to string.
		if (audioItem != null)
		{
			description = audioItem.getTitle();
			if (description != null && description.length() > 0)
			{
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Append the available details in parentheses, separated by commas
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = description + " (";
					if (hasArtist)
					{
						details += artist;
						if (hasAlbum)
						{
							details += ", " + album;
						}
						if (hasYear)
						{
							details += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						details += album;
						if (hasYear)
						{
							details += ", " + year;
						}
					}
					else if (hasYear)
					{
						details += year;
					}
					description = details + ")";
				}
				if (audioItem.showsUri())
				{
					if (description.length() > 0)
					{
						description += " ";
					}
					description += audioItem.getUri();
				}
			}
			else
			{
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
				{
					description = audioItem.getUri();
				}
				else
				{
					description = "";
				}
			}
		}
		else
		{
			description = "";
		}
		return getString(R.string.listening_to, description);
	}

	boolean isCached(String uri) 
	{
		// True only when the cache service is bound, the URI is non-empty and the cached file
		// exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	private void showRefreshProgress() 
	{
		// Without a refresh menu item the request is remembered in refreshInProgress, and
		// onCreateOptionsMenu shows the spinner once the item exists.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() 
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	private void updatePlayPauseButtons(boolean showPause) 
	{
		boolean forReal;
		// Pause replaces play only when playback is requested and the service is playing this
		// playlist. Every other case shows the play button.
		forReal = showPause && isPlayingPlaylist();
		if (playButton == null)
		{
		playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (forReal)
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
		pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (forReal)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void updateNowPlaying() 
	{
		// Does nothing unless the service is playing this playlist.
		if ((audioService != null) && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
       			// The title is taken from the service only when the title view has been forgotten,
       			// as after playTrack or onStop.
       			if (trackTitleView == null)
       			{
					setTrackTitle(audioService.getNowPlayingText());
       			}
				int seekPos = audioService.getCurrentPosition();
				// -1 from the service means no position, shown as 0:00.
				if (seekPos != -1)
				{
					setTimeText(TimeFormatter.format(seekPos));
				}
				else
				{
					setTimeText("0:00");
				}
			    // Starts the one-second position updater only while the service is actually
			    // playing and the time view exists.
			    if (audioService.isPlaying() && currentTimeView != null)
			    {
			    	currentTimeView.postDelayed(positionUpdater, 1000);
			    }
			}
			else
			{
				setTimeText("0:00");
			}
		    updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final boolean isPlayingPlaylist() 
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void playTrack(int index) 
	{
		if (playlist != null)
		{
			// The playlist index is set before the service gets the playlist, so the service
			// starts from the chosen track.
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
    	if (audioItem != null && audioService != null)
    	{
    		audioService.setPlaylist(playlist);
    		audioService.notifyPlaylistChanged();
    		audioService.setAutoPlay(false);
    		final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
    		startService(intent);
    		// Clearing the view reference makes updateNowPlaying push the new track's title.
    		trackTitleView = null;
    		// If the service is not bound yet, the play intent is also used to bind, and the
    		// display waits for the connection.
    		if (!serviceBound)
    		{
    			bindRequested = true;
	  	     	bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
    		}
    		else
    		{
    			updateNowPlaying();
    		}
    	}
	}

	void syncServicePlaylist(Playlist newPlaylist) 
	{
		// Replaces the service's playlist with newPlaylist. If the service already has a playlist,
		// its current track and player state are carried over first.
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.getMatchThreshold();
				// When the service's playlist is not identical to this screen's current playlist,
				// the new one must be the same playlist, or the service keeps its own.
				if (!currentPlaylist.isIdentical(playlist))
				{
					if (!currentPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					final int currentItem = currentPlaylist.getCurrentIndex();
					int trackIndex = currentItem;
					// Locate the service's current track in the new playlist
					if (trackIndex == -1 || !AudioItem.areEqual(currentPlaylist.getItem(currentItem), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index that was not found or is out of range leaves the new list's current
					// index unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	void setTrackTitle(String str) 
	{
		// statusText is updated even when no title view exists, so the text survives a save and
		// restore.
		statusText = str;
		if (trackTitleView == null)
		{
		trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(str);
		}
	}

	void setTimeText(String str) 
	{
		// The time view is looked up on first use and reused afterwards.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(str);
		}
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
		// Cancels any earlier sync task first, so only one runs at a time.
		clearCacheState();
		cacheSyncTask = new Radio123512CacheSyncTask();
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
		trackInfoTask = null;
		pendingTrackInfoItem = null;
	}

	/** Makes the next track info dialog start at its top. */
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}

	void refreshList(ListView listView) 
	{
		if (listView != null)
		{
			// The adapter is created on the first call. Later calls only swap its playlist, which
			// keeps the list's scroll state.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123512));
			}
			else
			{
				PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
				if (audioListAdapter != null)
				{
					audioListAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				// Restores the position written by saveListPosition, or the top of the list when
				// nothing was saved.
				int index = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// needsPlaybackSync is one-shot and is cleared after the check. Track 0 starts when
			// the service is idle, or when it has a track and is not already on this
			// playlist.
			if (needsPlaybackSync && playlist != null && audioService != null)
			{
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.hasCurrentTrack() && !playing))
				{
					playTrack(0);
				}
				needsPlaybackSync = false;
			}
		}
	}

	private String getSoundTypeName(int type) 
	{
		String typeName;
		
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
			
		default:
			// Only the three RingtoneManager types used by the context menu are accepted.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	private void setAsSound(int index, int type) 
	{
		// Checks run in order: external storage mounted, playlist present, valid item, not a live
		// stream, then telephony for ringtones. Each failure shows its own toast, and only success
		// starts SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				final AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(Radio123512.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", audioItem);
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
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge)
	{
		final Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.LOAD", null, 
				this, Radio123512_PlaylistManager.class);
		// The manager loads the saved JSON playlist file. The maximum age is passed through to it
		// unchanged.
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123512_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio123512_PlaylistManager.class);
		// An empty playlist with the folder and modes is passed to the manager through its static
		// setter before the service starts. The intent carries the resource array ids to fill it
		// from.
		final Playlist dynPlaylist = 
			new PlaylistExpander(this)
				.setFolder("Radio123512/radio_playlist_341670_283381_123512")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		
		if (dynPlaylist != null)
		{
			Radio123512_PlaylistManager.setPlaylist(dynPlaylist);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123512_track_files);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123512_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123512_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123512_track_types);
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123512_playlist.json");
			// Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED handler
			// does not call savePlaylist.
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		}
		else
		{
			// When no playlist could be built, the current list is shown again as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void savePlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123512.PlaylistManager.action.SAVE", null, 
				this, Radio123512_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123512_playlist.json");
		// The playlist travels through the manager's static field, not the intent, so it must be
		// set before the service is started.
		Radio123512_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	final PlaylistMode getPlaylistMode()
	{
		// fixedMode is null, so the mode comes from the playlist, then from the service, and is
		// SEQUENTIAL when neither exists.
		final PlaylistMode fixedMode = null;
		final PlaylistMode fallbackMode = PlaylistMode.SEQUENTIAL;

		PlaylistMode mode;
		
		if (fixedMode != null)
		{
			mode = fixedMode;
		}
		else if (playlist != null)
		{
			mode = playlist.getPlaylistMode();
		}
		else if (audioService != null)
		{
			mode = audioService.getPlaylistMode();
		}
		else
		{
			mode = fallbackMode;
		}
		
		return mode;
	}

	private void setPlaylistMode(PlaylistMode playlistMode, String toastStr) 
	{
		// Both the screen's playlist and the service's playlist get the new mode. The mode name is
		// stored under PLAYLIST_MODE, and commit writes it before returning.
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist pl = audioService != null ? audioService.getPlaylist() : null;
		if (pl != null)
		{
			pl.setPlaylistMode(playlistMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
	    if (toastStr != null && toastStr.length() > 0)
	    {
	    	showToast(toastStr);
	    }
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastStr) 
	{
		// The service is told directly, the playlist is updated, and the mode name is stored under
		// REPEAT_MODE in the same preferences file as the playlist mode.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
	    if (toastStr != null && toastStr.length() > 0)
	    {
	    	showToast(toastStr);
	    }
	}

	private void saveListPosition() 
	{
		// Stores the first visible row and its top offset in pixels, which is negative when that
		// row is partly scrolled off. For example, row 5 pushed up 20 px saves listIndex 5 and
		// listTop -20, which refreshList restores with setSelectionFromTop(5, -20).
		final int position = getListView().getFirstVisiblePosition();
		int offset = 0;
		final View row = getListView().getChildAt(0);
		if (row != null)
		{
			offset = row.getTop();
		}
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", position);
				editor.putInt("listTop", offset);
				// Player state name and current index are saved only when a playlist exists.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
}
