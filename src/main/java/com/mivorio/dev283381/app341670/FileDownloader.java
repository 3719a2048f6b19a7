/*
 * Runs downloads as an IntentService, so start intents queue and one worker thread handles them in
 * turn. It checks the target, opens the URL, vets the status and media type, copies the body and
 * broadcasts the result. Cancels take another path: onStartCommand runs on the main thread, finds
 * the running download's tracker by source URI and sets its stopped field. The copy loop asks the
 * tracker after every chunk whether to stop. The trackers map is a ConcurrentHashMap because both
 * threads use it.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI into TO_PATH, one download at a time, and reports each step as a broadcast:
 * DOWNLOADING when the transfer starts, then DOWNLOADED, CANCELLED or ERROR. A CANCEL action with
 * FROM_URI stops the running download of that URI.
 */
public class FileDownloader extends IntentService {

	private static final String TAG = "FileDownloader";

	private static final String ACTION_CANCEL = "com.mivorio.dev283381.app341670.FileDownloader.action.CANCEL";

	/** The tracker of each running download, by URI */
	private final Map<String, FileDownloadTracker> trackers = new ConcurrentHashMap<String, FileDownloadTracker>();

	/**
	 * Creates the service
	 */
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A cancel is acted on at once, as the work queue is busy with the download it stops. It is
	 * still queued, so the service stops only after that download has ended.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");
			// A cancel for a URI that is only waiting in the queue finds no tracker and does
			// nothing, since a tracker is made only once its download is handled.
			FileDownloadTracker tracker = (fromUri != null) ? trackers.get(fromUri) : null;
			if (tracker != null) {
				tracker.stopped = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.TO_PATH");
		String accept = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ACCEPT_HEADER");
		boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev283381.app341670.extra.OVERWRITE", false);
		List<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev283381.app341670.extra.UNACCEPTABLE_MIME_TYPES");
		if (fromUri == null || toPath == null) {
			return;
		}

		// The tracker is registered before any check so a cancel can find it during the whole
		// handling; the finally block removes it on every exit, early returns included.
		FileDownloadTracker tracker = new FileDownloadTracker(this, fromUri);
		trackers.put(fromUri, tracker);
		File target = new File(toPath);
		URLConnection connection = null;
		try {
			// Without OVERWRITE an existing file is left alone, and the error goes out before any
			// connection is opened.
			if (!overwrite && target.exists()) {
				broadcastError(fromUri, "File exists: " + toPath);
				return;
			}
			connection = new URL(fromUri).openConnection();
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				// Only 2xx passes; a 404, for example, becomes ERROR with the message "HTTP 404".
				if (code < 200 || code > 299) {
					broadcastError(fromUri, "HTTP " + code);
					return;
				}
			}
			// The media type is compared without its parameters, e.g. "text/html; charset=utf-8".
			String type = connection.getContentType();
			// Lower-casing with Locale.ROOT means list entries must be lower case to match:
			// "Text/HTML; charset=UTF-8" becomes "text/html".
			String mediaType = (type != null) ? type.split(";")[0].trim().toLowerCase(Locale.ROOT) : "";
			if (unacceptable != null && unacceptable.contains(mediaType)) {
				broadcastError(fromUri, "Unacceptable content type: " + type);
				return;
			}

			// DOWNLOADING goes out only once every check has passed, and it carries TO_PATH.
			Intent downloading = reply("DOWNLOADING", fromUri);
			downloading.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", toPath);
			sendBroadcast(downloading);

			// A stopped copy leaves a partial file, so it is deleted before CANCELLED is sent; a
			// full copy reports DOWNLOADED with AUTOPLAY passed on from the request.
			if (copy(connection.getInputStream(), target, tracker)) {
				target.delete();
				sendBroadcast(reply("CANCELLED", fromUri));
			} else {
				Intent downloaded = reply("DOWNLOADED", fromUri);
				downloaded.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", toPath);
				downloaded.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", autoPlay);
				sendBroadcast(downloaded);
			}
		} catch (IOException e) {
			// Any I/O failure, a malformed URL included since MalformedURLException is an
			// IOException, deletes the target and sends the exception's toString as the message.
			target.delete();
			broadcastError(fromUri, e.toString());
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
			trackers.remove(fromUri);
		}
	}

	/**
	 * Copies the stream into the file, telling the tracker of each chunk
	 *
	 * @return Whether the tracker stopped the copy
	 */
	private boolean copy(InputStream in, File target, ProgressListener tracker) throws IOException {
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					// total is the running byte count given to checkProgress; a true result ends
					// the copy right after that chunk has been written.
					tracker.addBytes(count);
					if (tracker.checkProgress(total)) {
						return true;
					}
				}
				return false;
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Logs how far a download has come
	 *
	 * @param path The URL being downloaded
	 * @param totalBytes The number of bytes downloaded so far
	 * @param bytesWritten The number of bytes written to the file so far
	 */
	void reportProgress(String path, long totalBytes, long bytesWritten) {
		Log.d(TAG, path + ": " + bytesWritten + " of " + totalBytes + " bytes written");
	}

	/**
	 * Builds a FileDownloader broadcast for the URI
	 */
	private Intent reply(String result, String fromUri) {
		// The action is the shared prefix plus the result name, e.g. ending in "broadcast.ERROR",
		// which is what FileDownloaderReceiver compares against.
		Intent intent = new Intent("com.mivorio.dev283381.app341670.FileDownloader.broadcast." + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", fromUri);
		return intent;
	}

	/**
	 * Sends ERROR for the URI with its message
	 */
	private void broadcastError(String fromUri, String message) {
		Intent intent = reply("ERROR", fromUri);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
