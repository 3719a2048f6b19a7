package com.mivorio.dev283381.app341670;

/**
 * The audio cache: one entry per item key (the item's URI) with its state, its file and its play
 * progress. Setters create the entry when it is absent; getters of an absent entry return the
 * empty item, NONE, false or "".
 */
public interface AudioCache {

	/**
	 * @param item The key of the entry
	 * @return The entry, or the shared empty item
	 */
	CacheItem getItem(String item);

	/**
	 * @param item The key of the entry
	 * @return Whether the cache holds an entry for the key
	 */
	boolean containsItem(String item);

	/**
	 * @param url The key of the entry
	 * @return Whether the entry's file has been downloaded and not deleted since
	 */
	boolean isCached(String url);

	/**
	 * @param item The key of the entry
	 * @return The state of the entry, or NONE
	 */
	CacheState getStatus(String item);

	/**
	 * Sets the state of the entry and tells the listener
	 *
	 * @param item The key of the entry
	 * @param status The new state
	 */
	void setStatus(String item, CacheState status);

	/**
	 * @param item The key of the entry
	 * @param progress The saved play progress
	 */
	void setProgress(String item, int progress);

	/**
	 * Sets the play progress and the state of the entry, and tells the listener
	 *
	 * @param item The key of the entry
	 * @param progress The saved play progress
	 * @param status The new state
	 */
	void setProgressStatus(String item, int progress, CacheState status);

	/**
	 * @param item The key of the entry
	 * @param cached Whether the entry's file is on disk
	 */
	void setFlag(String item, boolean cached);

	/**
	 * @param item The key of the entry
	 * @param filePath The path of the entry's file
	 */
	void setFilePath(String item, String filePath);

	/**
	 * @param item The key of the entry
	 * @return The path of the entry's file, or ""
	 */
	String getFilePath(String item);

	/**
	 * @param item The key of the entry
	 * @return The name part of the entry's file path, or ""
	 */
	String getFileName(String item);

	/**
	 * @param item The key of the entry
	 * @return A path in the cache directory, named after the key, that no file and no other entry
	 * uses yet
	 */
	String getNewFilePath(String item);

	/**
	 * @return The directory that holds the cached files
	 */
	String getCacheDirectory();

	/**
	 * @param listener The listener told of status changes, or null for none
	 */
	void setListener(CacheListener listener);
}
