/*
 * Wires Radio123483 to the bound audio service and brings both sides into agreement. On connect it
 * stores the service and bound flag, refreshes now-playing, and restores a paused player on this
 * playlist. It then either seeds an empty service queue with the activity's playlist or adopts a
 * matching queue as the shared object. Pending work marked by needsSync is replayed last. On
 * disconnect only bound is cleared.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123483 to the audio service, then syncs the UI, the pause state and the queue.
 */
final class Radio123483AudioServiceConnection implements ServiceConnection
{
   Radio123483AudioServiceConnection(Radio123483 aRadio)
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
      radio.bound = true;

      // The UI is refreshed before the queue is handled.
      // Update Player UI
      radio.updateNowPlaying();

      // The null check guards every later step against getService having returned null.
      if ((radio.audioService != null) &&
          radio.isPlayingThisPlaylist())
      {
         // Resumes a paused player only if it is playing this playlist.
         if (radio.audioService.getPlayerState() == PlayerState.Paused)
         {
            radio.restorePausedState();
         }
      }

      if ((radio.playlist != null) &&
          (radio.audioService != null))
      {
         // Example: an empty queue gets radio.playlist. A queue holding another playlist's entries
         // is left alone, and the activity keeps its own list.
         Playlist aQueue = radio.audioService.getPlaylist();

         // A null or empty queue receives the activity's playlist.
         if ((aQueue == null) ||
             (aQueue.size() == 0))
         {
            // Add playlist to service queue
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.notifyPlaylistChanged();
         }
         else
         {
            // A matching queue replaces the local playlist and feeds the adapter, so one object is
            // shared. A queue that does not match is untouched.
            if (radio.playlist.isSamePlaylist(aQueue))
            {
               // Use the playlist from the service queue
               radio.playlist = aQueue;

               radio.audioService.notifyPlaylistChanged();

               // Refresh adapter
               PlaylistAdapter aPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();

               if (aPlaylistAdapter != null)
               {
                  // The adapter is pointed at the queue object now also held in radio.playlist.
                  aPlaylistAdapter.setPlaylist(aQueue);
               }
            }
         }

         // Pending state is restored only once the queue is settled.
         if (radio.needsSync)
         {
            // Restore pending playlist and cache state
            radio.updateListAdapter(radio.getListView());
            radio.restoreCacheState();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName className)
   {
      // audioService stays assigned; only the connected flag drops.
      radio.bound = false;
   }

   /**
    * The activity whose audioService, bound, playlist and needsSync fields this connection reads
    * and writes.
    */
   final Radio123483 radio;
}
