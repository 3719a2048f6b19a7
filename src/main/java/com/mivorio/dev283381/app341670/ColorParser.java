/*
 * A thin wrapper over Color.parseColor, so that colour text is parsed in one place.
 */
package com.mivorio.dev283381.app341670;

import android.graphics.Color;

/** Parses the colours that the screens give as text. */
public final class ColorParser
{
    /**
     * Private, so the class is used only through its static method.
     */
    private ColorParser()
    {
    }

    /**
     * Returns the colour of a "#RRGGBB" or "#AARRGGBB" string or of a colour name such as "red".
     * Throws IllegalArgumentException for any other string.
     */
    public static int parse(String colour)
    {
        return Color.parseColor(colour);
    }
}
