package com.mivorio.dev283381.app341670;

/**
 * State of one entry of the audio cache: its download progress, or the player state of the item
 * while it is being played.
 */
public enum CacheState {
	/** No entry, or nothing known about it */
	NONE,
	/** Idle: the file is cached, or it was found already deleted */
	READY,
	/** A download was requested and waits for the downloader */
	QUEUED,
	/** The downloader is transferring the file */
	DOWNLOADING,
	/** The file has been downloaded into the cache */
	DOWNLOADED,
	/** The download was cancelled */
	CANCELLED,
	/** The download failed */
	ERROR,
	/** The player is playing the item from a file */
	PLAYING,
	/** The player is streaming the item */
	STREAMING,
	/** The player is paused on the item */
	PAUSED,
	/** The player stopped playing the item */
	STOPPED
}
