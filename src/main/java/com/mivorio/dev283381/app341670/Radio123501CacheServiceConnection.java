package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file. The playback listener
 * is recreated on both connect and disconnect.
 */
final class Radio123501CacheServiceConnection implements ServiceConnection {
    final Radio123501 radio;
    
    
    Radio123501CacheServiceConnection(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        radio.connected = true;
        radio.audioCacheService.selectFile("Radio123501_cache.dat");
        radio.createPlaybackListener();
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.connected = false;
        // On disconnect, cache state is cleared before the listener is recreated.
        radio.clearCacheState();
        radio.createPlaybackListener();
    }
}
