package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and cacheBound on Radio123513; the cast needs the in-process
 * LocalBinder. Its file name keeps this cache apart from Radio123512_cache.dat, which
 * Radio123512's connection uses. Disconnect leaves audioCacheService set.
 */
final class Radio123513CacheServiceConnection
  implements ServiceConnection
{
  Radio123513CacheServiceConnection(final Radio123513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(final ComponentName componentName, final IBinder service)
  {
    radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
    radio.cacheBound = true;
    // Each connection selects the cache file named for this activity.
    radio.audioCacheService.selectFile("Radio123513_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(final ComponentName componentName)
  {
    // On disconnect, clears the bound flag before the cache state task is cancelled.
    radio.cacheBound = false;
    radio.clearCacheState();
  }

  private final Radio123513 radio;
}
