/*
 * Maps constants of PlaylistStatus, PlayerState and RepeatMode to case numbers starting at 1,
 * indexed by ordinal, so a switch on the number stays correct if constants are reordered. Each
 * array is sized from values().length, so any unmapped constant reads 0 and matches no case.
 */
package com.mivorio.dev283381.app341670;

// Ordinal lookup tables used by switch statements over these enums
final class SwitchMaps2 {
    static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static {
        // Each assignment has its own try, so a constant missing at run time only leaves its slot
        // at 0 instead of failing class initialization.
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // For example PlayerState.Paused gets case 4, whatever its ordinal is.
        playerStateSwitchMap = new int[PlayerState.values().length];
        try {
            playerStateSwitchMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateSwitchMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateSwitchMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateSwitchMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
