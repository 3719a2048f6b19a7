/*
 * Routes an ActivityChooserView's clicks, long clicks, popup row taps and popup dismissal back to
 * that owner, sharing its pickingDefault flag between them. A long click on the default button
 * sets the flag and opens the popup, so the next row tap picks a new default instead of launching;
 * the expand button clears the flag before opening. Passing any view other than the two buttons
 * throws IllegalArgumentException.
 */
package com.mivorio.dev283381.app341670;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.widget.AdapterView.OnItemClickListener, android.widget.PopupWindow.OnDismissListener {
    final ActivityChooserView owner;

    ActivityChooserListener(ActivityChooserView chooserView) {
        super();
        owner = chooserView;
    }

    @Override
    public final void onClick(View view) {
        // A click on owner.defaultButton starts the default activity's intent; nothing starts when
        // chooseActivity returns null.
        if (view == owner.defaultButton) {
            // The popup is closed before the launch, whether or not an intent comes back.
            owner.dismissPopup();
            ResolveInfo defaultActivity = owner.adapter.getDefaultActivity();
            // chooseActivity takes a data-model index, so the default ResolveInfo is first turned
            // into its index.
            int index = owner.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent intent = owner.adapter.getDataModel().chooseActivity(index);
            if (intent != null) {
                owner.context.startActivity(intent);
            }
        } else {
            if (view != owner.expandButton) {
                throw new IllegalArgumentException();
            }
            // owner.pickingDefault is cleared here and set in onLongClick, before the same showPopup
            // call with owner.initialActivityCount.
            owner.pickingDefault = false;
            owner.showPopup(owner.initialActivityCount);
        }
    }

    @Override
    public final void onDismiss() {
        // Both the outside listener and the provider are optional; each is told only when set, and
        // the provider learns its sub UI is now hidden.
        if (owner.dismissListener != null) {
            owner.dismissListener.onDismiss();
        }
        if (owner.provider != null) {
            owner.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // View type 0 is an activity row and 1 reopens the popup with an unbounded count; any
        // other type throws.
        switch (((ActivityChooserAdapter) parent.getAdapter()).getItemViewType(position)) {
            case 0: {
                owner.dismissPopup();
                // With owner.pickingDefault set, row 0 is ignored and a later row becomes the
                // default.
                if (owner.pickingDefault) {
                    if (position > 0) {
                        owner.adapter.getDataModel().setDefaultActivity(position);
                    }
                    break;
                }
                // the list leaves out the default activity, so shift past it
                if (!owner.adapter.isShowDefaultActivity()) {
                    // Example: with the default hidden, list position 0 is data-model index 1,
                    // position 2 is index 3.
                    position++;
                }
                Intent intent = owner.adapter.getDataModel().chooseActivity(position);
                if (intent != null) {
                    owner.context.startActivity(intent);
                }
                break;
            }
            case 1:
                // Passes Integer.MAX_VALUE rather than owner.initialActivityCount.
                owner.showPopup(Integer.MAX_VALUE);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view != owner.defaultButton) {
            throw new IllegalArgumentException();
        }
        // Picking mode starts only when the adapter has items; true is returned either way, so the
        // long click is always consumed.
        if (owner.adapter.getCount() > 0) {
            owner.pickingDefault = true;
            owner.showPopup(owner.initialActivityCount);
        }
        return true;
    }
}
