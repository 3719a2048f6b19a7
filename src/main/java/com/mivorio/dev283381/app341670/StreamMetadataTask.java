package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stream metadata retrieval task
 */
final class StreamMetadataTask
	extends AsyncTask<String, Void, StreamMetadata> {

	/** True once the stream was found to carry no readable metadata */
	private boolean noMetadata;

	/**
	 * Receives results; null once cleared or after cancellation.
	 */
	private MetadataListener listener;

	/** The stream source URL */
	private String url;

	/** The time at which connection to stream was attempted */
	private long connectTime;

	/** The time at which reading of the stream data started */
	private long streamStartTime;

	/** The time limit for scanning the stream headers, in milliseconds */
	private long timeoutMillis;

	/**
	 * Constructor
	 *
	 * @param listener The listener to send metadata results to
	 * @param timeoutMillis The time limit for scanning the stream headers, in milliseconds
	 */
	public StreamMetadataTask(final MetadataListener listener,
	                          final long timeoutMillis) {

		this.noMetadata = false;
		this.listener = listener;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Searches stream for metadata, returning an object holding the findings
	 *
	 * @param params Index 0 holds the URL to the stream source
	 *
	 * @return An object holding the outcome of the search
	 */
	private StreamMetadata fetchMetadata(final String... params) {

		final StreamMetadata results = new StreamMetadata();
		InputStream stream = null;

		// URL and I/O failures end the scan quietly; results keep the empty defaults or whatever
		// was found before the failure.
		try {
			url = params[0];
			connectTime = System.currentTimeMillis();
			final URL streamUrl = new URL(url);

			final URLConnection connection = streamUrl.openConnection();

			final String metadataFlag = "Icy-MetaData";
			// This ICY request header asks the server to interleave metadata blocks with the audio
			// and to announce their interval.
			connection.setRequestProperty(metadataFlag, "1");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Accept", "*/*");
			connection.connect();

			stream = new BufferedInputStream(connection.getInputStream());

			final String nameKey = "icy-name";
			// Header names are matched ignoring case, as HTTP defines them.
			if (connection.getHeaderField(nameKey) != null) {
				results.stationName = connection.getHeaderField(nameKey);
			}
			int metaDataOffset;
			final String metadataKey = "icy-metaint";
			// With no interval header, scanning is skipped if any host, header, path or URL filter
			// matches the connection.
			if (connection.getHeaderField(metadataKey) == null) {
				final int size = HostFilters.entries.size() +
				                 HeaderFilters.entries.size() +
				                 PathFilters.entries.size() +
				                 UrlFilters.entries.size();
				final List<String> filters = new ArrayList<>(size);
				filters.addAll(HostFilters.entries);
				filters.addAll(HeaderFilters.entries);
				filters.addAll(PathFilters.entries);
				filters.addAll(UrlFilters.entries);
				if (StreamValidator.matches(connection, filters)) {
					noMetadata = true;
					return results;
				}
				// Look for the metadata interval in a header block sent within the stream
				final int maxAttempts = 32768;
				final int maxMetadataSize = 4096;
				final LineBuffer headerText = new LineBuffer(maxMetadataSize);
				int data;
				int loops = 0;
				final long headerStartTime = System.currentTimeMillis();
				while ((data = stream.read()) != -1) {
					headerText.append((char) data);
					// The in-stream header block ends at the first empty line.
					if (headerText.endsWith("\r\n\r\n")) {
						break;
					} else if (isCancelled()) {
						return results;
					} else if (loops++ > maxAttempts) {
						loops = 0;
						final long duration = System.currentTimeMillis() - headerStartTime;
						if (duration < 0 || duration >= timeoutMillis) {
							noMetadata = true;
							return results;
						}
					}
				}
				// The field needs a CRLF on both sides, and (.*) stops before the closing CR.
				final String regex = "\\r\\n(icy-metaint):\\s*(.*)\\r\\n";
				final Pattern pattern = Pattern.compile(regex);
				final Matcher matcher = pattern.matcher(headerText.toString());
				if (matcher.find()) {
					metaDataOffset = Integer.parseInt(matcher.group(2));
				} else {
					metaDataOffset = -1;
				}
			} else {
				metaDataOffset = Integer.parseInt(connection.getHeaderField(metadataKey));
			}

			// -1 means no interval was found.
			if (-1 == metaDataOffset) {
				noMetadata = true;
				return results;
			}
			streamStartTime = System.currentTimeMillis();
			// 255 * 16 = 4080 is the largest possible block, since the length byte is at most 255.
			final StringBuilder buffer = new StringBuilder(255 * 16);
			int data;
			// j counts body bytes after any headers; byte metaDataOffset + 1 is the length byte
			// and the text follows it.
			int j = 0;
			int len = 255 * 16;
			while ((data = stream.read()) != -1) {
				++j;
				// The byte after the audio block gives the metadata length in 16-byte units
				if (j == metaDataOffset + 1) {
					// e.g. a length byte of 2 gives 32 bytes; 0 means no text in this block and
					// ends the loop.
					len = data * 16;
				}
				if (j > metaDataOffset + 1 && j <= metaDataOffset + 1 + len) {
					// Blocks are zero-padded to a multiple of 16; the padding is dropped.
					if (data != 0) {
						buffer.append((char) data);
					}
				}
				if (j > metaDataOffset + len || isCancelled()) {
					break;
				}
			}
			final Map<String, String> tags = parseMetadata(buffer.toString());
			final String title = "StreamTitle";
			if (tags.containsKey(title)) {
				results.streamTitle = tags.get(title);
				results.streamTitle = results.streamTitle.trim();
			}
		} catch (MalformedURLException ignored) {

		} catch (IOException ignored) {

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * Parses metadata of the form key='value';key='value'
	 *
	 * @param rawMetadata The raw metadata text
	 *
	 * @return A hashmap containing the key-value pairs that make up the meta data
	 */
	private static Map<String, String> parseMetadata(final String rawMetadata) {
		final Map<String, String> metadata = new HashMap<>();
		final String[] metaDataPairs = rawMetadata.split(";");
		// Keys are letters only and values need single quotes; the greedy (.*) keeps inner quotes,
		// e.g. StreamTitle='It's' gives It's.
		final String keyValuePattern = "^([a-zA-Z]+)=\\'(.*)\\'$";
		final Pattern pattern = Pattern.compile(keyValuePattern);
		for (String metaDataPair : metaDataPairs) {
			final Matcher matcher = pattern.matcher(metaDataPair);
			if (matcher.find()) {
				metadata.put(matcher.group(1), matcher.group(2));
			}
		}
		return metadata;
	}

	/**
	 * Disassociates listener from task
	 */
	public final void clearListener() {
		listener = null;
	}

	/**
	 * Gets the stream source URL
	 *
	 * @return The stream URL
	 */
	public final String getUrl() {
		// Never null; empty before the task runs or after cancellation.
		return this.url != null ? this.url : "";
	}

	/**
	 * Invoked to initiate work of task on a background thread
	 *
	 * @param params Index 0 holds the URL to the stream source
	 *
	 * @return An object holding the results of the search for metadata
	 */
	@Override
	protected final StreamMetadata doInBackground(final String... params) {
		return fetchMetadata(params);
	}

	/**
	 * Prepares task for cancellation
	 */
	@Override
	protected final void onCancelled() {

		// Clearing the listener keeps a cancelled task from calling back.
		listener = null;
		url = "";
		streamStartTime = 0;
	}

	/**
	 * Notifies listener with any metadata discovered through search
	 *
	 * @param results The results of the metadata scan, containing the metadata
	 *                sought or null.
	 */
	@Override
	protected final void onPostExecute(final StreamMetadata results) {
		// The listener is rechecked here because clearListener may have detached it while the task
		// ran.
		if (!this.isCancelled() && this.listener != null) {
			if (results != null) {
				listener.onMetadata(results.streamTitle, results.stationName);
			} else {
				listener.onMetadata("", "");
			}
		}
	}
}
