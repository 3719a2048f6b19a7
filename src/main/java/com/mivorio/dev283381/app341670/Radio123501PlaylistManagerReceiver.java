/*
 * Reacts to the results of Radio123501_PlaylistManager for a Radio123501 activity. A load or an
 * expansion takes the manager's static playlist, makes it the activity's playlist with repeat OFF
 * and the activity's current mode, syncs it into the service and redraws the list; a load also
 * saves it and restores the paused blink. A failed load starts an expansion, and an expansion
 * error hides the refresh spinner. Whether the service gets the new playlist depends on a check
 * made before the activity's playlist is replaced.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results for the activity. LOADED and EXPANDED both take the manager's
 * static playlist, reset repeat to OFF, apply the current mode, sync it into the service and
 * refresh the list. NOT_LOADED falls back to expansion.
 */
public class Radio123501PlaylistManagerReceiver
    extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and list are updated here.
     */
    final Radio123501 radio;

    public Radio123501PlaylistManagerReceiver(Radio123501 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        // Only the five manager actions below are handled, and any other action does nothing.
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

            // The playlist manager finished loading the saved playlist.
            boolean playlistSynced =
                    radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            // playlistSynced was worked out above against the activity's old playlist, before
            // radio.playlist is replaced. It is true when the service has no playlist or already
            // holds the same one, and false when no service is bound.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode pmode = radio.currentPlaylistMode();
            Playlist results =
                    Radio123501_PlaylistManager.getPlaylist();
            if (results != null) {
                radio.playlist = results;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(pmode);

                // syncServicePlaylist runs whatever playlistSynced says, and setPlaylist below is
                // only for a service that held no playlist or the same one.
                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());

                // The loaded copy is saved straight back through the manager.
                radio.savePlaylist();

                // playlistSynced is only true when audioService was non-null, so the dereferences
                // inside this block are guarded by it.
                if (playlistSynced) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }

                // The progress is updated after the service may have been given the new playlist.
                radio.updateProgress();
                if (radio.audioService != null) {
                    boolean isCurrentPlaylistPlaying =
                            radio.isCurrentPlaylistPlaying();
                    if (isCurrentPlaylistPlaying) {
                        PlayerState state =
                                radio.audioService.getPlayerState();
                        // After a reload the paused state is shown again by blinking the time.
                        if (state == PlayerState.Paused) {
                            if (radio.controlsFader != null) {
                                radio.controlsFader.startBlinking();
                            }
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved copy, or none new enough, so the playlist is rebuilt from the track arrays.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // As with LOADED, this is checked before radio.playlist changes, so it compares the
            // service's playlist with the old one.
            boolean playlistSynced =
                    radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode pmode = radio.currentPlaylistMode();
            Playlist results =
                    Radio123501_PlaylistManager.getPlaylist();
            if (results != null) {
                radio.playlist = results;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(pmode);

                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());

                if (playlistSynced) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev283381.app341670.Radio123501.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // A missing STATUS extra skips the switch, so only a named status can hide the
            // spinner.
            String status =
                    intent.getStringExtra(
                            "com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for an unknown name. Only ERROR_EXPANDING hides the spinner.
                PlaylistStatus stat = PlaylistStatus.valueOf(status);
                switch (stat) {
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
