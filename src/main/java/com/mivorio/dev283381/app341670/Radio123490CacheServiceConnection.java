/*
 * Binds Radio123490 to the audio cache service. Connecting stores the service, marks it bound and
 * selects this activity's cache file. Disconnecting clears the flag and calls clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123490 to the cache service and selects its own cache file.
 */
final class Radio123490CacheServiceConnection implements ServiceConnection {
    final Radio123490 radio;

    Radio123490CacheServiceConnection(Radio123490 parent) {
        radio = parent;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        // audioCacheService is replaced on every connection, so a rebind swaps in the new
        // instance.
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;
        // Every bind reselects the cache file.
        radio.audioCacheService.selectFile("Radio123490_cache.dat");
    }

    /**
     * audioCacheService keeps its last value here; only the flag and the cache state change.
     */
    public void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        // The flag is cleared first, then the cache state task is stopped.
        radio.clearCacheState();
    }
}
