/*
 * Reacts to playlist manager broadcasts for the Radio123502 screen. A loaded or expanded playlist
 * replaces radio.playlist, takes the default repeat mode and the activity's playlist mode, is
 * synced through syncServicePlaylist and redrawn in the list. It is then handed to the bound audio
 * service when the service holds no playlist or the same one. A not-loaded broadcast starts
 * expansion, whose result comes back later as an expanded broadcast. An error broadcast with
 * status ERROR_EXPANDING hides the refresh progress.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs a loaded or expanded playlist and keeps the service and list in step with it.
 */
public class Radio123502PlaylistManagerReceiver extends BroadcastReceiver {
   /**
    * Activity whose fields and static helpers this receiver drives; set once in the constructor.
    */
   final Radio123502 radio;

   public Radio123502PlaylistManagerReceiver(Radio123502 radio) {
      this.radio = radio;
   }

   public void onReceive(Context context, Intent intent) {
      // Starts true and is cleared only by the service checks below; it decides whether the audio
      // service receives the new playlist.
      boolean updateService = true;
      String action = intent.getAction();
      if("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Compared against the playlist held before the new one replaces it. The service is not
         // updated when unbound or when it plays another playlist.
         if(this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)) {
            updateService = false;
         }

         // The loaded playlist's own repeat and playlist modes are overwritten: repeat comes from
         // the activity's default and playlist mode from the activity's current setting.
         RepeatMode repeatMode = Radio123502.getDefaultRepeatMode();
         PlaylistMode playlistMode = this.radio.getPlaylistMode();
         Playlist loadedPlaylist = Radio123502_PlaylistManager.getCurrentPlaylist();
         // A null current playlist leaves the activity, the list and the service unchanged.
         if(loadedPlaylist != null) {
            this.radio.playlist = loadedPlaylist;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            Radio123502.syncServicePlaylist(this.radio, this.radio.playlist);
            Radio123502.refreshListOf(this.radio, this.radio.getListView());
            // A freshly loaded playlist is saved again right away.
            this.radio.savePlaylist();
            // updateService can only still be true when audioService is non-null, because the
            // check above clears it for a null service.
            if(updateService) {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.notifyPlaylistChanged();
            }

            Radio123502.isSeekable();
            Radio123502.showsElapsedTime();
            this.radio.updateNowPlaying();
            // The time blink starts only when the service is paused on this activity's own
            // playlist.
            if(this.radio.audioService != null && this.radio.isPlayingOurPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
               Radio123502.startTimeBlink(this.radio);
            }

            Radio123502.usesAudioCache();
         }
      } else if("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // With no saved playlist, the resource arrays are expanded instead.
         this.radio.expandPlaylist();
      } else if("com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Same service check as the loaded branch, made before radio.playlist is replaced so it
         // compares against the old playlist.
         if(this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = Radio123502.getDefaultRepeatMode();
         PlaylistMode playlistMode = this.radio.getPlaylistMode();
         Playlist expandedPlaylist = Radio123502_PlaylistManager.getCurrentPlaylist();
         if(expandedPlaylist != null) {
            this.radio.playlist = expandedPlaylist;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            Radio123502.syncServicePlaylist(this.radio, this.radio.playlist);
            Radio123502.refreshListOf(this.radio, this.radio.getListView());
            if(updateService) {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.notifyPlaylistChanged();
            }

            Radio123502.usesAudioCache();
         }

         // Progress is hidden even when the expanded playlist is null.
         this.radio.hideRefreshProgress();
      } else if(!"com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev283381.app341670.Radio123502.PlaylistManager.broadcast.ERROR".equals(action)) {
         // Only the ERROR action reaches this branch, so PLAYLIST_SAVED and unknown actions do
         // nothing; a missing STATUS extra also ends handling here.
         String statusName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
         if(statusName != null) {
            // valueOf throws for an unknown status name.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch(status) {
            case ERROR_EXPANDING:
               this.radio.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }

   }
}
