/*
 * Unit checks of three display helpers: TimeFormatter's m:ss text, ControlsFader's blink pace on
 * the main looper, and LineBuffer, which keeps only the most recent characters up to its capacity.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The time text, the paused-time blinker and the bounded buffer of the stream header scan.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDisplayTest
{
    @Test
    public void timeTextIsMinutesAndTwoDigitSeconds()
    {
        assertEquals("0:00", TimeFormatter.format(0));
        // 59999 ms drops the part second and shows 0:59, not 1:00.
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:01", TimeFormatter.format(61000));
        // 754000 ms is 754 s, or 12 min 34 s; minutes are not padded, seconds always take two
        // digits.
        assertEquals("12:34", TimeFormatter.format(754000));
    }

    @Test
    public void faderStepsWhileStartedOnly()
    {
        final int[] steps = new int[1];
        ControlsFader fader = new ControlsFader(new Runnable()
        {
            @Override
            public void run()
            {
                steps[0]++;
            }
        });
        fader.startBlinking();
        // A second start, as a playlist reload while paused makes, does not double the pace.
        fader.startBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Three steps in 1000 ms of fake time; the repeated start did not add a second schedule.
        assertEquals(3, steps[0]);
        fader.stopBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Once stopped, the count stays at 3 however much time passes.
        assertEquals(3, steps[0]);
    }

    @Test
    public void lineBufferKeepsTheLastCharacters()
    {
        LineBuffer buffer = new LineBuffer(6);
        for (char c : "icy-metaint: 8\r\n\r\n".toCharArray())
            buffer.append(c);
        // A capacity of 6 keeps the last six of the 18 characters appended.
        assertEquals(" 8\r\n\r\n", buffer.toString());
        assertTrue(buffer.endsWith("\r\n\r\n"));
        // "8\r\n" does occur in the text but is not the tail, so the result is false.
        assertFalse(buffer.endsWith("8\r\n"));
        // An empty buffer does not end with any non-empty text.
        assertFalse(new LineBuffer(6).endsWith("\r\n"));
    }
}
