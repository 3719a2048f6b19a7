/*
 * Play orders; the expander defaults to SEQUENTIAL.
 */
package com.mivorio.dev283381.app341670;

/** The order in which a playlist plays its tracks. */
public enum PlaylistMode
{
    SEQUENTIAL, SHUFFLE
}
