/*
 * On connect, takes the cache service from the LocalBinder, sets cacheBound and selects
 * Radio123483's own cache file. On disconnect, lowers cacheBound and calls clearCacheState on the
 * activity.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio123483 and selects that activity's cache file.
 */
final class Radio123483CacheServiceConnection implements ServiceConnection
{
   Radio123483CacheServiceConnection(Radio123483 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service)
   {
      // Obtain service instance from binder
      LocalBinder aLocalBinder = (LocalBinder)service;

      // Assigned before selectFile, which is called through this field.
      radio.audioCacheService = (AudioCacheService)aLocalBinder.getService();
      radio.cacheBound = true;
      // The file name is specific to this activity, keeping its entries separate.
      radio.audioCacheService.selectFile("Radio123483_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName className)
   {
      // The bound flag is cleared before the service is released.
      radio.cacheBound = false;

      radio.clearCacheState();
   }

   final Radio123483 radio;
}
