/*
 * Stores the AudioCacheService on the Radio123495 activity on connect, sets cacheBound and selects
 * the activity's cache file by name. On disconnect it clears the flag and the activity's cache
 * state.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123495CacheServiceConnection
    implements ServiceConnection {
    Radio123495CacheServiceConnection(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.cacheService = (AudioCacheService)binder.getService();
        radio.cacheBound = true;

        radio.cacheService.selectFile("Radio123495_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        radio.cacheBound = false;
        radio.clearCacheState();
    }
    
    final Radio123495 radio;
}
