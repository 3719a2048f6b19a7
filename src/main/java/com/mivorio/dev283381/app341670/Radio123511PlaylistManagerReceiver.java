/*
 * Handles playlist manager broadcasts for Radio123511. A loaded or expanded playlist from
 * Radio123511_PlaylistManager becomes the activity's playlist and is synced and redrawn. A failed
 * load triggers expandPlaylist, and an ERROR carrying ERROR_EXPANDING hides the refresh progress.
 * Only the loaded path also saves the playlist, refreshes now-playing and restarts blinking when
 * paused.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes playlists loaded or expanded by Radio123511_PlaylistManager into the screen, and stops the
 * refresh progress when expansion ends.
 */
public class Radio123511PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, service reference and views each branch reads and writes.
     */
    final Radio123511 activity;


    public Radio123511PlaylistManagerReceiver(Radio123511 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean reattach;
            // Decided before the playlist is replaced: reattach when the service has no playlist
            // or is on the one being replaced.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                // For example, a service on playlist B while the screen shows A gives false. A
                // service with a null playlist gives true and is handed the new one.
                reattach = false;
            } else {
                reattach = true;
            }

            // A loaded playlist always starts with repeat off and the screen's playlist mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loaded = Radio123511_PlaylistManager.getPlaylist();
            // Without a playlist in the manager, the broadcast is dropped.
            if(loaded == null) {
                return;
            }

            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.refreshListAdapter(this.activity.getListView());
            // The loaded playlist is saved back right away.
            this.activity.savePlaylist();
            // reattach can only be true if audioService was non-null when decided, which guards
            // these calls.
            if(reattach) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
            }

            this.activity.updateNowPlaying();
            // Blinking restarts only when the service is paused on this screen's playlist, so the
            // paused indicator survives a reload.
            if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                this.activity.startTimeBlink();
            }
        } else if("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to a fresh expansion.
            this.activity.expandPlaylist();
        } else {
            // Every action other than LOADED and NOT_LOADED arrives here; only EXPANDED and ERROR
            // have effects.
            boolean reattach;
            PlaylistMode playlistMode;
            if("com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    reattach = false;
                } else {
                    reattach = true;
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                playlistMode = this.activity.getPlaylistMode();
                Playlist expanded = Radio123511_PlaylistManager.getPlaylist();
                if(expanded != null) {
                    this.activity.playlist = expanded;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.refreshListAdapter(this.activity.getListView());
                    if(reattach) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.notifyPlaylistChanged();
                    }
                }

                // Progress is hidden even when no playlist came back.
                this.activity.hideRefreshProgress();
            } else if(!"com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev283381.app341670.Radio123511.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PLAYLIST_SAVED is excluded by the condition, so only ERROR gets here. A missing
                // STATUS extra is ignored.
                String statusText = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
                if(statusText != null) {
                    // STATUS must be an exact PlaylistStatus name; only ERROR_EXPANDING stops the
                    // progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch(status) {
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
}
