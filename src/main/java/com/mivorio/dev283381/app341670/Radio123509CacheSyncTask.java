/*
 * Walks the Radio123509 playlist in the background. For each item it brings the record in the
 * cache service into line with what is on storage and, when a player is bound, with what that
 * player is doing. It reads playlist, cacheService and audioService through the radio field, so
 * that field must be set before the task runs. Records are changed in place through cacheService;
 * the list adapter is only notified afterwards, on the UI thread.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches each playlist item's cache entry to storage and player state. The
 * result tells the UI thread whether to redraw the list.
 */
final class Radio123509CacheSyncTask extends AsyncTask {

	@Override
	protected final Object doInBackground(Object[] params) {
		// Becomes true once any cache entry changes and is never reset to false.
		boolean shouldRefresh = false;
		
		// Without a playlist or a cache service, the pass does nothing and returns false.
		if (this.radio.playlist != null && 
				this.radio.cacheService != null) {
			// Storage readability and writability are read once per pass, so a change partway
			// through is not seen until the next run.
			boolean externalReadable = 
					FileUtils.isExternalStorageReadable();
			boolean externalWriteable = 
					FileUtils.isExternalStorageWritable();
			
			// With a bound player, entries are also compared against what is playing now.
			if (this.radio.audioService != null) {
				boolean playlistActive = 
						this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				// When the player holds a different playlist, an empty item is used, so no entry
				// here counts as current.
				AudioItem currentItem = 
						(playlistActive ? 
						this.radio.audioService.getCurrentItem() : 
						AudioItem.empty());
				int count = this.radio.playlist.size();
				
				// Cancellation is checked per item, so a cancelled pass can leave later items
				// unchanged.
				for (int index = 0; 
						index < count && 
						!isCancelled(); ++index) {
					AudioItem item = 
							this.radio.playlist.getItem(index);
					
					// Null items are skipped without touching any record.
					if (item != null) {
						String url = item.getUri();
						// Matching uses AudioItem.equals, so any item equal to the current one
						// elsewhere in the list is also treated as current.
						boolean isCurrent = item.equals(currentItem);
						boolean inCache = 
								this.radio.cacheService.containsItem(url);
						
						if (inCache) {
							// Called only after containsItem returned true, so a record is
							// expected here.
							CacheItem cacheItem = 
									this.radio.cacheService.getItem(url);	
							
							if (cacheItem.isCached()) {
								boolean onDisk = false;
								
								// A cached entry keeps its flag only when external storage is
								// readable and the item is pinned. Otherwise it is marked not
								// cached.
								if (externalReadable && 
										this.radio.isTrackCached(url)) {
									onDisk = true;
								}
								if (!onDisk) {
									// Clearing the flag counts as a change, so the list is redrawn
									// after the pass.
									this.radio.cacheService.setFlag(url, false);
									
									if (!shouldRefresh) {
										shouldRefresh = true;
									}
								}
							}
							CacheState cacheState = 
									cacheItem.getStatus();
							
							// Queued entries resume caching only on writable storage, and only for
							// cacheable items that are not local.
							if (externalWriteable && 
									cacheState == CacheState.QUEUED) {
								if (item.isDownloadable()) {
									if (!item.isAsset()) {
										this.radio.cacheService.downloadFile(item.getUri(), false, false);
									}
								}
							} else if ((cacheState == CacheState.PLAYING || 
									cacheState == CacheState.STREAMING) && 
									(!playlistActive || !isCurrent)) {
								// A PLAYING or STREAMING mark is reset to STOPPED when this item
								// is not the one the player holds.
								this.radio.cacheService.setStatus(url, CacheState.STOPPED);
								
								if (!shouldRefresh) {
									shouldRefresh = true;
								}
							}
						}
						// The current item's state is then taken from the player and overrides
						// what was written above. A player that is neither playing nor paused
						// leaves it unchanged.
						if (playlistActive && isCurrent) {
							// isStreaming chooses STREAMING over PLAYING for the same playing
							// item.
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.cacheService.setStatus(url, CacheState.STREAMING);
								} else {
									this.radio.cacheService.setStatus(url, CacheState.PLAYING);
								}
								if (!shouldRefresh) {
									shouldRefresh = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								// PAUSED is written only for the current item, so other items keep
								// whatever state the earlier checks left.
								this.radio.cacheService.setStatus(url, CacheState.PAUSED);
								
								if (!shouldRefresh) {
									shouldRefresh = true;
								}
							}
						}
					}
				}
			} else {
				// Without a player, only the cached flag is matched up. Play states are left as
				// they are.
				int count = this.radio.playlist.size();
					
				// Same per-item cancellation check as in the path with a player.
				for (int index = 0; 
						index < count && 
						!isCancelled(); ++index) {
					AudioItem item = 
							this.radio.playlist.getItem(index);
							
					if (item != null) {
						String url = item.getUri();
						
						if (this.radio.cacheService.containsItem(url)) {
							CacheItem cacheItem = 
									this.radio.cacheService.getItem(url);
								
							if (cacheItem.isCached()) {
								boolean onDisk = false;
								
								if (externalReadable && this.radio.isTrackCached(url)) {
									onDisk = true;
								}
								if (!onDisk) {
									this.radio.cacheService.setFlag(url, false);
								
									if (!shouldRefresh) {
										shouldRefresh = true;
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Boxed so it can pass through the raw AsyncTask's Object result. A cancelled pass still
		// returns whatever it changed so far.
		return new Boolean(shouldRefresh);
	}
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Always a Boolean here, since doInBackground returns one on every path.
		Boolean shouldRefresh = (Boolean)result;
		
		// A cancelled task, or a pass that changed nothing, leaves the list as it is.
		if (!isCancelled() && shouldRefresh) {
			BaseAdapter adapter = 
					(BaseAdapter)this.radio.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * No constructor sets it, so it must be assigned before execute; doInBackground dereferences
	 * it on every run.
	 */
	Radio123509 radio;
}
