/*
 * Binds the activity to the audio service and aligns their playlists when the connection arrives.
 * On connect it stores the service and refreshes progress. It restores a paused state when the
 * service is paused on this activity's playlist. It then hands its own playlist to an empty
 * service, or adopts the service's instance of the same playlist. The list refresh and the cache
 * restore follow only when needsSync is set.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123501AudioServiceConnection implements ServiceConnection {
    final Radio123501 radio;
    
    
    Radio123501AudioServiceConnection(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService) ((LocalBinder) binder).getService();
        radio.serviceConnected = true;
        radio.updateProgress();
        if (radio.audioService != null && radio.isCurrentPlaylistPlaying() &&
            radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.restorePausedState();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // For example, a service holding a zero-item playlist receives the activity's
            // playlist; a different non-empty playlist is left in place on both sides.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(playlist)) {
                radio.playlist = playlist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The list refresh and the cache sync run only when needsSync is set.
            if (radio.needsSync) {
                radio.refreshList(radio.getListView());
                radio.restoreCacheState();
            }
        }
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes; radio.audioService keeps its reference.
        radio.serviceConnected = false;
    }
}
