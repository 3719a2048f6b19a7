/*
 * Shows the track info dialog built from the item alone. It clears dialog 3 and the pending task,
 * fills the title and description, and leaves artist, album, year and status text blank. It sets
 * showingTrackInfo and shows dialog 2 last.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the track info dialog with only the item title and description, after closing progress
 * dialog 3.
 */
final class Radio123511ShowTrackInfoRunnable implements Runnable {

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		// The scroll is reset here before the fields are filled, whereas the callbacks reset it
		// after filling them.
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
	
	Radio123511ShowTrackInfoRunnable(Radio123511 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	final Radio123511 radio;
	final AudioItem item;

}
