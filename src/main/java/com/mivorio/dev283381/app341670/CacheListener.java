package com.mivorio.dev283381.app341670;

/**
 * Told of every status change of an entry of the audio cache.
 */
public interface CacheListener {

	/**
	 * Called after the status of an entry has been set
	 *
	 * @param item The key of the entry
	 * @param status The new status
	 */
	void onStatusChanged(String item, CacheState status);
}
