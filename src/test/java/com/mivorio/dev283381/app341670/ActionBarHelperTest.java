/*
 * Calls ActionBarHelper.handleMenuItem directly, with items inflated or built by hand, then checks
 * the activity intents Robolectric recorded. The first test goes from the launcher to settings and
 * back home; the second shows that a screen's own item is not handled.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Home and settings through ActionBarHelper's options handler, from the launcher and the
 * preferences screen (the screens hand their unhandled items to the same handler).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest
{
    @Test
    public void settingsOpensPreferencesAndHomeReturnsToTheLauncher()
    {
        // setup() takes the activity through create, start and resume.
        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        // A standalone MenuBuilder lets items be found by id without showing an action bar.
        MenuBuilder menu = new MenuBuilder(launcher);
        launcher.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

        assertTrue(ActionBarHelper.handleMenuItem(launcher, menu.findItem(R.id.settings)));
        // getNextStartedActivity removes the intent it returns, so each check sees only the next
        // start.
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), settings.getComponent().getClassName());

        // The preferences screen starts with the very intent the helper produced.
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, settings)
                .setup().get();
        int homeIcon = new ThemeResolver().resolve(preferences, "button_grid");
        // A 0 id would mean no drawable named "button_grid" exists.
        assertNotEquals(0, homeIcon);
        assertNotNull(preferences.getResources().getDrawable(homeIcon, null));

        // Home is built by hand with android.R.id.home, the id the action bar gives its home
        // button.
        ActionMenuItem home = new ActionMenuItem(preferences, 0, android.R.id.home, 0, 0, "");
        assertTrue(ActionBarHelper.handleMenuItem(preferences, home));
        Intent back = shadowOf(preferences).getNextStartedActivity();
        assertEquals(RadioLauncher.class.getName(), back.getComponent().getClassName());
        // Masking checks that the clear-top flag is set, whatever other flags are present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void itemsOfTheScreensAreLeftToThem()
    {
        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        MenuBuilder menu = new MenuBuilder(launcher);
        launcher.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

        // false means refresh is left to the screen, and no activity is started.
        assertFalse(ActionBarHelper.handleMenuItem(launcher, menu.findItem(R.id.refresh)));
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }
}
