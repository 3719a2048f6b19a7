/*
 * Defines the three repeat choices as plain constants; no playback rule lives here.
 */
package com.mivorio.dev283381.app341670;

/** What a playlist plays again: nothing, the current track, or all tracks. */
public enum RepeatMode
{
    OFF, ONE_TRACK, ALL_TRACKS
}
