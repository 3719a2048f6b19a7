/*
 * The file and asset loaders call this with the tags they read. It clears the screen's task and
 * pending item, then sets every field, so no value from an earlier track stays.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills Radio123514's track info fields for a bundled or remote file from its tags, then swaps
 * loading dialog 3 for dialog 2. A null result leaves artist, album and year empty.
 */
final class TrackLoadCallback implements TrackInfoListener {
	private final Radio123514 radio;
	private final AudioItem item;

	TrackLoadCallback(Radio123514 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 goes first, so the loading dialog never shows alongside the result.
		radio.removeDialog(3);
		Radio123514.clearTrackInfoTask(radio);
		Radio123514.clearPendingTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		// Tags carry no station status.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Set before the dialog is shown, as in TrackInfoErrorNotifier.
		radio.showingTrackInfo = true;
		Radio123514.resetTrackInfoScroll(radio);
		radio.showDialog(2);
	}
}
