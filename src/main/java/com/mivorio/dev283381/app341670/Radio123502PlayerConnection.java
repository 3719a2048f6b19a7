package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and, once it connects, reconciles the activity's playlist with the
 * service's.
 */
final class Radio123502PlayerConnection
   implements ServiceConnection
{

   final Radio123502 radio;

   Radio123502PlayerConnection(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void onServiceConnected(
      ComponentName componentname, IBinder ibinder)
   {
      radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
      radio.serviceConnected = true;
      Radio123502.refreshState();
      radio.updateNowPlaying();
      // Playback resumes only if the service is paused on this activity's own playlist.
      if (radio.audioService != null && radio.isPlayingOurPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
         Radio123502.resumePlayback(radio);
      if (radio.playlist == null || radio.audioService == null)
         return;
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced with ours. If the service already holds a
      // different playlist, the service's wins and the list adapter is switched to it.
      if (servicePlaylist == null || servicePlaylist.size() == 0)
      {
         radio.audioService.setPlaylist(radio.playlist);
         radio.audioService.refresh();
         radio.audioService.setRepeatMode(Radio123502.getSavedRepeatMode());
      } else
      if (radio.playlist.differsFrom(servicePlaylist))
      {
         radio.playlist = servicePlaylist;
         radio.audioService.refresh();
         radio.audioService.setRepeatMode(Radio123502.getSavedRepeatMode());
         Radio123502.getSavedRepeatMode();
         PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
         if (playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
      }
      Radio123502.getSavedRepeatMode();
      // A pending playlist sync waits until the service is available and runs here.
      if (radio.pendingPlaylistSync)
      {
         Radio123502.syncPlaylist(radio);
         Radio123502.refreshPlaylistView(radio);
      }
   }

   public final void onServiceDisconnected(
      ComponentName componentname)
   {
      // Only the flag is cleared; the audioService reference is kept.
      radio.serviceConnected = false;
   }
}
