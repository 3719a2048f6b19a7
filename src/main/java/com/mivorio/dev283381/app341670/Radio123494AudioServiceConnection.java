/*
 * Binds Radio123494 to the audio service. On connect it stores the service, refreshes the playback
 * controls and restores a paused display. It then reconciles playlists so the activity and the
 * service share one playlist object where possible, and runs any pending list sync.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123494AudioServiceConnection implements ServiceConnection {
    final Radio123494 radio;

    Radio123494AudioServiceConnection(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Stores the bound player and refreshes the playback UI before any playlist is compared.
     */
    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder must be a LocalBinder. Any other binder type makes this cast throw
        // ClassCastException.
        LocalBinder localBinder = (LocalBinder) iBinder;
        this.radio.audioService = (AudioService) localBinder.getService();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
            this.radio.restorePausedState();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist localPlaylist = this.radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes over this activity's playlist.
            if (localPlaylist == null || localPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
            } else if (this.radio.playlist.isSamePlaylist(localPlaylist)) {
                this.radio.playlist = localPlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(localPlaylist);
                }
            }
            // The pending sync runs only when both a playlist and the service exist.
            if (this.radio.needsPlaylistSync) {
                // The view is refreshed before the cache state is restored.
                this.radio.updatePlaylistView(this.radio.getListView());
                this.radio.restoreCacheState();
            }
        }
    }

    /**
     * Only the bound flag is cleared. audioService keeps its last reference.
     */
    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
