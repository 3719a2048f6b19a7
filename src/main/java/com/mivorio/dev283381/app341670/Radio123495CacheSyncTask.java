/*
 * Reconciles the cache service's records with the activity's playlist and the audio service's
 * state, off the main thread. For each playlist item known to the cache, it clears the cached flag
 * when the file can no longer be read and restarts queued downloads when storage is writable. It
 * also marks items that are no longer current as STOPPED, then gives the current item STREAMING,
 * PLAYING or PAUSED. The result says whether anything changed, and onPostExecute redraws the list
 * only then.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio123495CacheSyncTask
    extends AsyncTask{
    Radio123495CacheSyncTask() {
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // changes becomes true on every setFlag or setStatus call, even when the status written
        // equals the old one.
        boolean changes = false;

        if (radio.playlist != null && radio.cacheService != null) {
            // Storage readability and writability are checked once per run, not once per item.
            boolean cacheReadable = FileUtils.isExternalStorageReadable();
            boolean cacheWriteable = FileUtils.isExternalStorageWritable();
            
            if (radio.audioService != null) {
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // playingItem is only used for the equality test below. Both uses of thisItem also
                // depend on samePlaylist, so thisItem only matters when the service is on this
                // playlist.
                AudioItem playingItem = (samePlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();
                
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked before every item, so a cancelled run stops between
                    // items and keeps whatever cache changes it already made.
                    if (isCancelled())
                        break;
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null)
                        continue;
                    
                    String fileName = item.getUri();
                    boolean thisItem = item.equals(playingItem);
                    
                    if (radio.cacheService.containsItem(fileName)) {
                        CacheItem cachedInfo = radio.cacheService.getItem(fileName);
                    
                        // Verify availability of locally cached files
                        if (cachedInfo.isCached()) {
                            // Without readable storage, every cached entry is treated as missing
                            // and its flag is cleared.
                            boolean fileAvailable = cacheReadable ? radio.isCached(fileName) : false;
                            if (!fileAvailable) {
                                radio.cacheService.setFlag(fileName, false);
                                changes = true;
                            }
                        }
                    
                        // Restart queued file download
                        CacheState status = cachedInfo.getStatus();

                        // A queued download restarts only when storage is writable and the item is
                        // downloadable and not an asset.
                        if (cacheWriteable && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.isAsset()) {
                                radio.cacheService.downloadFile(item.getUri(), false, false);
                            }
                        }
                        // Stop old items
                        else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)) {
                            if (!samePlaylist || !thisItem) {
                                radio.cacheService.setStatus(fileName, CacheState.STOPPED);
                                changes = true;
                            }
                        }
                    }
                    
                    // This block does not require containsItem, so setStatus is called for the
                    // current item even if the cache had no record of it. When the player is
                    // neither playing nor paused, nothing is written.
                    if (samePlaylist && thisItem){
                        if (radio.audioService.isPlaying()) {
                            // Streaming is told apart from local playback only while playing; a
                            // paused item becomes PAUSED either way.
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(fileName, CacheState.STREAMING);
                                changes = true;
                            } else {
                                radio.cacheService.setStatus(fileName, CacheState.PLAYING);
                                changes = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(fileName, CacheState.PAUSED);
                            changes = true;
                        }
                    }
                }
            }
            else {
                // With no audio service, only the cached-file check runs, so existing statuses are
                // left as they are.
                int count = radio.playlist.size();
                
                for (int i = 0; i < count; i++) {
                    if (isCancelled())
                        break;
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null)
                        continue;
                    
                    String fileName = item.getUri();

                    if (radio.cacheService.containsItem(fileName)) {
                        CacheItem cachedInfo = radio.cacheService.getItem(fileName);
                    
                        // Verify availability of locally cached files
                        if (cachedInfo.isCached()) {
                            boolean fileAvailable = cacheReadable ? radio.isCached(fileName) : false;
                            if (!fileAvailable) {
                                radio.cacheService.setFlag(fileName, false);
                                changes = true;
                            }
                        }
                    }
                }
            }
        }
        
        return new Boolean(changes);
    }
    
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast unboxes the Boolean from doInBackground, which always returns a non-null value.
        boolean displayRefresh = (Boolean)result;

        if (!isCancelled() && displayRefresh) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Not set by the constructor, yet doInBackground dereferences it without a check, so it must
     * be assigned before the task runs.
     */
    Radio123495 radio;
}
