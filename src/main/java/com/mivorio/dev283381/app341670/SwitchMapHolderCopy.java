/*
 * Fills three static lookup tables from enum ordinals to case numbers 1 to 4 for PlaylistStatus,
 * PlayerState and RepeatMode switches. The tables are filled once, when the class is first
 * initialised, and each length equals its enum's values() count. Any constant without an entry
 * reads 0.
 */
package com.mivorio.dev283381.app341670;

// Ordinal lookup tables for switch statements over enums.
final class SwitchMapHolderCopy {
    static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static {
        // Every store has its own try, so a NoSuchFieldError for one absent constant leaves just
        // that slot at 0 without stopping the rest.
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playerStateSwitchMap = new int[PlayerState.values().length];
        try {
            playerStateSwitchMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateSwitchMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateSwitchMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateSwitchMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Allocated before the fills below. For example, ONE_TRACK's ordinal slot gets 2 and
        // ALL_TRACKS's gets 3.
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
