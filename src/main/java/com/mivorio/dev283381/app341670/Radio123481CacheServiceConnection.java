/*
 * Binds Radio123481 to the audio cache service. On connect it stores the service, sets cacheBound
 * and selects this screen's cache file; on disconnect it clears the flag and the cached state.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123481CacheServiceConnection implements
        ServiceConnection {
    final Radio123481 radio;

    Radio123481CacheServiceConnection(Radio123481 r) {
        this.radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        // selectFile is called on this value right below, so getService must return a non-null
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;

        // Selects this screen's cache file as soon as the service binds.
        radio.audioCacheService.selectFile("Radio123481_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        // Cached state is dropped because the service object is no longer usable.
        radio.clearCacheState();
    }
}
