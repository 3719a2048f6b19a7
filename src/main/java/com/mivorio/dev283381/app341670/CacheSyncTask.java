/*
 * Reconciles each playlist item's cache entry with storage and playback state on a background
 * thread, then refreshes the list on the UI thread. doInBackground walks the playlist and clears
 * cached flags for files that are no longer readable from storage. When an audio service exists,
 * it also retries downloads for queued items and sets PLAYING, STREAMING, PAUSED or STOPPED from
 * the service's current item. The Boolean it returns tells onPostExecute whether anything changed
 * and so whether to notify the adapter.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Void, Object>
{
   @Override
   protected final Object doInBackground(Object ... aParameters)
   {
      // Set to true by every write to the cache service in this pass, so onPostExecute refreshes
      // the list only when some entry changed.
      boolean aResult = false;

      // Without a playlist or cache service nothing is checked, and false is returned, so no
      // refresh happens.
      if ((radio.playlist != null) &&
          (radio.audioCacheService != null))
      {
         // Storage state is read once per pass, so every item is judged against the same readable
         // and writable state.
         boolean aExtStoreReadable = FileUtils.isExternalStorageReadable();
         boolean aExtStoreWritable = FileUtils.isExternalStorageWritable();

         if (radio.audioService != null)
         {
            // An item counts as current only when the shown playlist is the one the service is
            // playing; otherwise the empty item is compared, and aIsCurrPlaylist being false
            // blocks the status update below anyway.
            boolean aIsCurrPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem aCurrItem = (aIsCurrPlaylist) ?
                  radio.audioService.getCurrentItem() :
                  AudioItem.empty();

            int aPlaylistSize = radio.playlist.size();

            // isCancelled is checked before each item, so a cancel ends the pass between items and
            // any changes already written stay.
            for (int aIndex = 0; (aIndex < aPlaylistSize) && !isCancelled(); ++aIndex)
            {
               AudioItem aItem = radio.playlist.getItem(aIndex);

               if (aItem != null)
               {
                  // The item's URI is the key used for every cache service call.
                  String aFileName = aItem.getUri();

                  boolean aIsCurrItem = aItem.equals(aCurrItem);

                  if (radio.audioCacheService.containsItem(aFileName))
                  {
                     // Clear flag if file is not cached
                     CacheItem aCacheItem = radio.audioCacheService.getItem(aFileName);

                     // A flag survives only while storage is readable and the file is still
                     // cached. In every other case it is cleared.
                     if (aCacheItem.isCached() &&
                         !((aExtStoreReadable) && radio.isTrackCached(aFileName)))
                     {
                        radio.audioCacheService.setFlag(aFileName, false);
                        aResult = true;
                     }

                     CacheState aCacheState = aCacheItem.getStatus();

                     // Downloads are re-requested only while storage is writable, and assets or
                     // non-downloadable items stay QUEUED.
                     if ((aExtStoreWritable) && (aCacheState == CacheState.QUEUED))
                     {
                        // Queued but not yet cached
                        if (aItem.isDownloadable() &&
                            !aItem.isAsset())
                        {
                           // Update item in cache
                           radio.audioCacheService.downloadFile(aItem.getUri(), false, false);
                        }
                     }
                     else if ((aCacheState == CacheState.PLAYING) ||
                              (aCacheState == CacheState.STREAMING))
                     {
                        // A PLAYING or STREAMING entry that is not the service's current item is
                        // reset to STOPPED, for example after playback has moved to another track.
                        if (!aIsCurrPlaylist || !aIsCurrItem)
                        {
                           // No longer playing
                           radio.audioCacheService.setStatus(aFileName, CacheState.STOPPED);
                           aResult = true;
                        }
                     }
                  }

                  // The current item's status follows live state: playing and streaming gives
                  // STREAMING, playing alone gives PLAYING, paused gives PAUSED, and anything else
                  // leaves it unchanged; each write sets aResult, so the list refreshes on every
                  // pass while playing or paused.
                  if (aIsCurrPlaylist &&
                      aIsCurrItem)
                  {
                     // Update state of cached file
                     if (radio.audioService.isPlaying())
                     {
                        if (radio.audioService.isStreaming())
                        {
                           radio.audioCacheService.setStatus(aFileName, CacheState.STREAMING);
                           aResult = true;
                        }
                        else
                        {
                           radio.audioCacheService.setStatus(aFileName, CacheState.PLAYING);
                           aResult = true;
                        }
                     }
                     else if (radio.audioService.isPaused())
                     {
                        radio.audioCacheService.setStatus(aFileName, CacheState.PAUSED);
                        aResult = true;
                     }
                  }
               }
            }
         }
         else
         {
            // With no audio service no item can be current, so only the flag check runs; statuses
            // are left as they are and queued downloads are not retried.
            int aPlaylistSize = radio.playlist.size();

            for (int aIndex = 0; (aIndex < aPlaylistSize) && !isCancelled(); ++aIndex)
            {
               AudioItem aItem = radio.playlist.getItem(aIndex);

               if (aItem != null)
               {
                  String aFileName = aItem.getUri();

                  if (radio.audioCacheService.containsItem(aFileName))
                  {
                     // Clear flag if file is not cached
                     CacheItem aCacheItem = radio.audioCacheService.getItem(aFileName);

                     if (aCacheItem.isCached() &&
                         !((aExtStoreReadable) && radio.isTrackCached(aFileName)))
                     {
                        radio.audioCacheService.setFlag(aFileName, false);
                        aResult = true;
                     }
                  }
               }
            }
         }
      }

      return new Boolean(aResult);
   }

   /**
    * Nothing is undone on cancel, so changes written before the cancel stay and the list is not
    * refreshed.
    */
   @Override
   protected final void onCancelled()
   { }

   @Override
   protected final void onPostExecute(Object aResult)
   {
      Boolean aParam = (Boolean)aResult;

      // AsyncTask calls onCancelled instead of this method after a cancel, and the isCancelled
      // test guards that case again.
      if ((!isCancelled()) &&
          (aParam.booleanValue()))
      {
         // The cast to BaseAdapter gives access to notifyDataSetChanged; with a null adapter the
         // refresh is skipped.
         BaseAdapter aListAdapter = (BaseAdapter)radio.getListAdapter();

         if (aListAdapter != null)
         {
            aListAdapter.notifyDataSetChanged();
         }
      }
   }

   Radio123481 radio;
}
