/*
 * Drives a list screen for one radio playlist: it builds or loads the playlist, shows it in a
 * list, and forwards play, pause, stop, skip, shuffle and repeat commands to AudioService by
 * starting it with action intents. Loading, saving and expanding the playlist are handed to
 * Radio123505_PlaylistManager, whose broadcasts reach the receivers registered in onStart; onStop
 * unregisters them and unbinds the audio service. audioService and audioCacheService are never
 * given a non-null value in these methods, so most methods check them for null before use. The
 * long-press menu, options menu and the two-step track-info dialogs (a progress dialog that starts
 * a loader, then the info dialog it fills) are keyed by numeric ids written inline.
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

public class Radio123505 extends SherlockListActivity implements View.OnClickListener
{
/**
 * -1 means no theme has been resolved yet; onCreate resolves it once through ActionBarHelper, and
 * it is reused for the action bar and the share fallback title.
 */
int themeId = -1;

private ImageButton playButton;
private ImageButton pauseButton;
private ImageButton stopButton;
TextView timeCurrentView;
/**
 * Used only to post the track-info fallback and error runnables, so they run later on the main
 * thread instead of inside onPrepareDialog.
 */
final private Handler handler = new Handler();
private TextView trackTitleView;
SeekBar seekBar;
String statusText;
/**
 * Stays null until set from outside; every play, pause, stop and skip command depends on it
 * because the action strings and target class come from this object.
 */
AudioService audioService = null;

/**
 * Refreshed from PodcastPreferences on each onStart.
 */
private PlayerType sourceType = PlayerType.STREAM;
private ImageView frostingView;

/**
 * A single Toast reused by showToast, created on first use.
 */
private Toast toast = null;

/**
 * serviceBound and bindingPending together keep onStart from calling bindService again while a
 * bind is already in progress or done; onStop clears both only after it unbinds.
 */
boolean serviceBound = false;
private boolean bindingPending = false;
AudioCacheService audioCacheService = null;
/**
 * Only sharing is allowed by default; the ringtone, notification and alarm entries stay out of the
 * context menu, and their handlers do nothing, while these flags are false.
 */
private boolean ringtoneAllowed = false;
private boolean notificationAllowed = false;
private boolean alarmAllowed = false;
private boolean shareAllowed = true;
/**
 * While false, onCreateOptionsMenu removes the share action instead of attaching a share intent.
 */
private boolean shareEnabled = false;
/**
 * Display rotation recorded at the end of onCreate.
 */
private int rotation = -1;

private Radio123505AudioServiceReceiver audioReceiver;
private Radio123505SetRingtoneReceiver ringtoneReceiver;
private Radio123505PlaylistManagerReceiver playlistReceiver;

private MenuItem refreshItem;
/**
 * Set when refresh progress should be shown but the refresh menu item does not exist yet; saved
 * across recreation so onCreateOptionsMenu can show it once the menu is built.
 */
private boolean refreshing;

/**
 * The playlist shown in the list; it may be a different object from the one the service plays, and
 * isSamePlaylist decides whether they count as one.
 */
Playlist playlist;
AudioCache pendingOperation;
/**
 * True when the track resources describe a playlist that needs expanding; it decides between
 * loading a saved playlist and building one directly, and whether onStop saves and onRestart
 * reloads.
 */
private boolean playlistExpandable;
private BackgroundTask loadTask;
private Radio123505CacheSyncTask cacheSyncTask;
/**
 * Asks bindPlaylistList to start track 0 once both the playlist and the service are available;
 * onCreate always resets it to false.
 */
boolean pendingAutoPlay;
boolean cacheBound;
/**
 * List scroll state captured in onSaveInstanceState, handed over by onRestoreInstanceState and
 * applied once in onResume.
 */
private Parcelable listState;

/**
 * True from onRetainNonConfigurationInstance until the next onPause.
 */
private boolean retainingConfig;

private int listOffset; // offset to position in adapter for first item in list

/**
 * Keeps the refresh action in the options menu; it is set only when the playlist is expandable.
 */
private boolean needRefreshAction;

private static boolean staticFlag = true;

private static ThemeResolver themeResolver = new ThemeResolver();

private ServiceConnection audioConnection = new Radio123505AudioServiceConnection(this);

private ServiceConnection cacheConnection = new Radio123505CacheServiceConnection(this);

/**
 * Started blinking by restorePausedState to mark the paused state.
 */
ControlsFader controlsFader = new ControlsFader(new ToggleVisibilityRunnable(this));

/**
 * Posted on the time view one second after each updateNowPlaying while the service is playing.
 */
Runnable positionUpdater = new Radio123505ProgressUpdater(this);

private View trackInfoView;
/**
 * The track-info fields below are written to and read from the saved instance state, so an open
 * info dialog survives recreation with its texts and scroll position.
 */
boolean showingTrackInfo;
int trackInfoScrollY;
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;
/**
 * The item whose track info is wanted; set before showDialog(3) so onPrepareDialog knows what to
 * load, and saved across recreation while a load is pending.
 */
AudioItem pendingTrackInfoItem;
/**
 * The running track-info loader, kept so onDestroy can cancel it.
 */
TrackInfoTask trackInfoTask;

/**
 * Build the share text of a track: its title followed by any album,
 * artist and year details.
 * @param item The item to describe.
 * @return A description of the item.
 */
private String describeItem(AudioItem item) {
    // When item is null the empty description is still passed through the listening_to format
    // below.
    String description = ""; // default
    
    if (item != null) {
        description = item.getTitle();
        
        if (description != null && description.length() > 0) {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            
            // Details are joined with commas inside one pair of parentheses, skipping empty ones;
            // for title "Song", no album, artist "Band" and year "1999" the text becomes "Song
            // (Band, 1999)".
            if (hasAlbum || hasArtist || hasYear) {
                description += " (";
                
                if (hasAlbum) {
                    description += album;
                    
                    if (hasArtist) {
                        description += ", " + artist;
                    }
                    
                    if (hasYear) {
                        description += ", " + year;
                    }
                } else if (hasArtist) {
                    description += artist;
                    
                    if (hasYear) {
                        description += ", " + year;
                    }
                } else if (hasYear) {
                    description += year;
                }
                
                description += ")";
            }
        
            // A URI is added after a space when the item asks for it, as in "Song (Band)
            // http-uri".
            if (item.showsUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                
                description += item.getUri();
            }
        } else {
            // With no title the URI alone describes the item, and a null or empty URI becomes an
            // empty string so the format call never receives null.
            description = item.getUri();
            
            if (description == null || description.length() == 0) {
                description = "";
            } else {
                description = item.getUri();
            }
        }
    }
    
    return getString(R.string.listening_to, description);
}

/*
 * Hands the selected track to SetRingtoneService to be used as ringtone, notification or alarm sound.
 */
private void setAsSound(int position, int type)
{
	// Checks run in a fixed order (storage mounted, playlist present, item found, not a live
	// stream, telephony for ringtones), and the first failing one shows its own toast and stops.
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	{
		if (playlist != null)
		{
			AudioItem item = null;
			
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			
			if (item != null)
			{
				if (item.getTrackType().isLiveStream()) {
					// getTypeLabel throws for any type other than the three RingtoneManager
					// constants, which are the only values passed here.
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
				}
				else {
					// only possible to set the actual ringtone on a device with telephony
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
			            // The service receives the item, the playlist's folder and the sound type;
			            // its outcome comes back through the RINGTONE_SET or ERROR broadcasts
			            // registered in onStart.
			            Intent intent = new Intent(this, SetRingtoneService.class);
			            
			            intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
			            intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			            intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
			            
			            this.startService(intent);
					}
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
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
	}
}

/*
 * Asks the playlist manager service to load the saved playlist, if it is not older than maxAgeMillisecs.
 */
private void loadPlaylist(long maxAgeMillisecs)
{
    // The manager reports the result by broadcast, which Radio123505PlaylistManagerReceiver
    // handles. A maxAgeMillisecs of 0 is passed when track info is being restored, and 24 hours
    // otherwise.
    Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.LOAD", null, this, Radio123505_PlaylistManager.class);
    
    // Must match the file name used by savePlaylist and expandPlaylist, since all three name the
    // same saved playlist.
    String filename = "Radio123505_playlist.json";
    
    intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    
    this.startService(intent);
}

/**
 * Binds the current playlist to the list, restores the scroll position written by
 * savePlaybackState, then handles any pending autoplay; a null list makes it do nothing.
 */
void bindPlaylistList(ListView list)
{
	if (list != null)
	{
	    PlaylistAdapter adapter;
	    
	    // The adapter is created only on the first bind; later binds swap the playlist into the
	    // existing adapter so the list keeps its adapter object.
	    if (this.getListAdapter() == null)
	    {
	    	adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123505);
	    	setListAdapter(adapter);
	    }
	    else
	    {
	    	adapter = (PlaylistAdapter)this.getListAdapter();
	    	
	    	if (adapter != null)
	    	{
	    		adapter.setPlaylist(playlist);
	    	}
	    }
	    
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE); // use the activity's own preferences
		
		if (prefs != null)
		{
			// Both values default to 0, so with nothing saved the list starts at its top row.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		
		// Track 0 is started only when pendingAutoPlay is set and the service is idle or playing
		// another playlist. The flag is cleared either way.
		if (pendingAutoPlay && playlist != null && audioService != null)
		{
			// The service counts as busy with another playlist only when it has a current track
			// and its playlist is not the same one as this list's.
			boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			
			if (audioService.isIdle()) {
				
				playTrack(0);
				
			}
			else if (audioService.hasCurrentTrack() && !isSamePlaylist)
			{
				// service busy with a different playlist, start this one instead
				playTrack(0);
			}
			
			// just clear this, regardless of whether start was triggered
			pendingAutoPlay = false;
		}
	}
}

/*
 * Gives the service the new playlist, keeping its current track and state when it plays the same list.
 */
void syncServicePlaylist(Playlist newPlaylist)
{
    // Does nothing unless both the service and the new playlist exist; with no service playlist
    // the new one is set without any state carried over.
    if (audioService != null && newPlaylist != null)
    {
        Playlist servicePlaylist = audioService.getPlaylist();
        
        if (servicePlaylist != null)
        {
            Playlist.getMatchThreshold();
            
            // When the service's list is identical to the displayed one, only the player state is
            // copied; the current-index search below runs only when they differ.
            if (!servicePlaylist.isIdentical(playlist))
            {
                // the service plays another playlist: leave it alone
                if (!servicePlaylist.isSamePlaylist(newPlaylist))
                {
                    return;
                }
                
                int index = servicePlaylist.getCurrentIndex();
                
                // The service list's own index is used on the new list only when it still points
                // at the item the service reports as current; otherwise the item is searched in
                // the new list, first by equality and then by URI.
                if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                {
                    AudioItem item = audioService.getCurrentItem();
                    
                    if (item != null)
                    {
                        index = newPlaylist.indexOf(item);
                        
                        if (index == -1)
                        {
                            index = newPlaylist.indexOfUri(item.getUri());
                        }
                    }
                    else
                    {
                        index = -1;
                    }
                }
                
                // An index of -1 (no current item or no match) leaves the new playlist's current
                // index as it was.
                if (newPlaylist.isValidIndex(index))
                {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            
            newPlaylist.setPlayerState(audioService.getPlayerState());
        }
        
        audioService.setPlaylist(newPlaylist);
        audioService.notifyPlaylistChanged();
    }
}

/**
 * False while the cache service is unbound or the URI is null or empty; otherwise it checks
 * whether the file at the service's path for this URI exists.
 */
boolean isCached(String uri)
{
    return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
}

/**
 * Applies the mode to the displayed playlist and the service's playlist, which may be separate
 * objects, then persists it under PLAYLIST_MODE; a null or empty message shows no toast, which is
 * how the options menu calls it.
 */
private void setPlaylistMode(PlaylistMode mode, String message)
{
    if (playlist != null)
    {
        playlist.setPlaylistMode(mode);
    }
    
    Playlist servicePlaylist = (audioService != null) ? (audioService.getPlaylist()) : null;
    
    if (servicePlaylist != null)
    {
        servicePlaylist.setPlaylistMode(mode);
    }
    
    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
    
    if (prefs != null)
    {
        SharedPreferences.Editor editor = prefs.edit();
        
        if (editor != null)
        {
            editor.putString("PLAYLIST_MODE", mode.name());
            
            // commit writes synchronously, so the stored mode is in place before this method
            // returns.
            editor.commit();
        }
    }
    
    if (message != null && message.length() > 0)
    {
        showToast(message);
    }
}

/**
 * Same pattern as setPlaylistMode, but the service receives the repeat mode itself rather than
 * through its playlist, and it is stored under REPEAT_MODE.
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
    
    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
    
    if (prefs != null)
    {
        SharedPreferences.Editor editor = prefs.edit();
        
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
 * Each message replaces the text of one shared Toast object instead of creating a new toast per
 * call.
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
 * Callers pass whether the service is playing; the pause button shows only when that is true and
 * the service plays this playlist, and the play button shows in every other case, so exactly one
 * of the two is visible when both exist.
 */
void updatePlayPauseButtons(boolean smooth)
{
	boolean playing = smooth && isServicePlayingPlaylist();
	
    // Buttons are looked up again when the field is null, because onCreate may not have found
    // them.
    if (playButton == null)
    {
    	playButton = (ImageButton) findViewById(R.id.play);
    }
		
	if (playButton != null)
	{        
        if (playing)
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
        if (playing)
        {
        	pauseButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	pauseButton.setVisibility(View.GONE);
        }    
	}
}

void setTimeText(String text)
{
    // Looked up lazily; updateNowPlaying relies on this lookup having set the field before it
    // posts the position updater on it.
    if (timeCurrentView == null)
    {
        timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    
    if (timeCurrentView != null)
    {
        timeCurrentView.setText(text);;
    }
}

/** Shows the paused state of this playlist: the play button and the blinking time. */
void restorePausedState()
{
    // Passing false always shows the play button and hides the pause button.
    updatePlayPauseButtons(false);
    if (controlsFader != null)
    {
        controlsFader.startBlinking();
    }
}

/** Starts bringing the list's cache states in line with the cache service and the player. */
void restoreCacheState()
{
    // The previous sync task is cancelled first, so at most one task held in this field runs at a
    // time.
    clearCacheState();
    cacheSyncTask = new Radio123505CacheSyncTask();
    cacheSyncTask.radio = this;
    cacheSyncTask.execute();
}

/** Cancels the cache state task, which needs the cache service. */
void clearCacheState()
{
    if (cacheSyncTask != null)
    {
        // cancel(true) also interrupts the task if it is running.
        cacheSyncTask.cancel(true);
        cacheSyncTask = null;
    }
}

/** Forgets the track info loader and its item once it has finished or been cancelled. */
void clearTrackInfoTask()
{
    // Called when a track-info load ends, so a later recreation does not save the item as still
    // pending.
    trackInfoTask = null;
    pendingTrackInfoItem = null;
}

/** Makes the next track info dialog start at its top. */
void resetTrackInfoScroll()
{
    trackInfoScrollY = 0;
}

/**
 * Selects the track in the displayed playlist, hands that playlist to the service and starts it
 * with the play action and the track index; nothing is sent while the service is null.
 */
private void playTrack(int listIndex)
{
    if (playlist != null)
    {
    	playlist.setCurrentIndex(listIndex);
    }
    
    // Reads the item through the list adapter, so an adapter must already be set.
    AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);
    
    if (item != null)
    {
	    if (audioService != null)
	    {
	        audioService.setPlaylist(playlist);
	        audioService.notifyPlaylistChanged();
	        // Autoplay is switched off because the explicit play intent below starts the track.
	        audioService.setAutoPlay(false);
	        
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        
	        intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", listIndex);
	        
	        startService(intent);
	        
	        // Clearing the cached title view makes updateNowPlaying set the title again, since it
	        // writes the title only when this field is null.
	        trackTitleView = null;
	        
            // When not yet bound, the same play intent is used to bind, and updateNowPlaying waits
            // until the binding completes; otherwise the display is refreshed at once.
            if (!serviceBound)
            {
                bindingPending = true;
                bindService(intent, audioConnection,Context.BIND_AUTO_CREATE);
            }
            else
	        {
	    	    updateNowPlaying();
	        }
	    }
    }
}

void setTrackTitle(String text)
{
	// Kept in statusText so onSaveInstanceState can restore the title after recreation.
	statusText = text;
	
    if (trackTitleView == null)
    {
    	trackTitleView = (TextView)this.findViewById(R.id.track_title);
    }
    
    if (trackTitleView != null)
    {
        trackTitleView.setText(text);
    }
}

/**
 * Maps the three RingtoneManager sound types to their display labels; any other value throws
 * IllegalArgumentException.
 */
private String getTypeLabel(int type)
{
	String result;
	
	switch (type)
	{
	case RingtoneManager.TYPE_RINGTONE:
		result = getString(R.string.ringtone);
		break;
	
	case RingtoneManager.TYPE_NOTIFICATION:
		result = getString(R.string.notification_sound);
		break;
	
	case RingtoneManager.TYPE_ALARM:
		result = getString(R.string.alarm_sound);
		break;
		
	default:
		throw new IllegalArgumentException("Invalid type: " + type);
	}
	
	return result;
}

/**
 * Builds an empty-track playlist shell with folder, modes and owner, parks it in the manager's
 * static slot, and asks the manager to expand and then save it; the result arrives through the
 * PLAYLIST_EXPANDED broadcast.
 */
final void expandPlaylist()
{
	Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio123505_PlaylistManager.class);
	
    PlaylistExpander expander = new PlaylistExpander(this);
    Playlist result = expander.setFolder("Radio123505/radio_playlist_341670_283381_123505").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
    
    if (result != null)
    {
	    Radio123505_PlaylistManager.setPlaylist(result);
        
        // The manager gets resource ids rather than the arrays themselves, and the same file name
        // that loadPlaylist and savePlaylist use.
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123505_track_files);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123505_track_titles);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123505_track_descriptions);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123505_track_types);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123505_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
	    this.startService(intent);
	    
	    // Progress is shown only after the request has been sent.
	    showRefreshProgress();
    }
    else
    {
        // If no playlist could be built, the current one is bound again so the list still shows
        // its existing content.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        bindPlaylistList(getListView());
    }
}

/**
 * The displayed playlist's mode wins, then the service's, and SEQUENTIAL is the default when
 * neither exists.
 */
final PlaylistMode getPlaylistMode()
{
    PlaylistMode result = null;
    
    if (result == null)
    {
        if (playlist != null)
        {
            result = playlist.getPlaylistMode();
        }
        else if (audioService != null)
        {	
            result = audioService.getPlaylistMode();
        }
        else
        {
            result = PlaylistMode.SEQUENTIAL;
        }
    }
    
    return result;
}

/**
 * Stores the list position, and the playlist's player state and current track when a playlist
 * exists, in the activity's own preferences, which bindPlaylistList reads back.
 */
private void savePlaybackState()
{
    // remember the list's scroll position
    int current = getListView().getFirstVisiblePosition();
    
    View v = getListView().getChildAt(0);
    // top is the pixel offset of the first visible row; with row 5 first and 12 px of it scrolled
    // off the top, 5 and -12 are stored, and setSelectionFromTop(5, -12) later puts the list back
    // in the same place.
    int top = (v == null) ? 0 : v.getTop();
    
    SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
    
    if (prefs != null)
    {
        SharedPreferences.Editor editor = prefs.edit();
        
        if (editor != null)
        {
            editor.putInt("listIndex", current);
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
 * The check that routes prev and next to the service and decides whether now-playing details are
 * shown for this list.
 */
final boolean isServicePlayingPlaylist()
{
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
}

private boolean hasTelephony()
{
	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			
	// Only PHONE_TYPE_NONE counts as no telephony; when the TelephonyManager cannot be obtained
	// the device is treated as having telephony.
	return !(manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
}

/**
 * Picks the share text in order: the service's now-playing text (ignoring the no_track
 * placeholder) plus an optional URI, else the displayed playlist's current item, else the screen
 * title.
 */
private Intent createShareIntent() {
    String title = "";
    
    if (audioService != null && audioService.hasCurrentTrack())
    {
	    String name = audioService.getNowPlayingText();
	    
	    // For now-playing text "Song" and a URI-showing item, the text becomes
	    // listening_to("Song") followed by a space and the URI.
	    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
	        title = getString(R.string.listening_to, name);
	    }
	    
	    AudioItem item = audioService.getCurrentItem();
	    
	    if (item != null && item.showsUri()) {
	        if (title.length() > 0) {
	            title += " ";
	        }
	        
	        title += item.getUri();
	    }
	}
    else if (playlist != null && playlist.getCurrentIndex() != -1)
    {
        title = describeItem(playlist.getCurrentItem());
    }
    
    // The empty-text fallback names the activity's title, so the shared text is not empty.
    if (title.length() == 0) {
        title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
    }
    
    Intent share = new Intent(Intent.ACTION_SEND);
    
    share.setType("text/plain");  
    share.putExtra(Intent.EXTRA_TEXT, title);
    
    return share;
}

boolean blinkVisible = false;

/**
 * When the refresh item already exists the spinner is set at once and refreshing is cleared;
 * otherwise refreshing stays true so onCreateOptionsMenu sets the spinner once the item exists.
 */
private void showRefreshProgress()
{
    refreshing = true;
	
	if (refreshItem != null)
	{
		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		refreshing = false;
	}
}

final void hideRefreshProgress()
{
	if (refreshItem != null)
	{
		refreshItem.setActionView(null);
	}
	
	refreshing = false;
}

/**
 * Refreshes the title, time text and play/pause buttons, but only when the service plays this
 * playlist; otherwise the controls are left unchanged.
 */
final void updateNowPlaying()
{
	if (audioService != null && isServicePlayingPlaylist())
	{
	    if (audioService.hasCurrentTrack())
	    {
	        if (trackTitleView == null)
	        {
	            // The title is written only when the cached title view is null, which happens
	            // after playTrack and onStop.
	            setTrackTitle(audioService.getNowPlayingText());
	        }
	         
	        // Despite its name this holds the current playback position, and -1 is shown as 0:00.
	        int duration = audioService.getCurrentPosition();
	
	        if (duration != -1)
	        {
	            setTimeText(TimeFormatter.format(duration));
	        }
	        else
	        {
	            setTimeText("0:00");
	        }
	        
	        if (audioService.isPlaying())
	        {
	        	if (timeCurrentView != null)
	        	{
	        		// Posted only while playing, so the periodic time update stops once playback
	        		// stops.
	        		timeCurrentView.postDelayed(positionUpdater, 1000);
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
 * The SAVE intent carries only the file name; the playlist itself is passed through the manager's
 * static slot, so setPlaylist must come before startService.
 */
final void savePlaylist()
{
    Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.action.SAVE", null, this, Radio123505_PlaylistManager.class);
    
    String filename = "Radio123505_playlist.json";
    
    intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);   
    
    Radio123505_PlaylistManager.setPlaylist(playlist);
    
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
    // The tracker is told before the default back handling finishes the activity.
    AnalyticsTracker.onBackPressed(this);
    super.onBackPressed();
} 

@Override
public void onClick(View v)
{
    // Each control only sends an intent to the service; the list and buttons change later, through
    // the service's broadcasts.
    if (v != null)
    {        
        int id = v.getId();
        
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // Play first gives the service this screen's playlist, so pressing play switches
                // the service to this list.
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                
                // Starts from the displayed playlist's current index, or index 0 when there is no
                // playlist.
                intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                
                startService(intent);
            }
        }
        
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                
                startService(intent);
            }
        }
        
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                
                startService(intent);
            }
        }
        
        else if (id == R.id.prev)
        {
            /*
             * If the service is playing this playlist, fire previous command to it.
             * Alternatively, go back to previous track on displayed playlist. 
             */
            if (isServicePlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                
                startService(intent);
            }
            else if (playlist != null)
            {
                // With the service on another playlist, only the displayed selection moves, and
                // the adapter redraws to show it.
                playlist.moveToPrevious();
                
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                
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
            /*
             * If the service is playing this playlist, fire next command to it.
             * Alternatively, go to next track on displayed playlist. 
             */
            if (isServicePlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                
                startService(intent);
            }
            else if (playlist != null)
            {
                playlist.moveToNext(AdvanceReason.MANUAL);
                
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                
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
            // Any mode other than SEQUENTIAL turns back to SEQUENTIAL, so the button toggles
            // between the two.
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
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the next
            // mode is ONE_TRACK.
            RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            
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
    boolean done = false;
	
    // The item id holds the adapter position that onCreateContextMenu stored, and the group id
    // selects the action.
    final int position = (int)item.getItemId();
    
	if (position != -1)
	{
	    // The offset is added back so the index refers to the playlist, matching how
	    // onCreateContextMenu computed it.
	    int index = position + listOffset;
	    
        switch (item.getGroupId())
	    {
	    case 1:
	    	// Each permission flag is checked again here as well as when the menu is built.
	    	if (ringtoneAllowed)
	    	{
		    	setAsSound(index, RingtoneManager.TYPE_RINGTONE);
	    	}
	    	break;
	    	
        case 2:
	    	if (notificationAllowed)
	    	{
		    	setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
	    	}
	        break;
	    	
        case 3:
	    	if (alarmAllowed)
	    	{
		    	setAsSound(index, RingtoneManager.TYPE_ALARM);
	    	}
	        break;
	        
	    case 4: 
	    	if (shareAllowed)
	    	{
	    		Intent intent = null;
	    		
		        if (playlist != null)
		        {
		        	AudioItem content = playlist.getItem(index);
		        	
		        	if (content != null)
		        	{
		        		String text = describeItem(content);
		        		
		        		// Falls back to the screen title when the item yields no text.
		        		if (text.length() == 0) {
		        		    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		        		}
		        		
		        	    intent = new Intent(Intent.ACTION_SEND);
		        	    
		        	    intent.setType("text/plain");  
		        	    intent.putExtra(Intent.EXTRA_TEXT, text);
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
	        	
	        	if (intent != null)
	        	{
	        		startActivity(intent);
	        	}
	    	}
	    	break;
	    	
	    case 6:
	    {
	        if (playlist != null)
	        {
	            AudioItem content = playlist.getItem(index);
	            
	            if (content != null)
	            {
	                content.getTrackType().isLiveStream();
	                
	                // The item is stored before showDialog(3) because onPrepareDialog reads it to
	                // start the loader.
	                pendingTrackInfoItem = content;
	                showDialog(3);
	            }
	        }
	    }
	    break;
	    
	    case 11:
	    {
	        if (playlist != null)
	        {
	            AudioItem content = playlist.getItem(index);
	            
	            if (content != null)
	            {
	                // Downloads are requested only for downloadable, non-live items; the third
	                // argument to downloadFile and the AUTOPLAY extra are true here and false for
	                // group 12.
	                if (content.isDownloadable())
	                {
	                    if (!content.getTrackType().isLiveStream())
	                    {
	                        // With the cache service bound the call is direct; otherwise the same
	                        // request is sent as a DOWNLOAD intent to start the service.
	                        if (audioCacheService != null)
	                        {
	                            audioCacheService.downloadFile(content.getUri(), false, true);
	                        }
	                        else
	                        {
	                            Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                            
	                            intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", content.getUri());
	                            intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
	                            
	                            this.startService(intent);
	                        }
	                    }
	                }
	            }
	        }
	    }
	    break;
	    
	    case 12:
        {
            if (playlist != null)
            {
                AudioItem content = playlist.getItem(index);
                
                if (content != null)
                {
                    if (content.isDownloadable())
                    {
                        if (!content.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.downloadFile(content.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", content.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                                
                                this.startService(intent);
                            }
                        }
                    }
                }
            }
        }
        break;
	    
	    case 13:
        {
            // Cancelling needs the bound cache service; there is no intent-based fallback as there
            // is for downloads and deletes.
            if (playlist != null && audioCacheService != null)
            {
                AudioItem content = playlist.getItem(index);
                
                if (content != null)
                {
                    audioCacheService.cancelDownload(content.getUri());
                }
            }
        }
        break;
	    
	    // Groups 14 and 15 both start the selected track.
	    case 14:
		    playTrack(index);
		    break;
	    
	    case 15:
		    playTrack(index);
		    break;
        
	    case 16:
	        // Pause (16) and stop (17) act only when the service plays this playlist and the
	        // selected row is its current track.
	        if (audioService != null && playlist != null)
	        {
	            if (playlist.isSamePlaylist(audioService.getPlaylist()))
	            {
	                if (playlist.isCurrentIndex(index))
	                {
	                    audioService.notifyPlaylistChanged();
	                    audioService.setAutoPlay(false);

	                    // pause
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    
	                    startService(intent);
	                }
	            }
	        }
	        break;
	    
	    case 17:
	        if (audioService != null && playlist != null)
	        {
	            if (playlist.isSamePlaylist(audioService.getPlaylist()))
	            {
	                if (playlist.isCurrentIndex(index))
	                {
	                    audioService.notifyPlaylistChanged();
	                    audioService.setAutoPlay(false);
	                    
	                    // stop
	                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        
                        startService(intent);
	                }
	            }
	        }
	        break;
        
	    case 18:
	        if (audioService != null && playlist != null)
	        {
	            boolean restartCache = false;
	            
	            // When the selected row is the track the service is playing, it is released before
	            // its cache progress is reset to 0; for other rows only the progress is reset,
	            // which needs the cache service.
	            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
	            {
	                audioService.notifyPlaylistChanged();
	                audioService.setAutoPlay(false);
	                audioService.releaseCurrentTrack();
	                
	                if (audioCacheService != null)
	                {
	                    audioCacheService.setProgress(playlist.getItemKey(index), 0);
	                }
	                
	                restartCache = true;
	            }
	            else if (audioCacheService != null)
	            {
                    audioCacheService.setProgress(playlist.getItemKey(index), 0);
	                restartCache = true;
	            }
	            
	            // The list is redrawn only when something was reset, so cache states show the
	            // change.
	            if (restartCache)
	            {
	                BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                
	                if (adapter != null)
	                {
	                    adapter.notifyDataSetChanged();
	                }
	            }
	        }
	        break;
	    
	    case 19:
        {
            if (playlist != null)
            {
                AudioItem content = playlist.getItem(index);
                
                if (content != null)
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.deleteCachedFile(content.getUri());
                    }
                    else
                    {
                        Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        
                        intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", content.getUri());
                        
                        this.startService(intent);
                    }
                }
            }
        }
        break;
	    
	    default:
	    	// Unknown groups return the superclass result at once, skipping done = true.
	    	return super.onContextItemSelected(item);
	    }
        
        done = true;
	}
	else
	{
		done = super.onContextItemSelected(item);
	}
	
	return done;
}

@Override
public void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.audio_list);
    
    // The controls stub is replaced by the radio controls layout, and NO_ID keeps the inflated
    // view from taking a new id.
    ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
    
    if (stub != null) {
    	stub.setLayoutResource(R.layout.radio_controls);
    	stub.setInflatedId(View.NO_ID);
    	
    	View controlsView = stub.inflate();
    	
    	if (controlsView == null) {
    		stub.setVisibility(View.GONE);
    	} else {
    		TextView titleText = (TextView)controlsView.findViewById(R.id.track_title);
    		
    		if (titleText != null) {
    			// An invalid colour string is ignored and the title keeps its layout colour.
    			try {
    				titleText.setTextColor(ColorParser.parse("#bebebe"));
    			} catch (IllegalArgumentException ignored) {
    				// ignore invalid colour strings
    			}
    		}
    	}
    }
    
	playButton = (ImageButton)this.findViewById(R.id.play);
	
	if (playButton != null) {
		playButton.setOnClickListener(this);
	}
	
	pauseButton = (ImageButton)this.findViewById(R.id.pause);
	
	if (pauseButton != null) {
		pauseButton.setOnClickListener(this);
	}
	
	stopButton = (ImageButton)this.findViewById(R.id.stop);
	
	if (stopButton != null) {
		stopButton.setOnClickListener(this);
	}
    
    // Resolved only once; a themeId already set is kept.
    if (this.themeId == -1) {
    	this.themeId = ActionBarHelper.getThemeId(this);
    }
    
    ActionBar actionBar = this.getSupportActionBar();
    
    if (actionBar != null) {
    	ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
    	ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }
        
    ListView list = getListView();
    
    this.registerForContextMenu(list);

    boolean hasTrackInfo = false;
    
    View frosting = findViewById(R.id.background_frosting);
    
    if (frosting != null) {
        frosting.setBackgroundColor(0x7f333333);
    }
    
    // Restores the track-info dialog state, title text and refresh flags from a recreated
    // activity; hasTrackInfo records that a track-info load was pending.
    if (savedInstanceState != null)
    {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        
        pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        
        if (pendingTrackInfoItem != null) {
            hasTrackInfo = true;
        }
        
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

        // Only the flag is restored here; onCreateOptionsMenu turns it into the spinner once the
        // refresh item exists.
        refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    
    pendingAutoPlay = false;
    
    // When the manager is not loading or expanding, this activity starts the work itself;
    // otherwise it waits for the manager's broadcasts.
    if (!Radio123505_PlaylistManager.isLoadingOrExpanding(this))
    {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio123505_track_types, R.array.Radio123505_track_files);
        
        if (playlistExpandable){
            this.needRefreshAction = true;
            
            // A max age of 0 is used when track info was open or pending.
            if (showingTrackInfo || hasTrackInfo) {
                this.loadPlaylist(0);
            } else {
                this.loadPlaylist(24 * 60 * 60 * 1000);
            }
            
        }
        else
        {
            // A non-expandable playlist is built straight from the resource arrays and bound at
            // once, with no manager round trip.
            PlaylistExpander expander = new PlaylistExpander(this);
            playlist = expander.setFolder("Radio123505/radio_playlist_341670_283381_123505").setTracks(this, R.array.Radio123505_track_files, R.array.Radio123505_track_titles, R.array.Radio123505_track_descriptions, R.array.Radio123505_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
            bindPlaylistList(list);
        }
    }
    else
    {
        // Without saved state the flags are recomputed from the resources, since nothing else
        // supplies them.
        if (savedInstanceState == null)
        {
            /*
             * If view has been destroyed and recreated over top of a loading or expanding playlist,
             * initialize flags using its content.
             */
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123505_track_types, R.array.Radio123505_track_files);
            this.needRefreshAction = playlistExpandable;
        }
        
        /*
         * The playlist manager may still be expanding... 
         */
        if (Radio123505_PlaylistManager.isExpanding(this))
        {
            showRefreshProgress();
        }
    }
    
    // Volume keys then adjust the music stream while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    AnalyticsTracker.onCreate(this);
	
	AppInitializer.initialize(this);
	
	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	
	if (display != null)
	{
	    rotation = display.getRotation();
	}
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
{
    super.onCreateContextMenu(menu, v, menuInfo);
    
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    
    // menuInfo is cast without a check, so this menu is meant only for the list registered in
    // onCreate.
    int index = info.position + listOffset;
    
    if (playlist != null && playlist.isValidIndex(index))
    {
    	AudioItem item = playlist.getItem(index);
    	
    	if (item != null)
    	{
    		// The track-info entry needs an item; the other entries are added whenever the index
    		// is valid.
    		menu.setHeaderTitle(item.getTitle());
    		
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    	}
    	else
    	{
    		menu.setHeaderTitle(R.string.audio_context_menu_title);
    	}
    	
		// The ringtone entry also requires telephony, matching the check in setAsSound.
		if (ringtoneAllowed && hasTelephony())
		{
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);		
		}
		
    	if (notificationAllowed)
    	{
    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    	}
    	
    	if (alarmAllowed)
    	{
    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    	}
    	
    	if (shareAllowed)
    	{
    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	}
    }
}

@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    
    switch (id) {
    case 0:
        // Dialog 0 comes from DialogFactory; 3 is the track-info progress dialog and 2 the
        // track-info display.
        dialog = DialogFactory.create(this);
        break;
    
    case 3:
    	ProgressDialog progress = new ProgressDialog(this);
    	
    	dialog = progress;
    	
    	progress.setMessage(this.getString(R.string.getting_track_info));
    	progress.setIndeterminate(true);
    	// The progress dialog has its own cancel listener for an abandoned track-info load.
    	progress.setOnCancelListener(new Radio123505CancelLoadListener(this));
    	break;
        
    case 2:
        // The inflated view is kept in a field because onPrepareDialog fills it and
        // onSaveInstanceState reads its scroll position.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio123505ClickListener(this)).setOnCancelListener(new Radio123505CancelListener(this));
        
        dialog = builder.create();
        break;
        
    default:
        dialog = super.onCreateDialog(id);
        break;
    }
    
    return dialog;
}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    MenuInflater inflater = getSupportMenuInflater();
    
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    
	// The share provider gets an intent built when the menu is created.
	if (shareEnabled)
	{
	    MenuItem item = menu.findItem(R.id.share);
	    
	    if (item != null)
	    {
	        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	        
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
	
    // The default menu is inflated after the share decision, so its refresh item can be found and
    // kept or removed below.
    inflater.inflate(R.menu.default_options_menu, menu);
	
	if (needRefreshAction)
	{
	    refreshItem = menu.findItem(R.id.refresh);
	    
	    // A refresh requested before the menu existed is shown now that refreshItem is set.
	    if (refreshing)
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

@Override
protected void onDestroy()
{
    AnalyticsTracker.onDestroy(this);
	
    super.onDestroy();	
	
    // Cancels any running track-info loader and drops references held by this activity.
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

@Override
protected void onListItemClick(ListView l, View v, int position, long id)
{
	int listIndex = position + listOffset;
	
	// Negative indices are ignored, so only rows that map into the playlist start playback.
	if (listIndex >= 0)
	{
	    playTrack(listIndex);
	}
	
	super.onListItemClick(l, v, position, id);
}

@Override
public boolean onOptionsItemSelected(MenuItem inputItem)
{
	boolean done = false;
	
    switch (inputItem.getItemId()) {
    case R.id.stop:
        if (this.audioService != null)
        {
            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            
            startService(intent);
        }
        
        done = true;
    	break;
    
    // The scroll position is saved before expanding, so the rebind after expansion can restore it.
    case R.id.refresh:
	    savePlaybackState();
	    expandPlaylist();
	    done = true;
        break;
    
    case R.id.share:
    	startActivity(createShareIntent());
    	done = true;
    	break;
        
        // The shuffle items leave done false, so the item is then also passed to ActionBarHelper
        // and the superclass.
        case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    	break;
        
        case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    	break;
        
        // The repeat items count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.OFF, null);
	    		done = true;
	    	}
	    	break;
        
        case R.id.repeat_mode_single:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		done = true;
	    	}
	    	break;
        
        case R.id.repeat_mode_all:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		done = true;
	    	}
	    	break;
            
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            done = true;
            break;
    }
    
	if (!done)
	{
	    done = ActionBarHelper.handleMenuItem(this, inputItem);
	    
	    if (!done)
	    {
	    	done = super.onOptionsItemSelected(inputItem);
	    }
	}
    
	return done;
}

@Override
protected void onPause()
{
    AnalyticsTracker.onPause(this);
    
    super.onPause();
    
    // Saved on every pause, so the list position and current track survive leaving the screen.
    savePlaybackState();
    
    retainingConfig = false;
}

@Override
protected void onPrepareDialog(int id, Dialog dialog)
{
    super.onPrepareDialog(id, dialog);
    
    if (id == 2) // info dialog
    {
        // Fills the info dialog only while showingTrackInfo is set and its view exists.
        if (showingTrackInfo && trackInfoView != null)
        {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            
            if (titleText != null)
            {
                // A missing or empty title shows the track_has_no_title text instead.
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
            
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            
            // Each optional field (artist, album, year, shoutcast, description) shows its heading,
            // divider and text only when non-empty, and hides all three otherwise.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
            	if (artistHeading != null) {
            		artistHeading.setVisibility(View.VISIBLE);
            	}
            	
            	if (artistLine != null) {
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
            	if (artistHeading != null) {
            		artistHeading.setVisibility(View.GONE);
            	}
            	
            	if (artistLine != null) {
            		artistLine.setVisibility(View.GONE);
            	}
            	
                if (artistText != null)
                {
                    artistText.setVisibility(View.GONE);
                }
            }
            
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
            	if (albumHeading != null) {
            		albumHeading.setVisibility(View.VISIBLE);
            	}
            	
            	if (albumLine != null) {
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
            	if (albumHeading != null) {
            		albumHeading.setVisibility(View.GONE);
            	}
            	
            	if (albumLine != null) {
            		albumLine.setVisibility(View.GONE);
            	}
            	
                if (albumText != null)
                {
                    albumText.setVisibility(View.GONE);
                }
            }
            
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
            	if (yearHeading != null) {
            		yearHeading.setVisibility(View.VISIBLE);
            	}
            	
            	if (yearLine != null) {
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
            	if (yearHeading != null) {
            		yearHeading.setVisibility(View.GONE);
            	}
            	
            	if (yearLine != null) {
            		yearLine.setVisibility(View.GONE);
            	}
            	
                if (yearText != null)
                {
                    yearText.setVisibility(View.GONE);
                }
            }
            
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
            	if (shoutcastHeading != null) {
            		shoutcastHeading.setVisibility(View.VISIBLE);
            	}
            	
            	if (shoutcastLine != null) {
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
            	if (shoutcastHeading != null) {
            		shoutcastHeading.setVisibility(View.GONE);
            	}
            	
            	if (shoutcastLine != null) {
            		shoutcastLine.setVisibility(View.GONE);
            	}
            	
                if (shoutcastText != null)
                {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
            	if (descriptionHeading != null) {
            		descriptionHeading.setVisibility(View.VISIBLE);
            	}
            	
            	if (descriptionLine != null) {
            		descriptionLine.setVisibility(View.VISIBLE);
            	}
            	
                if (descriptionText != null)
                {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    
                    ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    
                    if (scroller != null)
                    {
                        // The scroll is posted to the scroller's queue rather than applied while
                        // the dialog is being prepared.
                        scroller.post(new Radio123505ScrollToRunnable(this, scroller));
                    }
                }
            }
            else
            {
            	if (descriptionHeading != null) {
            		descriptionHeading.setVisibility(View.GONE);
            	}
            	
            	if (descriptionLine != null) {
            		descriptionLine.setVisibility(View.GONE);
            	}
            	
                if (descriptionText != null)
                {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }
    }
    
    else if (id == 3) // progress dialog
    {
        // The loader is chosen by item type: live streams use AsyncTrackInfoLoad, assets are read
        // through a file descriptor, and everything else is loaded remotely.
        AudioItem item = pendingTrackInfoItem;
        
        if (item != null)
        {
            // The task is stored in trackInfoTask so onDestroy can cancel it.
            if (item.getTrackType().isLiveStream())
            {
                pendingTrackInfoItem = item; 
                
                Radio123505MetadataCallback callback = new Radio123505MetadataCallback(this, item);
                AsyncTrackInfoLoad task = new AsyncTrackInfoLoad(callback);
                
                trackInfoTask = task;
                
                task.execute(item.getUri());
            }
            else 
            {
                pendingTrackInfoItem = item;
                
                Radio123505TrackInfoCallback callback = new Radio123505TrackInfoCallback(this, item);
                
                if (item.isAsset())
                {
                    AssetLoadTask task = new AssetLoadTask(callback);
                    
                    trackInfoTask = task;
                    
                    try
                    {
                        String filename = item.getUri();
                        // Asset paths are the playlist's folder plus the file name; the fixed
                        // folder is used when no playlist exists, and an empty folder leaves the
                        // name as is.
                        String dirname = (playlist != null) ? playlist.getFolder() : "Radio123505/radio_playlist_341670_283381_123505";
                        
                        if (dirname != null && !"".equals(dirname))
                        {
                            dirname += "/";
                        
                            filename = dirname + filename;
                        }
                        
                        AssetFileDescriptor fd = getAssets().openFd(filename);
                        
                        task.execute(fd);
                    }
                    catch (IOException ex)
                    {
                        // When the asset cannot be opened, the task and pending item are dropped
                        // and a fallback runnable is posted for the item.
                        ex.printStackTrace();
                        
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        
                        if (handler != null)
                        {
                            handler.post(new Radio123505TrackFallbackTask(this, item));
                        }
                    }
                }
                else
                {
                    RemoteLoadTask task = new RemoteLoadTask(callback);
                    
                    trackInfoTask = task;
                    
                    task.execute(item.getUri());
                }
            }
        }
        else
        {
            // With no pending item an error toast runnable is posted instead of starting a loader.
            if (handler != null)
            {
                handler.post(new Radio123505ErrorToastRunnable(this));
            }
        }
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
    
    // Only expandable playlists are reloaded on restart, based on the status the manager last
    // recorded.
    if (playlistExpandable)
    {      
    	AnalyticsTracker.onRestart();
    	
        PlaylistStatus status = Radio123505_PlaylistManager.readStatus(this);
    
        if (status == PlaylistStatus.EXPANDED)
        {
            expandPlaylist();
        }
        else if (status == PlaylistStatus.SAVED)
        {
            // A saved playlist is reloaded if it is under 24 hours old, 24 × 60 × 60 × 1000 =
            // 86,400,000 ms.
            loadPlaylist(24 * 60 * 60 * 1000);
        }
    }
}

@Override
protected void onRestoreInstanceState(Bundle state)
{
	super.onRestoreInstanceState(state);
	
    // The list state is only stored here; onResume applies it.
    listState = state.getParcelable("listState");
}

@Override
protected void onResume()
{
    super.onResume();
    
    if (listState != null)
    {
        getListView().onRestoreInstanceState(listState);
        // Cleared after use so the saved state is applied once.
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
public void onSaveInstanceState(Bundle outState)
{
	super.onSaveInstanceState(outState);
	
	// The list state is also kept in the field, not only in the bundle.
	listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    
    if (pendingTrackInfoItem != null) {
        outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    
    // The info dialog's scroll position is read only while it is shown.
    if (showingTrackInfo && trackInfoView != null) {
        View scroller = trackInfoView.findViewById(R.id.scrollview);
        
        if (scroller != null)
        {
            trackInfoScrollY = scroller.getScrollY();
            
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
    }
    
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    
    // Saved so onCreate can restore refresh progress and the refresh action.
    outState.putBoolean("StartProgressWhenActionReady", refreshing);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    
    outState.putString("StatusText", statusText);

}

@Override
protected void onStart()
{
    super.onStart();
    
    AnalyticsTracker.onStart(this);
    
	// The action bar is updated with the theme on every start.
	ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	
    this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
    
    // The bind uses the START action with player type 3; bindingPending blocks a second bind until
    // onStop clears it.
    if (!serviceBound && !bindingPending)
    {
        bindingPending = true;
        
        Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
        
        intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
        
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
     
    // Each receiver is created and registered only when its field is null; onStop unregisters it
    // and resets the field, so every start registers a fresh set.
    if (audioReceiver == null)
    {
        IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
        
        filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
        filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
        filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        
        audioReceiver = new Radio123505AudioServiceReceiver(this);
        
        if (audioReceiver != null)
        {
            registerReceiver(audioReceiver, filter);
        }
    }
    
    if (ringtoneReceiver == null)
    {
        IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
        
        filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        
        ringtoneReceiver = new Radio123505SetRingtoneReceiver(this);
        
        if (ringtoneReceiver != null)
        {
            registerReceiver(ringtoneReceiver, filter);
        }
    }
    
    if (playlistReceiver == null)
    {
        IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_LOADED");
        
        filter.addAction("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_SAVED");
        filter.addAction("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        filter.addAction("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        
        playlistReceiver = new Radio123505PlaylistManagerReceiver(this);
        
        if (playlistReceiver != null)
        {
            registerReceiver(playlistReceiver, filter);
        }
    }

	// Run once the receivers are registered, so the display shows the service's state if it is
	// already bound.
	updateNowPlaying();
}

@Override
protected void onStop()
{
	super.onStop();
	
	// An expandable playlist is saved on stop unless the manager is already saving or expanding.
	if (playlistExpandable && !Radio123505_PlaylistManager.isSavingOrExpanding(this))
	{
        savePlaylist();
	}

	if (loadTask != null)
	{
	    loadTask.cancel(true);
	    loadTask = null;
	}
	
    // Unbinding happens only when bound; a bind still pending keeps bindingPending set.
    if (serviceBound)
    {
        unbindService(audioConnection);
        serviceBound = false;
        bindingPending = false;
    }
    
    if (audioReceiver != null)
    {
        unregisterReceiver(audioReceiver);
        audioReceiver = null;
    }
    
    if (ringtoneReceiver != null)
    {
        unregisterReceiver(ringtoneReceiver);
        ringtoneReceiver = null;
    }
    
    if (playlistReceiver != null)
    {
        unregisterReceiver(playlistReceiver);
        playlistReceiver = null;
    }
    
    // Cached views are dropped so lookups after the next start find the current views.
    trackTitleView = null;
    seekBar = null;
    
    // The spinner is removed and refreshing cleared, so a later start does not show stale
    // progress.
    hideRefreshProgress();
    AnalyticsTracker.onStop(this);
}

@Override
protected void onUserLeaveHint()
{
}
};
