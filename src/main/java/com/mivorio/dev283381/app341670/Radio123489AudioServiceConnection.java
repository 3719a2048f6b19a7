/*
 * Binds Radio123489 to AudioService and, on every connection, stores the service, calls
 * updateNowPlaying and reconciles the two playlists. A player paused on this playlist triggers
 * restorePausedState. An empty service receives the activity's playlist. A matching service
 * playlist replaces the activity's own instance in both the activity and its list adapter.
 * Disconnecting only clears serviceBound, and audioService keeps its last value.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123489 to AudioService and shares one playlist between them when it connects.
 */
@SuppressWarnings("synthetic-access")
final class Radio123489AudioServiceConnection implements ServiceConnection {
    /**
     * The activity whose audioService, serviceBound and playlist fields both callbacks write.
     */
    final Radio123489 radio;

    Radio123489AudioServiceConnection(final Radio123489 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // We've bound to AudioService, cast the IBinder and get
        // the AudioService instance
        LocalBinder binder = (LocalBinder) service;
        // The binder must be a LocalBinder, or this cast throws.
        radio.audioService = (AudioService) binder.getService();
        // serviceBound is set before updateNowPlaying runs, so the flag already reads true during
        // that call.
        radio.serviceBound = true;
        // Runs before the paused check and the playlist sync below.
        radio.updateNowPlaying();
        // With a null service, both the paused check and the whole playlist sync below are
        // skipped.
        if (radio.audioService != null) {
            if (radio.isPlayingThisPlaylist()) {
                // A player paused on this playlist shows the paused state.
                if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                    radio.restorePausedState();
                }
            }
        }
        if (radio.playlist != null) {
            if (radio.audioService != null) {
                final Playlist p = radio.audioService.getPlaylist();
                // An empty service takes the activity's playlist. A service already holding one
                // from the same source keeps it, and the activity and adapter adopt it.
                if ((p == null) || (p.size() == 0)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    // notifyPlaylistChanged follows setPlaylist, so the notice goes out with the
                    // activity's playlist already installed.
                    radio.audioService.notifyPlaylistChanged();
                } else {
                    // A playlist from a different source is left alone on both sides.
                    if (radio.playlist.isSamePlaylist(p)) {
                        // From here on, the activity, the adapter and the service hold the same
                        // Playlist object, so a change made through one is seen by all.
                        radio.playlist = p;
                        radio.audioService.notifyPlaylistChanged();
                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
                // The list is restored only while a sync is pending.
                if (radio.needsSync) {
                    // refreshList runs after the sync, so the list is rebuilt from whichever
                    // playlist instance was kept above.
                    radio.refreshList(radio.getListView());
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        radio.serviceBound = false;
    }
}
