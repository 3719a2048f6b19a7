package com.mivorio.dev283381.app341670;

public enum AppStore {
	/** Google Play, aka Android Market */
	GOOGLE_PLAY(0),
	/** Amazon App Store */
	AMAZON_APP_STORE(1),
	/** Samsung Galaxy App Store */
	SAMSUNG_APP_STORE(2);

	private final int code;

	AppStore(final int code) {
		this.code = code;
	}


	/**
	 * The codes are fixed, so GOOGLE_PLAY.code == 0 always holds and this always returns
	 * GOOGLE_PLAY.
	 */
	public static AppStore detectStore() {
		return GOOGLE_PLAY.code == 0 ? AppStore.GOOGLE_PLAY :
				AMAZON_APP_STORE.code == 0 ? AppStore.AMAZON_APP_STORE :
						SAMSUNG_APP_STORE.code == 0 ? AppStore.SAMSUNG_APP_STORE :
								AppStore.GOOGLE_PLAY;
	}
}
