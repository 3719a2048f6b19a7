/*
 * Reconciles the cache service's per-item records for Radio123480's playlist with external storage
 * and the audio service, off the main thread. doInBackground walks every playlist item. It clears
 * cached flags whose files are gone, requests downloads for queued items, resets left-over PLAYING
 * or STREAMING states, and marks the current item as STREAMING, PLAYING or PAUSED. It returns a
 * Boolean that onPostExecute uses to decide whether to redraw the list. The radio field must be
 * set before execute, since doInBackground dereferences it right away.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache flags and states in line with the disk and the player. Returns true when anything
 * changed so the list is redrawn.
 */
final class Radio123480CacheSyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the caller after construction; this class never assigns it.
     */
    Radio123480 radio;

    @Override
    protected final Object doInBackground(Object[] params) {

        boolean dirty = false;

        // Reports no change until both the playlist and the cache service exist.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            // Storage state is sampled once before the loop, so every item is judged against the
            // same readable and writable values.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                // Player state only counts when the service holds this same playlist. Otherwise
                // playingItem is the empty item.
                boolean useAudioServiceInfo = radio.playlist
                        .isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem playingItem = useAudioServiceInfo
                        ? radio.audioService.getCurrentItem()
                        : AudioItem.empty();

                int size = radio.playlist.size();
                // Stops early once cancelled. Changes already made stay in the cache service, but
                // onPostExecute skips the redraw.
                for (int i = 0; (i < size) && (!isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // Equality with the service's current item picks out the one entry whose
                        // play state is set from the service below.
                        boolean isPlaying = item.equals(playingItem);

                        if (radio.audioCacheService.containsItem(key)) {
                            // cache file existence check
                            CacheItem cacheItem = radio.audioCacheService
                                    .getItem(key);
                            // An item marked as on disk loses that flag when external storage is
                            // unreadable or its file is gone.
                            if (cacheItem.isCached()
                                    && !(readable && radio.cacheFileExists(key))) {
                                // The item is marked as not on disk; each such change sets dirty
                                // so the list will redraw.
                                radio.audioCacheService.setFlag(key, false);
                                dirty = true;
                            }

                            // queue check
                            CacheState cacheState = cacheItem.getStatus();
                            // Queued items are only sent for download when storage is writable,
                            // and never for local sources. With storage not writable, a queued
                            // item falls through to the state check.
                            if (writable && (cacheState == CacheState.QUEUED)) {
                                if (item.isDownloadable()
                                        && !item.isAsset()) {
                                    // A download request does not set dirty, so on its own it does
                                    // not redraw the list.
                                    radio.audioCacheService.downloadFile(
                                            item.getUri(), false, false);
                                }
                            } else {
                                // state check
                                if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                        && (!useAudioServiceInfo || !isPlaying)) {
                                    // A PLAYING or STREAMING state left on an item that is not the
                                    // one now playing is reset to STOPPED.
                                    radio.audioCacheService.setStatus(key,
                                            CacheState.STOPPED);
                                    // Example: item A was left PLAYING and the service now plays
                                    // item B of the same playlist; A becomes STOPPED here, and B
                                    // is set to PLAYING further down.
                                    dirty = true;
                                }
                            }
                        }

                        // The current item's state is set after the reset above, so it wins. A
                        // stopped player leaves the item's state as it is.
                        if (useAudioServiceInfo && isPlaying) {
                            // isPlaying() is tested before isPaused(); a playing stream gets
                            // STREAMING, any other playback gets PLAYING.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key,
                                            CacheState.STREAMING);
                                    // dirty is set even when the state was already the same, so
                                    // while the service plays or pauses this playlist, every run
                                    // reports a change and the list redraws.
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.setStatus(key,
                                            CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key,
                                        CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // file existence checks
                int size = radio.playlist.size();
                // Without the audio service only the disk flags are checked; play states are left
                // untouched.
                for (int i = 0; (i < size) && (!isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();

                        // This is the same disk check as the first branch; without the audio
                        // service no queued item is sent for download.
                        boolean itemExists = radio.audioCacheService
                                .containsItem(key);
                        if (itemExists) {
                            CacheItem cacheItem = radio.audioCacheService
                                    .getItem(key);
                            if (cacheItem.isCached()
                                    && !(readable && radio.cacheFileExists(key))) {
                                radio.audioCacheService.setFlag(key,
                                        false);
                                dirty = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed for the generic result; true means the adapter must refresh.
        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() {
        // do nothing
    }

    @Override
    protected final void onPostExecute(Object theResult) {
        // A cancelled task never touches the adapter.
        if (!isCancelled()) {
            // The cast holds because doInBackground always returns a Boolean.
            Boolean result = (Boolean) theResult;
            // Unboxing reads the flag; false means no item changed, so the adapter is left alone.
            if (result) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
