/*
 * AsyncTask that walks Radio123490's playlist off the UI thread and reconciles each item's cache
 * entry with storage and with the player. A cached flag is cleared when the file is gone or
 * storage is unreadable. Stale PLAYING or STREAMING statuses become STOPPED, the current item
 * takes the player's live status, and QUEUED downloadable items start downloading. onPostExecute
 * redraws the list when the pass changed something and was not cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns cache flags and statuses with the playlist, storage and player
 * state. The radio field must be set before execute. The result is true only if some flag or
 * status changed.
 */
final class Radio123490CacheSyncTask extends AsyncTask<Object, Object, Object> {
    Radio123490 radio;

    @Override
    protected Object doInBackground(Object... params) {
        boolean result = false;
        // Without a playlist or cache service, nothing is checked and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is sampled once per pass, so a change during the loop is seen only on
            // the next run.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // playlistMatch and currentItem are also fixed for the whole pass, so a track
                // change mid-loop shows up only on the next run.
                boolean playlistMatch = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // If the player holds a different playlist, no item counts as current, so every
                // PLAYING or STREAMING entry becomes STOPPED.
                AudioItem currentItem = playlistMatch ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                for (int index = 0; index < count; ++index) {
                    // Checked once per item. A cancel ends the pass part way and skips the list
                    // refresh.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String address = item.getUri();
                        boolean currentMatch = item.equals(currentItem);
                        if (radio.audioCacheService.containsItem(address)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(address);
                            if (cacheItem.isCached()) {
                                // Unreadable storage counts as a missing file, so the flag is
                                // cleared.
                                boolean missingFile = !readable || !radio.isCached(address);
                                // Example: storage is readable but isCached returns false.
                                // missingFile is then true, so the flag goes false and result
                                // becomes true.
                                if (missingFile) {
                                    radio.audioCacheService.setFlag(address, false);
                                    result = true;
                                }
                            }
                            CacheState state = cacheItem.getStatus();
                            // Only a QUEUED entry on writable storage may start a download.
                            // Starting one does not set the result.
                            if (!writable || state != CacheState.QUEUED) {
                                // Example: a STREAMING entry for an item that is not current
                                // becomes STOPPED and sets result. A QUEUED entry on unwritable
                                // storage lands here and is left untouched.
                                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!playlistMatch || !currentMatch) {
                                        radio.audioCacheService.setStatus(address, CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            } else if (item.isDownloadable()) {
                                if (!item.isAsset()) {
                                    // Example: a QUEUED, downloadable, non-asset item on writable
                                    // storage starts downloadFile(uri, false, false), while its
                                    // status and the result stay as they were.
                                    radio.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            }
                        }
                        // Runs after the STOPPED step, so a playing or paused current item ends
                        // with its live status. Otherwise its status is left as it is.
                        if (playlistMatch && currentMatch) {
                            // This step also runs for an item that has no entry in the cache
                            // service. Example: the current item was STREAMING and the player is
                            // paused. The step above skips it, and this one sets PAUSED.
                            if (radio.audioService.isPlaying()) {
                                CacheState newState = radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
                                radio.audioCacheService.setStatus(address, newState);
                                result = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(address, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player service, only the flag check runs. Statuses and downloads are
                // left alone.
                int count = radio.playlist.size();
                for (int index = 0; index < count; ++index) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String address = item.getUri();
                        if (radio.audioCacheService.containsItem(address)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(address);
                            if (cacheItem.isCached()) {
                                // Same test as in the player branch: unreadable storage or a
                                // missing file clears the flag.
                                boolean fileExists = readable && radio.isCached(address);
                                if (!fileExists) {
                                    radio.audioCacheService.setFlag(address, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // onPostExecute unboxes this Boolean.
        return new Boolean(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean bResult = ((Boolean) result).booleanValue();
        // Runs on the UI thread, and the adapter is notified only when both conditions hold.
        if (!isCancelled() && bResult) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing extra happens on cancel, so a cancelled pass never refreshes the list.
     */
    @Override
    protected void onCancelled() {
    }
}
