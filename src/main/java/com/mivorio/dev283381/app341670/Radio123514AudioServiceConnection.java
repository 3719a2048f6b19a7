/*
 * Binding callbacks for Radio123514's audio service. On connect it stores the service, marks it
 * bound, refreshes the now playing display and shows the paused look when needed. It then
 * reconciles playlists: an empty service adopts the screen's list, a matching one replaces the
 * screen's copy, and a different non-empty one is left alone on both sides. A pending sync finally
 * refreshes the list view.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio123514 to the audio service and aligns the service's playlist with the screen's.
 */
final class Radio123514AudioServiceConnection implements ServiceConnection {
	private final Radio123514 radio;

	Radio123514AudioServiceConnection(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is the service's LocalBinder, so the service runs in this process.
		radio.audioService = (AudioService) ((LocalBinder) service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// The paused state is shown only when the service is paused on this playlist.
		if (radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
			Radio123514.updatePlayButtonsFor(radio, false);
			Radio123514.startTimeBlink(radio);
		}
		if (radio.playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service takes this playlist. The service's object of the same playlist
			// replaces the screen's copy, so the screen, its adapter and the service share one.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			} else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.notifyPlaylistChanged();
				// The adapter is pointed at the same object as the screen and the service; if no
				// adapter is set yet, only the field changes.
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// A pending sync runs the list's start check now that the service is there.
			if (radio.pendingPlaylistSync) {
				Radio123514.refreshListFor(radio, radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// audioService keeps its last reference; only the bound flag is cleared.
		radio.serviceBound = false;
	}
}
