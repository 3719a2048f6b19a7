/*
 * Background pass over Radio123498's playlist that reconciles the cache service's per-item records
 * with storage and the player. For items with a record, it clears the cached flag when the file is
 * gone or storage is unreadable, starts queued downloads, and stops stale PLAYING or STREAMING
 * marks. The current item of a playing or paused service gets its state set. Without a service,
 * only the cached flags are checked.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cached flags and play states for the playlist; a true result refreshes the list.
 */
final class Radio123498CacheSyncTask extends AsyncTask<Object, Void, Object> {
	/**
	 * This must be set before the task runs, because doInBackground dereferences it at once from
	 * the background thread.
	 */
	Radio123498 radio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			// Storage state is sampled once per run.
			boolean storageReadable = FileUtils.isExternalStorageReadable();
			boolean storageWriteable = FileUtils.isExternalStorageWritable();

			if (radio.audioService != null) {
				boolean samePlaylist = radio.playlist
						.isSamePlaylist(radio.audioService.getPlaylist());

				AudioItem currentItem = null;
				if (samePlaylist) {
					currentItem = radio.audioService.getCurrentItem();
				} else {
					// The empty item matches nothing, so states set by another playlist are
					// stopped.
					currentItem = AudioItem.empty();
				}

				int playlistSize = radio.playlist.size();

				// isCancelled is checked on each step, so a cancel stops the pass between items
				// while the changes already made remain.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					// Items are keyed in the cache service by their URI string.
					String hashKey = item.getUri();
					boolean isCurrent = item.equals(currentItem);

					if (radio.audioCacheService.containsItem(hashKey)) {
						CacheItem cacheItem = radio.audioCacheService
								.getItem(hashKey);
						// A missing file or unreadable storage marks the entry uncached.
						if (cacheItem.isCached()) {
							if (!storageReadable
									|| !radio.isCached(hashKey)) {
								radio.audioCacheService.setFlag(hashKey, false);
								changed = true;
							}
						}

						CacheState cacheState = cacheItem.getStatus();
						// Queued cacheable items download only on writable storage with a source
						// that is not local.
						if (storageWriteable && cacheState == CacheState.QUEUED) {
							if (item.isDownloadable()) {
								if (!item.isAsset()) {
									// Both flags are passed as false. Starting a download does not
									// set changed, and the call repeats on each pass while the
									// record stays QUEUED.
									radio.audioCacheService.downloadFile(item.getUri(), false,
											false);
								}
							}
						} else if (cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING) {
							// Stale PLAYING or STREAMING marks become STOPPED.
							if (!samePlaylist || !isCurrent) {
								radio.audioCacheService.setStatus(hashKey,
										CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// The current item's state follows the player, so changed stays true while it
					// plays or pauses.
					if (samePlaylist && isCurrent) {
						// This runs even when containsItem rejected the key, so the current item's
						// status is set whether or not it had a record.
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

		// Skips the refresh after cancellation.
		if (!isCancelled()) {
			// A false result leaves the list untouched.
			if (changed) {
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
