/*
 * Shows a playlist of audio tracks in a list under a header of play, pause and stop controls, and
 * passes playback and cache commands to services as intents. In onStart the activity binds to
 * AudioService and registers three broadcast receivers; onStop saves, cancels, unbinds and
 * unregisters them again. The playlist is either built straight from resource arrays or, when
 * those arrays make it expandable, loaded, expanded and saved through Radio123482_PlaylistManager.
 * The shared fields playlist, audioService and audioCacheService may each be null and are checked
 * before use; the local playlist is compared with the service's playlist to decide whether
 * commands go to the service or only move the local selection. List scroll position and player
 * state go to the activity's own preferences, while shuffle and repeat modes go to a separately
 * named preferences file.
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

public class Radio123482 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * One resolver is shared by every instance of this activity; onCreate uses it to look up the
     * "button_grid" resource for the action bar.
     */
    private static ThemeResolver themeResolver = new ThemeResolver();
	/**
	 * Saved and restored through the instance bundle. It decides whether onPrepareDialog fills the
	 * track info dialog, and in onCreate it forces a playlist reload with a zero age limit.
	 */
	boolean showingTrackInfo;
	/**
	 * Inflated once in onCreateDialog for DIALOG_TRACK_INFO and filled again by onPrepareDialog
	 * each time the dialog is shown.
	 */
	private View trackInfoView;

    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the live scroll
     * view, onCreate restores it with a default of 0, and resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;
    /**
     * Track info fields kept across recreation through the bundle; a null or empty value hides
     * that row, with its heading and divider, in onPrepareDialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    /**
     * Each receiver is registered in onStart only while its field is null, and onStop unregisters
     * it and sets the field back to null, so a receiver is registered at most once between a start
     * and a stop.
     */
    private Radio123482AudioServiceReceiver audioServiceReceiver;
    private Radio123482SetRingtoneReceiver ringtoneReceiver;
    private Radio123482PlaylistManagerReceiver playlistReceiver;
    private PlayerType playerMode = PlayerType.STREAM;

    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText; updatePlaybackUi posts progressRunnable on this
     * view, so nothing is posted until the view has been found.
     */
    TextView currentTimeView;
    /**
     * Last text given to setTrackTitle, saved in the bundle as "StatusText" so the title can be
     * shown again after recreation.
     */
    String statusText;
    /**
     * Set back to null in playTrack and onStop; updatePlaybackUi calls setTrackTitle only while
     * this is null, so clearing it makes the next update fetch the service's now-playing text.
     */
    private TextView trackTitleView;
    /**
     * Added to list positions to turn them into playlist indices in the click, context menu
     * creation and context menu selection handlers.
     */
    private int listOffset;
    /**
     * Stops onStart from binding a second time while a bind is still pending; it is cleared in
     * onStop only when the service had connected.
     */
    private boolean bindRequested = false;

    /**
     * When true, refreshListView may start track 0 once both a playlist and the service exist, and
     * then clears the flag so this happens at most once per request.
     */
    boolean playlistLoadPending;
    /**
     * True when the resource track arrays allow expanding. It chooses the loading path in
     * onCreate, makes onStop save the playlist, and makes onRestart reload or expand it.
     */
    private boolean playlistExpandable;
    /**
     * The refresh item from the options menu, or null when the menu has not been built or the item
     * was removed; showRefreshProgress puts a spinner into it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was asked for before refreshMenuItem existed;
     * onCreateOptionsMenu applies it, and the flag is kept in the bundle across recreation.
     */
    private boolean progressShowing;
    private boolean retainingInstance;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied to the list
     * view in onResume, then cleared so it is applied only once.
     */
    private Parcelable listState;
    /**
     * Item whose details the track info loader is fetching. It goes into the bundle as
     * "GettingTrackInfo", and a non-null value there makes onCreate reload the playlist with a
     * zero age limit.
     */
    AudioItem pendingTrackInfoItem;
    boolean serviceConnected = false;

    /**
     * Drives the blinking time display of the paused state; restorePausedState starts it.
     */
    ControlsFader controlsFader = new ControlsFader(new BlinkTask(this));
    /**
     * These private flags are never reassigned in this class, so with these values only the share
     * context entry is offered, and the share action provider is removed from the options menu.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = false;

    /**
     * Null until the service is available and set back to null in onDestroy; each use is guarded
     * by a null check or by isPlayingPlaylist.
     */
    AudioService audioService;

    /**
     * The list's own playlist, which can differ from the service's; isPlayingPlaylist compares the
     * two to decide whether the transport buttons act on the service or only on this list.
     */
    Playlist playlist;
    AudioCache pendingTask;
	boolean blinkVisible = false;
	
	boolean cacheBound;
	/**
	 * When null, download and delete requests fall back to intents started on AudioCacheService;
	 * cancelling a download and resetting progress need it bound.
	 */
	AudioCacheService audioCacheService;

    private ImageView albumArtView;
    /**
     * Whether the refresh item is kept in the options menu. It is set when the playlist is
     * expandable and kept in the bundle as "NeedRefreshAction".
     */
    private boolean refreshActionNeeded;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * At most one cache sync task runs: restoreCacheState cancels the previous one before starting
     * a new one, and onStop cancels it.
     */
    private Radio123482CacheSyncTask cacheSyncTask;

    /**
     * The running track info loader. onDestroy cancels it so it does not outlive the activity, and
     * clearTrackInfoTask forgets it once it is done.
     */
    TrackInfoTask trackInfoLoadTask;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is then used for
     * the action bar theme and as the fallback share title.
     */
    int themeId = -1;
    /**
     * Created without a looper argument, so it posts to the thread that builds the activity;
     * onPrepareDialog uses it to show info or error dialogs after the current callback has
     * returned.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on currentTimeView one second later by updatePlaybackUi while the service is playing.
     */
    Runnable progressRunnable = new Radio123482ProgressUpdater(this);

    /**
     * Builds "title (artist, album, year)" and leaves out missing parts, or uses the URI when
     * there is no title, then wraps the result in the listening_to string. Example: title "Song",
     * artist "A", no album, year "1999" gives "Song (A, 1999)"; only an album gives "Song
     * (Album)". A null item passes an empty text to the format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();

            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";

                    if (haveArtist) {
                        text += artist;

                        if (haveAlbum) {
                            text += ", " + album;
                        }

                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;

                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }

                    text += ")";
                }

                // Items that show their URI also get it appended after a space.
                if (item.showsUri()) {
                    if (text.length() > 0) {
						text += " ";
					}

					text += item.getUri();
                }
            } else {
				// With no title, the URI stands alone as the text; a null or empty URI leaves it
				// empty.
				String uri = item.getUri();

				if (uri == null || uri.length() <= 0) {
					text = "";
				} else {
					text = item.getUri();
				}
			}
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * One file name shared by load, save and expand requests, so all three act on the same stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio123482_playlist.json";

    /**
     * Checks run in order and the first failure shows a toast: storage not mounted, no playlist,
     * bad index, live stream, then a ringtone on a device without telephony. Only when all pass is
     * the item, its folder and the type handed to SetRingtoneService. type must be a
     * RingtoneManager ringtone, notification or alarm constant, because getSoundTypeName throws
     * for any other value.
     */
    private void setTrackAsSound(int index, int type) {
        boolean storageReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (!storageReady) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            // An out-of-range index becomes null here, so it ends in the could-not-get-item toast.
            AudioItem selectedItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

            if (selectedItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (selectedItem.getTrackType().isLiveStream()) {
                Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                        Toast.LENGTH_LONG).show();
            } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", selectedItem);
                serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                serviceIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", type);
                startService(serviceIntent);
            }
        }
    }

    /**
     * maxAge is a limit in milliseconds handed to the playlist manager with the shared file name;
     * onCreate passes 0 when track info is involved, otherwise one day (24*60*60*1000 =
     * 86,400,000).
     */
    private void loadPlaylistFromFile(long maxAge) {
        Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.action.LOAD", null,
                this, Radio123482_PlaylistManager.class);

        serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        serviceIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
     * scroll position written by savePlaybackPosition. The list view argument only gates the work;
     * the selection is set on getListView().
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123482));
			} else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
				// Defaults of 0 and 0 put the list at its first row with no offset when nothing
				// has been saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

            // Auto-play needs a pending request, a playlist and a bound service; the flag is
            // cleared even when nothing is played.
            if (playlistLoadPending && playlist != null && audioService != null) {
                boolean matchesCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Reads as isIdle() || (isPaused() && !matchesCurrentPlaylist), because &&
                // binds tighter than ||.
                if (audioService.isIdle() || audioService.isPaused() && !matchesCurrentPlaylist) {
                    playTrack(0);
                }

                playlistLoadPending = false;
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist so they agree, then
     * saves the enum name under "PLAYLIST_MODE"; commit writes it before returning. A null or
     * empty message gives no toast, which is how the options menu changes the mode silently.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
        int i = 0;

        if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}

		// i is 0, the value of Context.MODE_PRIVATE. This named file is separate from the activity
		// preferences used for the list position.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", i);

		if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
        }

        if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
    }

    /**
     * A single Toast is reused so quick repeated toggles replace its text instead of queueing one
     * toast after another.
     */
    private Toast statusToast = null;

    /**
     * Same pattern as setPlaylistMode, except that the repeat mode goes to the service itself
     * rather than to the service's playlist, and is saved under "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        int i = 0;

        if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

        if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", i);

		if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
        }

        if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
    }

    /**
     * Creates the toast lazily on first use; an empty message shows nothing.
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
     * Pause is visible only when playing is true and the service holds this list's playlist;
     * otherwise play is visible. Example: playing=true while the service plays another playlist
     * still shows play and hides pause.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Exactly one of play and pause is shown.
        int visibility = View.GONE;
        boolean isPlaying = playing && isPlayingPlaylist();

        if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? visibility : View.VISIBLE);
        }

        if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

        if (pauseButton != null) {
			if (isPlaying) {
				visibility = View.VISIBLE;
			}

			pauseButton.setVisibility(visibility);
		}
    }

    // Whether the cached copy of the given remote file exists on storage.
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is empty; otherwise it asks the
        // cache service for the file path and checks that file on storage.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter that refreshListView installs, because the item is read from the
     * adapter. It hands the local playlist to the service, starts the play action with the track
     * index, and binds with that same intent when not yet connected; once connected it refreshes
     * the controls at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);

        if (selectedItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            playIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", index);
            startService(playIntent);

            // Forces the next updatePlaybackUi to read the new now-playing text.
            trackTitleView = null;

            if (!serviceConnected) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.getMatchThreshold();

                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int newIndex = servicePlaylist.getCurrentIndex();

                    if (newIndex == -1
                            || !AudioItem.areEqual(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);

                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }

                    // An index of -1, or one past the new playlist's end, is not applied and
                    // leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }

                // Copying the state lets the new playlist show whether the service is playing,
                // paused or stopped.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Reached also when the service had no playlist, in which case the new one is
            // installed without index or state matching.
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
        // Cancels any earlier task first so two syncs never run at once.
        clearCacheState();
        cacheSyncTask = new Radio123482CacheSyncTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /** Cancels the cache state task, which needs the cache service. */
    void clearCacheState() {
        if (cacheSyncTask != null) {
            // Passing true also interrupts the task's worker if it is already running.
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
     * Looks up the time view on first use; without it, the text is dropped.
     */
    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

        if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
    }

    /**
     * Used for toast texts; any type other than the three RingtoneManager constants throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String message;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                message = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                message = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                message = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return message;
    }

    /**
     * Keeps the text in statusText even when the view is missing, so it still reaches the bundle.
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
     * Builds a playlist without tracks, registers it with the manager as the current playlist,
     * then sends the resource array ids so the manager expands it and saves it under the shared
     * file name. The intent uses the application context. A failed build shows a toast and redraws
     * the list with the existing playlist.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio123482_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setFolder("Radio123482/radio_playlist_341670_283381_123482")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (expandedPlaylist != null) {
            Radio123482_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123482_track_files);
			playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123482_track_titles);
			playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123482_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123482_track_types);
            playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Priority is the local playlist, then the service, then SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
        }

        return playlistMode;
    }

    /**
     * Saves the first visible row and its pixel offset so setSelectionFromTop in refreshListView
     * can restore the exact scroll. Example: row 5 at the top with 12 pixels scrolled off gives
     * listIndex 5 and listTop -12. Player state and current track are added only when a playlist
     * exists.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int listTop = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when both exist and the local playlist is the same as the service's playlist.
     */
    final boolean isPlayingPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return false;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
        // returns false.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Each connection object holds this activity; audioServiceConnection is the one passed to
     * bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio123482AudioServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new Radio123482CacheServiceConnection(this);

    /**
     * Text comes from the service's current track when it is active, otherwise from the local
     * playlist's current item, and finally from the screen's title.
     */
    private Intent createShareIntent() {
        String message = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();

            // The no_track placeholder is treated as having no name, so it never appears in the
            // shared message.
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackName);
			}

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.showsUri()) {
                if (message.length() > 0) {
					message += " ";
				}

				message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }

        // When neither source produced text, the action bar title for the current theme is shared
        // instead.
        if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * With the refresh item present, the spinner is shown at once and nothing is left pending;
     * without it, the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed is dropped.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressShowing = false;
    }

    /**
     * Does nothing unless the service is plying this list's playlist. A position of -1 is shown as
     * "0:00", and progressRunnable is posted one second later only while playing and once the time
     * view exists.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    // Only when the title view was cleared, so the service's text is not fetched
                    // on every update.
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();

                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist must be given to the manager's static holder before the SAVE intent starts,
     * since only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.action.SAVE", null,
                this, Radio123482_PlaylistManager.class);

        playlistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio123482_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Reports the back press before the default handling may finish the activity.
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Play gives the local playlist to the service before starting it. Prev and next go through
     * the service only when it holds this playlist; otherwise they move the local selection and
     * redraw the list. Shuffle toggles between two modes, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, track index 0 is requested.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;

					playIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", trackIndex);
					// The same PLAYER_TYPE value 3 is sent in the START intent from onStart.
					playIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                Intent previousIntent;

                // isPlayingPlaylist returns true only with a non-null audioService, so the service
                // calls below cannot hit null.
                if (isPlayingPlaylist()) {
                    previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();

                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                Intent nextIntent;

                if (isPlayingPlaylist()) {
                    nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();

                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // With no playlist the mode counts as OFF, so the first tap asks for ONE_TRACK.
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
                }
            }
        }
    }

    /**
     * The menu item id is the list position given in onCreateContextMenu; adding listOffset gives
     * the playlist index, and the group id chooses the action. An id of -1 goes to the superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
                    break;
                case 2:
                    if (notificationMenuEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
                    break;
                case 3:
                    if (alarmMenuEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
					}
                    break;
                // Shares the text for the long-pressed item, falling back to the action bar title
                // when that text is empty.
                case 4:
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        AudioItem sendingItem = null;
                        String message = "";

                        if (playlist != null) {
                            sendingItem = playlist.getItem(position);

                            if (sendingItem != null) {
                                message = buildNowPlayingText(sendingItem);

                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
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
                // Shows the progress dialog; onPrepareDialog then starts the loader for
                // pendingTrackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            pendingTrackInfoItem = selectedItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the last downloadFile argument and in the
                // fallback intent's AUTOPLAY extra, which is true here and false in 12.
                // Non-downloadable items and live streams are ignored.
                case 11:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);

                        if (downloadItem != null) {
							if (downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(downloadItem.getUri(), false, true);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", downloadItem
                                            .getUri());
									serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);

                        if (downloadItem != null) {
							if (downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(downloadItem.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", downloadItem
                                            .getUri());
									serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
                        }
                    }
                    break;
                // Cancelling needs a bound cache service and has no intent fallback.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cancelItem = playlist.getItem(position);

                        if (cancelItem != null) {
							audioCacheService.cancelDownload(cancelItem.getUri());
						}
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop apply only when the service is playing this playlist and the
                // track is the current one.
                case 16:
                    if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService
                                .getClass());

                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService
                                .getClass());

                        startService(stopIntent);
                    }
                    break;
                // For the current track of the service's playlist, the track is released and its
                // stored progress reset to 0; for any other track only the progress is reset, and
                // only with a bound cache service. The list is redrawn only when something
                // changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {

                            audioService.notifyPlaylistChanged();

                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();

                            if (audioCacheService != null) {
								String resetItemUri = playlist.getItemKey(position);

								audioCacheService.setProgress(resetItemUri, 0);
                            }

							updateList = true;
                        } else if (audioCacheService != null) {
                            String resetItemUri = playlist.getItemKey(position);

                            audioCacheService.setProgress(resetItemUri, 0);
                            updateList = true;
                        }

                        if (updateList) {
                            BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();

                            if (playlistAdapter != null) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deleting works through the bound cache service or, without it, through a DELETE
                // intent carrying the item's URI.
                case 19:
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(position);

                        if (deleteItem != null) {
                            if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(deleteItem.getUri());
							} else {
                                Intent serviceIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);

                                serviceIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", deleteItem.getUri());
								startService(serviceIntent);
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

    /**
     * Inflates the control header, wires the three buttons, applies the theme and restores saved
     * fields. It then either asks the manager for the playlist, builds it directly from resource
     * arrays, or, when the manager is already loading, only restores the refresh state.
     */
    @Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
		setContentView(R.layout.audio_list);

        ViewStub headerStub = (ViewStub) findViewById(R.id.music_controls);

        if (headerStub != null) {
            headerStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated header keeps the id from its own layout.
            headerStub.setInflatedId(View.NO_ID);

            View headerView = headerStub.inflate();

            if (headerView == null) {
                headerStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) headerView.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        // A parse failure is ignored and leaves the default text color.
                        int titleColor = ColorParser.parse("#bebebe");
                        titleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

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

        if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeResolver.resolve(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();

        // Long presses on the list then reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);

		View view = findViewById(R.id.background_frosting);

		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

        boolean showTrackInfo = false;

        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");

            // A non-null item means a track info fetch was pending, which later forces the reload
            // age limit to 0.
            pendingTrackInfoItem = bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
				showTrackInfo = true;
			}

            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");

            if (statusText != null) {
                // Refills the title view from the saved text before any service data arrives.
                setTrackTitle(statusText);
            }

            // Restores a refresh spinner request so onCreateOptionsMenu can show it again.
            progressShowing = bundle.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create so a restored activity never auto-plays from an old request.
        playlistLoadPending = false;

        if (!Radio123482_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio123482_track_types,
                    R.array.Radio123482_track_files);

            if (playlistExpandable) {
                refreshActionNeeded = true;
                // A zero limit is used while track info is shown or pending; otherwise a saved
                // file up to one day old (86,400,000 ms) is allowed.
                loadPlaylistFromFile(showingTrackInfo || showTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            } else {
                playlist = new PlaylistExpander(this).setFolder("Radio123482/radio_playlist_341670_283381_123482").setTracks(this,
                        R.array.Radio123482_track_files,
                        R.array.Radio123482_track_titles,
                        R.array.Radio123482_track_descriptions,
                        R.array.Radio123482_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(
                                        getClass().getName()).build();
                // The non-expandable playlist exists immediately, so the list is filled here
                // rather than after a broadcast.
                refreshListView(list);
            }
        } else {
            // Only on a fresh start; a restored bundle already holds both flags.
            if (bundle == null) {
                playlistExpandable = refreshActionNeeded = Playlist.isExpandable(this,
                        R.array.Radio123482_track_types,
                        R.array.Radio123482_track_files);
            }

            if (Radio123482_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);
        AppInitializer.initialize(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();

		if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Each entry uses the raw list position as its item id and the action as its group id,
     * matching the switch in onContextItemSelected. The track info entry is added only for a
     * non-null item, and the ringtone entry also needs telephony.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int trackIndex = contextMenuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6, contextMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
            } else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

            if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

            if (notificationMenuEnabled) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

            if (alarmMenuEnabled) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

            if (shareMenuEnabled) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
        }
    }

    private int displayRotation = -1;

    /**
     * Ids for managed dialogs: onCreateDialog builds each one once, and onPrepareDialog runs
     * before every showing.
     */
    private static final int DIALOG_METADATA = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    @Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_METADATA:
                dialog = DialogFactory.create(this);
                break;
            // The inflated view is kept so onPrepareDialog can fill it; the OK and cancel
            // listeners get this activity.
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio123482TrackInfoClickListener(this))
                        .setOnCancelListener(new Radio123482TrackInfoCancelListener(this))
                        .create();
                break;
            // Cancelling this dialog reaches MetadataTaskCancelListener with this activity.
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new MetadataTaskCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

		return dialog;
	}

    /**
     * Keeps the share provider only when enabled. The refresh item stays only when
     * refreshActionNeeded is set, and then any spinner requested earlier is applied; otherwise the
     * item is removed and refreshMenuItem cleared.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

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

		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressShowing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Cancels the track info loader and drops references to the service, the pending item and the
     * album art drawables.
     */
    @Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored, but the superclass still receives the click.
        int trackIndex = listOffset + position;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not marked handled fall through to ActionBarHelper and then the superclass; the
     * shuffle cases set the mode but leave handled false.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // Saving the scroll position first lets refreshListView restore it after the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes are applied only when a playlist exists; otherwise the item falls
                // through as unhandled.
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
            case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

		return handled;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();

        // Saves the list position and player state each time the activity leaves the foreground.
        savePlaybackPosition();

        retainingInstance = false;
    }

    /**
     * For DIALOG_TRACK_INFO each of the five fields shows its heading, divider and text when
     * non-empty, and hides all three otherwise. For DIALOG_GET_TRACK_INFO it starts the loader
     * that fits the pending item: live stream metadata, a packaged asset or a remote file.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll is posted rather than run at once, so it happens after
                            // the current layout work for the dialog.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // A null item cannot be looked up, so the error runnable is posted instead.
            final AudioItem itemToAnalyze = pendingTrackInfoItem;

            if (itemToAnalyze != null) {
                if (itemToAnalyze.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = itemToAnalyze;

                    MetadataDialogListener metadataListener =
                            new MetadataDialogListener(this, itemToAnalyze);
                    AsyncTrackInfoLoad metadataTask = new AsyncTrackInfoLoad(metadataListener);
                    trackInfoLoadTask = metadataTask;
                    metadataTask.execute(itemToAnalyze.getUri());
                } else {
                    pendingTrackInfoItem = itemToAnalyze;

                    InfoDialogListener infoListener =
                            new InfoDialogListener(this, itemToAnalyze);

                    if (itemToAnalyze.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(infoListener);
                        trackInfoLoadTask = assetTask;

                        try {
                            String itemUri = itemToAnalyze.getUri();
                            // Asset paths are relative to the playlist folder. Example: folder
                            // "Radio123482/radio_playlist_341670_283381_123482" and URI
                            // "track1.mp3" open
                            // "Radio123482/radio_playlist_341670_283381_123482/track1.mp3"; an
                            // empty folder leaves the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : "Radio123482/radio_playlist_341670_283381_123482";

                            if (folder != null && !"".equals(folder)) {
                                itemUri = folder + "/" + itemUri;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(itemUri);

                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoadTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowInfoRunnable(this, itemToAnalyze));
                            }
                        }
                    } else {
                        RemoteLoadTask remoteLoadTask = new RemoteLoadTask(infoListener);
                        trackInfoLoadTask = remoteLoadTask;
                        remoteLoadTask.execute(itemToAnalyze.getUri());
                    }
                }
            } else {
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(this));
				}
			}
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads with a
	 * one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

        if (playlistExpandable) {
            AnalyticsTracker.onRestart();

            PlaylistStatus playlistStatus = Radio123482_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(24 * 60 * 60 * 1000);
			}
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume, which applies it to the list view.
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
        retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll position is read from the live view only while the info dialog is shown;
	 * otherwise no scroll value is written and onCreate reads its default of 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds only when neither connected nor already binding, registers the three receivers, and
     * refreshes the controls; the refresh does nothing while audioService is still null.
     */
    @Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            Intent startIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Receives service state, now-playing text, position, track and error broadcasts.
            IntentFilter audioUpdatesFilter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");

            audioUpdatesFilter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioUpdatesFilter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
            audioUpdatesFilter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
            audioUpdatesFilter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
            audioUpdatesFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123482AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioUpdatesFilter);
			}
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123482SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
        }

        if (playlistReceiver == null) {
            // Receives the playlist manager's loaded, not-loaded, saved, expanded and error
            // broadcasts, which answer the load, save and expand requests.
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio123482PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
        }

        updatePlaybackUi();
    }

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the cache task,
	 * and unbinds only when connected. It unregisters the receivers and clears their fields so
	 * onStart registers them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

        if (playlistExpandable && !Radio123482_PlaylistManager.isSaving(this)) savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }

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

        // Clearing the view references makes them be looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Also drops any pending spinner request.
        hideRefreshProgress();
        AnalyticsTracker.onStop(this);
    }

    @Override
	protected void onUserLeaveHint() {
	}
}
