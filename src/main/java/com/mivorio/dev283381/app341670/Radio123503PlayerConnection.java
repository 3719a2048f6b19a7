package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and, once it connects, reconciles the activity's playlist with the
 * service's.
 */
final class Radio123503PlayerConnection
   implements ServiceConnection
{

   final Radio123503 radio;

   Radio123503PlayerConnection(
      Radio123503 radio)
   {
      this.radio = radio;
   }

   public final void onServiceConnected(
      ComponentName componentname, IBinder ibinder)
   {
      radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
      radio.serviceBound = true;
      Radio123503.refreshState();
      radio.updateNowPlaying();
      // Playback resumes only if the service is paused on this activity's own playlist.
      if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
         Radio123503.resumePlayback(radio);
      if (radio.playlist == null || radio.audioService == null)
         return;
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced with ours. If the service already holds a
      // different playlist, the service's wins and the list adapter is switched to it.
      if (servicePlaylist == null || servicePlaylist.size() == 0)
      {
         radio.audioService.setPlaylist(radio.playlist);
         radio.audioService.refresh();
         radio.audioService.setRepeatMode(Radio123503.getSavedRepeatMode());
      } else
      if (radio.playlist.differsFrom(servicePlaylist))
      {
         radio.playlist = servicePlaylist;
         radio.audioService.refresh();
         radio.audioService.setRepeatMode(Radio123503.getSavedRepeatMode());
         Radio123503.getSavedRepeatMode();
         PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
         if (playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
      }
      Radio123503.getSavedRepeatMode();
      // A pending list restore waits until the service is available and runs here.
      if (radio.restoreListPending)
      {
         Radio123503.syncPlaylist(radio);
         Radio123503.refreshPlaylistView(radio);
      }
   }

   public final void onServiceDisconnected(
      ComponentName componentname)
   {
      // Only the flag is cleared; the audioService reference is kept.
      radio.serviceBound = false;
   }
}
