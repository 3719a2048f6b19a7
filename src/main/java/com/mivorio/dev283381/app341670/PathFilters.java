/*
 * Arrays.asList gives a fixed-size list of the two entries; the private constructor keeps the
 * class a plain holder.
 */
package com.mivorio.dev283381.app341670;

import java.util.Arrays;
import java.util.List;

/**
 * URL path parts of playlist files rather than streams, so no metadata follows.
 */
final class PathFilters {

	/** The path parts: M3U (also HLS .m3u8) and PLS playlists */
	static final List<String> entries = Arrays.asList(".m3u", ".pls");

	private PathFilters() {
	}
}
