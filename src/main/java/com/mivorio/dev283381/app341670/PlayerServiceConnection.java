package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio123491 radio;

    PlayerServiceConnection(Radio123491 parent) {
        radio = parent;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.audioServiceBound = true;
        Radio123491.getDebugState();
        radio.updatePlayerControls();
        // Playback resumes here only if resume is enabled and the service is paused.
        if (radio.audioService != null && radio.isResumeEnabled() && radio.audioService.getState() == PlayerState.Paused) {
            radio.resumePlayback();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service already holds items from the same source, its playlist is adopted so
            // the list and the service share one instance. If the source differs, neither playlist
            // is replaced. An empty service takes ours.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.hasSameSource(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setClientTag(Radio123491.getTag());
                    Radio123491.getTag();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setClientTag(Radio123491.getTag());
            }
            Radio123491.getTag();
            // Runs after the playlist sync. It is cleared afterwards so the pending start runs
            // only once.
            if (radio.pendingPlayback) {
                radio.startPendingPlayback();
                radio.clearPendingPlayback();
            }
        }
    }

    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.audioServiceBound = false;
    }
}
