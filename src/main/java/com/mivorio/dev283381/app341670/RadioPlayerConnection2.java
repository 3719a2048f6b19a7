package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection2 implements ServiceConnection {
	final Radio123500 radio;

	RadioPlayerConnection2(Radio123500 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Binds the player and aligns its playlist with this screen's.
		radio.audioService = (AudioService) ((LocalBinder) service).getService();
		radio.serviceBound = true;

		radio.refreshNowPlayingUi();
		if (radio.audioService != null) {
			if (radio.isPlayingThisPlaylist()) {
				if (radio.audioService.getState() == PlayerState.Paused) {
					radio.startPlaying();
				}
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			// An empty service receives this playlist and the flags. A service with the same items
			// becomes the shared instance for the screen and adapter.
			if (audioPlaylist == null || audioPlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.preparePlaylist();
				radio.audioService.setAutoPlayFlags(radio.getAutoPlayFlags());
			} else if (radio.playlist.hasSameItems(audioPlaylist)) {
				radio.playlist = audioPlaylist;
				radio.audioService.preparePlaylist();
				radio.audioService.setAutoPlayFlags(radio.getAutoPlayFlags());
				radio.getAutoPlayFlags();

				PlaylistAdapter adapter = (PlaylistAdapter) radio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(audioPlaylist);
				}
			}

			radio.getAutoPlayFlags();
			// Selection sync needs pendingSelectionSync along with a playlist and bound service.
			if (radio.pendingSelectionSync) {
				radio.restoreListSelection();
				radio.scrollListToCurrent();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService is not cleared here.
		radio.serviceBound = false;
	}
}
