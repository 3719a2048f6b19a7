package com.mivorio.dev283381.app341670;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** An ad provider that displays no ad */
public final class NoAdInterstitial extends AdBase {

    /**
     * @return Always false, as this provider has no ads
     */
    @Override
    protected final boolean isEnabled() {
        // Reporting disabled means this provider never takes part in showing ads.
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
     * No loading happens; false reports that nothing was loaded and leaves adContainer unchanged.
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
    public final boolean fillOverlay(final Activity activity, final ViewGroup overlayLayout, final
                           AdConfig adConfig) {
        // The overlay layout receives no views, and adConfig has no effect on the outcome.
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
