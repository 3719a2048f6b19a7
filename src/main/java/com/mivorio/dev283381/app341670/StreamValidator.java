/*
 * A stateless helper: it joins the URL and every header value into one lower-cased text, then
 * checks each filter against it.
 */
package com.mivorio.dev283381.app341670;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Matches a stream connection against filter texts.
 */
final class StreamValidator {

	private StreamValidator() {
	}

	/**
	 * Tells whether any filter text occurs, ignoring case, in the connection's URL (which holds its
	 * host and path) or one of its response header values.
	 *
	 * @param connection The connected stream
	 * @param filters The filter texts
	 *
	 * @return True if a filter matches
	 */
	static boolean matches(final URLConnection connection, final List<String> filters) {
		final StringBuilder text = new StringBuilder();
		// Header names are left out; only the URL and the values are joined, one per line.
		text.append(connection.getURL()).append('\n');
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			for (String value : header.getValue()) {
				text.append(value).append('\n');
			}
		}
		// Locale.ROOT keeps lower-casing the same whatever the device's locale is.
		final String haystack = text.toString().toLowerCase(Locale.ROOT);
		for (String filter : filters) {
			// An empty filter always matches, since every string contains ""; an empty list always
			// gives false.
			if (haystack.contains(filter.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}
}
