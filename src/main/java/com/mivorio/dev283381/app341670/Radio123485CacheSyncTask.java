/*
 * Background pass that reconciles the cache records for each item of Radio123485's playlist.
 * doInBackground reads the activity's playlist, cache service and audio service. It unflags cached
 * entries whose files are missing, requests downloads for queued entries, and rewrites playing
 * status from the audio service. The Boolean it returns goes to onPostExecute on the UI thread,
 * which redraws the list only for an uncancelled run with changes. radio has no constructor, so it
 * must be set before execute.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the playlist's cache entries with storage and playback state. The result says whether
 * any entry changed.
 */
final class Radio123485CacheSyncTask extends AsyncTask {
    /**
     * Read on the worker thread in doInBackground and on the UI thread in onPostExecute.
     */
    Radio123485 radio;

    /**
     * The parameters are ignored; all input comes from the radio fields.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;

        // Without a playlist or cache service there is nothing to reconcile, and no change is
        // reported.
        if (radio.playlist == null || radio.audioCacheService == null)
            return new Boolean(changed);

        // Sampled once, so storage changes during the loop are seen only by the next pass.
        final boolean readable = FileUtils.isExternalStorageReadable(), writable = FileUtils.isExternalStorageWritable();
        if (radio.audioService != null) {
            // True only when the service holds this same playlist. Otherwise current is
            // AudioItem.empty().
            final boolean samePlaylist = (radio.playlist.isSamePlaylist(radio.audioService.getPlaylist()));
            AudioItem current = (samePlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();
            // Fixed at the start; null items at any index are skipped.
            final int count = radio.playlist.size();

            for (int i = 0; i < count; i++) {
                // Cancellation stops the loop, but changes already made stay.
                if (isCancelled())
                    break;
                final AudioItem item = radio.playlist.getItem(i);
                if (item == null)
                    continue;
                // The URI is the key for every cache service call on this item.
                final String id = item.getUri();

                // Meaningful only together with samePlaylist; the current-item block checks both.
                boolean isCurrent = item.equals(current);

                if (radio.audioCacheService.containsItem(id)) {
                    final CacheItem cacheItem = radio.audioCacheService.getItem(id);
                    if (cacheItem.isCached()) {
                        // A cached entry is marked uncached when storage isn't readable or the
                        // item's cache file is gone.
                        if (!readable || !radio.isCachedFile(id)) {
                            radio.audioCacheService.setFlag(id, false);
                            // Example: a cached entry whose file is missing, or any cached entry
                            // while storage is unreadable, is unflagged and counts as a change.
                            changed = true;
                        }
                    }
                    // The status is read whatever the flag check above decided.
                    final CacheState state = cacheItem.getStatus();
                    // Queued entries are requeued only with writable storage, and only for
                    // cacheable, non-local items.
                    if (writable && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.isAsset()) {
                            // A requested download does not set changed, so on its own it causes
                            // no redraw.
                            radio.audioCacheService.downloadFile(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING entry becomes STOPPED unless it is the service's
                        // current item of this playlist.
                        if (!samePlaylist || !isCurrent) {
                            radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // The current item takes its state from the service. When the service is neither
                // playing nor paused, the state is left as is.
                if (samePlaylist && isCurrent) {
                    // Update the state for this item with what's going on in the service
                    if (radio.audioService.isPlaying()) {
                        // isStreaming matters only while playing, so a paused item is marked
                        // PAUSED whatever its source.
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
        } else {
            // Without the audio service, only the cached flag is checked.
            final int count = radio.playlist.size();
            // Without the service no item can be current, so statuses stay as they are.
            for (int i = 0; i < count; i++) {
                if (isCancelled())
                    break;
                final AudioItem item = radio.playlist.getItem(i);
                if (item == null)
                    continue;
                final String id = item.getUri();

                if (radio.audioCacheService.containsItem(id)) {
                    final CacheItem cacheItem = radio.audioCacheService.getItem(id);
                    if (cacheItem.isCached()) {
                        if (!readable || !radio.isCachedFile(id)) {
                            radio.audioCacheService.setFlag(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // Boxed for the raw AsyncTask result type and cast back in onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Nothing to undo. AsyncTask calls this instead of onPostExecute after a cancel, so no redraw
     * happens.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object res) {
        Boolean result = (Boolean) res;
        // The list is refreshed only when the task finished uncancelled and something changed.
        if (!isCancelled() && result) {
            // Read on the UI thread, where notifyDataSetChanged must run.
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
