/*
 * Keeps the Radio123486 activity's cache service binding in step. Connecting stores the service,
 * sets cacheBound and selects this activity's cache file. Disconnecting clears the flag and the
 * cache state, but audioCacheService keeps its last reference.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for this activity.
 */
final class Radio123486CacheServiceConnection implements ServiceConnection {
    final Radio123486 radio;

    Radio123486CacheServiceConnection(Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // Throws ClassCastException if the binder is not a LocalBinder.
        LocalBinder binder = (LocalBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;
        // The file name belongs to this activity, so its cache entries stay apart from
        // Radio123485's.
        radio.audioCacheService.selectFile("Radio123486_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.cacheBound = false;
        // The cache state is cleared as soon as the binding drops.
        radio.clearCacheState();
    }
}
