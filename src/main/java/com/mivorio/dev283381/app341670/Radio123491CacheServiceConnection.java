/*
 * Binds Radio123491 to AudioCacheService. On connect, it stores the service, sets cacheBound and
 * selects the activity's cache file. On disconnect, it clears cacheBound and releases the service.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123491CacheServiceConnection implements ServiceConnection {
    final Radio123491 radio;

    Radio123491CacheServiceConnection(Radio123491 parent) {
        radio = parent;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        // A binder that is not a LocalBinder throws ClassCastException here.
        LocalBinder binder = (LocalBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        // The flag is set before selectFile, so it is already true if that call throws.
        radio.cacheBound = true;
        // Every bind reselects the cache file.
        radio.audioCacheService.selectFile("Radio123491_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        // The flag is cleared first, then the cache service held by the radio is released.
        radio.releaseCacheService();
    }
}
