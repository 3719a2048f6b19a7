/*
 * Each save request runs on the IntentService worker thread. The file name and the parcelled map
 * are read from the intent, every entry is copied into a JSONArray while the map's lock is held,
 * and the array is written as UTF-8 text. A reply is always broadcast, even when the save is
 * skipped or fails. The file name is echoed back in every reply, including a null one, because the
 * receiver matches replies by it.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the audio cache map of AUDIO_CACHE to the app-private file FILENAME, one JSON object per
 * entry, and answers with a SAVED or ERROR broadcast that carries FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	private static final String TAG = "AudioCacheSaver";

	/**
	 * Creates the service
	 */
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev283381.app341670.extra.AUDIO_CACHE");
		// Stays ERROR unless the write and the close both succeed. A missing or empty name, or a
		// missing map, goes straight to the reply.
		String result = "ERROR";
		if (filename != null && filename.length() > 0 && cache != null) {
			try {
				JSONArray entries = new JSONArray();
				// The service may change the map meanwhile, so it is read under its lock.
				synchronized (cache) {
					for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
						CacheItem item = entry.getValue();
						JSONObject object = new JSONObject();
						object.put("key", entry.getKey());
						object.put("path", item.filePath);
						object.put("status", item.status.name());
						object.put("cached", item.cached);
						object.put("progress", item.progress);
						entries.put(object);
					}
				}
				// The whole array is built before the file is opened, so a JSONException leaves
				// any earlier file untouched. MODE_PRIVATE replaces the file rather than appending
				// to it.
				OutputStream out = openFileOutput(filename, MODE_PRIVATE);
				try {
					out.write(entries.toString().getBytes("UTF-8"));
				} finally {
					// If close throws, the IOException is caught below and the reply stays ERROR.
					out.close();
				}
				result = "SAVED";
			} catch (JSONException | IOException e) {
				Log.w(TAG, "Cannot save " + filename, e);
			}
		}
		// For example, a successful save sends the action ending in "broadcast.SAVED".
		Intent reply = new Intent("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filename);
		sendBroadcast(reply);
	}
}
