/*
 * Custom ViewGroup showing a default-activity button and an expand button, both inflated into one
 * content child that fills the view. An ActivityChooserAdapter over an IntentActivityModel feeds
 * the popup list and the buttons. modelObserver is registered on the model only while the view is
 * attached, and onDataChanged refreshes the buttons from the adapter. The popup is built on first
 * use. layoutListener is added when the popup shows and removed on dismiss or detach.
 * ActivityChooserListener handles the buttons' clicks and long clicks, the rows' clicks and the
 * popup's dismissal.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * Action bar chooser: a button that starts the default activity of an IntentActivityModel and an
 * expand button that opens a popup list of the model's activities.
 */
class ActivityChooserView extends ViewGroup {

    /**
     * Whether list rows can be marked activated (Honeycomb and later).
     */
    static final boolean ROWS_CAN_BE_ACTIVATED = Build.VERSION.SDK_INT >= 11;

    /**
     * The provider that hosts this view, told when the popup shows or hides; may be null.
     */
    ActionProvider provider;
    /**
     * The popup list's adapter, which holds the model.
     */
    final ActivityChooserAdapter adapter;
    /**
     * The expand button that opens the popup.
     */
    final View expandButton;
    /**
     * The button that starts the default activity.
     */
    final View defaultButton;
    /**
     * Passes the model's changes on to the adapter while the view is attached.
     */
    final DataSetObserver modelObserver;
    /**
     * Told when the popup is dismissed; may be null.
     */
    PopupWindow.OnDismissListener dismissListener;
    /**
     * Set while a long press on the default button has the user pick a new default.
     */
    boolean pickingDefault;
    /**
     * How many rows the popup shows before its "see all" footer.
     */
    int initialActivityCount = 4;
    /**
     * The context that starts the chosen activities.
     */
    final Context context;

    private final ActivityChooserListener listener;
    /**
     * Added to the view tree in showPopup and removed in dismissPopup and onDetachedFromWindow.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final View content;
    private final ImageView defaultImage;
    /**
     * Upper limit for the popup's width, in pixels.
     */
    private final int popupMaxWidth;
    /**
     * Null until getListPopupWindow first runs.
     */
    private IcsListPopupWindow popup;

    /**
     * Inflates the two buttons and wires them, the adapter and the observers together.
     */
    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        adapter = new ActivityChooserAdapter(this);
        adapter.registerDataSetObserver(new ChooserDataObserver(this));
        listener = new ActivityChooserListener(this);
        modelObserver = new ActivityChooserDataObserver(this);
        layoutListener = new ActivityChooserLayoutListener(this);
        // attachToRoot is true, so the layout becomes this view's child and the findViewById calls
        // below find its parts.
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        content = findViewById(R.id.abs__activity_chooser_view_content);
        defaultButton = findViewById(R.id.abs__default_activity_button);
        defaultButton.setOnClickListener(listener);
        defaultButton.setOnLongClickListener(listener);
        defaultImage = (ImageView) defaultButton.findViewById(R.id.abs__image);
        expandButton = findViewById(R.id.abs__expand_activities_button);
        expandButton.setOnClickListener(listener);
        // Half the screen width or the dimension, whichever is larger; on a 1080 px wide screen
        // that is 540 px unless the dimension is bigger.
        popupMaxWidth = Math.max(getResources().getDisplayMetrics().widthPixels / 2,
                getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    /**
     * Dismisses the popup, if it shows, and stops following layout passes.
     */
    void dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws IllegalStateException on any call,
            // so it is checked first.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Whether the popup shows.
     */
    boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    /**
     * The popup list, made on first use: it lists the adapter's rows below this view.
     */
    IcsListPopupWindow getListPopupWindow() {
        if (popup == null) {
            popup = new IcsListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            // Modal, so the popup takes focus and a touch outside dismisses it.
            popup.setModal(true);
            popup.setOnItemClickListener(listener);
            popup.setOnDismissListener(listener);
        }
        return popup;
    }

    /**
     * Shows the popup with at most max activity rows; when more activities exist it shows
     * max - 1 of them and the "see all" footer. Integer.MAX_VALUE shows them all. The default
     * activity is left out of the list while its button shows, unless a new default is picked.
     */
    void showPopup(int max) {
        // Keeps layoutListener on the view tree for as long as the popup is up.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        boolean defaultShown = defaultButton.getVisibility() == VISIBLE;
        int activityCount = adapter.getActivityCount();
        // Example with max 4 and the default button shown: 6 activities exceed 4 + 1, so the
        // footer shows with 3 rows; 5 activities do not exceed 5, so all 4 other activities show
        // without a footer.
        if (max != Integer.MAX_VALUE && activityCount > max + (defaultShown ? 1 : 0)) {
            adapter.setShowFooter(true);
            adapter.setMaxActivityCount(max - 1);
        } else {
            adapter.setShowFooter(false);
            adapter.setMaxActivityCount(max);
        }
        IcsListPopupWindow popupWindow = getListPopupWindow();
        // When the popup already shows, only the row count and footer change; it is not re-shown
        // and the provider is not told again.
        if (!popupWindow.isShowing()) {
            // While a new default is being picked, or when the default button is hidden, the list
            // includes the default activity; the second argument is whether the button shows.
            if (pickingDefault || !defaultShown) {
                adapter.setShowDefaultAndHighlight(true, defaultShown);
            } else {
                adapter.setShowDefaultAndHighlight(false, false);
            }
            // Sized to the widest row but never wider than popupMaxWidth.
            popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), popupMaxWidth));
            popupWindow.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    /**
     * Updates the buttons after the adapter changed: the expand button works while there are
     * rows, and the default button shows the default activity's icon once there is history.
     */
    static void onDataChanged(ActivityChooserView view) {
        // The expand button is disabled when the adapter has no rows.
        view.expandButton.setEnabled(view.adapter.getCount() > 0);
        IntentActivityModel model = view.adapter.getDataModel();
        int historySize;
        // The history size is read under model.lock, the model's lock object.
        synchronized (model.lock) {
            historySize = model.historyRecords.size();
        }
        ResolveInfo defaultActivity = view.adapter.getDefaultActivity();
        // Both conditions are needed: a model with a default activity but an empty history still
        // hides the button.
        if (defaultActivity != null && historySize > 0) {
            view.defaultButton.setVisibility(VISIBLE);
            view.defaultImage.setImageDrawable(defaultActivity.loadIcon(view.context.getPackageManager()));
        } else {
            view.defaultButton.setVisibility(GONE);
        }
    }

    /**
     * Follows the model's changes while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentActivityModel model = adapter.getDataModel();
        if (model != null) {
            // The model may be null, in which case nothing is observed.
            model.registerObserver(modelObserver);
        }
    }

    /**
     * Stops following the model and layout passes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IntentActivityModel model = adapter.getDataModel();
        if (model != null) {
            try {
                model.unregisterObserver(modelObserver);
            } catch (IllegalStateException e) {
                // not registered
            }
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Takes the size of the buttons' row; without the default button the row fills the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (defaultButton.getVisibility() != VISIBLE) {
            // Without the default button, the height becomes EXACTLY the offered size so the
            // expand button fills the bar's height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // This view always takes exactly the content child's measured size.
        setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    /**
     * Lays the buttons' row over the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Coordinates are relative to this view, so the content starts at 0,0.
        content.layout(0, 0, right - left, bottom - top);
    }
}
