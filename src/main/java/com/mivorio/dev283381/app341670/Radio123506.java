/*
 * Shows a list of radio tracks and drives their playback through a separately running audio
 * service. Playlists come from Radio123506_PlaylistManager: the activity starts it with LOAD,
 * EXPAND or SAVE intents and hands playlists to it through its static setPlaylist.
 * PlaylistManagerReceiver picks up the results, replaces the playlist field, syncs it into the
 * audio service and refreshes the list. Buttons, the context menu and the options menu become
 * start intents for the audio, cache or ringtone services. onStart binds the audio service and
 * registers the receivers, and onStop undoes both, so broadcasts update the UI only while the
 * activity is started.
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
import android.text.format.DateUtils;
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

public class Radio123506 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Static, so every instance of the activity shares it; onCreate uses it to resolve the
     * "button_grid" resource id that is passed to ActionBarHelper.setupActionBar.
     */
    private static ThemeResolver themeResolver = new ThemeResolver();
    private static boolean initialized = true;

    /**
     * Starts as STREAM and is overwritten in each onStart with the default play mode from
     * PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * -1 means the theme has not been looked up yet; onCreate asks ActionBarHelper only in that
     * case. The id is then used for the action bar and for the app title that share text falls
     * back to.
     */
    int themeId = -1;
    /**
     * Created lazily by showToast and reused, so a new shuffle or repeat message replaces the text
     * of the one Toast instead of queueing a second Toast.
     */
    private Toast toast = null;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    AudioCacheService cacheService;
    boolean cacheServiceBinding;
    boolean cacheBound = false;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * bound and binding together keep onStart from binding the audio service twice: binding is set
     * before bindService is called, and onStop clears both flags only when bound is true.
     */
    boolean bound = false;
    private boolean binding = false;
    /**
     * These flags decide which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them. They are private and never reassigned in this class, so
     * with these initial values only share and track info are offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * True when the track list must be loaded or expanded by the playlist manager rather than
     * built from resources. It is saved across recreation and decides whether onRestart reloads
     * and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in every onPause.
     */
    private boolean retainingInstance;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set only
     * when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a request to show refresh progress that arrived before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * Restored from the saved state; onPrepareDialog fills the track info dialog only while it is
     * true, and onSaveInstanceState then also stores the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The item whose details are being fetched. It is set before dialog 3 is shown and saved under
     * "GettingTrackInfo" so a recreated activity can restart the lookup.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Values shown in the track info dialog; each one is saved and restored with the instance
     * state, and an empty or null value hides that row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track info dialog, saved from the live scroll view in
     * onSaveInstanceState.
     */
    int trackInfoScrollY;
    TrackInfoTask trackInfoTask;
    /**
     * Mirrors the last text passed to setTrackTitle, even when the view is missing, so the title
     * survives recreation and the receivers can compare it with the no_track string.
     */
    String statusText;
    /**
     * Bound to the thread that creates the activity; onPrepareDialog posts its follow-up runnables
     * here so they run after that callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * List view scroll state taken from the saved bundle and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Offset added to list positions to get playlist indexes. It is private and never assigned
     * here, so it stays 0 and a list position equals a playlist index.
     */
    private int headerCount;
    private TextView trackTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrent;
    private ImageView frosting;

    /**
     * The activity's own playlist. onCreate builds it directly when the tracks are not expandable;
     * otherwise the LOADED and EXPANDED broadcasts replace it with the manager's playlist.
     */
    Playlist playlist;
    /**
     * Read and cleared by updateList; onCreate resets it to false before any playlist is loaded.
     */
    boolean pendingAutoPlay;
    AudioCache pendingTask;
    /**
     * Running cache state task, kept so clearCacheState and onStop can cancel it.
     */
    private Radio123506CacheSyncTask cacheSyncTask;

    /**
     * Each connection gets this activity; the same audio connection object is used for bindService
     * in onStart and playTrack and for unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio123506AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio123506CacheServiceConnection(this);

    // control visibility fader
    ControlsFader controlsFader = new ControlsFader(new VisibilityToggleRunnable(this));
    boolean blinkVisible;

    /**
     * The playlist itself travels through the manager's static setPlaylist, and the intent carries
     * only the SAVE action and the file name. The playlist must therefore be set before
     * startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.SAVE", null, this,
                Radio123506_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123506_playlist.json");
        Radio123506_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the status or share text for an item. For example, title "Song", artist "Band", year
     * "1999" and no album gives "Song (Band, 1999)", and with showsUri() the URI follows after a
     * space. With no title only the URI is used; with neither, an empty string is formatted into
     * listening_to.
     */
    private String nowPlayingText(AudioItem item) {
        String albumName = "";
        String artistName = "";
        String yearText = "";
        boolean hasAlbum = false;
        boolean hasArtist = false;
        boolean hasYear = false;

        String nowPlaying = "";
        if (item != null) {
            String title = item.getTitle();
            // Album, artist and year are read only when the title is non-empty; without a title
            // the else branch below uses the URI alone.
            if (title != null && title.length() > 0) {
                nowPlaying = title;
                albumName = item.getAlbum();
                artistName = item.getArtist();
                yearText = item.getYear();
                if (albumName != null && albumName.length() > 0) {
                    hasAlbum = true;
                }
                if (artistName != null && artistName.length() > 0) {
                    hasArtist = true;
                }
                if (yearText != null && yearText.length() > 0) {
                    hasYear = true;
                }
                // Parts go in the fixed order album, artist, year, joined by ", ". For example,
                // artist "Band" and year "1999" with no album give "Song (Band, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if (hasAlbum) {
                        nowPlaying = nowPlaying + albumName;
                        if (hasArtist) {
                            nowPlaying = nowPlaying + ", " + artistName;
                        }
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + yearText;
                        }
                    } else if (hasArtist) {
                        nowPlaying = nowPlaying + artistName;
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + yearText;
                        }
                    } else if (hasYear) {
                        nowPlaying = nowPlaying + yearText;
                    }
                    nowPlaying = nowPlaying + ")";
                }
                // The URI is appended even when getUri returns null, because only the title was
                // checked for emptiness.
                if (item.showsUri()) {
                    String uri = item.getUri();
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += uri;
                }
            } else {
                // Without a title showsUri is not consulted; a non-empty URI becomes the whole
                // text.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }
        // Callers always get the formatted listening_to sentence rather than the bare text, even
        // when nowPlaying stayed empty.
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the position
     * holds an item, that it is not a live stream, and that a ringtone request has a phone. Each
     * failure shows a long toast. Otherwise SetRingtoneService receives the item, the playlist
     * folder and the RingtoneManager type, and its result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem aItem = null;
                if (playlist.isValidIndex(position)) {
                    aItem = playlist.getItem(position);
                }
                if (aItem != null) {
                    // Live streams are refused for all three sound types; getRingtoneTypeName puts
                    // the requested type into the message.
                    if (aItem.getTrackType().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent rIntent = new Intent(this, SetRingtoneService.class);
                        rIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", aItem);
                        rIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        rIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(rIntent);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * maxAge is in milliseconds: onCreate passes a day or 0 and onRestart passes a day. The
     * manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver
     * expand the playlist instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.LOAD", null, this,
                Radio123506_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123506_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The first call creates the adapter and later calls only swap the playlist into it. After
     * that the scroll position saved by saveListPosition is restored, and a pending auto-play is
     * handled. A null list view skips everything, including clearing pendingAutoPlay.
     */
    void updateList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio123506));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop come from the activity's own preferences, written by
            // saveListPosition; with nothing saved the list goes to row 0 with offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int pos = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(pos, offset);
            }
            // Auto-play starts track 0 only when the service is idle or is playing a different
            // playlist. The flag is cleared whether or not playback started, so it fires at most
            // once per request.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean isEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.hasCurrentTrack() && !isEqual)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the playlist the service holds, and
     * stores its enum name under PLAYLIST_MODE in the shared AudioActivity preferences with a
     * synchronous commit. Menu callers pass null and get no toast; the shuffle indicator passes a
     * message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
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
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service gets the mode through its own
     * setRepeatMode rather than through its playlist; it is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null text is ignored, so passing null is a way to change a mode without a toast.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only while the service is playing this activity's playlist; in every
     * other case, such as the service playing another playlist, the play button shows. The buttons
     * are looked up lazily because onStop and recreation can leave the fields unset.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean visible = false;
        if (isPlaying && isPlayingPlaylist()) {
            visible = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns whether the given uri has a cached copy on disk.
    boolean isCached(String uri) {
        // The file path comes from the cache service, so without a bound cache service the answer
        // is false even if a file exists.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the adapter that updateList installs, because the item is read from it. The method
     * sets the playlist cursor, pushes the whole playlist into the service with autoplay off, and
     * starts the play action with the track index. If the service is not bound yet, the same
     * intent is also used to bind.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Dropping the cached title view makes refreshNowPlaying look it up again and rewrite
            // the title from the service.
            trackTitle = null;
            if (!bound) {
                binding = true;
                bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    // Hands the newly loaded playlist to the audio service, keeping the current track if possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.getMatchThreshold();
                if (!current.isIdentical(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = current.getCurrentIndex();
                    // The old index is kept only if it still points at the item the service is
                    // playing. Otherwise the item is searched for, first by equality and then by
                    // URI. For example, a track at index 4 that appears at index 2 in the new list
                    // gives index 2.
                    if (currentIndex == -1
                            || !AudioItem.areEqual(current.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A -1 from both searches fails this check, leaving the new playlist's own
                    // current index untouched.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copying the service's player state lets the list draw the playing or paused row
                // correctly after the swap.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    void setTimeText(String theTime) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(theTime);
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
        clearCacheState();
        cacheSyncTask = new Radio123506CacheSyncTask();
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
        pendingTrackInfoItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException. The context menu handler passes only these three.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Builds a skeleton playlist that carries the folder, the current shuffle mode and repeat off,
     * and hands it to the manager. The intent then carries the resource ids of the track arrays
     * and asks for the result to be saved. Refresh progress shows until a PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast hides it. If the build returns null, a toast appears and the list
     * is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio123506_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setFolder("Radio123506/radio_playlist_341670_283381_123506")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio123506_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123506_track_files);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123506_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123506_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123506_track_types);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                    "Radio123506_playlist.json");
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            toast.show();
            updateList(getListView());
        }
    }

    /**
     * The activity's playlist takes precedence, then the service's mode, and SEQUENTIAL is the
     * default when neither exists.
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
     * Stores the first visible row and its pixel offset so updateList can call
     * setSelectionFromTop. For example, row 7 scrolled 30 pixels above the top gives listIndex 7
     * and listTop -30. The player state and current index are written to the same preferences when
     * a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Most UI updates depend on this: the service must hold the same playlist as this activity,
     * not just any playlist.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    private boolean hasTelephony() {
        // check to see whether there's phone service
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
        // phone.
        boolean result = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return result;
    }

    /**
     * Chooses the text in order: the service's own now-playing text, unless it is the no_track
     * placeholder, followed by the URI when the item shows it; then the playlist's current item
     * through nowPlayingText; and finally the app title. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String text = "";
        String trackName = "";
        // first try to get a title from the audio service
        if (audioService != null && audioService.hasCurrentTrack()) {
            trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0) {
                if (!trackName.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, trackName);
                }
            }
            // The URI is appended even when the title was the placeholder, in which case the share
            // text is the URI alone.
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                String uri = item.getUri();
                if (text.length() > 0) {
                    text += " ";
                }
                text += uri;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // no audio service, try to get a title from the playlist
            text = nowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        // create the share intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Before the options menu exists there is no item to put the spinner on, so the request is
     * recorded and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag too, so a menu created later does not show a spinner that is no
     * longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. The title is rewritten only when the
     * cached title view was cleared. A position of -1 shows "0:00". While playing,
     * progressRunnable is posted one second later on the time view; if the time view was never
     * found, no tick is scheduled.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seek = audioService.getCurrentPosition();
                if (seek != -1) {
                    setTimeText(TimeFormatter.format(seek));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        timeCurrent.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * statusText is updated even if the view cannot be found, so the saved state still carries the
     * text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    /**
     * Posted by refreshNowPlaying on the time view; the updater gets this activity.
     */
    Runnable progressRunnable = new Radio123506ProgressUpdater(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The analytics call comes before super because super may finish the activity.
        AnalyticsTracker.onBackPressed(Radio123506.this);
        super.onBackPressed();
    }

    /**
     * Only play, pause and stop get this activity as their listener in onCreate; the other ids
     * must be wired up elsewhere to reach their branches.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    // Play pushes the current playlist into the service first, then resumes from
                    // the playlist's current index, or 0 without a playlist, with player type 3.
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX",
                            index);
                    serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE",
                            3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // If the service holds this playlist, the service moves to the previous track;
                // otherwise only this playlist's cursor moves and the list is redrawn to show it.
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                // Same split as previous, with the cursor move marked as a manual advance.
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the activity's
                // playlist mode, or from OFF when there is no playlist.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int index = item.getItemId();
        if (index != -1) {
            // With headerCount 0 this leaves the position unchanged; onCreateContextMenu adds the
            // same offset when it validates the index.
            index = headerCount + index;
            int group = item.getGroupId();
            Intent intent = null;
            switch (group) {
            case 1:
                // set ringtone
                if (ringtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // set notification sound
                if (notificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // set alarm sound
                if (alarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // share
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(index);
                        if (aItem != null) {
                            String nowPlaying = nowPlayingText(aItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(Radio123506.this, themeId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast toast = Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Track info opens dialog 3, the progress dialog. onPrepareDialog for id 3 starts the
            // lookup for pendingTrackInfoItem, so the item must be set before showDialog is called.
            case 6:
                // track info
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(index);
                    if (aItem != null) {
                        boolean isLiveStreaming = aItem.getTrackType().isLiveStream();
                        pendingTrackInfoItem = aItem;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 differ only in the last downloadFile argument and in the AUTOPLAY
            // extra; both skip live streams and items that are not downloadable. Without a bound
            // cache service, the request goes as a DOWNLOAD start intent instead.
            case 11:
                // download and play
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(index);
                    if (aItem != null && aItem.isDownloadable()
                            && !aItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.downloadFile(aItem.getUri(), false, true);
                        } else {
                            Intent cIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", aItem.getUri());
                            cIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                            startService(cIntent);
                        }
                    }
                }
                break;
            case 12:
                // download
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(index);
                    if (aItem != null && aItem.isDownloadable()
                            && !aItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.downloadFile(aItem.getUri(), false, false);
                        } else {
                            Intent cIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", aItem.getUri());
                            cIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                            startService(cIntent);
                        }
                    }
                }
                break;
            case 13:
                // cancel download
                if (playlist != null && cacheService != null) {
                    AudioItem aItem = playlist.getItem(index);
                    if (aItem != null) {
                        cacheService.cancelDownload(aItem.getUri());
                    }
                }
                break;
            case 14:
                playTrack(index);
                break;
            case 15:
                // play
                playTrack(index);
                break;
            // Pause and stop act only when the pressed row is the current item of the playlist the
            // service is playing; other rows are ignored.
            case 16:
                // pause
                if (audioService != null && playlist != null) {
                    boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isActive) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            case 17:
                // stop
                if (audioService != null && playlist != null) {
                    boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isActive) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            // For the active row, playback is released before the cached download progress, keyed
            // by getItemKey, is reset to 0. For any other row only the progress is reset, and only
            // when the cache service is bound. The list redraws only if something changed.
            case 18:
                // reset download progress
                if (audioService != null && playlist != null) {
                    boolean shouldRefresh = false;
                    boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isActive) {
                        // stop playback
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        // clear playback progress
                        audioService.releaseCurrentTrack();
                        // reset download progress
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemKey(index),
                                    0);
                        }
                        shouldRefresh = true;
                    } else {
                        // reset download progress
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemKey(index),
                                    0);
                            shouldRefresh = true;
                        }
                    }
                    if (shouldRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Uses the bound cache service directly when available, otherwise a DELETE start
            // intent carrying the same URI.
            case 19:
                // delete from cache
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(index);
                    if (aItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(aItem.getUri());
                        } else {
                            Intent cIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", aItem.getUri());
                            startService(cIntent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the content view
        setContentView(R.layout.audio_list);
        // set the include file for the playback controls
        // inflate the view stub using the proper layout file
        ViewStub music_controls = (ViewStub) findViewById(R.id.music_controls);
        if (music_controls != null) {
            music_controls.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout file.
            music_controls.setInflatedId(View.NO_ID);
            View view = music_controls.inflate();
            if (view == null) {
                music_controls.setVisibility(View.GONE);
            } else {
                TextView track_title = (TextView) view.findViewById(R.id.track_title);
                if (track_title != null) {
                    try {
                        // If ColorParser rejects the value, the exception is swallowed and the
                        // title keeps its layout colour.
                        track_title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // get the playback control buttons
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
        // get the theme resource id
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            int id = themeResolver.resolve(Radio123506.this,
                    "button_grid");
            ActionBarHelper.setupActionBar(bar, false, id);
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        // set up list view
        ListView lv = getListView();
        // Long-presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        // fix the frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The local variable shadows the frosting field, so only the view found here is
            // recoloured.
            frosting.setBackgroundColor(0x7f333333);
        }

        // shouldRestore and showingTrackInfo both lead to loadPlaylist(0) below instead of the
        // one-day max age.
        boolean shouldRestore = false;
        // pendingTrackInfoItem is saved only while a track-info request is in flight, so a non-null
        // value here means that request must be restored.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            shouldRestore = (pendingTrackInfoItem != null);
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // load or build the playlist
        pendingAutoPlay = false;
        // When the manager is not already loading or expanding, expandable tracks go through the
        // manager, while fixed tracks are built from the resource arrays and shown at once. When
        // the manager is busy, its broadcast will deliver the playlist.
        if (!Radio123506_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio123506_track_types, R.array.Radio123506_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = DateUtils.DAY_IN_MILLIS;
                boolean download = true;
                if (shouldRestore || showingTrackInfo) {
                    download = false;
                }
                if (download) {
                    loadPlaylist(maxAge);
                } else {
                    loadPlaylist(0);
                }
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setFolder("Radio123506/radio_playlist_341670_283381_123506")
                        .setTracks(this, R.array.Radio123506_track_files,
                                R.array.Radio123506_track_titles,
                                R.array.Radio123506_track_descriptions,
                                R.array.Radio123506_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName()).build();
                updateList(lv);
            }
        } else {
            // A fresh start recomputes the expandable flags; after recreation the values restored
            // from the bundle are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio123506_track_types,
                        R.array.Radio123506_track_files);
            }
            if (Radio123506_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust media volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(Radio123506.this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = acmi.position;
        index = headerCount + index;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem aItem = playlist.getItem(index);
            if (aItem != null) {
                String name = aItem.getTitle();
                menu.setHeaderTitle(name);
                menu.add(6, acmi.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check setRingtone makes
            // again.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, acmi.position,
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, acmi.position,
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, acmi.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, acmi.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(Radio123506.this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(Radio123506.this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener(
                            Radio123506.this))
                    .setOnCancelListener(new DismissCancelListener(Radio123506.this))
                    .create();
            break;
        case 3:
            ProgressDialog pDialog = new ProgressDialog(Radio123506.this);
            dialog = pDialog;
            pDialog.setMessage(getString(R.string.getting_track_info));
            pDialog.setIndeterminate(true);
            pDialog.setOnCancelListener(new Radio123506TaskCancelListener(Radio123506.this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;
        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a progress request made before the menu existed.
            if (startProgressWhenReady) {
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
        // The track info task is cancelled so its callback does not reach a destroyed activity;
        // the remaining references are cleared afterwards.
        AnalyticsTracker.onDestroy(Radio123506.this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // release references to prevent memory leaks
        pendingTrackInfoItem = null;
        audioService = null;
        if (frosting != null) {
            frosting.setImageDrawable(null);
            frosting.setBackgroundDrawable(null);
            frosting = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With headerCount 0 the index is the position, which playTrack also uses to read from the
        // adapter.
        int index = position + headerCount;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }
            break;
        // The list position is saved first so updateList can restore it after the expanded
        // playlist arrives.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            break;
        // The shuffle cases change the mode and still report false, so the item is also passed on
        // to ActionBarHelper and super.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
        // Repeat items count as handled only when a playlist exists; without one they fall
        // through.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
            break;
        case R.id.goto_current_track:
            Toast toast = Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG);
            toast.show();
            break;

        // not handled
        default:
            result = false;
            break;
        }
        if (!result && !ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(Radio123506.this);
        super.onPause();
        // Saving on every pause means the position is stored before any stop, so the next
        // updateList has it.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        // A missing title shows a placeholder rather than hiding the row as the
                        // other fields do.
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog's views have been
                            // laid out with the new text.
                            scrollView.post(new Radio123506ScrollToRunnable(Radio123506.this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingTrackInfoItem != null) {
                AudioItem item = pendingTrackInfoItem;
                // Live streams are read from their URI through AsyncTrackInfoLoad; other items go
                // to the asset or remote loader with a shared Radio123506TrackInfoCallback.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(
                            new Radio123506MetadataCallback(Radio123506.this, item));
                    trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    Radio123506TrackInfoCallback callback = new Radio123506TrackInfoCallback(Radio123506.this,
                            item);
                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            // The asset path is the playlist folder, or the built-in folder when
                            // there is no playlist, joined to the item URI with "/". For example,
                            // folder "F" and URI "a.mp3" give "F/a.mp3"; an empty folder leaves
                            // the URI alone.
                            String localPhysicalName = item.getUri();
                            String folderName = playlist != null ? playlist.getFolder()
                                    : "Radio123506/radio_playlist_341670_283381_123506";
                            if (folderName != null && !folderName.equals("")) {
                                localPhysicalName = folderName + "/" + localPhysicalName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(localPhysicalName);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ClearTrackInfoRunnable(Radio123506.this,
                                        item));
                            }
                        }
                    } else {
                        RemoteLoadTask remoteTask = new RemoteLoadTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(Radio123506.this));
                }

            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status expands again and a SAVED
        // status reloads with a one-day max age; any other status does nothing.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Radio123506_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list and clears it so it is applied only
        // once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.onResume(Radio123506.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only sets the flag; the retained object is whatever super returns.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onCreate reads. GettingTrackInfo is written
        // only while a lookup is pending, so its absence means there is nothing to restore.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live scroll offset is taken only while the dialog is showing; otherwise the
                // stored trackInfoScrollY is dropped from the bundle.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onStart(Radio123506.this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds with the START action and player type 3; onStop unbinds only once bound is true.
        if (!bound && !binding) {
            binding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters it and nulls the field, so each start registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // While the service is not connected yet, audioService is null and this call does nothing.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding it.
        if (playlistExpandable && !Radio123506_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (bound) {
            unbindService(audioServiceConnection);
            bound = false;
            binding = false;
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
        // Clearing the cached views makes refreshNowPlaying and the Stopped handler look them up
        // again after the next start.
        trackTitle = null;
        seekBar = null;
        hideRefreshProgress();
        AnalyticsTracker.onStop(Radio123506.this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio123506 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
            // cache broadcasts are currently ignored
        }
    }

    /**
     * An inner class, so it reads and updates the activity's fields. Every broadcast is ignored
     * unless the service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingPlaylist()) {
                if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                    String service = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                    // PlayerState.valueOf throws IllegalArgumentException for an unknown state
                    // name and NullPointerException when the extra is missing.
                    PlayerState state = PlayerState.valueOf(service);
                    switch (state) {
                    case Playing:
                        refreshNowPlaying();
                        updatePlayPauseButtons(true);
                        if (controlsFader != null) {
                            if (timeCurrent != null) {
                                controlsFader.stopBlinking();
                                timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (controlsFader != null) {
                            controlsFader.startBlinking();
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (controlsFader != null) {
                            if (timeCurrent != null) {
                                controlsFader.stopBlinking();
                                timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        // Preparing resets the seek bar and the time because a new track is about
                        // to start.
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped looks the seek bar up itself, because onStop clears the field.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (controlsFader != null) {
                            if (timeCurrent != null) {
                                controlsFader.stopBlinking();
                                timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }

                        // A stopped player blanks the title, unless it is null or already shows
                        // the no_track placeholder.
                        if (statusText == null
                                || statusText.equals(getString(R.string.no_track))) {
                        } else {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }
                    // The list is redrawn after any state change so the rows can show the new
                    // player state.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek bar is updated only if it is already cached; the time text is
                    // updated either way.
                    if (seekBar != null) {
                        int pos = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        int pos = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(pos));
                    }
                } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String name = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no_track placeholder. A stopped player whose title
                    // shows anything but the placeholder gets a blank title instead of the new
                    // text.
                    if (name == null || name.length() == 0) {
                        name = getString(R.string.no_track);
                    } else if (audioService != null
                            && audioService.getPlayerState() == PlayerState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        name = "";
                    }
                    setTrackTitle(name);
                } else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                    String msg = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        setTrackTitle(msg);
                    }
                }
            }
        }

    }

    /**
     * LOADED and EXPANDED share the same swap: note whether the service was playing this playlist,
     * take the manager's playlist, set repeat off while keeping the shuffle mode, sync it into the
     * service and redraw the list. LOADED also saves and refreshes the now-playing state. EXPANDED
     * hides the refresh progress even when no playlist arrived.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlayingAudioActivityPlaylist = false;
                Playlist p = null;
                if (audioService != null) {
                    p = audioService.getPlaylist();
                    // A service with no playlist counts as playing this one, so the new playlist
                    // is pushed into it as well.
                    isPlayingAudioActivityPlaylist = p == null ? true : p
                            .isSamePlaylist(playlist);
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                // The shuffle mode is read before the playlist field is replaced, so it comes from
                // the previous playlist.
                PlaylistMode shuffleMode = getPlaylistMode();
                p = Radio123506_PlaylistManager.getPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(shuffleMode);
                    syncServicePlaylist(playlist);
                    updateList(getListView());
                    savePlaylist();
                    // This flag can be true only when audioService was non-null above.
                    if (isPlayingAudioActivityPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                    }
                    refreshNowPlaying();
                    // Loading replaces the list, so the blinking time of a paused player is
                    // restarted.
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getPlayerState() == PlayerState.Paused) {
                        if (controlsFader != null) {
                            controlsFader.startBlinking();
                        }
                    }
                }
            } else if ("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // download the playlist
                expandPlaylist();
            } else if ("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isPlayingAudioActivityPlaylist = false;
                Playlist p = null;
                if (audioService != null) {
                    p = audioService.getPlaylist();
                    isPlayingAudioActivityPlaylist = p == null ? true : p
                            .isSamePlaylist(playlist);
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode shuffleMode = getPlaylistMode();
                p = Radio123506_PlaylistManager.getPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(shuffleMode);
                    syncServicePlaylist(playlist);
                    updateList(getListView());
                    if (isPlayingAudioActivityPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                    }
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev283381.app341670.Radio123506.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws for an unknown status name. Only
                    // ERROR_EXPANDING is acted on: it hides the spinner that expandPlaylist
                    // started.
                    PlaylistStatus st = PlaylistStatus.valueOf(status);
                    switch (st) {
                    case ERROR_EXPANDING:
                        hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // both results are currently ignored
            if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }
}
