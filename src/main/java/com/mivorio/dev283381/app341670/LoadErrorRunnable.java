/*
 * Swaps loading dialog 3 for dialog 2 on Radio123514. It first clears the task, the pending item
 * and the scroll state through static helpers, then fills the fields and marks the dialog as
 * showing, all before showDialog(2).
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows Radio123514's track info dialog with only the item's title and description, when the
 * item's file could not be opened. Every other field is blanked.
 */
final class LoadErrorRunnable implements Runnable {
	private final Radio123514 radio;
	private final AudioItem item;

	LoadErrorRunnable(Radio123514 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Radio123514.clearTrackInfoTask(radio);
		Radio123514.clearPendingTrackInfoItem(radio);
		Radio123514.resetTrackInfoScroll(radio);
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
