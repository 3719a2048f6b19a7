/*
 * Applies Radio123494_PlaylistManager broadcasts to Radio123494. LOADED and EXPANDED both take the
 * playlist from the static getCurrentPlaylist(), force repeat off, apply the activity's order, and
 * sync and redraw it. They pass it to the audio service when the service had no playlist or the
 * same one, and only LOADED saves it back. NOT_LOADED starts expansion, and EXPANDED or an ERROR
 * with ERROR_EXPANDING hides the refresh spinner. There is no branch for a saved broadcast, so it
 * is ignored.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123494PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio123494 activity;
        
    public Radio123494PlaylistManagerReceiver(Radio123494 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no literal and is ignored.
        String event = intent.getAction();
        if ("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(event)) {
            Radio123494 activity = this.activity;
            // Worked out before the playlist is replaced. It is false with no service, and true
            // when the service has no playlist or the same one as the old activity playlist.
            boolean changePlayList = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistOrder();
            Playlist loadedPlaylist = Radio123494_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the activity unchanged, and nothing is saved.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.syncPlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());                
                activity.savePlaylist();
                // changePlayList being true implies a non-null service, so this call cannot reach
                // null.
                if (changePlayList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updatePlaybackUi();
                // A paused player on this playlist starts the time blink, as the audio service
                // receiver does for Paused.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(event)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(event)) {
            Radio123494 activity = this.activity;
            boolean changePlayList = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistOrder();
            Playlist loadedPlaylist = Radio123494_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.syncPlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                if (changePlayList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Hidden whether or not a playlist arrived.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341670.Radio123494.PlaylistManager.broadcast.ERROR".equals(event)) {
            String playlistStatusString = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            if (playlistStatusString != null) {
                // A name outside PlaylistStatus makes valueOf throw IllegalArgumentException.
                // Every status but ERROR_EXPANDING is ignored.
                PlaylistStatus playlistStatus =  PlaylistStatus.valueOf(playlistStatusString);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
