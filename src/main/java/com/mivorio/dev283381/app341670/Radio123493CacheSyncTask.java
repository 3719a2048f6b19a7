/*
 * Background pass that brings the cache service's per-item records in line with the files on
 * storage and with the player. Stale cached flags are cleared, queued items are downloaded, and
 * playing, streaming and paused statuses follow the current item. doInBackground reads radio's
 * playlist, services and storage state and returns a Boolean change flag. onPostExecute redraws
 * the list on the UI thread only when that flag is true.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio123493CacheSyncTask extends AsyncTask {
    /**
     * No constructor sets this field, so it must be assigned before the task runs.
     */
    Radio123493 radio;

    /**
     * Reconciles cache entries with the playlist and player off the UI thread. Returns true only
     * if some entry changed, so the list is redrawn only then.
     */
    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without both a playlist and the cache service there is nothing to reconcile, so no
        // change is reported.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            // Returning false here means onPostExecute never redraws when either is missing.
            return new Boolean(false);
        }
        // Storage state is read once per run. An entry marked cached whose file cannot be read has
        // its flag cleared.
        boolean extStorageReadable = FileUtils.isExternalStorageReadable();
        boolean extStorageWritable = FileUtils.isExternalStorageWritable();
        if (this.radio.audioService != null) {
            boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            // For a different playlist an empty item is used, so no entry counts as current.
            AudioItem audioItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int playlistCount = this.radio.playlist.size();
            // Cancellation is checked before each item. A cancelled run stops early, and
            // onPostExecute ignores its result.
            for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                AudioItem playlistItem = this.radio.playlist.getItem(i);
                if (playlistItem != null) {
                    String itemKey = playlistItem.getUri();
                    // With a different playlist, audioItem is the empty item, so this equality
                    // check is what makes no entry count as current.
                    boolean currentItem = playlistItem.equals(audioItem);
                    if (this.radio.audioCacheService.containsItem(itemKey)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(itemKey);
                        // Example: storage is readable but the file is missing, so the flag is
                        // cleared. Storage is unreadable, so every cached flag is cleared.
                        if (cacheItem.isCached() && !(extStorageReadable && this.radio.isTrackCached(itemKey))) {
                            this.radio.audioCacheService.setFlag(itemKey, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getStatus();
                        // A queued item is downloaded only when storage is writable and its file
                        // does not already exist.
                        if (extStorageWritable && state == CacheState.QUEUED) {
                            // Items that are not downloadable, and bundled assets, stay queued
                            // without a download.
                            if (playlistItem.isDownloadable() && !playlistItem.isAsset()) {
                                this.radio.audioCacheService.downloadFile(playlistItem.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !currentItem)) {
                            // A playing or streaming status on any item other than the current one
                            // is reset to stopped.
                            this.radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's status follows the live player. When the player is
                    // neither playing nor paused, the stored status is left alone.
                    if (samePlaylist && currentItem) {
                        // isPlaying is checked before isStreaming, so a playing stream is stored
                        // as STREAMING, not PLAYING.
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without the player, only the cached flags are checked against readable storage.
            int playlistCount = this.radio.playlist.size();
            for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                AudioItem playlistItem = this.radio.playlist.getItem(i);
                if (playlistItem != null) {
                    String itemKey = playlistItem.getUri();
                    if (this.radio.audioCacheService.containsItem(itemKey) && this.radio.audioCacheService.getItem(itemKey).isCached() && !(extStorageReadable && this.radio.isTrackCached(itemKey))) {
                        this.radio.audioCacheService.setFlag(itemKey, false);
                        changed = true;
                    }
                }
            }
        }
        // Stays false unless some flag or status was actually written in the loops above.
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread. It notifies the adapter only when the task was not cancelled and
     * something changed.
     */
    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground always returning a Boolean, never null.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
