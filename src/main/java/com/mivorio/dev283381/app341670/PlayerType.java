/*
 * STREAM is the only constant, so it is the one name valueOf accepts.
 */
package com.mivorio.dev283381.app341670;

/** How tracks are played; the DEFAULT_PLAY_MODE preference stores one by name. */
public enum PlayerType
{
    STREAM
}
