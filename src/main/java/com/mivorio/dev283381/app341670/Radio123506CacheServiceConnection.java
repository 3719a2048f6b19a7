/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * selects this activity's cache file; on disconnect it clears the flag and calls clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123506CacheServiceConnection implements ServiceConnection {
    final Radio123506 radio;

    Radio123506CacheServiceConnection(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        LocalBinder binderService = (LocalBinder) service;
        // selectFile below needs cacheService assigned here first. A null service returned by
        // getService would throw there.
        radio.cacheService = (AudioCacheService) binderService.getService();
        radio.cacheBound = true;
        // The file name is per activity, so Radio123506 and Radio123507 keep separate cache
        // records.
        radio.cacheService.selectFile("Radio123506_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before the cache state task is cancelled.
        radio.cacheBound = false;
        radio.clearCacheState();
    }
}
