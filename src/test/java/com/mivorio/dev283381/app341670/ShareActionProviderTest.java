/*
 * Checks the share chooser that ShareActionProvider builds and the choice history its
 * IntentActivityModel keeps, under Robolectric. Before each test five packages register an
 * ACTION_SEND text/plain activity, so the share intent resolves to five targets. The tests open
 * the popup, pick rows, and check three things: which component starts, which one becomes the
 * default, and what a second model reading the same history file ranks first. Histories are read
 * on another thread, so awaitDefault polls while idling the main looper.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest
{
    /**
     * Five senders are more than the three rows the popup lists at first, so it shows the see-all
     * footer.
     */
    private static final String[] SENDERS = { "com.example.alpha", "com.example.beta", "com.example.gamma",
            "com.example.delta", "com.example.epsilon" };

    private Activity activity;
    private Intent share;

    @Before
    public void registerSenders() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        for (String sender : SENDERS) {
            ComponentName component = new ComponentName(sender, sender + ".Send");
            // The activity is registered before the filter is attached to it, so each sender
            // resolves for the share intent.
            packages.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(component, filter);
        }
        share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Now playing");
    }

    /** Makes the provider's chooser view the way the screens set the provider up, shown in the activity. */
    private ActivityChooserView showChooser(String historyFile)
    {
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName(historyFile);
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Runs whatever the view and model posted to the main looper before the test inspects the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static String packageAt(ActivityChooserView view, int position)
    {
        return ((android.content.pm.ResolveInfo) view.adapter.getItem(position)).activityInfo.packageName;
    }

    /** Idles the main looper until the model, reading its history on its own thread, has the package first. */
    private static void awaitDefault(IntentActivityModel model, String packageName) throws InterruptedException
    {
        // A five-second deadline fails the test with the package name instead of hanging; each
        // pass sleeps 10 ms, then idles the looper so that results the reading thread posted are
        // delivered.
        long deadline = System.currentTimeMillis() + 5000;
        while (model.getDefaultActivity() == null
                || !packageName.equals(model.getDefaultActivity().activityInfo.packageName)) {
            assertTrue("history never put " + packageName + " first", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void choosingStartsTheActivityAndItsHistoryReadBackPutsItFirst() throws Exception
    {
        ActivityChooserView view = showChooser("choose_history.xml");
        // A fresh history file gives no default yet, so the default button stays hidden.
        assertEquals(View.GONE, view.defaultButton.getVisibility());

        // Five senders, four rows at first: three senders and the "see all" footer, which opens all five.
        view.expandButton.performClick();
        ListView list = view.getListPopupWindow().getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("See all...", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.abs__title)).getText().toString());
        // Clicking the footer row, at position 3, expands the list to all five senders.
        list.performItemClick(null, 3, 3);
        assertEquals(5, list.getAdapter().getCount());

        // The last of the five is chosen; its package is read before the click so the expectation
        // is fixed.
        String chosen = packageAt(view, 4);
        list.performItemClick(null, 4, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(chosen, chosen + ".Send"), started.getComponent());
        assertEquals("Now playing", started.getStringExtra(Intent.EXTRA_TEXT));
        // Once a target has been chosen, the default button appears.
        assertEquals(View.VISIBLE, view.defaultButton.getVisibility());

        // "choose_history" names the same file for a second model, which reads what the first one wrote.
        IntentActivityModel readBack = IntentActivityModel.getInstance(activity, "choose_history");
        // Setting the same share intent lets the second model resolve the five senders against the
        // history it loaded.
        readBack.setIntent(share);
        awaitDefault(readBack, chosen);
    }

    @Test
    public void defaultButtonStartsTheDefaultAndALongPressPicksANewOne() throws Exception
    {
        ActivityChooserView view = showChooser("default_history.xml");
        view.expandButton.performClick();
        // Choosing the third row starts that sender and records it, which makes it the default the
        // button starts next.
        view.getListPopupWindow().getListView().performItemClick(null, 2, 2);
        String first = shadowOf(activity).getNextStartedActivity().getComponent().getPackageName();

        view.defaultButton.performClick();
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // A long press lists every activity with the default on top; a row picked there becomes the default.
        view.defaultButton.performLongClick();
        ListView list = view.getListPopupWindow().getListView();
        assertEquals(first, packageAt(view, 0));
        String picked = packageAt(view, 1);
        // Picking a row in the long-press list changes the default without starting any activity.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(picked, view.adapter.getDefaultActivity().activityInfo.packageName);
    }

    @Test
    public void unreadableRecordsInTheHistoryFileAreSkipped() throws Exception
    {
        FileOutputStream out = activity.openFileOutput("mixed_history.xml", Context.MODE_PRIVATE);
        // The first record has the higher weight, 9.0 against 1.0, but no component in the
        // package/class form of the second record; delta can come first only if that record is
        // dropped and reading goes on.
        out.write(("<historical-records>"
                + "<historical-record activity=\"no component\" time=\"1\" weight=\"9.0\"/>"
                + "<historical-record activity=\"com.example.delta/com.example.delta.Send\" time=\"2\" weight=\"1.0\"/>"
                + "</historical-records>").getBytes("UTF-8"));
        out.close();

        // Named here with its .xml suffix, whereas the first test names its file without one.
        IntentActivityModel model = IntentActivityModel.getInstance(activity, "mixed_history.xml");
        model.setIntent(share);
        awaitDefault(model, "com.example.delta");
    }
}
