/*
 * Service connection for the audio cache. On connect it stores the service from its local binder,
 * marks it bound and selects the file; on disconnect it only clears the flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio123514 to the cache service and points the service at this screen's cache file.
 */
final class Radio123514CacheServiceConnection implements ServiceConnection {
	private final Radio123514 radio;

	Radio123514CacheServiceConnection(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
		radio.cacheBound = true;
		// The file name is fixed, so every bind selects the same cache file.
		radio.cacheService.selectFile("Radio123514_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.cacheBound = false;
	}
}
