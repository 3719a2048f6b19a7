/*
 * Handles binding to the player service for Radio123509. Connecting stores the service, sets
 * isBound, refreshes the now-playing UI and restores the paused state when the service is paused
 * on this playlist. It then shares one playlist object between the activity, the service and the
 * adapter. If a sync is pending, it redraws the list and restores cache states.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and brings the playlist into agreement with it.
 */
final class Radio123509AudioServiceConnection implements ServiceConnection {
	/**
	 * Activity whose service reference, bound flag, playlist and list are updated.
	 */
	final Radio123509 radio;

	Radio123509AudioServiceConnection(final Radio123509 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// The cast only works when the binder is a LocalBinder, meaning the service runs in this
		// process.
		this.radio.audioService = ((AudioService) ((LocalBinder) service)
				.getService());
		this.radio.isBound = true;
		// Runs after audioService and isBound are set, so it sees the new service.
		this.radio.updateNowPlayingUi();
		if ((this.radio.audioService != null)
				&& (this.radio.isPlayingThisPlaylist())
				&& (this.radio.audioService.getPlayerState() == PlayerState.Paused)) {
			this.radio.restorePausedState();
		}
		if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
			Playlist svcPlaylist = this.radio.audioService.getPlaylist();
			// An empty or missing service playlist takes this activity's playlist; the service's
			// own object of this same playlist is taken over by the activity and its adapter.
			if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.notifyPlaylistChanged();
			} else if (this.radio.playlist.isSamePlaylist(svcPlaylist)) {
				// From here on the activity and the service hold the same object.
				this.radio.playlist = svcPlaylist;
				this.radio.audioService.notifyPlaylistChanged();
				// The cast expects the list adapter to be a PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter) this.radio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(svcPlaylist);
				}
			}
			// The list and its cache states are restored only when a sync is pending.
			if (this.radio.pendingSync) {
				this.radio.refreshList(this.radio.getListView());
				this.radio.restoreCacheState();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared. audioService keeps its last reference.
		this.radio.isBound = false;
	}
}
