/*
 * Reconciles the cache service's record for every playlist item on a worker thread. It clears
 * cached flags that radio.isCached no longer confirms, starts downloads for queued items and
 * resets stale playing states. It also writes the player's live state onto its current item. When
 * audioService is absent, only the flag step runs. The fields used (playlist, cacheService,
 * audioService) belong to the activity. The returned Boolean lets onPostExecute decide on the UI
 * thread whether the list adapter must redraw.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns the cache service's per-item flags and states with the playlist and
 * player, then refreshes the list if any value was set.
 */
final class Radio123506CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground dereferences it without a check.
     */
    Radio123506 radio;

    Radio123506CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] unused) {
        // Without a playlist or cache service nothing changes and false is returned, so
        // onPostExecute skips the refresh.
        if (radio.playlist != null && radio.cacheService != null) {
            // Storage state is read once per run, not per item.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();
            boolean changed = false;
            if (radio.audioService != null) {
                // isCurrent is true only when the service holds this activity's playlist. When it
                // is false, no item gets PLAYING, STREAMING or PAUSED in this pass.
                boolean isCurrent = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // For a different playlist, AudioItem.empty() is used and the status step below is
                // skipped anyway.
                AudioItem current = isCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // The count is taken once, and items are then fetched by index up to it.
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked once per item; changes made to earlier items stay.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        // Cache records are looked up by the item's URI.
                        String id = item.getUri();
                        boolean sameCurrent = item.equals(current);
                        if (radio.cacheService.containsItem(id)) {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                // Protection is only consulted when storage is readable, so
                                // unreadable storage clears the flag on every cached item.
                                boolean protectedItem = readable && radio.isCached(id);
                                if (!protectedItem) {
                                    // This task only ever clears flags; it never sets one to true.
                                    radio.cacheService.setFlag(id, false);
                                    changed = true;
                                }
                            }

                            // Example: a QUEUED item on storage that is not writable fails the
                            // first test and reaches the else-if, which ignores QUEUED, so nothing
                            // happens to it.
                            CacheState status = cacheItem.getStatus();
                            // Downloads start only for queued, cacheable, non-local items while
                            // storage is writable.
                            if (writable && (status == CacheState.QUEUED)) {
                                if (item.isDownloadable()) {
                                    if (!item.isAsset()) {
                                        // A started download does not set changed, so a refresh
                                        // depends on some other update in the same pass.
                                        radio.cacheService.downloadFile(item.getUri(), false, false);
                                    }
                                }
                            } else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) {
                                // A PLAYING or STREAMING state left on any item other than the
                                // service's current one is reset to STOPPED.
                                if (!isCurrent || !sameCurrent) {
                                    // Example: the player streams item C of this playlist, and
                                    // item D still has PLAYING recorded. sameCurrent is false for
                                    // D, so D becomes STOPPED.
                                    radio.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // Applies to the current item even if the cache service does not contain
                        // it. A player neither playing nor paused leaves the state untouched.
                        if (isCurrent && sameCurrent) {
                            // isPlaying is checked before isPaused, so PLAYING or STREAMING wins
                            // if the player reports both.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    // Marked changed on every pass, even when the state was
                                    // already STREAMING.
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only the cached flags are reconciled.
                int count = radio.playlist.size();
                // Uses the same per-item cancel check and flag rule as the first loop.
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.cacheService.containsItem(id)) {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                boolean protectedItem = readable && radio.isCached(id);
                                if (!protectedItem) {
                                    radio.cacheService.setFlag(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            // changed stays true even if the task is cancelled after an update. onPostExecute then
            // checks the cancel itself.
            return new Boolean(changed);
        } else {
            return new Boolean(false);
        }
    }

    /**
     * Nothing is rolled back on cancel, and cache service updates already made remain.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Runs on the UI thread; a cancelled task never refreshes the adapter, which may also be
        // null.
        if (changed && !isCancelled()) {
            // The cast requires the list adapter to be a BaseAdapter. notifyDataSetChanged redraws
            // the rows with the new cache values.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
