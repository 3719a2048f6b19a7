/*
 * Keeps a TextView's marquee scrolling by always reporting focus and passing only focus gains, for
 * the view and its window, on to TextView.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Class to display a text view with scrolling text.
 */
public class ScrollingTextView extends TextView
{

   public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle)
   {
      super(context, attrs, defStyle);
   }

   public ScrollingTextView(final Context context, final AttributeSet attrs)
   {
      super(context, attrs);
   }

   public ScrollingTextView(final Context context)
   {
      super(context);
   }

   // Always reports focus so the marquee keeps scrolling
   @Override
   public boolean isFocused()
   {
      return true;
   }

   @Override
   protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect)
   {
      // Focus losses never reach TextView, so it does not react to the view losing focus.
      if (focused)
      {
         super.onFocusChanged(focused, direction, previouslyFocusedRect);
      }
   }

   @Override
   public void onWindowFocusChanged(final boolean focused)
   {
      // Likewise, only window focus gains are passed on, so losing window focus is not handled by
      // TextView.
      if (focused)
      {
         super.onWindowFocusChanged(focused);
      }
   }
}
