package com.mivorio.dev283381.app341670;

/**
 * The settings handed to {@link AdBase#fillOverlay}. The app's providers show no ad, so it holds
 * no settings.
 */
public class AdConfig {
}
