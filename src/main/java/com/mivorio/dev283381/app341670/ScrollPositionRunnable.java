/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY with x fixed at 0, reading the offset at
 * the time it runs.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class ScrollPositionRunnable
   implements Runnable
{

   final Radio123502 radio;
   final ScrollView scrollView;

   ScrollPositionRunnable(
      Radio123502 radio, ScrollView scrollview)
   {
      this.radio = radio;
      scrollView = scrollview;
   }

   public final void run()
   {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
