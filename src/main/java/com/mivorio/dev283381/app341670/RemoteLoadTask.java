/*
 * Runs a background lookup. doInBackground picks a MediaMetadataRetriever data source by URI form,
 * reads a TrackInfo from it and always releases the retriever. onPostExecute passes the result,
 * possibly null, to the listener.
 */
package com.mivorio.dev283381.app341670;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file given by URI (http(s), file:// or a plain path) in the
 * background and hands them to a listener.
 */
final class RemoteLoadTask extends TrackInfoTask {

	private final TrackInfoListener listener;

	/**
	 * @param listener Receives the tags, or null when they could not be read
	 */
	RemoteLoadTask(final TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		final String uri = (String) params[0];
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// HTTP sources use the overload that takes a headers map, here an empty one.
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else if (uri.startsWith("file://")) {
				retriever.setDataSource(uri.substring("file://".length()));
			} else {
				retriever.setDataSource(uri);
			}
			return TrackInfo.read(retriever);
		} catch (RuntimeException unreadable) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		listener.onTrackInfo((TrackInfo) result);
	}
}
