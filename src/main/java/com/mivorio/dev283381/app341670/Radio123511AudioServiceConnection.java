/*
 * Runs when the playback service binds. It stores the service on the Radio123511 activity, marks
 * it bound and refreshes now-playing, then makes the activity and service share one playlist. The
 * service's list wins if it is non-empty and from the same source; otherwise the activity's list
 * is pushed to the service. The adapter and cache state are refreshed afterwards only when
 * needsListRefresh is set.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class Radio123511AudioServiceConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to LocalBinder, so this connection expects an in-process service.
		LocalBinder binder = (LocalBinder)service;
		this.radio.audioService = (AudioService)binder.getService();
		this.radio.serviceBound = true;
		// Runs before any playlist reconciliation, so it sees the activity's playlist as it was
		// before binding.
		this.radio.updateNowPlaying();
		
		if (this.radio.audioService != null) {
			// Paused state is restored only when the service is paused on this activity's
			// playlist.
			if (this.radio.isPlayingThisPlaylist() && 
					this.radio.audioService.getPlayerState() == PlayerState.Paused) {
				this.radio.restorePausedState();
			}
		}
		// Nothing is reconciled when the activity has no playlist yet; the service keeps whatever
		// it holds.
		if (this.radio.playlist != null && 
				this.radio.audioService != null) {
			Playlist serviceList = 
					this.radio.audioService.getPlaylist();
			
			if (serviceList != null) {
				// A non-empty service playlist from the same source replaces the local one, so
				// both share one object. A playlist from another source is left alone.
				if (serviceList.size() != 0) {
					if (this.radio.playlist.isSamePlaylist(serviceList)) {
						this.radio.playlist = serviceList;
						this.radio.audioService.notifyPlaylistChanged();
						PlaylistAdapter adapter = 
								(PlaylistAdapter)this.radio.getListAdapter();
						
						if (adapter != null) {
							// The adapter is pointed at the service's object too, so the list and
							// the service read the same instance.
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					// An empty service playlist is replaced by the local one.
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.notifyPlaylistChanged();
				}
				// needsListRefresh gates the state sync and list redraw after either branch above.
				if (this.radio.needsListRefresh) {
					this.radio.refreshListAdapter(this.radio.getListView());
					this.radio.restoreCacheState();
				}
			} else {
				// A service with no playlist at all receives the local one.
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.notifyPlaylistChanged();
				if (this.radio.needsListRefresh) {
					this.radio.refreshListAdapter(this.radio.getListView());
					this.radio.restoreCacheState();
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared. audioService keeps its last reference.
		radio.serviceBound = false;
	}

	Radio123511AudioServiceConnection(Radio123511 r) {
		radio = r;
	}
	
	/**
	 * Activity whose audioService, serviceBound and playlist fields this connection writes.
	 */
	final Radio123511 radio;
}
