/*
 * Builds three tables that map the ordinals of PlaylistStatus, PlayerState and RepeatMode to case
 * numbers starting at 1. Each array is sized from its enum's values(), so every ordinal is a valid
 * index. A constant that is not listed keeps 0, which matches no case.
 */
package com.mivorio.dev283381.app341670;

// Ordinal lookup tables for switches over enums
final class AltSwitchMaps {
    static final int[] results = new int[PlaylistStatus.values().length];
    static final int[] states;
    static final int[] repeatModes;

    static {
        // Each store has its own try, so a NoSuchFieldError on one constant leaves only that slot
        // at 0 and the others still fill.
        try {
            results[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            results[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            results[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        states = new int[PlayerState.values().length];
        try {
            states[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            states[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            // For example, PlayerState.Playing maps to 3 whatever its ordinal is.
            states[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            states[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
