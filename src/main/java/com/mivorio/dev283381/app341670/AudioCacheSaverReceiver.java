/*
 * Ends the current save of an AudioCacheService when the saver's reply for it arrives. It forwards
 * the outcome through the service's own broadcast method and clears the fields saving and
 * savingFile. It then starts the load that selectFile left in pendingFile. It reads and writes
 * those service fields directly, so it shares that state with the service.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver
extends BroadcastReceiver
{
  /**
   * Gives access to the service's save fields and to its broadcast and load methods.
   */
  final AudioCacheService service;

  public AudioCacheSaverReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  /**
   * Handles results for the current save only. Saved, cancelled and failed all end the save in the
   * same way. Any file queued by selectFile is then loaded, so a failed save does not block the
   * switch.
   */
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast.SAVED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
      // A null name is dropped, and so is a reply for another file, such as an older save
      // finishing after a newer one started. Either way the current save stays open.
      if ((filename == null) || (!filename.equals(this.service.savingFile)))
        return;

      this.service.broadcastSaved(filename);
      // The save state is reset before the queued load starts, so that load never begins while
      // this save still counts as running.
      this.service.saving = false;
      this.service.savingFile = "";
      if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0)) {
        // loadCache clears pendingFile when it starts that load. The reset below also clears it
        // when loadCache skips a file that is already loading.
        this.service.loadCache(this.service.pendingFile);
        this.service.pendingFile = "";
      }

      return;
    }if ("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
      if ((filename == null) || (!filename.equals(this.service.savingFile)))
        return;

      // A CANCELLED reply takes the same steps as SAVED; only the forwarded broadcast differs.
      this.service.broadcastCancelled(filename);
      this.service.saving = false;
      this.service.savingFile = "";
      if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0)) {
        this.service.loadCache(this.service.pendingFile);
        this.service.pendingFile = "";
      }

      return;
    }if ("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast.ERROR".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
      if ((filename == null) || (!filename.equals(this.service.savingFile)))
        return;

      // Unlike the other two outcomes, broadcastError is given no file name.
      this.service.broadcastError();
      this.service.saving = false;
      this.service.savingFile = "";
      if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0)) {
        this.service.loadCache(this.service.pendingFile);
        this.service.pendingFile = "";
      }

      return;
    }
  }
}
