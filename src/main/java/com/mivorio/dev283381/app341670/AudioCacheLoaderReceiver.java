/*
 * BroadcastReceiver owned by an AudioCacheService that applies AudioCacheLoader's replies to that
 * service's fields. A reply counts only when its FILENAME equals the service's loadingFile. Every
 * accepted reply then ends the load by clearing loading and loadingFile. LOADED also installs the
 * map, a new listener and clears a matching pendingFile.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver
extends BroadcastReceiver
{
  /**
   * The service whose fields are read and written; the receiver keeps no state of its own.
   */
  final AudioCacheService service;

  public AudioCacheLoaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  /**
   * Handles results from AudioCacheLoader. A broadcast whose FILENAME is not loadingFile belongs
   * to an older or replaced load and is ignored.
   */
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
      // Example: a load of "b" replaced one of "a", so a late reply for "a" is dropped and the
      // cache stays unchanged.
      if ((filename == null) || (!filename.equals(this.service.loadingFile)))
        return;

      // loadedFile is set before the map is swapped in.
      this.service.loadedFile = filename;
      // The loaded map replaces the whole cache. The listener set in onCreate does not carry over,
      // so a new one is attached below.
      this.service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev283381.app341670.extra.AUDIO_CACHE"));

      // The file just loaded no longer needs to wait as the pending switch.
      if (filename.equals(this.service.pendingFile))
        this.service.pendingFile = "";

      // Attached before broadcastLoaded, so any status change made from then on reaches the new
      // listener.
      this.service.cache.setListener(new CacheLoadListener(this));
      this.service.broadcastLoaded(filename);
      // loading stays true until broadcastLoaded has returned.
      this.service.loading = false;
      this.service.loadingFile = "";

      return;
    }if ("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
      if ((filename == null) || (!filename.equals(this.service.loadingFile)))
        return;

      // CANCELLED changes no cache state; it only ends the load.
      this.service.broadcastCancelled(filename);
      this.service.loading = false;
      this.service.loadingFile = "";

      return;
    }if ("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.ERROR".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
      if ((filename == null) || (!filename.equals(this.service.loadingFile)))
        return;

      // An ERROR reply keeps the current cache and only ends the load.
      this.service.broadcastError();
      this.service.loading = false;
      this.service.loadingFile = "";

      return;
    }
  }
}
