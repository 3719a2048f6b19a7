/*
 * An immutable snapshot of a stream server's listener counts, status, bitrate and current song,
 * with every field set only by the constructor. The shared EMPTY instance stands for no data.
 * Callers such as ItemInfoCallback test for it with == because the class defines no equals.
 */
package com.mivorio.dev283381.app341670;

/**
 * Statistics of a live stream's server, as its status page reports them.
 */
final class MetadataInfo {

	/** The one instance that stands for "no statistics" */
	private static final MetadataInfo EMPTY = new MetadataInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * songTitle should be non-null, since ItemInfoCallback calls length() on it.
	 */
	MetadataInfo(final int currentListeners, final int status, final int peakListeners,
	             final int maxListeners, final int uniqueListeners, final int bitrate,
	             final String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * @return The shared instance that callers compare with {@code ==} to mean "no statistics"
	 */
	public static MetadataInfo empty() {
		return EMPTY;
	}

	/**
	 * @return The stream status: 0 offline, anything else online
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return The listeners connected now
	 */
	public int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * @return The most listeners connected at once
	 */
	public int getPeakListeners() {
		return peakListeners;
	}

	/**
	 * @return The listener slots the server has
	 */
	public int getMaxListeners() {
		return maxListeners;
	}

	/**
	 * @return The distinct listeners seen
	 */
	public int getUniqueListeners() {
		return uniqueListeners;
	}

	/**
	 * @return The stream's bitrate in kbit/s
	 */
	public int getBitrate() {
		return bitrate;
	}

	/**
	 * @return The title of the song playing, "" when none
	 */
	public String getSongTitle() {
		return songTitle;
	}
}
