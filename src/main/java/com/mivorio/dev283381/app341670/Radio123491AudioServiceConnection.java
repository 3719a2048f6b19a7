/*
 * Receives the AudioService binding for Radio123491 and brings the activity in line with the
 * service. On connect, it stores the service, sets bound and refreshes the player UI. It then
 * restores a paused display if the service is paused on this playlist, makes the activity and
 * service share one playlist instance, and refreshes the list when a sync is pending. On
 * disconnect, it only clears bound.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123491AudioServiceConnection implements ServiceConnection {
    final Radio123491 radio;

    Radio123491AudioServiceConnection(Radio123491 parent) {
        radio = parent;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        // Any binder that is not a LocalBinder throws ClassCastException here.
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.bound = true;
        // This runs before the playlist sync below, so it still sees the activity's own playlist
        // object and not an adopted one.
        radio.refreshPlayerUi();
        // The paused state is shown only when the service is paused on this playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.restorePausedState();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service already holds items from the same source, its playlist is adopted so
            // the list and the service share one instance. If the source differs, neither playlist
            // is replaced. An empty service takes ours.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isSamePlaylist(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.notifyPlaylistChanged();
                    // The adapter is repointed as well, or it would keep showing the replaced
                    // playlist object.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }
            // Runs after the playlist sync. It is cleared afterwards so the pending start runs
            // only once.
            if (radio.pendingPlaylistSync) {
                radio.refreshList(radio.getListView());
                radio.restoreCacheState();
            }
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }
}
