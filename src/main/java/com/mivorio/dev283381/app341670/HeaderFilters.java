/*
 * Arrays.asList gives a fixed-size list, so entries cannot be added or removed at run time; the
 * private constructor blocks instances.
 */
package com.mivorio.dev283381.app341670;

import java.util.Arrays;
import java.util.List;

/**
 * Response header values that mark a playlist file rather than a stream, so no metadata follows.
 */
final class HeaderFilters {

	/** Parts of content types: M3U and HLS playlists, PLS playlists */
	static final List<String> entries = Arrays.asList("mpegurl", "audio/x-scpls");

	private HeaderFilters() {
	}
}
