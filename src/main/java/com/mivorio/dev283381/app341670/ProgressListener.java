package com.mivorio.dev283381.app341670;

/**
 * Follows a transfer: it is told of each chunk copied, and says after each whether to stop.
 */
interface ProgressListener {

	/**
	 * Called after each chunk
	 *
	 * @param totalBytes The total number of bytes transferred so far
	 *
	 * @return Whether the transfer should stop
	 */
	boolean checkProgress(long totalBytes);

	/**
	 * @param count The number of bytes in the chunk just copied
	 */
	void addBytes(long count);
}
