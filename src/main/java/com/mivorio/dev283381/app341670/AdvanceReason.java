/*
 * Enum whose two constants tell what caused a change of track.
 */
package com.mivorio.dev283381.app341670;

/** Why the playlist moves to another track: a user's request, or the end of the current one. */
public enum AdvanceReason
{
    MANUAL, AUTOMATIC
}
