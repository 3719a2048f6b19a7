/*
 * Service connection for the Radio123498 screen. On connect it stores the service, sets
 * serviceBound, refreshes now-playing and restores a paused state when the service is paused on
 * this screen's list. It then reconciles playlists and, if needsSelectionRestore is set, redraws
 * the list and restores cache state. The reconciling steps need both a playlist and a non-null
 * service.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and reconciles its playlist with this screen's.
 */
final class Radio123498AudioServiceConnection implements ServiceConnection {
    final Radio123498 radio;

    Radio123498AudioServiceConnection(Radio123498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to LocalBinder, so a binder of another type would throw
        // ClassCastException here.
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;

        // Now-playing is refreshed even when getService returned null.
        radio.updateNowPlaying();

        if (radio.audioService != null) {
            if (radio.isPlayingThisPlaylist()) {
                // Restores the paused state when the service is paused on this playlist.
                if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                    radio.restorePausedState();
                }
            }
        }

        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist audioPlaylist = radio.audioService.getPlaylist();
                // An empty service takes this playlist.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();

                } else if (radio.playlist.isSamePlaylist(audioPlaylist)) {
                    // With the same items, the service's instance replaces ours and the adapter's,
                    // so all share one object. A playlist with different items is left as is.
                    radio.playlist = audioPlaylist;
                    radio.audioService.notifyPlaylistChanged();


                    PlaylistAdapter adapter = (PlaylistAdapter) radio
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }

                // Selection is restored only with a playlist, a bound service and
                // needsSelectionRestore set.
                if (radio.needsSelectionRestore) {
                    // Example: with needsSelectionRestore set, a playlist, and a service whose
                    // list differs, the list is still redrawn and cache state restored, since this
                    // check sits outside the playlist comparison.
                    radio.updateListView(radio.getListView());
                    radio.restoreCacheState();
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag drops; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
