/*
 * Connects Radio123493 to the cache service. On connect it stores the service, sets cacheBound and
 * selects the file named for this activity. On disconnect it clears the bound flag and then the
 * activity's cache state.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio123493 to the cache service and points it at this activity's cache file.
 */
final class Radio123493CacheServiceConnection implements ServiceConnection {
    final Radio123493 radio;

    Radio123493CacheServiceConnection(Radio123493 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheBound = true;
        // A fixed file name per activity, selected right after binding and before any other cache
        // call from this connection.
        radio.audioCacheService.selectFile("Radio123493_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared here, only the bound flag.
        radio.cacheBound = false;
        // Runs after the flag is cleared, so the activity's cache state is reset once the service
        // is marked unbound.
        radio.clearCacheState();
    }
}
