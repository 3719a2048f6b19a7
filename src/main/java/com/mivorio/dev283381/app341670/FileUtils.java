package com.mivorio.dev283381.app341670;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to simplify working with files and directories
 */
public final class FileUtils {

	/**
	 * Reads a file into memory, stopping once at least maxBytes have been read
	 *
	 * @param filePath The path of the file to read
	 * @param maxBytes The number of bytes after which reading stops, or 0 or less for no limit
	 *
	 * @return A stream over the bytes read, or null if no path is given
	 */
	static ByteArrayInputStream openLimitedStream(final String filePath,
	                                              final int maxBytes) {
		try {
			// A null path yields null, not an empty stream.
			if (filePath == null) {
				return null;
			}
			final FileInputStream in = new FileInputStream(filePath);
			try {
				return new ByteArrayInputStream(readStream(in, maxBytes));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// IOException, such as a missing file, is rethrown as is without being declared, so
			// callers get no compile-time warning.
			throw FileUtils.<RuntimeException>rethrowUnchecked(e);
		}
	}

	/**
	 * Get the absolute path to the given child, given the path to its parent
	 *
	 * @param childPath The relative or absolute path to the child
	 * @param parentPath The path to the parent
	 *
	 * @return An absolute path to the child, based on the path to the parent, or an empty
	 * string if no parent folder can be found
	 */
	public static String resolvePath(final String childPath,
	                                 final String parentPath) {

		if (childPath == null) {
			return "";
		} else if (isFileUrl(childPath)) {
			return childPath;
		} else {
			String parentFolder = "";
			if (parentPath != null) {
				// Only the text before the last separator is kept, e.g. parent /sdcard/list.m3u
				// and child a.mp3 give /sdcard/a.mp3.
				final int index = parentPath.lastIndexOf(File.separator);
				if (index > 0) {
					parentFolder = parentPath.substring(0, index);
				}
			}
			// With no parent folder the result is an empty string, never the bare child path.
			if (parentFolder != null && parentFolder.length() > 0) {
				return parentFolder + File.separator + childPath;
			} else {
				return "";
			}
		}
	}

	/**
	 * Gets whether external storage is usable
	 *
	 * @return true if external storage is mounted, even read-only, false otherwise
	 */
	public static boolean isExternalStorageReadable() {
		final String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
		        .equals(state));
	}

	/**
	 * Checks if the URL is a file URL
	 *
	 * @param url The URL to check
	 *
	 * @return true if the URL is a file URL, otherwise false
	 */
	public static boolean isFileUrl(final String url) {
		// At least five characters are needed so substring(0, 5) cannot throw; the scheme test
		// ignores case, e.g. FILE:/x matches.
		return url != null && url.length() > 4 && "file:".equalsIgnoreCase(url.substring(0, 5));
	}

	/**
	 * Reads bytes from input stream
	 *
	 * @param stream The stream to read from
	 * @param maxBytes The number of bytes after which reading stops, or 0 or less for no limit
	 *
	 * @return The bytes read from the stream
	 */
	private static byte[] readStream(final InputStream stream, final int maxBytes)
			throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final byte[] data = new byte[8192];
		int nRead;
		while ((nRead = stream.read(data)) != -1) {
			bos.write(data, 0, nRead);
			// The limit is checked only after each whole chunk, so up to 8191 extra bytes may be
			// kept; e.g. maxBytes 100 with a full first read returns 8192 bytes.
			if (maxBytes > 0 && bos.size() >= maxBytes) {
				break;
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Checks whether external storage is writable
	 *
	 * @return true if external storage is available for writing, otherwise false
	 */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Checks if a file exists at the given path
	 *
	 * @param filePath The file to check
	 *
	 * @return true if the file exists, false otherwise
	 */
	public static boolean fileExists(final String filePath) {

		if (filePath == null || filePath.length() <= 0) {
			return false;
		} else {
			final String localPath = filePath.replaceFirst("file://", "/");
			return new File(localPath).exists();
		}
	}

	/**
	 * Appends a trailing path separator to the given path
	 *
	 * @param folder The path to append the separator to
	 *
	 * @return Holds the path with a trailing path separator appended, or if null "/"
	 */
	public static String withTrailingSeparator(final String folder) {
		String result = File.separator;
		if (folder != null) {
			// An empty folder gives -1 == -1, so it is returned unchanged rather than as a lone
			// separator.
			final boolean present = folder.lastIndexOf(File.separatorChar) == folder.length() - 1;
			result = present ? folder : folder + File.separator;
		}
		return result;
	}

	/**
	 * Rethrows a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown)
			throws T {
		// The cast to T is erased, so the checked exception passes through unchanged; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
