/*
 * Shows a list of radio tracks, plays them through a bound audio service, and keeps the on-screen
 * controls in step with that service through broadcasts. Loading, expanding and saving the
 * playlist is handed to a playlist manager service by intents. Its results come back as broadcasts
 * that replace the activity's playlist, pass it on to the audio service and restore the list
 * position. The playlist travels to the manager through a static field, which is filled before
 * each SAVE or EXPAND intent is started. Receivers and the service binding are set up in onStart
 * and released in onStop, while list position and playback modes persist in SharedPreferences.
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
import android.content.res.AssetManager;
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
 * Acts as the click listener for the transport controls. onCreate registers it on the play, pause
 * and stop buttons, and onClick also recognises the previous, next, shuffle and repeat ids.
 */
public class Radio123485 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugEnabled = true;

    // Styling stuff
    int themeId = -1;
    /**
     * Static, so one resolver is shared by every instance of this activity. onCreate uses it to
     * look up the "button_grid" style for the action bar.
     */
    private static ThemeResolver styleResolver = new ThemeResolver();

    // Saved position in the list
    private int listOffset;
    /**
     * The list view's own saved state, taken in onSaveInstanceState and read back in
     * onRestoreInstanceState. onResume applies it once and then clears it, so a later resume does
     * not jump back to a stale position.
     */
    private Parcelable listState;

    // Information about what to display
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerSource = PlayerType.STREAM;
    /**
     * Created on first use and then reused by showStatus, so a new status message replaces the
     * text of the same toast instead of creating another one.
     */
    private Toast statusToast = null;

    AudioCache loadTask;
    /**
     * Started by restoreCacheState. clearCacheState and onStop cancel it and set it back to null.
     */
    private Radio123485CacheSyncTask cacheSyncTask;

    boolean cacheBound;
    /**
     * Null while no cache service is available. Most download and delete actions below fall back
     * to starting AudioCacheService with an intent in that case, and isCachedFile returns false.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new Radio123485CacheServiceConnection(this);

    // Audio service
    boolean serviceBound = false;
    /**
     * Set just before each bindService call, so onStart does not issue a second bind while one is
     * already pending.
     */
    private boolean serviceBinding = false;
    /**
     * Null until the service connection supplies the service, and cleared again in onDestroy.
     * Nearly every use in this class checks it for null first.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection audioServiceConnection = new Radio123485AudioServiceConnection(this);

    // Ringtone service
    private SetRingtoneReceiver setRingtoneReceiver;

    // Playlist manager
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Records a request to show the refresh spinner that arrived before refreshMenuItem existed.
     * onCreateOptionsMenu replays it, and it survives recreation through the saved state.
     */
    private boolean refreshInProgress;
    /**
     * True when the playlist has to be loaded or expanded by the playlist manager instead of being
     * built directly from the resource arrays. It decides whether onStop saves the playlist and
     * whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next restoreListState call that finds both the playlist and the service
     * decides whether to start the first track. If either is missing, the flag stays set and a
     * later call retries.
     */
    boolean pendingPlaybackSync;

    // Whether to show options & context menu items
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * While false, onCreateOptionsMenu removes the share item, so sharing is only reachable
     * through the share context entry.
     */
    private boolean shareProviderEnabled = false;

    // Track info dialog
    private View trackInfoView;
    /**
     * When true, onPrepareDialog fills the track info dialog from the trackInfo strings below. All
     * of these strings are written to and read back from the instance state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track info dialog. It is saved in onSaveInstanceState,
     * restored in onCreate, and set to 0 by resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * The item whose details the progress dialog (id 3) loads. It is saved as a parcelable, so a
     * reload that was under way is started again after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info loader, kept so onDestroy can cancel it and clearTrackInfoTask can drop it.
     */
    TrackInfoTask trackInfoLoadTask;
    /**
     * Null whenever the options menu has not been built yet or has no refresh item. The spinner
     * methods check this before touching the action view.
     */
    private MenuItem refreshMenuItem;

    // Display stuff
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle. It is saved in the instance state and compared with
     * the "no track" string to decide whether the title should be blanked.
     */
    String statusText;
    /**
     * Decides whether the options menu keeps its refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    // Runtime state
    private final Handler uiHandler = new Handler();
    /**
     * Set true in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    /**
     * The display rotation recorded at the end of onCreate, or -1 if no display was available.
     */
    private int displayRotation = -1;
    boolean blinkVisible = false;

    // Helper used for restoring the list position after the playlist was (re)loaded
    private void restoreListState(ListView listView) {
        // Without a list view there is nothing to restore, and a pending playback sync also waits
        // for a later call.
        if (listView == null)
            return;

        // The first call creates the adapter. Later calls hand the new playlist object to the
        // existing adapter, so the list keeps its view instance.
        if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(Radio123485.this, playlist, R.layout.audio_list_row_radio123485));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // Restore previous position in list
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            // Reads the values savePlaybackPosition wrote. Missing keys default to index 0 and
            // offset 0, which places the list at its top.
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);

            getListView().setSelectionFromTop(listIndex, listTop);
        }

        // Sync with the service once the playlist is known
        if (pendingPlaybackSync) {
            // Both objects are needed to compare playlists. If either is still null,
            // pendingPlaybackSync stays true so a later call performs the sync.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean current = playlist.isSamePlaylist(currentPlaylist);

                // Starts the first track when the service is idle, or when it has a track from
                // some other playlist.
                if (audioService.isIdle() || (audioService.hasCurrentTrack() && !current)) {
                    // For example, an idle service starts track 0, and a service playing a track
                    // from another playlist switches to track 0 of this one. A service already
                    // playing this playlist is left alone.
                    playTrack(0);
                }

                // Cleared only after the check has run, so the sync happens at most once per
                // request.
                pendingPlaybackSync = false;
            }
        }
    }

    /**
     * Updates both the activity's and the service's playlist, so shuffle behaves the same
     * whichever copy the service consults. The mode is then persisted, and the optional text is
     * shown as a status toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String text) {
        // Set playlist and service to same mode
        if (this.playlist != null)
            this.playlist.setPlaylistMode(playlistMode);

        Playlist servicePlaylist = null;

        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();

        // Null when the service is not bound or holds no playlist. In that case only the activity
        // copy and the preferences are updated.
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(playlistMode);

        // Save updated playlist mode to preferences
        SharedPreferences audioPrefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);

        if (audioPrefs != null) {
            SharedPreferences.Editor prefsEditor = audioPrefs.edit();

            if (prefsEditor != null) {
                // Stored by enum name, so reading it back means PlaylistMode.valueOf on the same
                // string. commit writes synchronously before the method returns.
                prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
                prefsEditor.commit();
            }
        }

        // The options menu passes null here, so only the on-screen shuffle toggle produces a
        // toast.
        if (text != null && text.length() > 0)
            showStatus(text);
    }

    /**
     * Applies the repeat mode to the service and to the activity's playlist, persists it under
     * "REPEAT_MODE", and optionally shows a toast. The same SharedPreferences file as
     * setPlaylistMode is used.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        // Save updated repeat mode to preferences
        SharedPreferences audioPrefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);

        if (audioPrefs != null) {
            SharedPreferences.Editor prefsEditor = audioPrefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (text != null && text.length() > 0)
            showStatus(text);
    }

    /**
     * Empty or null text is ignored. Otherwise the single shared toast gets the new text and is
     * shown again.
     */
    private void showStatus(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Asks the playlist manager to read the saved playlist file. maxAge is passed in milliseconds:
     * onCreate sends 0 when track info was showing or loading, and 86400000 (one day) otherwise.
     * The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.action.LOAD", null, this, Radio123485_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123485_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    // Hands an updated playlist to the service, keeping the track it is playing selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.getMatchThreshold();

                // The check compares the service's playlist with the activity's current playlist
                // field, not with newPlaylist. When they are identical, the index remapping below
                // is skipped and only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playing some other playlist is left untouched. The method returns
                    // without calling setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // The service's index is trusted only when it points at the item the service
                    // is actually playing. Otherwise the playing item is searched for in the new
                    // list, first by equality and then by URI.
                    int newPlayingTrackIndex = servicePlaylist.getCurrentIndex();

                    if (newPlayingTrackIndex == -1 || !AudioItem.areEqual(servicePlaylist.getItem(newPlayingTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            // For example, if the service reports index 4 but the playing item now
                            // sits at index 2 of the new list, this finds 2.
                            newPlayingTrackIndex = newPlaylist.indexOf(currentItem);

                            if (newPlayingTrackIndex == -1)
                                newPlayingTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            newPlayingTrackIndex = -1;
                        }
                    }

                    // A failed lookup leaves -1 here, which isValidIndex rejects, so the new
                    // playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(newPlayingTrackIndex)) {
                        newPlaylist.setCurrentIndex(newPlayingTrackIndex);
                    }
                }

                // Copies the service's player state onto the new list, so the adapter shows the
                // correct playing or paused marker.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Also reached when the service has no playlist at all; the new one is then handed
            // over as it is.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so manager broadcasts are only handled
     * while the activity is started.
     */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio123485 activity;

        public PlaylistManagerReceiver(Radio123485 host) {
            activity = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced. It is true when the service has
                // no playlist or holds the same playlist as the activity's old one.
                boolean playing = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

                RepeatMode repeatMode = RepeatMode.OFF;
                // getPlaylistMode still reads the old playlist here, because the field is replaced
                // only afterwards. This is what carries the current shuffle setting over to the
                // loaded list.
                PlaylistMode playlistMode = activity.getPlaylistMode();

                // Get a copy of the updated playlist and sync playlist manager settings with AudioActivity settings
                Playlist loadedPlaylist = Radio123485_PlaylistManager.getCurrentPlaylist();

                // If the manager has no playlist, the broadcast is ignored and the old list stays
                // on screen.
                if (loadedPlaylist != null)
                    activity.playlist = loadedPlaylist;
                else
                    return;

                // The repeat mode is always reset to OFF here, whatever was stored in the
                // preferences.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Might need to tell the service about the updated playlist object
                activity.syncServicePlaylist(activity.playlist);

                // Update adapter with the new playlist data explicitly
                activity.restoreListState(activity.getListView());

                // Writes the loaded list back through the manager. savePlaylist also stores it in
                // the manager's static field.
                activity.savePlaylist();

                // Tell the service to use the new playlist
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                // Updates the title, the elapsed time and the play/pause buttons when the service
                // is playing this playlist.
                activity.refreshNowPlaying();

                // A paused playback of this playlist is shown by blinking the controls, matching
                // what the Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    if (activity.controlsFader != null)
                        activity.controlsFader.startBlinking();
                }
            } else if ("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file was found, so the playlist is rebuilt from the resource
                // arrays. The result arrives later as PLAYLIST_EXPANDED.
                activity.expandPlaylist();

            } else if ("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playing = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();

                // Get a copy of the updated playlist and sync playlist manager settings with AudioActivity settings
                Playlist expandedPlaylist = Radio123485_PlaylistManager.getCurrentPlaylist();

                // When expansion produced no playlist, only the spinner is hidden and the old list
                // stays. Unlike the loaded case, nothing is saved here, because expandPlaylist
                // asks the manager to save after expanding.
                if (expandedPlaylist != null) {
                    activity.playlist = expandedPlaylist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // Might need to tell the service about the updated playlist object
                    activity.syncServicePlaylist(activity.playlist);

                    // Update adapter with the new playlist data explicitly
                    activity.restoreListState(activity.getListView());

                    // Tell the service to use the new playlist
                    if (playing) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }

                activity.hideRefreshSpinner();
            } else if ("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status is sent as an enum name. PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name it does not know, and a missing extra skips
                // the switch entirely.
                String statusStr = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");

                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                    // Only a failed expansion needs a UI change, namely stopping the refresh
                    // spinner. PLAYLIST_SAVED is in the filter too but matches no branch, so it is
                    // ignored.
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshSpinner();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands the track at trackIndex to SetRingtoneService as a ringtone, notification or alarm
     * sound. It checks, in this order, mounted external storage, a playlist, a valid item, a
     * non-live track and telephony support, and shows a long toast at the first check that fails.
     */
    private void setAsSound(int trackIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);

                if (item != null) {
                    boolean isLive = item.getTrackType().isLiveStream();

                    if (isLive)
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", item);
                        // The folder is sent along with the item, so the service can find the
                        // track's file inside that playlist folder.
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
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
            // getSoundTypeName throws IllegalArgumentException for any type other than ringtone,
            // notification or alarm. Callers therefore pass only those three RingtoneManager
            // constants.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService. Its
     * onReceive reads the action but changes no activity state.
     */
    private class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio123485 activity;

        public SetRingtoneReceiver(Radio123485 host) {
            activity = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Starts the playlist manager's EXPAND action, which builds the playlist from the four
     * resource arrays and saves it afterwards. The result arrives as PLAYLIST_EXPANDED or as ERROR
     * with status ERROR_EXPANDING, and both of these hide the spinner started here.
     */
    final void expandPlaylist() {
        // Trigger expanding of the playlist
        Intent playlistManagerIntent = new Intent("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123485_PlaylistManager.class);
        // The expander carries the folder, the current shuffle mode, repeat OFF and the owning
        // class name. The manager fills it from the resource arrays passed as extras below.
        Playlist expander = new PlaylistExpander(this).setFolder("Radio123485/radio_playlist_341670_283381_123485").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

        if (expander != null) {
            // Set before the service is started, so the static field holds the expander by the
            // time the EXPAND intent is handled.
            Radio123485_PlaylistManager.setCurrentPlaylist(expander);

            // Resource ids are passed instead of the array contents, so the manager reads the
            // strings itself. All four arrays describe the same tracks, one entry per track.
            playlistManagerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123485_track_files);
            playlistManagerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123485_track_titles);
            playlistManagerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123485_track_descriptions);
            playlistManagerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123485_track_types);
            playlistManagerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123485_playlist.json");
            playlistManagerIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(playlistManagerIntent);

            // If the options menu is not built yet, this only records the request in
            // refreshInProgress, and the spinner appears once the menu is created.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Falls back to showing the current playlist at its saved position.
            restoreListState(getListView());
        }
    }

    /**
     * Precedence is the activity's playlist, then the service's mode, then SEQUENTIAL when neither
     * exists. For example, before any playlist has loaded and with the service bound, the
     * service's mode is used.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        if (playlistMode == null)
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;

        return playlistMode;
    }

    /**
     * Stores the list position as the first visible index plus the pixel top of its row. For
     * example, item 12 scrolled 30 px above the edge is saved as 12 and -30, which
     * setSelectionFromTop reproduces exactly. It runs on every onPause and before each manual
     * refresh.
     */
    private void savePlaybackPosition() {
        // Remember current position
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);

        int listTop = (v == null) ? 0 : v.getTop();

        // Save updated position in track list
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    // The player state is stored by enum name together with the current track
                    // index, which is -1 when no track is selected.
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * Selects pos, gives the playlist to the service and sends the service's play action with that
     * index. If the service is not bound yet, the same intent is also used to bind it.
     */
    private void playTrack(int pos) {
        // The index is set before the playlist is handed to the service, so the service sees pos
        // as its current track.
        if (playlist != null)
            playlist.setCurrentIndex(pos);

        // The item is taken from the adapter, so pos must be a valid adapter position. When the
        // item or the service is null, only the selection changes and nothing is played.
        final AudioItem item = (AudioItem) getListAdapter().getItem(pos);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Auto-play is turned off on the service just before the explicit play intent is sent.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", pos);

            startService(intent);

            // Dropping the cached title view makes refreshNowPlaying reset the title, because it
            // sets the title only while this view is null.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;

                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
                refreshNowPlaying();
        }
    }

    /**
     * Registered in onStart for the state, position, now-playing text, track and error broadcasts
     * of the audio service. Every broadcast is ignored unless the service is playing this
     * activity's playlist.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {
        final Radio123485 activity;

        public AudioServiceReceiver(Radio123485 host) {
            activity = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String newTrackTitle;

            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");

                    // PlayerState.valueOf throws when the state extra is missing or names an
                    // unknown state.
                    switch (PlayerState.valueOf(stateString)) {
                        case Preparing:
                            // Immediately make sure we have an update for the track's title
                            if (activity.audioService != null)
                                setTrackTitle(activity.audioService.getNowPlayingText());

                            // Preparing counts as active, so the pause button is shown before
                            // audio actually starts.
                            activity.updatePlayPauseButtons(true);  // Switch to stop button / hide play button

                            if (activity.controlsFader != null && activity.currentTimeView != null) {
                                activity.controlsFader.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);

                            // A freshly prepared track starts at zero, so the elapsed text is
                            // reset together with the seek bar.
                            activity.setElapsedText("0:00");
                            break;

                        case Playing:
                            // Switch to stop button / hide play button
                            activity.refreshNowPlaying();
                            activity.updatePlayPauseButtons(true);

                            if (activity.controlsFader != null && activity.currentTimeView != null) {
                                activity.controlsFader.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Paused:
                            activity.updatePlayPauseButtons(false); // Switch to play button / hide stop button

                            if (activity.controlsFader != null)
                                activity.controlsFader.startBlinking();

                            break;

                        case Stopped:
                            // The seek bar may have been dropped in onStop, so it is looked up
                            // again here before being reset.
                            if (activity.seekBar == null)
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);

                            activity.setElapsedText("0:00");
                            activity.updatePlayPauseButtons(false); // Switch to play button / hide stop button

                            if (activity.controlsFader != null && activity.currentTimeView != null) {
                                activity.controlsFader.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // After a stop the title is blanked, unless it already shows the "no
                            // track" text.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                                setTrackTitle("");

                            break;

                        default:
                            break;
                    }

                    // Redrawn after every state change, so list rows can update their playing or
                    // paused marker.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // Defaults to 0 when the extra is missing. Without a seek bar only the
                        // elapsed text is updated.
                        int newPos = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);

                        activity.seekBar.setProgress(newPos);
                        activity.setElapsedText(TimeFormatter.format(newPos));
                    } else {
                        int newPos = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);

                        activity.setElapsedText(TimeFormatter.format(newPos));
                    }
                } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    newTrackTitle = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");

                    // An empty title is replaced by the "no track" text. When playback is stopped
                    // and some real title is showing, the new title is blanked instead, matching
                    // the Stopped case above.
                    if (newTrackTitle == null || newTrackTitle.length() == 0)
                        newTrackTitle = activity.getString(R.string.no_track);
                    else if ((activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) && (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))))
                        newTrackTitle = "";

                    setTrackTitle(newTrackTitle);
                } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                    // The service's error message takes the place of the track title, and a
                    // missing message leaves the title unchanged. TRACK_CHANGED is in the filter
                    // too but has no branch.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");

                    if (errorMessage != null)
                        setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * The pause button is shown only when show is true and the service holds this playlist. In
     * every other case the play button is shown, so a service playing another playlist leaves this
     * screen showing play.
     */
    private void updatePlayPauseButtons(boolean show) {
        // Show stop and hide play
        if (show && isPlayingThisPlaylist()) {
            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);

            if (playButton != null)
                playButton.setVisibility(View.GONE);

            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);

            if (pauseButton != null)
                pauseButton.setVisibility(View.VISIBLE);
        } else {
            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);

            if (playButton != null)
                playButton.setVisibility(View.VISIBLE);

            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);

            if (pauseButton != null)
                pauseButton.setVisibility(View.GONE);
        }
    }

    // True when the cache service holds a local copy of the given track
    boolean isCachedFile(String location) {
        return audioCacheService != null && location != null && location.length() > 0 && new File(audioCacheService.getFilePath(location)).exists();
    }

    /**
     * Reports true when no TelephonyManager is available, and false only when the phone type is
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the "listening to" text for an item. For example, title "Song", artist "A", no album
     * and year "1999" give "Song (A, 1999)". When the item shows its URI, the URI is appended
     * after a space. An item without a title uses its URI instead, and a null item uses an empty
     * label.
     */
    private String buildTrackLabel(AudioItem item) {
        String label;

        if (item != null) {
            label = item.getTitle();

            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Append the known details in parentheses, separated by commas
                if (hasArtist || hasAlbum || hasYear) {
                    // The first detail present follows the parenthesis directly, and each later
                    // detail is preceded by ", ". Missing details are simply skipped.
                    String details = label + " (";

                    if (hasArtist) {
                        details = details + artist;

                        if (hasAlbum)
                            details = details + ", " + album;

                        if (hasYear)
                            details = details + ", " + year;
                    } else if (hasAlbum) {
                        details = details + album;

                        if (hasYear)
                            details = details + ", " + year;
                    } else if (hasYear) {
                        details = details + year;
                    }

                    label = details + ")";
                }

                if (item.showsUri()) {
                    if (label.length() > 0)
                        label = label + " ";

                    label = label + item.getUri();
                }
            } else {
                String location = item.getUri();

                if (location != null && location.length() > 0)
                    label = item.getUri();
                else
                    label = "";
            }
        } else {
            label = "";
        }

        // The label is always wrapped in the listening_to format string, even when it is empty.
        return getString(R.string.listening_to, label);
    }

    /**
     * Chooses the share text in this order: the service's now-playing text (unless it is the "no
     * track" text) plus the URI when shown, then the activity's current item, then the action bar
     * title.
     */
    private Intent buildShareIntent() {
        String shareText = "";

        // Set share title
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0) {
                if (!trackTitle.equals(getString(R.string.no_track)))
                    shareText = getString(R.string.listening_to, trackTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.showsUri()) {
                shareText = (shareText.length() > 0) ? shareText + " " : shareText;
                shareText += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1)
            shareText = buildTrackLabel(playlist.getCurrentItem());

        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return sendIntent;
    }

    /**
     * Dialog ids used here: 0 comes from DialogFactory, 2 is the track info dialog, and 3 is the
     * progress dialog shown while info loads. A managed dialog is created once per id, while
     * onPrepareDialog runs each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);

                // Kept in a field because onPrepareDialog and onSaveInstanceState look up the
                // child views of this view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickStopPlaybackListener(this)).setOnCancelListener(new CancelStopPlaybackListener(this)).create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskDialogListener.
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));

                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            // Each time the progress dialog is shown, a loader is chosen for the item: a metadata
            // task for live streams, an asset task for bundled files, and a remote task for
            // everything else.
            case 3:
                AudioItem item = pendingTrackInfoItem;

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        pendingTrackInfoItem = item;

                        StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
                        AsyncTrackInfoLoad loadTask = new AsyncTrackInfoLoad(callback);
                        trackInfoLoadTask = loadTask;

                        // Stream metadata is fetched from the stream's URI.
                        loadTask.execute(item.getUri());
                    } else {
                        pendingTrackInfoItem = item;

                        TrackDetailsCallback callback = new TrackDetailsCallback(this, item);

                        if (item.isAsset()) {
                            AssetLoadTask loadTask = new AssetLoadTask(callback);
                            trackInfoLoadTask = loadTask;

                            try {
                                String file = item.getUri();
                                // Asset paths are relative to the playlist folder. For example,
                                // "a.mp3" in folder "X" is opened as "X/a.mp3". The fixed folder
                                // is used when there is no playlist.
                                String folder = playlist != null ? playlist.getFolder() : "Radio123485/radio_playlist_341670_283381_123485";

                                if (folder != null && !"".equals(folder))
                                    file = folder + "/" + file;

                                AssetManager assets = getAssets();
                                loadTask.execute(assets.openFd(file));
                            } catch (IOException e) {
                                e.printStackTrace();

                                trackInfoLoadTask = null;
                                pendingTrackInfoItem = null;

                                if (uiHandler != null)
                                    uiHandler.post(new ShowItemInfoRunnable(this, item));
                            }
                        } else {
                            RemoteLoadTask loadTask = new RemoteLoadTask(callback);
                            trackInfoLoadTask = loadTask;

                            loadTask.execute(item.getUri());
                        }
                    }
                } else if (uiHandler != null)
                    uiHandler.post(new UnableToGetInfoToastRunnable(this));

                break;

            case 2:
                // Fills the track info dialog from the trackInfo fields. Each optional section
                // (artist, album, year, shoutcast, description) shows its heading, divider and
                // text only when the value is non-empty, and hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null) {
                        // An empty title is shown as the "track has no title" text instead of
                        // leaving the field blank.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleText.setText(trackInfoTitle);
                        else
                            titleText.setText(getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);

                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);

                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);

                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);

                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);

                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);

                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);

                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);

                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);

                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);

                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            // Posted to the scroll view, so the scroll runs after this call
                            // returns and the description text has been applied.
                            if (scrollView != null)
                                scrollView.post(new Radio123485ScrollToRunnable(this, scrollView));
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);

                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);

                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }

    /**
     * statusText is stored even when the title view cannot be found, so the text still reaches the
     * saved instance state.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    void setElapsedText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /** Shows the paused state of this playlist: the play button and the blinking time. */
    void restorePausedState() {
        updatePlayPauseButtons(false);

        if (controlsFader != null)
            controlsFader.startBlinking();
    }

    /** Shows the playlist again at its saved list position, running a pending playback sync. */
    void restorePlaybackPosition() {
        restoreListState(getListView());
    }

    /** Starts bringing the list's cache states in line with the cache service and the player. */
    void restoreCacheState() {
        // Any running sync is cancelled first, so at most one cache sync task exists at a time.
        clearCacheState();
        cacheSyncTask = new Radio123485CacheSyncTask();
        // The activity reference is set before execute, so the task can reach it as soon as it
        // starts.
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
        trackInfoLoadTask = null;
        pendingTrackInfoItem = null;
    }

    /** Makes the next track info dialog start at its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Updates the title, the elapsed time and the buttons, but only when the service holds this
     * playlist.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Show the title if it isn't shown yet
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                // We could be paused
                int position = audioService.getCurrentPosition();

                // The service returns -1 when it has no position, which is shown as "0:00".
                // Otherwise the position goes through TimeFormatter.format.
                if (position != -1)
                    setElapsedText(TimeFormatter.format(position));
                else
                    setElapsedText("0:00");

                // Keep the elapsed time updating while playing
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(positionUpdateTask, 1000);
            } else
                setElapsedText("0:00");

            // Passes the service's actual playing flag, so a paused service ends up showing the
            // play button.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * True when the service holds the same playlist as the activity, whether or not audio is
     * currently playing. False while either side is null.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    final void savePlaylist() {
        // Uses the same file name as loadPlaylist, so a save here is what the next load reads
        // back.
        Intent intent = new Intent("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.action.SAVE", null, this, Radio123485_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123485_playlist.json");

        // The list is placed in the manager's static field before the SAVE intent is started.
        Radio123485_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Posted onto currentTimeView by refreshNowPlaying to keep the elapsed time moving.
     */
    Runnable positionUpdateTask = new ProgressUpdateRunnable(this);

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
    public void onClick(View currentView) {
        if (currentView != null) {
            int viewId = currentView.getId();

            // Play gives the service the activity's playlist and starts the playlist's current
            // index, or index 0 when there is no playlist.
            if (viewId == R.id.play) {
                // Start playing
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int selectedTrackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", selectedTrackIndex);
                    intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                // Pause playing in audio service
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (viewId == R.id.stop) {
                // Stop playing in audio service
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist, previous and next are forwarded to the
                // service. Otherwise only the selection moves and the list is redrawn, without
                // starting playback.
                if (isPlayingThisPlaylist())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();

                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the toggle always
                // ends up in one of those two modes.
                if (mode == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode is
                // read as OFF, so the first tap sets ONE_TRACK on the service.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // onCreateContextMenu stores the adapter position as the item id. Adding listOffset turns
        // it back into a playlist index, and the group id chooses the action.
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;

            // Group ids match the ones used when building the context menu
            switch (item.getGroupId()) {
                // Group 6 is the track info entry. It remembers the item and shows the progress
                // dialog, whose onPrepareDialog starts the matching loader.
                case 6:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            boolean isLiveStream = audioItem.getTrackType().isLiveStream();

                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 1:
                    // The allowed flags are checked again here, as well as when the menu is built.
                    if (ringtoneAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareAllowed) {
                        Intent intent;

                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String shareText = buildTrackLabel(audioItem);

                                if (shareText.length() == 0)
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Groups 14 and 15 both start the selected track.
                case 14:
                    playTrack(position);

                    break;

                case 15:
                    playTrack(position);
                    break;

                case 16:
                    // Pause, and stop for group 17, act only when the selected row is the current
                    // track of the playlist the service is playing. Any other row is ignored.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                            startService(intent);
                        }
                    }

                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                            startService(intent);
                        }
                    }

                    break;

                // Group 18 resets the stored cache progress of the row to 0. When that row is the
                // service's current track, the service first releases it. The list is then
                // redrawn, so the row shows the reset progress.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needUpdate = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();

                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemKey(position), 0);

                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemKey(position), 0);
                            needUpdate = true;
                        }

                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }

                    break;

                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        // Groups 11 and 12 download the track, with auto-play on or off
                        // respectively. Live streams and non-downloadable items are skipped.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            } else {
                                // Without a cache service, AudioCacheService is started with a
                                // DOWNLOAD intent carrying the URI and the same auto-play choice.
                                Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the cache service. Without it, group 13 does nothing.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Group 19 deletes the cached file, either directly or through a DELETE intent to
                // AudioCacheService.
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());

                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // An unknown group returns the superclass result directly and skips the
                    // handled flag below.
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.audio_list);

        // View stub controls
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // The control strip is inflated from radio_controls into the stub's place in
            // audio_list.
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the ids from radio_controls. The
            // lookups below rely on those ids.
            stub.setInflatedId(View.NO_ID);

            final View inflated = stub.inflate();

            if (inflated == null)
                stub.setVisibility(View.GONE);
            else {
                TextView tt = (TextView) inflated.findViewById(R.id.track_title);

                if (tt != null) {
                    try {
                        // An IllegalArgumentException from the colour parser is ignored, so the
                        // title keeps its default colour.
                        tt.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);

        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // The theme id is resolved only once, while it still holds -1.
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleResolver.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on list rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Set frosting color
        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean loading = false;

        if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = state.getParcelable("GettingTrackInfo");

            // A track info request that was under way before recreation counts as loading, which
            // forces a fresh playlist load below.
            if (pendingTrackInfoItem != null)
                loading = true;

            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");

            if (statusText != null)
                setTrackTitle(statusText);

            refreshInProgress = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        pendingPlaybackSync = false;

        // If the manager is already loading or expanding, no new request is made here; the
        // activity relies on that job's broadcast instead.
        if (!Radio123485_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123485_track_types, R.array.Radio123485_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Try to load the playlist from the previously saved file
                long maxAge = ((showingTrackInfo || loading) ? 0 : 86400000L);
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built here directly from the four resource arrays,
                // so it is shown at once without the manager.
                playlist = new PlaylistExpander(this).setFolder("Radio123485/radio_playlist_341670_283381_123485").setTracks(this, R.array.Radio123485_track_files, R.array.Radio123485_track_titles, R.array.Radio123485_track_descriptions, R.array.Radio123485_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

                restoreListState(listView);
            }
        } else {
            // On a fresh start the expandability flags are recomputed. After recreation the values
            // saved in the bundle are kept.
            if (state == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio123485_track_types, R.array.Radio123485_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio123485_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }

        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(this);

        AppInitializer.initialize(this);

        // Remember the current display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the options menu from two menu resources. The share item is kept only when the share
     * provider is enabled, and the refresh item only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem;

            if ((shareItem = menu.findItem(R.id.share)) != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created.
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Replays a spinner request made before the menu existed.
            if (refreshInProgress)
                showRefreshSpinner();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
        // The list offset is added here for the validity check, but the raw adapter position is
        // stored as each item's id, and onContextItemSelected adds the offset again.
        final int position = adapterMenuInfo.position + listOffset;
        AudioItem item = null;

        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);

            // A row without an item gets a generic header and no track info entry.
            if (item == null) {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } else {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }

            // The ringtone entry is added only while hasTelephony() holds, the same test setAsSound
            // applies.
            if (ringtoneAllowed && hasTelephony())
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);

            if (notificationAllowed)
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmAllowed)
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareAllowed)
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Custom items set customHandled. Anything left unhandled goes to ActionBarHelper and then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean customHandled = false;

        switch (itemId) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                customHandled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

                customHandled = true;
                break;

            case R.id.refresh:
                // The list position is saved first, so restoreListState can put the list back
                // after expansion replaces the playlist.
                savePlaybackPosition();
                expandPlaylist();

                customHandled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());

                customHandled = true;
                break;

            case R.id.shuffle_mode_on:
                // The shuffle items leave customHandled false, so after the mode is changed they
                // are also offered to ActionBarHelper and the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_all:
                // The repeat items do nothing and stay unhandled while there is no playlist.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);

                    customHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);

                    customHandled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);

                    customHandled = true;
                }
                break;

            default:
                break;
        }

        boolean handled = customHandled;

        if (!handled)
            handled = ActionBarHelper.handleMenuItem(this, item);

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter position is converted to a playlist index before playing, and negative
        // results are skipped.
        int absPosition = listOffset + position;

        if (absPosition >= 0)
            playTrack(absPosition);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        // Cleanup

        if (trackInfoLoadTask != null) {
            // A running info loader is cancelled, so it cannot report to the destroyed activity.
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        // The album art drawables are released before the view reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);

        super.onPause();

        // Save current position
        savePlaybackPosition();
        configChanging = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. An EXPANDED status re-expands from resources,
        // SAVED reloads the file with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();

            PlaylistStatus status = Radio123485_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set before super is called. onPause resets it to false.
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list view's state is saved together with the track info fields and the refresh flags
        // that onCreate reads back.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the dialog only while it is showing. Otherwise the last
        // stored trackInfoScrollY is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The restored list state is applied once and then dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AnalyticsTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerSource = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with the START action and the player type extra. serviceBinding is set first, so a
        // second onStart before the connection completes does not bind again.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and
        // clears the field, so every start registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341670.Radio123485.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Does nothing until the service is bound and holds this playlist; the service connection
        // and the broadcasts handle the rest.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio123485_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // The service is unbound only when a bind has completed.
        if (serviceBound) {
            unbindService(audioServiceConnection);

            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped, so the next start looks them up again from the layout.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshInProgress, so a spinner request does not carry over to the next
        // start.
        hideRefreshSpinner();

        AnalyticsTracker.onStop(this);
    }

    /**
     * Drives the blinking of the elapsed time while paused, through VisibilityBlinkRunnable.
     */
    ControlsFader controlsFader = new ControlsFader(new VisibilityBlinkRunnable(this));

    /**
     * With a refresh item, the spinner is shown at once and no request is left pending. Without
     * one, the request is stored for onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshInProgress = false;
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else
            refreshInProgress = true;
    }

    final void hideRefreshSpinner() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        refreshInProgress = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String result = "";

        switch (soundType) {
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
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return result;
    }

    private class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio123485 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling on this screen
        }
    }
}
