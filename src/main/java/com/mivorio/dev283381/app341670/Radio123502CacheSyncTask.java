/*
 * Runs in the background to check each playlist entry in radio's cache service against external
 * storage and the player's current item. The UI list adapter is notified only when something
 * changed. doInBackground returns a Boolean that onPostExecute unboxes. radio has no constructor
 * assignment and must be set before execute is called.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio123502CacheSyncTask extends AsyncTask {

   Radio123502 radio;

   protected final Object doInBackground(
      Object params[]
   )
   {
      boolean changed;
      // A missing playlist or cache service short-circuits the run to a false result.
      if (radio.playlist == null || radio.audioCacheService == null)
      {
         changed = false;
      } else
      {
         // Readability and writability are read once and reused for all items in this run.
         boolean storageReadable = FileUtils.isExternalStorageReadable();
         boolean storageWritable = FileUtils.isExternalStorageWritable();
         if (radio.audioService != null)
         {
            // For a different playlist, currentItem becomes AudioItem.empty(). Because
            // !samePlaylist alone satisfies the STOPPED condition below, every PLAYING or
            // STREAMING entry is stopped.
            boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            changed = false;
            // The cancellation test runs before each index, so cancelling mid-loop returns
            // whatever changes were already made.
            for (int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem item = radio.playlist.getItem(i);
               if (item != null)
               {
                  String id = item.getUri();
                  boolean isCurrent = item.equals(currentItem);
                  if (radio.audioCacheService.containsItem(id))
                  {
                     CacheItem cacheItem = radio.audioCacheService.getItem(id);
                     // A cached entry loses its flag when storage can't be read or its file is not
                     // cached.
                     if (cacheItem.isCached() && (!storageReadable || !Radio123502.isCachedFile(radio, id)))
                     {
                        radio.audioCacheService.setFlag(id, false);
                        changed = true;
                     }
                     CacheState cacheState = cacheItem.getStatus();
                     // A queued entry is downloaded only if storage is writable and the item is
                     // downloadable and not an asset. The download call itself leaves changed as
                     // it was.
                     if (storageWritable && cacheState == CacheState.QUEUED)
                     {
                        if (item.isDownloadable() && !item.isAsset())
                            radio.audioCacheService.downloadFile(item.getUri(), false, false);
                     } else
                     if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                     {
                        radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // This block runs even for items absent from the cache service. It sets changed
                  // on every run while the current item plays or is paused, so a steadily playing
                  // file is rewritten as PLAYING and refreshed each time.
                  if (samePlaylist && isCurrent)
                  {
                      if (radio.audioService.isPlaying())
                      {
                          if (radio.audioService.isStreaming())
                          {
                              radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                          } else
                          {
                              radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                          }
                          changed = true;
                      } else
                      if (radio.audioService.isPaused())
                      {
                          radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                          changed = true;
                      }
                  }
               }
            }

         } else
         {
            // With no audio service, only the stale-flag check runs; no status is touched.
            int count = radio.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem item = radio.playlist.getItem(i);
               if (item != null)
               {
                  String id = item.getUri();
                  if (radio.audioCacheService.containsItem(id) && radio.audioCacheService.getItem(id).isCached() && (!storageReadable || !Radio123502.isCachedFile(radio, id)))
                  {
                      radio.audioCacheService.setFlag(id, false);
                      changed = true;
                  }
               }
            }

         }
       }
      return new Boolean(changed);
   }

   protected final void onCancelled()
   {
   }

   protected final void onPostExecute(
      Object result
   )
   {
      Boolean changed = (Boolean)result;
      // The adapter refresh happens only if the task is not cancelled and the result is true; a
      // null adapter is ignored.
      if (!isCancelled() && changed.booleanValue())
      {
         BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
   }
}
