/*
 * Binds the Radio123478 activity to the audio cache service. On connect it stores the service and
 * the bound flag on the activity, then selects the activity's cache file; on disconnect it drops
 * the flag and calls the activity's clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123478 to the cache service. It selects this activity's own cache file, separate
 * from Radio123480's.
 */
final class Radio123478CacheServiceConnection implements ServiceConnection {
    final Radio123478 radio;

    Radio123478CacheServiceConnection(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Any binder other than LocalBinder fails this cast.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.selectFile("Radio123478_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared here, only the bound flag.
        radio.cacheBound = false;
        radio.clearCacheState();
    }
}
