/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. Unlike the other
 * handlers, it leaves the track info task and fields as they are.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable
{
   ShowTrackErrorRunnable(final Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);

      Toast.makeText(radio,
                     R.string.unable_to_get_track_info,
                     Toast.LENGTH_LONG).show();
   }

   final Radio123482 radio;
}
