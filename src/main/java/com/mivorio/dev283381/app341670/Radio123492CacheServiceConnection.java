/*
 * On each connect, stores the bound AudioCacheService on Radio123492, sets cacheBound and selects
 * the Radio123492 cache file. Disconnect only clears the flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123492 to the cache service and points it at this activity's cache file.
 */
final class Radio123492CacheServiceConnection implements ServiceConnection {
    final Radio123492 radio;

    Radio123492CacheServiceConnection(Radio123492 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A binder that is not a LocalBinder throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheBound = true;
        // The file is reselected on every connect, so a rebind points the service back at it.
        radio.audioCacheService.selectFile("Radio123492_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared here, only the bound flag.
        radio.cacheBound = false;
    }
}
