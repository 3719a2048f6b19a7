/*
 * Runs the connect steps in a fixed order: store the service and set serviceConnected, refresh the
 * player UI, restore a paused state, reconcile the service queue with the activity's playlist,
 * then replay a pending load. Each later step reads audioService, so it is assigned before
 * anything else.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound audio service and brings the UI, the pause state and the queue in line with it.
 */
final class Radio123482AudioServiceConnection implements ServiceConnection
{
   /**
    * Stores the activity; the final field it sets is declared at the end of the class.
    */
   Radio123482AudioServiceConnection(Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder aService)
   {
      // Obtain service instance from binder
      LocalBinder aLocalBinder = (LocalBinder)aService;
      // The binder is cast to LocalBinder, so this only works with a service running in the same
      // process.
      radio.audioService = (AudioService)aLocalBinder.getService();
      radio.serviceConnected = true;

      // The player UI is refreshed before the queue is reconciled.
      // Update Player UI
      radio.updatePlaybackUi();

      // isPlayingPlaylist is asked only once a service is present.
      if ((radio.audioService != null) &&
          radio.isPlayingPlaylist())
      {
         // A paused player is resumed only when it is playing this playlist.
         if (radio.audioService.getPlayerState() == PlayerState.Paused)
         {
            radio.restorePausedState();
         }
      }

      // Without a local playlist or a service, the queue is not touched and a pending load is not
      // replayed.
      if ((radio.playlist != null) &&
          (radio.audioService != null))
      {
         // An empty queue is replaced outright, without the isSamePlaylist check.
         Playlist aQueue = radio.audioService.getPlaylist();

         // A missing or empty service queue is seeded with the activity's playlist.
         if ((aQueue == null) ||
             (aQueue.size() == 0))
         {
            // Add playlist to service queue
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.notifyPlaylistChanged();
         }
         else
         {
            // If the queue matches, the service's instance replaces the local playlist and the
            // adapter, so both share one object. A queue that does not match is left alone.
            if (radio.playlist.isSamePlaylist(aQueue))
            {
               // Use the playlist from the service queue
               radio.playlist = aQueue;

               radio.audioService.notifyPlaylistChanged();

               // Refresh adapter
               PlaylistAdapter aPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();

               if (aPlaylistAdapter != null)
               {
                  // aQueue and radio.playlist are now the same object, so the adapter, the
                  // activity and the service all share it.
                  aPlaylistAdapter.setPlaylist(aQueue);
               }
            }
         }

         // Pending playlist and cache state are restored only after the queue is settled.
         if (radio.playlistLoadPending)
         {
            // Restore pending playlist and cache state
            radio.refreshListView(radio.getListView());
            radio.restoreCacheState();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName className)
   {
      // Only the flag is cleared; audioService keeps its reference.
      radio.serviceConnected = false;
   }

   /**
    * Activity that receives the service and whose UI and playlist are updated; set once in the
    * constructor.
    */
   final Radio123482 radio;
}
