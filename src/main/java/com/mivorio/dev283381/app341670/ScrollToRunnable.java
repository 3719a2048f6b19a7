/*
 * Scrolls the given view to the radio's trackInfoScrollY. The value is read when the runnable
 * runs, not when it is built, so a later change to it is the one applied.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{
   ScrollToRunnable(final Radio123482 aRadio, final ScrollView aScrollView)
   {
      radio = aRadio;
      scrollView = aScrollView;
   }

   @Override
   public final void run()
   {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }

   final Radio123482 radio;
   final ScrollView scrollView;
}
