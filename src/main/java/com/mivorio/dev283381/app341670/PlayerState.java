/*
 * Four states; a Playlist starts as Stopped until a state is copied in.
 */
package com.mivorio.dev283381.app341670;

/** The state of the audio player, sent by name in the service's STATE_CHANGED broadcast. */
public enum PlayerState
{
    Preparing, Playing, Paused, Stopped
}
