/*
 * Background task that opens a MediaMetadataRetriever on an asset descriptor and reads a TrackInfo
 * from it. The result, or null, goes to the listener in onPostExecute. The descriptor passed as
 * the first parameter is always closed, so callers must not reuse it.
 */
package com.mivorio.dev283381.app341670;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset file in the background and hands them to a listener.
 * Executed with the asset's {@link AssetFileDescriptor}, which it closes.
 */
final class AssetLoadTask extends TrackInfoTask {

	private final TrackInfoListener listener;

	/**
	 * @param listener Receives the tags, or null when they could not be read
	 */
	AssetLoadTask(final TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		final AssetFileDescriptor afd = (AssetFileDescriptor) params[0];
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// An asset descriptor can point inside the packaged app file, so the start offset and
			// length select just the asset's bytes.
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return TrackInfo.read(retriever);
		} catch (RuntimeException unreadable) {
			// Any RuntimeException from the data source or from TrackInfo.read becomes a null
			// result instead of ending the task.
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException ignored) {
			}
			try {
				// Closed after the retriever is released, on success and on failure alike.
				afd.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		listener.onTrackInfo((TrackInfo) result);
	}
}
