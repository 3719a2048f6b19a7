/*
 * Checks that ColorParser.parse reads six- and eight-digit hex colours and throws
 * IllegalArgumentException when the leading hash is missing.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens colour the track title with "#bebebe" and keep the default when parsing fails. */
@RunWith(RobolectricTestRunner.class)
public class ColorParserTest
{
    @Test
    public void hexColoursAreOpaqueUnlessTheyGiveAlpha()
    {
        // Six digits get an alpha of ff; with eight digits the first pair is the alpha, here 80.
        assertEquals(0xffbebebe, ColorParser.parse("#bebebe"));
        assertEquals(0x80bebebe, ColorParser.parse("#80bebebe"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aColourWithoutItsHashIsRefused()
    {
        ColorParser.parse("bebebe");
    }
}
