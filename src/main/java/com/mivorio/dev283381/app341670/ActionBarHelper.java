/*
 * Static helpers that set up the screens' ActionBarSherlock bar and route its shared menu items.
 * setupActionBar and setDisplayFlags switch the bar's display options, and applyTheme sets the
 * title and then calls updateActionBar. updateActionBar resolves the background in two lookups:
 * from the theme to its actionBarStyle, then from that style to its background drawable.
 * handleMenuItem turns the home and settings items into intents and starts them through
 * ActivityLauncher, reporting whether it consumed the item.
 */
package com.mivorio.dev283381.app341670;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: home icon, title and background, and the items of the default options
 * menu. The theme value the screens keep is the resource id of the theme the app runs with.
 */
public final class ActionBarHelper
{
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ActionBarHelper()
    {
    }

    /**
     * Returns the theme the screens' action bars are drawn with: the app's theme resource id, or 0
     * when it has none.
     */
    public static int getThemeId(Context context)
    {
        return context.getApplicationInfo().theme;
    }

    /**
     * Shows homeIconRes as the bar's home icon and makes it clickable; a 0 icon leaves the icon
     * alone.
     */
    public static void setupActionBar(ActionBar bar, boolean displayHomeAsUp, int homeIconRes)
    {
        bar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
        // Enabled even when displayHomeAsUp is false, so a tap on the home icon always reaches
        // handleMenuItem as android.R.id.home.
        bar.setHomeButtonEnabled(true);

        // 0 is never a valid resource id, so it serves as "keep the current icon".
        if (homeIconRes != 0)
            bar.setIcon(homeIconRes);
    }

    /** Titles the bar with the activity's title and gives it the theme's background. */
    public static void applyTheme(Activity activity, ActionBar bar, int theme)
    {
        bar.setTitle(activity.getTitle());
        updateActionBar(bar, theme);
    }

    /** Gives the bar the background that the theme's action bar style names. */
    public static void updateActionBar(ActionBar bar, int theme)
    {
        Context context = bar.getThemedContext();
        TypedArray themeValues = context.obtainStyledAttributes(theme,
                new int[] { android.R.attr.actionBarStyle });
        int barStyle = themeValues.getResourceId(0, 0);
        // Each TypedArray is recycled right after its one read, and the first is finished before
        // the second lookup starts.
        themeValues.recycle();

        TypedArray styleValues = context.obtainStyledAttributes(barStyle,
                new int[] { android.R.attr.background });
        Drawable background = styleValues.getDrawable(0);
        styleValues.recycle();

        // A style without a background gives null, and the bar then keeps whatever background it
        // already has.
        if (background != null)
            bar.setBackgroundDrawable(background);
    }

    /**
     * Handles the items the screens leave to it: home goes back to the launcher, clearing the
     * screens above it, and the settings item opens the preferences. Returns false for any other
     * item.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item)
    {
        Intent intent;

        if (item.getItemId() == android.R.id.home)
            intent = new Intent(activity, RadioLauncher.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        else if (item.getItemId() == R.id.settings)
            intent = new Intent(activity, PodcastPreferences.class);
        else
            return false;

        new ActivityLauncher(activity, intent).run();
        // True tells the caller the item was consumed, so it stops looking for another handler.
        return true;
    }

    /**
     * Returns the screen's title: an activity's own title, else the app's label. Never null; the
     * title does not depend on the theme.
     */
    public static String getTitle(Context context, int theme)
    {
        // String.valueOf turns a null title into the text "null", so the result is never null.
        if (context instanceof Activity)
            return String.valueOf(((Activity) context).getTitle());

        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Shows or hides the bar's home icon and title together, and sets home-as-up. */
    public static void setDisplayFlags(ActionBar bar, boolean showHomeAndTitle, boolean displayHomeAsUp)
    {
        // The home icon and the title always share one flag, so the bar never shows one without
        // the other.
        bar.setDisplayShowHomeEnabled(showHomeAndTitle);
        bar.setDisplayShowTitleEnabled(showHomeAndTitle);
        bar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
    }

    /** Sets the bar's title. */
    public static void setTitle(ActionBar bar, CharSequence title)
    {
        bar.setTitle(title);
    }
}
