/*
 * IntentService that rebuilds an AudioCacheMap from a JSON array in an app-private file and
 * answers with a broadcast. Each array element is an object with key, path, status, cached and
 * progress. The action's suffix tells the outcome, the FILENAME extra echoes the request, and only
 * a LOADED reply carries the map. A null or empty file name or a read or JSON error gives ERROR.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app-private file FILENAME, written by AudioCacheSaver, into a new audio cache map and
 * sends it in a LOADED broadcast with FILENAME and AUDIO_CACHE. A file not written yet gives an
 * empty map; an unreadable one gives an ERROR broadcast.
 */
public class AudioCacheLoader extends IntentService {

	private static final String TAG = "AudioCacheLoader";

	/**
	 * Creates the service
	 */
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The file name arrives as an extra and is echoed back unchanged, even when null.
		String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap();
		// Stays ERROR unless the try block completes.
		String result = "ERROR";
		if (filename != null && filename.length() > 0) {
			try {
				File file = getFileStreamPath(filename);
				// A missing file is not an error: the map stays empty and the reply is LOADED.
				if (file.exists()) {
					JSONArray entries = new JSONArray(read(file));
					for (int i = 0; i < entries.length(); i++) {
						JSONObject object = entries.getJSONObject(i);
						// entry creates the entry, so a duplicate key overwrites the earlier
						// values.
						CacheItem item = cache.entry(object.getString("key"));
						item.filePath = object.getString("path");
						item.status = CacheState.valueOf(object.getString("status"));
						item.cached = object.getBoolean("cached");
						item.progress = object.getInt("progress");
					}
				}
				// Reached only when every element was read; a partly read map is never sent.
				result = "LOADED";
			} catch (JSONException | IOException e) {
				Log.w(TAG, "Cannot load " + filename, e);
			}
		}
		// Example: a successful load broadcasts
		// "com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.LOADED".
		Intent reply = new Intent("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filename);
		if ("LOADED".equals(result)) {
			reply.putExtra("com.mivorio.dev283381.app341670.extra.AUDIO_CACHE", cache);
		}
		sendBroadcast(reply);
	}

	/**
	 * Reads a whole file as UTF-8 text
	 */
	private String read(File file) throws IOException {
		// Opens the same app-private file that getFileStreamPath located, by its bare name.
		InputStream in = openFileInput(file.getName());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
