/*
 * Keeps Radio123482's cache-service fields in step with the binding. On connect it takes the
 * service from the LocalBinder, raises cacheBound and selects the activity's cache file. On
 * disconnect it lowers the flag and calls clearCacheState.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class Radio123482CacheServiceConnection implements ServiceConnection
{
   Radio123482CacheServiceConnection(Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service)
   {
      // Obtain service instance from binder
      LocalBinder aLocalBinder = (LocalBinder)service;

      // selectFile below is called through this field, so it must be assigned first.
      radio.audioCacheService = (AudioCacheService)aLocalBinder.getService();
      radio.cacheBound = true;
      // Each activity selects its own file name, so cache entries are kept apart.
      radio.audioCacheService.selectFile("Radio123482_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName className)
   {
      // The bound flag is cleared before the service is released.
      radio.cacheBound = false;

      radio.clearCacheState();
   }

   final Radio123482 radio;
}
