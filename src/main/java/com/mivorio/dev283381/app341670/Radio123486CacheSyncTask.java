/*
 * Works off the UI thread over the activity's playlist and its AudioCacheService entries, through
 * the radio field, which the creator sets before executing. Without an audio service, the pass
 * only clears cached flags whose files fail the check. With one, it also starts queued downloads,
 * resets stale playing or streaming entries to stopped, and marks the current item as streaming,
 * playing or paused. onPostExecute then redraws the list on the UI thread only when doInBackground
 * reported a change.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches the playlist's cache entries against storage and the player. It
 * returns whether anything changed, so the list is redrawn only then.
 */
@SuppressWarnings("synthetic-access")
final class Radio123486CacheSyncTask extends AsyncTask {
    /**
     * Package-visible and set by no constructor; if it is still null when the task runs,
     * doInBackground throws NullPointerException on its first read.
     */
    Radio123486 radio;

    @Override
    protected Boolean doInBackground(Object[] params) {
        boolean changed = false;
        // Without both a playlist and the cache service nothing is touched, and the result stays
        // false.
        if (radio.playlist == null || radio.audioCacheService == null) {
        } else {
            // Storage readability and writability are sampled once before the loop, so a change
            // during the pass is not seen until the next run.
            final boolean readable = FileUtils.isExternalStorageReadable();
            final boolean writable = FileUtils.isExternalStorageWritable();
            if (radio.audioService == null) {
                // Simple case when no service is running
                // We just set cache flag to false
                final int count = radio.playlist.size();
                // Stops early once cancelled, leaving later items unchanged.
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        if (radio.audioCacheService.containsItem(id)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            // Example: an entry flagged as cached, with readable storage but a
                            // failing isCached check, gets its flag cleared and sets changed to
                            // true. With unreadable storage, every flagged entry is cleared.
                            final boolean cached = cacheItem.isCached();
                            // A flagged entry keeps its flag only if storage is readable and its
                            // file check passes.
                            if (cached && !(readable && radio.isCached(id))) {
                                radio.audioCacheService.setFlag(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // More complex case when a service is running
                // We update the active audio's status
                // and set flags and queue (where necessary)
                final boolean matchesPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // If the service holds another playlist, the empty item is used so no entry counts
                // as current.
                final AudioItem itemToTest = matchesPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = radio.playlist.size();
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        final boolean isAudioItem = item.equals(itemToTest);
                        if (radio.audioCacheService.containsItem(id)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            final boolean cached = cacheItem.isCached();
                            if (cached && !(readable && radio.isCached(id))) {
                                radio.audioCacheService.setFlag(id, false);
                                changed = true;
                            }
                            final CacheState currentStatus = cacheItem.getStatus();
                            // A queued entry starts a download only if storage is writable and the
                            // item is cacheable and not an asset. This alone never sets changed.
                            if (writable && (currentStatus == CacheState.QUEUED)) {
                                final boolean downloadable = item.isDownloadable();
                                if (downloadable && !item.isAsset()) {
                                    radio.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else {
                                // Entries still marked playing or streaming that are not the
                                // current item are reset to stopped.
                                if (((currentStatus == CacheState.PLAYING) || (currentStatus == CacheState.STREAMING))
                                        && (!matchesPlaylist || !isAudioItem)) {
                                    radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item follows the service: streaming, playing or paused. Any
                        // other service state leaves it as is.
                        if (matchesPlaylist && isAudioItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // The result is boxed so the raw AsyncTask's Object result can carry it to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because every path through doInBackground returns a Boolean.
        final Boolean changed = (Boolean) result;
        // Refreshes only when the task was not cancelled and reported a change.
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
