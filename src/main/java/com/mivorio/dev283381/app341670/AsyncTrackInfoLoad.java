/*
 * Background task that fetches the SHOUTcast /7.html page for a stream URL and parses it into a
 * MetadataInfo for the listener. An unreachable server, a non-200 reply or a malformed body all
 * end in MetadataInfo.empty(), so the listener never receives null from this task.
 */
package com.mivorio.dev283381.app341670;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the statistics of a live stream's SHOUTcast server in the background and hands them to
 * a listener. Executed with the stream URL; the statistics come from the server's /7.html page,
 * whose body is "current listeners,status,peak,max,unique listeners,bitrate,song title".
 */
final class AsyncTrackInfoLoad extends TrackInfoTask {

	/** Connect and read time limit, in milliseconds */
	private static final int TIMEOUT_MILLIS = 10000;

	private final StreamStatsListener listener;

	/**
	 * @param listener Receives the statistics, or {@link MetadataInfo#empty()} when there are none
	 */
	AsyncTrackInfoLoad(final StreamStatsListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		try {
			final URL statusPage = new URL(new URL((String) params[0]), "/7.html");
			final HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// These servers answer the status page to browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				// Any status other than 200 is treated as having no statistics.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return MetadataInfo.empty();
				}
				final ByteArrayOutputStream body = new ByteArrayOutputStream();
				final InputStream in = connection.getInputStream();
				final byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				// ISO-8859-1 maps every byte to one character, so decoding the body never fails.
				return parse(body.toString("ISO-8859-1"));
			} finally {
				// Disconnects on every path, including the early return and exceptions.
				connection.disconnect();
			}
		} catch (IOException | RuntimeException unreachable) {
			// Bad URLs, timeouts and read errors all become the empty result.
			return MetadataInfo.empty();
		}
	}

	/**
	 * Parses the status page; the song title is the rest of the line, commas included.
	 * A body that is not seven comma separated fields with six numbers gives empty().
	 */
	private static MetadataInfo parse(final String page) {
		// Tags are stripped before splitting: "<body>5,1,10,100,4,128,A, B</body>" gives six
		// numbers and the title "A, B", because the limit of 7 keeps later commas in the title.
		final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// Fewer than seven fields means the page is not a status line.
		if (fields.length < 7) {
			return MetadataInfo.empty();
		}
		try {
			// The six numbers are passed in page order, each trimmed of spaces.
			return new MetadataInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
			                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
			                        Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
			                        fields[6]);
		} catch (NumberFormatException notStatus) {
			return MetadataInfo.empty();
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		listener.onMetadataReceived((MetadataInfo) result);
	}
}
