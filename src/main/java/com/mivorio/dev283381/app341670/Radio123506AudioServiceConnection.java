/*
 * When the player service binds, stores it on the activity, refreshes the now-playing display and
 * restores a paused look. It then reconciles the playlists: an empty service is seeded with the
 * activity's playlist, and a service holding the same playlist hands its copy to the activity and
 * adapter. Views and cache state are restored last, and only when pendingAutoPlay is set.
 * Disconnect clears only the bound flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the in-process player service and reconciles the two playlists.
 */
final class Radio123506AudioServiceConnection implements ServiceConnection {
    final Radio123506 radio;

    Radio123506AudioServiceConnection(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder must be the service's LocalBinder; any other binder throws
        // ClassCastException.
        LocalBinder binderService = (LocalBinder) service;
        radio.audioService = (AudioService) binderService.getService();
        // Set before refreshNowPlaying so it sees the bound service.
        radio.bound = true;
        radio.refreshNowPlaying();

        // A service paused on this activity's playlist shows its paused state.
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            PlayerState state = radio.audioService.getPlayerState();
            if (state == PlayerState.Paused) {
                radio.restorePausedState();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // Example: a service with no playlist gives size 0 and is seeded. A service holding 5
            // items of an unrelated playlist is left alone.
            int size = serviceList != null ? serviceList.size() : 0;
            // A missing or empty service playlist is seeded from the activity's playlist.
            if (size == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else {
                // Otherwise the service's list wins when it is the same playlist, and the
                // activity and adapter switch to it. Another playlist leaves both as they are.
                if (radio.playlist.isSamePlaylist(serviceList)) {
                    // From here the activity and service refer to the same Playlist object, so a
                    // change made through either is seen by both.
                    radio.playlist = serviceList;
                    radio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter adapterRef = (PlaylistAdapter) radio.getListAdapter();
                    if (adapterRef != null) {
                        adapterRef.setPlaylist(serviceList);
                    }
                }
            }

            // Views are restored only when pendingAutoPlay was flagged and both the playlist and
            // service exist.
            if (radio.pendingAutoPlay) {
                radio.updateList(radio.getListView());
                radio.restoreCacheState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes; radio.audioService keeps its reference.
        radio.bound = false;
    }
}
