/*
 * On connect, stores the locally bound audio service on Radio123505, marks it bound, refreshes the
 * now-playing view and restores the paused display. When both a playlist and a service exist, it
 * settles which playlist object the two share. Then, if pendingAutoPlay is set, it rebinds the
 * list and restores cache state. Disconnect only clears serviceBound and keeps the audioService
 * reference.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class Radio123505AudioServiceConnection implements ServiceConnection {
  /**
   * Activity whose audioService, serviceBound and playlist fields this connection writes.
   */
  private final Radio123505 radio;

  Radio123505AudioServiceConnection(Radio123505 r) { radio = r; }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a LocalBinder from an in-process service; any other binder throws
    // ClassCastException.
    radio.audioService = (AudioService)((LocalBinder)service).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    // A paused service that is already playing this playlist shows its paused state on connect.
    if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
        radio.restorePausedState();
    }
    if (radio.playlist != null && radio.audioService != null) {
        Playlist servicePlaylist = radio.audioService.getPlaylist();
        // A null or empty service playlist receives the activity's playlist; a non-empty one from
        // another source is left untouched.
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopt the service's playlist instance when it holds the same playlist
            if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                // The adapter is pointed at the adopted instance too, so it stops showing the
                // replaced object.
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        } else {
            // The activity's playlist is given to the service, which is then notified of the
            // change.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.notifyPlaylistChanged();
        }
        // The restore steps run only once a playlist and service exist, after the playlist is
        // settled.
        if (radio.pendingAutoPlay) {
            radio.bindPlaylistList(radio.getListView());
            radio.restoreCacheState();
        }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) { radio.serviceBound = false; }
}
