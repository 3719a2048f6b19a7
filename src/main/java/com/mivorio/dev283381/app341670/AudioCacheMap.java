/*
 * In-memory AudioCache keyed by item URI, each key holding a CacheItem with file path, state,
 * cached flag and progress. Setters go through entry, which adds a missing entry, while getters go
 * through getItem, which falls back to CacheItem.empty(). Status setters then tell the optional
 * CacheListener. writeToParcel and CREATOR use the same field order, which is how the map travels
 * between the service, saver and loader. getNewFilePath derives a unique file path from the key.
 */
package com.mivorio.dev283381.app341670;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache held in memory: item key to entry. It travels between the cache service and its
 * saver and loader as a Parcelable.
 */
public class AudioCacheMap implements AudioCache, Parcelable {

	/** Shared empty map, which the service swaps for a fresh one */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/** Rebuilds a map from a parcel */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			// Reads fields in exactly the order writeToParcel writes them; changing one side
			// requires the same change in the other.
			AudioCacheMap map = new AudioCacheMap();
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				CacheItem entry = map.entry(in.readString());
				entry.filePath = in.readString();
				entry.status = CacheState.valueOf(in.readString());
				// The flag travels as an int: 1 for true, 0 for false.
				entry.cached = in.readInt() != 0;
				entry.progress = in.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	/** The entries, by item key, in the order they were added */
	final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

	/** Told of status changes, or null */
	private CacheListener listener;

	/**
	 * Creates an empty map
	 */
	public AudioCacheMap() {
	}

	/**
	 * Gets the entry for the key, adding a new one when it is absent
	 */
	final synchronized CacheItem entry(String item) {
		// Synchronized so two threads adding the same key get one shared entry.
		CacheItem entry = items.get(item);
		if (entry == null) {
			entry = new CacheItem();
			items.put(item, entry);
		}
		return entry;
	}

	@Override
	public synchronized CacheItem getItem(String item) {
		CacheItem entry = items.get(item);
		// Absent keys never add an entry here, unlike entry.
		return (entry != null) ? entry : CacheItem.empty();
	}

	@Override
	public synchronized boolean containsItem(String item) {
		return items.containsKey(item);
	}

	@Override
	public boolean isCached(String url) {
		return getItem(url).isCached();
	}

	@Override
	public CacheState getStatus(String item) {
		return getItem(item).getStatus();
	}

	@Override
	public void setStatus(String item, CacheState status) {
		// Creates the entry if needed, then notifies outside the map's lock.
		entry(item).status = status;
		statusChanged(item, status);
	}

	@Override
	public void setProgress(String item, int progress) {
		entry(item).progress = progress;
	}

	@Override
	public void setProgressStatus(String item, int progress, CacheState status) {
		CacheItem entry = entry(item);
		entry.progress = progress;
		entry.status = status;
		statusChanged(item, status);
	}

	@Override
	public void setFlag(String item, boolean cached) {
		entry(item).cached = cached;
	}

	@Override
	public void setFilePath(String item, String filePath) {
		// A null path is stored as "", so getFilePath never returns null.
		entry(item).filePath = (filePath != null) ? filePath : "";
	}

	@Override
	public String getFilePath(String item) {
		return getItem(item).filePath;
	}

	@Override
	public String getFileName(String item) {
		// An entry without a path gives "".
		return new File(getFilePath(item)).getName();
	}

	@Override
	public synchronized String getNewFilePath(String item) {
		// The name is the URL's last path segment without query, reduced to safe characters.
		String name = (item != null) ? item.replaceFirst("[?#].*$", "") : "";
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0 || name.startsWith(".")) {
			// A name starting with a dot gets a prefix, so ".mp3" becomes "audio.mp3" with base
			// "audio".
			name = "audio" + name;
		}
		int dot = name.lastIndexOf('.');
		String base = (dot > 0) ? name.substring(0, dot) : name;
		String extension = (dot > 0) ? name.substring(dot) : "";
		// A number is added before the extension while a file or another entry uses the path.
		String path = new File(getCacheDirectory(), name).getPath();
		// Example: if "song.mp3" exists, "song-1.mp3" is tried, then "song-2.mp3", until neither a
		// file nor another entry uses the path.
		for (int i = 1; new File(path).exists() || isPathUsed(item, path); i++) {
			path = new File(getCacheDirectory(), base + "-" + i + extension).getPath();
		}
		return path;
	}

	/**
	 * Gets whether an entry other than the given one has the path
	 */
	private boolean isPathUsed(String item, String path) {
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			// The entry's own path never counts as used, so asking again for the same key can
			// return its current path.
			if (!entry.getKey().equals(item) && path.equals(entry.getValue().filePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The app's cache directory on external storage
	 */
	@Override
	public String getCacheDirectory() {
		// Example result: the external storage root followed by
		// "Android/data/com.mivorio.dev283381.app341670/cache".
		return new File(Environment.getExternalStorageDirectory(), "Android/data/"
				+ AudioCacheMap.class.getPackage().getName() + "/cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Tells the listener, if any, of a status change
	 */
	private void statusChanged(String item, CacheState status) {
		// Read once into a local, so a concurrent setListener(null) cannot clear it between the
		// check and the call.
		CacheListener current = listener;
		if (current != null) {
			current.onStatusChanged(item, status);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// Writes the entry count first, so CREATOR knows how many entries follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem value = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(value.filePath);
			// The status is written by name and read back with valueOf.
			out.writeString(value.status.name());
			out.writeInt(value.cached ? 1 : 0);
			out.writeInt(value.progress);
		}
	}
}
