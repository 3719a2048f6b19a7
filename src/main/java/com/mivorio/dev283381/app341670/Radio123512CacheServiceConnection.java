/*
 * When the cache service binds, stores it and the cacheBound flag on Radio123512 and selects this
 * activity's cache file; on disconnect it clears the flag and calls clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class Radio123512CacheServiceConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast needs an in-process LocalBinder; any other binder type throws
		// ClassCastException.
		LocalBinder binder = (LocalBinder)service;
		this.radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheBound = true;
		// The file name ties the cache to this activity. The other connection selects a different
		// one.
		this.radio.audioCacheService.selectFile("Radio123512_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The bound flag is cleared before the activity's cache state is reset.
		radio.cacheBound = false;
		this.radio.clearCacheState();
	}
	
	Radio123512CacheServiceConnection(Radio123512 r) {
		radio = r;
	}
	
	final Radio123512 radio;
}
