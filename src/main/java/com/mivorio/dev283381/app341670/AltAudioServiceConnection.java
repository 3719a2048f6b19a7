package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this activity to the audio service and reconciles the two playlists when it connects.
 */
final class AltAudioServiceConnection implements ServiceConnection {
    final Radio123486 radio;

    AltAudioServiceConnection(Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        Radio123486.checkPlaylistState();
        radio.updateNowPlaying();
        // Playback resumes only when the service is paused on this activity's own playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlayerState state = radio.audioService.getPlayerState();
            if (state == PlayerState.Paused)
                Radio123486.resumePlayback(radio);
        }
        // Check for a sync to a new playlist and perform the sync if necessary
        if (radio.playlist != null && radio.audioService != null) {
            Playlist newPlaylist = radio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // A matching non-empty service playlist replaces the local one, and the adapter is
                // pointed at it. A non-matching one is left untouched.
                if (radio.playlist.matches(newPlaylist)) {
                    radio.playlist = newPlaylist;
                    radio.audioService.reloadPlaylist();
                    int current = Radio123486.getCurrentTrackIndex();
                    radio.audioService.setCurrentTrackIndex(current);
                    Radio123486.getCurrentTrackIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(newPlaylist);
                }
            } else {
                // A null or empty service playlist is seeded with the local playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reloadPlaylist();
                int current = Radio123486.getCurrentTrackIndex();
                radio.audioService.setCurrentTrackIndex(current);
            }

            Radio123486.getCurrentTrackIndex();
            // The position is restored before the pending sync is applied.
            if (radio.needsSync) {
                Radio123486.restorePlaybackPosition(radio);
                Radio123486.applyPendingSync(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its reference.
        radio.serviceBound = false;
    }
}
