/*
 * Shows a radio playlist as a list and drives playback through a bound AudioService, while
 * playlist loading, expanding and saving run in a separate PlaylistManager service that reports
 * back through broadcasts. The activity keeps its own Playlist and hands it to the audio service
 * before each play request, so that TRACK_INDEX extras refer to the same list. onStart binds the
 * audio service and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * the UI reacts only between those calls. Shuffle and repeat modes are written to shared
 * preferences, and list position and track info dialog fields survive recreation through saved
 * instance state. Track info is loaded in a background task that starts when its progress dialog
 * is prepared.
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

/**
 * Registers itself as the click listener for the play, pause and stop buttons in onCreate. onClick
 * also handles the prev, next, shuffle and repeat ids when those views send clicks here.
 */
public class Radio123509 extends SherlockListActivity implements View.OnClickListener  {

    @Override
    public void onBackPressed() {
        // The back press is reported to AnalyticsTracker first, because the default handling that
        // follows may finish the activity.
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Static, so every instance of this activity shares one resolver. onCreate uses it to look up
     * the action bar's "button_grid" resource.
     */
    private static ThemeResolver themeResolver = new ThemeResolver();
    private static boolean firstRun = true;

    /**
     * The value -1 means no theme has been chosen yet. onCreate fills it once from
     * ActionBarHelper, and onStart and the share fallbacks reuse it.
     */
    int actionBarTheme = -1;
    /**
     * onStart reloads this from PodcastPreferences each time the activity becomes visible.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * Builds the share text for one item as title, then a parenthesised list of the album, artist
     * and year that are present, then the URI if the item shows it. For example, title "Song", an
     * empty album, artist "Band" and year "1999" give "Song (Band, 1999)". When the title is null
     * or empty, the URI alone is used. A null item gives an empty string. The result always goes
     * through the listening_to format.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();

                // Parentheses are added only when at least one extra field has text, so a bare
                // title never ends in "()".
                boolean hasExtras = ((album != null && album.length() > 0) ||
                        (artist != null && artist.length() > 0) ||
                        (year != null && year.length() > 0));

                if (hasExtras) {
                    nowPlayingText += " (";
                    boolean hasAlbum = false;
                    boolean hasArtist = false;

                    if (album != null && album.length() > 0) {
                        nowPlayingText += album;
                        hasAlbum = true;
                    }
                    if (artist != null && artist.length() > 0) {
                        // A separator goes in only between fields that are present, so album-only
                        // yields "(Album)" and artist-only yields "(Band)" with no leading comma.
                        if (hasAlbum) {
                            nowPlayingText += ", ";
                        }
                        nowPlayingText += artist;
                        hasArtist = true;
                    }
                    if (year != null && year.length() > 0) {
                        // The year follows a comma only when the album or artist was written
                        // before it.
                        if (hasAlbum || hasArtist) {
                            nowPlayingText += ", ";
                        }
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }

                // The URI is appended after the closing parenthesis, separated by one space,
                // whenever the item says it shows its URI.
                if (audioItem.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                // With no usable title, the URI stands in for the whole text. If the URI is also
                // empty or null, the inner text is empty.
                String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }
        // The inner text is formatted into the listening_to string resource even when it is empty.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Bound cache service, which may be null. Every use here checks it first, and the context menu
     * falls back to intents sent to AudioCacheService when it is unbound.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    private Radio123509SetRingtoneReceiver ringtoneReceiver;
    private Radio123509PlaylistManagerReceiver playlistReceiver;

    private Radio123509CacheSyncTask cacheSyncTask;
    AudioCache playlistLoader;
    /**
     * Request to push this playlist to the audio service once the list is shown. onCreate clears
     * it, and refreshList acts on it and clears it.
     */
    boolean pendingSync;
    TrackInfoTask trackInfoTask;
    /**
     * Offset added to a list row position to get a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    private View trackInfoView;
    /**
     * The activity's own playlist. It stays null while the PlaylistManager is still loading an
     * expandable playlist.
     */
    Playlist playlist;

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing the maximum age in
     * milliseconds. The outcome arrives as one of the PLAYLIST_* broadcasts that playlistReceiver
     * listens for after onStart. onCreate passes a day, or 0 when a track info dialog was showing
     * or loading; onRestart passes a day.
     */
    private void loadPlaylist(long expiredMillis) {
        Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.action.LOAD", null,
                this, Radio123509_PlaylistManager.class);
        msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123509_playlist.json");
        msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", expiredMillis);
        startService(msgIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into the
     * existing one, so scroll state and the adapter instance are kept. Afterwards it restores the
     * list position saved under listIndex and listTop. Nothing happens when listView is null.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter audioAdapter = new PlaylistAdapter(Radio123509.this, playlist, R.layout.audio_list_row_radio123509);
                setListAdapter(audioAdapter);
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }

            // These keys are written by saveListPosition, which runs in onPause and before a
            // refresh. Without a saved value, both default to 0, meaning the top of the list.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Runs at most once per request, because pendingSync is cleared even when nothing is
            // played. Playback restarts from track 0 when the service is idle, or when it has a
            // track from a playlist that is not compatible with this one.
            if (pendingSync && playlist != null && audioService != null) {
                boolean hasSameType = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.hasCurrentTrack() && !hasSameType)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and also to the service's playlist, which may be
     * a different object, so shuffle takes effect on what is playing. The mode name is stored
     * under PLAYLIST_MODE in the shared AudioActivity preferences file. Menu callers pass null, so
     * no toast is shown for them.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the stored mode is in place before this method
                // returns.
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Unlike setPlaylistMode, the repeat mode goes to the service itself rather than to the
     * service's playlist, and to the activity's playlist. It is saved under REPEAT_MODE in the
     * same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * A single Toast is reused, so rapid taps replace its text instead of queueing a new toast
     * each time.
     */
    private Toast toast = null;

    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * The fader wraps the blink task that restorePausedState starts. positionUpdater is posted by
     * updateNowPlayingUi one second after each update while the service is playing.
     */
    ControlsFader controlsFader = new ControlsFader(new Radio123509BlinkTask(this));
    Runnable positionUpdater = new Radio123509ProgressTask(this);

    /**
     * Play and pause buttons are always shown in opposite states. Pause is visible only when
     * isPlaying is true and the service holds a playlist compatible with this one; otherwise play
     * is visible. Both buttons are looked up again if their fields are null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean visible = false;
        if (isPlaying && isPlayingThisPlaylist()) {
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
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Moves the playlist to trackNumber and reads the item from the adapter, so the adapter must
     * already be set. Before the play intent, the service receives this playlist with autoplay
     * off. If the activity is not bound yet, it binds with the same intent, and bindRequested
     * stops onStart from binding a second time.
     */
    private void playTrack(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        AudioItem track = (AudioItem) this.getListAdapter()
                .getItem(trackNumber);
        if (track != null) {
            // Send message to the service, to start playing a specific
            // trackNumber
            if (audioService != null) {
                // The service gets this playlist before the play intent, so
                // TRACK_INDEX refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setAutoPlay(false);
                Intent msgIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", trackNumber);
                startService(msgIntent);

                // updateNowPlayingUi sets the title only while trackTitleView is null, so clearing
                // it here makes the new track's text appear on the next update.
                trackTitleView = null;
                if (!isBound) {
                    bindRequested = true;
                    bindService(msgIntent, audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    // When already bound, the UI is refreshed at once. Otherwise the connection
                    // callback is left to do it.
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Looks up the time view lazily. If the layout has no such view, the call does nothing.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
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
        cacheSyncTask = new Radio123509CacheSyncTask();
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
    private ImageView backgroundView;

    private TextView trackTitleView;
    /**
     * Maps the three RingtoneManager types to display names for error toasts. Any other value
     * throws IllegalArgumentException. The only callers in this class pass TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    String statusText;

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream, and that a ringtone is not being set on a device
     * without telephony. Each failure shows a long toast. Only when every check passes is
     * SetRingtoneService started, and its RINGTONE_SET or ERROR broadcast reaches
     * ringtoneReceiver.
     */
    private void setRingtoneFromItem(int index, int ringtoneType) {
        boolean canSet = true;
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            canSet = false;
        }
        if (canSet) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    boolean isLive = false;

                    TrackType playerType = audioItem.getTrackType();
                    if (playerType.isLiveStream()) {
                        isLive = true;
                    }
                    if (isLive) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // hasTelephony is false when the phone type is PHONE_TYPE_NONE. In that
                        // case only the ringtone type is refused; notification and alarm sounds
                        // still go ahead.
                        boolean fromWifi = !hasTelephony();
                        if (fromWifi && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {

                            Intent setToneIntent = new Intent(this, SetRingtoneService.class);
                            setToneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", audioItem);
                            // The folder is sent with the item so the service can locate a track
                            // stored under the playlist's folder.
                            setToneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setToneIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setToneIntent);

                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text is kept in statusText as well, so onSaveInstanceState can restore the title after
     * recreation even if the view was never found.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Track info state is saved and restored through the instance state bundle. onPrepareDialog
     * fills the dialog from it, and trackInfoScrollY holds the dialog's scroll offset between
     * recreations.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private boolean playlistExpandable;
    /**
     * Item whose info is being fetched. The context menu sets it, the progress dialog reads it,
     * and clearTrackInfoTask and onDestroy drop it.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Set to true in onRetainNonConfigurationInstance, which runs during a configuration change,
     * and reset to false in onPause.
     */
    private boolean configChanging;

    /**
     * Builds a playlist template for the fixed asset folder with the current shuffle mode and
     * repeat off, then asks the PlaylistManager to expand it from the track resource arrays and
     * save the result. The refresh spinner stays on until hideRefreshProgress runs. When the
     * builder returns null, a toast is shown and the current list is redrawn unchanged.
     */
    final void expandPlaylist() {
        Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio123509_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);

        Playlist p = expander.setFolder("Radio123509/radio_playlist_341670_283381_123509")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName())
            .build();
        if (p != null) {
            // The template is passed through a static setter rather than the intent, so it must be
            // set before startService for the service to find it.
            Radio123509_PlaylistManager.setPlaylist(p);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123509_track_files);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123509_track_titles);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123509_track_descriptions);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123509_track_types);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME",
                    "Radio123509_playlist.json");
            // Asks the service to write the expanded list to the same JSON file that loadPlaylist
            // reads.
            msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(msgIntent);
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    /**
     * The mode is taken from the activity's playlist first, then from the service, and is
     * SEQUENTIAL when neither exists. expandPlaylist and onCreate call it so a rebuilt playlist
     * keeps the user's shuffle choice.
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
     * Saves the first visible row and the pixel offset of its top edge. For example, row 7
     * scrolled 40 pixels above the top is stored as 7 and -40, and refreshList restores it with
     * setSelectionFromTop(7, -40). An empty list stores a top of 0. The player state and current
     * index are also stored when a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor edit = state.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);

                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * Returns true whenever the service is bound and its playlist counts as the same as this one,
     * whether or not anything is playing. Callers that need playback also check isPlaying.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist different = audioService.getPlaylist();
            if (playlist.isSamePlaylist(different)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes telephony is present when no TelephonyManager is returned. Otherwise,
     * PHONE_TYPE_NONE means no phone radio.
     */
    private boolean hasTelephony() {
        boolean present = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            present = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return present;
    }

    /**
     * Bound audio service. It is null until the connection delivers it, and onDestroy clears it,
     * so every use is guarded by a null check.
     */
    AudioService audioService;

    private Radio123509AudioServiceReceiver audioReceiver;
    /**
     * Context menu switches: ringtone, notification and alarm entries start off, the share entry
     * starts on, and the share action provider in the options menu starts off.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * onStop clears this so the view is not held while the activity is stopped.
     */
    SeekBar seekBar;

    boolean blinkVisible = false;

    TextView currentTimeView;

    /**
     * Prefers the service's now-playing text unless it is empty or equals the no_track string, and
     * appends the item's URI when the item shows it. With no current service track, the text comes
     * from the playlist's current item. If the result is still empty, the action bar title is used
     * as a fallback. The intent is a plain-text ACTION_SEND.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {

            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!trackName.equals(noTrack)) {
                    nowPlayingText = getString(R.string.listening_to, trackName);
                }
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return sendIntent;
    }

    private MenuItem refreshItem;
    private boolean progressPending;
    private boolean needsRefresh;

    /**
     * If the options menu has not been created yet, refreshItem is null, so the request is
     * remembered in progressPending. onCreateOptionsMenu replays it once the refresh item exists,
     * and the flag is also kept across recreation.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only when the service holds this playlist. A position of -1 from the service shows as
     * "0:00". The next position update is scheduled one second later, and only while playing and
     * while the time view exists. The play and pause buttons are updated from the service's
     * isPlaying state.
     */
    final void updateNowPlayingUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getCurrentPosition();
                if (seekPosition != -1) {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the PlaylistManager through its static setter before starting
     * the SAVE request, so the service saves this exact object.
     */
    final void savePlaylist() {
        Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.action.SAVE", null,
                this, Radio123509_PlaylistManager.class);
        msgIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123509_playlist.json");
        Radio123509_PlaylistManager.setPlaylist(playlist);
        startService(msgIntent);
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track
     * and player state when its playlist is compatible with the new one.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            // If the service has no playlist yet, the new one is handed over as is, without
            // copying an index or player state.
            if (current != null) {
                Playlist.getMatchThreshold();
                // When the service's playlist is identical to the activity's current playlist, the
                // index search below is skipped and only the player state is copied.
                if (!current.isIdentical(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        // An incompatible service playlist is left in place and the new playlist
                        // is not handed over.
                        return;
                    }
                    // The service's stored index is trusted only if the item at that index matches
                    // the service's current item. Otherwise the current item is searched in
                    // newPlaylist, first by item and then by URI. For example, if the track is at
                    // index 6 of newPlaylist, that playlist moves to 6.
                    int currentIndex = current.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.areEqual(current.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that fails isValidIndex, such as one that was not found, leaves
                    // newPlaylist's own current index untouched.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied so the new playlist reports playing or paused the
                // same way as the playlist it replaces.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Returns false when the cache service is unbound or the URL is null or empty. Otherwise it
     * checks whether a file exists at the path the cache service gives for that URL.
     */
    final boolean isTrackCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    // ======================================================================================
    // Overrides

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the service before the intent, so TRACK_INDEX, the
            // current index or 0 without a playlist, refers to this list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent msgIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    msgIntent.putExtra(
                            "com.mivorio.dev283381.app341670.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
                    startService(msgIntent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent msgIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(msgIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent msgIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(msgIntent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only when it holds this playlist. Otherwise only
                // the local selection moves and the list is redrawn, without any playback.
                if (isPlayingThisPlaylist()) {
                    Intent msgIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(msgIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }

            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent msgIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(msgIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the effective mode from
                // getPlaylistMode, with a toast naming the new state.
                PlaylistMode mode = PlaylistMode.SEQUENTIAL;
                if (getPlaylistMode() == mode) {
                    mode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. Without a playlist, the mode
                // counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
     * bindRequested covers the time between bindService and the connection callback, so onStart
     * and playTrack do not bind twice. onStop clears both flags after unbinding.
     */
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * Created while the activity is being constructed on the main thread. onPrepareDialog posts
     * error and fallback tasks to it so they run after dialog preparation returns.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new Radio123509AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio123509CacheServiceConnection(this);

    /**
     * Carries the list's saved state from onSaveInstanceState or onRestoreInstanceState to
     * onResume, which applies it once and clears it.
     */
    private Parcelable listState;

    /**
     * The menu item id holds the list row position, and the group id selects the action. An item
     * id of -1, or an unknown group, is passed to the superclass. Every other group counts as
     * handled, even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // The row position becomes a playlist index. For example, a listOffset of 2 and a row
            // at position 3 give index 5.
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent sendIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, actionBarTheme));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                sendIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            sendIntent = null;
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog. The actual loading starts in
                // onPrepareDialog for that dialog.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Downloads happen only for downloadable items that are not live streams. The
                // bound cache service is called directly; otherwise a DOWNLOAD intent starts
                // AudioCacheService. This group passes autoplay true, while group 12 passes false.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(audioItem.getUri(), false, true);
                            } else {
                                Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                                startService(msgIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(audioItem.getUri(), false, false);
                            } else {
                                Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                                startService(msgIntent);
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it, nothing
                // happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause, here, and stop, in group 17, are sent only when the chosen row is the
                // current track of the playlist the service holds. Autoplay is turned off first.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Resets the saved progress of the item to 0 through the cache service. If the
                // item is the service's current track, that track is also released. The list is
                // redrawn only when one of these steps ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemKey(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemKey(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the item's cached file, directly when the cache service is bound and
                // otherwise through a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", audioItem.getUri());
                                startService(msgIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    // ======================================================================================
    // Activity Life Cycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id from their own layout.
            musicControls.setInflatedId(View.NO_ID);
            View childView = musicControls.inflate();
            if (childView != null) {
                TextView titleView = (TextView)childView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        int titleColor = ColorParser.parse("#bebebe");
                        titleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // Ignore. Intentionally use default color if it can't be set.
                    }
                }
            } else {
                // If inflation gives no view, the stub is hidden.
                musicControls.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        // True when the saved state held an item whose info was loading or a track info dialog
        // being shown. In that case the playlist load below asks for a maximum age of 0.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = this.pendingTrackInfoItem != null || showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        pendingSync = false;

        // Starts a load only when the PlaylistManager is not already loading, for example after a
        // rotation during a load. An expandable playlist loads from the saved JSON and shows the
        // refresh action. A fixed playlist is built at once from the four resource arrays and
        // shown.
        if (!Radio123509_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio123509_track_types,
                    R.array.Radio123509_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio123509/radio_playlist_341670_283381_123509")
                        .setTracks(this,
                                R.array.Radio123509_track_files,
                                R.array.Radio123509_track_titles,
                                R.array.Radio123509_track_descriptions,
                                R.array.Radio123509_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While a load is running, expandability is computed again only on a fresh start,
            // because saved state already restored it. The spinner is shown if the running job is
            // an expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio123509_track_types,
                        R.array.Radio123509_track_files);
                needsRefresh = playlistExpandable;
            }
            if (Radio123509_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);
        AppInitializer.initialize(this);

        // Records the display rotation at creation time in lastRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    private int lastRotation = -1;

    /**
     * Entries are added with the row position as their item id, and onContextItemSelected adds
     * listOffset back. The ringtone entry also requires telephony, matching the check in
     * setRingtoneFromItem. Nothing is added for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 comes from DialogFactory. The track info dialog keeps its inflated view in
     * trackInfoView for onPrepareDialog and onSaveInstanceState. The progress dialog's cancel
     * listener is given this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio123509ClickListener(this))
                        .setOnCancelListener(new Radio123509CancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio123509CancelTaskListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built from the current state, or the share item is
     * removed. The refresh item is kept only when needsRefresh is set, and a spinner requested
     * earlier is shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }

            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task and drops the service and background image references,
     * so the task cannot deliver results after destruction.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The playlist index is the row position plus listOffset. Negative results are ignored.
        int selectedIndex = listOffset + position;
        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // The list position is saved first, so the refreshList call that follows the
                // reload can restore it.
                saveListPosition();
                expandPlaylist();
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent msgIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(msgIntent);
                }
                break;
            }
            // Repeat items count as handled only when a playlist exists. Otherwise they fall
            // through to ActionBarHelper and the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    itemHandled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    itemHandled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    itemHandled = false;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                itemHandled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                itemHandled = false;
                break;
            }
            default: {
                itemHandled = false;
                break;
            }
        }
        // Unhandled items go to ActionBarHelper first and then to the superclass. The result is
        // true if either of them handles the item.
        return (itemHandled) ?
                true:
                ((ActionBarHelper.handleMenuItem(this, item) ||
                        super.onOptionsItemSelected(item))
                ) ?
                        true:
                        false;
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
        // Saves the scroll position every time the activity pauses, for refreshList to restore.
        saveListPosition();

        configChanging = false;
    }

    /**
     * For the track info dialog, each field is written from the stored strings. An empty field
     * hides its heading, line and text, and a missing title shows track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                /*
                 * When showing the track info, find each view and set its text.
                 * If a field is empty, hide its heading, line and text.
                 */
                    TextView titleView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (this.trackInfoTitle != null
                                && this.trackInfoTitle.length() > 0) {
                            titleView.setText(this.trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                /* Artist title and artist text. */
                    View artistHeading = this.trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = this.trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) this.trackInfoView
                            .findViewById(R.id.artist_text);

                    if (this.trackInfoArtist != null
                            && this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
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

                /* Album title and album text. */
                    View albumHeading = this.trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLine = this.trackInfoView
                            .findViewById(R.id.album_line);
                    TextView albumText = (TextView) this.trackInfoView
                            .findViewById(R.id.album_text);

                    if (this.trackInfoAlbum != null
                            && this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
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

                /* Year title and year text. */
                    View yearHeading = this.trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLine = this.trackInfoView
                            .findViewById(R.id.year_line);
                    TextView yearText = (TextView) this.trackInfoView
                            .findViewById(R.id.year_text);

                    if (this.trackInfoYear != null
                            && this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(this.trackInfoYear);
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

                /* Shoutcast title and shoutcast text. */
                    View shoutcastHeading = this.trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = this.trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) this.trackInfoView
                            .findViewById(R.id.shoutcast_text);

                    if (this.trackInfoShoutcast != null
                            && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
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

                /* Description title and description text. */
                    View descriptionHeading = this.trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = this.trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) this.trackInfoView
                            .findViewById(R.id.description_text);

                    if (this.trackInfoDescription != null
                            && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll task is posted to the scroll view's queue, so it runs
                            // after onPrepareDialog has returned.
                            ScrollView scrollView = (ScrollView) this.trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Radio123509ScrollTask(
                                        this, scrollView));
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
                break;
            }
            // Starts loading info for pendingTrackInfoItem. Live streams read stream metadata from
            // the URL, assets are opened from the APK, and other items are loaded remotely. The
            // task is kept in trackInfoTask so onDestroy can cancel it.
            case DIALOG_GETTING_TRACK_INFO: {
                // With no pending item, an error toast task is posted instead of starting a load.
                AudioItem track = this.pendingTrackInfoItem;
                if (track != null) {
                    boolean isLive = false;
                    TrackType playerType = track.getTrackType();
                    if (playerType.isLiveStream()) {
                        isLive = true;
                    }
                    if (isLive) {
                        // Live streams: read the stream's metadata.
                        this.pendingTrackInfoItem = track;
                        AsyncTrackInfoLoad task = new AsyncTrackInfoLoad(
                                new Radio123509MetadataCallback(this, track));
                        trackInfoTask = task;
                        task.execute(track.getUri());
                    } else {
                        this.pendingTrackInfoItem = track;
                        Radio123509InfoCallback callback = new Radio123509InfoCallback(
                                this, track);
                        if (track.isAsset()) {
                            AssetLoadTask task = new AssetLoadTask(callback);
                            trackInfoTask = task;
                            try {
                                String path = track.getUri();
                                // Asset paths are relative to the playlist folder; for example,
                                // folder "F" and URI "a.mp3" open "F/a.mp3". Without a playlist,
                                // the fixed asset folder is used, and an empty folder leaves the
                                // path unchanged.
                                String folder = playlist != null ? playlist.getFolder()
                                        : "Radio123509/radio_playlist_341670_283381_123509";
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Radio123509ItemFallback(this, track));
                                }
                            }
                        } else {
                            RemoteLoadTask task = new RemoteLoadTask(callback);
                            trackInfoTask = task;
                            task.execute(track.getUri());
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Radio123509ErrorToastTask(this));
                    }
                }
            }
            break;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dialog ids used with showDialog and onCreateDialog. Id 0 is also handled there.
     */
    final int DIALOG_TRACK_INFO = 2;
    final int DIALOG_GETTING_TRACK_INFO = 3;

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are reloaded here. A status of EXPANDED runs the expansion
        // again, and SAVED loads the saved file with a maximum age of one day.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Radio123509_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume, where the list applies it.
        listState = state.getParcelable("listState");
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

    /**
     * Marks that a configuration change is in progress. onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also stored in listState, so onResume will apply it if the activity
        // continues without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while track info is showing.
        // Otherwise the last stored value is saved.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    @Override
    protected void onStart() {
        // Binds to AudioService with the START action unless a bind is already done or requested.
        // Each receiver is registered only if its field is null, so repeated starts do not
        // register twice. The final UI update does something only if the service is already bound.
        super.onStart();

        AnalyticsTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!isBound && !bindRequested) {
            bindRequested = true;
            Intent msgIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this,
                    AudioService.class);
            msgIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(msgIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio123509AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver,
                        audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123509SetRingtoneReceiver(Radio123509.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio123509PlaylistManagerReceiver(Radio123509.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the PlaylistManager is already saving.
        if (playlistExpandable && !Radio123509_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding clears both bind flags, so the next onStart binds again.
        if (isBound) {
            unbindService(audioConnection);
            isBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing the cached title view makes the next updateNowPlayingUi set the title again.
        // Hiding the progress also drops any pending spinner request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
