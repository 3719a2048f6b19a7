/*
 * Stores the bound AudioService on the Radio123495 activity and brings both sides in line. After
 * marking the service bound it refreshes now-playing and then reconciles playlists. A missing or
 * empty service playlist receives the activity's playlist, while a matching one replaces the
 * activity's own, so the activity and service then hold the same instance.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123495AudioServiceConnection
    implements ServiceConnection {
    Radio123495AudioServiceConnection(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.audioService = (AudioService)binder.getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();
        // Paused state is restored only when isPlayingHere holds and the service reports Paused.
        if ((radio.audioService != null) && (radio.isPlayingHere()) && (radio.audioService.getPlayerState() == PlayerState.Paused))
            radio.restorePausedState();
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }
            else if (radio.playlist.isSamePlaylist(svcPlaylist)) {
                radio.playlist = svcPlaylist;
                radio.audioService.notifyPlaylistChanged();

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(svcPlaylist);
            }

            // needsSync is checked only inside the playlist branch, so when the activity has no
            // playlist it has no effect here.
            if (radio.needsSync) {
                radio.refreshList(radio.getListView());
                radio.restoreCacheState();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        // Disconnecting only clears the flag; audioService keeps its last reference.
        radio.serviceBound = false;
    }
    
    final Radio123495 radio;
}
