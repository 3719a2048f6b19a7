/*
 * Handles the playlist manager's broadcasts for Radio123490. A loaded or expanded playlist becomes
 * the activity's playlist with repeat off and the activity's mode. It is then synced with the
 * service, shown in the list, and handed to the service when the service was following the old
 * playlist. A failed load triggers expansion, and the end of an expansion or an ERROR_EXPANDING
 * status hides the refresh spinner.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist-manager results to the activity.
 */
public class Radio123490PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views every branch updates.
     */
    final Radio123490 radio;

    public Radio123490PlaylistManagerReceiver(Radio123490 radio) {
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced, so it compares the service's playlist with
            // the old one; a service without a playlist counts as active.
            boolean isActive = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
            // Loaded and expanded playlists always start with repeat off and the activity's
            // playlist mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.radio.getPlaylistMode();
            // The playlist comes from a static getter on the manager; nothing is read from the
            // intent in this branch.
            Playlist currentPlaylist = Radio123490_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                // radio.playlist now refers to the manager's instance itself, so the repeat and
                // mode settings below apply to that shared object.
                this.radio.playlist = currentPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(mode);
                // Syncing and the list refresh happen before the save and the service handoff, so
                // the list shows the new playlist first.
                this.radio.syncPlaylistWithService(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                // A loaded playlist is saved again here; the expanded one was requested with
                // SAVE_AFTER_EXPANDING.
                this.radio.savePlaylist();
                // Example: the service holds playlist A and the old radio.playlist matched A.
                // Loading B makes isActive true, so the service switches to B. A service holding a
                // different playlist C keeps C.
                if (isActive) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.notifyPlaylistChanged();
                }

                this.radio.updateNowPlaying();
                // After the swap, a player still paused on the new playlist restarts the time
                // blink.
                if (this.radio.audioService != null && this.radio.isPlayingCurrentPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
                    this.radio.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the saved playlist is not loaded, the playlist is expanded from resources
            // instead.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // As in the loaded branch, this is computed against the playlist that is about to be
            // replaced.
            boolean isActive = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio123490_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.radio.playlist = expandedPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(mode);
                this.radio.syncPlaylistWithService(this.radio.playlist);
                // Unlike the loaded branch, no now-playing refresh or paused-blink check follows
                // here.
                this.radio.refreshList(this.radio.getListView());
                if (isActive) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when no expanded playlist is available.
            this.radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev283381.app341670.Radio123490.PlaylistManager.broadcast.ERROR".equals(action)) {
            // SAVED needs no action; only an ERROR_EXPANDING status changes anything.
            String status = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            // A missing STATUS extra leaves the spinner as it is.
            if (status != null) {
                // valueOf throws for a status that is not a PlaylistStatus name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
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
