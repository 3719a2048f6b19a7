/*
 * Keeps the Radio123487 activity's cacheService and cacheBound in step with the AudioCacheService
 * binding. On connect it selects the activity's own cache file, and on disconnect it clears the
 * cache state. cacheService keeps its last reference after a disconnect, so only cacheBound shows
 * the loss.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@SuppressWarnings("synthetic-access")
final class Radio123487CacheServiceConnection implements
		ServiceConnection {
	final Radio123487 radio;

	Radio123487CacheServiceConnection(final Radio123487 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get
		// the AudioCacheService instance
		LocalBinder binder = (LocalBinder) service;
		// The binder must be a LocalBinder. The service is then pointed at the cache file named
		// below.
		radio.cacheService = (AudioCacheService) binder.getService();
		radio.cacheBound = true;
		// selectFile runs on every connect, so a service bound again after a disconnect is pointed
		// at the same file.
		radio.cacheService.selectFile("Radio123487_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		radio.cacheBound = false;
		// Losing the service also cancels the cache state task.
		radio.clearCacheState();
	}
}
