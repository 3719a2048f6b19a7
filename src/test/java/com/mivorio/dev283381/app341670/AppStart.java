/*
 * Starts the local RadioServer on a fixed port and finds the app's launcher activity through the
 * package manager. It launches that activity and prints its title and rows, then taps each row,
 * builds the activity the tap started and hands it to show, which prints its tracks and plays the
 * first. AndroidHost wraps the application, and its run() is called between steps so that started
 * services and queued main-looper work can proceed. show polls the host until the screen's list
 * fills. The server is stopped in finally, so a failure on any screen still frees the port.
 */
package com.mivorio.dev283381.app341670;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The app's start here: Robolectric is the Android host, with AndroidHost's host part for the
 * services, and the stand-in radio server serves the port that the screens' tracks name.
 * Launches the manifest's LAUNCHER activity and prints its title and list rows, then opens each
 * screen it lists as a tap does, prints the tracks it shows and plays the first one. Run by the
 * README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    /** The port of http://localhost:8341/..., which the shipped track arrays name. */
    private static final int PORT = 8341;

    @Test
    public void start() throws ClassNotFoundException, IOException
    {
        // Started before any activity, so tracks that name the port can be fetched as soon as a
        // screen loads them. start() returns the server itself, which allows the chained
        // assignment.
        RadioServer server = new RadioServer(PORT).start();
        try
        {
            AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
            // Limiting the query to this package means only the app's own MAIN/LAUNCHER activity
            // can match; get(0) takes the first match.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String name = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0).get(0).activityInfo.name;
            // Adding the explicit class gives the activity the same MAIN/LAUNCHER intent the
            // system would deliver, now aimed at a concrete component.
            main.setClassName(RuntimeEnvironment.getApplication(), name);

            // setup() drives the activity through its start-up lifecycle, so the list view exists
            // and its adapter is set before the rows are read.
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), main).setup().get();
            ListView list = (ListView) launcher.findViewById(android.R.id.list);
            System.out.println("== " + launcher.getTitle());
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println("  " + list.getAdapter().getItem(i));

            // Each pass taps row i and then takes the next intent the launcher started. Reading it
            // right after the click pairs the tap with the screen it opened.
            for (int i = 0; i < list.getAdapter().getCount(); i++)
            {
                shadowOf(list).performItemClick(i);
                Intent tapped = shadowOf(launcher).getNextStartedActivity();
                Activity screen = Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName())
                        .asSubclass(Activity.class), tapped).setup().get();
                show(screen, host);
            }
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Prints a screen's title and tracks once its playlist is shown (waiting up to ten seconds for
     * its playlist manager), then taps the first track and prints the title line.
     */
    private static void show(Activity screen, AndroidHost host)
    {
        ListView tracks = (ListView) screen.findViewById(android.R.id.list);
        // The ten-second deadline ends the wait whether or not the playlist ever fills.
        long deadline = System.currentTimeMillis() + 10000;
        // One run before polling delivers the services the screen started during setup.
        host.run();
        while ((tracks.getAdapter() == null || tracks.getAdapter().getCount() == 0) && System.currentTimeMillis() < deadline)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and returns without printing, so the interruption
                // stays visible to the caller.
                Thread.currentThread().interrupt();
                return;
            }
            host.run();
        }
        System.out.println("== " + screen.getTitle());
        ListAdapter rows = tracks.getAdapter();
        // rows can still be null or empty after a timeout; the checks then print nothing and skip
        // the tap.
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            System.out.println("  " + ((TextView) rows.getView(i, null, tracks).findViewById(R.id.row_title)).getText());
        if (rows != null && rows.getCount() > 0)
        {
            // Tapping row 0 starts playback. host.run delivers the resulting work before the title
            // view is read.
            shadowOf(tracks).performItemClick(0);
            host.run();
            System.out.println("  > " + ((TextView) screen.findViewById(R.id.track_title)).getText());
        }
    }
}
