package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123483 to the audio service, then syncs the UI, the pause state and the queue.
 */
final class RadioServiceConnectionAlt implements ServiceConnection
{
   RadioServiceConnectionAlt(Radio123483 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder aService)
   {
      // Obtain service instance from binder
      LocalBinder aLocalBinder = (LocalBinder)aService;
      // The LocalBinder cast requires a service in the same process.
      radio.audioService = (AudioService)aLocalBinder.getService();
      radio.serviceConnected = true;

      // Cache state and the UI are refreshed before the queue is handled.
      Radio123483.updateCacheState();

      // Update Player UI
      radio.updatePlaybackUi();

      if ((radio.audioService != null) &&
          radio.isPlayingPlaylist())
      {
         // Resumes a paused player only if it is playing this playlist.
         if (radio.audioService.getState() == PlayerState.Paused)
         {
            Radio123483.resumeFromPause(radio);
         }
      }

      if ((radio.playlist != null) &&
          (radio.audioService != null))
      {
         Playlist aQueue = radio.audioService.getQueue();

         // A null or empty queue receives the activity's playlist.
         if ((aQueue == null) ||
             (aQueue.size() == 0))
         {
            // Add playlist to service queue
            radio.audioService.setQueue(radio.playlist);
            radio.audioService.refreshQueue();

            radio.audioService.setPlayerMode(Radio123483.getPlayerMode());
         }
         else
         {
            // A matching queue replaces the local playlist and feeds the adapter, so one object is
            // shared. A queue that does not match is untouched.
            if (radio.playlist.matches(aQueue))
            {
               // Use the playlist from the service queue
               radio.playlist = aQueue;

               radio.audioService.refreshQueue();

               radio.audioService.setPlayerMode(Radio123483.getPlayerMode());

               Radio123483.getPlayerMode();

               // Refresh adapter
               PlaylistAdapter aPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();

               if (aPlaylistAdapter != null)
               {
                  aPlaylistAdapter.setPlaylist(aQueue);
               }
            }
         }

         Radio123483.getPlayerMode();

         // Pending state is restored only once the queue is settled.
         if (radio.playlistLoadPending)
         {
            // Restore pending playlist and cache state
            Radio123483.restorePlaylistState(radio);
            Radio123483.restoreCacheState(radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName arg0)
   {
      // audioService stays assigned; only the connected flag drops.
      radio.serviceConnected = false;
   }

   final Radio123483 radio;
}
