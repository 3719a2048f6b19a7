/*
 * Statuses for loading, expanding and saving, each with its own error and cancel outcome.
 */
package com.mivorio.dev283381.app341670;

/** The state of a saved or expanded playlist, sent by name in the playlist managers' broadcasts. */
public enum PlaylistStatus
{
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
