package com.mivorio.dev283381.app341670;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener serves the chooser's buttons, list and popup. Any view or item type it does not
 * expect throws IllegalArgumentException.
 */
final class ActivityChooserListener implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.widget.AdapterView.OnItemClickListener, android.widget.PopupWindow.OnDismissListener {
    final ActivityChooserView owner;

    private ActivityChooserListener(ActivityChooserView activitychooserview) {
        super();
        owner = activitychooserview;
    }

    ActivityChooserListener(ActivityChooserView activitychooserview, byte byte0) {
        this(activitychooserview);
    }

    @Override
    public final void onClick(View view) {
        // A click on owner.h starts the default activity's intent; nothing starts when chooseActivity
        // returns null.
        if (view == owner.h) {
            owner.b();
            ResolveInfo resolveinfo = owner.b.getDefaultActivity();
            int i = owner.b.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = owner.b.getDataModel().chooseActivity(i);
            if (intent != null) {
                owner.s.startActivity(intent);
            }
        } else {
            if (view != owner.f) {
                throw new IllegalArgumentException();
            }
            // owner.o is cleared here and set in onLongClick, before the same access$2500 call
            // with owner.p.
            owner.o = false;
            ActivityChooserView.access$2500(owner, owner.p);
        }
    }

    @Override
    public final void onDismiss() {
        // Both callbacks are optional and null-checked; subUiVisibilityChanged(false) runs after
        // the dismiss listener.
        if (owner.n != null) {
            owner.n.onDismiss();
        }
        if (owner.a != null) {
            owner.a.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        switch (((ActivityChooserAdapter) adapterview.getAdapter()).getItemViewType(i)) {
            case 0: {
                owner.b();
                // With owner.o set, row 0 is ignored and a later row becomes the default.
                if (owner.o) {
                    if (i > 0) {
                        owner.b.getDataModel().setDefaultActivity(i);
                    }
                    break;
                }
                // the list leaves out the default activity, so shift past it
                if (!owner.b.isShowDefaultActivity()) {
                    i++;
                }
                Intent intent = owner.b.getDataModel().chooseActivity(i);
                if (intent != null) {
                    owner.s.startActivity(intent);
                }
                break;
            }
            case 1:
                // Passes 0x7fffffff rather than owner.p.
                ActivityChooserView.access$2500(owner, 0x7fffffff);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view != owner.h) {
            throw new IllegalArgumentException();
        }
        // An empty data model ignores the long press. True is returned either way, so the press is
        // always consumed.
        if (owner.b.getCount() > 0) {
            owner.o = true;
            ActivityChooserView.access$2500(owner, owner.p);
        }
        return true;
    }
}
