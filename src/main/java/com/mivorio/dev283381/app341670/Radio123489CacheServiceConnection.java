/*
 * Binds Radio123489 to the audio cache service. Connecting stores the service, marks it bound and
 * points it at a cache file fixed for this activity. Disconnecting clears only the bound flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123489 to the cache service and selects its own cache file.
 */
@SuppressWarnings("synthetic-access")
final class Radio123489CacheServiceConnection implements
		ServiceConnection {
	final Radio123489 radio;

	Radio123489CacheServiceConnection(final Radio123489 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get
		// the AudioCacheService instance
		LocalBinder binder = (LocalBinder) service;
		// The binder must be a LocalBinder. The service is then pointed at the cache file named
		// below.
		radio.audioCacheService = (AudioCacheService) binder.getService();
		radio.cacheBound = true;
		// The file name is fixed per activity, and Radio123490's connection selects
		// Radio123490_cache.dat instead.
		radio.audioCacheService.selectFile("Radio123489_cache.dat");
	}

	/**
	 * audioCacheService is not cleared here, so it still refers to the disconnected service
	 * afterwards.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		radio.cacheBound = false;
	}
}
