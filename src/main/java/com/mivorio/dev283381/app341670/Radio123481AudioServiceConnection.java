/*
 * Connects Radio123481 to the in-process audio service and reconciles the two playlists. On
 * connect, the service and serviceConnected are stored, the playback UI is refreshed and a paused
 * state is restored. Then an empty service takes this activity's playlist, a service already on
 * the same playlist lends its own object to the activity and the adapter, and a requested sync
 * runs last. Disconnect clears only serviceConnected.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123481AudioServiceConnection implements ServiceConnection {
    final Radio123481 radio;

    Radio123481AudioServiceConnection(Radio123481 r) {
        this.radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Throws ClassCastException if the binder is not a LocalBinder, as happens for a service
        // in another process.
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceConnected = true;

        // The playback UI is refreshed before the playlist hand-over below.
        radio.refreshPlaybackUi();

        if (radio.audioService != null) {
            // Resumes a paused player only when it is playing this activity's playlist.
            if (radio.isPlayingThisPlaylist()
                    && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
                radio.restorePausedState();
            }
        }

        // With no local playlist or no service, nothing is handed over and a pending sync is
        // skipped.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist targetPlaylist = radio.audioService.getPlaylist();

            // transfer current playlist
            if ((targetPlaylist == null)
                    || (targetPlaylist.size() == 0)) {
                // A service with no playlist, or an empty one, takes this activity's list.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(targetPlaylist)) {
                // The service's object of the same playlist wins, so the adapter has to be pointed
                // at it as well.
                radio.playlist = targetPlaylist;
                radio.audioService.notifyPlaylistChanged();

                // try to update the adapter
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                // With no adapter set yet, only radio.playlist is switched.
                if (adapter != null) {
                    adapter.setPlaylist(radio.playlist);
                }
            }

            // Only runs when a sync was requested, and only after the playlists agree.
            if (radio.needsPlaylistSync) {
                // sync the currently playing item with audio service
                radio.updateListAdapter(radio.getListView());

                // update UI
                radio.restoreCacheState();
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService keeps its last reference here.
        radio.serviceConnected = false;
    }
}
