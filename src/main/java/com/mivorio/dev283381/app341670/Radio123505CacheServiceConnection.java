/*
 * Receives the cache service binder, stores the service on the activity, sets cacheBound and
 * selects the activity's own cache file. On disconnect it clears the flag and calls
 * clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the cache service reference and selects the cache file named after this class.
 */
final class Radio123505CacheServiceConnection implements ServiceConnection {
  private final Radio123505 radio;

  Radio123505CacheServiceConnection(Radio123505 r) { radio = r; }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
    radio.cacheBound = true;
    // selectFile needs audioCacheService assigned on the line above, and it runs again on every
    // reconnect.
    radio.audioCacheService.selectFile("Radio123505_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // The rest of the disconnect cleanup is delegated to clearCacheState.
    radio.cacheBound = false;
    radio.clearCacheState();
  }
}
