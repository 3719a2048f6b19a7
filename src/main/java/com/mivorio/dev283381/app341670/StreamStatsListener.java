package com.mivorio.dev283381.app341670;

/**
 * Callback of the live stream status loader, run on the UI thread.
 */
interface StreamStatsListener {

	/**
	 * Called with the statistics the stream's server reported.
	 *
	 * @param info The statistics, or {@link MetadataInfo#empty()} when there are none
	 */
	void onMetadataReceived(MetadataInfo info);
}
