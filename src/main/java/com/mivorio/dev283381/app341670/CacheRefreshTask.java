/*
 * Keeps the cache service's flags and statuses for the radio's playlist in line with external
 * storage and with what the audio service is playing, working off the UI thread. doInBackground
 * walks every playlist item, clears stale cached flags, starts queued downloads and sets PLAYING,
 * STREAMING, PAUSED or STOPPED, then returns whether anything changed. onPostExecute then tells
 * the list adapter on the UI thread to redraw. The radio field must be assigned before execute,
 * because the constructor leaves it null and doInBackground reads it without a check.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    Radio123478 radio;

    CacheRefreshTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean requestRefresh;
        // Without a playlist or a cache service nothing is checked and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean canReadExtStorage = FileUtils.isExternalStorageReadable();
            boolean canWriteExtStorage = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                boolean radioIsPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When the service is playing another playlist, activeItem is the empty item, so
                // no entry counts as active and every PLAYING or STREAMING entry below is reset to
                // STOPPED.
                AudioItem activeItem = radioIsPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = radio.playlist.size();
                requestRefresh = false;
                // Cancellation stops the walk between items, but updates already sent to the cache
                // service stay.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean itemIsActiveItem = AudioItem.areEqual(item, activeItem);
                        if (radio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // An entry marked cached loses its flag when storage is unreadable or
                            // the cached-file check fails for its key.
                            if (cacheItem.isCached() && !(canReadExtStorage && radio.isCached(key))) {
                                radio.audioCacheService.setFlag(key, false);
                                requestRefresh = true;
                            }
                            CacheState state = cacheItem.getStatus();
                            // Queued items start downloading only when storage is writable and the
                            // item is downloadable; a queued item has no download running yet.
                            if (canWriteExtStorage && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    radio.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(radioIsPlayingPlaylist && itemIsActiveItem)) {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                requestRefresh = true;
                            }
                        }
                        // This runs whether or not the cache service holds an entry for the key.
                        // While an item plays, the result is true on every run, so the list
                        // redraws each time. An item that is neither playing nor paused keeps its
                        // status.
                        if (radioIsPlayingPlaylist && itemIsActiveItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    requestRefresh = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    requestRefresh = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                requestRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the stale-flag check runs, and statuses and queued
                // downloads are left alone.
                int itemCount = radio.playlist.size();
                requestRefresh = false;
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.containsItem(key) && radio.audioCacheService.getItem(key).isCached()
                                && !(canReadExtStorage && radio.isCached(key))) {
                            radio.audioCacheService.setFlag(key, false);
                            requestRefresh = true;
                        }
                    }
                }
            }
        } else {
            requestRefresh = false;
        }
        // The result is boxed because the raw AsyncTask passes results as Object, and
        // onPostExecute unboxes it.
        return new Boolean(requestRefresh);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The list redraws only when something changed, the task was not cancelled and an adapter
        // is set.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
