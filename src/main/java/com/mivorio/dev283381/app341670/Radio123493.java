/*
 * Shows a playlist of audio tracks as a list screen, sends playback commands to AudioService and
 * offers per-track actions through a context menu. The playlist is either built at once from
 * resource arrays or, when expandable, loaded, expanded and saved by Radio123493_PlaylistManager.
 * That manager is given the playlist through its static setCurrentPlaylist before each started
 * intent, and it answers with broadcast actions that a receiver registered in onStart listens for.
 * Commands reach the services as started-service intents carrying a track index, while the binding
 * made in onStart or playTrack, and all three receivers, are released in onStop. Track info is
 * fetched by a background task started when dialog 3 is prepared, and the results are shown in
 * dialog 2. Scroll position, player state and the shuffle and repeat modes live in shared
 * preferences, and dialog and refresh state live in the saved instance bundle.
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

public class Radio123493 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;

    // Theming stuff
    int theme;
    /**
     * Shared by every instance; onCreate asks it to resolve the "button_grid" name for the action
     * bar setup.
     */
    private static ThemeResolver themeResolver = new ThemeResolver();

    // Service access and the association state objects
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Package-visible and cleared in onDestroy. Each method that calls it checks for null first,
     * except the prev and next branches of onClick, which rely on isPlayingPlaylist having already
     * checked it.
     */
    AudioService audioService;
    /**
     * When null, download and delete requests fall back to starting AudioCacheService with an
     * intent, a cancel request is dropped, and isTrackCached answers false.
     */
    AudioCacheService audioCacheService;
    /**
     * Created in the constructor with a reference to this activity, and used for every bindService
     * and unbindService call on the audio service.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Each receiver field is null whenever its receiver is not registered. onStart creates and
     * registers it only when null, and onStop unregisters it and sets it back to null, so
     * registration is never doubled.
     */
    private Radio123493AudioServiceReceiver audioServiceReceiver;
    private Radio123493SetRingtoneReceiver ringtoneReceiver;
    private Radio123493PlaylistManagerReceiver playlistReceiver;

    /**
     * The running cache state task, if any; restoreCacheState replaces it, while clearCacheState
     * and onStop cancel it with interruption and forget it.
     */
    private Radio123493CacheSyncTask cacheSyncTask; // for AsyncTask
    /**
     * One Toast created lazily by showToast and reused, so a new mode message replaces the text of
     * the toast already on screen.
     */
    private Toast statusToast = null; // for displaying Toast messages

    // Service bound state variables
    boolean cacheBound;
    /**
     * Set false in onStop after unbinding; onStart binds only while both this and bindPending are
     * false, and playTrack binds only while this is false.
     */
    boolean serviceBound = false;
    /**
     * Set true just before each bindService call and cleared in onStop, so a bind still in flight
     * is not repeated when onStart runs again.
     */
    private boolean bindPending = false;
    /**
     * Each of these gates two things: whether onCreateContextMenu adds the matching entry, and
     * whether onContextItemSelected acts on it. The ringtone entry additionally needs
     * hasTelephony.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean showShareAction = false;
    boolean blinkVisible = false;

    // Episode data and playlist object
    Playlist playlist;
    /**
     * Track whose info is being fetched. It survives a restart through the GettingTrackInfo bundle
     * key, and clearTrackInfoTask, a failed asset open and onDestroy clear it.
     */
    AudioItem pendingTrackItem;
    /**
     * True when the playlist comes from Radio123493_PlaylistManager through load, expand and save,
     * rather than being built from resource arrays in onCreate. It decides whether onStop saves
     * and whether onRestart refreshes.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList may start track 0 on the service. onCreate resets it to
     * false, and refreshList clears it after a single check, whatever the outcome.
     */
    boolean pendingSync;

    // Layout element references and state
    private TextView trackTitleView;
    /**
     * Looked up lazily and dropped in onStop, so after a restart the next use searches the current
     * layout again.
     */
    SeekBar progressSeekBar;
    /**
     * Found lazily by setCurrentTimeText; updateProgress posts its next tick through this view.
     */
    TextView currentTimeView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configRetained;

    // Track info stuff
    View trackInfoView;
    /**
     * Whether dialog 2 is showing. It is saved in the bundle so that onPrepareDialog refills the
     * dialog, and so that onCreate asks for a playlist load with age 0.
     */
    boolean showingTrackInfo;
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the track info text. onSaveInstanceState captures it live only while the
     * dialog shows, and resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings hold the last fetched info and round-trip through the instance
     * bundle. onPrepareDialog hides any row whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Event handling stuff
    private final Handler uiHandler = new Handler();
    ControlsFader controlsFader;
    /**
     * Posted on the time view 1000 ms later by updateProgress each time it runs while the service
     * is playing.
     */
    Runnable progressUpdater;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and kept null when refresh is not
     * available. showRefreshProgress and hideRefreshProgress act on it only when set.
     */
    MenuItem refreshMenuItem;
    private boolean refreshAvailable;
    /**
     * A spinner request that arrived before the menu existed. onCreateOptionsMenu replays it, and
     * it is saved under StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;

    // Misc
    String statusText;
    AudioCache pendingTask;
    /**
     * Rotation of the default display as read in onCreate; it stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, then applied once
     * in onResume and cleared there.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes in the click and context menu handlers. It
     * is never assigned here, so it stays 0 and positions map one to one.
     */
    private int listOffset;

    /**
     * Builds the helpers that need a back reference to the activity. Setting theme to -1 marks it
     * as unresolved, so onCreate fetches it from ActionBarHelper.
     */
    public Radio123493() {
        this.audioServiceConnection = new Radio123493AudioServiceConnection(this);
        this.cacheServiceConnection = new Radio123493CacheServiceConnection(this);
        this.controlsFader = new ControlsFader(new Radio123493BlinkRunnable(this));
        this.progressUpdater = new Radio123493ProgressRunnable(this);
        this.theme = -1;
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts and commas, then appends the
     * address when showsUri is true; without a title it uses the bare address. For example, title
     * "Song", empty artist, album "A" and year "1999" give "Song (A, 1999)". The text is always
     * wrapped by the listening_to resource string, even when it is empty or the item is null.
     */
    private String listeningToText(AudioItem trackItem) {
        String text = "";
        if (trackItem != null) {
            text = trackItem.getTitle();
            String artist;
            String album = null;
            String year = null;
            if (text != null && text.length() > 0) {
                artist = trackItem.getArtist();
                album = trackItem.getAlbum();
                year = trackItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // The address is appended only on the titled path, with one space separating it
                // from the text before it.
                if (trackItem.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + trackItem.getUri();
                }
            } else {
                // The artist variable is reused here to hold the address, so the bare address
                // becomes the text only when it is non-empty.
                artist = trackItem.getUri();
                if (artist != null && artist.length() > 0) {
                    text = trackItem.getUri();
                } else {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream, and, for the ringtone type, that the device has telephony.
     * Only then does it hand the item, folder and type to SetRingtoneService, whose result arrives
     * as the RINGTONE_SET or ERROR broadcast registered in onStart. Each failed check shows a long
     * toast instead.
     */
    private void setRingtone(int position, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        // "mounted" is the string value of Environment.MEDIA_MOUNTED, the only state in which the
        // copy can be written.
        if ("mounted".equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getTypeName throws for any value other than the three RingtoneManager
                        // types, and only those three reach this method from the context menu.
                        String typeString = getTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
                    } else {
                        // devices without phone service can't set a ringtone
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent msgIntent = new Intent(this, SetRingtoneService.class);
                            msgIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
                            msgIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            msgIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(msgIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeString = getTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the saved JSON playlist, passing maxAgeMillis under
     * MAX_AGE_MILLISECS. Callers pass 86400000 ms, which is one day, or 0 when track info was open
     * or loading. The loaded playlist comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.LOAD",
                null, this, Radio123493_PlaylistManager.class);

        msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123493_playlist.json");
        msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(msgIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then restores the scroll position written by savePreferences. If a sync was requested, it
     * starts track 0 when the service is idle or is paused on another playlist. A service paused
     * on this same playlist is left as it is. A null list does nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123493);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // The defaults of 0 scroll to the top when nothing has been saved yet.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSync && playlist != null && audioService != null) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // isSamePlaylist tolerates a null service playlist only if Playlist handles that;
                // this branch already ensures both playlist and audioService are non-null.
                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    this.playTrack(0);
                }
                // Cleared even when no track was started, so a requested sync is tried only once.
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist so they agree, then
     * persists its enum name under PLAYLIST_MODE. The preferences file is the shared AudioActivity
     * file, not the activity-private one used by savePreferences. Menu callers pass a null message
     * to skip the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                audioServicePlaylist.setPlaylistMode(mode);
            }
        }
        // save to preferences also
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, for the repeat mode. It is stored under REPEAT_MODE in the
     * same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike the shuffle mode, the repeat mode is set on the service itself rather than on the
        // service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // save to preferences also
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Ignores null or empty text. The single LENGTH_SHORT Toast is created on first use, then has
     * its text replaced and is shown again on each call.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this screen's
     * playlist, so playback of another playlist leaves play visible. Either button is looked up
     * again if its field is null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean myServicePlaying = (isPlaying && this.isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (myServicePlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (myServicePlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * path the cache service gives for it; the file system is checked on every call.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /*
     Hands the given playlist to the service. When the service is playing another
     version of the same playlist, its current track is carried over.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getMatchThreshold();
                // When the service's playlist is identical to this screen's, the index work is
                // skipped and only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A different playlist on the service is not replaced; the method returns
                    // without handing newPlaylist over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // The service's stored index is kept only if it still points at the item the
                    // service is playing. Otherwise the playing item is looked up in newPlaylist,
                    // first by equality and then by address. For example, if the service index is
                    // -1 while X plays and X sits at index 2 in newPlaylist, indexOf returns 2.
                    if (currentTrackIndex == -1
                            || !AudioItem.areEqual(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                // fall back to matching by address
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index of -1 or one outside newPlaylist leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Copies the playing or paused state so the new playlist reports the same state as
                // the service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // When the service had no playlist, newPlaylist is handed over without any index or
            // state work.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Returns the fixed default OFF and reads neither the playlist nor the preferences written by
     * setRepeatMode.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Sets the playlist's index, hands the playlist to the service and starts the service's play
     * action with the index under TRACK_INDEX. The item is read through getListAdapter, so the
     * adapter created by refreshList must already exist. Nothing is sent when the adapter returns
     * no item or the service is not bound.
     */
    private void playTrack(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // start up the service with the requested track
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", trackNumber);
            this.startService(startIntent);
            // Clearing the title view reference makes the next updateProgress call setTrackTitle
            // with the service's now-playing text, because it sets the title only while the
            // reference is null.
            if (trackTitleView != null) {
                trackTitleView = null;
            }
            // Without a binding, the same intent is used to bind, and bindPending stops onStart
            // from binding again. With a binding, the controls are refreshed at once.
            if (!serviceBound) {
                bindPending = true;
                bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                // update the UI elements for the new track
                updateProgress();
            }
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
        // Any running sync task is cancelled first, so only one task works on the list's cache
        // states at a time.
        clearCacheState();
        cacheSyncTask = new Radio123493CacheSyncTask();
        // The task's radio field must be set before execute, since it is given no constructor
        // arguments.
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /** Cancels the cache state task, which needs the cache service. */
    void clearCacheState() {
        if (cacheSyncTask != null) {
            // cancel(true) also interrupts the task's thread if it is already running.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
    }

    /** Forgets the track info loader and its item once it has finished or been cancelled. */
    void clearTrackInfoTask() {
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Looks up the time view only when the field is null. The view found here is also the one
     * updateProgress posts its next tick on.
     */
    void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException, so callers must pass only these constants.
     */
    private String getTypeName(int ringtoneType) {
        String typeString;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeString;
    }

    /**
     * statusText is stored even when no title view is found, so the text still reaches the
     * StatusText bundle entry.
     */
    void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Builds a fresh playlist shell for the asset folder. If that succeeds, it starts the
     * manager's EXPAND action with the four resource array ids and the JSON filename, asks for a
     * save afterwards and shows the spinner until hideRefreshProgress. If the builder returns
     * null, it shows a toast and refreshes the list with the existing playlist.
     */
    final void expandPlaylist() {
        Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio123493_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        // No setTracks call is made here, unlike the builder in onCreate; the resource array ids
        // travel in the intent instead, and the manager does the expansion.
        Playlist newPlaylist = expander.setFolder("Radio123493/radio_playlist_341670_283381_123493")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        if (newPlaylist != null) {
            // hand the playlist to the manager before starting it
            Radio123493_PlaylistManager.setCurrentPlaylist(newPlaylist);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123493_track_files);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123493_track_titles);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123493_track_descriptions);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123493_track_types);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123493_playlist.json");
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(msgIntent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Takes the mode from the playlist, else from the service, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset, so that refreshList can restore them
     * with setSelectionFromTop. For example, row 7 scrolled up by 40 px stores listIndex 7 and
     * listTop -40. Player state and current index are written only when a playlist exists. These
     * go to the activity-private preferences, not the AudioActivity file used for the modes.
     */
    private void savePreferences() {
        int listTop = 0;
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        if (firstChild != null) {
            listTop = firstChild.getTop();
        }
        final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause returns or
                // before expandPlaylist starts on a refresh.
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and holds a playlist that isSamePlaylist matches to this
     * screen's. It does not say whether audio is actually playing.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Assumes a phone when no TelephonyManager is returned; otherwise PHONE_TYPE_NONE marks a
     * device without phone service.
     */
    private boolean hasTelephony() {
        boolean hasPhone = true;
        final TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            hasPhone = (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasPhone;
    }

    /**
     * Prefers the service's now-playing text, drops the no_track placeholder, wraps the text with
     * listening_to and appends the address when the item shows it. Without a bound service holding
     * a current track, it describes the playlist's current item instead. If neither gives text, it
     * shares the action bar title, and the result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String songName = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            songName = audioService.getNowPlayingText();
            if (songName == null || songName.length() == 0 || songName.equals(getString(R.string.no_track))) {
                songName = "";
            }
            if (songName.length() > 0) {
                songName = getString(R.string.listening_to, songName);
            }
            // append the track's address when it is to be shared
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (songName.length() > 0) {
                    songName = songName + " ";
                }
                songName = songName + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            songName = listeningToText(playlist.getCurrentItem());
        }
        if (songName.length() == 0) {
            songName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.theme));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, songName);
        return intent;
    }

    /**
     * Swaps the refresh item's view for an indeterminate progress layout. Before the menu exists,
     * refreshInProgress records the request instead, and onCreateOptionsMenu shows it once it
     * finds the item.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // Once the spinner is on screen there is nothing left to replay, so the flag is
            // cleared.
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Puts the normal refresh icon back and drops any request still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes the title, time and buttons only when the service holds this screen's playlist.
     * The time comes from getCurrentPosition formatted by TimeFormatter, and -1 is shown as 0:00.
     * While the service plays, progressUpdater is posted on the time view 1000 ms later.
     */
    final void updateProgress() {
        if (audioService != null) {
            boolean myServicePlaying = this.isPlayingPlaylist();
            if (myServicePlaying) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int currentTime = audioService.getCurrentPosition();
                    String timeString = "0:00";
                    if (currentTime != -1) {
                        timeString = TimeFormatter.format(currentTime);
                    }
                    setCurrentTimeText(timeString);
                    if (audioService.isPlaying()) {
                        // keep updating if the track is still playing
                        if (currentTimeView != null) {
                            // Posting goes through the view, so when the layout has no time view
                            // no further tick is scheduled.
                            currentTimeView.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Hands the current playlist to the manager and starts its SAVE action for the JSON file.
     * onStop calls it only for an expandable playlist when no save or expansion is already
     * running.
     */
    final void savePlaylist() {
        Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.action.SAVE",
                null, this, Radio123493_PlaylistManager.class);

        msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123493_playlist.json");
        Radio123493_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(msgIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reports the back press to AnalyticsTracker before the default handling finishes the
        // activity.
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Play hands the playlist to the service and starts it at the
     * playlist's current index, or 0 without a playlist, with player type 3. Pause and stop only
     * send the service's matching actions. Prev and next go through the service only when it holds
     * this playlist; otherwise they move the local index and redraw the list. The shuffle and
     * repeat indicators cycle their modes and toast the new one.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int buttonId = v.getId();
            boolean isPlayingPlaylist;
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The current index is passed as is, including -1 when the playlist has no
                    // current track.
                    int extra = (playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", extra);
                    startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    this.startService(startIntent);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(startIntent);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(startIntent);
                }
            } else if (buttonId == R.id.prev) {
                isPlayingPlaylist = this.isPlayingPlaylist();
                if (isPlayingPlaylist) {
                    // isPlayingPlaylist has already checked audioService for null, so it is safe
                    // to dereference here.
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.next) {
                isPlayingPlaylist = this.isPlayingPlaylist();
                if (isPlayingPlaylist) {
                    Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(startIntent);
                } else {
                    if (playlist != null) {
                        // Moves the local index with MANUAL as the reason, without involving the
                        // service.
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // toggle shuffle mode in the playlist and save to preferences
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                // repeatMode is the playlist's current mode, OFF without a playlist.
                final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        // go to 1-track mode
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // go to all-tracks mode
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // go to no-repeat mode
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list row and the group id carries the action. Groups 1 to 3 set a
     * sound, 4 shares, 6 loads track info, 11 and 12 download, 13 cancels a download, 14 and 15
     * play, 16 to 18 pause, stop or reset, and 19 deletes the cached copy. Of these, only 1, 2, 3,
     * 4 and 6 are added by onCreateContextMenu here. Other groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();

        if (position != -1) {
            // offset the position by the list offset
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null) {
                                String shareText = listeningToText(trackItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.theme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            pendingTrackItem = trackItem;
                            // Dialog 3 is the progress dialog, and preparing it starts the load
                            // for pendingTrackItem, so the item must be set before showDialog.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        // Skips live streams and items that are not downloadable. The third
                        // downloadFile argument matches the AUTOPLAY extra used when the cache
                        // service is not bound: true here and false in group 12.
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(trackItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", trackItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(trackItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", trackItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one the request is dropped,
                    // since there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Acts only when the service holds this playlist and the row is its
                        // current track; any other row is ignored.
                        boolean servicePlaylistIsSourcePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (servicePlaylistIsSourcePlaylist) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            this.startService(startIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean servicePlaylistIsSourcePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (servicePlaylistIsSourcePlaylist) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            this.startService(startIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean servicePlaylistIsSourcePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        // When the row is the service's current track, the service releases it
                        // and, if the cache service is bound, the track's saved progress under
                        // getItemKey is set to 0. Any other row only has its progress reset, and
                        // only when the cache service is bound. The list is redrawn when either of
                        // these happened.
                        boolean playlistChanged = servicePlaylistIsSourcePlaylist;
                        if (servicePlaylistIsSourcePlaylist) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemKey(position), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemKey(position), 0);
                            playlistChanged = true;
                        }
                        if (playlistChanged) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", trackItem.getUri());
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the list layout and the radio controls, wires play, pause and stop, applies the
     * theme, and restores dialog and refresh state from the bundle. It then gets a playlist: if
     * the manager is idle and the playlist is expandable, it starts a load; if idle and not
     * expandable, it builds the playlist from resource arrays and fills the list at once; if the
     * manager is busy, it waits for its broadcast and shows the spinner while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id from their own layout instead of
            // taking one from the stub.
            controlStub.setInflatedId(View.NO_ID);
            View stubViewRoot = controlStub.inflate();
            if (stubViewRoot == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) stubViewRoot.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // invalid colour; keep the default
                    }
                }
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is resolved only once; -1 is the unresolved marker set by the constructor.
        if (theme == -1) {
            theme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.theme);
        }

        ListView list = this.getListView();

        this.registerForContextMenu(list);

        View vw = findViewById(R.id.background_frosting);
        if (vw != null) {
            // This value is ARGB: alpha 0x7f, about half transparent, over the grey 0x333333.
            vw.setBackgroundColor(0x7f333333);
        }

        boolean refreshingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved item means a track info load was still running when the activity was
            // destroyed.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                refreshingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }

            // The bundle keys differ from the field names: StartProgressWhenActionReady holds
            // refreshInProgress and NeedRefreshAction holds refreshAvailable.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;

        if (!Radio123493_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123493_track_types, R.array.Radio123493_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;
                // Asks for a load with age 0 when track info was showing or loading, and with
                // 86400000 ms, one day, otherwise.
                long maxAge = (showingTrackInfo || refreshingTrackInfo ? 0L : 86400000L);
                startPlaylistLoad(maxAge);
            } else {
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder.setFolder("Radio123493/radio_playlist_341670_283381_123493")
                        .setTracks(this,
                                R.array.Radio123493_track_files,
                                R.array.Radio123493_track_titles,
                                R.array.Radio123493_track_descriptions,
                                R.array.Radio123493_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // On a recreation the restored playlistExpandable and refreshAvailable are kept; only
            // a fresh start recomputes them from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio123493_track_types, R.array.Radio123493_track_files);
                refreshAvailable = playlistExpandable;
            }
            if (Radio123493_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);
        AppInitializer.initialize(this);

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row only when the row maps to a valid playlist index.
     * Each entry's item id is the raw row position and its group is the action code read by
     * onContextItemSelected. The track info entry appears only when the item exists, and the
     * ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // item ids are relative to the list offset, so adjust
        int menuTarget = info.position;
        int position = menuTarget + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem trackItem = playlist.getItem(position);
                if (trackItem != null) {
                    menu.setHeaderTitle(trackItem.getTitle());
                    menu.add(6, menuTarget, Menu.NONE, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, menuTarget, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, menuTarget, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, menuTarget, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, menuTarget, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates each dialog for showDialog. Dialog 0 comes from DialogFactory. Dialog 2 is the track
     * info view with an OK button and a cancel listener. Dialog 3 is a cancellable indeterminate
     * progress dialog with LoadTaskCancelListener. Their contents are set in onPrepareDialog,
     * which runs on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can find
                // its rows and its scroll view later.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new Radio123493TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadTaskCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, wires or removes the share item, then adds the default menu. It
     * keeps refreshMenuItem only when refresh is available, and shows a spinner here if one was
     * requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // The provider records chosen share targets in this history file, so frequent
                    // targets can be offered first.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info load and drops the service and image references. The binding and
     * receivers are handled in onStop, which runs before this.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * A tap plays the track at that row. The check skips any position that would map to a negative
     * index.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // item ids are relative to the list offset, so adjust
        int trackPosition = position + listOffset;

        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the mode, refresh, share and stop items. The shuffle items apply their mode but
     * report unhandled, and the repeat items report unhandled when there is no playlist. Those
     * items therefore also reach ActionBarHelper.handleMenuItem and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.refresh:
                // save prefs...
                savePreferences();
                // ...and refresh the list
                expandPlaylist();
                break;
            case R.id.goto_current_track:
                // On this screen the go-to-current item always answers with the no_current_track
                // toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                Intent intent = this.createShareIntent();
                startActivity(intent);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(startIntent);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled ||
                ActionBarHelper.handleMenuItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and player state each time the screen leaves the foreground. configRetained is
     * cleared here and set again by onRetainNonConfigurationInstance during a configuration
     * change.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
        savePreferences();
        configRetained = false;
    }

    /**
     * For dialog 2, fills the title, or a placeholder, and shows each of the artist, album, year,
     * shoutcast and description rows only when its field is non-empty, hiding heading, divider and
     * text together. For dialog 3, starts the load for pendingTrackItem: live streams go through
     * AsyncTrackInfoLoad with a metadata callback, assets through an AssetFileDescriptor, and
     * other tracks through RemoteLoadTask. The running task is kept in trackInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The dialog is filled only while showingTrackInfo is set; otherwise its views keep
            // whatever they last showed.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                View heading, line;
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted to the scroll view's queue, so it runs
                            // after the dialog's contents have been set in this pass.
                            scrollView.post(new Radio123493ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                if (trackItem.getTrackType().isLiveStream()) {
                    pendingTrackItem = trackItem;
                    final Radio123493MetadataCallback callback = new Radio123493MetadataCallback(this, trackItem);
                    final AsyncTrackInfoLoad task = new AsyncTrackInfoLoad(callback);
                    trackInfoTask = task;
                    task.execute(trackItem.getUri());
                } else {
                    pendingTrackItem = trackItem;
                    final Radio123493TrackInfoCallback callback = new Radio123493TrackInfoCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String uriString = trackItem.getUri();
                            // The asset path is folder/uri, or the bare uri when the folder is
                            // null or empty. For example, folder "a/b" and uri "x.mp3" give
                            // "a/b/x.mp3".
                            String folder = playlist != null ? playlist.getFolder() : "Radio123493/radio_playlist_341670_283381_123493";
                            String assetPath = uriString;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + uriString;
                            }
                            AssetFileDescriptor assetDescriptor = this.getAssets().openFd(assetPath);
                            assetTask.execute(assetDescriptor);
                        } catch (IOException e) {
                            // the asset could not be opened
                            e.printStackTrace();
                            // A failed open clears the pending state and posts
                            // Radio123493ShowTrackInfoRunnable for the item instead of running a
                            // load.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio123493ShowTrackInfoRunnable(this, trackItem));
                            }
                        }
                    } else {
                        // Tracks that are neither live streams nor assets are read by
                        // RemoteLoadTask from their address.
                        RemoteLoadTask networkTask = new RemoteLoadTask(callback);
                        trackInfoTask = networkTask;
                        networkTask.execute(trackItem.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to load, so an error toast is posted
                // instead.
                if (uiHandler != null) {
                    uiHandler.post(new Radio123493TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the screen comes back after a stop, an expandable playlist is refreshed by the
     * manager's status: EXPANDED runs the expansion again, SAVED reloads the file with a one-day
     * age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Radio123493_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                startPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // listState is applied in onResume, after the adapter exists, and is then cleared so it is
        // used only once.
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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, any track info load in progress, the dialog contents and scroll
     * offset, the refresh state and the status line, under the keys that onCreate and
     * onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Left out when no load is running, so getParcelable returns null and onCreate treats it
        // as no load.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the dialog is showing; otherwise the key is absent
        // and onCreate defaults it to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the default player type, binds the audio service with its START action unless a bind
     * is done or pending, and registers the three receivers, each only if absent. It then updates
     * the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), theme);

        this.playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent bindIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
            // Player type 3 is the same value the play button sends.
            bindIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        /*
         Create and register the service receiver if it isn't already
         */
        if (audioServiceReceiver == null) {
            // The service reports state, now-playing text, position, track changes and errors
            // through these actions, all handled by one receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123493AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123493SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio123493PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs updateProgress once here, since it returns without changes until audioService is
        // set.
        this.updateProgress();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds the service, unregisters every receiver and drops cached views. This
     * lets onStart redo each step on the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio123493_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // cancel the cache sync task
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both flags are reset, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        /*
         Unregister any broadcast receiver we may have, then set to null so we
         lazy create them in onStart().
         */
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
        // Dropping these references makes the next use look the views up again in the current
        // layout.
        this.trackTitleView = null;
        this.progressSeekBar = null;
        // Clears any spinner on screen and any spinner request still waiting for the menu.
        this.hideRefreshProgress();
        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
