package com.mivorio.dev283381.app341670;

/**
 * Shows dialog 2 with only the title and description set. Unlike the callback, it builds the dialog before
 * filling the fields.
 */
final class Radio123484TrackInfoRunnable implements Runnable {

	final Radio123484 radio;
	final AudioItem item;
	
	Radio123484TrackInfoRunnable(Radio123484 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		radio.resetTrackInfoScroll();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
