/*
 * Relays each data-set change to ActivityChooserView.onDataChanged for the chooser view passed in
 * at construction, after the base handling.
 */
package com.mivorio.dev283381.app341670;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver
{

   final ActivityChooserView chooserView;

   ChooserDataObserver(ActivityChooserView chooserview)
   {
      super();
      chooserView = chooserview;
   }

   public final void onChanged()
   {
      super.onChanged();
      ActivityChooserView.onDataChanged(chooserView);
   }
}
