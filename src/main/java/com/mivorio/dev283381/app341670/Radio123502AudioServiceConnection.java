/*
 * Connects a Radio123502 activity to the bound audio service. On connect it stores the service,
 * marks the activity connected, refreshes the now-playing display and restores the paused look
 * when the service is paused on this activity's playlist. It then joins the two playlists: an
 * empty service gets ours, and an equal one replaces ours so the activity, the adapter and the
 * service share one instance. A sync that was waiting for the service runs last.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and, once it connects, reconciles the activity's playlist with the
 * service's.
 */
final class Radio123502AudioServiceConnection
   implements ServiceConnection
{

   /**
    * The activity whose audioService, serviceConnected and playlist fields are set on connect.
    */
   final Radio123502 radio;

   Radio123502AudioServiceConnection(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void onServiceConnected(
      ComponentName componentname, IBinder ibinder)
   {
      // The binder is assumed to be the service's LocalBinder, and getService() gives the instance
      // cast to AudioService.
      radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
      radio.serviceConnected = true;
      // This runs before the playlist checks, so the now-playing display reflects the service even
      // when the activity has no playlist yet.
      radio.updateNowPlaying();
      // The paused state is shown only if the service is paused on this activity's own playlist.
      if (radio.audioService != null && radio.isPlayingOurPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
         Radio123502.restorePausedState(radio);
      // Without a local playlist there is nothing to join, so the steps below, including a pending
      // sync, are skipped.
      if (radio.playlist == null || radio.audioService == null)
         return;
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced with ours. If the service already holds
      // this playlist, the service's instance is shared and the list adapter is switched to it.
      if (servicePlaylist == null || servicePlaylist.size() == 0)
      {
         radio.audioService.setPlaylist(radio.playlist);
         radio.audioService.notifyPlaylistChanged();
         // Both joining branches apply the screen's default repeat mode to the service after
         // notifying it of the playlist.
         radio.audioService.setRepeatMode(Radio123502.getDefaultRepeatMode());
      } else
      if (radio.playlist.isSamePlaylist(servicePlaylist))
      {
         // The service's playlist stays in the service, and the activity and the adapter now point
         // at it, so later changes on either side are seen by both.
         radio.playlist = servicePlaylist;
         radio.audioService.notifyPlaylistChanged();
         radio.audioService.setRepeatMode(Radio123502.getDefaultRepeatMode());
         PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
         if (playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
      }
      // A pending playlist sync waits until the service is available and runs here.
      if (radio.pendingPlaylistSync)
      {
         // The list is redrawn and the cache state restored after the playlists are joined, so
         // both work on the final shared instance.
         Radio123502.refreshListOf(radio, radio.getListView());
         Radio123502.restoreCacheState(radio);
      }
   }

   public final void onServiceDisconnected(
      ComponentName componentname)
   {
      // Only the flag is cleared; the audioService reference is kept.
      radio.serviceConnected = false;
   }
}
