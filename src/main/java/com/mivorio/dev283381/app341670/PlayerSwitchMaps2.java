package com.mivorio.dev283381.app341670;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */
final class PlayerSwitchMaps2 {
    /**
     * Indexed by ordinal, so each switch keeps working when constants are reordered. A slot left
     * at 0 maps to no case and falls to default.
     */
    static final int[] $SwitchMap$com$mivorio$dev283381$app341670$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev283381$app341670$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev283381$app341670$RepeatMode;

    static {
        // Each entry has its own guard. A constant missing at run time throws NoSuchFieldError and
        // leaves only its slot at 0, while the remaining entries still get filled.
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341670$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values().length, so every ordinal present at run time is a valid index.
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
