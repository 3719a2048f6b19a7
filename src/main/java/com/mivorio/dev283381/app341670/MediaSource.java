package com.mivorio.dev283381.app341670;

/**
 * Where an item's audio comes from, as the cache sees it.
 */
public interface MediaSource {

	/**
	 * Gets whether the audio is already on the device, so that no download is needed
	 *
	 * @return true for bundled or local audio, false for audio fetched over the network
	 */
	boolean isLocal();
}
