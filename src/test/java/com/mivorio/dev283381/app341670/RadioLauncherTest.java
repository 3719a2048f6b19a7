/*
 * Checks that the manifest declares the launcher as the package's only MAIN and LAUNCHER activity,
 * and that it starts from that intent with its list and the title Radio.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioLauncherTest
{
    @Test
    public void launcherResolvesFromTheManifestAndStarts()
    {
        // Limiting the query to the app's own package keeps other packages' activities out of the
        // expected count of one.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals(RadioLauncher.class.getName(), found.get(0).activityInfo.name);

        // The launcher is started with the same intent that a tap on the home screen would send.
        RadioLauncher launcher = Robolectric.buildActivity(RadioLauncher.class, main).setup().get();
        assertNotNull(launcher.getListView());
        assertEquals("Radio", launcher.getTitle().toString());
    }
}
