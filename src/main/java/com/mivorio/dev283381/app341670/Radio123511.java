/*
 * Presents a radio playlist as a list screen with play, pause, stop, previous and next controls.
 * Playback runs through a bound AudioService, downloads through AudioCacheService, and loading,
 * expanding and saving through the Radio123511_PlaylistManager service. Commands go out as Intents
 * or as direct calls on a bound service, and results come back through three broadcast receivers
 * that onStart registers and onStop removes. The playlist field is the shared state: the list
 * adapter, the menus and the share text read it, and playTrackAt and syncServicePlaylist hand it
 * to the service. Scroll position and modes persist in SharedPreferences, and track info dialog
 * state persists in the instance Bundle.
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

/**
 * Serves as the View.OnClickListener of its own transport buttons: onCreate attaches it to play,
 * pause and stop, and onClick also recognises prev, next and the shuffle and repeat indicator
 * boxes by view id.
 */
public class Radio123511 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugFlagUnused = true;
    /**
     * Static, so one ThemeResolver is shared by every instance; onCreate uses it only to resolve
     * the "button_grid" style for the action bar.
     */
    private static ThemeResolver styleCache = new ThemeResolver();
    /**
     * The three receivers are created and registered in onStart only while null, and unregistered
     * and nulled in onStop, so each is registered at most once at a time.
     */
    private Radio123511PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Task that brings the list's cache states in line; restoreCacheState replaces it, and
     * clearCacheState and onStop cancel it.
     */
    private Radio123511CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are what the track info dialog shows; an empty or null one hides
     * its section in onPrepareDialog, and all of them survive recreation through the instance
     * Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info the progress dialog is loading; saved under "GettingTrackInfo" so a
     * recreated activity knows a load was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info loader, cancelled in onDestroy; its type depends on whether the item is a live
     * stream, an asset or a remote file.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set from Playlist.isExpandable; only when true does the activity load, expand, save and
     * re-check the playlist through the playlist manager service.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshListAdapter may start track 0 once and then clears it; onCreate resets it
     * to false.
     */
    boolean needsListRefresh;
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable savedListState;
    /**
     * Refresh action item, held only while needRefreshAction kept it in the options menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was asked for before refreshMenuItem existed, so
     * onCreateOptionsMenu can show the spinner later.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get the playlist index, both when a row is clicked and when a
     * context item is chosen.
     */
    private int listOffset;
    /**
     * Playlist shown by this screen; it may be a different object from the one the service plays,
     * and isPlayingThisPlaylist compares the two.
     */
    Playlist playlist;
    AudioCache pendingTask;
    /**
     * seekBar, elapsedTimeView and trackTitleView are looked up lazily by id and cached; onStop
     * drops seekBar and trackTitleView so they are found again after a restart.
     */
    SeekBar seekBar;
    TextView elapsedTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title given to setTrackTitle, saved under "StatusText" and reapplied in onCreate.
     */
    String statusText;
    /**
     * Bound playback service, null until bound and again after onDestroy, so most uses check it
     * first.
     */
    AudioService audioService;
    private Radio123511AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Radio123511SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it from ActionBarHelper.getThemeId.
     */
    int themeIndex;
    private PlayerType playerType;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the current one rather
     * than queueing a second toast.
     */
    private Toast statusToast;
    /**
     * serviceBound is true while the audio connection is bound; bindRequested is set when
     * bindService is called, and onStop clears both after unbinding, so onStart and playTrackAt do
     * not bind twice.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * The three sound flags start false, so the ringtone, notification and alarm context items are
     * neither offered nor acted on unless something sets them.
     */
    private boolean ringtoneAllowed;
    private boolean notificationSoundAllowed;
    private boolean alarmSoundAllowed;
    /**
     * shareAllowed governs the per-row share item; shareEnabled governs the share action provider
     * in the options menu, which is removed while it is false.
     */
    private boolean shareAllowed;
    private boolean shareEnabled;
    boolean blinkVisible;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; it shows
     * track info or an error after a failed load.
     */
    private final Handler mainHandler;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int lastRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Blinks the elapsed time while paused; it wraps a Radio123511BlinkRunnable built around this
     * activity.
     */
    ControlsFader controlsFader;
    /**
     * Progress updater that updateNowPlaying posts on the elapsed time view to run one second
     * later while the service plays.
     */
    Runnable progressRunnable;

    /**
     * Sets the defaults the lifecycle relies on: no theme yet, the stream player type, nothing
     * bound, and sharing as the only allowed row action. The two service connections and both
     * runnables are built here, before onCreate, so they exist for any later bind or post.
     */
    public Radio123511() {
        themeIndex = -1;
        playerType = PlayerType.STREAM;
        statusToast = null;
        serviceBound = false;
        bindRequested = false;
        ringtoneAllowed = false;
        notificationSoundAllowed = false;
        alarmSoundAllowed = false;
        shareAllowed = true;
        shareEnabled = false;
        blinkVisible = false;
        mainHandler = new Handler();
        lastRotation = -1;
        audioServiceConnection = new Radio123511AudioServiceConnection(this);
        cacheServiceConnection = new Radio123511CacheServiceConnection(this);
        controlsFader = new ControlsFader(new Radio123511BlinkRunnable(this));
        progressRunnable = new Radio123511ProgressUpdater(this);
    }

    /**
     * Builds the "listening to" label for an item: the title, then artist, album and year in
     * brackets separated by commas, then the URI if the item shows it. Without a title the URI
     * alone is used and the bracket and URI steps are skipped. Example: title "Song", artist "A",
     * no album, year "1999" gives "Song (A, 1999)"; with showsUri and URI "u" it becomes "Song (A,
     * 1999) u".
     */
    private String formatTrackLabel(AudioItem item) {
        String trackLabel = "";
        if(item != null) {
            trackLabel = item.getTitle();
            if(trackLabel == null || trackLabel.length() <= 0) {
                trackLabel = item.getUri();
                if(trackLabel != null && trackLabel.length() > 0) {
                    trackLabel = item.getUri();
                } else {
                    trackLabel = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is opened only when at least one of the three parts has text, so a
                // bare title gets no empty "()".
                if(hasArtist || hasAlbum || hasYear) {
                    trackLabel = trackLabel + " (";
                    if(hasArtist) {
                        trackLabel = trackLabel + artist;
                        if(hasAlbum) {
                            trackLabel = trackLabel + ", " + album;
                        }

                        if(hasYear) {
                            trackLabel = trackLabel + ", " + year;
                        }
                    } else if(hasAlbum) {
                        trackLabel = trackLabel + album;
                        if(hasYear) {
                            trackLabel = trackLabel + ", " + year;
                        }
                    } else if(hasYear) {
                        trackLabel = trackLabel + year;
                    }

                    trackLabel = trackLabel + ")";
                }

                // The URI goes after the bracket, separated by one space when the label already
                // has text.
                if(item.showsUri()) {
                    boolean addSpace = trackLabel.length() > 0;
                    if(addSpace) {
                        trackLabel = trackLabel + " ";
                    }

                    trackLabel = trackLabel + item.getUri();
                }
            }
        }

        // Even an empty label is wrapped in the listening_to format, so the result always carries
        // that resource's text.
        return this.getString(R.string.listening_to, trackLabel);
    }

    /**
     * Sends the item at menuIndex to SetRingtoneService as a ringtone, notification or alarm
     * sound. It needs mounted external storage and a playlist. Live streams are refused,
     * and the ringtone type is refused on a device without telephony. Each refusal is reported
     * with a long toast.
     */
    private void setAudioAsSound(int menuIndex, int which) {
        // The literal "mounted" is Environment.MEDIA_MOUNTED, the state for external storage
        // mounted with read and write access.
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(this.playlist != null) {
                AudioItem selectedItem = null;
                // An out-of-range index leaves selectedItem null, which reports
                // error_could_not_get_selected_item rather than throwing.
                if(this.playlist.isValidIndex(menuIndex)) {
                    selectedItem = this.playlist.getItem(menuIndex);
                }

                if(selectedItem != null) {
                    if(selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(which)), Toast.LENGTH_LONG).show();
                    } else if(this.hasTelephony() || which != 1) {
                        // The item, the playlist folder and the type travel as extras; the
                        // receiver registered in onStart listens for this service's RINGTONE_SET
                        // and ERROR broadcasts.
                        Intent requestIntent = new Intent(this, SetRingtoneService.class);
                        requestIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        requestIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        requestIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", which);
                        this.startService(requestIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getSoundTypeName names the refused type in the message; it throws for any value
            // other than the three RingtoneManager types.
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(which)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager service to load the playlist from "Radio123511_playlist.json".
     * maxAge is in milliseconds: onCreate and onRestart pass 86400000, which is 24 hours, and
     * onCreate passes 0 when track info was being shown or loaded.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.LOAD", null, this, Radio123511_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123511_playlist.json");
        loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(loadIntent);
    }

    /**
     * Installs or updates the list adapter for the current playlist, then restores the scroll
     * saved by savePlaybackState. The listView argument serves only as a null guard; the scroll is
     * applied to getListView().
     */
    void refreshListAdapter(ListView listView) {
        if(listView != null) {
            // The first call creates the PlaylistAdapter; later calls swap its playlist, so the
            // adapter and its row layout are kept.
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio123511));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            int listIndex = 0;
            int listTop = 0;
            // listIndex and listTop are the first visible row and its pixel offset written by
            // savePlaybackState; both default to 0, which scrolls to the top.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                listIndex = prefs.getInt("listIndex", 0);
                listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            int currentTrack;
            // Auto-start runs once per needsListRefresh and only when both the playlist and the
            // service are available.
            if(this.needsListRefresh && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Reads as isIdle() || (hasCurrentTrack() && !samePlaylist): track 0 starts when
                // the service is idle or holds a track from another playlist. A service already on
                // this playlist is left alone.
                if(this.audioService.isIdle() || this.audioService.hasCurrentTrack() && !samePlaylist) {
                    currentTrack = 0;
                    this.playTrackAt(currentTrack);
                }

                this.needsListRefresh = false;
            }

        }
    }

    /**
     * Applies the shuffle mode to this playlist and to the service's playlist, which may be the
     * same object, then stores its name under "PLAYLIST_MODE". commit writes synchronously on this
     * thread.
     */
    private void setPlaylistMode(PlaylistMode newMode, String statusText) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(newMode);
        }

        Playlist srvcPlaylist = null;
        if(this.audioService != null) {
            srvcPlaylist = this.audioService.getPlaylist();
        }

        if(srvcPlaylist != null) {
            srvcPlaylist.setPlaylistMode(newMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // Menu callers pass null and show no toast; onClick passes the on or off message.
        if(statusText != null && statusText.length() > 0) {
            this.showToast(statusText);
        }

    }

    /**
     * Same pattern as setPlaylistMode, for repeat: service, local playlist, then "REPEAT_MODE" in
     * the same preferences file, then an optional toast.
     */
    private void setRepeatMode(RepeatMode newMode, String statusText) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(newMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if(statusText != null && statusText.length() > 0) {
            this.showToast(statusText);
        }

    }

    /**
     * The toast is created once with empty text and its text replaced on each call, so quick
     * changes show the newest message without stacking.
     */
    private void showToast(String statusText) {
        if(statusText != null && statusText.length() > 0) {
            if(this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.statusToast != null) {
                this.statusToast.setText(statusText);
                this.statusToast.show();
            }
        }

    }

    /**
     * Shows pause while playing and play otherwise, but counts as playing only when the service
     * holds this playlist; playing=true for another playlist still shows play. The buttons are
     * found lazily and then cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playable = playing && this.isPlayingThisPlaylist();
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(playable) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(playable) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    // True if the given track is already in the audio cache.
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts the track at listIndex through the service. The local current index moves first, so
     * the playlist handed to the service already points at that track.
     */
    void playTrackAt(int listIndex) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(listIndex);
        }

        // Needs a list adapter, set by refreshListAdapter; a null item at listIndex starts
        // nothing.
        ListAdapter audioItems = this.getListAdapter();
        AudioItem selectedItem = (AudioItem)audioItems.getItem(listIndex);
        if(selectedItem != null && this.audioService != null) {
            // The service gets this playlist and has auto-play switched off before the play
            // Intent, whose TRACK_INDEX extra names the track to start.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", listIndex);
            this.startService(startIntent);
            // Clearing the cached title view makes updateNowPlaying rewrite the title from the
            // service, since it sets the title only while that reference is null.
            this.trackTitleView = null;
            // bindRequested keeps onStart from binding again before the connection arrives.
            if(!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound, so the title, time and buttons are refreshed at once.
                this.updateNowPlaying();
            }
        }

    }

    // Hands a reloaded playlist to the service, keeping the track it is on and its state.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service has no playlist, the
        // new one is handed over with no index or state reconciliation.
        if(this.audioService != null && newPlaylist != null) {
            Playlist srvcPlaylist = this.audioService.getPlaylist();
            if(srvcPlaylist != null) {
                Playlist.getMatchThreshold();
                // An identical service playlist skips the index work but still receives the player
                // state below; a service on a different playlist keeps it and the method returns.
                if(!srvcPlaylist.isIdentical(this.playlist)) {
                    if(!srvcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's own index is kept when it points at the item the service is
                    // on; otherwise that item is looked up in the new playlist, first by equality
                    // and then by URI. Example: a reload that moves the current track from index 2
                    // to 5 ends with index 5.
                    int currentTrack = srvcPlaylist.getCurrentIndex();
                    if(currentTrack == -1 || !AudioItem.areEqual(srvcPlaylist.getItem(currentTrack), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if(current != null) {
                            currentTrack = newPlaylist.indexOf(current);
                            if(currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // An index that was not found is never passed to setCurrentIndex.
                    if(newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // Copies the service's player state so the reloaded playlist reports the same
                // state as the service.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Lazily finds and caches the elapsed time view; a missing view makes this a no-op.
     */
    void setElapsedText(String text) {
        if(this.elapsedTimeView == null) {
            this.elapsedTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.elapsedTimeView != null) {
            this.elapsedTimeView.setText(text);
        }

    }

    /**
     * Puts the seek bar at 0 and the time at "0:00", finding the seek bar lazily.
     */
    void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setElapsedText("0:00");
    }

    /**
     * Runs only when both the fader and the elapsed view exist, and forces the elapsed time
     * visible once blinking stops, whatever state the blink left it in.
     */
    void stopTimeBlink() {
        if(this.controlsFader != null && this.elapsedTimeView != null) {
            this.controlsFader.stopBlinking();
            this.elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if(this.controlsFader != null) {
            this.controlsFader.startBlinking();
        }
    }

    /**
     * Shows the paused state of this playlist: the play button and the blinking elapsed time.
     */
    void restorePausedState() {
        this.updatePlayPauseButtons(false);
        this.startTimeBlink();
    }

    /**
     * Starts bringing the list's cache states in line with the cache service and the player.
     */
    void restoreCacheState() {
        this.clearCacheState();
        // A new task is built each time and given this activity before execute.
        this.cacheSyncTask = new Radio123511CacheSyncTask();
        this.cacheSyncTask.radio = this;
        this.cacheSyncTask.execute();
    }

    /**
     * Cancels the cache state task, which needs the cache service.
     */
    void clearCacheState() {
        if(this.cacheSyncTask != null) {
            // The reference is dropped after cancelling, so a later restoreCacheState starts from
            // a clean field.
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
    }

    /**
     * Forgets the track info loader and its item once it has finished or been cancelled.
     */
    void clearTrackInfoTask() {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
    }

    /**
     * Makes the next track info dialog start at its top.
     */
    void resetTrackInfoScroll() {
        this.trackInfoScrollY = 0;
    }

    /**
     * Maps a sound type to its display name. The values are RingtoneManager's TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM; anything else throws IllegalArgumentException.
     */
    private String getSoundTypeName(int which) {
        String name = null;
        switch(which) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + which);
        }

        return name;
    }

    /**
     * Stores the text in statusText as well, so it is saved with the instance state even when the
     * title view is missing.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AnalyticsTracker is told before the default back handling finishes the activity.
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the transport buttons and indicators by view id. Play, pause and stop need a bound
     * service and otherwise do nothing; prev and next fall back to moving this playlist's own
     * index when the service is on another playlist or unbound.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            Intent intent;
            if(id == R.id.play) {
                if(this.audioService != null) {
                    // Play resends this playlist before starting, so pressing play switches the
                    // service to it; the index is the playlist's current one, or 0 without a
                    // playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if(id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist; otherwise
                // the move is local and the adapter is told to redraw.
                if(this.isPlayingThisPlaylist()) {
                    intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if(this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingThisPlaylist()) {
                    intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if(this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle goes back to
                // SEQUENTIAL from it.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it starts
                // from OFF and turns ONE_TRACK on, and the mode then reaches only the service and
                // the preferences.
                RepeatMode e = this.playlist != null?this.playlist.getRepeatMode():RepeatMode.OFF;
                switch(e) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                }
            }
        }

    }

    /**
     * Handles the row context menu. The item id is the row position given in onCreateContextMenu,
     * so adding listOffset gives the playlist index, and the group id selects the action. Any
     * listed group returns true even when a guard skipped the action; unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int menuIndex;
        switch(item.getItemId()) {
            // Id -1 bypasses the group switch and is left to the superclass.
            case -1:
                result = super.onContextItemSelected(item);
                break;
            default:
                menuIndex = this.listOffset + item.getItemId();
                switch(item.getGroupId()) {
                    case 1:
                        // Groups 1, 2 and 3 set the ringtone, notification and alarm sound; the
                        // alarm group maps to TYPE_ALARM.
                        if(this.ringtoneAllowed) {
                            this.setAudioAsSound(menuIndex, RingtoneManager.TYPE_RINGTONE);
                        }
                        break;
                    case 2:
                        if(this.notificationSoundAllowed) {
                            this.setAudioAsSound(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break;
                    case 3:
                        if(this.alarmSoundAllowed) {
                            this.setAudioAsSound(menuIndex, RingtoneManager.TYPE_ALARM);
                        }
                        break;
                    case 4:
                        if(this.shareAllowed) {
                            // The share text comes from formatTrackLabel; when it is empty the app
                            // title from ActionBarHelper is used instead.
                            Intent selectedItem = null;
                            if(this.playlist != null) {
                                AudioItem selected = this.playlist.getItem(menuIndex);
                                if(selected != null) {
                                    String trackName = this.formatTrackLabel(selected);
                                    if(trackName.length() == 0) {
                                        trackName = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
                                    }

                                    selectedItem = new Intent("android.intent.action.SEND");
                                    selectedItem.setType("text/plain");
                                    selectedItem.putExtra("android.intent.extra.TEXT", trackName);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if(selectedItem != null) {
                                this.startActivity(selectedItem);
                            }
                        }
                        break;
                    case 6:
                        // Track info: the item is parked in pendingTrackInfoItem and dialog 3, the
                        // progress dialog, is shown; onPrepareDialog for that dialog starts the
                        // loader. Returns true at once when a playlist exists.
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(menuIndex);
                            if(audioItem != null) {
                                audioItem.getTrackType().isLiveStream();
                                this.pendingTrackInfoItem = audioItem;
                                this.showDialog(3);
                            }

                            return true;
                        }
                        break;
                    // Groups 11 and 12 download a downloadable, non-live item, 11 with auto-play
                    // on and 12 with it off. With the cache service bound the call is direct;
                    // otherwise a DOWNLOAD Intent starts the service with the same URI and flag.
                    case 11:
                        if(this.playlist != null) {
                            AudioItem downloadItem = this.playlist.getItem(menuIndex);
                            if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
                                if(this.audioCacheService != null) {
                                    this.audioCacheService.downloadFile(downloadItem.getUri(), false, true);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", downloadItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                                    this.startService(downloadIntent);
                                }
                            }
                        }
                        break;
                    case 12:
                        if(this.playlist != null) {
                            AudioItem downloadItem = this.playlist.getItem(menuIndex);
                            if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
                                if(this.audioCacheService != null) {
                                    this.audioCacheService.downloadFile(downloadItem.getUri(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", downloadItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                                    this.startService(downloadIntent);
                                }
                            }
                        }
                        break;
                    // Cancelling a download needs the bound cache service; without it this choice
                    // does nothing.
                    case 13:
                        if(this.playlist != null && this.audioCacheService != null) {
                            AudioItem selectedItem = this.playlist.getItem(menuIndex);
                            if(selectedItem != null) {
                                this.audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                        break;
                    // Groups 14 and 15 both start the chosen track through playTrackAt.
                    case 14:
                        this.playTrackAt(menuIndex);
                        break;
                    case 15:
                        this.playTrackAt(menuIndex);
                        break;
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service holds; auto-play is turned off before the Intent goes
                    // out.
                    case 16:
                        if(this.audioService != null && this.playlist != null) {
                            if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuIndex)) {
                                this.audioService.notifyPlaylistChanged();
                                this.audioService.setAutoPlay(false);
                                Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                                this.startService(pauseIntent);
                            }
                        }
                        break;
                    case 17:
                        if(this.audioService != null && this.playlist != null) {
                            if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuIndex)) {
                                this.audioService.notifyPlaylistChanged();
                                this.audioService.setAutoPlay(false);
                                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                                this.startService(stopIntent);
                            }
                        }
                        break;
                    // Resets the stored progress of the row's item key to 0. When the row is the
                    // service's current track, that track is released first; the adapter is
                    // redrawn whenever a reset was made.
                    case 18:
                        if(this.audioService != null && this.playlist != null) {
                            boolean cacheSyncRequested = false;
                            if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuIndex)) {
                                this.audioService.notifyPlaylistChanged();
                                this.audioService.setAutoPlay(false);
                                this.audioService.releaseCurrentTrack();
                                if(this.audioCacheService != null) {
                                    this.audioCacheService.setProgress(this.playlist.getItemKey(menuIndex), 0);
                                }

                                cacheSyncRequested = true;
                            } else if(this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemKey(menuIndex), 0);
                                cacheSyncRequested = true;
                            }

                            if(cacheSyncRequested) {
                                BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Deletes the item's cached file, directly when the cache service is bound and
                    // through a DELETE Intent otherwise.
                    case 19:
                        if(this.playlist != null) {
                            AudioItem cachedItem = this.playlist.getItem(menuIndex);
                            if(cachedItem != null) {
                                if(this.audioCacheService != null) {
                                    this.audioCacheService.deleteCachedFile(cachedItem.getUri());
                                } else {
                                    Intent deleteIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", cachedItem.getUri());
                                    this.startService(deleteIntent);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }

                result = true;
        }

        return result;
    }

    /**
     * Builds the screen, restores saved dialog and refresh state, then gets a playlist: from the
     * manager service when the playlist is expandable, or straight from resource arrays when not.
     * When the manager is already loading or expanding, no playlist is built here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls come from a ViewStub inflated with radio_controls; if inflation yields
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if(controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                View title = controls.findViewById(R.id.track_title);
                if(title != null) {
                    // A color the parser rejects throws IllegalArgumentException, which is
                    // ignored, so the title keeps its layout color.
                    try {
                        ((TextView)title).setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        // Play, pause and stop are looked up once and wired to onClick.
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

        // -1 from the constructor means unresolved; a value already set is not looked up again.
        if(this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = this.getSupportActionBar();
        if(bar != null) {
            ActionBarHelper.setupActionBar(bar, false, styleCache.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, this.themeIndex);
        }

        ListView list = this.getListView();
        // Long-pressing a row now calls onCreateContextMenu.
        this.registerForContextMenu(list);
        View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            // ARGB 0x7f333333 is alpha 0x7f, about half opaque, over dark grey 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean isLoading = false;
        // A restored Bundle may carry track info state; isLoading is true when an info load was
        // under way or the info dialog was showing.
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingTrackInfoItem != null) {
                isLoading = true;
            } else {
                isLoading = this.showingTrackInfo;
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

            // These three values restore the refresh action, so its spinner comes back once the
            // menu exists.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsListRefresh = false;
        // Only while the manager service is neither loading nor expanding does this activity
        // decide how to get the playlist.
        if(!Radio123511_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123511_track_types, R.array.Radio123511_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // Expandable playlists load from the JSON file, with max age 0 when track info was
                // involved and 86400000 ms otherwise.
                this.requestPlaylistLoad(this.showingTrackInfo || isLoading?0L:86400000L);
            } else {
                // A non-expandable playlist is built from the file, title, description and type
                // arrays, loaded automatically, with the stored shuffle mode and repeat off.
                this.playlist = (new PlaylistExpander(this)).setFolder("Radio123511/radio_playlist_341670_283381_123511").setTracks(this, R.array.Radio123511_track_files, R.array.Radio123511_track_titles, R.array.Radio123511_track_descriptions, R.array.Radio123511_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                this.refreshListAdapter(list);
            }
        } else {
            // On a fresh start while the manager is busy, expandability is still computed so the
            // refresh item appears; after recreation the saved values stand.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123511_track_types, R.array.Radio123511_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Radio123511_PlaylistManager.isExpanding(this)) {
                // Before the menu exists this only sets refreshInProgress, which
                // onCreateOptionsMenu turns into the spinner.
                this.showRefreshProgress();
            }
        }

        // With STREAM_MUSIC the volume keys change music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(this);
        AppInitializer.initialize(this);
        // The display rotation is recorded last, into lastRotation.
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if(display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    /**
     * Builds the row context menu. Item ids are the row position, not the playlist index;
     * onContextItemSelected adds listOffset. Nothing is added without a playlist or for an invalid
     * index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the menu is registered on the ListView in onCreate, and an
        // AdapterView supplies AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int listIndex = info.position + this.listOffset;
        if(this.playlist != null) {
            if(this.playlist.isValidIndex(listIndex)) {
                AudioItem item = this.playlist.getItem(listIndex);
                // A null item gets the generic header and no track info item, but the sound and
                // share items are still offered.
                if(item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone item needs both the flag and telephony, the same condition
                // setAudioAsSound checks.
                if(this.ringtoneAllowed && this.hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if(this.notificationSoundAllowed) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if(this.alarmSoundAllowed) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if(this.shareAllowed) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }

        }
    }

    /**
     * Creates the dialogs by id: 2 is the track info dialog and 3 the indeterminate progress shown
     * while info loads; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder alert = null;
        Dialog dialog = null;
        LayoutInflater factory = null;
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.track_info_dialog_title);
                alert.setView(this.trackInfoView);
                alert.setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
                alert.setOnCancelListener(new ResetFlagOnCancelListener(this));
                dialog = alert.create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog)dialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a CancelTaskOnCancelListener built around
                // this activity.
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu. The share provider is configured only when
     * shareEnabled, otherwise the share item is removed; the refresh item is kept only when
     * needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareProvider != null) {
                    // Share choices are remembered in "share_history.xml", and the share intent is
                    // built from the current track at menu creation time.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = this.createShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh requested before the menu existed is shown now that the item is available.
            if(this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader and drops the references to the service, the pending item and the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * A row click plays that row's track; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listIndex = this.listOffset + position;
        if(listIndex >= 0) {
            this.playTrackAt(listIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set handled stop here; any other, including the shuffle items, also goes to
     * ActionBarHelper.handleMenuItem and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshListAdapter can restore
                // it when the list is rebuilt.
                this.savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // goto_current_track only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and player state on every pause and clears retainingConfig.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * For dialog 2, copies the stored track info into the view; for dialog 3, starts the loader
     * that fits pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            // The view is filled only while showingTrackInfo is set and trackInfoView exists.
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Each of the five sections has a heading, a line and a text view, shown together
                // when the text is non-empty and hidden together otherwise. The title section
                // always shows, falling back to track_has_no_title.
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                titleText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(titleText != null) {
                        titleText.setText(this.trackInfoArtist);
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                titleText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(titleText != null) {
                        titleText.setText(this.trackInfoAlbum);
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                titleText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(titleText != null) {
                        titleText.setText(this.trackInfoYear);
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                titleText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(titleText != null) {
                        titleText.setText(this.trackInfoShoutcast);
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                titleText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(titleText != null) {
                        titleText.setText(this.trackInfoDescription);
                        titleText.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(sv != null) {
                            // Posted, so the scroll runs after the dialog has laid out the new
                            // text.
                            sv.post(new ScrollToViewRunnable(this, sv));
                        }
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // The loader is chosen by the item: live streams go to AsyncTrackInfoLoad with the
            // URI, assets to AssetLoadTask with an open descriptor, and anything else to
            // RemoteLoadTask with the URI.
            AudioItem item = this.pendingTrackInfoItem;
            if(item != null) {
                if(item.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    Radio123511MetadataCallback callback = new Radio123511MetadataCallback(this, item);
                    AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(callback);
                    this.trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    this.pendingTrackInfoItem = item;
                    Radio123511TrackInfoCallback trackInfoCallback = new Radio123511TrackInfoCallback(this, item);
                    if(item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(trackInfoCallback);
                        this.trackInfoTask = assetTask;

                        try {
                            String fileName = item.getUri();
                            // The asset path is the folder, "/" and the item URI; for example,
                            // folder "F" and URI "a.mp3" give "F/a.mp3", and an empty folder
                            // leaves the URI alone. Without a playlist the built-in folder is
                            // used.
                            String assetFolder = this.playlist != null?this.playlist.getFolder():"Radio123511/radio_playlist_341670_283381_123511";
                            String assetName;
                            if(assetFolder != null && !"".equals(assetFolder)) {
                                assetName = assetFolder + "/" + fileName;
                            } else {
                                assetName = fileName;
                            }

                            AssetFileDescriptor descriptor = this.getAssets().openFd(assetName);
                            assetTask.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the load is cleared and a
                            // Radio123511ShowTrackInfoRunnable for the item is posted to the main handler.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if(this.mainHandler != null) {
                                this.mainHandler.post(new Radio123511ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteLoadTask remoteTask = new RemoteLoadTask(trackInfoCallback);
                        this.trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if(this.mainHandler != null) {
                // With no item to load, an error toast is posted through the main handler.
                this.mainHandler.post(new ToastErrorRunnable(this));
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Only expandable playlists are re-checked. After an expansion the playlist is expanded again;
     * a saved one is reloaded with a 24 hour max age; other states do nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Radio123511_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once and clears it.
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }

        AnalyticsTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // the mark.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll and the track info state under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.savedListState);
        if(this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll is read only while the dialog shows; otherwise TrackInfoScrollY is
        // not written and onCreate reads it back as 0.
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
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService once, registers the three receivers, then updates the now playing area
     * from whatever service is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // The bind Intent names the START action, and BIND_AUTO_CREATE creates the service if it
        // is not running.
        if(!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if(this.audioServiceReceiver == null) {
            // Service broadcasts: state change, now playing text, position, track change and
            // error.
            filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio123511AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio123511SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            // Playlist manager broadcasts: loaded, not loaded, saved, expanded and error.
            filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio123511PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.updateNowPlaying();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache task, unbinds and unregisters. When bound, unbinding also
     * resets serviceBound and bindRequested so the next onStart binds again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Radio123511_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if(this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // View references are dropped so they are looked up again after a restart.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The mode comes from this playlist first, then the service, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Asks the manager to expand a playlist shell from the four resource arrays and save it
     * afterwards. The shell reaches the manager through the static setPlaylist; the Intent carries
     * only resource ids, the file name and the save flag.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio123511_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expanded = expander.setFolder("Radio123511/radio_playlist_341670_283381_123511").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
        if(expanded != null) {
            Radio123511_PlaylistManager.setPlaylist(expanded);
            expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123511_track_files);
            expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123511_track_titles);
            expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123511_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123511_track_types);
            expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123511_playlist.json");
            expandIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = this.getListView();
            this.refreshListAdapter(listView);
        }

    }

    /**
     * Stores the first visible row and its top offset; for example, row 5 with its top 20 pixels
     * above the list gives listIndex 5 and listTop -20, which refreshListAdapter feeds to
     * setSelectionFromTop. Player state and current track are stored only with a playlist.
     */
    private void savePlaybackState() {
        int currentIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null?0:v.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putInt("listIndex", currentIndex);
                ed.putInt("listTop", top);
                if(this.playlist != null) {
                    ed.putString("playerState", this.playlist.getPlayerState().name());
                    ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }

    }

    /**
     * True whenever the service holds the same playlist, whether it is playing or not.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null?this.playlist.isSamePlaylist(this.audioService.getPlaylist()):false;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text prefers the service's now playing text, skipped when it equals no_track, with
     * the item URI appended when shown. Without a current service track it uses the playlist's
     * current item; if still empty, the app title.
     */
    private Intent createShareIntent() {
        String trackName = "";
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                trackName = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem audioItem = this.audioService.getCurrentItem();
            if(audioItem != null && audioItem.showsUri()) {
                if(trackName.length() > 0) {
                    trackName = trackName + " ";
                }

                trackName = trackName + audioItem.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = this.playlist.getCurrentItem();
            trackName = this.formatTrackLabel(currentItem);
        }

        if(trackName.length() == 0) {
            trackName = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", trackName);
        return shareIntent;
    }

    /**
     * With the refresh item present, the spinner replaces it and the pending flag clears; without
     * it, the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }

    }

    /**
     * Restores the refresh icon and clears any pending request.
     */
    final void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.refreshInProgress = false;
    }

    /**
     * Refreshes title, elapsed time and buttons only while the service holds this playlist. The
     * title is written only when the cached title view is null, and a position of -1 shows "0:00".
     * While playing, progressRunnable is posted to run one second later.
     */
    final void updateNowPlaying() {
        if(this.audioService != null && this.isPlayingThisPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int pos = this.audioService.getCurrentPosition();
                if(pos != -1) {
                    this.setElapsedText(TimeFormatter.format(pos));
                } else {
                    this.setElapsedText("0:00");
                }

                if(this.audioService.isPlaying() && this.elapsedTimeView != null) {
                    this.elapsedTimeView.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.setElapsedText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Saves the playlist to "Radio123511_playlist.json" through the manager service; the playlist
     * goes by the static setter, and the Intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.action.SAVE", null, this, Radio123511_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123511_playlist.json");
        Radio123511_PlaylistManager.setPlaylist(this.playlist);
        this.startService(saveIntent);
    }

}
