/*
 * Builds three lookup arrays, one per enum and sized by its values().length, each mapping a
 * constant's ordinal to a case number from 1 upward; ordinals not listed keep 0.
 */
package com.mivorio.dev283381.app341670;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */
final class PlayerSwitchMaps2 {
    static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static {
        try {
            // Each store sits in its own try, so a constant missing at run time throws
            // NoSuchFieldError for that slot only, leaving it 0 while the rest are still filled.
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
            // Example: Preparing's slot holds 1 and Paused's 4, so a switch on
            // playerStateSwitchMap[state.ordinal()] takes cases 1 to 4, and any unlisted state
            // reads 0 and falls to the default.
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
