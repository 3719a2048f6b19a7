/*
 * Each instance caches drawable ids by name in its own map and starts empty.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up drawables of the app by name, such as the "button_grid" home icon, and keeps each id
 * found so that the next lookup of that name is not repeated.
 */
public class ThemeResolver
{
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    /** Returns the resource id of the app's drawable with this name, or 0 when there is none. */
    public int resolve(Context context, String name)
    {
        Integer id = ids.get(name);

        if (id == null)
        {
            // getIdentifier gives 0 when no drawable has the name, and that 0 is cached too, so a
            // missing name is looked up only once per instance.
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            ids.put(name, id);
        }

        return id;
    }
}
