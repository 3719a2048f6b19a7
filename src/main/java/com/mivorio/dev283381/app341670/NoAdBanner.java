package com.mivorio.dev283381.app341670;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad provider that displays no ad
 */
public final class NoAdBanner
	extends AdBase {

	/**
	 * @return Always false, as this provider has no ads
	 */
	@Override
	protected final boolean isEnabled() {
		return false;
	}

	/**
	 * @return Always false, as no ad is shown
	 */
	@Override
	public final boolean showAd(final Activity activity) {
		return false;
	}

	/**
	 * Nothing is ever loaded, so the container is left untouched and false reports that no ad was
	 * loaded.
	 */
	@Override
	protected final boolean loadAd(final Activity activity, final View adContainer) {
		return false;
	}

	/**
	 * Fill the provided ad overlay layout with an ad, if configured to do so
	 *
	 * @return true if ad is shown, false otherwise
	 */
	@Override
	public final boolean fillOverlay(final Activity activity, final ViewGroup overlayLayout,
	                       final AdConfig adConfig) {
		// The overlay layout stays empty and adConfig is ignored, whatever its settings.
		return false;
    }

	/**
	 * Gets the height of the ad
	 *
	 * @return Always 0, as there is no ad
	 */
	@Override
	protected final int getAdHeight() {
		return 0;
	}

	/**
	 * Gets the width of the ad
	 *
	 * @return Always 0, as there is no ad
	 */
	@Override
	protected final int getAdWidth() {
		return 0;
	}
}
