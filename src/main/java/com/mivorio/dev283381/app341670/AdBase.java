package com.mivorio.dev283381.app341670;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's ad provider type. Its implementations (NoAdBanner, NoAdInterstitial, NoAdOverlay)
 * show no ad; no ad network is built in.
 */
public abstract class AdBase {

	/**
	 * @return whether this provider shows ads at all
	 */
	protected abstract boolean isEnabled();

	/**
	 * Shows an ad over the given activity.
	 *
	 * @return true if an ad is shown
	 */
	public abstract boolean showAd(Activity activity);

	/**
	 * Loads an ad into the given container.
	 *
	 * @return true if an ad was loaded
	 */
	protected abstract boolean loadAd(Activity activity, View adContainer);

	/**
	 * Fills the given overlay layout with an ad, as the configuration says.
	 *
	 * @return true if an ad is shown
	 */
	public abstract boolean fillOverlay(Activity activity, ViewGroup overlayLayout, AdConfig adConfig);

	/**
	 * @return the height of the ad in pixels
	 */
	protected abstract int getAdHeight();

	/**
	 * @return the width of the ad in pixels
	 */
	protected abstract int getAdWidth();
}
