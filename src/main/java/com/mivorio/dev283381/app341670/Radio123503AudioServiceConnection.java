/*
 * Links Radio123503 to the playback service. On connect it stores the locally bound service,
 * refreshes the now-playing display and restores a paused display. It then settles which playlist
 * object both sides use: the service takes the activity's playlist when it has none, or the
 * activity switches to the service's instance when both hold the same playlist. A pending list
 * restore runs last. Disconnect only clears serviceBound.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and, once it connects, reconciles the activity's playlist with the
 * service's.
 */
final class Radio123503AudioServiceConnection
   implements ServiceConnection
{

   final Radio123503 radio;

   Radio123503AudioServiceConnection(
      Radio123503 radio)
   {
      this.radio = radio;
   }

   public final void onServiceConnected(
      ComponentName componentname, IBinder ibinder)
   {
      // The cast to LocalBinder requires an in-process binding; any other binder throws
      // ClassCastException.
      radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
      radio.serviceBound = true;
      radio.updateNowPlaying();
      // The paused state is shown only if the service is paused on this activity's own playlist.
      if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
         radio.restorePausedState();
      // Without an activity playlist nothing is reconciled, and a pending restore is skipped too,
      // since this return comes before it.
      if (radio.playlist == null || radio.audioService == null)
         return;
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced with ours. If the service already holds
      // this same playlist, the service's object wins and the list adapter is switched to it.
      if (servicePlaylist == null || servicePlaylist.size() == 0)
      {
         radio.audioService.setPlaylist(radio.playlist);
         radio.audioService.notifyPlaylistChanged();
      } else
      if (radio.playlist.isSamePlaylist(servicePlaylist))
      {
         // The activity drops its own instance for the service's here; a different non-empty
         // service playlist skips both branches and is left alone.
         radio.playlist = servicePlaylist;
         radio.audioService.notifyPlaylistChanged();
         PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
         if (playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
      }
      // A pending list restore waits until the service is available and runs here.
      if (radio.restoreListPending)
      {
         radio.refreshList(radio.getListView());
         radio.restoreCacheState();
      }
   }

   public final void onServiceDisconnected(
      ComponentName componentname)
   {
      // Only the flag is cleared; the audioService reference is kept.
      radio.serviceBound = false;
   }
}
