/*
 * Binds Radio123493 to AudioService. On connect it stores the service, marks it bound, refreshes
 * progress, and restores the paused display when this playlist is paused. It then reconciles
 * playlists so the activity, adapter and service can share one object, and finishes a pending
 * sync. On disconnect only the bound flag is cleared.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123493 to AudioService. The binder must be a LocalBinder from this process, or the
 * cast fails.
 */
final class Radio123493AudioServiceConnection implements ServiceConnection {
    final Radio123493 radio;

    Radio123493AudioServiceConnection(Radio123493 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The reference is stored first because every later step, including isPlayingPlaylist,
        // reads radio.audioService.
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;
        radio.updateProgress();
        // Runs only when this activity's playlist is the one loaded and the service is paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.restorePausedState();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service takes our playlist. Otherwise the service's instance is adopted
            // only if it matches ours, so the activity, adapter and service all share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                // The adapter is moved to the adopted instance, so the list reads the same object
                // the service changes.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The two calls run only while a playlist sync is pending.
            if (radio.pendingSync) {
                radio.refreshList(radio.getListView());
                radio.restoreCacheState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService still refers to the old service.
        radio.serviceBound = false;
    }
}
