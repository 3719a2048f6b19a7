/*
 * Handles binding to the cache service for Radio123507. On connect it stores the service, sets
 * radio.cacheBound and points the service at this activity's cache file. On disconnect it clears
 * the flag and the cache state work.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123507CacheServiceConnection implements ServiceConnection {
    final Radio123507 radio;

    Radio123507CacheServiceConnection(Radio123507 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        LocalBinder binderService = (LocalBinder) service;
        radio.audioCacheService = (AudioCacheService) binderService.getService();
        radio.cacheBound = true;
        // A per-activity file name keeps this activity's cache records apart from Radio123506's.
        radio.audioCacheService.selectFile("Radio123507_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before the cache state task is cancelled.
        radio.cacheBound = false;
        radio.clearCacheState();
    }
}
