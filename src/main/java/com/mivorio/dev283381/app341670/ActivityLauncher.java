/*
 * Holds a context and an intent so the activity start can be handed off as a Runnable and happen
 * whenever it runs.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher
  implements Runnable
{
  public ActivityLauncher(final Context context, final Intent intent)
  {
    this.context = context;
    this.intent = intent;
  }

  @Override
  public final void run() {
    context.startActivity(intent);
  }

  private final Context context;
  private final Intent intent;
}
