package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the in-process player service and reconciles the activity and service
 * playlists.
 */
final class PlayerServiceConnectionB implements ServiceConnection {
    final Radio123507 radio;

    PlayerServiceConnectionB(Radio123507 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // Only a LocalBinder is accepted; any other binder throws ClassCastException.
        LocalBinder binderService = (LocalBinder) service;
        AudioService rawService = (AudioService) binderService.getService();
        radio.audioService = rawService;
        // Set before syncServiceStatus and updateNowPlaying so both see the bound service.
        radio.serviceBound = true;
        Radio123507.syncServiceStatus();
        radio.updateNowPlaying();

        // Playback resumes only when the service holds this activity's playlist and its state is
        // Paused.
        if (radio.audioService != null) {
            boolean servicePlayingPlaylist = radio.isServicePlayingPlaylist();
            if (servicePlayingPlaylist) {
                PlayerState serviceState = radio.audioService.getState();
                if (serviceState == PlayerState.Paused) {
                    Radio123507.resumePlayback(radio);
                }
            }
        }

        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist serviceList = radio.audioService.getPlaylist();
                int size = serviceList != null ? serviceList.size() : 0;
                String fileName;
                // A null or empty service playlist is seeded from the activity's playlist, then
                // refreshed and loaded from the activity's playlist file.
                if (size == 0) {
                    Playlist playlistRef = radio.playlist;
                    radio.audioService.setPlaylist(playlistRef);
                    AudioService audioServiceRef = radio.audioService;
                    audioServiceRef.refresh();
                    AudioService audioServiceRef2 = radio.audioService;
                    fileName = Radio123507.getPlaylistFileName();
                    audioServiceRef2.loadPlaylistFile(fileName);
                } else {
                    // If updateFrom reports a change, the service's list replaces the activity's
                    // and the adapter is pointed at it. With no change, neither side is touched.
                    boolean updated = radio.playlist.updateFrom(serviceList);
                    if (updated) {
                        radio.playlist = serviceList;
                        AudioService audioServiceRef = radio.audioService;
                        audioServiceRef.refresh();
                        AudioService audioServiceRef2 = radio.audioService;
                        fileName = Radio123507.getPlaylistFileName();
                        audioServiceRef2.loadPlaylistFile(fileName);
                        fileName = Radio123507.getPlaylistFileName();
                        PlaylistAdapter adapterRef = (PlaylistAdapter) radio.getListAdapter();
                        if (adapterRef != null) {
                            adapterRef.setPlaylist(serviceList);
                        }
                    }
                }

                fileName = Radio123507.getPlaylistFileName();
                // The playlist and track info views are restored only when needsRebind is set.
                boolean rebind = radio.needsRebind;
                if (rebind) {
                    Radio123507.restorePlaylistView(radio);
                    Radio123507.restoreTrackInfoView(radio);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; radio.audioService still refers to the old service.
        radio.serviceBound = false;
    }
}
