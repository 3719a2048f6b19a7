/*
 * An Android list screen that shows a radio playlist, drives a separate audio playback service
 * through start intents, and mirrors that service's state in its play, pause, time and title
 * views. The playlist comes either straight from bundled track arrays or from a playlist manager
 * service that loads, expands and saves it as JSON and reports back by broadcast.
 * PlaylistManagerReceiver turns those broadcasts into a new playlist field, an adapter refresh and
 * a hand-off to the audio service. AudioServiceReceiver reacts to player broadcasts only while the
 * service plays this screen's playlist. The service binding and all receivers are set up in
 * onStart and torn down in onStop, so any code that reads audioService has to cope with null.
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
 * List rows are playlist items, and the play, pause and stop buttons report back through onClick
 * because onCreate registers the activity itself as their listener.
 */
public class Radio123489 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean initialized = true;
    /**
     * Shared by every instance; onCreate asks it to resolve the "button_grid" value that is handed
     * to the action bar setup.
     */
    private static ThemeResolver buttonGridStyler = new ThemeResolver();

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in, and the value is then
     * passed to every ActionBarHelper call.
     */
    int themeResId = -1;

    // Track info stuff
    TrackInfoTask trackInfoLoader;
    /**
     * These strings are the contents of dialog 2. An empty or null value hides that section's
     * heading, line and text there. All of them survive recreation through the instance state
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Saved and restored with the instance state; when true, onPrepareDialog fills the track info
     * view, and onCreate requests the playlist with a maximum age of 0 instead of a day.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The item whose details are being fetched. It is set before dialog 3 is shown and saved under
     * "GettingTrackInfo", so a recreated activity can tell that a fetch was in progress.
     */
    AudioItem trackInfoItem;
    private BackgroundTask trackInfoTask;
    /**
     * Vertical scroll offset of the track info scroll view; captured in onSaveInstanceState while
     * the dialog shows and restored in onCreate, with 0 meaning the top.
     */
    int trackInfoScrollY;

    /**
     * Set when the system asks to retain state across a configuration change, and cleared on every
     * pause.
     */
    private boolean configRetained;

    /**
     * Whether the bundled track arrays describe a playlist that the playlist manager must expand;
     * onCreate, onRestart and onStop use it to decide whether the manager is involved at all.
     */
    private boolean playlistExpandable;

    /**
     * The local playlist shown by the list. PlaylistManagerReceiver replaces it wholesale, and it
     * is compared against the service's playlist to decide whether this screen owns playback.
     */
    Playlist playlist;
    /**
     * The last text passed to setTrackTitle, kept so it can be restored after recreation and
     * compared with the no_track string in the receiver.
     */
    String statusText;
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
     * in onResume.
     */
    private Parcelable listState;
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * Remembers a refresh spinner request made before the options menu existed;
     * onCreateOptionsMenu replays it once the refresh item is available.
     */
    private boolean progressRequested;
    /**
     * A single toast reused by showStatus, created on first use.
     */
    private Toast statusToast = null;

    /**
     * The bound playback service. It is null until the connection supplies it and is set back to
     * null in onDestroy, so every use checks it first.
     */
    AudioService audioService;
    AudioCache pendingExpandTask;
    /**
     * serviceBound and serviceBindRequested together keep onStart and playTrack from binding
     * twice; both are cleared after unbinding in onStop, so the next onStart binds again.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * When set, the next refreshList starts track 0 if the service is idle or paused on another
     * playlist, and then clears the flag; onCreate resets it to false.
     */
    boolean needsSync;

    /**
     * Each of these flags gates both the context menu entry in onCreateContextMenu and the
     * matching branch in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true, the share menu item is backed by a ShareActionProvider; otherwise
     * onCreateOptionsMenu removes the item from the menu.
     */
    private boolean shareProviderEnabled = false;
    boolean blinkVisible = false;
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
     * and saved with the instance state, so a recreated screen keeps the same menu.
     */
    private boolean refreshActionNeeded;

    // Receives state changes from the audio player service
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Like the other two receivers, this field is non-null exactly while the receiver is
     * registered, between onStart and onStop.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * The cache service, when available. The download, cancel and delete context actions call it
     * directly; download and delete fall back to start intents when it is null.
     */
    AudioCacheService audioCacheService;

    private PlaylistManagerReceiver playlistManagerReceiver;

    // Offset added to list positions to get playlist indices
    private int listOffset;

    /**
     * Used to post the track info result runnables from onPrepareDialog, so they run after that
     * method has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Looked up lazily in the Stopped branch of AudioServiceReceiver and cleared in onStop.
     */
    SeekBar seekBar;

    /**
     * The refresh action item from the last options menu, or null when the menu has not been built
     * or has no refresh item.
     */
    private MenuItem refreshMenuItem;

    /**
     * View references are looked up lazily and cached. Setting trackTitleView to null makes the
     * next updateNowPlaying rewrite the title from the service.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageView frostingView;

    // Player buttons
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    boolean cacheBound;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Connection callbacks built around this activity; serviceConnection is the connection that
     * onStart and playTrack bind and onStop unbinds.
     */
    private ServiceConnection serviceConnection = new Radio123489AudioServiceConnection(this);
    private ServiceConnection secondaryConnection = new Radio123489CacheServiceConnection(this);

    /**
     * controlsFader blinks the time display while playback is paused, using a blink runnable built
     * around this activity. positionUpdater is posted one second ahead by updateNowPlaying while
     * playing.
     */
    ControlsFader controlsFader = new ControlsFader(new Radio123489BlinkRunnable(this));
    Runnable positionUpdater = new PositionUpdater(this);

    /**
     * Builds the text describing an item and wraps it in the listening_to string. A title gets a
     * parenthesised suffix made of whichever of artist, album and year are non-empty, followed by
     * the URI when the item shows it. For example, title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)". Without a title the URI alone is used, and a null item or a
     * missing URI gives an empty inner text.
     */
    private String buildNowPlayingText(AudioItem nowPlaying)
    {
        String nowPlayingText = "";
        if (nowPlaying != null)
        {
            nowPlayingText = nowPlaying.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0)
            {
                String artist = nowPlaying.getArtist();
                String album = nowPlaying.getAlbum();
                String year = nowPlaying.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The three-way branch keeps the separators right: a comma appears only between
                // two present parts, never before the first part inside the parentheses.
                if (hasArtist || hasAlbum || hasYear)
                {
                    nowPlayingText += " (";
                    if (hasArtist)
                    {
                        nowPlayingText += artist;
                        if (hasAlbum)
                            nowPlayingText += ", " + album;
                        if (hasYear)
                            nowPlayingText += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        nowPlayingText += album;
                        if (hasYear)
                            nowPlayingText += ", " + year;
                    }
                    else
                    {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }

                // The URI is appended only on the titled path, because an untitled item already
                // shows the URI as its whole text.
                if (nowPlaying.showsUri())
                {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += nowPlaying.getUri();
                }
            }
            else
            {
                String strBaseName = nowPlaying.getUri();
                if (strBaseName != null && strBaseName.length() > 0)
                {
                    nowPlayingText = nowPlaying.getUri();
                }
                else
                {
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * yields an item, that the item is not a live stream, and that a phone radio exists when the
     * type is a ringtone. The first failing check shows its own toast. When all checks pass, the
     * item, the playlist folder and the type are sent to SetRingtoneService in a start intent.
     */
    private void setAsRingtone(int listIndex, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            AudioItem selectedTrack = null;
            if (playlist != null)
            {
                // An invalid index leaves selectedTrack null without calling getItem, which leads
                // to the could-not-get-item toast.
                if (playlist.isValidIndex(listIndex))
                    selectedTrack = playlist.getItem(listIndex);
                if (selectedTrack != null)
                {
                    if (selectedTrack.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 ringtoneTypeName(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        // Notification and alarm sounds are allowed on devices without telephony;
                        // only TYPE_RINGTONE requires hasTelephony to be true.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else
                    {
                        // Reached only for TYPE_RINGTONE on a device that reports the phone type
                        // PHONE_TYPE_NONE.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, forwarding maxAgeMillis
     * unchanged. PlaylistManagerReceiver handles PLAYLIST_LOADED by adopting the manager's current
     * playlist and PLAYLIST_NOT_LOADED by falling back to expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.LOAD", null,
                                   this, Radio123489_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123489_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the playlist to the list. The first call creates the adapter and later calls swap the
     * playlist into the existing adapter. It then restores the scroll position that
     * saveListPosition stored, defaulting to row 0 and offset 0, and performs the one-time sync
     * requested through needsSync. A null listView makes it do nothing.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                                                              playlist,
                                                              R.layout.audio_list_row_radio123489);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore the saved list position
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            // These keys are written by saveListPosition.
            if (sharedPreferences != null)
            {
                // setSelectionFromTop places that row the given number of pixels below the list
                // top; for example, a saved index of 12 and top of -40 shows row 12 scrolled 40
                // pixels up, as it was when saved.
                int position = sharedPreferences.getInt("listIndex", 0);
                int offset = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, offset);
            }

            // Start from the first track when the service isn't playing this list
            if (needsSync && playlist != null && audioService != null)
            {
                // As in applyPlaylist, isSamePlaylist is the looser match by source, as opposed to
                // isIdentical.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback is left alone when the service is playing, or paused on this same
                // playlist. Only an idle service, or one paused on another playlist, restarts from
                // index 0.
                if (audioService.isIdle() ||
                    (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }

                // Cleared even when no track was started, so the sync runs at most once per
                // request.
                needsSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the playlist object the service holds, then
     * stores the enum name under PLAYLIST_MODE in the shared "AudioActivity" preferences with a
     * synchronous commit. A null or empty message skips the toast; the options menu path relies on
     * that.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
        if (playlist != null)
            playlist.setPlaylistMode(playlistMode);

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(playlistMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showStatus(message);
    }

    /**
     * Unlike setPlaylistMode, this reaches the service through its own setRepeatMode rather than
     * through its playlist object. The enum name goes under REPEAT_MODE in the same preferences
     * file, and a null or empty message again skips the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        // Save the repeat mode
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showStatus(message);
    }

    /**
     * Reuses one Toast, so repeated mode changes update the same toast's text instead of creating
     * a new toast each time; an empty message shows nothing.
     */
    private void showStatus(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * When both buttons exist, exactly one of play and pause is visible: pause while playing, play
     * otherwise. The buttons are looked up on first use. Playback of another playlist counts as
     * not playing here.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // Only show the pause button while this playlist is playing
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // Whether the track has been downloaded to the cache
    private boolean isCached(String uri)
    {
        // Resolves the cache path for the URI through the cache service and checks that the file
        // exists. With no cache service, or a null or empty URI, it returns false without touching
        // the file system.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Start playing
    private void playTrack(int listIndex)
    {
        // The local cursor moves first, even when there is no service, so the list can mark the
        // chosen row. The item is then read from the adapter at the same index, which requires
        // refreshList to have set the adapter already.
        if (playlist != null)
            playlist.setCurrentIndex(listIndex);

        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(listIndex);
        if (selectedItem != null && audioService != null)
        {
            // The playlist is handed over and announced as changed before the play intent goes
            // out, the same order onClick uses for the play button.
            audioService.setPlaylist(playlist);
            // Tell service to start playing playlist from position
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                                              null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", listIndex);
            startService(serviceIntent);
            // Clearing the cached title view makes the following updateNowPlaying call
            // setTrackTitle with the service's new text.
            trackTitleView = null;
            // When the service is not bound, the same play intent is also used to bind it;
            // otherwise the now-playing views are refreshed right away.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updateNowPlaying();
        }
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping the service's place in it. If
     * the service's playlist differs from the playlist field and comes from another source,
     * nothing is handed over. For the same source with different contents, the current index
     * carries across. The service's own index is trusted when its item equals the service's
     * current item; otherwise that item is looked up in the new list, by item and then by URI. For
     * example, service index 2 holding X while Y plays, with Y at local index 5, sets the local
     * index to 5.
     */
    private void applyPlaylist(Playlist localPlaylist)
    {
        if (audioService != null && localPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.getMatchThreshold();
                // This test uses the playlist field rather than the argument. The receivers assign
                // the argument to that field just before calling, so the two are the same object
                // there.
                if (!servicePlaylist.isIdentical(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(localPlaylist))
                        return;

                    // Matching source but not contents.
                    // Try to find the track the service is playing.
                    int match = servicePlaylist.getCurrentIndex();
                    if (match == -1 ||
                        !AudioItem.areEqual(servicePlaylist.getItem(match), audioService.getCurrentItem()))
                    {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null)
                        {
                            match = localPlaylist.indexOf(nowPlaying);
                            if (match == -1)
                                match = localPlaylist.indexOfUri(nowPlaying.getUri());
                        }
                        else
                            match = -1;
                    }
                    // An unmatched track (-1) or an out-of-range index leaves the local cursor
                    // where it was.
                    if (localPlaylist.isValidIndex(match))
                        localPlaylist.setCurrentIndex(match);
                }

                // The player state is copied even when the playlists were identical, so the object
                // handed to the service reports what the service is doing.
                localPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(localPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Looks up the time view once and caches it; updateNowPlaying later posts positionUpdater on
     * the same view.
     */
    void setCurrentTime(String theTime)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(theTime);
    }

    /** Shows the paused state of this playlist: the play button and the blinking time. */
    void restorePausedState()
    {
        updatePlayPauseButtons(false);
        if (controlsFader != null)
            controlsFader.startBlinking();
    }

    /** Forgets the track info loader and its item once it has finished or been cancelled. */
    void clearTrackInfoTask()
    {
        trackInfoLoader = null;
        trackInfoItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM, as every path into setAsRingtone does.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String typeName;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * statusText is updated even when the title view is missing, so the text still reaches the
     * instance state and the no_track comparisons in the receiver.
     */
    private void setTrackTitle(String theTitle)
    {
        statusText = theTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(theTitle);
    }

    /**
     * Starts a rebuild of the playlist from the bundled track arrays by the playlist manager. The
     * builder sets only the folder, the modes and the owner; the file, title, description and type
     * array ids travel in the intent. The built playlist is stored as the manager's current
     * playlist before the service starts. The spinner runs until the receiver hides it on
     * PLAYLIST_EXPANDED or ERROR_EXPANDING. If building fails, a toast appears and the list is
     * redrawn from the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(),
                                   Radio123489_PlaylistManager.class);
        Playlist builtPlaylist = new PlaylistExpander(this)
                .setFolder("Radio123489/radio_playlist_341670_283381_123489")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (builtPlaylist != null)
        {
            Radio123489_PlaylistManager.setCurrentPlaylist(builtPlaylist);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio123489_track_files);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio123489_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio123489_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio123489_track_types);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123489_playlist.json");
            // Asks the manager to save the expanded result to the same JSON file that
            // requestPlaylistLoad and savePlaylist name.
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the local playlist's mode, then the bound service's, and falls back to SEQUENTIAL
     * when neither exists, for example during onCreate before anything has loaded. The receivers
     * call it before replacing the playlist field, so the old playlist's mode carries over.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        if (playlistMode == null)
        {
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * Records the first visible row, and the top edge of the first child in pixels, in this
     * activity's private preferences. The edge is negative when that row is partly scrolled off
     * and 0 when there is no child. When there is a playlist, its player state name and current
     * index are stored too. refreshList reads listIndex and listTop back.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();

        View firstView = getListView().getChildAt(0);
        int top = firstView == null ? 0: firstView.getTop();

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);

                if (playlist != null)
                {
                    prefsEditor.putString("playerState",
                                          playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack",
                                       playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a local playlist exists and the service's playlist
     * matches it by isSamePlaylist. Most UI updates and the whole service receiver are gated on
     * this test.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // True unless the device reports that it has no phone radio
    private boolean hasTelephony()
    {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            // Only PHONE_TYPE_NONE counts as no telephony; every other phone type keeps the
            // default of true.
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
                hasTelephony = false;
        }
        return hasTelephony;
    }

    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing. When the service has a
     * current track, its now-playing text is used unless that text is empty or equals the no_track
     * string, and the item's URI is appended when the item shows it. Otherwise the playlist's
     * current item is described through buildNowPlayingText.
     */
    private Intent buildShareIntent()
    {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, trackTitle);

            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null && nowPlaying.showsUri())
            {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += nowPlaying.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem selectedItem = playlist.getCurrentItem();
            nowPlayingText = buildNowPlayingText(selectedItem);
        }
        // Either branch can leave the text empty, for example a service track with no text and no
        // visible URI; the action bar title then stands in, so the shared message is never empty.
        if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeResId));
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. Before the options menu
     * exists, it only records the request, and onCreateOptionsMenu calls back here once
     * refreshMenuItem is set.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        }
        else
        {
            progressRequested = true;
        }
    }

    /**
     * Also drops any pending request, so a later menu build does not show a stale spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressRequested = false;
    }

    /**
     * Refreshes the title, the elapsed time and the play/pause buttons from the service, but only
     * while it plays this screen's playlist. The title is rewritten only after trackTitleView has
     * been cleared, as playTrack and onStop do. A position of -1 shows "0:00", and while playing,
     * positionUpdater is scheduled one second later.
     */
    final void updateNowPlaying()
    {
        if (audioService != null)
        {
            if (isPlayingThisPlaylist())
            {
                if (audioService.hasCurrentTrack())
                {
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int seekPos = audioService.getCurrentPosition();
                    if (seekPos != -1)
                        setCurrentTime(TimeFormatter.format(seekPos));
                    else
                        setCurrentTime("0:00");
                    if (audioService.isPlaying())
                    {
                        // The time view is non-null here only if setCurrentTime found it; without
                        // the view, no periodic update is scheduled.
                        if (currentTimeView != null)
                            currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
                else
                    setCurrentTime("0:00");
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist reaches the manager through its static current playlist, not through the
     * intent; the extras carry only the file name. This is called from onStop and after a load,
     * but not after an expansion, which asks the manager to save on its own.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.action.SAVE", null,
                                   this, Radio123489_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123489_playlist.json");
        Radio123489_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * Routes the player control buttons. Play, pause and stop always go to the service as start
     * intents and need a bound service. Prev and next do so only while the service plays this
     * playlist; otherwise they move the local cursor and redraw the rows. The shuffle and repeat
     * indicators toggle modes and show a status toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Tell service to start playing playlist
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                                                      null, this, audioService.getClass());
                    // Playback starts at the playlist's current index, or at 0 without a playlist;
                    // PLAYER_TYPE carries the same value that onStart binds with.
                    serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX",
                                           playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                                      null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                                                      null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // When another playlist is playing, prev and next move only this list's cursor, so
                // a later play starts from the new position.
                if (isPlayingThisPlaylist())
                {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                                                      null, this, audioService.getClass());
                    startService(serviceIntent);
                }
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
                if (isPlayingThisPlaylist())
                {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                                                      null, this, audioService.getClass());
                    startService(serviceIntent);
                }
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
                // Any mode other than SEQUENTIAL counts as on, so each tap ends at SHUFFLE or
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle
                // starts from OFF, so the first tap selects ONE_TRACK, which then reaches only the
                // service and the preferences.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                                  getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                                  getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                                  getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Context menu items carry the list position as their item id and the action as their group
     * id. The position plus listOffset gives the playlist index; for example, row 3 with an offset
     * of 0 is index 3. Groups 1 and 2 reuse the TYPE_RINGTONE and TYPE_NOTIFICATION values, 3 is
     * the alarm and 4 is share. An id of -1 or an unknown group is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean processed = false;
        int index = item.getItemId();
        if (index != -1)
        {
            processed = true;
            index += listOffset;
            AudioItem selectedItem;
            Intent intent;
            switch (item.getGroupId())
            {
            // Each ringtone branch rechecks its permission flag, so an item from a menu built
            // under other settings does nothing while the flag is off.
            case RingtoneManager.TYPE_RINGTONE:
                if (ringtoneAllowed)
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                if (notificationAllowed)
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmAllowed)
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            // Shares the chosen row rather than the playing track, with the same action bar title
            // fallback as buildShareIntent.
            case 4:
                intent = null;
                if (shareAllowed)
                {
                    if (playlist != null)
                    {
                        selectedItem = playlist.getItem(index);
                        if (selectedItem != null)
                        {
                            String nowPlayingText = buildNowPlayingText(selectedItem);
                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeResId));
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
                if (playlist != null)
                {
                    selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        selectedItem.getTrackType().isLiveStream();
                        // Remembers the item; showDialog(3) then makes onPrepareDialog start the
                        // fetch for it.
                        trackInfoItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null)
                {
                    selectedItem = playlist.getItem(index);
                    // Live streams and items not marked downloadable are skipped. Group 11
                    // downloads with autoplay and group 12 without. A bound cache service is
                    // called directly; without one, a DOWNLOAD intent starts the cache service
                    // with the same autoplay choice.
                    if (selectedItem != null &&
                        selectedItem.isDownloadable() &&
                        !selectedItem.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.downloadFile(selectedItem.getUri(), false, true);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null)
                {
                    selectedItem = playlist.getItem(index);
                    if (selectedItem != null &&
                        selectedItem.isDownloadable() &&
                        !selectedItem.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.downloadFile(selectedItem.getUri(), false, false);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; this branch has no intent fallback, so
                // without the service nothing happens.
                if (playlist != null && audioCacheService != null)
                {
                    selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                        audioCacheService.cancelDownload(selectedItem.getUri());
                }
                break;

            case 19:
                if (playlist != null)
                {
                    selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        // Deletion follows the download branches: a direct call when the cache
                        // service is bound, a DELETE intent otherwise.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(selectedItem.getUri());
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            case 14:
                // Groups 14 and 15 both play the row through playTrack.
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing; other rows are ignored.
                if (audioService != null)
                {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                    {
                        if (playlist.isCurrentIndex(index))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(),
                                                null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 17:
                if (audioService != null)
                {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                    {
                        if (playlist.isCurrentIndex(index))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(),
                                                null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 18:
                // Releases the service's current track when it is this row. In both cases the
                // cached progress for the item key is reset to 0 and the rows are redrawn. Without
                // a cache service, only the current-track case does anything.
                if (audioService != null && playlist != null)
                {
                    boolean doRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.releaseCurrentTrack();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemKey(index), 0);
                        doRefresh = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItemKey(index), 0);
                        doRefresh = true;
                    }
                    if (doRefresh)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            default:
                processed = false;
                break;
            }
        }
        return processed ? true: super.onContextItemSelected(item);
    }

    /**
     * Builds the controls, wires the buttons and the action bar, restores saved state, and then
     * obtains a playlist in one of three ways: asking the manager to load it, building it directly
     * from the track arrays, or waiting for a load or expansion that is already running. The
     * service binding and the receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean restoreTrackInfo = false;

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            // The radio controls layout replaces the stub; if inflation returns null, the stub is
            // hidden instead.
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id given in their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView title = (TextView)inflatedView.findViewById(R.id.track_title);
                if (title != null)
                {
                    try
                    {
                        // An unparsable colour throws IllegalArgumentException, which leaves the
                        // title with its layout colour.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore
                    }
                }
            }
        }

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

        // The -1 check resolves the theme only while it is still unset.
        if (themeResId == -1)
            themeResId = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, buttonGridStyler.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeResId);
        }

        ListView listView = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frost = findViewById(R.id.background_frosting);
        if (frost != null)
            frost.setBackgroundColor(0x7f333333); // Translucent dark grey

        // Restore state saved before the activity was recreated.
        if (savedInstanceState != null)
        {
            // Fields are restored before the playlist decision below, because showingTrackInfo and
            // trackInfoItem change the maximum age requested there.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoreTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also writes the text back into statusText and shows it in the freshly
            // inflated title view.
            if (statusText != null)
                setTrackTitle(statusText);
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        // When the manager is idle, the expandable test picks the source. Expandable tracks go
        // through the manager, which loads them or falls back to expanding. Other tracks are built
        // here and shown at once.
        if (!Radio123489_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Radio123489_track_types,
                                                       R.array.Radio123489_track_files);
            if (playlistExpandable)
            {
                refreshActionNeeded = true;
                // A track info dialog that was showing or being fetched before recreation makes
                // the request use 0 instead of the day.
                long maxAge = showingTrackInfo || restoreTrackInfo ? 0: 86400000L; // 1 day
                requestPlaylistLoad(maxAge);
            }
            else
            {
                // A non-expandable playlist is built directly from the four track arrays and shown
                // immediately, with no round trip through the manager.
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio123489/radio_playlist_341670_283381_123489")
                    .setTracks(this,
                       R.array.Radio123489_track_files,
                       R.array.Radio123489_track_titles,
                       R.array.Radio123489_track_descriptions,
                       R.array.Radio123489_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshList(listView);
            }
        }
        else
        {
            // While the manager is busy, a recreated screen keeps the flags restored from its
            // bundle, and only a first start recomputes them. A running expansion shows the
            // spinner again.
            if (savedInstanceState == null)
            {
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this,
                                                                                 R.array.Radio123489_track_types,
                                                                                 R.array.Radio123489_track_files);
            }
            if (Radio123489_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);

        AppInitializer.initialize(this);

        // Remembers the display rotation at creation time.
        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    /**
     * Builds the per-row menu. Each item's id is the list position and its group id the action,
     * which onContextItemSelected decodes after adding listOffset. Rows outside the playlist get
     * no items. A row whose item is null gets the generic header and no track info entry, but
     * still gets whichever ringtone, notification, alarm and share entries are allowed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast expects the menu to come from an AdapterView; the list is the only view
        // registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null)
            {
                menu.setHeaderTitle(selectedItem.getTitle());

                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry is offered only when hasTelephony is true, the same check
            // setAsRingtone applies.
            if (ringtoneAllowed && hasTelephony())
                menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track info view that onPrepareDialog
     * fills, and dialog 3 is the indeterminate progress dialog shown while the information is
     * fetched. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 2:
            // The inflated view is kept in trackInfoView, so onPrepareDialog and
            // onSaveInstanceState can reach its fields and its scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TrackInfoLoadCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the shared default menu, so the refresh item is looked up
     * after both. The share item either gets a provider holding the current share intent or is
     * removed. When the refresh action is needed, its item is stored and any spinner requested
     * earlier is shown; otherwise the item is removed and refreshMenuItem is cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled)
        {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The intent is built once, when the menu is created, so it describes what was
                    // playing at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshActionNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRequested)
                showRefreshProgress();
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
        // Cancels a running track info load with interruption, then drops the references to that
        // load, its item, the service and the frosting drawables.
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    // Called when a list item is clicked
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Maps the tapped row to a playlist index with listOffset. A negative result is ignored;
        // any other index starts playback through playTrack.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0)
            playTrack(trackIndex);
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items handled here return true. All others go to ActionBarHelper.handleMenuItem and then
        // to the superclass, including the repeat items while there is no playlist.
        boolean processed = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent serviceIntent = new Intent(audioService.getStopAction(),
                                                  null, this, audioService.getClass());
                startService(serviceIntent);
            }
            processed = true;
            break;

        case R.id.refresh:
            // Save current list position before refreshing
            saveListPosition();
            expandPlaylist();
            processed = true;
            break;

        case R.id.share:
            {
                Intent intent = buildShareIntent();
                startActivity(intent);
                processed = true;
            }
            break;

        case R.id.shuffle_mode_on:
            // The shuffle items leave processed false, so they still go on to handleMenuItem
            // and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
            break;

        // This screen reports that there is no current track to scroll to.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            processed = true;
            break;

        default:
            break;
        }
        return processed || ActionBarHelper.handleMenuItem(this, item) ?
                true: super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        AnalyticsTracker.onPause(this);
        super.onPause();
        // The scroll position and player state are written on every pause, so refreshList after a
        // reload can return to the same rows.
        saveListPosition();
        configRetained = false;
    }

    /**
     * Runs each time a dialog is shown. For dialog 2 it copies the track info strings into the
     * view, showing each optional section only when its text is non-empty. For dialog 3 it starts
     * the matching loader and keeps it in trackInfoLoader, so onDestroy can cancel it: stream
     * metadata for live streams, an asset loader for bundled files, and a remote loader for other
     * URIs.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    // Unlike the other fields, a missing title is not hidden; the
                    // track_has_no_title text is shown instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                        title.setText(getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream metadata and description follow the same rule:
                // heading, divider line and text are shown together or hidden together.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Only the description section applies the saved scroll offset; the
                        // scroller is posted, so it runs after this method has returned and the
                        // text is in place.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new TrackInfoScroller(this, scrollView));
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            AudioItem selectedItem = trackInfoItem;
            if (selectedItem != null)
            {
                if (selectedItem.getTrackType().isLiveStream())
                {
                    trackInfoItem = selectedItem;
                    StreamMetadataInfoUpdater listener = new StreamMetadataInfoUpdater(this, selectedItem);
                    AsyncTrackInfoLoad haveTrackInfo = new AsyncTrackInfoLoad(listener);
                    trackInfoLoader = haveTrackInfo;
                    haveTrackInfo.execute(selectedItem.getUri());
                }
                else
                {
                    trackInfoItem = selectedItem;
                    FileInfoListener listener = new FileInfoListener(this, selectedItem);
                    if (selectedItem.isAsset())
                    {
                        AssetLoadTask assetLoadTask = new AssetLoadTask(listener);
                        trackInfoLoader = assetLoadTask;
                        try
                        {
                            // The asset path is the playlist folder plus the item URI. For
                            // example, folder "Radio123489/radio_playlist_341670_283381_123489"
                            // and URI "a.mp3" give
                            // "Radio123489/radio_playlist_341670_283381_123489/a.mp3"; a null or
                            // empty folder leaves the URI alone.
                            String fileName = selectedItem.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : "Radio123489/radio_playlist_341670_283381_123489";
                            if (assetFolder != null && !"".equals(assetFolder))
                                fileName = assetFolder + "/" + fileName;
                            assetLoadTask.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e)
                        {
                            // The asset could not be opened
                            e.printStackTrace();
                            // On failure the loader and the item are cleared, and the fallback
                            // runnable is posted to the UI handler.
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new Radio123489ShowTrackInfoRunnable(this, selectedItem));
                            }
                        }
                    }
                    else
                    {
                        RemoteLoadTask remoteLoadTask = new RemoteLoadTask(listener);
                        trackInfoLoader = remoteLoadTask;
                        remoteLoadTask.execute(new String[]{ selectedItem.getUri() });
                    }
                }
            }
            else
            {
                // Without an item there is nothing to fetch, so the no-info runnable is posted
                // instead.
                if (uiHandler != null)
                    uiHandler.post(new NoTrackInfoRunnable(this));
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
        // When the screen comes back from the background, an expandable playlist is refreshed
        // according to the manager's last status. EXPANDED triggers a new expansion and SAVED a
        // load limited to a day; any other status leaves it alone.
        if (playlistExpandable)
        {
            AnalyticsTracker.onRestart();
            PlaylistStatus playlistStatus = Radio123489_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(86400000L); // 1 day
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it after the list has its adapter again.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list state is applied once and then cleared, so later resumes keep whatever scroll
        // position the user has.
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
        // Marks that the system is keeping this instance's state across a configuration change;
        // the next onPause clears the mark.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the list scroll, the track info and the menu flags under the keys onCreate reads.
        // The track info scroll offset is read from the live view only while the dialog shows and
        // its scroll view exists; otherwise the key is absent and onCreate reads 0.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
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
        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        // Binds the audio service once, registers the three receivers and refreshes the
        // now-playing views. Each receiver field is null exactly when that receiver is
        // unregistered, which keeps repeated starts from registering twice and lets onStop undo
        // only what was done.
        super.onStart();
        AnalyticsTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeResId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            // The START intent is used here only for binding, and BIND_AUTO_CREATE creates the
            // service if it is not running.
            Intent serviceStartIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START",
                                                   null, this, AudioService.class);
            serviceStartIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(serviceStartIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            // Listen for changes in player
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // On a first start the binding has normally not completed yet, so audioService is still
        // null and this changes nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding, then
        // releases everything onStart acquired: the binding, the receivers and the cached views.
        // It also hides the refresh spinner. The bind flags are reset, so the next onStart binds
        // again.
        super.onStop();

        if (playlistExpandable && !Radio123489_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio123489 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Reflects audio service broadcasts in the controls. Every broadcast is dropped unless the
     * service plays this activity's playlist, so playback started from another screen never
     * touches these views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio123489 activity;
        public AudioServiceReceiver(Radio123489 theActivity) {
            activity = theActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingThisPlaylist())
            {
                if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action))
                {
                    String stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                    // valueOf needs the STATE extra to hold the exact name of a PlayerState
                    // constant; a missing or unknown name throws.
                    switch (PlayerState.valueOf(stateName))
                    {
                    // Preparing shows the pause button and a steady time of 0:00 before any audio
                    // plays.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.controlsFader != null && activity.currentTimeView != null)
                        {
                            activity.controlsFader.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.controlsFader != null && activity.currentTimeView != null)
                        {
                            activity.controlsFader.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // After a stop, the title is blanked unless it already shows the no_track
                        // text.
                        if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.controlsFader != null && activity.currentTimeView != null)
                        {
                            activity.controlsFader.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused keeps the last time on screen and starts it blinking.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.controlsFader != null)
                            activity.controlsFader.startBlinking();
                        break;

                    default:
                        break;
                    }
                    // Every state change redraws the rows, so the marking of the current track
                    // follows the service.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action))
                {
                    // The seek bar moves only if it has already been looked up; the time text
                    // updates either way from the position extra, which is 0 when missing.
                    if (activity.seekBar != null)
                    {
                        int progress = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(progress);
                        activity.setCurrentTime(TimeFormatter.format(progress));
                    }
                    else
                    {
                        int progress = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                        activity.setCurrentTime(TimeFormatter.format(progress));
                    }
                }
                else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String title = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. A real text that arrives while the service
                    // is stopped is blanked, matching the Stopped branch, unless the title already
                    // reads no_track.
                    if (title == null || title.length() == 0)
                        title = activity.getString(R.string.no_track);
                    else if (activity.audioService != null &&
                            activity.audioService.getPlayerState() == PlayerState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        title = "";
                    }
                    activity.setTrackTitle(title);
                }
                else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action))
                {
                    // Nothing to do for track changes
                }
                else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action))
                {
                    String message = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                    if (message != null)
                        activity.setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio123489 activity;

        public SetRingtoneReceiver(Radio123489 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Applies results from the playlist manager. LOADED and EXPANDED adopt the manager's current
     * playlist, reset repeat to OFF, keep the shuffle mode, sync the playlist with the service and
     * redraw the list; LOADED also saves it and restarts the paused blink. NOT_LOADED falls back
     * to expansion, and an expansion error hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio123489 activity;

        public PlaylistManagerReceiver(Radio123489 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean appliedPlaylist = false;
            Playlist loadedPlaylist;
            RepeatMode repeatMode;
            if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist field changes. The new playlist is pushed to the
                // service again below only when the service had no playlist or was on the old
                // local one.
                appliedPlaylist = activity.audioService != null &&
                                  (activity.audioService.getPlaylist() == null ||
                                   activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                repeatMode = RepeatMode.OFF;
                // Read before the field is replaced, so it returns the old playlist's mode.
                PlaylistMode playlistMode = activity.getPlaylistMode();

                loadedPlaylist = Radio123489_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // applyPlaylist can decline when the service holds a different playlist. The
                    // explicit push that follows happens only when appliedPlaylist allows it.
                    activity.applyPlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.savePlaylist();
                    if (appliedPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                    activity.updateNowPlaying();

                    // A paused service on this playlist starts the blinking time again, so the
                    // reloaded screen shows the paused state.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                        activity.audioService.getPlayerState() == PlayerState.Paused)
                    {
                        if (activity.controlsFader != null)
                            activity.controlsFader.startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Build the playlist from the bundled resources instead
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                appliedPlaylist = activity.audioService != null &&
                                  (activity.audioService.getPlaylist() == null ||
                                   activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();

                loadedPlaylist = Radio123489_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.applyPlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    if (appliedPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }

                // The spinner is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev283381.app341670.Radio123489.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // The same valueOf rule applies: the STATUS extra must name a PlaylistStatus
                    // constant exactly. Only ERROR_EXPANDING has an effect here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                    switch (playlistStatus)
                    {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }
}
