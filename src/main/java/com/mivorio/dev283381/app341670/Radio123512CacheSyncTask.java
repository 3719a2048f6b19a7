/*
 * An AsyncTask that walks radio.playlist by item URI on a background thread. It clears cached
 * flags that no longer match storage, starts downloads for queued entries and rewrites playback
 * marks to follow the audio service. doInBackground returns a Boolean telling whether any flag or
 * status was written, and onPostExecute uses it on the main thread to redraw the list. Without an
 * audio service only the flag check runs.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries for radio.playlist in line with file presence and the
 * service's playback state. radio must be assigned before execute().
 */
final class Radio123512CacheSyncTask
  extends AsyncTask
{
  /**
   * radio is not passed in; the caller sets the package field, and a null radio throws
   * NullPointerException on the first read in doInBackground.
   */
  Radio123512CacheSyncTask()
  {
  }

  @Override
  protected final Object doInBackground(final Object[] params)
  {
    // Never reset once true, so a single write anywhere in the pass makes the result true.
    boolean changedCache = false;
    if ((radio.playlist == null) || (radio.audioCacheService == null))
    {
      // Without both a playlist and a cache service, nothing changes and the result is false.
    }
    else
    {
      // Storage state is read once per pass, so a change during the loop is not seen.
      final boolean readable = FileUtils.isExternalStorageReadable();
      final boolean writable = FileUtils.isExternalStorageWritable();
      if (radio.audioService != null)
      {
        // An item counts as playing only when the service plays this same playlist.
        final boolean playlistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem playingItem;
        if (playlistActive) {
          playingItem = radio.audioService.getCurrentItem();
        } else {
          // When the playlist is not active, the value of playing does not matter, because both
          // places that use it also test playlistActive.
          playingItem = AudioItem.empty();
        }
        final int numItems = radio.playlist.size();
        // Cancellation is checked per item; null items are skipped.
        for (int i = 0; (i < numItems) && (!isCancelled()); ++i)
        {
          final AudioItem curItem = radio.playlist.getItem(i);
          if (curItem != null)
          {
            final String curKey = curItem.getUri();
            final boolean playing = curItem.equals(playingItem);
            if (radio.audioCacheService.containsItem(curKey))
            {
              final CacheItem cacheItem = radio.audioCacheService.getItem(curKey);
              // A set flag is cleared when storage is unreadable or the file is gone.
              if ((cacheItem.isCached()) && !((readable) && (radio.isCached(curKey))))
              {
                // Example: with the flag set, storage readable and the file missing, the flag
                // becomes false; with storage unreadable it becomes false even if the file exists.
                radio.audioCacheService.setFlag(curKey, false);
                changedCache = true;
              }
              final CacheState state = cacheItem.getStatus();
              // Starting a download does not set changedCache, so a pass that only starts
              // downloads returns false. A QUEUED item on unwritable storage falls to the else-if
              // and is left as it is.
              if ((writable) && (state == CacheState.QUEUED))
              {
                if ((curItem.isDownloadable()) && (!curItem.isAsset())) {
                  radio.audioCacheService.downloadFile(curItem.getUri(), false, false);
                }
              }
              else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                // A leftover PLAYING or STREAMING mark becomes STOPPED unless the item is the
                // current one.
                if ((!playlistActive) || (!playing))
                {
                  // Example: item 2 is current and playing, and item 5 is still marked PLAYING.
                  // Item 5 becomes STOPPED, and item 2 is left for the block below.
                  radio.audioCacheService.setStatus(curKey, CacheState.STOPPED);
                  changedCache = true;
                }
              }
            }
            // Outside the containsItem check, so the current item gets a state even if it is not
            // cached.
            if ((playlistActive) && (playing)) {
              // These writes happen on every pass in which the current item is in the list and the
              // service is playing or paused, so such a pass always returns true and redraws the
              // list. A stopped service leaves the mark unchanged.
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setStatus(curKey, CacheState.STREAMING);
                  changedCache = true;
                }
                else
                {
                  radio.audioCacheService.setStatus(curKey, CacheState.PLAYING);
                  changedCache = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.setStatus(curKey, CacheState.PAUSED);
                changedCache = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service, only the flag is checked.
        final int numItems = radio.playlist.size();
        for (int i = 0; (i < numItems) && (!isCancelled()); ++i)
        {
          final AudioItem curItem = radio.playlist.getItem(i);
          if (curItem != null)
          {
            final String curKey = curItem.getUri();
            if (radio.audioCacheService.containsItem(curKey))
            {
              final CacheItem cacheItem = radio.audioCacheService.getItem(curKey);
              if ((cacheItem.isCached()) && !((readable) && (radio.isCached(curKey))))
              {
                radio.audioCacheService.setFlag(curKey, false);
                changedCache = true;
              }
            }
          }
        }
      }
    }
    return new Boolean(changedCache);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(final Object result)
  {
    final Boolean changedCache = (Boolean)result;
    // The list is redrawn only if something changed and the task was not cancelled.
    if ((!isCancelled()) && (changedCache))
    {
      // getListAdapter must return a BaseAdapter for this cast to succeed.
      final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  Radio123512 radio;
}
