package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The harness of the tests that run the shipped arrays' URLs: while a test runs, the stand-in
 * radio server serves on a free port and every HTTP request is routed to it. A test may open a
 * screen from the launcher as a tap does, and wait for what background work brings about.
 */
final class RadioHarness extends ExternalResource
{
    /** A state that background work (playlist managers, loaders, the player) brings about. */
    interface Condition
    {
        /** @return whether the state has come about. */
        boolean holds();
    }

    /** The stand-in radio server of the running test. */
    RadioServer server;

    /** The Android host that open() installs. */
    AndroidHost host;

    /**
     * Kept so that after can restore it; otherwise every later test in the JVM would still route
     * through a stopped server.
     */
    private ProxySelector defaultProxySelector;

    @Override
    protected void before() throws IOException
    {
        // Port 0 lets the system pick a free port, and getPort gives the port it chose, which the
        // proxy below uses.
        server = new RadioServer(0).start();
        defaultProxySelector = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", server.getPort()));
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                // Every URI goes to the same local proxy whatever its host and port, so the URLs
                // in the shipped arrays reach the server unchanged.
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e)
            {
            }
        });
    }

    @Override
    protected void after()
    {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop();
    }

    /**
     * Installs the Android host, taps a screen's label in the launcher's list, starts the screen
     * that the tap asks for and waits until its list shows the given number of rows.
     *
     * @param label the screen's label in the launcher.
     * @param rows the rows the screen lists once its playlist manager has loaded or expanded it.
     * @return the screen.
     */
    SherlockListActivity open(String label, final int rows) throws Exception
    {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class).setup().get();
        ListView labels = launcher.getListView();
        int row = 0;
        // The label must be in the list, because the loop has no bound of its own.
        while (!label.equals(labels.getAdapter().getItem(row)))
            row++;
        shadowOf(labels).performItemClick(row);
        // Robolectric records the tap's intent instead of starting the screen, so the screen is
        // built here with that same intent.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        final SherlockListActivity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(SherlockListActivity.class), intent).setup().get();
        await(new Condition()
        {
            @Override
            public boolean holds()
            {
                ListAdapter adapter = screen.getListAdapter();
                // A null adapter counts as not loaded yet, and the count must match exactly, so a
                // feed that has not been expanded keeps the wait going.
                return adapter != null && adapter.getCount() == rows;
            }
        });
        return screen;
    }

    /**
     * Runs the host until the condition holds, failing after ten seconds.
     *
     * @param condition the awaited state.
     */
    void await(Condition condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 10000;
        // Running the host once before the first check lets work that is already queued count
        // without a sleep.
        host.run();
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep gives background threads time between host runs; the deadline allows about
            // 500 such rounds.
            Thread.sleep(20);
            host.run();
        }
    }
}
