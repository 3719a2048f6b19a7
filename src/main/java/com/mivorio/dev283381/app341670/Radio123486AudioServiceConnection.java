/*
 * Connects a Radio123486 activity to the audio service once binding completes. On connect it
 * stores the service, sets serviceBound, refreshes the now-playing display and restores a paused
 * state. It then settles which playlist both sides share: a same-source, non-empty service
 * playlist is adopted by the activity and its adapter, and a null or empty one is filled from the
 * activity. The pending-sync work runs last, after that decision, so it sees the settled playlist.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this activity to the audio service and reconciles the two playlists when it connects.
 */
final class Radio123486AudioServiceConnection implements ServiceConnection {
    final Radio123486 radio;

    Radio123486AudioServiceConnection(Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast assumes the binder is a LocalBinder; any other binder type throws
        // ClassCastException here.
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        // updateNowPlaying runs unconditionally, before the paused check and before the playlist
        // checks, so the display updates even when the activity has no playlist.
        radio.updateNowPlaying();
        // Playback resumes only when the service is paused on this activity's own playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlayerState state = radio.audioService.getPlayerState();
            if (state == PlayerState.Paused)
                radio.restorePausedState();
        }
        // Check for a sync to a new playlist and perform the sync if necessary
        if (radio.playlist != null && radio.audioService != null) {
            Playlist newPlaylist = radio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // A matching non-empty service playlist replaces the local one, and the adapter is
                // pointed at it. A non-matching one is left untouched.
                if (radio.playlist.isSamePlaylist(newPlaylist)) {
                    radio.playlist = newPlaylist;
                    // The service is notified even though it already holds this playlist object,
                    // and the adapter is switched only if one is set.
                    radio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(newPlaylist);
                }
            } else {
                // A null or empty service playlist is seeded with the local playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }

            // The position is restored before the pending sync is applied.
            if (radio.needsSync) {
                // refreshList and restoreCacheState run only when needsSync is set, and only after
                // the branch above has chosen the playlist they work on.
                radio.refreshList(radio.getListView());
                radio.restoreCacheState();
            }
        }
    }

    /**
     * Android calls this when the service's process is lost, not on a normal unbind.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its reference.
        radio.serviceBound = false;
    }
}
