/*
 * Runs off the UI thread to bring the cache service's per-item records for Radio123482's playlist
 * in line with external storage and with what the audio service is playing. doInBackground reads
 * the activity's playlist, audioCacheService and audioService fields. It clears cached flags whose
 * files are gone, requests downloads for queued items, and rewrites PLAYING, STREAMING or PAUSED
 * status. Its Boolean result reaches onPostExecute on the UI thread, which redraws the list
 * adapter only for a real change. The radio field is dereferenced at once, so it must be set
 * before execute.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation pass as CacheSyncTask, bound to Radio123482. It returns a Boolean telling
 * onPostExecute whether to redraw.
 */
final class Radio123482CacheSyncTask extends AsyncTask<Object, Void, Object>
{
   /**
    * The parameters are ignored; all input comes from the radio fields, read on the worker thread.
    */
   @Override
   protected final Object doInBackground(Object ... aParameters)
   {
      // Becomes true only when a flag or status is actually written.
      boolean aResult = false;

      // Nothing is reconciled unless both the playlist and the cache service exist.
      if ((radio.playlist != null) &&
          (radio.audioCacheService != null))
      {
         // Storage state is sampled once per pass, so a mount change during the loop is seen only
         // by the next run.
         boolean aExtStoreReadable = FileUtils.isExternalStorageReadable();
         boolean aExtStoreWritable = FileUtils.isExternalStorageWritable();

         if (radio.audioService != null)
         {
            // Outside the service queue, the empty item guarantees that no entry matches as
            // current.
            boolean aIsCurrPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem aCurrItem = (aIsCurrPlaylist) ?
                  radio.audioService.getCurrentItem() :
                  AudioItem.empty();

            // The size is read once, so items appended during the pass are not visited. Null items
            // at any index are skipped by the check below.
            int aPlaylistSize = radio.playlist.size();

            // A cancelled pass stops at the next item, and earlier writes are kept.
            for (int aIndex = 0; (aIndex < aPlaylistSize) && !isCancelled(); ++aIndex)
            {
               AudioItem aItem = radio.playlist.getItem(aIndex);

               if (aItem != null)
               {
                  // The URI is the cache key for every containsItem, getItem, setFlag and
                  // setStatus call on this item.
                  String aFileName = aItem.getUri();

                  // Computed even for another playlist; it only matters together with
                  // aIsCurrPlaylist in the checks below.
                  boolean aIsCurrItem = aItem.equals(aCurrItem);

                  if (radio.audioCacheService.containsItem(aFileName))
                  {
                     // Clear flag if file is not cached
                     CacheItem aCacheItem = radio.audioCacheService.getItem(aFileName);

                     // A flag is kept only while storage is readable and the file is still
                     // cached.
                     if (aCacheItem.isCached() &&
                         !((aExtStoreReadable) && radio.isCached(aFileName)))
                     {
                        // Example: a flagged entry whose file was deleted, or any flagged entry
                        // while storage is unreadable, is set to false here and counts as a
                        // change.
                        radio.audioCacheService.setFlag(aFileName, false);
                        aResult = true;
                     }

                     // QUEUED, PLAYING and STREAMING are handled here; any other status is left
                     // for the current-item block below.
                     CacheState aCacheState = aCacheItem.getStatus();

                     // Only queued, cacheable, non-local items are downloaded, and only with
                     // writable storage. This does not mark a change.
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
                        // Stale PLAYING or STREAMING entries become STOPPED unless they are the
                        // live current item.
                        if (!aIsCurrPlaylist || !aIsCurrItem)
                        {
                           // No longer playing
                           radio.audioCacheService.setStatus(aFileName, CacheState.STOPPED);
                           aResult = true;
                        }
                     }
                  }

                  // This follows the reset, so the current item takes the live state. With the
                  // player neither playing nor paused, the status is unchanged.
                  if (aIsCurrPlaylist &&
                      aIsCurrItem)
                  {
                     // Update state of cached file
                     if (radio.audioService.isPlaying())
                     {
                        // isStreaming is only consulted while playing, so a paused item gets
                        // PAUSED whatever its source.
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
            // With no audio service, the pass only clears flags.
            int aPlaylistSize = radio.playlist.size();

            // Same bounds and cancellation rule as the first loop. Without the service no item can
            // be current, so statuses are untouched.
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
                         !((aExtStoreReadable) && radio.isCached(aFileName)))
                     {
                        radio.audioCacheService.setFlag(aFileName, false);
                        aResult = true;
                     }
                  }
               }
            }
         }
      }

      // Boxed so the untyped AsyncTask result can be cast back to Boolean in onPostExecute.
      return new Boolean(aResult);
   }

   /**
    * No cleanup is needed. After a cancel AsyncTask calls this instead of onPostExecute, so a
    * cancelled pass never redraws.
    */
   @Override
   protected final void onCancelled()
   { }

   @Override
   protected final void onPostExecute(Object aResult)
   {
      // The cast holds because doInBackground's single return always yields a Boolean.
      Boolean aParam = (Boolean)aResult;

      // The list is redrawn only when something changed and the task was not cancelled.
      if ((!isCancelled()) &&
          (aParam.booleanValue()))
      {
         // The adapter is fetched here on the UI thread, where notifyDataSetChanged must run.
         BaseAdapter aListAdapter = (BaseAdapter)radio.getListAdapter();

         if (aListAdapter != null)
         {
            aListAdapter.notifyDataSetChanged();
         }
      }
   }

   /**
    * Set by the creator before execute, then read from both the worker thread and the UI thread.
    */
   Radio123482 radio;
}
