/*
 * Connects a Radio123502 activity to the audio cache service: on connect it stores the service,
 * sets cacheBound and selects that screen's cache file; on disconnect it clears cacheBound and
 * calls the static Radio123502.clearCacheState with the activity.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123502CacheServiceConnection
   implements ServiceConnection
{

   final Radio123502 radio;

   Radio123502CacheServiceConnection(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void onServiceConnected(
      ComponentName componentname, IBinder ibinder)
   {
      // The binder is cast to LocalBinder, so the service must be bound in the same process; any
      // other binder type throws ClassCastException.
      radio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
      radio.cacheBound = true;
      // Each activity selects its own cache file, so cached state stays separate per screen.
      radio.audioCacheService.selectFile("Radio123502_cache.dat");
   }

   public final void onServiceDisconnected(
      ComponentName componentname)
   {
      radio.cacheBound = false;
      // On disconnect, the cache state task is cancelled along with the bound flag.
      Radio123502.clearCacheState(radio);
   }
}
