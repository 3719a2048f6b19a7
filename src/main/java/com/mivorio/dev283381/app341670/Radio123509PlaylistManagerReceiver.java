/*
 * Applies playlist manager broadcasts to a Radio123509 activity. LOADED and EXPANDED install the
 * manager's playlist, sync it to the service and redraw the list. NOT_LOADED starts an expansion,
 * and an ERROR carrying ERROR_EXPANDING hides the refresh progress. For each install, whether the
 * bound service is handed the new playlist is decided from the old playlist before it is replaced.
 * Only LOADED saves the playlist and refreshes the now-playing display.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Radio123509_PlaylistManager broadcasts registered in Radio123509.onStart.
 */
public class Radio123509PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, service reference and views every branch reads and replaces. It is
     * fixed at construction.
     */
    final Radio123509 radio;

    public Radio123509PlaylistManagerReceiver(Radio123509 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's playlist
            // with the previous one. It is false whenever the service is not connected, which
            // guards the audioService calls below.
            boolean hasSameType = true;
            // For example, a service holding playlist B while the activity shows A gives false. A
            // service whose playlist is null gives true, so it is handed the new playlist below.
            if (radio.audioService == null || (radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
                hasSameType = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();

            Playlist p = Radio123509_PlaylistManager.getPlaylist();
            if (p != null) {
                // The new playlist gets repeat OFF and the activity's mode before the service and
                // the list see it.
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // syncServicePlaylist runs for every new playlist. The direct setPlaylist on the
                // service happens only when hasSameType holds.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());

                // Saved again right after loading.
                radio.savePlaylist();
                // hasSameType can only be true if audioService was non-null when it was computed,
                // which guards these dereferences.
                if (hasSameType) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                radio.updateNowPlayingUi();
                // Blinking starts only when the service is paused on this activity's playlist and
                // a fader exists.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                        if (radio.controlsFader != null) {
                            radio.controlsFader.startBlinking();
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so it is expanded from resources.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same rule as the PLAYLIST_LOADED branch, decided from the playlist about to be
            // replaced.
            boolean hasSameType = true;
            if (radio.audioService == null || (radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
                hasSameType = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();

            Playlist p = Radio123509_PlaylistManager.getPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Unlike PLAYLIST_LOADED, the expanded playlist is not saved, and neither the
                // now-playing display nor blinking is touched.
                if (hasSameType) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
            // Hidden even when no playlist came back.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev283381.app341670.Radio123509.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is excluded by the first test, so only ERROR reaches this point. A
            // missing STATUS extra changes nothing.
            String status = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status that names no PlaylistStatus. Only ERROR_EXPANDING
                // has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
