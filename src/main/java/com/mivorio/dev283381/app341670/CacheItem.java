/*
 * A mutable record of one cache entry. Its fields are package-private, so the cache code sets them
 * directly and the saver reads them; outside the package, only the status and the cached flag can
 * be read.
 */
package com.mivorio.dev283381.app341670;

/**
 * One entry of the audio cache: its state, whether its file is on disk, the file's path and the
 * saved play progress.
 */
public final class CacheItem {

	/** Shared item returned for keys that have no entry; it is never changed. */
	private static final CacheItem EMPTY = new CacheItem();

	/** State of the entry */
	CacheState status = CacheState.NONE;

	/** Whether the cached file is on disk */
	boolean cached;

	/** Path of the cached file, or "" */
	String filePath = "";

	/** Saved play progress */
	int progress;

	/**
	 * Gets the shared empty item: status NONE, not cached, no path, no progress.
	 *
	 * @return The empty item
	 */
	public static CacheItem empty() {
		// The same instance comes back on every call, so callers may compare against it but must
		// not write its fields.
		return EMPTY;
	}

	/**
	 * Gets the state of the entry
	 *
	 * @return The state
	 */
	public CacheState getStatus() {
		return status;
	}

	/**
	 * Gets whether the cached file is on disk
	 *
	 * @return true once the file is downloaded, until it is deleted
	 */
	public boolean isCached() {
		return cached;
	}
}
