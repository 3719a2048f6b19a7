/*
 * Restores the vertical offset radio.trackInfoScrollY in the given scroll view; the field is read
 * at run time, so a value set after construction is used.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

/**
 * Scrolls to trackInfoScrollY with x at 0. ScrollView clamps the offset, so this only takes effect
 * after layout.
 */
final class Radio123503ScrollToRunnable implements Runnable {
  private final Radio123503 radio;
  private final ScrollView scrollView;
  Radio123503ScrollToRunnable(Radio123503 r, ScrollView sv) { radio = r; scrollView = sv; }

  @Override
  public final void run() { scrollView.scrollTo(0, radio.trackInfoScrollY); }
}
