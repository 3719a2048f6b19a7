/*
 * Builds the launcher list from the package's own manifest. Every declared activity whose class
 * name begins with the package name plus ".Radio123" is kept, its label is shown, and the same
 * index starts it on a tap. The screens list and the adapter's labels are filled in one loop, so
 * their positions always match.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: lists the radio screens that the manifest declares, by label, and starts the
 * one tapped. The screens' home item comes back here.
 */
public class RadioLauncher extends SherlockListActivity
{
    /** The screens listed, in the order of the manifest. */
    private final List<ActivityInfo> screens = new ArrayList<ActivityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        List<String> labels = new ArrayList<String>();

        try
        {
            // Without GET_ACTIVITIES, PackageInfo.activities is not filled in.
            ActivityInfo[] activities = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;

            for (ActivityInfo info : activities)
            {
                // The prefix is tested against the fully qualified class name, so RadioLauncher
                // itself is never listed.
                if (info.name.startsWith(getPackageName() + ".Radio123"))
                {
                    screens.add(info);
                    labels.add(info.loadLabel(getPackageManager()).toString());
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The app's own package is always installed.
        }

        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        ActivityInfo info = screens.get(position);
        // An explicit component intent starts exactly the chosen activity, by its package and
        // class name.
        startActivity(new Intent().setComponent(new ComponentName(info.packageName, info.name)));
    }
}
