/*
 * Drives a radio playlist screen: it lists tracks, binds to AudioService to play them, and mirrors
 * the service's state in the play and pause buttons, the now-playing title and an elapsed-time
 * label. The playlist is either built straight from resource arrays or, when it is expandable,
 * produced by Radio123502_PlaylistManager, which is started with LOAD, EXPAND and SAVE intents and
 * whose broadcasts are filtered by a receiver registered in onStart. onStart binds the service and
 * registers three receivers, and onStop undoes both, so service- and broadcast-driven work happens
 * between them. Shuffle and repeat choices go to the local playlist, the service and shared
 * preferences together. Context-menu entries set ringtones, share, download, or fetch track info
 * through a progress dialog and a details dialog.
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

/**
 * The activity is itself the click listener for the play, pause and stop buttons wired in
 * onCreate; onClick also recognises ids for prev, next and the shuffle and repeat indicators.
 */
public class Radio123502 extends SherlockListActivity implements View.OnClickListener {
   private static boolean debugFlag = true;
   /**
    * Shared by every instance; onCreate uses it to resolve the "button_grid" resource passed to
    * the action bar setup.
    */
   private static ThemeResolver themeHelper = new ThemeResolver();
   /**
    * Each receiver is created and registered in onStart only while null, and unregistered and
    * nulled in onStop, so a non-null value means it is currently registered.
    */
   private Radio123502AudioServiceReceiver audioServiceReceiver;
   private Radio123502PlaylistManagerReceiver playlistManagerReceiver;
   private Radio123502SetRingtoneReceiver setRingtoneReceiver;
   private View trackInfoView;
   private boolean playlistExpandable;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private Toast statusToast = null;
   /**
    * The running cache-sync task; restoreCacheState replaces it, and clearCacheState and onStop
    * cancel it and set it back to null.
    */
   private Radio123502CacheSyncTask cacheSyncTask;
   /**
    * Re-read from PodcastPreferences on every onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * True from onRetainNonConfigurationInstance until the next onPause.
    */
   private boolean retainingInstance;
   /**
    * Added to a list row position to get a playlist index in onListItemClick and the context-menu
    * code; with an offset of 0, row 2 is playlist item 2.
    */
   private int listOffset;
   private TextView trackTitleView;
   TextView timeCurrentView;
   /**
    * These flags decide which context-menu entries are added and acted on. With these initial
    * values, only the share entry is offered, plus track info when the item exists.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   /**
    * Set when refresh progress is requested before the refresh menu item exists;
    * onCreateOptionsMenu then starts the spinner. It is saved across recreation.
    */
   private boolean startProgressWhenReady;
   /**
    * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
    * playlists.
    */
   private boolean needRefreshAction;
   /**
    * List scroll state taken in onRestoreInstanceState; onResume applies it once and then clears
    * it.
    */
   private Parcelable listState;
   private MenuItem refreshMenuItem;
   SeekBar seekBar;
   private ImageView backgroundImage;
   /**
    * Stays -1 until onCreate reads the default display's rotation.
    */
   private int displayRotation = -1;
   /**
    * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
    */
   int themeResId = -1;
   AudioService audioService;
   boolean cacheBound;
   private ServiceConnection cacheServiceConnection = new Radio123502CacheServiceConnection(this);
   AudioCacheService audioCacheService;
   private ServiceConnection audioServiceConnection = new Radio123502AudioServiceConnection(this);
   /**
    * onStart binds only when neither serviceBinding nor serviceConnected is set. onStop unbinds
    * only when serviceConnected is set, and then clears both.
    */
   private boolean serviceBinding = false;
   boolean serviceConnected = false;
   /**
    * Decides whether onCreateOptionsMenu sets up the share action provider or removes the share
    * item.
    */
   private boolean showShareAction = false;
   boolean blinkVisible = false;
   /**
    * The last title passed to setTrackTitle; it is saved as StatusText and re-applied in onCreate.
    */
   String statusText;
   /**
    * Values shown by the track info dialog (id 2). They are kept in fields and in the
    * saved-instance bundle so the dialog can be refilled after recreation. A null or empty value
    * hides its section.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * onPrepareDialog uses it to post follow-up work instead of running that work while the dialog
    * is being prepared.
    */
   private final Handler handler = new Handler();
   /**
    * The track whose info is being fetched. It is set by the track-info context entry, consumed in
    * onPrepareDialog(3), saved as GettingTrackInfo, and cleared on failure or in onDestroy.
    */
   AudioItem pendingTrackInfoItem;
   /**
    * True while the track info dialog should be filled; onPrepareDialog(2) writes the views only
    * in that case.
    */
   boolean showingTrackInfo;
   Playlist playlist;
   /**
    * When set, the next refreshList may start track 0 on the service; onCreate clears it, and
    * refreshList clears it once it has checked.
    */
   boolean pendingPlaylistSync;
   /**
    * The one running info-load task, kept so onDestroy can cancel it.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Drives the blinking elapsed-time label through Radio123502BlinkTask; startTimeBlink and
    * stopTimeBlink switch it on and off.
    */
   ControlsFader controlsFader = new ControlsFader(new Radio123502BlinkTask(this));
   /**
    * updateNowPlaying posts this on the time view one second later whenever the service is
    * playing.
    */
   Runnable positionUpdater = new Radio123502ProgressUpdater(this);
   AudioCache pendingLoadTask;

   /**
    * Formats a position with the same TimeFormatter that updateNowPlaying uses.
    */
   static String formatPosition(int position) {
      return TimeFormatter.format(position);
   }

   /**
    * Builds the title, then a parenthesised, comma-joined list of whichever of artist, album and
    * year are non-empty, then the URI when the item asks for it. Example: title Song, artist A, no
    * album, year 1999 gives "Song (A, 1999)". With no title, the URI alone is used, with no
    * parentheses. The result always goes through the listening_to format string, so a null track
    * still gives that string with an empty argument.
    */
   private String buildNowPlayingText(AudioItem track) {
      String trackTime = "";
      if(track != null) {
         trackTime = track.getTitle();
         if(trackTime != null && trackTime.length() > 0) {
            String trackArtist = track.getArtist();
            String trackAlbum = track.getAlbum();
            String trackYear = track.getYear();
            boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
            boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
            boolean hasYear = trackYear != null && trackYear.length() > 0;
            // Parentheses are added only when at least one of the three parts is present, so a
            // bare title stays unchanged.
            if(hasArtist || hasAlbum || hasYear) {
               String trackInfo = trackTime + " (";
               if(hasArtist) {
                  trackInfo = trackInfo + trackArtist;
                  if(hasAlbum) {
                     trackInfo = trackInfo + ", " + trackAlbum;
                  }

                  if(hasYear) {
                     trackInfo = trackInfo + ", " + trackYear;
                  }
               } else if(hasAlbum) {
                  trackInfo = trackInfo + trackAlbum;
                  if(hasYear) {
                     trackInfo = trackInfo + ", " + trackYear;
                  }
               } else if(hasYear) {
                  trackInfo = trackInfo + trackYear;
               }

               trackTime = trackInfo + ")";
            }

            // This branch is reached only with a non-empty title, so the URI follows the title
            // after a single space.
            if(track.showsUri()) {
               if(trackTime.length() > 0) {
                  trackTime = trackTime + " ";
               }

               trackTime = trackTime + track.getUri();
            }
         } else {
            // Without a title, the URI is shown as it is and showsUri is not consulted; a null or
            // empty URI leaves the text empty.
            String trackLabel = track.getUri();
            if(trackLabel != null && trackLabel.length() > 0) {
               trackTime = track.getUri();
            } else {
               trackTime = "";
            }
         }
      }

      return this.getString(R.string.listening_to, trackTime);
   }

   /**
    * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
    * item is not a live stream, and, for the ringtone type only, the device has telephony. Each
    * failure shows its own long toast. On success, the work goes to SetRingtoneService with the
    * item, the playlist folder and the RingtoneManager type; setRingtoneReceiver in onStart
    * listens for that service's RINGTONE_SET and ERROR broadcasts.
    */
   private void setAsRingtone(int itemIndex, int ringtoneType) {
      // The literal is the value of Environment.MEDIA_MOUNTED.
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem selectedTrack = null;
            if(this.playlist.isValidIndex(itemIndex)) {
               selectedTrack = this.playlist.getItem(itemIndex);
            }

            if(selectedTrack != null) {
               if(selectedTrack.getTrackType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               } else if(!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent ringIntent = new Intent(this, SetRingtoneService.class);
                  ringIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                  ringIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  ringIntent.putExtra("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  this.startService(ringIntent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing in milliseconds
    * how old the saved copy may be. The manager broadcasts filtered in onStart include
    * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent loadIntent = new Intent("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.action.LOAD", null, this, Radio123502_PlaylistManager.class);
      loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123502_playlist.json");
      loadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(loadIntent);
   }

   /**
    * Creates the adapter on first use and afterwards swaps in the current playlist, then restores
    * the scroll position saved by savePlaybackState. A null list makes the call a no-op. When
    * pendingPlaylistSync is set and both the playlist and the service exist, it may start track 0
    * and then clears the flag.
    */
   private void refreshList(ListView list) {
      if(list != null) {
         // The adapter is built once; later calls keep the same adapter and only hand it the new
         // playlist.
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio123502));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
         if(prefs != null) {
            // When nothing was saved, the defaults 0 and 0 put the first row at the top.
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            ListView listView = this.getListView();
            listView.setSelectionFromTop(index, top);
         }

         // The flag stays set while the playlist or the service is still missing, so a later call
         // can finish the sync.
         if(this.pendingPlaylistSync && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // Reads as idle, or (has a track and on another playlist). In either case the first
            // track is started.
            if(this.audioService.isIdle() || this.audioService.hasCurrentTrack() && !samePlaylist) {
               this.playTrack(0);
            }

            this.pendingPlaylistSync = false;
         }
      }

   }

   /**
    * Package-level entry point to the private refreshList, for code that holds the activity.
    */
   static void refreshListOf(Radio123502 radio, ListView list) {
      radio.refreshList(list);
   }

   /**
    * Applies the mode to this screen's playlist and to the service's playlist, which can be a
    * different object. It then persists the mode as PLAYLIST_MODE in the shared AudioActivity
    * preferences using commit, which writes synchronously. A null or empty message skips the
    * toast.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String message) {
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(playlistMode);
      }

      Playlist svcPlaylist = null;
      if(this.audioService != null) {
         svcPlaylist = this.audioService.getPlaylist();
      }

      if(svcPlaylist != null) {
         svcPlaylist.setPlaylistMode(playlistMode);
      }

      SharedPreferences sp = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
      if(sp != null) {
         SharedPreferences.Editor e = sp.edit();
         if(e != null) {
            e.putString("PLAYLIST_MODE", playlistMode.name());
            e.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Works like setPlaylistMode, but sets repeat on the service itself rather than on the
    * service's playlist, and stores the value as REPEAT_MODE.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(repeatMode);
      }

      SharedPreferences sp = this.getSharedPreferences("com.mivorio.dev283381.app341670.AudioActivity", MODE_PRIVATE);
      if(sp != null) {
         SharedPreferences.Editor e = sp.edit();
         if(e != null) {
            e.putString("REPEAT_MODE", repeatMode.name());
            e.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Reuses one Toast, created lazily with empty text, and replaces its text before each show;
    * null or empty messages are ignored.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.statusToast == null) {
            this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.statusToast != null) {
            this.statusToast.setText(message);
            this.statusToast.show();
         }
      }

   }

   /**
    * Pause shows only while playing and while the service holds this screen's playlist; in every
    * other case Play shows.
    */
   private void updatePlayPauseButtons(boolean isPlaying) {
      boolean showPauseButton = isPlaying && this.isPlayingOurPlaylist();
      // The buttons are looked up lazily and cached, so this works whether or not onCreate has
      // already found them.
      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPauseButton) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPauseButton) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   // Fixed setting for this screen.
   static boolean isSeekable() {
      return false;
   }

   /**
    * True only when the cache service is bound, the URI is non-empty, and a file exists at the
    * path the service maps the URI to.
    */
   static boolean isCachedFile(Radio123502 radio, String uri) {
      return radio.audioCacheService != null && uri != null && uri.length() > 0 && new File(radio.audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * Moves the playlist's cursor, hands the playlist to the service with autoplay off, and sends
    * the play action with the track index. Clearing trackTitleView makes the next updateNowPlaying
    * re-read the title, because it writes the title only while that reference is null. If the
    * service is not connected yet, it binds here; otherwise the now-playing views update at once.
    */
   private void playTrack(int position) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }

      // The item comes from the adapter, so the position must be a row the adapter can return. If
      // the item or the service is null, playback is skipped, but the cursor has already moved.
      AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
      if(item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.notifyPlaylistChanged();
         this.audioService.setAutoPlay(false);
         Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", position);
         this.startService(startIntent);
         this.trackTitleView = null;
         if(!this.serviceConnected) {
            this.serviceBinding = true;
            // Once connected, the now-playing update happens through the connection instead.
            this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
         } else {
            this.updateNowPlaying();
         }
      }

   }

   // Hands the freshly loaded playlist to the service, keeping the service's current track where possible.
   static void syncServicePlaylist(Radio123502 radio, Playlist newPlaylist) {
      if(radio.audioService != null && newPlaylist != null) {
         Playlist svcPlaylist = radio.audioService.getPlaylist();
         if(svcPlaylist != null) {
            Playlist.getMatchThreshold();
            // If the service already holds this screen's playlist unchanged, no index mapping is
            // needed and only the player state is copied.
            if(!svcPlaylist.isIdentical(radio.playlist)) {
               // A new playlist unrelated to the service's playlist is not handed over, and the
               // return also skips copying the player state.
               if(!svcPlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }

               // The service's own index is trusted only if it still points at the service's
               // current item. Otherwise the item is searched in the new playlist, first by
               // equality and then by URI. Example: the service index is 4, but the current item
               // sits at 2 in the new list, so indexOf gives 2.
               int index = svcPlaylist.getCurrentIndex();
               if(index == -1 || !AudioItem.areEqual(svcPlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                  AudioItem currentItem = radio.audioService.getCurrentItem();
                  if(currentItem != null) {
                     index = newPlaylist.indexOf(currentItem);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               // An index of -1, or one out of range, leaves the new playlist's cursor as it was
               // built.
               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // Also reached when the playlists are identical: the new playlist takes over the
            // service's player state.
            newPlaylist.setPlayerState(radio.audioService.getPlayerState());
         }

         // When the service has no playlist at all, the new one is handed over without any
         // matching.
         radio.audioService.setPlaylist(newPlaylist);
         radio.audioService.notifyPlaylistChanged();
      }
   }

   /**
    * Package-level entry point to updatePlayPauseButtons.
    */
   static void showPlayPauseState(Radio123502 radio, boolean isPlaying) {
      radio.updatePlayPauseButtons(isPlaying);
   }

   /**
    * Looks up and caches the time label; unlike trackTitleView and seekBar, onStop does not clear
    * this cache.
    */
   private void setCurrentTime(String timeText) {
      if(this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.timeCurrentView != null) {
         this.timeCurrentView.setText(timeText);
      }

   }

   // Fixed setting for this screen.
   static boolean showsElapsedTime() {
      return true;
   }

   /**
    * Maps a RingtoneManager type to its display name for toasts. Any other value throws
    * IllegalArgumentException; every caller here passes one of the three handled types.
    */
   private String ringtoneTypeName(int ringtoneType) {
      String result;
      switch(ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
         result = this.getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         result = this.getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         result = this.getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }

      return result;
   }

   /**
    * Records the title in statusText even when the view is missing, so onSaveInstanceState still
    * saves it.
    */
   private void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   // Fixed setting for this screen.
   static boolean showsNowPlayingText() {
      return true;
   }

   /**
    * Clears the pending info item and always returns null, the field's new value.
    */
   static AudioItem clearPendingTrackInfoItem(Radio123502 radio) {
      radio.pendingTrackInfoItem = null;
      return null;
   }

   // Fixed setting for this screen.
   static boolean usesAudioCache() {
      return false;
   }

   /**
    * Resets the saved dialog scroll offset and returns the new value, 0.
    */
   static int resetTrackInfoScroll(Radio123502 radio) {
      radio.trackInfoScrollY = 0;
      return 0;
   }

   /**
    * Returns OFF, the same repeat mode this class passes to PlaylistExpander.
    */
   static RepeatMode getDefaultRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * Drops the reference to the info task without cancelling it, and returns null.
    */
   static TrackInfoTask clearTrackInfoTask(Radio123502 radio) {
      radio.trackInfoTask = null;
      return null;
   }

   /**
    * Builds a playlist descriptor without calling setTracks (folder, automatic load mode, current
    * shuffle mode, repeat OFF, owner class). It then asks the manager to expand it from the four
    * track resource arrays and to save the result to the JSON file that loadPlaylist reads. The
    * spinner runs on the refresh item until hideRefreshProgress. If the builder returns null, a
    * toast appears and the list is redrawn from the current playlist.
    */
   final void expandPlaylist() {
      Intent playlistLoadIntent = new Intent("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio123502_PlaylistManager.class);
      PlaylistExpander expander = new PlaylistExpander(this);
      Playlist newPlaylist = expander.setFolder("Radio123502/radio_playlist_341670_283381_123502").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
      if(newPlaylist != null) {
         // The playlist is passed through a static setter rather than the intent, and it is set
         // before startService sends the request.
         Radio123502_PlaylistManager.setCurrentPlaylist(newPlaylist);
         playlistLoadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123502_track_files);
         playlistLoadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123502_track_titles);
         playlistLoadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123502_track_descriptions);
         playlistLoadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123502_track_types);
         playlistLoadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123502_playlist.json");
         playlistLoadIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(playlistLoadIntent);
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshList(this.getListView());
      }

   }

   // The playlist's mode, else the service's, else sequential.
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
    * Stores the first visible row and its pixel offset, which refreshList reads back, plus the
    * player state name and the current index. If no row is laid out, the offset is 0. Example: row
    * 5 scrolled up by 30 pixels stores listIndex 5 and listTop -30.
    */
   private void savePlaybackState() {
      int curListPos = this.getListView().getFirstVisiblePosition();
      View v = this.getListView().getChildAt(0);
      int listTop = v == null?0:v.getTop();
      SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putInt("listIndex", curListPos);
            editor.putInt("listTop", listTop);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * Package-level entry point to setTrackTitle.
    */
   static void showTrackTitle(Radio123502 radio, String title) {
      radio.setTrackTitle(title);
   }

   /**
    * Package-level entry point to setCurrentTime.
    */
   static void showCurrentTime(Radio123502 radio, String timeText) {
      radio.setCurrentTime(timeText);
   }

   /**
    * False when the service or the playlist is missing; otherwise it asks the playlist whether the
    * service's playlist is the same one. It does not check whether playback is running.
    */
   final boolean isPlayingOurPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
   }

   /**
    * Does nothing if the time view was never found. Otherwise it stops blinking and forces the
    * label visible, so it does not stay hidden.
    */
   static void stopTimeBlink(Radio123502 radio) {
      if(radio.controlsFader != null && radio.timeCurrentView != null) {
         radio.controlsFader.stopBlinking();
         radio.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
    * phone.
    */
   private boolean hasTelephony() {
      TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Prefers the service's now-playing text when the service has a current track, skipping the
    * no_track placeholder, and appends the current item's URI when the item asks for it. Without a
    * service track, it uses the screen playlist's current item. If both give nothing, the text
    * names the screen's action bar title. The result is a plain-text ACTION_SEND intent.
    */
   private Intent buildShareIntent() {
      String activityDesc = "";
      if(this.audioService != null && this.audioService.hasCurrentTrack()) {
         String title = this.audioService.getNowPlayingText();
         if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
            activityDesc = this.getString(R.string.listening_to, title);
         }

         AudioItem currentItem = this.audioService.getCurrentItem();
         if(currentItem != null && currentItem.showsUri()) {
            if(activityDesc.length() > 0) {
               activityDesc = activityDesc + " ";
            }

            activityDesc = activityDesc + currentItem.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         activityDesc = this.buildNowPlayingText(this.playlist.getCurrentItem());
      }

      if(activityDesc.length() == 0) {
         activityDesc = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeResId));
      }

      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", activityDesc);
      return shareIntent;
   }

   /**
    * Replaces the refresh item with an indeterminate progress view. If the options menu does not
    * exist yet, it sets startProgressWhenReady so onCreateOptionsMenu shows the spinner later.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.startProgressWhenReady = false;
      } else {
         this.startProgressWhenReady = true;
      }

   }

   /**
    * Finds and caches the seek bar if needed, sets it to 0, and shows 0:00.
    */
   static void resetSeekBar(Radio123502 radio) {
      if(radio.seekBar == null) {
         radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
      }

      if(radio.seekBar != null) {
         radio.seekBar.setProgress(0);
      }

      radio.setCurrentTime("0:00");
   }

   /**
    * Restores the refresh icon and drops any deferred request, so a menu created later will not
    * show the spinner.
    */
   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.startProgressWhenReady = false;
   }

   /**
    * Does nothing unless the service holds this screen's playlist. The title is written only while
    * trackTitleView is null, which is the case after playTrack or onStop. A position of -1 shows
    * 0:00. While playing, positionUpdater is posted one second later. The buttons follow the
    * service's isPlaying.
    */
   final void updateNowPlaying() {
      if(this.audioService != null && this.isPlayingOurPlaylist()) {
         if(this.audioService.hasCurrentTrack()) {
            if(this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int position = this.audioService.getCurrentPosition();
            if(position != -1) {
               this.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.setCurrentTime("0:00");
            }

            if(this.audioService.isPlaying() && this.timeCurrentView != null) {
               this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
            }
         } else {
            this.setCurrentTime("0:00");
         }

         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }

   }

   /**
    * Hands the current playlist to the manager through its static setter before the SAVE intent is
    * sent, and names the same JSON file that loadPlaylist reads.
    */
   final void savePlaylist() {
      Intent savePlaylistIntent = new Intent("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.action.SAVE", null, this, Radio123502_PlaylistManager.class);
      savePlaylistIntent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", "Radio123502_playlist.json");
      Radio123502_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(savePlaylistIntent);
   }

   /**
    * Starts the time blink; it is skipped when there is no fader.
    */
   static void startTimeBlink(Radio123502 radio) {
      if(radio.controlsFader != null) {
         radio.controlsFader.startBlinking();
      }
   }

   /**
    * Shows the paused state of this playlist: the play button and the blinking time.
    */
   static void restorePausedState(Radio123502 radio) {
      showPlayPauseState(radio, false);
      startTimeBlink(radio);
   }

   /**
    * Starts bringing the list's cache states in line with the cache service and the player.
    */
   static void restoreCacheState(Radio123502 radio) {
      // Cancelling first means at most one sync task runs at a time.
      clearCacheState(radio);
      radio.cacheSyncTask = new Radio123502CacheSyncTask();
      // The task reaches the activity through a field, which is set before execute starts it.
      radio.cacheSyncTask.radio = radio;
      radio.cacheSyncTask.execute();
   }

   /**
    * Cancels the cache state task, which needs the cache service.
    */
   static void clearCacheState(Radio123502 radio) {
      if(radio.cacheSyncTask != null) {
         radio.cacheSyncTask.cancel(true);
         radio.cacheSyncTask = null;
      }
   }

   /**
    * Package-level entry point that plays row 0 through playTrack.
    */
   static void playFirstTrack(Radio123502 radio) {
      radio.playTrack(0);
   }

   /**
    * Clears the sync request and returns the new value, false.
    */
   static boolean clearPendingPlaylistSync(Radio123502 radio) {
      radio.pendingPlaylistSync = false;
      return false;
   }

   /**
    * Drops the reference to the pending load and returns null.
    */
   static AudioCache clearPendingLoadTask(Radio123502 radio) {
      radio.pendingLoadTask = null;
      return null;
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Reports the back press to AnalyticsTracker before the default handling finishes the activity.
    */
   public void onBackPressed() {
      AnalyticsTracker.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Play hands the playlist to the service again and starts from the playlist's current index, or
    * 0 with no playlist; pause and stop send the service's actions. Play, pause and stop do
    * nothing before the service is bound. Prev and next go to the service only when it holds this
    * playlist; otherwise they move only the local cursor and redraw the list.
    */
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.notifyPlaylistChanged();
               Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               // When the playlist has no current track, its index of -1 is passed on unchanged.
               int curTrack = 0;
               if(this.playlist != null) {
                  curTrack = this.playlist.getCurrentIndex();
               }

               startIntent.putExtra("com.mivorio.dev283381.app341670.extra.TRACK_INDEX", curTrack);
               startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
               this.startService(startIntent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            if(this.isPlayingOurPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.moveToPrevious();
               BaseAdapter curAdapter = (BaseAdapter)this.getListAdapter();
               if(curAdapter != null) {
                  curAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            if(this.isPlayingOurPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.moveToNext(AdvanceReason.MANUAL);
               BaseAdapter curAdapter = (BaseAdapter)this.getListAdapter();
               if(curAdapter != null) {
                  curAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            // Sequential becomes shuffle; any other mode becomes sequential.
            if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; with no
            // playlist, the cycle starts from OFF.
            RepeatMode oldMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
            switch(oldMode) {
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Each menu item carries the list row as its item id and the action as its group id, as
    * onCreateContextMenu adds them; the row plus listOffset gives the playlist index. Handled
    * groups return true. Unknown groups, and an item id of -1, go to the superclass.
    */
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean handled;
      if(itemId != -1) {
         int itemIndex = this.listOffset + itemId;
         switch(item.getGroupId()) {
         case 1:
            // The permission flags are checked again here, not only when the menu is built.
            if(this.ringtoneAllowed) {
               this.setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2:
            if(this.notificationAllowed) {
               this.setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3:
            if(this.alarmAllowed) {
               // Group 3 maps to TYPE_ALARM, the alarm sound.
               this.setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
         case 4:
            // Shares text built for the chosen item rather than for the current track; empty text
            // falls back to the screen title.
            if(this.shareAllowed) {
               Intent shareIntent;
               if(this.playlist != null) {
                  AudioItem selectedTrack = this.playlist.getItem(itemIndex);
                  if(selectedTrack != null) {
                     String shareText = this.buildNowPlayingText(selectedTrack);
                     if(shareText.length() == 0) {
                        shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeResId));
                     }

                     shareIntent = new Intent("android.intent.action.SEND");
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     shareIntent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  shareIntent = null;
               }

               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            break;
         case 6:
            // Stores the item and shows progress dialog 3; its onPrepareDialog starts the info
            // load.
            if(this.playlist != null) {
               AudioItem selectedTrack = this.playlist.getItem(itemIndex);
               if(selectedTrack != null) {
                  selectedTrack.getTrackType().isLiveStream();
                  this.pendingTrackInfoItem = selectedTrack;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem selectedTrack = this.playlist.getItem(itemIndex);
               // Only downloadable, non-live items are fetched. With the cache service bound, the
               // call goes to it directly and break leaves the switch; otherwise a DOWNLOAD intent
               // goes to AudioCacheService with AUTOPLAY set to true.
               if(selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.getTrackType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.downloadFile(selectedTrack.getUri(), false, true);
                     break;
                  }

                  Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedTrack.getUri());
                  downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", true);
                  this.startService(downloadIntent);
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem selectedTrack = this.playlist.getItem(itemIndex);
               // The same as group 11, but the intent path sends AUTOPLAY false and the direct
               // call passes false as its last argument.
               if(selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.getTrackType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.downloadFile(selectedTrack.getUri(), false, false);
                     break;
                  }

                  Intent downloadIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedTrack.getUri());
                  downloadIntent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
                  this.startService(downloadIntent);
               }
            }
            break;
         case 13:
            // Cancelling needs the bound cache service; without it, nothing happens.
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem selectedTrack = this.playlist.getItem(itemIndex);
               if(selectedTrack != null) {
                  this.audioCacheService.cancelDownload(selectedTrack.getUri());
               }
            }
            break;
         case 14:
            // Groups 14 and 15 both start the chosen item.
            this.playTrack(itemIndex);
            break;
         case 15:
            this.playTrack(itemIndex);
            break;
         case 16:
            // Pause, and stop in group 17, apply only when the item is the service's current track
            // in this same playlist.
            if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
               this.audioService.notifyPlaylistChanged();
               this.audioService.setAutoPlay(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
               this.audioService.notifyPlaylistChanged();
               this.audioService.setAutoPlay(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changed;
               // When the item is the service's current track, the player is released before its
               // play progress is reset.
               if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                  this.audioService.notifyPlaylistChanged();
                  this.audioService.setAutoPlay(false);
                  this.audioService.releaseCurrentTrack();
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getItemKey(itemIndex), 0);
                  }

                  changed = true;
               } else if(this.audioCacheService != null) {
                  // For any other item, only the stored progress is reset, and only while the
                  // cache service is bound.
                  this.audioCacheService.setProgress(this.playlist.getItemKey(itemIndex), 0);
                  changed = true;
               } else {
                  changed = false;
               }

               // The list is redrawn only when a reset took place.
               if(changed) {
                  BaseAdapter curAdapter = (BaseAdapter)this.getListAdapter();
                  if(curAdapter != null) {
                     curAdapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem selectedTrack = this.playlist.getItem(itemIndex);
               if(selectedTrack != null) {
                  // Deletes the cached file directly when the cache service is bound; otherwise it
                  // sends a DELETE intent to AudioCacheService.
                  if(this.audioCacheService != null) {
                     this.audioCacheService.deleteCachedFile(selectedTrack.getUri());
                     break;
                  }

                  Intent deleteIntent = new Intent("com.mivorio.dev283381.app341670.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", selectedTrack.getUri());
                  this.startService(deleteIntent);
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

   /**
    * Inflates the list layout and the radio control bar, wires the buttons, sets up the action bar
    * and the list context menu, and restores saved dialog and progress state. It then either
    * starts loading an expandable playlist or builds the fixed playlist from resource arrays.
    */
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
      if(controlsStub != null) {
         controlsStub.setLayoutResource(R.layout.radio_controls);
         // With View.NO_ID the inflated controls keep the ids from their own layout.
         controlsStub.setInflatedId(View.NO_ID);
         View controlsView = controlsStub.inflate();
         if(controlsView == null) {
            controlsStub.setVisibility(View.GONE);
         } else {
            TextView trackTextView = (TextView)controlsView.findViewById(R.id.track_title);
            if(trackTextView != null) {
               try {
                  trackTextView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
                  ;
               }
            }
         }
      }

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

      // Resolved only once; later calls keep the first value.
      if(this.themeResId == -1) {
         this.themeResId = ActionBarHelper.getThemeId(this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "button_grid"));
         ActionBarHelper.applyTheme(this, actionBar, this.themeResId);
      }

      ListView lv = this.getListView();
      this.registerForContextMenu(lv);
      View bgFrosting = this.findViewById(R.id.background_frosting);
      if(bgFrosting != null) {
         bgFrosting.setBackgroundColor(0x7f333333);
      }

      boolean needToLoadTrackInfo = false;
      if(savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         // A pending info fetch, or an info dialog that was open, means track info must be
         // reloaded; this shortens the playlist max age below.
         if(this.pendingTrackInfoItem != null) {
            needToLoadTrackInfo = true;
         } else {
            needToLoadTrackInfo = this.showingTrackInfo;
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

         this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Cleared on every create, whatever the bundle holds.
      this.pendingPlaylistSync = false;
      // When the manager is not busy loading or expanding, the playlist source is chosen now. When
      // it is busy, only the flags are set and the playlist arrives later.
      if(!Radio123502_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123502_track_types, R.array.Radio123502_track_files);
         if(this.playlistExpandable) {
            this.needRefreshAction = true;
            // 86400000 ms is 24 hours; 0 is passed instead when track info is shown or pending.
            long loadMaxAge = 86400000L;
            if(this.showingTrackInfo || needToLoadTrackInfo) {
               loadMaxAge = 0L;
            }

            this.loadPlaylist(loadMaxAge);
         } else {
            // A non-expandable playlist is built synchronously from the four resource arrays and
            // shown at once, without the manager.
            PlaylistExpander expander = new PlaylistExpander(this);
            this.playlist = expander.setFolder("Radio123502/radio_playlist_341670_283381_123502").setTracks(this, R.array.Radio123502_track_files, R.array.Radio123502_track_titles, R.array.Radio123502_track_descriptions, R.array.Radio123502_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
            this.refreshList(lv);
         }
      } else {
         // After recreation, the flags come from the bundle; on a fresh start, they are recomputed
         // from the resources.
         if(savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123502_track_types, R.array.Radio123502_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }

         // Resumes the spinner for an expansion that is already running.
         if(Radio123502_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      // With STREAM_MUSIC the volume keys control music volume on this screen.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AnalyticsTracker.onCreate(this);
      AppInitializer.initialize(this);
      // The rotation is read once here, into displayRotation.
      WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
      Display disp = wm.getDefaultDisplay();
      if(disp != null) {
         this.displayRotation = disp.getRotation();
      }

   }

   /**
    * Adds entries only for a valid playlist index. Each entry's id is the list row, and its group
    * id picks the action in onContextItemSelected: 6 track info, 1 ringtone, 2 notification, 3
    * alarm, 4 share. Track info is offered only when the item exists; the ringtone entry also
    * needs telephony.
    */
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

      super.onCreateContextMenu(menu, v, menuInfo);
      // The cast relies on the menu being registered on an AdapterView, as onCreate does for the
      // list.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // The row plus listOffset is the playlist index; the entries still carry the bare row, which
      // the selection handler offsets again.
      int itemIndex = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
         AudioItem selectedTrack = this.playlist.getItem(itemIndex);
         if(selectedTrack != null) {
            menu.setHeaderTitle(selectedTrack.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneAllowed && this.hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }

      }
   }

   /**
    * Dialog ids: 0 comes from DialogFactory; 2 is the track info dialog, built around an inflated
    * layout kept in trackInfoView; 3 is an indeterminate progress dialog with its own cancel
    * listener. Other ids go to the superclass.
    */
   protected Dialog onCreateDialog(int id) {

      switch(id) {
      case 0:
         return DialogFactory.create(this);
      case 2:
         LayoutInflater inflater = LayoutInflater.from(this);
         // onPrepareDialog(2) and onSaveInstanceState both read this view, so it is kept in a
         // field.
         this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio123502ClickListener(this)).setOnCancelListener(new Radio123502CancelListener(this)).create();
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new Radio123502TaskCancelListener(this));
         return progressDialog;
      default:
         return super.onCreateDialog(id);
      }
   }

   /**
    * Inflates the radio menu first and then the default menu. The share item becomes an action
    * provider with a prepared intent only when showShareAction is set. The refresh item is kept
    * and remembered only when needRefreshAction is set, and a spinner requested before the menu
    * existed starts here.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      if(this.showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
            if(shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent sendIntent = this.buildShareIntent();
               shareActionProvider.setShareIntent(sendIntent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.startProgressWhenReady) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels any running info task and drops the references to the service, the pending item and
    * the background image's drawables.
    */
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
    * Plays the tapped row mapped through listOffset; a negative result is ignored.
    */
   protected void onListItemClick(ListView l, View v, int position, long id) {
      int adjPos = position + this.listOffset;
      if(adjPos >= 0) {
         this.playTrack(adjPos);
      }

      super.onListItemClick(l, v, position, id);
   }

   /**
    * The shuffle items set handled to false after applying the mode, so ActionBarHelper and the
    * superclass still see them. The repeat items count as handled only when a playlist exists.
    * Refresh saves the list position first and then expands. Any item not handled is offered to
    * ActionBarHelper, then to the superclass.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      int itemId = item.getItemId();
      switch(itemId) {
      case R.id.shuffle_mode_on:
         this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
         } else {
            handled = false;
         }
         break;
      case R.id.stop:
         if(this.audioService != null) {
            Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            this.startService(stopIntent);
         }
         break;
      case R.id.refresh:
         this.savePlaybackState();
         this.expandPlaylist();
         break;
      case R.id.goto_current_track:
         // This item always shows the no_current_track toast.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         break;
      case R.id.share:
         Intent shareIntent = this.buildShareIntent();
         this.startActivity(shareIntent);
         break;
      default:
         handled = false;
      }

      return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   /**
    * Saves the list position and playback state on every pause, and ends the window opened by
    * onRetainNonConfigurationInstance.
    */
   protected void onPause() {
      AnalyticsTracker.onPause(this);
      super.onPause();
      this.savePlaybackState();
      this.retainingInstance = false;
   }

   /**
    * For id 2, it fills the info dialog from the trackInfo fields when showingTrackInfo is set.
    * The title always shows, with a fallback text, and each of artist, album, year, shoutcast and
    * description shows its heading, line and text only when non-empty. For id 3, it starts the
    * load task that matches the pending item's kind.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      Object scrollView;
      if(id == 2) {
         View titleHeading;
         View descriptionText;
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(tv != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  tv.setText(this.trackInfoTitle);
               } else {
                  tv.setText(this.getString(R.string.track_has_no_title));
               }
            }

            // In each section, the three variables hold the heading, line and text views, whatever
            // their names say.
            titleHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            descriptionText = this.trackInfoView.findViewById(R.id.artist_line);
            scrollView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.VISIBLE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setText(this.trackInfoArtist);
                  ((TextView)scrollView).setVisibility(View.VISIBLE);
               }
            } else {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setVisibility(View.GONE);
               }
            }

            titleHeading = this.trackInfoView.findViewById(R.id.album_heading);
            descriptionText = this.trackInfoView.findViewById(R.id.album_line);
            scrollView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.VISIBLE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setText(this.trackInfoAlbum);
                  ((TextView)scrollView).setVisibility(View.VISIBLE);
               }
            } else {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setVisibility(View.GONE);
               }
            }

            titleHeading = this.trackInfoView.findViewById(R.id.year_heading);
            descriptionText = this.trackInfoView.findViewById(R.id.year_line);
            scrollView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.VISIBLE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setText(this.trackInfoYear);
                  ((TextView)scrollView).setVisibility(View.VISIBLE);
               }
            } else {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setVisibility(View.GONE);
               }
            }

            titleHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            descriptionText = this.trackInfoView.findViewById(R.id.shoutcast_line);
            scrollView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.VISIBLE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setText(this.trackInfoShoutcast);
                  ((TextView)scrollView).setVisibility(View.VISIBLE);
               }
            } else {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setVisibility(View.GONE);
               }
            }

            titleHeading = this.trackInfoView.findViewById(R.id.description_heading);
            descriptionText = this.trackInfoView.findViewById(R.id.description_line);
            scrollView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.VISIBLE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setText(this.trackInfoDescription);
                  ((TextView)scrollView).setVisibility(View.VISIBLE);
                  // descriptionText now holds the scroll view; ScrollPositionRunnable is posted to
                  // it, so it runs after this preparation returns.
                  descriptionText = this.trackInfoView.findViewById(R.id.scrollview);
                  if(descriptionText != null) {
                     descriptionText.post(new ScrollPositionRunnable(this, (ScrollView)descriptionText));
                  }
               }
            } else {
               if(titleHeading != null) {
                  titleHeading.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }

               if(scrollView != null) {
                  ((TextView)scrollView).setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         AudioItem item = this.pendingTrackInfoItem;
         if(item != null) {
            // Live streams, assets and remote files each use their own load task, and each is
            // stored in trackInfoTask so it can be cancelled.
            if(item.getTrackType().isLiveStream()) {
               this.pendingTrackInfoItem = item;
               Radio123502MetadataCallback callback = new Radio123502MetadataCallback(this, item);
               AsyncTrackInfoLoad streamTask = new AsyncTrackInfoLoad(callback);
               this.trackInfoTask = streamTask;
               streamTask.execute(new String[]{item.getUri()});
            } else {
               this.pendingTrackInfoItem = item;
               Radio123502InfoCallback infoCallback = new Radio123502InfoCallback(this, item);
               if(!item.isAsset()) {
                  RemoteLoadTask remoteTask = new RemoteLoadTask(infoCallback);
                  this.trackInfoTask = remoteTask;
                  remoteTask.execute(new String[]{item.getUri()});
               } else {
                  AssetLoadTask assetTask = new AssetLoadTask(infoCallback);
                  this.trackInfoTask = assetTask;

                  try {
                     String assetPath = item.getUri();
                     // Asset URIs are taken relative to the playlist's folder, or to the default
                     // folder when there is no playlist; a null or empty folder leaves the path
                     // unchanged. Example: folder F and URI a.mp3 open F/a.mp3.
                     String assetFolder = this.playlist != null ? this.playlist.getFolder() : "Radio123502/radio_playlist_341670_283381_123502";
                     if(assetFolder != null && !"".equals(assetFolder)) {
                        assetPath = assetFolder + "/" + assetPath;
                     }

                     AssetFileDescriptor afd = this.getAssets().openFd(assetPath);
                     assetTask.execute(new AssetFileDescriptor[]{afd});
                  } catch (IOException e) {
                     e.printStackTrace();
                     this.trackInfoTask = null;
                     this.pendingTrackInfoItem = null;
                     if(this.handler != null) {
                        this.handler.post(new Radio123502InfoRunnable(this, item));
                     }
                  }
               }
            }
         } else if(this.handler != null) {
            // With no pending item, a toast runnable is posted instead of starting a task.
            this.handler.post(new Radio123502ToastRunnable(this));
         }
      }

   }

   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Applies only to expandable playlists. It expands again if the stored status is EXPANDED,
    * reloads the saved copy with a 24-hour max age if it is SAVED, and otherwise does nothing.
    */
   protected void onRestart() {
      super.onRestart();
      if(this.playlistExpandable) {
         AnalyticsTracker.onRestart();
         PlaylistStatus status = Radio123502_PlaylistManager.getStoredStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   /**
    * Keeps the list state for onResume, which applies it once and clears it.
    */
   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      this.listState = state.getParcelable("listState");
   }

   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         ListView lv = this.getListView();
         lv.onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      AnalyticsTracker.onResume(this);
   }

   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is being recreated for a configuration change; the next onPause
      // resets the flag.
      this.retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves the list state, the pending info item, whether the dialog is showing and its contents,
    * the dialog's scroll offset when it is showing, and the progress and refresh flags that
    * onCreate reads back. The scroll offset is read live from the scroll view, so it reflects the
    * latest scrolling.
    */
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      ListView lv = this.getListView();
      this.listState = lv.onSaveInstanceState();
      savedInstanceState.putParcelable("listState", this.listState);
      if(this.pendingTrackInfoItem != null) {
         savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
      }

      savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
      savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      savedInstanceState.putString("StatusText", this.statusText);
   }

   /**
    * Re-reads the play-mode preference, binds to AudioService with the START action unless already
    * bound or binding, registers any of the three broadcast receivers not yet registered, and
    * refreshes the now-playing views.
    */
   protected void onStart() {
      super.onStart();
      AnalyticsTracker.onStart(this);
      ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeResId);
      this.playerType = PodcastPreferences.getDefaultPlayMode(this);
      // serviceBinding blocks a second bind while a connection is still pending.
      if(!this.serviceConnected && !this.serviceBinding) {
         this.serviceBinding = true;
         Intent startIntent = new Intent("com.mivorio.dev283381.app341670.audio.action.START", null, this, AudioService.class);
         startIntent.putExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 3);
         this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      IntentFilter filter;
      if(this.audioServiceReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev283381.app341670.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Radio123502AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Radio123502SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, filter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Radio123502PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      this.updateNowPlaying();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding. It then
    * cancels the cache sync, unbinds the service, unregisters all three receivers, and forgets the
    * cached title and seek bar views so they are looked up again later.
    */
   protected void onStop() {
      super.onStop();
      if(this.playlistExpandable && !Radio123502_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.cacheSyncTask != null) {
         this.cacheSyncTask.cancel(true);
         this.cacheSyncTask = null;
      }

      if(this.serviceConnected) {
         this.unbindService(this.audioServiceConnection);
         this.serviceConnected = false;
         this.serviceBinding = false;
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

      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      AnalyticsTracker.onStop(this);
   }

   protected void onUserLeaveHint() {
   }
}
