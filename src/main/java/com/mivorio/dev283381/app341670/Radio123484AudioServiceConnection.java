/*
 * Connects the activity to the audio service. On connect it stores the service, marks it bound and
 * refreshes the now-playing UI. It then reconciles playlists so that the activity, the adapter and
 * the service share one playlist object. Disconnect only clears the bound flag and keeps the
 * service reference.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123484AudioServiceConnection implements ServiceConnection {

	final Radio123484 radio;
	
	Radio123484AudioServiceConnection(Radio123484 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// cast the IBinder and get the AudioService instance
		LocalBinder binder = (LocalBinder) service;
		radio.audioService = (AudioService) binder.getService();
		radio.serviceBound = true;
		radio.updateNowPlayingUi();
		if (radio.audioService != null) {
			if (radio.isPlayingThisPlaylist()) {
				if (radio.audioService.getPlayerState() == PlayerState.Paused) {
					radio.restorePausedState();
				}
			}
		}
		else {
			return;
		}
		if (radio.playlist == null) {
			return;
		}
		if (radio.audioService != null) {
			Playlist audioServicePlaylist = radio.audioService.getPlaylist();
			// A service that already holds a non-empty playlist is adopted only if it matches this
			// one, so the adapter shows the service's live object; a different playlist is left
			// alone.
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
				if (radio.playlist.isSamePlaylist(audioServicePlaylist)) {
					radio.playlist = audioServicePlaylist;
					radio.audioService.notifyPlaylistChanged();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioServicePlaylist);
					}
				}
			}			
			else {
				// A service with no playlist, or an empty one, is given the activity's playlist
				// instead.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			}
			
			// The list refresh and the cache sync run only when awaitingServiceSync is set.
			if (radio.awaitingServiceSync) {
				radio.refreshList(radio.getListView());
				radio.restoreCacheState();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}

}
