package com.mivorio.dev283381.app341670;

/**
 * Callback of the file and asset track info loaders, run on the UI thread.
 */
interface TrackInfoListener {

	/**
	 * Called with the tags that were read.
	 *
	 * @param info The artist, album and year, or null when the file could not be read
	 */
	void onTrackInfo(TrackInfo info);
}
