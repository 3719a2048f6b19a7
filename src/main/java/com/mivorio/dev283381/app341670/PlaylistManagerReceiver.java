/*
 * Applies the playlist manager service's results to the radio activity, which registers this
 * receiver in onStart and removes it in onStop. A loaded or expanded playlist is read from the
 * manager's static current playlist and gets repeat OFF and the activity's playlist mode. It is
 * then synced with the audio service and shown in the list. A failed load starts an expansion
 * instead, and an expansion error hides the refresh spinner. PLAYLIST_SAVED is registered for, but
 * it reaches no branch here.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio123481 radio;

    public PlaylistManagerReceiver(Radio123481 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // autoStart is computed before radio.playlist is replaced, so it compares the
            // service's list with the old one. It is true when the service has no list, or when
            // its list is the same playlist. It stays false when no service is bound, and that is
            // what makes the audioService dereference below safe.
            boolean autoStart = false;
            if (radio.audioService != null) {
                if (radio.audioService.getPlaylist() != null) {
                    Playlist serviceList = radio.audioService.getPlaylist();
                    if (serviceList.isSamePlaylist(radio.playlist)) {
                        autoStart = true;
                    }
                } else {
                    autoStart = true;
                }
            }
            // Repeat mode is reset to OFF on every load, while the playlist mode is carried over
            // from the activity.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager hands its result over through a static getter; a null result leaves the
            // activity untouched.
            Playlist loadedPlaylist = Radio123481_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // The order matters: the service is synced first, then the list is shown, then the
                // list is written back through savePlaylist. The expansion branch below does not
                // save here, because expandPlaylist asks the manager to save after expanding.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                radio.savePlaylist();

                if (autoStart) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                radio.refreshPlaybackUi();

                // If the service is paused on this playlist, the time starts blinking, just as
                // AudioServiceReceiver does for Paused.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    PlayerState playerState = radio.audioService.getPlayerState();
                    if (playerState == PlayerState.Paused) {
                        if (radio.controlsFader != null) {
                            radio.controlsFader.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist can be loaded, it is rebuilt from the resource arrays by
            // expansion.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean autoStart = false;
            if (radio.audioService != null) {
                if (radio.audioService.getPlaylist() != null) {
                    Playlist serviceList = radio.audioService.getPlaylist();
                    if (serviceList.isSamePlaylist(radio.playlist)) {
                        autoStart = true;
                    }
                } else {
                    autoStart = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio123481_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());

                if (autoStart) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden whether or not an expanded playlist was available.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING gets a reaction;
                // any other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
