/*
 * Connects the Radio123500 screen to AudioCacheService. On connect it stores the service taken
 * from the binder, sets cacheBound and selects the screen's data file; on disconnect it clears
 * cacheBound and calls clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123500CacheServiceConnection implements ServiceConnection {
	final Radio123500 radio;

	Radio123500CacheServiceConnection(Radio123500 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast needs the bound service to return a LocalBinder.
		radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
		radio.cacheBound = true;

		// Selects this screen's own cache data file on each connect.
		radio.audioCacheService.selectFile("Radio123500_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// cacheBound drops before the cache task is cancelled; the service reference remains.
		radio.cacheBound = false;
		radio.clearCacheState();
	}
}
