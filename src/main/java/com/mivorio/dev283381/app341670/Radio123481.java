/*
 * Runs a list screen for a radio playlist that plays through a bound audio service. onCreate
 * builds the controls and then gets the playlist. An expandable one is loaded through the playlist
 * manager service, which replies by broadcast to PlaylistManagerReceiver; a fixed one is built
 * from resource arrays at once. onStart binds the audio service and registers three receivers, and
 * onStop undoes both and saves the playlist. The receivers change the UI through package-private
 * fields such as playlist, audioService, seekBar and statusText. Clicks, list taps and the context
 * menu send play, pause, stop and cache intents to the services.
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

public class Radio123481 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sDebugEnabled = true;
    /**
     * Resolves the button_grid resource that onCreate passes to the action bar setup.
     */
    private static ThemeResolver sButtonGridHelper = new ThemeResolver();
    /**
     * Last text given to setTrackTitle. It is kept in the instance state, and the receivers
     * compare it with the no_track string.
     */
    String statusText;
    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it when a load or expansion
     * finishes, and it is compared with the service's playlist to decide whether this screen is
     * the one playing.
     */
    Playlist playlist;
    /**
     * Values shown by the track info dialog (id 2) in onPrepareDialog. They are carried across
     * recreation through the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog. It is captured in onSaveInstanceState and set back
     * to 0 by resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * Null until the service connection fills it in, and null again after onDestroy.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * The running track info load and the item it belongs to. pendingTrackItem is saved in the
     * instance state, so a recreated screen knows a load was under way.
     */
    TrackInfoTask trackInfoTask;
    AudioItem pendingTrackItem;
    /**
     * While true, updateListAdapter may start track 0 on the service. The flag is cleared there
     * once both the playlist and the service exist.
     */
    boolean needsPlaylistSync;
    SeekBar seekBar;
    boolean needsPlaybackRefresh;

    /**
     * Created during construction on the main thread; onPrepareDialog uses it to post dialog
     * follow-ups.
     */
    private final Handler uiHandler = new Handler();
    private View trackInfoView;
    /**
     * True when the track arrays need expanding by the manager. It decides between loading and
     * building the playlist directly, and it is saved in the instance state.
     */
    private boolean playlistExpandable;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again by onPause.
     */
    private boolean retainingConfiguration;
    /**
     * At most one cache sync task runs at a time; it is cancelled by clearCacheState and by
     * onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * The refresh action item. It is null before onCreateOptionsMenu runs and when the menu has no
     * refresh item, so showRefreshProgress may have to defer.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while the track info dialog is showing. It is saved across recreation, and it forces a
     * reload with age 0 in onCreate.
     */
    boolean showingTrackInfo;
    AudioCache pendingCallback;
    /**
     * A spinner request made before the menu existed. It is saved as StartProgressWhenActionReady
     * and honoured in onCreateOptionsMenu.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps its refresh item; it is true for expandable playlists.
     */
    private boolean needsRefreshAction;
    /**
     * Added to a list position to get the playlist index, in clicks and in the context menu.
     */
    private int listOffset;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView albumArtView;
    /**
     * -1 means the theme has not been read yet; onCreate reads it from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Default play mode, read from the preferences in onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a fast run of mode changes replaces the text instead of
     * queuing new toasts.
     */
    private Toast toast = null;
    TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * serviceConnected is set by the connection callback. serviceBinding marks a bind in progress,
     * so onStart does not bind a second time.
     */
    boolean serviceConnected = false;
    boolean cacheBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection audioServiceConnection = new Radio123481AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio123481CacheServiceConnection(this);
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Feature switches for the context menu. With these values only sharing is offered, and the
     * share action provider is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable savedListState;
    boolean blinkVisible = false;

    /**
     * The fader blinks the time view while the player is paused. progressUpdater is posted one
     * second ahead by refreshPlaybackUi while the player is playing.
     */
    ControlsFader controlsFader = new ControlsFader(new ToggleVisibilityTask(this));
    Runnable progressUpdater = new ProgressUpdateTask(this);

    private String buildNowPlayingText(AudioItem audioItem) {
        // With a title, the text is the title, then any of artist, album and year in parentheses
        // joined by commas, then the URI if the item shows it. Without a title, it is the URI
        // alone. For example, title Song, artist A, no album and year 1999 give Song (A, 1999).
        // The result always goes through the listening_to format, even for a null item.
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                nowPlayingText = title;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlayingText += " (";
                    if (haveArtist) {
                        nowPlayingText += artist;
                        if (haveAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                // The URI follows after a space, but only for items that show their URI.
                if (audioItem.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                // An untitled item falls back to its URI. If that is empty too, listening_to gets
                // an empty argument.
                String filename = audioItem.getUri();
                if (filename != null && filename.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    private void setAsRingtone(int index, int ringtoneType) {
        // Checks run in this order: external storage, a playlist, a valid index with an item, not
        // a live stream, and telephony for the ringtone type. Only when all pass is
        // SetRingtoneService started with the item, the playlist folder and the type. Each failure
        // shows a long toast. ringtoneType must be one of the three RingtoneManager types, because
        // getTypeLabel throws for anything else.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String typeLabel = getTypeLabel(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeLabel = getTypeLabel(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillisecs) {
        // Asks the playlist manager to load the saved JSON playlist, with maxAgeMillisecs as the
        // age limit. onCreate passes 0 or 24 hours, and onRestart passes 24 hours. The outcome
        // comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.LOAD", null,
                this, Radio123481_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123481_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    void updateListAdapter(ListView listView) {
        // Nothing happens for a null list view. The first call creates the PlaylistAdapter; later
        // calls only swap in the current playlist.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123481));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Restore the saved list position
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // These values are written by saveListPosition, and both default to 0, which is
                // the top of the list.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // The activity's own list is scrolled, whatever view was passed in.
                ListView alternateListView = getListView();
                alternateListView.setSelectionFromTop(listIndex, listTop);
            }
            // Synchronize with playback service
            if (needsPlaylistSync) {
                if (playlist != null && audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    boolean isSame = playlist.isSamePlaylist(serviceList);
                    // Track 0 is started when the service is idle, or when it is paused on a
                    // different playlist. A service paused on this same playlist is left as it is.
                    if (audioService.isIdle() || (audioService.isPaused() && !isSame)) {
                        playTrackAt(0);
                    }
                    // The flag clears only once both the playlist and the service exist, so a
                    // later call can try again.
                    needsPlaylistSync = false;
                }
            }
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String info) {
        // The mode goes to both the activity's playlist and the service's, so getPlaylistMode and
        // playback agree. Its name is then stored under PLAYLIST_MODE in the AudioActivity
        // preferences with a synchronous commit. A non-empty info is shown as a toast.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences appPrefs =
                getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity",
                        Context.MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (info != null && info.length() > 0) {
            showToast(info);
        }
    }

    private void setRepeatMode(RepeatMode mode, String info) {
        // Same pattern as setPlaylistMode. The service takes the mode through setRepeatMode, and
        // the name is stored under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences appPrefs =
                getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity",
                        Context.MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (info != null && info.length() > 0) {
            showToast(info);
        }
    }

    private void showToast(String message) {
        // A null or empty message shows nothing.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when isPlaying is true and the service holds this playlist; otherwise
        // play shows. The two buttons always get opposite visibility, and a button that has not
        // been found yet is looked up first.
        if (isPlaying && isPlayingThisPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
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
     * The order of the checks matters: a missing cache service or an empty URI returns false
     * before getFilePath is called.
     */
    boolean isTrackCached(String uri) {
        // For example, with the cache service bound, the URI a.mp3 is cached only if the file at
        // getFilePath("a.mp3") exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    private void playTrackAt(int index) {
        // Makes index the current track, hands the whole playlist to the service, and starts it
        // with the play action and TRACK_INDEX. The item comes from the list adapter, so the
        // adapter must exist and index must be within it. If the service is null, only the current
        // index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, Radio123481.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
            startService(intent);

            // Look the title view up again on the next update
            trackTitleView = null;
            // If the service is not connected yet, the same play intent is used to bind; otherwise
            // the UI is refreshed at once.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the reloaded playlist to the service, keeping its current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // With no service or a null new playlist, nothing changes. If the service had no list,
            // the new one is installed as it is.
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.getMatchThreshold();
                // When the service's list differs from the old one, it must still be the same
                // playlist as the new one; otherwise the service keeps its list untouched.
                if (!serviceList.isIdentical(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's position is kept if its list still points at the item it
                    // plays. Otherwise the item is looked up in the new list, first as an item and
                    // then by URI, giving -1 if it is absent. For example, if the service plays X
                    // at index 2 and the new list has X at index 5, the current index becomes 5.
                    int pos = serviceList.getCurrentIndex();
                    if (pos == -1 || !AudioItem.areEqual(serviceList.getItem(pos), audioService.getCurrentItem())) {
                        AudioItem serviceTrack = audioService.getCurrentItem();
                        if (serviceTrack != null) {
                            pos = newPlaylist.indexOf(serviceTrack);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(serviceTrack.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // An invalid position such as -1 leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // The service's player state is copied into the new list whenever the service
                // already had a list.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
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
        // Any earlier sync task is cancelled first, so only one runs at a time.
        clearCacheState();
        cacheSyncTask = new CacheSyncTask();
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
        pendingTrackItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void setTimeText(String text) {
        // The time view is found once and then cached; without it the call does nothing. onStop
        // does not reset this cache.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private String getTypeLabel(int ringtoneType) {
        String typeDescription = null;
        // Maps the three RingtoneManager types to their labels and throws IllegalArgumentException
        // for any other value.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeDescription = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeDescription = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeDescription = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeDescription;
    }

    void setTrackTitle(String status) {
        // statusText is updated even when no title view exists, so it still reaches the saved
        // state and the no_track checks. onStop and playTrackAt set trackTitleView to null, which
        // forces a fresh lookup here.
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    final void expandPlaylist() {
        // Builds a skeleton playlist for the asset folder and asks the manager to fill it from the
        // four resource arrays, then save it. The spinner shows until PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING broadcast arrives. If the builder returns null, a toast appears and the
        // list is shown with the current playlist.
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio123481_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setFolder("Radio123481/radio_playlist_341670_283381_123481").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (playlist != null) {
            // The manager reads the playlist from this static slot, so it has to be set before
            // startService.
            Radio123481_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123481_track_files);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123481_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123481_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123481_track_types);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123481_playlist.json");
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Order of preference: the activity's playlist, then the service, then SEQUENTIAL.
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

    private void saveListPosition() {
        // Stores the first visible row and its top offset for updateListAdapter, together with the
        // player state and current track. For example, when row 4 starts 12 pixels above the
        // list's top edge, listIndex is 4 and listTop is -12. An empty list stores a top of 0.
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View topItemView = listView.getChildAt(0);
        int top = topItemView == null ? 0 : topItemView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // True only when the service and the playlist both exist and isSamePlaylist matches the
        // service's list. The receivers use this to ignore broadcasts about other playlists.
        boolean isPlayingThisPlaylist = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist currentPlaylist = playlist;
                Playlist serviceList = audioService.getPlaylist();
                isPlayingThisPlaylist = currentPlaylist.isSamePlaylist(serviceList);
            }
        }
        return isPlayingThisPlaylist;
    }

    private boolean hasTelephony() {
        // Telephony is assumed unless a TelephonyManager reports PHONE_TYPE_NONE, so a missing
        // manager also counts as telephony.
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }
        return hasTelephony;
    }

    private Intent buildShareIntent() {
        // While the service has a current track, the text is its now-playing text (skipping
        // no_track), plus the URI for items that show it. Otherwise the playlist's current item
        // goes through buildNowPlayingText. If the text is still empty, the action bar title is
        // used. The result is a plain-text ACTION_SEND intent and is never null.
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            shareText = buildNowPlayingText(audioItem);
        }
        if (shareText.length() == 0) {
            shareText = ActionBarHelper.getTitle(this, themeId);
            shareText = getString(R.string.listening_to, shareText);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return sendIntent;
    }

    private void showRefreshProgress() {
        // Once onCreateOptionsMenu finds the refresh item, it calls back here when progressVisible
        // is set, and that call clears the flag.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            // Handle onCreateOptionsMenu() timing
            progressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        // The pending request is cleared as well, so a menu created later shows no spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    final void refreshPlaybackUi() {
        // Acts only while the service plays this playlist. The title is taken from the service
        // only when no title view is cached, which happens after onStop or playTrackAt. A position
        // of -1 shows 0:00.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getCurrentPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // The progress updater is posted on the time view, so it needs that view to
                    // exist and runs on the UI thread.
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // The current playlist is placed in the manager's static slot, and the manager is asked to
        // write the JSON file. The outcome is broadcast as PLAYLIST_SAVED or ERROR.
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.SAVE", null,
                this, Radio123481_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123481_playlist.json");
        Radio123481_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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
    public void onClick(View v) {
        // Play hands the playlist to the service and plays the current index, or 0 without a
        // playlist. Pause and stop only send their actions. Prev and next go through the service
        // when it plays this list; otherwise they move the list's current index and redraw the
        // rows. Shuffle toggles between SEQUENTIAL and SHUFFLE.
        if (v != null) {
            if (v.getId() == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio123481.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (v.getId() == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Radio123481.this, audioService.getClass());
                    startService(intent);
                }
            } else if (v.getId() == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio123481.this, audioService.getClass());
                    startService(intent);
                }
            } else if (v.getId() == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    // isPlayingThisPlaylist returning true proves audioService is non-null here.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (v.getId() == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (v.getId() == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    mode = PlaylistMode.SHUFFLE;
                    String info = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(mode, info);
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                    String info = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(mode, info);
                }
            } else if (v.getId() == R.id.indicator_repeat_box) {
                RepeatMode mode;
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // cycle starts from OFF, so the first tap sets ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        String info = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, info);
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        info = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, info);
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        info = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, info);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Each item carries its list position as the id and its action as the group. Adding
        // listOffset gives the playlist index. Every group handled below counts as handled even
        // when its feature is off or its data is missing. Unknown groups and id -1 go to the
        // superclass.
        boolean handled = false;
        int id = item.getItemId();
        if (id != -1) {
            int index = id + listOffset;
            switch (item.getGroupId()) {
                case 1: // Set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2: // Set as notification sound
                    if (notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3: // Set as alarm sound
                    if (alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4: // Share
                    handled = true;
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            // getItem is not range-checked here, because onCreateContextMenu only
                            // adds entries for valid indexes.
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = buildNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = ActionBarHelper.getTitle(Radio123481.this, themeId);
                                    shareText = getString(R.string.listening_to, shareText);
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6: // Track info
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            // Dialog 3 is the progress dialog; onPrepareDialog starts the load for
                            // pendingTrackItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // Download again and play
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched again. A bound cache
                        // service is called directly; otherwise an intent starts it with the URI
                        // and the autoplay flag. Group 12 does the same without autoplay.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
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
                    break;
                case 12: // Download again without playing
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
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
                    break;
                case 13: // Cancel download
                    handled = true;
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // Play
                    handled = true;
                    playTrackAt(index);
                    break;
                case 15: // Play after current
                    handled = true;
                    playTrackAt(index);
                    break;
                case 16: // Pause
                    handled = true;
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist serviceList = audioService.getPlaylist();
                            boolean isPlaying = playlist.isSamePlaylist(serviceList);
                            // Pause acts only when this row is the current track of the playlist
                            // the service is playing. Stop below follows the same rule.
                            if (isPlaying && playlist.isCurrentIndex(index)) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17: // Stop
                    handled = true;
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist serviceList = audioService.getPlaylist();
                            boolean isPlaying = playlist.isSamePlaylist(serviceList);
                            if (isPlaying && playlist.isCurrentIndex(index)) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18: // Reset
                    handled = true;
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean syncPlaylist = false;
                            Playlist serviceList = audioService.getPlaylist();
                            boolean isPlaying = playlist.isSamePlaylist(serviceList);
                            // Reset on the playing row also resets the player. With the cache
                            // service bound, the row's saved progress is set to 0 and the list is
                            // redrawn.
                            if (isPlaying && playlist.isCurrentIndex(index)) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                audioService.releaseCurrentTrack();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemKey(index), 0);
                                }
                                syncPlaylist = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemKey(index), 0);
                                syncPlaylist = true;
                            }
                            if (syncPlaylist) {
                                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19: // Delete cached file
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // A bound cache service deletes the file directly; otherwise the
                            // DELETE action is sent to it with the URI.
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
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the list, fills the controls stub, wires the buttons and applies the theme. It
        // then restores the dialog and status state from the bundle. If no manager load is
        // running, an expandable playlist is loaded asynchronously, while a fixed one is built
        // from the resource arrays and shown at once. While a load is running, only the flags and
        // the spinner are restored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub placeholder = (ViewStub)findViewById(R.id.music_controls);
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout instead
            // of taking the stub's.
            placeholder.setInflatedId(View.NO_ID);
            View content = placeholder.inflate();
            if (content == null) {
                // Inflation failed
                placeholder.setVisibility(View.GONE);
            } else {
                TextView label = (TextView)content.findViewById(R.id.track_title);
                if (label != null) {
                    try {
                        label.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default color
                    }
                }
            }
        }
        // The buttons found here are kept in the fields that updatePlayPauseButtons reuses.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(Radio123481.this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sButtonGridHelper.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(Radio123481.this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View blurredBackground = findViewById(R.id.background_frosting);
        if (blurredBackground != null) {
            blurredBackground.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoActive = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A load in progress or an open dialog both count as active track info. Either one
            // makes the playlist reload with an age limit of 0.
            trackInfoActive = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A directly built playlist does not ask updateListAdapter to start playback.
        needsPlaylistSync = false;

        // The labelled block lets the expandable branch leave early and skip the direct build.
        sync_playlist:
        {
            if (!Radio123481_PlaylistManager.isLoading(this)) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio123481_track_types, R.array.Radio123481_track_files);
                if (playlistExpandable) {
                    needsRefreshAction = true;
                    // For example, with no track info involved, the age limit is 86,400,000 ms (24
                    // × 60 × 60 × 1000). With a dialog showing or loading, it is 0.
                    long maxAgeMillisecs = (showingTrackInfo || trackInfoActive) ? 0 : (24 * 60 * 60 * 1000); // Reload playlist and refresh metadata every 24 hours unless track info is being shown
                    loadPlaylist(maxAgeMillisecs);
                    // Putting the break inside if (true) keeps the statements below legal Java
                    // while still skipping them.
                    if (true) break sync_playlist;
                }
                PlaylistExpander expander = new PlaylistExpander(this);
                // A fixed playlist is built synchronously from the four resource arrays, with
                // repeat OFF and the current playlist mode.
                playlist = expander.setFolder("Radio123481/radio_playlist_341670_283381_123481").setTracks(this, R.array.Radio123481_track_files, R.array.Radio123481_track_titles, R.array.Radio123481_track_descriptions, R.array.Radio123481_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                updateListAdapter(listView);
            } else {
                // After recreation the saved flags are kept; only a fresh start works them out
                // again.
                if (savedInstanceState == null) {
                    playlistExpandable = Playlist.isExpandable(this, R.array.Radio123481_track_types, R.array.Radio123481_track_files);
                    needsRefreshAction = playlistExpandable;

                }
                if (Radio123481_PlaylistManager.isExpanding(this)) {
                    // An expansion that is still running shows the spinner again; it may be
                    // deferred until the menu exists.
                    showRefreshProgress();
                }
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);
        AppInitializer.initialize(this);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        // Only add items for a valid track
        boolean trackReady = false;
        if (playlist != null) {
            trackReady = playlist.isValidIndex(index);
        }
        if (trackReady) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The item id is the raw list position, and onContextItemSelected adds listOffset
                // again. Track info needs an item, and the ringtone entry also needs telephony.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 comes from DialogFactory. Dialog 2 is the track info view, which
        // onPrepareDialog fills in. Dialog 3 is an indeterminate progress dialog whose cancel
        // listener stops the load.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(Radio123481.this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(Radio123481.this);
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
                // its text fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio123481TrackInfoClickListener(Radio123481.this))
                        .setOnCancelListener(new Radio123481TrackInfoCancelListener(Radio123481.this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                // Cancel task when dialog cancelled
                progressDialog.setOnCancelListener(new Radio123481TaskCancelListener(Radio123481.this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share entry is removed unless the share provider is enabled.
        if (shareProviderEnabled) {
            MenuItem shareItemAlternate = menu.findItem(R.id.share);
            if (shareItemAlternate != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItemAlternate.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needsRefreshAction is set. A spinner requested before
        // the menu existed is applied now.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running track info load and drops the references to the service and to the
        // album art drawables.
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Negative indexes are ignored; any other row starts playing.
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. The shuffle entries leave handled false, so they also reach
        // ActionBarHelper and the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                boolean locatedCurrentSelection = false;
                if (!locatedCurrentSelection) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the list can return to it when the
                // expanded playlist is shown.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                handled = true;
                break;
        }
        if (!handled)
        {
            handled = ActionBarHelper.handleMenuItem(Radio123481.this, item);
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
        // The list position and player state are saved on every pause.
        saveListPosition();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2, each optional field shows its heading, divider and text only when the
        // value is non-empty. A missing title shows track_has_no_title.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = null;
                    TextView value = null;
                    View heading = null;
                    View divider = null;
                    title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    divider = trackInfoView.findViewById(R.id.artist_line);
                    value = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (value != null) {
                            value.setText(trackInfoArtist);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (value != null) value.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    value = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (value != null) {
                            value.setText(trackInfoAlbum);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (value != null) value.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    value = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (value != null) {
                            value.setText(trackInfoYear);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (value != null) value.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    value = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (value != null) {
                            value.setText(trackInfoShoutcast);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (value != null) value.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    value = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (value != null) {
                            value.setText(trackInfoDescription);
                            value.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted so it runs after the dialog has
                                // been laid out.
                                scrollView.post(new Radio123481ScrollToRunnable(Radio123481.this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (value != null) value.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Live streams, assets and remote files each use their own task. The task is kept
                // in trackInfoTask so onDestroy can cancel it.
                if (pendingTrackItem != null) {
                    AudioItem audioItem = pendingTrackItem;
                    // A live stream is read through AsyncTrackInfoLoad with
                    // StreamInfoResultHandler.
                    if (audioItem.getTrackType().isLiveStream()) {
                        AsyncTrackInfoLoad loader = null;
                        StreamInfoResultHandler callback = new StreamInfoResultHandler(this, audioItem);
                        loader = new AsyncTrackInfoLoad(callback);
                        pendingTrackItem = audioItem;
                        trackInfoTask = loader;
                        String url = audioItem.getUri();
                        loader.execute(url);
                    } else {
                        Radio123481TrackInfoCallback callback = new Radio123481TrackInfoCallback(this, audioItem);
                        TrackInfoTask loader = null;
                        if (audioItem.isAsset()) {
                            loader = new AssetLoadTask(callback);
                            pendingTrackItem = audioItem;
                            trackInfoTask = loader;
                            try {
                                String path = audioItem.getUri();
                                // Asset paths are relative to the playlist folder, and the
                                // built-in folder is used when there is no playlist. For example,
                                // folder F and URI a.mp3 open F/a.mp3.
                                String folder = playlist != null ? playlist.getFolder() : "Radio123481/radio_playlist_341670_283381_123481";
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
                                loader.execute(fileDescriptor);
                            } catch (IOException ex) {
                                // When the asset cannot be opened, the load state is cleared and a
                                // show-track-info runnable for the item is posted instead.
                                ex.printStackTrace();
                                pendingTrackItem = null;
                                trackInfoTask = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Radio123481ShowTrackInfoRunnable(Radio123481.this, audioItem));
                                }
                            }
                        } else {
                            // Items that are neither live nor assets are fetched from their URI
                            // with RemoteLoadTask.
                            loader = new RemoteLoadTask(callback);
                            pendingTrackItem = audioItem;
                            trackInfoTask = loader;
                            String url = audioItem.getUri();
                            loader.execute(url);
                        }
                    }
                } else {
                    // With no item to load, an error toast runnable is posted.
                    if (uiHandler != null) {
                        uiHandler.post(new Radio123481TrackInfoErrorToast(Radio123481.this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, the manager's saved status is read again. EXPANDED starts a
        // new expansion, SAVED starts a load with a 24-hour age limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Radio123481_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 24 * 60 * 60 * 1000; // Reload playlist and refresh metadata every 24 hours
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held here until onResume applies it once.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then dropped, so later resumes keep the user's scroll
        // position.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AnalyticsTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes everything onCreate reads back. The dialog scroll is captured only while the
        // track info dialog is showing.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless a bind is already connected or in progress. Registers
        // each of the three receivers that is not already registered, then refreshes the UI from
        // the service.
        super.onStart();

        AnalyticsTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(Radio123481.this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(Radio123481.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(Radio123481.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        // Undoes onStart. An expandable playlist is saved unless a save is already running, the
        // cache sync is cancelled, the service is unbound and the receivers are unregistered.
        super.onStop();

        if (playlistExpandable) {
            if (!Radio123481_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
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
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The title view and seek bar are dropped so the next update looks them up again.
        trackTitleView = null;
        seekBar = null;
        // The spinner and any pending spinner request are cleared; onCreate shows it again if an
        // expansion is still running.
        hideRefreshProgress();
        AnalyticsTracker.onStop(Radio123481.this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
