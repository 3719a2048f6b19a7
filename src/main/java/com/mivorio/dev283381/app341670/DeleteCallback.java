/*
 * Carries the key and the path of one deletion so that its outcome can be written back to
 * AudioCacheService when it finishes.
 */
package com.mivorio.dev283381.app341670;

/**
 * Updates the cache entry of a deleted file and broadcasts the outcome.
 */
final class DeleteCallback {

	private final AudioCacheService service;
	private final String uri;
	private final String filePath;

	/**
	 * @param service The cache service that holds the entry
	 * @param uri The key of the entry
	 * @param filePath The path of the file deleted
	 */
	DeleteCallback(AudioCacheService service, String uri, String filePath) {
		this.service = service;
		this.uri = uri;
		this.filePath = filePath;
	}

	/**
	 * On success the entry is marked not cached and READY and DELETED is sent; on failure ERROR is
	 * sent with the message.
	 *
	 * @param ok Whether the file is gone
	 * @param error The message of the failure, or null
	 */
	void onDeleteFinished(boolean ok, String error) {
		if (ok) {
			// The flag is cleared before READY is set, so by the time the status changes the entry
			// already reads as not cached.
			service.setFlag(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, filePath);
		} else {
			// On failure the entry keeps its flag and status; only the message is broadcast.
			service.broadcastErrorMessage(uri, error);
		}
	}
}
