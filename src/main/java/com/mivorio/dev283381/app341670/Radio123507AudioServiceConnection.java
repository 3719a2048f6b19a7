/*
 * Handles binding to the player service for Radio123507. On connect it stores the service, sets
 * radio.serviceBound, refreshes the controls and restores the paused look when the service is
 * paused on this playlist. It then makes the activity and the service share one playlist object:
 * an empty service is given the activity's list, and a matching service list is taken over by the
 * activity and its adapter. A pending selection then redraws the list and restores cache states
 * after that playlist has been chosen.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the in-process player service and reconciles the activity and service
 * playlists.
 */
final class Radio123507AudioServiceConnection implements ServiceConnection {
    final Radio123507 radio;

    Radio123507AudioServiceConnection(Radio123507 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // Only a LocalBinder is accepted; any other binder throws ClassCastException.
        LocalBinder binderService = (LocalBinder) service;
        radio.audioService = (AudioService) binderService.getService();
        // Set before refreshControls so it sees the bound service.
        radio.serviceBound = true;
        radio.refreshControls();

        // The paused state is shown only when the service holds this activity's playlist and its
        // state is Paused.
        if (radio.audioService != null) {
            boolean servicePlayingPlaylist = radio.isPlaylistActive();
            if (servicePlayingPlaylist) {
                PlayerState serviceState = radio.audioService.getPlayerState();
                if (serviceState == PlayerState.Paused) {
                    radio.restorePausedState();
                }
            }
        }

        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist serviceList = radio.audioService.getPlaylist();
                // Null counts as size 0, so both a missing and an empty service list are seeded.
                int size = serviceList != null ? serviceList.size() : 0;
                // A null or empty service playlist is seeded from the activity's playlist, which
                // the service then applies.
                if (size == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                } else {
                    // If it is the same playlist, the service's list replaces the activity's and
                    // the adapter is pointed at it. Another playlist leaves both sides untouched.
                    if (radio.playlist.isSamePlaylist(serviceList)) {
                        // After this the activity and the service hold the same object, so changes
                        // made on either side are seen by both.
                        radio.playlist = serviceList;
                        radio.audioService.notifyPlaylistChanged();
                        // The cast expects the list adapter to be a PlaylistAdapter; a null
                        // adapter is skipped.
                        PlaylistAdapter adapterRef = (PlaylistAdapter) radio.getListAdapter();
                        if (adapterRef != null) {
                            adapterRef.setPlaylist(serviceList);
                        }
                    }
                }

                // The list and its cache states are restored only while a selection is pending.
                if (radio.pendingSelection) {
                    // Runs after the playlist swap, so the list is redrawn from the shared object.
                    radio.updateList(radio.getListView());
                    radio.restoreCacheState();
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
