/*
 * Reconciles the cache service's per-item records with the activity's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if anything changed. doInBackground
 * walks the playlist and clears cached flags whose files are unreadable or not found locally. It
 * also starts queued downloads and, when the audio service is bound, resets play states so that
 * only the service's current item can be marked PLAYING, STREAMING or PAUSED. It returns a Boolean
 * that onPostExecute reads.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio123500CacheSyncTask extends AsyncTask {
    /**
     * Not assigned in this class; it must hold the activity before execute, since doInBackground
     * dereferences it with no null check.
     */
    Radio123500 radio;
    
    
    @Override
    protected final void onCancelled() {
        // ignore
    }
    
    
    @Override
    protected final Object doInBackground(Object... params) {
        boolean modified = false;
        
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and the adapter is left alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return modified;
        }
        
        boolean readable = FileUtils.isExternalStorageReadable();
        boolean writable = FileUtils.isExternalStorageWritable();
        if (radio.audioService != null) {
            boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When the service plays another playlist, current is the empty item, so isCurrent is
            // false for every entry in this walk.
            AudioItem current = (isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());
            int count = radio.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the walk between entries.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    boolean isCurrent = item.equals(current);
                    if (radio.audioCacheService.containsItem(id)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(id);
                        if (cacheItem.isCached()) {
                            // A cached flag survives only while storage is readable and
                            // isCachedLocally holds for the id.
                            boolean removeCache = (!readable || !radio.isCachedLocally(id));
                            if (removeCache) {
                                radio.audioCacheService.setFlag(id, false);
                                modified = true;
                            }
                        }
                        CacheState state = cacheItem.getStatus();
                        // Any state other than QUEUED, or QUEUED while storage is not writable,
                        // falls through to the reset branch below.
                        if (writable && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.isAsset()) {
                                radio.audioCacheService.downloadFile(item.getUri(), false, false);
                            }
                        } else {
                            boolean reset = (state == CacheState.PLAYING || state == CacheState.STREAMING);
                            // For example, an entry left STREAMING that is not the current item of
                            // the service's playlist becomes STOPPED.
                            if (reset && (!isCurrentPlaylist || !isCurrent)) {
                                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                    }
                    // The current item's status is written even when the cache service had no
                    // record for it.
                    if (isCurrentPlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                modified = true;
                            } else {
                                radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                modified = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
            }
        } else {
            // Without a bound audio service, play states stay as they are and only cached flags
            // are checked.
            int count = radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    if (radio.audioCacheService.containsItem(id)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(id);
                        if (cacheItem.isCached()) {
                            boolean removeCache = !readable || !radio.isCachedLocally(id);
                            if (removeCache) {
                                radio.audioCacheService.setFlag(id, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }
        
        return modified;
    }
    
    
    @Override
    protected final void onPostExecute(Object result) {
        // The Boolean was autoboxed by doInBackground; the adapter is notified only for a true
        // result on a task that was not cancelled.
        Boolean modified = (Boolean) result;
        if (!isCancelled() && modified) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
