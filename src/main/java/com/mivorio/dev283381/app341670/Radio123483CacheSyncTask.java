package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// syncs caching states with the audio service and fixes any erroneous caching states
final class Radio123483CacheSyncTask extends AsyncTask<Void, AudioItem, Boolean> {
	
	/**
	 * Must be assigned before execute, because the constructor leaves it null and doInBackground
	 * reads it first.
	 */
	Radio123483 radio;
	
	Radio123483CacheSyncTask() {
		
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Without a playlist or a cache service there is nothing to sync, and false skips the list
		// refresh.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return new Boolean(false);
		}
		
		AudioItem item;
		String itemKey;
		CacheItem cacheItem;
		
		boolean updatedAny = false;
		
		// NOTE - this cycles through ALL items in the playlist
		
		boolean externalStorageReadable = FileUtils.isExternalStorageReadable();
		boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
		
		if (radio.audioService != null) {
			boolean isPlayingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			// When another playlist is playing, comparing against an empty item means no entry
			// counts as current.
			AudioItem nowPlaying = isPlayingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
			int playlistSize = radio.playlist.size();
			// called when the audio service is bound
			for (int i=0; i<playlistSize; i++) {
				// A cancelled run stops partway through, leaving later entries unchecked.
				if (isCancelled()) {
					break;
				}
				// get item details
				item = radio.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				itemKey = item.getUri();
				
				boolean isCurrentItem = item.equals(nowPlaying);
				
				// check cache item status
				if (radio.audioCacheService.containsItem(itemKey)) {
					cacheItem = radio.audioCacheService.getItem(itemKey);
					
					// check that the cached local file is still available
					if (cacheItem.isCached() && (!externalStorageReadable || !radio.isCached(itemKey))) {
						// When storage is unavailable, every cached entry is uncached; the local
						// file is checked only when storage is available.
						radio.audioCacheService.setFlag(itemKey, false);
						updatedAny = true;
					}
					
					CacheState  cacheState = cacheItem.getStatus();
					if (externalStorageWritable && cacheState == CacheState.QUEUED) {
						// check for stray queued items and remove them from the queue
						if (item.isDownloadable() && !item.isAsset()) {
							radio.audioCacheService.downloadFile(item.getUri(), false, false);
						}
					}
					else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// check for stale playing/streaming states
						if (!isPlayingThisPlaylist || !isCurrentItem) {
							radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
							updatedAny = true;
						}
					}
				}

				// This runs after the stale-state reset, so the current item ends up streaming,
				// playing or paused to match the service. updatedAny is set even if the state was
				// already the same. If the service is neither playing nor paused, the state is
				// left as is.
				if (isPlayingThisPlaylist && isCurrentItem) {
					// matches playing/paused state of service
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
							updatedAny = true;
						}
						else {
							radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
							updatedAny = true;
						}
					}
					else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
						updatedAny = true;
					}
				}
			}
				
		}
		else {
			// Without the audio service, only file availability is checked.
			int playlistSize = radio.playlist.size();
			// called when the audio service is not bound
			for (int i=0; i<playlistSize; i++) {
				if (isCancelled()) {
					break;
				}
				// get item details
				item = radio.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				itemKey = item.getUri();
				
				// check cache item status
				if (radio.audioCacheService.containsItem(itemKey)) {
					cacheItem = radio.audioCacheService.getItem(itemKey);
					
					// check that the cached local file is still available
					if (cacheItem.isCached() && (!externalStorageReadable || !radio.isCached(itemKey))) {
						radio.audioCacheService.setFlag(itemKey, false);
						updatedAny = true;
					}
				}
			}
		}
		
		return new Boolean(updatedAny);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!isCancelled()) {
			// The adapter is refreshed only if some cache state was set.
			if (result) {
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
	}

}
