package com.mivorio.dev283381.app341670;

/**
 * Fallback that shows dialog 2 with only the item's title and description when no lookup
 * result is available.
 */
final class Radio123509ItemFallback implements Runnable {
	final Radio123509 radio;
	final AudioItem item;

	Radio123509ItemFallback(final Radio123509 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.clearTrackInfoTask();
		// The dialog's scroll is reset before the new values are written here.
		this.radio.resetTrackInfoScroll();
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
