package com.mivorio.dev283381.app341670;

// Ordinal lookup tables for switch statements over enums.
final class SwitchMapHolder {
    /**
     * Each table maps an enum ordinal to a case number starting at 1. Entries left at 0 match no
     * case, so a switch falls to its default. Sizing from values() makes every ordinal a valid
     * index.
     */
    static final int[] $SwitchMap$com$mivorio$dev283381$app341670$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev283381$app341670$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev283381$app341670$RepeatMode;

    static {
        // Each entry is guarded on its own. If a constant no longer exists, the NoSuchFieldError
        // is swallowed and only that entry stays 0, instead of class initialization failing for
        // every switch on these enums.
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev283381$app341670$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev283381$app341670$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
