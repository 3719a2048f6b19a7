/*
 * Binds Radio123503 to the audio cache service. Connect stores the locally bound service, sets
 * cacheBound and selects that screen's cache file; disconnect clears cacheBound and the activity's
 * cache state.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123503CacheServiceConnection
   implements ServiceConnection
{

   final Radio123503 radio;

   Radio123503CacheServiceConnection(
      Radio123503 radio)
   {
      this.radio = radio;
   }

   public final void onServiceConnected(
      ComponentName componentname, IBinder ibinder)
   {
      // ClassCastException results if the binder is not a LocalBinder.
      radio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
      radio.cacheBound = true;
      // Each activity selects its own cache file, so cached state stays separate per screen.
      radio.audioCacheService.selectFile("Radio123503_cache.dat");
   }

   public final void onServiceDisconnected(
      ComponentName componentname)
   {
      radio.cacheBound = false;
      // On disconnect, the activity's cache state is cleared along with the bound flag.
      radio.clearCacheState();
   }
}
