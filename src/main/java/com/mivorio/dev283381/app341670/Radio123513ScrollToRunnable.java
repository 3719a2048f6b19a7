/*
 * Moves the given scroll view to the vertical offset saved on Radio123513. trackInfoScrollY is
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

/**
 * Restores trackInfoScrollY as the vertical offset; the horizontal scroll is always reset to 0.
 */
final class Radio123513ScrollToRunnable
  implements Runnable
{
  Radio123513ScrollToRunnable(final Radio123513 radio, final ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }

  private final Radio123513 radio;
  private final ScrollView scrollView;
}
