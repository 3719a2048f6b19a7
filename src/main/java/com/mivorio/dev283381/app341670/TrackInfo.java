/*
 * Holds three tag strings fixed at construction; only read() creates instances.
 */
package com.mivorio.dev283381.app341670;

import android.media.MediaMetadataRetriever;

/**
 * The tags of an audio file that the track info dialog shows.
 */
final class TrackInfo {

	private final String artist;
	private final String album;
	private final String year;

	private TrackInfo(final String artist, final String album, final String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * Reads the tags of the file a retriever was given; absent tags become "".
	 * The year falls back to the date tag.
	 */
	static TrackInfo read(final MediaMetadataRetriever retriever) {
		String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		// When there is no year tag, the date tag's text is used exactly as it is, not cut down to
		// a year.
		if (year == null) {
			year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		}
		// Every value passes through orEmpty, so callers can show the getters' results without
		// null checks.
		return new TrackInfo(orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)),
		                     orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)),
		                     orEmpty(year));
	}

	private static String orEmpty(final String value) {
		// Maps null, which extractMetadata returns for an absent tag, to "".
		return value != null ? value : "";
	}

	/**
	 * @return The artist, "" when untagged
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * @return The album, "" when untagged
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * @return The year, "" when untagged
	 */
	public String getYear() {
		return year;
	}
}
