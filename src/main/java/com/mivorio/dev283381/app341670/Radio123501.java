/*
 * Runs the radio playlist screen: it lists the playlist, sends play, pause, stop, previous and
 * next to AudioService, toggles shuffle and repeat, and offers row actions for sharing, track
 * info, caching and sound settings. The playlist is either built in place from the track arrays or
 * loaded and expanded asynchronously by Radio123501_PlaylistManager, and refreshList then puts it
 * into the adapter. Service state comes back through broadcasts and through updateProgress, which
 * reposts progressRunnable every second while playing. Track info loads behind dialog 3 and shows
 * in dialog 2, and its fields, the title and the menu flags travel through the saved bundle.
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
 * List activity for the radio playlist. While started it binds to AudioService and registers
 * receivers for service, ringtone and playlist-manager broadcasts, dropping all of them in onStop.
 * The playlist itself is loaded, expanded and saved by Radio123501_PlaylistManager, and the
 * results come back through PlaylistManagerReceiver.
 */
public class Radio123501
        extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean firstRun = true;
    /**
     * Shared by every instance; onCreate uses it to resolve the "button_grid" value passed to
     * ActionBarHelper.setupActionBar.
     */
    private static ThemeResolver themeHelper = new ThemeResolver();
    /**
     * Found lazily by setTimeText, so it stays null until the first time update. updateProgress
     * schedules progressRunnable through this view's postDelayed, so no one-second updates are
     * scheduled while it is null. onStop does not clear it, unlike the title view and the seek
     * bar.
     */
    TextView timeCurrentView;
    /**
     * An instance of the local playlist
     */
    Playlist playlist;
    /**
     * The AudioService controlling this list.
     */
    AudioService audioService;
    /**
     * Set to true when the AudioService is bound.
     */
    boolean serviceConnected = false;
    boolean cacheBound;
    /**
     * An instance of the cache
     */
    AudioCacheService audioCacheService;
    /**
     * The content view of the track info dialog.
     */
    private View trackInfoView;
    /**
     * Offset added to list positions to get playlist indices.
     */
    private int listOffset;
    /**
     * These flags decide both which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them. With these initial values only the share entry is
     * offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Both connections hold this activity. The audio one is bound in onStart or playTrack and
     * unbound in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio123501AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio123501CacheServiceConnection(this);
    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers one only when the field is null, and onStop unregisters and nulls it. The null
     * test therefore serves as the registration flag, which keeps unregisterReceiver from being
     * called on a receiver that is not registered, a call that throws IllegalArgumentException.
     */
    private Radio123501AudioServiceReceiver audioServiceReceiver;
    private Radio123501SetRingtoneReceiver ringtoneReceiver;
    private Radio123501PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True while a bind request is outstanding, so onStart does not issue a second bindService.
     * onStop clears it only when the service was bound.
     */
    private boolean serviceBinding = false;
    /**
     * A handler which runs tasks on the main thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * A single toast is reused, so a quick series of status messages replaces the visible text
     * instead of queuing up toasts.
     */
    private Toast statusToast = null;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * The three transport buttons are found in onCreate so this activity can become their click
     * listener. updatePlayPauseButtons repeats the lookup for play and pause while those fields
     * are still null, but stop is looked up only in onCreate.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. onSaveInstanceState writes it under StatusText and
     * onCreate feeds it back through setTrackTitle, so the title survives recreation before any
     * service broadcast sets it again.
     */
    String statusText;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * When true, refreshList may start track 0 once the service is available. onCreate clears it
     * on every creation.
     */
    boolean needsSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChangePending;
    /**
     * List scroll state from the saved bundle. onResume applies it once and then drops it.
     */
    private Parcelable listState;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    /**
     * Null until the options menu exists, or when the refresh action was removed.
     * showRefreshProgress then defers through progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper for the value.
     */
    int themeId = -1;
    /**
     * Whether the options menu keeps the refresh action. It is saved in the bundle so recreation
     * keeps the same menu.
     */
    private boolean needRefreshAction;
    /**
     * Set when progress was requested before the refresh item existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean progressWhenReady;
    /**
     * True when the track arrays can be expanded by the playlist manager. Only then is the
     * playlist loaded, saved and refreshed through the manager.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareActionEnabled = false;
    /**
     * This flag is set to true to indicate we are showing the
     * track info dialog with the data from trackInfoTitle etc.
     */
    boolean showingTrackInfo;
    /**
     * The track info fields below survive recreation through onSaveInstanceState and onCreate.
     * onPrepareDialog shows them in dialog 2, hiding any section whose value is empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, captured only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Item whose info dialog 3 is loading. A non-null value after recreation makes onCreate accept
     * only a fresh playlist copy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    SeekBar seekBar;
    boolean blinkVisible = false;

    /**
     * An object used to fade the controls.
     */
    ControlsFader controlsFader =
            new ControlsFader(new Radio123501BlinkRunnable(this));
    /**
     * An object used to update the playback progress during playback.
     */
    Runnable progressRunnable = new Radio123501ProgressRunnable(this);
    /**
     * A background task that is cancelled when the activity stops.
     */
    private Radio123501CacheSyncTask cacheSyncTask;
    AudioCache pendingLoadTask;

    /**
     * Builds the "listening to" text for the given item.
     */
    private String describeNowPlaying(AudioItem item) {
        // Starting from "" means a null item still yields the "listening to" text, with an empty
        // name.
        String title = "";

        if (item != null) {
            title = item.getTitle();
            // A null or empty title takes the else branch at the bottom. There the URI becomes the
            // whole name, and description, album, artist and showsUri are all ignored.
            if (title != null && title.length() > 0) {
                // When extra details are present show them
                // in the form "Title (a, b, c)".
                String description = item.getDescription();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasDescription = (description != null)
                    && (description.length() > 0);
                boolean hasAlbum = (album != null)
                    && (album.length() > 0);
                boolean hasArtist = (artist != null)
                    && (artist.length() > 0);

                // Details are joined with commas in a fixed order, description then album then
                // artist, and any that are null or empty are skipped. Example: title T with no
                // description, album B and artist C gives T (B, C); a description D alone gives T
                // (D); none of the three leaves T with no brackets.
                if (hasDescription || hasAlbum || hasArtist) {
                    title += " (";

                    if (hasDescription) {
                        title += description;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                    } else if (hasArtist) {
                        title += artist;
                    }
                    title += ")";
                }
                // The URI is appended only when the item had a title; without one the URI already
                // is the text.
                if (item.showsUri()) {
                    // The space goes in only when something comes before the URI. Example: T (D)
                    // with a shown URI u becomes T (D) u.
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                String name = item.getUri();
                // An item with neither a title nor a URI ends with an empty name, just like a null
                // item.
                if (name != null && name.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }
        // getString puts the name into the listening_to format, so callers always receive the
        // formatted text and never the bare title.
        return getString(R.string.listening_to, title);
    }

    /**
     * Checks run in this order: external storage is mounted, a playlist exists, num is a valid
     * index with an item, the item is not a live stream, and a ringtone is not being set on a
     * phoneless device. Each failure shows a long toast. On success the work goes to
     * SetRingtoneService, whose result is broadcast to SetRingtoneReceiver. type must be one of
     * the three RingtoneManager types, because ringtoneTypeName throws for any other value on the
     * storage and live-stream paths.
     */
    private void setAsRingtone(int num, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // The local shadows the field. The folder put into the intent below comes from the
            // same instance that supplied the item.
            Playlist playlist = this.playlist;
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index leaves item null, so it is reported with a toast instead
                // of throwing.
                if (playlist.isValidIndex(num)) {
                    item = playlist.getItem(num);
                }
                if (item != null) {
                    // Live streams are refused for every sound type.
                    if (item.getTrackType().isLiveStream()) {
                        // Live streams are checked before telephony, so a live stream on a
                        // phoneless device gets the live-stream message rather than the ringtone
                        // one.
                        Toast.makeText(this,
                                getString(R.string
                                        .unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds pass
                        // this branch on a device without a phone.
                        Toast.makeText(this,
                                R.string
                                        .unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the sound type in one
                        // intent.
                        Intent svc
                                = new Intent(this,
                                SetRingtoneService.class);
                        // AudioItem is Parcelable, since onSaveInstanceState stores it with
                        // putParcelable, and that is what lets the whole item travel in this
                        // intent.
                        svc.putExtra(
                                "com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM",
                                item);
                        svc.putExtra(
                                "com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        svc.putExtra(
                                "com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(svc);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // The storage check runs first, so this message appears without storage even when the
            // index is invalid or the item is a live stream.
            Toast.makeText(this,
                    getString(R.string
                            .unable_to_set_no_external_storage,
                            ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist, accepting a copy
     * no older than maxExpiry milliseconds.
     */
    private void loadPlaylist(long maxExpiry) {
        // The action names the request and the explicit class picks the service, so startService
        // goes straight to Radio123501_PlaylistManager.
        Intent load =
                new Intent(
                        "com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Radio123501_PlaylistManager.class);

        // The same file name is written by savePlaylist and by expansion (SAVE_AFTER_EXPANDING),
        // so this reads back their output.
        String filename = "Radio123501_playlist.json";

        load.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                filename);
        // Callers pass 86400000 ms (24 × 60 × 60 × 1000, one day), or 0 while track info is shown
        // or pending. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; NOT_LOADED
        // falls back to expandPlaylist.
        load.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxExpiry);
        startService(load);
    }

    /**
     * Puts the current playlist into the list and restores its scroll position. A null list does
     * nothing. The first call creates the adapter; later calls only swap the playlist into it.
     */
    void refreshList(ListView list) {
        if (list != null) {
            // The adapter is created with whatever playlist is current, which may be null; later
            // calls swap in the current one through setPlaylist.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter =
                        new PlaylistAdapter(this,
                                playlist, R.layout.audio_list_row_radio123501);
                setListAdapter(adapter);
            } else {
                // Only refreshList sets an adapter, so it is always a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Keys written by savePlaybackPosition. With nothing saved, both default to 0 and the
            // list scrolls to the top.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);

                // setSelectionFromTop places row listIndex listTop pixels below the list's top
                // edge. A negative saved offset therefore scrolls that row partly out of view, as
                // it was when saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The sync needs a bound service. Without one the flag stays set, so a later refresh
            // after binding can still do it.
            if (needsSync && playlist != null) {
                if (audioService != null) {
                    // isInList matters only for a service that has a current track; an idle
                    // service starts track 0 whatever playlist it holds.
                    boolean isInList =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    // Track 0 starts when the service is idle, or when the service has a track
                    // of a playlist that doesn't match this one.
                    if (audioService.isIdle()
                            || (audioService.hasCurrentTrack()
                            && !isInList)) {
                        playTrack(0);
                    }
                    // Once a bound service has been checked, the sync is finished whether or not
                    // track 0 was started, so later refreshes never restart playback by
                    // themselves.
                    needsSync = false;
                }
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist. It then persists the
     * mode by enum name under PLAYLIST_MODE and shows status as a toast when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String status) {
        // The local playlist and the service's playlist can be different objects. The service's
        // playlist gets the mode even when it is not this screen's list, so the toggle also
        // applies to whatever the service is playing. When both are the same object, the mode is
        // simply set twice.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist ourPlaylist = null;
        if (audioService != null) {
            ourPlaylist = audioService.getPlaylist();
        }
        if (ourPlaylist != null) {
            ourPlaylist.setPlaylistMode(mode);
        }

        // This preferences file is shared with setRepeatMode. commit writes synchronously before
        // the toast.
        SharedPreferences props =
                getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity",
                        MODE_PRIVATE);
        if (props != null) {
            SharedPreferences.Editor editor = props.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showStatus(status);
        }

    }

    /**
     * Same pattern as setPlaylistMode: the service and the local playlist get the mode, which is
     * then stored under REPEAT_MODE and announced when status is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String status) {
        // Unlike setPlaylistMode, the service gets the mode through its own setRepeatMode rather
        // than through its playlist, and this happens before the local playlist is updated.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences props =
                getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity",
                        MODE_PRIVATE);
        if (props != null) {
            SharedPreferences.Editor editor = props.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showStatus(status);
        }
    }

    /**
     * Null or empty status shows nothing.
     */
    private void showStatus(String status) {
        if (status != null && status.length() > 0) {
            // The toast is created on first use with empty text, and setText fills in the message
            // before each show.
            if (statusToast == null) {
                statusToast =
                        android.widget.Toast.makeText(
                                this,
                                "",
                                android.widget.Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. The buttons are looked up lazily, so a missing
     * view is simply skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only when the service is playing this activity's playlist. Playback of
        // another list leaves the play button showing.
        if (isPlaying) {
            isPlaying = isCurrentPlaylistPlaying();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when the given item already has a cached file.
     */
    boolean isCachedLocally(String uri) {
        // The checks short-circuit in order, so getFilePath runs only with a bound cache service
        // and a non-empty URI. Without the service the answer is false even when the file is on
        // disk. The disk is checked on every call; nothing is remembered.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Send intents to the service to start playing the item specified.
     *
     * @param which - the item to play
     */
    private void playTrack(int which) {
        Playlist ourPlaylist = playlist;
        ListAdapter listAdapter = getListAdapter();
        AudioItem item = null;

        // The index is set before the service takes the playlist, so the service starts from the
        // chosen track.
        if (ourPlaylist != null) {
            ourPlaylist.setCurrentIndex(which);
        }

        item = (AudioItem) listAdapter.getItem(which);

        // With no bound service, or no item at which, nothing is sent and no bind is attempted,
        // but the playlist index set above stays changed.
        if (item != null && audioService != null) {
            // The service is given this activity's own playlist object, whose current index was
            // just set, and notifyPlaylistChanged tells it so before the play intent arrives.
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // An explicit selection turns auto-resume off before the play intent goes out.
            audioService.setAutoPlay(false);
            // The play action string and the class both come from the bound service, so the intent
            // targets whatever class the bound instance is.
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());

            intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", which);

            startService(intent);

            // Clearing the cached view makes updateProgress set the title again, because it
            // only writes the title when this view is null.
            trackTitleView = null;
            // The same play intent is used for binding when not yet bound. Otherwise the UI is
            // refreshed right away.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service, keeping the current
     * track selected where it can be found in the new list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no service playlist, nothing is matched and the new list is just handed over.
            if (servicePlaylist != null) {
                Playlist.getMatchThreshold();
                // When the service already holds this activity's playlist instance, the index is
                // not remapped.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playing some other list keeps its own playlist; nothing is handed
                    // over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // Returning here leaves both the service and newPlaylist untouched,
                        // including newPlaylist's player state.
                        return;
                    }
                    // Find the playing item in the new list, first by
                    // item and then by its URI.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is reused only while it still points at the playing
                    // item. Otherwise the item is looked up in the new list, first directly and
                    // then by URI. The result is -1 when it is not found or nothing is playing.
                    if (currentTrack == -1
                            || !AudioItem.areEqual(
                            servicePlaylist.getItem(currentTrack),
                            audioService.getCurrentItem())) {
                        // Example: the service's index is 4, but the item playing now sits at
                        // index 6 of the new list. areEqual fails for index 4, indexOf finds the
                        // item at 6, and newPlaylist's current index becomes 6. When areEqual
                        // holds, the old index itself is applied to the new list. When indexOf and
                        // indexOfUri both give -1, the new list keeps its own index.
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            currentTrack = newPlaylist.indexOf(current);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copying the player state lets the rows show the same playing or paused state as
                // the service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Reached when the service had no playlist, when it already held this activity's
            // playlist instance, or when it held the same playlist as newPlaylist; only the
            // other-list case returned before this.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * The view is looked up lazily; when it is absent the time is dropped.
     */
    void setTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /** Shows the paused state of this playlist: the play button and the blinking time. */
    void restorePausedState() {
        // The play button is shown without asking the service, because updatePlayPauseButtons
        // consults the playlist only when told the state is playing.
        updatePlayPauseButtons(false);
        if (controlsFader != null) {
            controlsFader.startBlinking();
        }
    }

    /** Starts bringing the list's cache states in line with the cache service and the player. */
    void restoreCacheState() {
        // Any running task is cancelled first, so only the newest task is referenced and can later
        // be cancelled by clearCacheState or onStop.
        clearCacheState();
        cacheSyncTask = new Radio123501CacheSyncTask();
        // The activity reference is assigned after construction and before execute, because the
        // task takes no constructor arguments.
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /** Cancels the cache state task, which needs the cache service. */
    void clearCacheState() {
        if (cacheSyncTask != null) {
            // Dropping the reference after cancel tells the next restoreCacheState or onStop that
            // no task is pending.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
    }

    /** Forgets the track info task and its item once it has finished or been cancelled. */
    void clearTrackInfoTask() {
        // Only forgets the references. A still-running task is cancelled in onDestroy, not here.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result = "";
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return result;
    }

    /**
     * statusText and the view get the same value. A null title stays null in statusText, and the
     * TextView shows null as empty text.
     */
    void setTrackTitle(String title) {
        // Recorded even when the view is missing, so the text still reaches the saved bundle.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Retrieve and expand the (unexpanded) playlist from the track list
     * of titles etc in Radio123501_track_files etc
     * (the XML array names).
     */
    final void expandPlaylist() {
        // The application context builds this intent, while loadPlaylist and savePlaylist use the
        // activity; all of them resolve the same manager component.
        Intent expand =
                new Intent(
                        "com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Radio123501_PlaylistManager.class);

        // Same path that onCreate uses for a playlist that cannot be expanded.
        String [] playlistFiles = new String[]{
            "Radio123501/radio_playlist_341670_283381_123501"
        };
        // Unlike the in-place build in onCreate, no setTracks call is made here. The track arrays
        // go to the manager as resource ids below, and the EXPAND action handles them there.
        PlaylistExpander expander =
                new PlaylistExpander(this);
        PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
        // The current mode is carried over, so a refresh keeps shuffle as it was, while repeat
        // always restarts at OFF.
        PlaylistMode mode = currentPlaylistMode();
        Playlist newPlaylist =
                expander
                        .setFolder(playlistFiles[0])
                        .setLoadMode(loadMode)
                        .setPlaylistMode(mode)
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName())
                        .build();

        // newPlaylist is the Playlist derived from the unexpanded data, NOT
        // the cache!

        if (newPlaylist != null) {
            // The playlist reaches the manager through this static setter rather than through the
            // intent, so it must be set before startService.
            Radio123501_PlaylistManager.setPlaylist(newPlaylist);

            expand.putExtra(
                    "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123501_track_files);
            expand.putExtra(
                    "com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123501_track_titles);
            expand.putExtra(
                    "com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123501_track_descriptions);
            expand.putExtra(
                    "com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123501_track_types);
            expand.putExtra(
                    "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                    "Radio123501_playlist.json");
            // Saving after expansion writes the file that loadPlaylist reads next time.
            expand.putExtra(
                    "com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expand);

            // The spinner is requested only after the expansion has actually been started; the
            // failure branch below shows a toast and no spinner.
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // On failure the list is refreshed with the playlist it already has.
            refreshList(getListView());
        }
    }

    /**
     * Mode used when building or reloading a playlist and when toggling shuffle from the controls.
     */
    final PlaylistMode currentPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Sources in order: the local playlist, then the service's mode, then SEQUENTIAL when
            // neither exists.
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
     * Stores the first visible row and its pixel offset for refreshList, plus the player state and
     * current track. Example: row 5 scrolled 12 px up gives listIndex 5, listTop -12. An empty
     * list stores top 0.
     */
    private void savePlaybackPosition() {
        // getFirstVisiblePosition gives an adapter position, the same kind of value
        // setSelectionFromTop takes back in refreshList.
        int index = getListView().getFirstVisiblePosition();
        int top = 0;

        View v = getListView().getChildAt(0);

        top = (v == null) ? 0 : v.getTop();

        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // Without a playlist only the scroll keys are written, and any playerState and
                // currentTrack saved earlier stay as they were.
                if (playlist != null) {
                    String which = playlist.getPlayerState().name();
                    editor.putString("playerState", which);

                    // A playlist with no current item gives -1, which is stored as is.
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }
                // commit writes synchronously, so the values are stored before onPause or the
                // refresh action goes on.
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist matches this one. Transport buttons and
     * service broadcasts use this to decide whether they apply here.
     */
    final boolean isCurrentPlaylistPlaying() {
        boolean result = false;

        if (audioService != null
                && playlist != null) {
            // The service's player state is not consulted, so a paused or stopped service that
            // holds this playlist also gives true; isSamePlaylist decides alone.
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Defaults to true when no TelephonyManager is returned. Only PHONE_TYPE_NONE counts as no
     * telephony.
     */
    private boolean hasTelephony() {
        boolean result = true;

        TelephonyManager telephony =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (telephony != null) {
            result = (telephony.getPhoneType()
                    != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Text comes from the first source available: the service's now-playing text (ignoring the
     * no_track placeholder) plus the URI when the item asks for it; then the local current item;
     * then the app title.
     */
    private Intent createShareIntent() {
        String title = "";

        // The service's text wins whenever it has a current track, even a track from another
        // playlist. The local playlist is used only when the service has none.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String audioTitle;
            audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null
                    && audioTitle.length() > 0
                    && !audioTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to,
                        audioTitle);
            }
            // The URI is added even when the now-playing text was empty or was the placeholder, so
            // such a stream shares just its URI.
            AudioItem streamInfo = audioService.getCurrentItem();
            if (streamInfo != null && streamInfo.showsUri()) {
                if (title.length() > 0) {
                    title = title + " ";
                }
                title += streamInfo.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // An index of -1 means no current item, so describeNowPlaying is not called then and
            // the fallback below applies.
            title = describeNowPlaying(playlist.getCurrentItem());
        }

        // Falls back to the action bar title when neither the service nor the playlist produced
        // any text.
        if (title.length() == 0) {
            title = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }

        // The intent is returned without being started. onOptionsItemSelected starts it, and
        // onCreateOptionsMenu hands it to the share provider.
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, title);

        return result;
    }

    /**
     * Before the options menu exists, the request is only remembered. onCreateOptionsMenu replays
     * it, and it survives recreation through the bundle.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The progress layout becomes the item's action view in place of its icon, and the
            // pending request is marked as served.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears the pending flag, so a later menu creation does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // setActionView(null) returns the item to its plain icon.
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Acts only while the service is playing this activity's playlist.
     */
    final void updateProgress() {
        if (audioService != null && isCurrentPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the cached view was dropped (onStop, playTrack).
                // Otherwise a title set by a broadcast is left alone.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int where = audioService.getCurrentPosition();
                // -1 means no position yet and is shown as 0:00.
                if (where != -1) {
                    setTimeText(TimeFormatter.format(where));
                } else {
                    setTimeText("0:00");
                }
                // Only a playing service schedules the next update, 1000 ms (one second) later. A
                // paused or stopped service ends the updates until something calls updateProgress
                // again.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // The progress update is posted on the time view, so it is scheduled only
                        // when that view has been found.
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                // A service without a current track still has its time reset to 0:00, but the
                // title is not touched.
                setTimeText("0:00");
            }

            // Read separately because the buttons are updated even when the service has no current
            // track.
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter before the SAVE intent,
     * then writes it to the JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent save = new Intent(
                "com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.action.SAVE",
                null,
                this,
                Radio123501_PlaylistManager.class);

        save.putExtra(
                "com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                "Radio123501_playlist.json");

        Radio123501_PlaylistManager.setPlaylist(playlist);

        startService(save);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Tracking is told before super.onBackPressed, whose default handling finishes the
        // activity.
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop need a bound service and do nothing without one. Previous and next go
     * through the service only when it is playing this playlist. Otherwise they move the local
     * index and redraw the rows.
     */
    @Override
    public void onClick(
            View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands the service this activity's playlist first, replacing any
                    // other list it held; unlike previous and next, it does not ask
                    // isCurrentPlaylistPlaying.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent svc = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // With no playlist, track 0 is requested. PLAYER_TYPE 3 is the same value
                    // onStart binds with.
                    svc.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX",
                            (playlist != null
                                    ? playlist.getCurrentIndex() : 0));
                    svc.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    startService(svc);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop are sent whatever playlist the service holds, so they also
                    // act on another list's playback.
                    Intent svc = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                // isCurrentPlaylistPlaying being true implies audioService is non-null.
                if (isCurrentPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles relative to currentPlaylistMode, the playlist's mode when there is one.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                // The current repeat mode is the playlist's (OFF without one), and
                // each tap moves on to the next mode.
                String message = null;
                // Example: ONE_TRACK moves on to ALL_TRACKS with the repeating_all_songs message.
                // With no playlist the cycle starts from OFF, so the first tap then always picks
                // ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        message = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        message = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        message = getString(R.string.repeat_is_off);
                        break;
                }
                setRepeatMode(repeatMode, message);
            }
        }
    }

    /**
     * Item ids carry the list position (set in onCreateContextMenu) and group ids select the
     * action. An id of -1 and unknown groups fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(
            android.view.MenuItem item) {
        boolean handled;

        final int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();

            // Adding listOffset turns a list position into a playlist index, the same mapping
            // onCreateContextMenu uses.
            int realPosition = position + listOffset;

            // Group ids: 1 to 3 set sounds, 4 shares, 6 shows track info, 11 and 12 download, 13
            // cancels a download, 14 and 15 play, 16 and 17 pause and stop, 18 marks as played,
            // and 19 deletes the cached file. onCreateContextMenu adds only groups 1, 2, 3, 4 and
            // 6.
            switch (groupId) {
                case 1: // set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(realPosition,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(realPosition,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(realPosition,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        Intent share = null;

                        // Only the local playlist is consulted for sharing, not the service, so
                        // the text describes the chosen row even while another track plays.
                        Playlist ourPlaylist = playlist;
                        if (ourPlaylist != null) {
                            AudioItem selected =
                                    ourPlaylist.getItem(realPosition);
                            if (selected != null) {
                                String title = describeNowPlaying(selected);

                                // The fallback uses the action bar title, as createShareIntent
                                // does.
                                if (title.length() == 0) {
                                    title = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        // share stays null after either error toast, so no share activity is
                        // started.
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case 6: { // track info
                    if (playlist != null) {
                        AudioItem theTrackLoadedOrLoading =
                                playlist.getItem(realPosition);

                        if (theTrackLoadedOrLoading != null) {
                            theTrackLoadedOrLoading.getTrackType().isLiveStream();
                            // onSaveInstanceState writes this field under GettingTrackInfo while
                            // the load runs.
                            pendingTrackInfoItem = theTrackLoadedOrLoading;
                            // Dialog 3 shows progress, and its onPrepareDialog starts loading
                            // pendingTrackInfoItem.
                            showDialog(3);
                        }
                    }
                }
                break;

                case 11: { // download to the cache and play
                    if (playlist != null) {
                        AudioItem caching =
                                playlist.getItem(realPosition);
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly; otherwise a DOWNLOAD intent starts it.
                        if (caching != null && caching.isDownloadable()
                                && !caching.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(
                                        caching.getUri(), false, true);
                            } else {
                                // Send a message to the AudioCacheService to
                                // download the file asynchronously.
                                Intent download =
                                        new Intent(
                                                "com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                download.putExtra(
                                        "com.mivorio.dev283381.app341670.extra.FROM_URI",
                                        caching.getUri());
                                // Autoplay is true for group 11 and false for group 12, matching
                                // the last argument of the direct call.
                                download.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                                startService(download);
                            }
                        }
                    }
                }
                break;
                case 12: { // download to the cache only
                    if (playlist != null) {
                        AudioItem caching =
                                playlist.getItem(realPosition);
                        if (caching != null && caching.isDownloadable()
                                && !caching.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(
                                        caching.getUri(), false, false);
                            } else {
                                // Send a message to the AudioCacheService to
                                // download the file asynchronously.
                                Intent download =
                                        new Intent(
                                                "com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                download.putExtra(
                                        "com.mivorio.dev283381.app341670.extra.FROM_URI",
                                        caching.getUri());
                                download.putExtra(
                                        "com.mivorio.dev283381.app341670.extra.AUTOPLAY",
                                        false);
                                startService(download);
                            }
                        }
                    }
                }
                break;

                case 13: // cancel download
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem stopping = playlist.getItem(realPosition);
                        if (stopping != null) {
                            audioCacheService.cancelDownload(stopping.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both start the selected track.
                case 14:
                    playTrack(realPosition);
                    break;

                case 15:
                    playTrack(realPosition);
                    break;

                case 16: // pause
                    // Pause and stop act only when the selected row is the current item of the
                    // playlist the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(realPosition)) {
                        // notifyPlaylistChanged and setAutoPlay(false) come before the pause
                        // intent, the same preamble playTrack uses before playing.
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent svc = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(svc);
                    }
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(realPosition)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent svc = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(svc);
                    }
                    break;

                case 18: { // mark as played
                    // Saved progress is reset to 0 through the cache service. When the row is the
                    // service's current item, the player position is reset too. Rows are redrawn
                    // only when something was reset.
                    if (audioService != null && playlist != null) {
                        boolean refreshList;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(realPosition)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemKey(realPosition), 0);
                            }
                            refreshList = true;
                        } else if (audioCacheService != null) {
                            // A row that is not the service's current item only has its saved
                            // progress reset; playback is left alone.
                            audioCacheService.setProgress(playlist.getItemKey(realPosition), 0);
                            refreshList = true;
                        } else {
                            refreshList = false;
                        }

                        if (refreshList) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                case 19: { // delete the cached file
                    if (playlist != null) {
                        AudioItem deleting = playlist.getItem(realPosition);
                        if (deleting != null) {
                            if (audioCacheService != null) {
                                // A bound cache service deletes directly. Otherwise a DELETE
                                // intent starts AudioCacheService to do it, mirroring the download
                                // cases.
                                audioCacheService.deleteCachedFile(deleting.getUri());
                            } else {
                                Intent delete =
                                        new Intent(
                                                "com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                delete.putExtra(
                                        "com.mivorio.dev283381.app341670.extra.FROM_URI",
                                        deleting.getUri());
                                startService(delete);
                            }
                        }
                    }
                }
                break;

                default:
                    // Returns at once, skipping handled = true, so unknown groups report the
                    // superclass result.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Order: inflate the controls stub, wire the buttons, configure the action bar and context
     * menu, and restore bundle state. Then load, wait for, or build the playlist, and finally
     * record the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the stub lookup and before getListView, which both search
        // it.
        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            // The stub is pointed at radio_controls before inflate, so that layout takes the
            // stub's place in the view hierarchy.
            controls.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps its own root id.
            controls.setInflatedId(View.NO_ID);
            View newView = controls.inflate();
            // When inflation yields no view the stub is hidden. Otherwise only the title's colour
            // is changed here.
            if (newView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView button = (TextView) newView.findViewById(R.id.track_title);
                if (button != null) {
                    // A colour that fails to parse is ignored, and the layout's colour stays.
                    try {
                        button.setTextColor(
                                ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The fields are null on a fresh instance, so these lookups always run here. Making this
        // activity the listener routes taps on the three buttons to onClick.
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

        // Resolved before the action bar setup below, which needs it, and before any share text
        // falls back to the action bar title.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();

        // Long presses on list rows now open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB: alpha 0x7F (127 of 255, about 50%) over dark grey.
            background.setBackgroundColor(0x7F333333);
        }

        // recreating becomes true when the bundle shows the info dialog open or a load pending;
        // its only use is to shorten the playlist age limit below.
        boolean recreating = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem
                    = savedInstanceState.getParcelable("GettingTrackInfo");
            // Recreating when the info dialog was showing or an info load was under way.
            recreating = (showingTrackInfo);
            if (pendingTrackInfoItem != null) {
                recreating = true;
            }

            // A key saved as null, or absent, reads back as null, and onPrepareDialog then hides
            // that section of the info dialog.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription
                    = savedInstanceState.getString("TrackInfoDescription");
            // The scroll defaults to 0 when the key is absent, because onSaveInstanceState writes
            // it only while the info dialog is showing.
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            // The restored status text is put straight back into the title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared after the bundle restore, so the refreshList call below cannot start track 0.
        needsSync = false;

        // When the manager is already busy (for example after rotation), nothing is restarted; its
        // broadcast delivers the playlist.
        if (!Radio123501_PlaylistManager.isLoadingOrExpanding(this)) {
            // The answer picks the path: a manager load, which the receiver turns into an
            // expansion on a miss, or a playlist built right here.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio123501_track_types,
                    R.array.Radio123501_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // While track info is shown or pending only a fresh copy is
                // accepted; otherwise a saved copy up to a day old will do.
                long maxAgeMillis = 86400000;
                if (showingTrackInfo || recreating) {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Arrays that cannot be expanded are built into the full playlist here and shown
                // right away.
                playlist = new PlaylistExpander(this)
                        .setFolder(
                                "Radio123501/radio_playlist_341670_283381_123501")
                        .setTracks(
                                this,
                        R.array.Radio123501_track_files,
                        R.array.Radio123501_track_titles,
                        R.array.Radio123501_track_descriptions,
                        R.array.Radio123501_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(this.getClass().getName())
                    .build();


                // This path fills the list before onCreate returns. playlistExpandable is false
                // here, so onStop and onRestart leave this playlist out of saving and reloading.
                refreshList(list);
            }
        } else {
            // After recreation the flags restored from the bundle are kept; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio123501_track_types,
                        R.array.Radio123501_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the spinner when an expansion is still running.
            if (Radio123501_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // All the media is in the STREAM_MUSIC category
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);

        AppInitializer.initialize(this);

        WindowManager wm =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // getRotation returns one of the Surface.ROTATION_ constants, which is what rotation holds
        // from here on.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Items use the raw list position as their id, and onContextItemSelected adds listOffset
     * again. Nothing is added for an invalid index. The ringtone entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);

        // The cast holds because the context menu is registered only on the ListView.
        AdapterView.AdapterContextMenuInfo cmInfo =
                (AdapterView.AdapterContextMenuInfo) info;

        int position = cmInfo.position + listOffset;

        Playlist ourPlaylist = playlist;
        if (ourPlaylist != null && ourPlaylist.isValidIndex(position)) {
            AudioItem track = ourPlaylist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // Track info is offered only for a row that has an item, and the header then shows
                // that track's title.
                menu.add(6, cmInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1,
                        cmInfo.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        cmInfo.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3,
                        cmInfo.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4,
                        cmInfo.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Ids: 0 comes from DialogFactory, 2 shows track info and 3 shows loading progress. The
     * content of 2 is filled and the load for 3 is started in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;
            case 2: // track info
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Managed dialogs are created once per id, so this view is inflated once and
                // onPrepareDialog refills it on every show.
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new Radio123501ClickFlagListener(this))
                        .setOnCancelListener(new Radio123501CancelFlagListener(this))
                        .create();
                break;
            case 3: { // loading track info
                // Built only the first time. Each later showDialog(3) reuses it and only reruns
                // onPrepareDialog, which starts the next load.
                ProgressDialog progress = new ProgressDialog(this);
                result = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new Radio123501CancelTaskListener(this));
            }
            break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Share is removed unless shareActionEnabled is set. Refresh is kept only when
     * needRefreshAction is set; otherwise refreshMenuItem is nulled so the progress calls skip the
     * removed item.
     */
    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        boolean result;
        MenuInflater inflater = getSupportMenuInflater();
        // The list menu is inflated first and default_options_menu after it into the same menu,
        // and the refresh item is looked up only once both are in.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, so the provider shares what was playing
                    // when the menu was created.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a progress request made before the menu existed.
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    /**
     * Cancels the info load and drops the service and album art references, so they are not kept
     * by the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        // With audioService null, any later isCurrentPlaylistPlaying or updateProgress call does
        // nothing.
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(
            ListView l,
            View v,
            int position,
            long id) {
        // listOffset turns the row into a playlist index, the same shift the context menu applies.
        int where = position + listOffset;
        // Negative indexes are ignored.
        if (where >= 0) {
            playTrack(where);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {

        // handled stays false for any item not listed, which sends it on to ActionBarHelper and
        // then to the superclass.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop is sent whatever playlist the service holds, and the item counts as handled
                // even without a service.
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(svc);
                }
                handled = true;
                break;

            case R.id.refresh:
                handled = true;
                // The scroll position is saved first, so refreshList can restore it after the
                // reload.
                savePlaybackPosition();
                expandPlaylist();
                break;

            case R.id.share:
                handled = true;
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                // handled stays false for shuffle, so ActionBarHelper and the superclass still see
                // the item.
                handled = false;
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                handled = false;
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat choices are handled only when a playlist exists; otherwise they fall
                // through to ActionBarHelper.
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track:
                // The item is always answered with the no_current_track toast, whatever is
                // playing.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        // The superclass sees the item only when neither the switch nor ActionBarHelper handled
        // it.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);

        super.onPause();

        // Saved on every pause so refreshList can restore the scroll position.
        savePlaybackPosition();

        configChangePending = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section's heading, rule and text are shown together, or hidden together when the
        // value is null or empty. A missing title shows track_has_no_title instead.
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set, so dialog 2 shown without loaded
            // info keeps whatever it displayed before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View rule = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                rule = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                rule = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                rule = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                rule = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted only when a description is shown; dialogs
                        // without one are not scrolled here.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted rather than run now, so the scroll is applied after the
                            // dialog content has been laid out.
                            scroller.post(new Radio123501ScrollRunnable(this, scroller));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Start loading the info of the pending track.
            AudioItem item =
                    pendingTrackInfoItem;

            // The loader depends on the item: live streams use AsyncTrackInfoLoad, assets use
            // AssetLoadTask on a file descriptor, and anything else uses RemoteLoadTask on the
            // URI.
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;

                    Radio123501StreamInfoCallback callback =
                            new Radio123501StreamInfoCallback(this, item);

                    AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(callback);

                    // Kept in trackInfoTask so onDestroy can cancel it.
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackInfoItem = item;
                    Radio123501TrackInfoCallback callback =
                            new Radio123501TrackInfoCallback(
                                    this,
                                    item);

                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);

                        trackInfoTask = assetTask;

                        try {
                            String filename = item.getUri();
                            // Without a playlist yet, the folder every playlist here is built with
                            // is used.
                            String pathInAssets = (playlist != null)
                                    ? playlist.getFolder()
                                    : "Radio123501/radio_playlist_341670_283381_123501";

                            // Example: folder "Radio123501" and URI "a.mp3" open
                            // "Radio123501/a.mp3". An empty folder opens the URI as is.
                            if (pathInAssets != null
                                    && !"".equals(pathInAssets)) {
                                filename = pathInAssets + "/" + filename;
                            }

                            AssetFileDescriptor afd;
                            // openFd works only for assets stored uncompressed in the package. A
                            // compressed one throws an IOException and takes the catch path below.
                            afd = getAssets().openFd(filename);

                            // The task receives the open descriptor, not the name, so the asset is
                            // already open when it starts.
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            // When the asset can't be opened, the load state is cleared and the
                            // info is shown from the item alone.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            // Posted rather than run inline, so the item-only info is shown after
                            // onPrepareDialog returns.
                            if (uiHandler != null) {
                                uiHandler.post(
                                        new Radio123501ShowTrackInfoRunnable(
                                                this, item));
                            }
                        }
                    } else {
                        RemoteLoadTask remoteTask = new RemoteLoadTask(callback);

                        // Kept like the other load tasks, so onDestroy can cancel it.
                        trackInfoTask = remoteTask;

                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // No pending item, such as after an incomplete restore, shows the error instead.
                if (uiHandler != null) {
                    uiHandler.post(new Radio123501TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(
            Menu menu) {
        boolean result;

        result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-syncs an expandable playlist with the manager. EXPANDED expands again, SAVED reloads
        // a copy up to a day (86400000 ms) old, and other statuses do nothing.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();
            // Checked only on restart; a first start relies on onCreate, which has already loaded
            // or expanded.
            PlaylistStatus stat =
                    Radio123501_PlaylistManager.getStatus(this);

            if (stat == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (stat == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore ListView state -- where the scrolling was before any
        // configuration change.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's current scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AnalyticsTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause clears this flag.
        configChangePending = true;
        // No object of its own is retained; the superclass result is returned unchanged.
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys written here must match those read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        // listState is also kept in the field, so a resume without recreation, such as a return
        // from the background, applies this same scroll state once.
        outState.putParcelable("listState", listState);

        // Written only while a load is pending, so onCreate reads null otherwise.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo",
                    pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is captured only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            // Store the position into trackInfoScrollY
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                // getScrollY gives the pixel offset that onCreate reads back into
                // trackInfoScrollY.
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Strings are written even when null, so onCreate reads them back as null.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds once, guarded by serviceConnected and serviceBinding, and registers each receiver only if
     * it is not already registered. onStop undoes both. The final refresh does nothing until the
     * service is bound.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;

            // PLAYER_TYPE 3 is the same value the play button sends.
            Intent svc = new Intent("com.mivorio.dev283381.app341670.audio.action.START",
                    null, this, AudioService.class);

            svc.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);

            // BIND_AUTO_CREATE creates the service if it is not running, and
            // audioServiceConnection then receives it.
            bindService(svc, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123501AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123501SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio123501PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateProgress();
    }

    /**
     * Saves unless the manager is already saving or expanding, since expansion saves by itself.
     * Then it cancels work, unbinds and unregisters, so no broadcast reaches a stopped activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable
                && !Radio123501_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next updateProgress rewrite the title. The
        // Stopped broadcast looks the seek bar up again.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressWhenReady, so a spinner is not replayed after restart.
        hideRefreshProgress();
        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
