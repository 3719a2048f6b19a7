/*
 * Binds the Radio123496 screen to the audio cache service, records the binding in cacheBound, and
 * points the service at this screen's own cache file on every connect.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123496CacheServiceConnection
    implements ServiceConnection {
    Radio123496CacheServiceConnection(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getService();
        radio.cacheBound = true;

        radio.audioCacheService.selectFile("Radio123496_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        radio.cacheBound = false;
        // The cache state is cleared after the flag drops, and the audioCacheService reference is
        // kept.
        radio.clearCacheState();
    }

    final Radio123496 radio;
}
