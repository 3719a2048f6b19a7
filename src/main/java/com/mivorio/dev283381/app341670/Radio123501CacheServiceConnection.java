/*
 * Stores the bound cache service on the activity and points it at the fixed file
 * Radio123501_cache.dat; on disconnect it marks the cache as unbound.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123501CacheServiceConnection implements ServiceConnection {
    final Radio123501 radio;
    
    
    Radio123501CacheServiceConnection(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        radio.cacheBound = true;
        // The file is selected on every connect, right after cacheBound is set.
        radio.audioCacheService.selectFile("Radio123501_cache.dat");
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.cacheBound = false;
        // On disconnect, the cache state task is cancelled.
        radio.clearCacheState();
    }
}
