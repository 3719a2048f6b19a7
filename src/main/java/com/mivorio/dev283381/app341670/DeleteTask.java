/*
 * Deletes paths on AsyncTask's worker thread, stopping at the first one that survives, and hands
 * the outcome to the callback on the UI thread through onPostExecute.
 */
package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files in the background and tells its callback on the UI thread whether all went.
 */
final class DeleteTask extends AsyncTask<String, Void, String> {

	/** Told of the result */
	private final DeleteCallback callback;

	/**
	 * @param callback Told of the result
	 */
	DeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	/**
	 * @return null when every file is gone, else the message of the first failure
	 */
	@Override
	protected String doInBackground(String... paths) {
		for (String path : paths) {
			File file = new File(path);
			// A path that was already missing counts as deleted, since delete fails but exists is
			// then false.
			if (!file.delete() && file.exists()) {
				return "Cannot delete " + path;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String error) {
		// The callback gets (true, null) when all went, or (false, message) for the first failure.
		callback.onDeleteFinished(error == null, error);
	}
}
