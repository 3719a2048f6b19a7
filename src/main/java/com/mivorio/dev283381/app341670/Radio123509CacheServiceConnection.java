/*
 * Binds the activity to the audio cache service through a local binder. On connect it stores the
 * service, marks it bound and selects the Radio123509 cache file.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123509CacheServiceConnection implements ServiceConnection {
	final Radio123509 radio;

	Radio123509CacheServiceConnection(final Radio123509 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		this.radio.cacheService = ((AudioCacheService) ((LocalBinder) service)
				.getService());
		this.radio.cacheBound = true;
		// selectFile runs only after cacheService and cacheBound are set, so code that checks
		// either one sees a service that is already usable.
		this.radio.cacheService.selectFile("Radio123509_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Nothing is done to cacheService here, and clearCacheState handles the rest of the reset.
		this.radio.cacheBound = false;
		// On disconnect the bound flag is cleared and the activity's cache state is reset.
		this.radio.clearCacheState();
	}
}
