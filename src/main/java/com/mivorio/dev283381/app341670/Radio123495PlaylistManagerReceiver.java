/*
 * Reacts to the playlist manager's results for a Radio123495 activity. For LOADED and EXPANDED it
 * takes the manager's current playlist, forces repeat OFF and the activity's playlist mode, syncs
 * it with the service and redraws the list. When the service was on the old playlist or had none,
 * it also hands the new playlist to the service.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Applies playlists that the manager has loaded or expanded, falls back to expanding when none
	 * was loaded, and hides the spinner after expanding or when expanding fails.
	 */
	public class Radio123495PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio123495 activity;
	
		public Radio123495PlaylistManagerReceiver(Radio123495 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Playlist incomingPlaylist;
			boolean playing;
			if ("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it compares the service against the
				// old playlist. It is also true when the service has no playlist.
				playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				incomingPlaylist = Radio123495_PlaylistManager.getCurrentPlaylist();
				// A null current playlist leaves the activity's playlist, list and service
				// untouched, and for LOADED nothing else happens either.
				if (incomingPlaylist != null) {
					activity.playlist = incomingPlaylist;
					// The stored modes are overridden: repeat goes to OFF and the playlist mode
					// comes from getPlaylistMode.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncWithService(activity.playlist);
					activity.refreshList(activity.getListView());
					// The loaded playlist is written back to the file right away.
					activity.savePlaylist();
					// For example, the service plays playlist A, the activity holds A, and B
					// arrives: playing is true, so the service switches to B. If the service were
					// playing C instead, playing would be false and it would keep C.
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					// Only the LOADED path refreshes now-playing and restarts the time blink for a
					// paused player; EXPANDED does neither.
					activity.updateNowPlaying();
					if (activity.audioService != null && activity.isPlayingHere()
							&& activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.startTimeBlink();
					}
				}
			}
			else if ("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy was loaded, so the playlist is built by expanding instead.
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same test as for LOADED, again made against the playlist about to be replaced.
				playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// Unlike LOADED, the expanded playlist is not saved here.
				incomingPlaylist = Radio123495_PlaylistManager.getCurrentPlaylist();
				if (incomingPlaylist != null) {
					activity.playlist = incomingPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncWithService(activity.playlist);
					activity.refreshList(activity.getListView());
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
				}
				// The spinner is hidden even when no expanded playlist arrived.
				activity.hideRefreshing();
			}
			else if (!"com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev283381.app341670.Radio123495.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
				// A missing status extra ends handling silently, and an unknown status name
				// returns early instead of throwing.
				if (statusStr != null) {
					PlaylistStatus status;
					try {
						status = PlaylistStatus.valueOf(statusStr);
					} catch (IllegalArgumentException exception) {
						return;
					}
					// Only ERROR_EXPANDING has an effect; any other status leaves the spinner as
					// it is.
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					}
				}
			}
		}
		
	}
