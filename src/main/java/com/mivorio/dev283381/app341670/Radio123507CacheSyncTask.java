/*
 * Brings the cached-state flags and playback statuses of the playlist's entries into line with
 * external storage and with the audio service, off the main thread. doInBackground makes one pass
 * over the playlist and writes to audioCacheService only where an entry is out of date. It returns
 * whether any write happened, and onPostExecute uses that to refresh the list adapter on the main
 * thread. If the audio service is missing, only the on-disk check runs.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio123507CacheSyncTask extends AsyncTask {
	Radio123507 radio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// changed becomes true on any write to audioCacheService. onPostExecute uses it to decide
		// whether the list is redrawn.
		boolean changed = false;
		// With no playlist or no cache service, nothing is checked and false is returned, so the
		// list is not redrawn.
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
			// Storage state is read once before the loop, so every item is judged against the same
			// snapshot.
			boolean storageReadable = FileUtils.isExternalStorageReadable();
			boolean storageWritable = FileUtils.isExternalStorageWritable();
			if (this.radio.audioService != null) {
				boolean samePlaylist = this.radio.playlist
						.isSamePlaylist(this.radio.audioService.getPlaylist());
				// When the service plays another playlist, currentItem is the placeholder from
				// AudioItem.empty(), and the loop compares each item against it.
				AudioItem currentItem = samePlaylist ? this.radio.audioService
						.getCurrentItem() : AudioItem.empty();
				int count = this.radio.playlist.size();
				// A cancel stops the loop between items, and the writes already made stay in
				// place.
				for (int i = 0; (i < count) && (!isCancelled()); i++) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean current = item.equals(currentItem);
						if (this.radio.audioCacheService.containsItem(key)) {
							CacheItem cacheItem = this.radio.audioCacheService
									.getItem(key);
							if (cacheItem.isCached()) {
								// When storage is unreadable, onDisk is false, so every cached
								// flag is cleared even if the file is still there.
								boolean onDisk = (storageReadable)
										&& (this.radio.isCached(key));
								if (!onDisk) {
									this.radio.audioCacheService
											.setFlag(key, false);
									changed = true;
								}
							}
							CacheState state = cacheItem.getStatus();
							// Queued entries restart their download only when storage is writable
							// and the item is not a bundled asset.
							if ((storageWritable) && (state == CacheState.QUEUED)) {
								if ((item.isDownloadable())
										&& (!item.isAsset())) {
									this.radio.audioCacheService.downloadFile(
											item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING)
									|| (state == CacheState.STREAMING)) {
								// A PLAYING or STREAMING entry that is not the service's current
								// item is set back to STOPPED.
								if ((!samePlaylist) || (!current)) {
									this.radio.audioCacheService.setStatus(key,
											CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs after the reset above, so the current item ends up with the
						// service's live state: STREAMING, PLAYING or PAUSED. A status is written
						// even for a key that containsItem did not report.
						if (samePlaylist) {
							if (current) {
								if (this.radio.audioService.isPlaying()) {
									if (this.radio.audioService.isStreaming()) {
										this.radio.audioCacheService.setStatus(key,
												CacheState.STREAMING);
										changed = true;
									} else {
										this.radio.audioCacheService.setStatus(key,
												CacheState.PLAYING);
										changed = true;
									}
								} else if (this.radio.audioService.isPaused()) {
									this.radio.audioCacheService.setStatus(key,
											CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
			} else {
				// Without an audio service, no status can be checked, so only stale cached flags
				// are cleared.
				int count = this.radio.playlist.size();
				for (int i = 0; (i < count) && (!isCancelled()); i++) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						if (this.radio.audioCacheService.containsItem(key)) {
							CacheItem cacheItem = this.radio.audioCacheService
									.getItem(key);
							if (cacheItem.isCached()) {
								boolean onDisk = (storageReadable)
										&& (this.radio.isCached(key));
								if (!onDisk) {
									this.radio.audioCacheService
											.setFlag(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		// The flag is boxed because this raw AsyncTask passes Object results, and onPostExecute
		// unboxes it.
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		boolean changed = ((Boolean) result).booleanValue();
		// A cancelled run never redraws, even if it changed entries before stopping.
		if ((!isCancelled()) && (changed)) {
			BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
