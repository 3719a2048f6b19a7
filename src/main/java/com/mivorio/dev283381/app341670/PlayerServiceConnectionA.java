package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the in-process player service and reconciles the two playlists.
 */
final class PlayerServiceConnectionA implements ServiceConnection {
    final Radio123506 radio;

    PlayerServiceConnectionA(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder must be the service's LocalBinder; any other binder throws
        // ClassCastException.
        LocalBinder binderService = (LocalBinder) service;
        radio.audioService = (AudioService) binderService.getService();
        // Set before syncServiceStatus and updateNowPlaying so both see the bound service.
        radio.serviceBound = true;
        Radio123506.syncServiceStatus();
        radio.updateNowPlaying();

        // Resumes only when the service holds this activity's playlist and is paused.
        if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
            PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused) {
                Radio123506.resumePlayback(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            int size = serviceList != null ? serviceList.size() : 0;
            String fileName;
            // A missing or empty service playlist is seeded from the activity's playlist.
            if (size == 0) {
                Playlist playlistRef = radio.playlist;
                radio.audioService.setPlaylist(playlistRef);
                AudioService audioServiceRef = radio.audioService;
                audioServiceRef.refresh();
                AudioService audioServiceRef2 = radio.audioService;
                fileName = Radio123506.getPlaylistFileName();
                audioServiceRef2.loadPlaylistFile(fileName);
            } else {
                // Otherwise the service's list wins when updateFrom reports a change, and the
                // activity and adapter switch to it. With no change both lists stay as they are.
                boolean updated = radio.playlist.updateFrom(serviceList);
                if (updated) {
                    radio.playlist = serviceList;
                    AudioService audioServiceRef = radio.audioService;
                    audioServiceRef.refresh();
                    AudioService audioServiceRef2 = radio.audioService;
                    fileName = Radio123506.getPlaylistFileName();
                    audioServiceRef2.loadPlaylistFile(fileName);
                    fileName = Radio123506.getPlaylistFileName();
                    PlaylistAdapter adapterRef = (PlaylistAdapter) radio.getListAdapter();
                    if (adapterRef != null) {
                        adapterRef.setPlaylist(serviceList);
                    }
                }
            }

            fileName = Radio123506.getPlaylistFileName();
            boolean rebind = radio.needsRebind;
            // Views are restored only when a rebind was flagged and both the playlist and service
            // exist.
            if (rebind) {
                Radio123506.restorePlaylistView(radio);
                Radio123506.restoreTrackInfoView(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes; radio.audioService keeps its reference.
        radio.serviceBound = false;
    }
}
