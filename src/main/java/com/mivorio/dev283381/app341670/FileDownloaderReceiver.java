/*
 * Turns FileDownloader's broadcasts into updates of AudioCacheService's cache and into the
 * service's own broadcasts. Each branch reads FROM_URI, drops unknown URIs, sets the entry's
 * CacheState and then asks the service to announce the result. The receiver reads the service's
 * cache field directly, so it must be built with the service that owns that cache.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver
extends BroadcastReceiver
{
  final AudioCacheService service;

  public FileDownloaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  /**
   * Handles download progress from FileDownloader. Broadcasts with an empty URI, or a URI with no
   * entry in the cache, are ignored.
   */
  public void onReceive(Context context, Intent intent)
  {
    // Each branch compares the action with a different name, so at most one of them runs.
    String action = intent.getAction();
    if ("com.mivorio.dev283381.app341670.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");

      if ((fromUri == null) || (fromUri.length() <= 0) || (!this.service.cache.containsItem(fromUri)))
        return;

      String toPath = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.TO_PATH");
      // Moves the item out of QUEUED, the state downloadFile set before starting the download.
      this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
      this.service.broadcastDownloading(fromUri, toPath);
    }if ("com.mivorio.dev283381.app341670.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");

      if ((fromUri == null) || (fromUri.length() <= 0) || (!this.service.cache.containsItem(fromUri)))
        return;

      // TO_PATH is passed on as null when the broadcast lacks it.
      String toPath = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.TO_PATH");
      // The flag is set before the status change, so a listener reacting to DOWNLOADED already
      // sees it set.
      this.service.cache.setFlag(fromUri, true);
      this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
      // AUTOPLAY is false when absent and goes unchanged to broadcastDownloaded.
      boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
      this.service.broadcastDownloaded(fromUri, toPath, autoPlay);
    }else if ("com.mivorio.dev283381.app341670.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");

      if ((fromUri == null) || (fromUri.length() <= 0) || (!this.service.cache.containsItem(fromUri)))
        return;

      // A cancellation only updates the entry's state. Unlike the other outcomes, no AudioCache
      // broadcast is sent from here.
      this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
    }else if ("com.mivorio.dev283381.app341670.FileDownloader.broadcast.ERROR".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");

      if ((fromUri == null) || (fromUri.length() <= 0) || (!this.service.cache.containsItem(fromUri)))
        return;

      // The entry is marked ERROR before anything is broadcast.
      this.service.cache.setStatus(fromUri, CacheState.ERROR);
      // FileDownloader always sets a non-empty message, so the generic broadcastError runs only
      // for ERROR broadcasts that lack one.
      String message = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
      if ((message != null) && (message.length() > 0))
        this.service.broadcastErrorMessage(fromUri, message);
      else
        this.service.broadcastError();
    }
  }
}
