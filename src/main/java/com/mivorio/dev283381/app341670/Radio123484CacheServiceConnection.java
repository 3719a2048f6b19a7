package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123484CacheServiceConnection implements ServiceConnection {

	final Radio123484 radio;
	
	Radio123484CacheServiceConnection(Radio123484 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// cast the IBinder and get the AudioCacheService instance
		LocalBinder binder = (LocalBinder) service;
		radio.audioCacheService = (AudioCacheService) binder.getService();
		// cacheBound is true only between connect and disconnect.
		radio.cacheBound = true;
		// The cache file is selected again on every reconnect.
		radio.audioCacheService.selectFile("Radio123484_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.clearCacheState();
	}

}
