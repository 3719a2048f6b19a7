/*
 * Walks the activity's playlist on a worker thread and reconciles each item's record in the cache
 * service. A cached flag is cleared unless readable storage and radio.isCached confirm the item.
 * Queued items start downloading, stale PLAYING or STREAMING states are reset to STOPPED, and the
 * player's current item gets its live state. The pass splits on whether audioService is bound;
 * without it only flags are handled. The fields it reads (playlist, audioCacheService,
 * audioService) come from the activity. The Boolean result tells onPostExecute on the UI thread
 * whether to redraw the list adapter.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item flags and states in line with the
 * playlist and player, then refreshes the list if any value was set.
 */
final class Radio123505CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground dereferences it without a check.
     */
    Radio123505 radio;

    Radio123505CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] unused) {
        String itemId;
        CacheState state;
        // Both the playlist and the cache service are required. Otherwise nothing is touched and
        // false is returned, so the list is not refreshed.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            // Storage state is sampled once before the loop and not rechecked per item.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();
            boolean cacheChanged = false;
            if (radio.audioService != null) {
                // isSamePlaylist decides which current item is used. It also decides whether the
                // player's state may be written to this playlist's items at all.
                boolean isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When the service holds another playlist, AudioItem.empty() stands in, and the
                // status step at the end of the loop is skipped anyway.
                AudioItem current = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // size() is read once, and items are then fetched by index up to that bound.
                int limit = radio.playlist.size();
                for (int index = 0; index < limit; index++) {
                    // Checked once per item; a cancel keeps the changes already made to earlier
                    // items.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(index);
                    // Null entries are skipped without any cache service call.
                    if (audioItem != null) {
                        // The URI is the key for every cache service call on this item.
                        itemId = audioItem.getUri();
                        boolean matched = audioItem.equals(current);
                        if (radio.audioCacheService.containsItem(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isCached()) {
                                // Protection is only checked when storage is readable. With
                                // unreadable storage, every cached item has its flag cleared.
                                boolean protectedFile = readable && radio.isCached(itemId);
                                if (!protectedFile) {
                                    radio.audioCacheService.setFlag(itemId, false);
                                    cacheChanged = true;
                                }
                            }
                            // Example: with storage not writable, a QUEUED item fails the first
                            // test and reaches the else-if, which does not match QUEUED, so
                            // nothing is done for it.
                            state = cacheItem.getStatus();
                            // Queued items start downloading only with writable storage, a
                            // cacheable item and a non-local source.
                            if (writable && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable()) {
                                    if (!audioItem.isAsset()) {
                                        // Starting a download does not set cacheChanged, so a
                                        // download alone never triggers a list refresh.
                                        radio.audioCacheService.downloadFile(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Clears a leftover PLAYING or STREAMING state on any item other
                                // than the service's current one.
                                if (!isSamePlaylist || !matched) {
                                    // Example: the service plays item B of this playlist, and item
                                    // A still has STREAMING recorded. A has matched false, so its
                                    // state is set to STOPPED here.
                                    radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }
                        // Runs even when the item is unknown to the cache service. A player that
                        // is neither playing nor paused leaves the state as it is.
                        if (isSamePlaylist && matched) {
                            // isPlaying is tested before isPaused, so a player reporting both gets
                            // PLAYING or STREAMING.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    // Set on every pass whether or not the value differed, so the
                                    // adapter is notified on each run while something plays.
                                    cacheChanged = true;
                                } else {
                                    radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player only the cached flags are reconciled; states and downloads are
                // left alone.
                int limit = radio.playlist.size();
                for (int index = 0; index < limit; index++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(index);
                    if (audioItem != null) {
                        itemId = audioItem.getUri();
                        if (radio.audioCacheService.containsItem(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isCached()) {
                                boolean protectedFile = readable && radio.isCached(itemId);
                                if (!protectedFile) {
                                    radio.audioCacheService.setFlag(itemId, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }

            // This Boolean is the raw result handed to onPostExecute. It is true once any setFlag
            // or setStatus call has run, even on a pass that was cancelled afterwards.
            return new Boolean(cacheChanged);
        } else {
            return new Boolean(false);
        }
    }

    /**
     * Left empty: a cancel rolls nothing back, and values already written for earlier items stay
     * in the cache service.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Runs on the UI thread. doInBackground returns a Boolean on every path, so the unboxing
        // never sees null.
        if (!isCancelled() && changed) {
            // The cast requires the list adapter to be a BaseAdapter. notifyDataSetChanged redraws
            // the rows with the new flags and states.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
