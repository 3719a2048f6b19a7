package com.mivorio.dev283381.app341670;

/**
 * Interface definition for a callback to be invoked when stream metadata is updated.
 */
public interface MetadataListener {

	/**
	 * Called with empty strings for values the stream did not provide.
	 */
	void onMetadata(final String streamTitle,
	                final String stationName);
}
