/*
 * Binds Radio123490 to AudioService. On connection it stores the service, calls updateNowPlaying,
 * restores a paused view and makes the activity and service share one playlist instance. When
 * ignoreNextPlaylistLoad is set, it also rebuilds the list and restores the cache state.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123490 to AudioService and shares one playlist between them when it connects.
 */
final class Radio123490AudioServiceConnection implements ServiceConnection {
    final Radio123490 radio;

    Radio123490AudioServiceConnection(Radio123490 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        // The service is marked bound before updateNowPlaying, which itself runs ahead of the
        // paused check and the playlist sync.
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A player paused on this playlist shows the paused state.
        if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.restorePausedState();
        }
        // Both conditions must hold. With no playlist or a null service, nothing below runs,
        // including the pending restore.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service takes our playlist. Otherwise the service's instance is adopted
            // only if it matches ours, so the activity, adapter and service all share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // Example: the service already holds a playlist for which isSamePlaylist is true,
                // so its instance replaces ours and the one we loaded is dropped.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The list and cache states are restored only while a restore is pending.
            if (radio.ignoreNextPlaylistLoad) {
                radio.refreshList(radio.getListView());
                // restoreCacheState runs right after refreshList, and only when
                // ignoreNextPlaylistLoad is true. The flag itself is not cleared here.
                radio.restoreCacheState();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService still refers to the old service.
        radio.serviceBound = false;
    }
}
