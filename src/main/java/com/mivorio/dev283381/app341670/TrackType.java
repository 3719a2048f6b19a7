/*
 * fromName parses track_types entries into these types; only STREAM counts as live.
 */
package com.mivorio.dev283381.app341670;

import java.util.Locale;

/**
 * Where a track comes from, as named in a screen's track_types array: a file bundled in the
 * screen's asset folder, a live stream, a remote audio file, or a podcast feed that expanding
 * the playlist turns into remote files.
 */
public enum TrackType
{
    ASSET, STREAM, REMOTE, FEED;

    /**
     * Returns the type a track_types entry names ("asset", "stream", "remote" or "feed").
     *
     * @param name the entry, in any case
     * @return the type
     * @throws IllegalArgumentException if the entry names no type
     */
    public static TrackType fromName(String name)
    {
        // The entry is trimmed and upper-cased with Locale.US, so " Remote " gives REMOTE; an
        // unknown name throws, and a null name throws NullPointerException at trim.
        return valueOf(name.trim().toUpperCase(Locale.US));
    }

    /**
     * Tells whether the track is a live stream, which has no end, no download and no ringtone.
     *
     * @return true for a live stream
     */
    public boolean isLiveStream()
    {
        // ASSET, REMOTE and FEED all return false.
        return this == STREAM;
    }
}
