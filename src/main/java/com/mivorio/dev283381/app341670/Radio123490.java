/*
 * Shows a radio playlist as a list screen with play, pause and stop controls, and drives a bound
 * AudioService through start intents that carry a track index. The playlist is either built at
 * once from resource arrays or, when expandable, loaded, expanded and saved as a JSON file by
 * Radio123490_PlaylistManager, which answers through broadcasts. refreshList and
 * syncPlaylistWithService then push that playlist into the list adapter and the service. onStart
 * binds the service and registers three receivers; onStop unbinds and unregisters them, first
 * saving an expandable playlist when the manager is idle. Row context menus set sounds, share,
 * download, clear progress or open a track info dialog, and scroll position, modes and dialog
 * contents are kept in preferences or the instance-state bundle.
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

public class Radio123490 extends SherlockListActivity implements View.OnClickListener {
    /**
     * With the "Radio123490/" prefix this gives the playlist folder handed to PlaylistExpander in
     * expandPlaylist, and the fallback asset folder used when track info is read from an asset
     * without a playlist.
     */
    private static final String PLAYLIST_NAME = "radio_playlist_341670_283381_123490";
    /**
     * Maximum playlist age passed to loadPlaylist from onCreate and onRestart: 24 × 60 × 60 × 1000
     * = 86,400,000 ms.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * Context menu group ids. Each menu item's own id carries the row position, so
     * onContextItemSelected switches on the group id to pick the action. These values overlap with
     * the dialog ids below, but the two sets are never compared with each other.
     */
    private static final int MENU_ITEM_RINGTONE = 1;
    private static final int MENU_ITEM_NOTIFICATION = 2;
    private static final int MENU_ITEM_ALARM = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_TRACK_INFO = 6;
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_DOWNLOAD = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_PLAY = 14;
    private static final int MENU_ITEM_CONTEXT_PLAY = 15;
    private static final int MENU_ITEM_CONTEXT_PAUSE = 16;
    private static final int MENU_ITEM_CONTEXT_STOP = 17;
    private static final int MENU_ITEM_CONTEXT_CLEAR_STOP = 18;
    private static final int MENU_ITEM_DELETE = 19;
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; onCreateDialog also handles
     * id 0, which goes to DialogFactory.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    private static boolean defaultFlag = true;
    private static ThemeResolver themeResolver = new ThemeResolver();
    /**
     * -1 means the theme is not resolved yet; onCreate fills it once from
     * ActionBarHelper.getThemeId, and it is then passed to action bar updates and to the title
     * used in share text.
     */
    int themeIndex = -1;
    private Radio123490AudioServiceReceiver audioServiceReceiver;
    private Radio123490SetRingtoneReceiver setRingtoneReceiver;
    private Radio123490PlaylistManagerReceiver playlistReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and serviceBinding together keep onStart and playTrack from binding twice: a
     * bind starts only while both are false, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    AudioCacheService audioCacheService;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean blinkVisible = false;
    /**
     * Used by onPrepareDialog to post follow-up runnables, so they run after the dialog
     * preparation returns.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;
    /**
     * The same connection instance must reach both bindService (onStart, playTrack) and
     * unbindService (onStop), which is why it is held in a field.
     */
    private ServiceConnection audioConnection = new Radio123490AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio123490CacheServiceConnection(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundView;
    TextView timeCurrentView;
    /**
     * Whether the track arrays can be expanded by the playlist manager; saved in the bundle as
     * "PlaylistIsExpandable" and used by onRestart and onStop to decide on reloading and saving.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the refresh item; saved as "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * Records that a refresh spinner was asked for while no refresh menu item existed yet;
     * onCreateOptionsMenu replays it, and the bundle keeps it as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * At most one cache sync task is kept: restoreCacheState cancels the previous one before
     * starting another.
     */
    private Radio123490CacheSyncTask cacheSyncTask;
    private MenuItem refreshMenuItem;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, after which
     * it is dropped.
     */
    private Parcelable listState;
    /**
     * When set, the next refreshList with a bound service may restart playback at track 0 and then
     * clears the flag; onCreate starts it as false.
     */
    boolean ignoreNextPlaylistLoad;
    private boolean retainingConfig;
    /**
     * Added to adapter row positions to get playlist indices in the context menu and list click
     * handlers.
     */
    private int listOffset;
    /**
     * The track info fields below hold what the info dialog shows; onSaveInstanceState writes them
     * to the bundle and onCreate reads them back, so after rotation onPrepareDialog can refill the
     * dialog without loading again.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The running info loader and its item; the item is also saved in the bundle as
     * "GettingTrackInfo" so a load that was in progress is known after recreation.
     */
    TrackInfoTask trackInfoTask;
    AudioItem pendingTrackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the description in the info dialog, taken in onSaveInstanceState and
     * restored from the bundle in onCreate.
     */
    int trackInfoScrollY;
    SeekBar seekBar;
    private TextView trackTitleView;
    Playlist playlist;
    AudioService audioService;
    AudioCache playlistLoader;
    /**
     * Last text passed to setTrackTitle; restored from the bundle in onCreate so the title
     * survives rotation.
     */
    String statusText;
    boolean cacheBound;
    /**
     * Drives the blinking of the elapsed time through startTimeBlink and stopTimeBlink.
     */
    ControlsFader controlsFader = new ControlsFader(new Radio123490BlinkRunnable(this));
    /**
     * Posted on the elapsed time view one second ahead by updateNowPlaying whenever the service is
     * playing.
     */
    Runnable positionUpdater = new Radio123490ProgressUpdater(this);

    /**
     * Builds "title (artist, album, year)" wrapped in the listening_to string. Example: title
     * "Intro", artist "Band", album "Live", no year gives "Intro (Band, Live)"; a title alone
     * gives "Intro" with no brackets.
     */
    private String formatTrackLabel(AudioItem audioItem) {
        String label;
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Brackets appear only when at least one detail is present, and a comma goes only
                // between details that are present: artist empty and album "Live" gives "Intro
                // (Live)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = label + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }

                    label = details + ")";
                }

                // Items that show their URI also get it appended after a space.
                if (audioItem.showsUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }

                    label = label + audioItem.getUri();
                }
            } else {
                // Without a title the URI alone is the label and showsUri is not consulted, so the
                // URI cannot appear twice.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    label = audioItem.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }

        // Every branch, the null item included, ends here, so the label is always used as the
        // argument of listening_to; a null item gives an empty argument.
        return getString(R.string.listening_to, label);
    }

    /**
     * Checks run in a fixed order: external storage must be mounted, a playlist must exist, pos
     * must be a valid index, the item must not be a live stream, and a ringtone needs telephony.
     * Each failure shows its own toast; only when all pass does SetRingtoneService get the work.
     */
    private void setAsSound(int pos, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(pos)) {
                    item = playlist.getItem(pos);
                }

                if (item != null) {
                    // getTypeName names the sound type in the message; it throws for any type
                    // other than ringtone, notification or alarm, and the callers pass only those
                    // three.
                    if (item.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, this.getTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras; the outcome
                        // comes back as the RINGTONE_SET or ERROR broadcasts that
                        // setRingtoneReceiver listens to from onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, this.getTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager to load the JSON file, passing time as the maximum age; the result
     * arrives later through the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast received by
     * playlistReceiver.
     */
    private void loadPlaylist(long time) {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.LOAD", null, this, Radio123490_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123490_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", time);
        this.startService(intent);
    }

    /**
     * Shows the current playlist in the list, restores the saved scroll position, and may start
     * playback. listView is only checked for null; the scroll position is restored on
     * getListView().
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter;
            // The first call creates the adapter; later calls swap the playlist into the same
            // adapter, so the list keeps its adapter instance across reloads.
            if (this.getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123490);
                this.setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Reads the values written by savePlaybackState; with nothing saved both default to 0,
            // which scrolls to the top of the list.
            SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                int index = sharedPreferences.getInt("listIndex", 0);
                int top = sharedPreferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }

            // Playback restarts at track 0 only when the service is idle, or has a track from
            // a different playlist; the flag is cleared either way.
            if (this.ignoreNextPlaylistLoad && this.playlist != null && this.audioService != null) {
                boolean sameAsService = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.hasCurrentTrack() && !sameAsService) {
                    this.playTrack(0);
                }

                this.ignoreNextPlaylistLoad = false;
            }
        }

    }

    /**
     * The mode is applied to this activity's playlist and separately to the service's playlist,
     * which may be a different object, so both agree before the service advances.
     */
    private void setPlaylistMode(PlaylistMode mode, String successMessage) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // Stored under PLAYLIST_MODE in a preferences file shared by name rather than this
        // activity's own preferences; commit writes synchronously before the toast appears.
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        // The options menu passes null here, so mode changes made from the menu show no message
        // while the shuffle indicator's toggle does.
        if (successMessage != null && successMessage.length() > 0) {
            this.showMessage(successMessage);
        }
    }

    /**
     * Unlike setPlaylistMode, the service receives the repeat mode directly instead of through its
     * playlist; the mode is then stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String successMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (successMessage != null && successMessage.length() > 0) {
            this.showMessage(successMessage);
        }
    }

    /**
     * One Toast is created lazily and reused, so quick repeated toggles replace its text instead
     * of queueing several toasts.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when show is true and the service
     * holds this playlist; if the service is playing another playlist, play shows even when show
     * is true.
     */
    void updatePlayPauseButtons(boolean show) {
        boolean showButtons = false;
        if (show && this.isPlayingCurrentPlaylist()) {
            showButtons = true;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showButtons) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showButtons) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it; a null or empty URI gives false without asking the service.
     */
    final boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of row pos through the service and binds to it if needed.
     */
    void playTrack(int pos) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(pos);
        }

        // The item is taken from the list adapter, so refreshList must have set the adapter before
        // this is called.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(pos);
        if (item != null && this.audioService != null) {
            // The service is given this playlist and told it changed, with autoplay turned off,
            // before the play intent names the track index.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", pos);
            this.startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying call setTrackTitle
            // again, because it only refreshes the title when this view is null.
            this.trackTitleView = null;
            // When not bound yet the bind is started and the UI is updated later; when bound, the
            // now-playing display is refreshed right away.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }

    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping its place in the
     * track list. Nothing happens without a bound service or a new playlist.
     */
    void syncPlaylistWithService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getMatchThreshold();
                // When the service already holds the activity's own playlist object the position
                // search is skipped and only the player state is carried over.
                if (!servicePlaylist.isIdentical(this.playlist)) {
                    // A playlist that is not the same as the service's leaves the service
                    // untouched; the method returns before handing it over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only when its item matches the service's
                    // current item; otherwise the current item is looked up in the new list, first
                    // by equality and then by URI. Example: service index -1 with current item X,
                    // and X at 5 in the new list, gives position 5.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.areEqual(servicePlaylist.getItem(position), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            position = newPlaylist.indexOf(currentItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }

                    // A position of -1, or one past the new list's end, is not applied, so the new
                    // playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }

                // The player state is copied so the new playlist reports playing, paused or
                // stopped as the service does.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }

            // This is also reached when the service had no playlist at all, in which case the new
            // one is simply installed.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }

    }

    /**
     * Looks up the elapsed time view on first use and skips the update when the layout has no such
     * view.
     */
    void setElapsedText(String elapsedText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(elapsedText);
        }

    }

    /** Shows the paused state of this playlist: the play button and the blinking time. */
    void restorePausedState() {
        this.updatePlayPauseButtons(false);
        this.startTimeBlink();
    }

    /** Starts bringing the list's cache states in line with the cache service and the player. */
    void restoreCacheState() {
        this.clearCacheState();
        this.cacheSyncTask = new Radio123490CacheSyncTask();
        this.cacheSyncTask.radio = this;
        this.cacheSyncTask.execute();
    }

    /** Cancels the cache state task, which needs the cache service. */
    void clearCacheState() {
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
    }

    /** Forgets the track info loader and its item once it has finished or been cancelled. */
    void clearTrackInfoTask() {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        this.trackInfoScrollY = 0;
    }

    /**
     * Cases are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String typeName;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    void setTrackTitle(String newTitle) {
        this.statusText = newTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(newTitle);
        }

    }

    /**
     * Requires the elapsed time view; making it visible afterwards keeps the text from staying in
     * a hidden blink phase.
     */
    void stopTimeBlink() {
        if (this.controlsFader != null && this.timeCurrentView != null) {
            this.controlsFader.stopBlinking();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the seek bar to 0 and shows "0:00", looking up the seek bar lazily since onStop clears
     * it.
     */
    void resetPosition() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setElapsedText("0:00");
    }

    void startTimeBlink() {
        if (this.controlsFader != null) {
            this.controlsFader.startBlinking();
        }
    }

    /**
     * Asks the playlist manager to expand the resource tracks and save the result to the JSON
     * file. The playlist built here has no tracks set; the intent carries the resource array ids
     * the manager uses for them.
     */
    final void expandPlaylist() {
        String playlistName = "Radio123490/" + PLAYLIST_NAME;
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio123490_PlaylistManager.class);
        // This local playlist shadows the field; the field is left unchanged until the manager's
        // broadcast brings back the expanded list.
        Playlist playlist = new PlaylistExpander(this)
                .setFolder(playlistName)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        if (playlist != null) {
            // The playlist reaches the manager through this static slot, not through the intent,
            // so it must be set before startService.
            Radio123490_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123490_track_files);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123490_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123490_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123490_track_types);
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123490_playlist.json");
            intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The spinner stays until hideRefreshProgress, which onStop calls and which is also
            // reachable from the package.
            this.showRefreshProgress();
        } else {
            // On failure the list is redrawn with the playlist already held, so the screen still
            // shows something.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }

    }

    /**
     * Falls back from this activity's playlist to the service's mode, then to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                result = this.audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Saves the first visible row and its pixel offset so refreshList can restore the same scroll.
     * Example: row 7 scrolled 40 px above the list top saves listIndex 7 and listTop -40.
     */
    private void savePlaybackState() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        int top;
        if (firstView == null) {
            top = 0;
        } else {
            top = firstView.getTop();
        }

        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", top);
                // Player state and current track are written only when a playlist exists; the
                // scroll values are written in every case.
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }

    }

    /**
     * True whenever the service holds the same playlist as this activity, whether or not it is
     * actually playing.
     */
    final boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no telephony; when the manager
     * is missing the device is treated as voice capable.
     */
    private boolean hasTelephony() {
        boolean voiceCapable = true;
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            voiceCapable = false;
        }

        return voiceCapable;
    }

    /**
     * Share text, in order of preference: the service's track name unless it is the no_track text,
     * plus the item URI when the item shows it; else the label of the playlist's current item;
     * else the app label.
     */
    private Intent createShareIntent() {
        String message = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String trackName = this.audioService.getNowPlayingText();
            // Comparing against no_track keeps the service's placeholder text out of the shared
            // message.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
                message = this.getString(R.string.listening_to, trackName);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }

                message = message + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            message = this.formatTrackLabel(this.playlist.getCurrentItem());
        }

        // The app label fallback applies both when nothing was found and when the track text was
        // the placeholder with no URI shown.
        if (message.length() == 0) {
            message = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", message);
        return intent;
    }

    /**
     * If the refresh item does not exist yet, only the flag is set and onCreateOptionsMenu calls
     * back here once it has found the item.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }

    }

    /**
     * Clears both the spinner and the pending flag, so a later menu creation does not bring the
     * spinner back.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.refreshInProgress = false;
    }

    /**
     * Brings title, elapsed time and buttons in line with the service, but only while the service
     * holds this playlist.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is refreshed only when its view reference was cleared, as playTrack
                // and onStop do.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    // getCurrentPosition returns -1 when the service has no position, which shows
                    // as "0:00".
                    this.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.setElapsedText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    // Re-posted on each call while playing, keeping the elapsed time moving one
                    // second at a time.
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.setElapsedText("0:00");
            }

            // Passing isPlaying makes a paused track show the play button.
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Writes the current playlist to the JSON file through the manager, which receives the
     * playlist through its static slot before the save intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.action.SAVE", null, this, Radio123490_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123490_playlist.json");
        Radio123490_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        // Analytics is told first because super.onBackPressed may finish the activity.
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators; each service action
     * needs a bound service and does nothing otherwise.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist; the player type
                    // extra matches the one onStart sends when binding.
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist the previous step goes to the service;
                // otherwise only the playlist's cursor moves and the rows are redrawn, without
                // starting playback.
                if (this.isPlayingCurrentPlaylist()) {
                    intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so the toggle always moves
                // between the two.
                PlaylistMode mode = this.getPlaylistMode();
                String message;
                if (mode == PlaylistMode.SEQUENTIAL) {
                    message = this.getString(R.string.audio_shuffle_is_on);
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, message);
                } else {
                    message = this.getString(R.string.audio_shuffle_is_off);
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
                // starts from OFF.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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

    /**
     * Runs the action chosen from a row's context menu, whose group id names the action and whose
     * item id is the row position.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // An item id of -1 carries no row, so it goes straight to the superclass.
        if (id != -1) {
            // Converts the row position to a playlist index; onCreateContextMenu stored the raw
            // row position as the item id.
            int menuIndex = id + this.listOffset;

            switch(item.getGroupId()) {
                case MENU_ITEM_RINGTONE:
                    // The enabled flags are checked again here as well as when the menu is built.
                    if (this.ringtoneEnabled) {
                        this.setAsSound(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_ITEM_NOTIFICATION:
                    if (this.notificationEnabled) {
                        this.setAsSound(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_ITEM_ALARM:
                    if (this.alarmEnabled) {
                        this.setAsSound(menuIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_ITEM_SHARE:
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(menuIndex);
                            if (audioItem != null) {
                                String message = this.formatTrackLabel(audioItem);
                                // A message is only replaced by the app-label text when
                                // formatTrackLabel returned an empty string.
                                if (message.length() == 0) {
                                    message = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case MENU_ITEM_TRACK_INFO:
                    // Only records the item and opens the progress dialog; the loader itself
                    // starts in onPrepareDialog for that dialog.
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            this.pendingTrackInfoItem = audioItem;
                            this.showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case MENU_ITEM_DOWNLOAD_AND_PLAY:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(menuIndex);
                        // Only downloadable items that are not live streams are fetched. A bound
                        // cache service is called directly, otherwise an intent starts
                        // AudioCacheService; the last downloadFile argument matches the intent's
                        // AUTOPLAY extra.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case MENU_ITEM_DOWNLOAD:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(menuIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case MENU_ITEM_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; there is no intent path for it.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Both play groups start the row's track the same way.
                case MENU_ITEM_PLAY:
                    this.playTrack(menuIndex);
                    break;
                case MENU_ITEM_CONTEXT_PLAY:
                    this.playTrack(menuIndex);
                    break;
                case MENU_ITEM_CONTEXT_PAUSE:
                    // Pause is sent only when the service holds this playlist and the row is its
                    // current track; other rows are ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuIndex)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                case MENU_ITEM_CONTEXT_STOP:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuIndex)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                // Resets the item's saved progress to 0. If the row is the one playing, the
                // service is reset and its current track released first; without a cache service a
                // row that is not current is left as is.
                case MENU_ITEM_CONTEXT_CLEAR_STOP:
                    if (this.audioService != null && this.playlist != null) {
                        boolean refreshListAdapter = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuIndex)) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releaseCurrentTrack();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemKey(menuIndex), 0);
                            }
                            refreshListAdapter = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemKey(menuIndex), 0);
                            refreshListAdapter = true;
                        }

                        if (refreshListAdapter) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Removes the item's cached file through the bound cache service, or through a
                // DELETE intent when it is not bound.
                case MENU_ITEM_DELETE:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            // Every group handled above reports the item as consumed, even when its action was
            // skipped by a check.
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Builds the screen, restores state from the bundle and starts getting the playlist. Binding
     * and receivers are left to onStart.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls stub is filled with the radio controls layout; if inflation yields no view
        // the stub is hidden.
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the ID from their own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // an unparsable color keeps the default text color
                    }
                }
            }
        }

        // Only play, pause and stop are wired to onClick here.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeResolver.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, this.themeIndex);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        // The color is ARGB: alpha 0x7f, about half opaque, over a dark gray.
        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Set when a track info load was running or the dialog was showing, so the playlist
            // load below can use a zero maximum age.
            trackInfoPending = this.pendingTrackInfoItem != null || this.showingTrackInfo;

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            // The refresh flags come back from the bundle, but the playlist branch below may
            // overwrite them.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.ignoreNextPlaylistLoad = false;
        // When the manager is not already loading or expanding, this activity starts a fresh load
        // or builds its playlist.
        if (!Radio123490_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123490_track_types, R.array.Radio123490_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // An expandable playlist is loaded from the JSON file with a one day maximum age,
                // or a maximum age of 0 when track info was pending.
                long period = ONE_DAY_MILLIS;
                if (trackInfoPending || this.showingTrackInfo) {
                    period = 0L;
                }

                this.loadPlaylist(period);
            } else {
                // A playlist that cannot be expanded is built at once from the resource arrays and
                // shown without waiting for the manager.
                this.playlist = new PlaylistExpander(this)
                        .setFolder("Radio123490/radio_playlist_341670_283381_123490")
                        .setTracks(this, R.array.Radio123490_track_files, R.array.Radio123490_track_titles, R.array.Radio123490_track_descriptions, R.array.Radio123490_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName())
                        .build();
                this.refreshList(listView);
            }
        } else {
            // While the manager is busy, a fresh start works out the expandable flags here; a
            // recreated activity keeps the values read from the bundle.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123490_track_types, R.array.Radio123490_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Radio123490_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(this);
        AppInitializer.initialize(this);
        // The rotation at creation is recorded for later comparison.
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            this.initialRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds a row's context menu; each entry's item id is the raw row position and its group id
     * names the action.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = adapterMenuInfo.position + this.listOffset;
        // No entries are added when there is no playlist or the index is out of range.
        if (this.playlist != null && this.playlist.isValidIndex(pos)) {
            AudioItem item = this.playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_ITEM_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both the flag and a voice-capable device, matching the
            // check in setAsSound.
            if (this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(MENU_ITEM_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(MENU_ITEM_NOTIFICATION, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(MENU_ITEM_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(MENU_ITEM_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Managed dialogs are created once per id and then reused, so only construction happens here
     * and the per-show work is done in onPrepareDialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                // The inflated view is kept so onPrepareDialog can fill its fields and
                // onSaveInstanceState can read its scroll.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio123490TrackInfoClickListener(this))
                        .setOnCancelListener(new Radio123490TrackInfoCancelListener(this))
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to Radio123490TaskCancelListener, which gets
                // this activity.
                progressDialog.setOnCancelListener(new Radio123490TaskCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action provider is set up with a share intent only when showShareAction is
        // true; otherwise the share item is removed.
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept, and remembered for the spinner, only when a refresh action is
        // needed; otherwise the reference is cleared so showRefreshProgress falls back to the
        // flag.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info loader and drops the service and background image references.
     */
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }

    }

    protected void onListItemClick(ListView l, View v, int pos, long id) {
        int menuIndex = pos + this.listOffset;
        // Negative indices, possible only with a negative offset, are ignored; super still runs.
        if (menuIndex >= 0) {
            this.playTrack(menuIndex);
        }

        super.onListItemClick(l, v, pos, id);
    }

    /**
     * Menu handlers set result when they consume the item; anything left unconsumed goes to
     * ActionBarHelper and then to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int itemId = item.getItemId();
        Intent stopIntent;
        switch (itemId) {
            case R.id.stop:
                if (this.audioService != null) {
                    stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }

                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it when
                // the expanded list arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                result = true;
                break;
            // The shuffle entries leave result false, so the item still reaches ActionBarHelper
            // and the superclass after the mode is set.
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes from the menu need a playlist; without one the item is passed on
                // unconsumed.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                // This entry always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }
        return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
        // Scroll and playback state are saved on every pause, so refreshList can restore them
        // later.
        this.savePlaybackState();
        // retainingConfig is set by onRetainNonConfigurationInstance and cleared on each pause.
        this.retainingConfig = false;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills the fields; for the
     * progress dialog it starts the loader, so every showing starts a fresh load.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The dialog is filled only while showingTrackInfo is set and its view exists;
            // otherwise it keeps its previous contents.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        // An empty or missing title shows the track_has_no_title text instead of a
                        // blank field.
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, shoutcast and description each have a heading, a divider
                // and a text view; all three are shown when the value is non-empty and all three
                // are gone otherwise.
                View labelView = this.trackInfoView.findViewById(R.id.artist_heading);
                View ruleView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setText(this.trackInfoArtist);
                        trackInfoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.album_heading);
                ruleView = this.trackInfoView.findViewById(R.id.album_line);
                trackInfoView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setText(this.trackInfoAlbum);
                        trackInfoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.year_heading);
                ruleView = this.trackInfoView.findViewById(R.id.year_line);
                trackInfoView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setText(this.trackInfoYear);
                        trackInfoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                ruleView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                trackInfoView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setText(this.trackInfoShoutcast);
                        trackInfoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setVisibility(View.GONE);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.description_heading);
                ruleView = this.trackInfoView.findViewById(R.id.description_line);
                trackInfoView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setText(this.trackInfoDescription);
                        trackInfoView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting the scroll runnable lets it run after the dialog is laid
                            // out, so the saved description scroll can be applied.
                            scrollView.post(new Radio123490ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }

                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }

                    if (trackInfoView != null) {
                        trackInfoView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            // Picks the loader from the item: live streams read from the URI, assets are opened
            // from the playlist folder, and other files load from their URI. Each loader is kept
            // in trackInfoTask so onDestroy can cancel it.
            AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = audioItem;
                    AsyncTrackInfoCallback streamCallback = new AsyncTrackInfoCallback(this, audioItem);
                    AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(streamCallback);
                    this.trackInfoTask = streamTask;
                    streamTask.execute(new String[] {audioItem.getUri()});
                } else {
                    this.pendingTrackInfoItem = audioItem;
                    Radio123490TrackInfoCallback fileCallback = new Radio123490TrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(fileCallback);
                        this.trackInfoTask = assetTask;

                        try {
                            String assetPath = audioItem.getUri();
                            // The asset path is folder plus "/" plus the item URI. Example: folder
                            // "Radio123490/radio_playlist_341670_283381_123490" and URI "a.mp3"
                            // open "Radio123490/radio_playlist_341670_283381_123490/a.mp3".
                            String folder = this.playlist != null ? this.playlist.getFolder() : "Radio123490/" + PLAYLIST_NAME;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }

                            AssetFileDescriptor descriptor = this.getAssets().openFd(assetPath);
                            assetTask.execute(new AssetFileDescriptor[] {descriptor});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // Radio123490ShowTrackInfoRunnable is posted to run after this method
                            // returns.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Radio123490ShowTrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteLoadTask remoteTask = new RemoteLoadTask(fileCallback);
                        this.trackInfoTask = remoteTask;
                        remoteTask.execute(new String[] {audioItem.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Radio123490TrackInfoErrorToast(this));
            }
        }

    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to the screen an expandable playlist is refreshed according to the manager's
     * recorded status: expanded lists are expanded again, saved ones are loaded with a one day
     * maximum age.
     */
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Radio123490_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(ONE_DAY_MILLIS);
            }
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it once the list is ready.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            // Applied once and cleared, so later resumes keep the user's current scroll.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        AnalyticsTracker.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change; onPause clears the
        // mark.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the pending info item, dialog contents and scroll, refresh flags and the
     * title text; onCreate and onRestoreInstanceState read them back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The description scroll is read only while the info dialog is showing, so an older saved
        // value is not overwritten by a closed dialog.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View descriptionScroll = this.trackInfoView.findViewById(R.id.scrollview);
            if (descriptionScroll != null) {
                this.trackInfoScrollY = descriptionScroll.getScrollY();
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
     * Binds the audio service, registers the three broadcast receivers and refreshes the
     * now-playing display; onStop reverses the binding and registration.
     */
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);

        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binding is skipped while bound or while a bind started by playTrack is still pending.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent audioService = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
            audioService.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            this.bindService(audioService, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter stateFilter;
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and clears the field, so a start after a stop registers it again.
        if (this.audioServiceReceiver == null) {
            stateFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            stateFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio123490AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, stateFilter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            stateFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            stateFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            stateFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio123490SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, stateFilter);
            }
        }

        if (this.playlistReceiver == null) {
            stateFilter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_LOADED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_SAVED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            stateFilter.addAction("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.ERROR");
            stateFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio123490PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, stateFilter);
            }
        }

        // Runs before the bind completes, so with no service yet it changes nothing.
        this.updateNowPlaying();
    }

    /**
     * Saves an expandable playlist when the manager is not already saving or expanding, then stops
     * background work, unbinds, unregisters and clears cached views.
     */
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio123490_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Unbinding only after a completed bind; a bind still pending leaves serviceBinding set.
        if (this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Clearing these cached views makes setTrackTitle and resetPosition look them up again
        // after a restart.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears the spinner and its pending flag so a later menu creation starts without it.
        this.hideRefreshProgress();
        AnalyticsTracker.onStop(this);
    }

    protected void onUserLeaveHint() {
    }
}
