/*
 * On bind, stores the service and serviceBound on radio, refreshes the playback UI and restores
 * the paused look when the service is paused on this playlist, then reconciles playlists. On
 * disconnect only serviceBound is cleared; audioService keeps its last reference.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio123513 to the audio service and aligns the service playlist with the activity's.
 */
final class Radio123513AudioServiceConnection
  implements ServiceConnection
{
  Radio123513AudioServiceConnection(final Radio123513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder service)
  {
    // The binder must be a LocalBinder; any other type throws ClassCastException.
    radio.audioService = (AudioService)((LocalBinder)service).getService();
    radio.serviceBound = true;
    radio.refreshPlaybackUi();
    // The paused state is shown only when the service is paused on this playlist.
    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
      radio.restorePausedState();
    }
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      // Example: a service playlist of size 0 and a local one of 10 items gives the service the
      // local list. A 10-item service list from another source leaves both sides as they are.
      final Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty service receives this playlist; a matching one replaces the activity's copy, so
      // both then hold one object.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.notifyPlaylistChanged();
      }
      else if (radio.playlist.isSamePlaylist(servicePlaylist))
      {
        radio.playlist = servicePlaylist;
        radio.audioService.notifyPlaylistChanged();
        final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      // needsPlaylistSync is checked after all three outcomes, including the one that changes
      // nothing.
      if (radio.needsPlaylistSync)
      {
        radio.refreshListView(radio.getListView());
        radio.restoreCacheState();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(final ComponentName className)
  {
    radio.serviceBound = false;
  }

  private final Radio123513 radio;
}
