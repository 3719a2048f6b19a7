/*
 * Binds Radio123494 to the audio cache service. On connect it stores the service and selects the
 * activity's cache file; on disconnect it drops the ready flag and the cache state.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123494CacheServiceConnection implements ServiceConnection {
    final Radio123494 radio;

    Radio123494CacheServiceConnection(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Stores the cache service, marks it ready and points it at this activity's cache file.
     */
    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder must be a LocalBinder, or the cast throws ClassCastException.
        LocalBinder localBinder = (LocalBinder) iBinder;
        this.radio.audioCacheService = (AudioCacheService) localBinder.getService();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.selectFile("Radio123494_cache.dat");
    }

    /**
     * Clears the ready flag. The audioCacheService reference itself is not reset here.
     */
    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheBound = false;
        // The activity's cache state is cleared after the flag is dropped.
        this.radio.clearCacheState();
    }
}
