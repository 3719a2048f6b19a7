/*
 * Supplies the view for a share menu item. setShareIntent and onCreateActionView both call
 * IntentActivityModel.getInstance with the context and the history file name current at that
 * moment. The name must therefore be set first for the intent and the view to use the same file.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action bar share item: its view is an ActivityChooserView over the activities that handle the
 * share intent, ordered by the choices kept in a history file.
 */
public class ShareActionProvider extends ActionProvider {

    private final Context context;
    /**
     * Null until setShareHistoryFileName is called.
     */
    private String historyFileName;

    /**
     * Made by the menu inflater for an item whose actionProviderClass names this class.
     */
    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the history file (in the app's files) that keeps past choices; set it before the
     * intent.
     */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /**
     * Sets the intent that the chosen activity is started with.
     */
    public void setShareIntent(Intent intent) {
        IntentActivityModel.getInstance(context, historyFileName).setIntent(intent);
    }

    /**
     * Makes the chooser view over this history file's model, with the theme's share icon on its
     * expand button.
     */
    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        // Gives the view a way back to this provider.
        view.provider = this;
        view.adapter.setDataModel(IntentActivityModel.getInstance(context, historyFileName));
        TypedValue icon = new TypedValue();
        // Passing true follows references, so resourceId ends up as the drawable's own id, which
        // the expand button's image then shows.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, icon, true);
        ((ImageView) view.expandButton.findViewById(R.id.abs__image)).setImageResource(icon.resourceId);
        return view;
    }
}
