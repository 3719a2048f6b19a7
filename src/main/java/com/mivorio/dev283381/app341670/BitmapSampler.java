package com.mivorio.dev283381.app341670;

import android.graphics.BitmapFactory;

/**
 * Chooses a power-of-two decode sample size for BitmapFactory.
 */
public final class BitmapSampler {

	static int calculateSampleSize(final BitmapFactory.Options options, final int reqWidth,
	                               final int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// e.g. a 3000x2000 image with 1024x1024 limits: 3000/2 = 1500 is too wide, 3000/4 = 750
		// fits, so 4.
		int inSampleSize = 1;

		final int maxWidth = 1024;
		final int maxHeight = 1024;
		final int maxTexWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
		final int maxTexHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;

		// The requested size applies unless the texture limit is below 1024, in which case that
		// limit is used.
		final int limitWidth = maxWidth > maxTexWidth ? maxTexWidth : reqWidth;
		final int limitHeight = maxHeight > maxTexHeight ? maxTexHeight : reqHeight;
		// Find the smallest power-of-2 sample size that fits the image within the limits
		while ((height / inSampleSize) > limitHeight || (width / inSampleSize) > limitWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Zero or less means unknown and falls back to 1024.
	 */
	static int maxTextureWidth;
	static int maxTextureHeight;
}
