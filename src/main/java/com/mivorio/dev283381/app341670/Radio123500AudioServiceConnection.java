/*
 * Service connection for the Radio123500 screen. Connect stores the service, refreshes the
 * now-playing UI, restores a paused state when the service is paused on this playlist, and then
 * reconciles playlists. Disconnect only drops serviceBound.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123500AudioServiceConnection implements ServiceConnection {
	final Radio123500 radio;

	Radio123500AudioServiceConnection(Radio123500 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Binds the player and aligns its playlist with this screen's.
		radio.audioService = (AudioService) ((LocalBinder) service).getService();
		radio.serviceBound = true;

		// refreshNowPlayingUi runs even when getService returned null, because it comes before the
		// null check below.
		radio.refreshNowPlayingUi();
		if (radio.audioService != null) {
			if (radio.isPlayingThisPlaylist()) {
				if (radio.audioService.getPlayerState() == PlayerState.Paused) {
					radio.restorePausedState();
				}
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			// An empty service receives this playlist. A service with the same items
			// becomes the shared instance for the screen and adapter.
			if (audioPlaylist == null || audioPlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			} else if (radio.playlist.isSamePlaylist(audioPlaylist)) {
				radio.playlist = audioPlaylist;
				radio.audioService.notifyPlaylistChanged();

				PlaylistAdapter adapter = (PlaylistAdapter) radio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(audioPlaylist);
				}
			}

			// Selection sync needs pendingSelectionSync along with a playlist and bound service.
			if (radio.pendingSelectionSync) {
				radio.refreshList(radio.getListView());
				radio.restoreCacheState();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService is not cleared here.
		radio.serviceBound = false;
	}
}
