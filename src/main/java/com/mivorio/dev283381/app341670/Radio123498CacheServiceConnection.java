/*
 * Tracks the cache service binding for Radio123498. Connect stores the service and sets cacheBound
 * before selecting the screen's file, and disconnect drops cacheBound and calls clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123498CacheServiceConnection implements ServiceConnection {
    final Radio123498 radio;

    Radio123498CacheServiceConnection(Radio123498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheBound = true;

        // The cache service is pointed at this screen's own data file on every connect.
        radio.audioCacheService
                .selectFile("Radio123498_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag drops before the cache task is cancelled; audioCacheService is not cleared.
        radio.cacheBound = false;
        radio.clearCacheState();
    }
}
