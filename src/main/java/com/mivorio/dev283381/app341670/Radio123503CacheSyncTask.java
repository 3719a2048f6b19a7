/*
 * Works through radio.playlist on a background thread, using the audio cache service and, when one
 * is bound, the audio service. Each pass clears stale cached flags, starts queued downloads and
 * moves the PLAYING, STREAMING and PAUSED marks onto the service's current track. The radio field
 * has no constructor and must be set before execute, since doInBackground reads it at once. The
 * Boolean result reaches onPostExecute on the main thread, which is where the adapter is touched.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the playlist's cache entries with storage state and the playback
 * service. It returns whether any entry changed, so the list is refreshed only then.
 */
final class Radio123503CacheSyncTask extends AsyncTask {
  /**
   * Activity whose playlist, services and adapter the task reads and updates.
   */
  Radio123503 radio;

  /**
   * Cancellation needs no cleanup; entries changed before the cancel keep their new values.
   */
  @Override
  protected final void onCancelled() {}

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    // Without a playlist or a cache service, it returns false and does no work.
    if (radio.playlist == null || radio.audioCacheService == null) {
        return new Boolean(changed);
    }
    // Storage state is read once per run, not once per item.
    boolean extReadable = FileUtils.isExternalStorageReadable();
    boolean extWritable = FileUtils.isExternalStorageWritable();
    if (radio.audioService != null) {
      Playlist serviceList = radio.audioService.getPlaylist();
      boolean sameList = radio.playlist.isSamePlaylist(serviceList);
      // When the service holds a different playlist, svcCurrent is an empty item, so no track
      // counts as current.
      AudioItem svcCurrent = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
      int total = radio.playlist.size();
      // The loop stops once the task is cancelled; the result then covers only the items already
      // seen.
      for (int i = 0; i < total && !isCancelled(); i++) {
        AudioItem trackItem = radio.playlist.getItem(i);
        if (trackItem != null) {
          String trackId = trackItem.getUri();
          boolean matchesCurrent = trackItem.equals(svcCurrent);
          if (radio.audioCacheService.containsItem(trackId)) {
            CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
            // Entries whose cached copy is no longer available are marked as not cached
            if (cacheItem.isCached() && !(extReadable && radio.isCached(trackId))) {
              // Example: with external storage unreadable, a cached entry is unflagged even if
              // radio.isCached would find it; with storage readable, only a radio.isCached miss
              // unflags it.
              radio.audioCacheService.setFlag(trackId, false);
              changed = true;
            }
            CacheState state = cacheItem.getStatus();
            // A queued entry starts a download only when storage is writable and the item is
            // cacheable and not local.
            if (extWritable && state == CacheState.QUEUED) {
              if (trackItem.isDownloadable() && !trackItem.isAsset()) {
                // downloadFile is called with both boolean flags false; the entry's status is not
                // changed here, so changed stays as it was.
                radio.audioCacheService.downloadFile(trackItem.getUri(), false, false);
              }
            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !matchesCurrent)) {
              // A PLAYING or STREAMING mark on a track that is not the service's current one is
              // reset to STOPPED.
              radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
              changed = true;
            }
          }
          // The current track's state follows the service: STREAMING or PLAYING while playing,
          // PAUSED while paused, otherwise unchanged.
          if (sameList && matchesCurrent) {
            // This check runs even for tracks the cache service does not contain, and it sets
            // changed on every pass while the current track is playing or paused, so such a pass
            // always redraws the list.
            if (radio.audioService.isPlaying()) {
              if (radio.audioService.isStreaming()) {
                radio.audioCacheService.setStatus(trackId, CacheState.STREAMING); changed = true;
              } else {
                radio.audioCacheService.setStatus(trackId, CacheState.PLAYING); changed = true;
              }
            } else if (radio.audioService.isPaused()) {
              radio.audioCacheService.setStatus(trackId, CacheState.PAUSED); changed = true;
            }
          }
        }
      }
    } else {
      // Without a bound audio service, only the cached flag is checked.
      int total = radio.playlist.size();
      // The loop without a service repeats only the stale-flag check; queued downloads and status
      // marks wait until a service is bound.
      for (int i = 0; i < total && !isCancelled(); i++) {
        AudioItem trackItem = radio.playlist.getItem(i);
        if (trackItem != null) {
          String trackId = trackItem.getUri();
          if (radio.audioCacheService.containsItem(trackId)) {
            CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
            if (cacheItem.isCached() && !(extReadable && radio.isCached(trackId))) {
              radio.audioCacheService.setFlag(trackId, false);
              changed = true;
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onPostExecute(Object result) {
    // The cast and unboxing rely on doInBackground always returning a Boolean.
    Boolean changed = (Boolean) result;
    // The adapter is notified only if the task was not cancelled and something changed.
    if (!isCancelled() && changed) {
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }
  }
}
