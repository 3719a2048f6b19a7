/*
 * Passes the data-change signals it receives on to the adapter of the chooser view given to its
 * constructor, so that adapter redraws from the new data.
 */
package com.mivorio.dev283381.app341670;

import android.database.DataSetObserver;

/**
 * Forwards change and invalidation to chooserView.adapter, calling super first each time.
 */
final class ActivityChooserDataObserver extends DataSetObserver
{
    final ActivityChooserView chooserView;

    ActivityChooserDataObserver( ActivityChooserView view )
    {
        chooserView = view;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated()
    {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
