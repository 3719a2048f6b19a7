package com.mivorio.dev283381.app341670;

import android.view.ViewTreeObserver;

/**
 * After each global layout, calls show or dismiss on the result of f(), depending on whether the
 * view is shown.
 */
final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final ActivityChooserView view;
    
    
    ActivityChooserLayoutListener(ActivityChooserView activityChooserView) {
        view = activityChooserView;
    }
    
    
    @Override
    public final void onGlobalLayout() {
        // Layout passes are ignored unless c() is true.
        if (view.c()) {
            if (view.isShown()) {
                view.f().show();
                if (view.a != null) {
                    view.a.subUiVisibilityChanged(true);
                }
            } else {
                view.f().dismiss();
            }
        }
    }
}
