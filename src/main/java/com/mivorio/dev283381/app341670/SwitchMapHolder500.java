/*
 * Builds three static lookup arrays, one for each enum, indexed by a constant's ordinal and
 * holding a small case number: 1 to 3 for the listed PlaylistStatus errors, 1 to 4 for the
 * PlayerState values and 1 to 3 for the RepeatMode values.
 */
package com.mivorio.dev283381.app341670;

// Maps enum ordinals to the case indices used by switch statements.
final class SwitchMapHolder500 {
    /**
     * Sized from values().length, so every ordinal has a slot and any constant not listed reads 0.
     */
    static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateSwitchMap;
    static final int[] repeatModeSwitchMap;


    static {
        // Each store has its own try, so a NoSuchFieldError for one constant leaves only that slot
        // at 0 and the others are still filled.
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        playerStateSwitchMap = new int[PlayerState.values().length];
        try {
            // For example, playerStateSwitchMap[PlayerState.Paused.ordinal()] reads 4, whatever
            // ordinal Paused has.
            playerStateSwitchMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerStateSwitchMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerStateSwitchMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerStateSwitchMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
    }
}
