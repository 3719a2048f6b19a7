package com.mivorio.dev283381.app341670;

import android.view.ViewTreeObserver;

/**
 * After each global layout, calls show or dismiss on the view's list popup, depending on whether
 * the view is shown.
 */
final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final ActivityChooserView view;
    
    
    ActivityChooserLayoutListener(ActivityChooserView activityChooserView) {
        view = activityChooserView;
    }
    
    
    @Override
    public final void onGlobalLayout() {
        // Layout passes are ignored unless the popup shows.
        if (view.isShowingPopup()) {
            if (view.isShown()) {
                view.getListPopupWindow().show();
                if (view.provider != null) {
                    view.provider.subUiVisibilityChanged(true);
                }
            } else {
                view.getListPopupWindow().dismiss();
            }
        }
    }
}
