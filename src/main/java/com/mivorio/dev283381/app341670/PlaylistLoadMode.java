/*
 * Load modes for a playlist; AUTOMATIC is the only one and the expander's default.
 */
package com.mivorio.dev283381.app341670;

/** How a playlist is loaded. */
public enum PlaylistLoadMode
{
    AUTOMATIC
}
