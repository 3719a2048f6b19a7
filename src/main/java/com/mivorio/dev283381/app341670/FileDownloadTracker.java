package com.mivorio.dev283381.app341670;

/**
 * Passes download progress updates to the downloader
 */
final class FileDownloadTracker
	implements ProgressListener {

	/** The downloader that owns this tracker */
	final FileDownloader downloader;

	/** Indicates whether the downloader has been stopped */
	volatile boolean stopped;

	/** The URL of the downloaded file */
	private String path;

	/** The number of bytes processed so far */
	private long bytesWritten;

	/**
	 * Constructor
	 *
	 * @param downloader The downloader to notify of progress updates
	 * @param path The URL of the download file
	 */
	FileDownloadTracker(final FileDownloader downloader,
	                    final String path) {

		this.downloader = downloader;
		this.path = path;
	}

	/**
	 * Notifies the downloader of the progress, unless the task has been stopped
	 *
	 * @param totalBytes The total number of bytes downloaded so far
	 *
	 * @return Whether the task should be stopped
	 */
	@Override
	public final boolean checkProgress(final long totalBytes) {

		// Once stopped, no further progress is reported to the downloader.
		if (!stopped) {
			downloader.reportProgress(this.path, totalBytes, bytesWritten);
		}
		// The stopped flag is returned every time, so the caller can end the transfer on its next
		// check.
		return stopped;
	}

	/**
	 * @param count The number of bytes processed
	 */
	@Override
	public final void addBytes(final long count) {
		// This total grows across calls and is never reset; it is reported separately from
		// totalBytes.
		bytesWritten += count;
	}
}
