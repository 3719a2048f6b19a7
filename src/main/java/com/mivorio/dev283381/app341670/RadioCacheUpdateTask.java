/*
 * Runs in the background to bring the cache service's per-item flags and statuses into line with
 * the playlist and the player, then refreshes the list when anything changed. For each playlist
 * item the cache service knows, a cached flag is cleared when storage is unreadable or
 * radio.isCached finds the item missing. With an audio service present, queued items are
 * downloaded, stale PLAYING or STREAMING statuses become STOPPED, and the current item takes its
 * status from the player. The field radio must be assigned before execute, since doInBackground
 * reads it at once.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheUpdateTask extends AsyncTask<Object, Void, Object> {
    Radio123496 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true once any setFlag or setStatus call is made; onPostExecute uses it to decide
        // whether to notify the adapter.
        boolean changed = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean storageReadable = FileUtils.isExternalStorageReadable();
            boolean storageWriteable = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {

                boolean samePlaylist = radio.playlist
						.isSamePlaylist(radio.audioService.getPlaylist());

                AudioItem currentItem = null;
                // When the service plays another playlist, the current item is AudioItem.empty(),
                // so no item here counts as current.
                if (samePlaylist) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int playlistSize = radio.playlist.size();

                // The loop checks isCancelled on each pass, so a cancelled task stops after the
                // current item.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {

                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String hashKey = item.getUri();
                    boolean isCurrent = item.equals(currentItem);

                    if (radio.audioCacheService.containsItem(hashKey)) {

                        CacheItem cacheItem = radio.audioCacheService
								.getItem(hashKey);
                        if (cacheItem.isCached()) {
                            // The flag is cleared when storage cannot be read, even if
                            // radio.isCached would find the item.
                            if (!storageReadable
									|| !radio.isCached(hashKey)) {
                                radio.audioCacheService.setFlag(hashKey, false);
                                changed = true;
                            }
                        }

                        CacheState cacheState = cacheItem.getStatus();
                        // A queued item is requested only if storage is writable, the item is
                        // cacheable and its source is not local.
                        if (storageWriteable && cacheState == CacheState.QUEUED) {

                            if (item.isDownloadable()) {
                                if (!item.isAsset()) {
                                    radio.audioCacheService.downloadFile(item.getUri(),
											false, false);
                                }
                            }
                        } else if (cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING) {
                            // For example, an item left PLAYING after playback moved to another
                            // track, or to another playlist, is set to STOPPED.
                            if (!samePlaylist || !isCurrent) {
                                radio.audioCacheService.setStatus(hashKey,
										CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // This runs even when the cache service has no entry for hashKey. A player
                    // that is neither playing nor paused leaves the status as it is.
                    if (samePlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(hashKey,
										CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setStatus(hashKey,
										CacheState.PLAYING);
                                changed = true;
                            }

                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(hashKey,
									CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service only the cached-flag check runs; no status is changed.
                int playlistSize = radio.playlist.size();

                for (int i = 0; i < playlistSize && !isCancelled(); i++) {

                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String hashKey = item.getUri();

                    if (radio.audioCacheService.containsItem(hashKey)) {

                        CacheItem cacheItem = radio.audioCacheService
								.getItem(hashKey);
                        if (cacheItem.isCached()) {
                            if (!storageReadable
									|| !radio.isCached(hashKey)) {

                                radio.audioCacheService.setFlag(hashKey, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;

        // A task cancelled before completion skips the refresh, even if changed is true.
        if (!isCancelled()) {

            if (changed) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
