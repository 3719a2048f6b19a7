/*
 * Handles four actions from Radio123513_PlaylistManager. A loaded playlist is installed, saved and
 * handed to the service. A not-loaded result starts expandPlaylist. An expanded playlist is
 * installed the same way but not saved here, and the spinner is then hidden. An ERROR with
 * ERROR_EXPANDING hides the spinner. The new playlist comes from the static getCurrentPlaylist,
 * not from the intent.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Radio123513PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio123513 activity;
	public Radio123513PlaylistManagerReceiver(Radio123513 activity) {
		this.activity = activity;
	}
	/**
	 * playlistAvailable is computed before activity.playlist is replaced, so it compares the
	 * service against the old playlist. Repeat mode is reset to OFF on every load or expansion.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playlistAvailable = false;
			if (activity.audioService != null) {
				Playlist audioServicePlaylist = activity.audioService.getPlaylist();
				// Example: a null service playlist gives true, and one from the same source gives
				// true; a playlist from another source gives false, so the service keeps its own
				// list.
				if (audioServicePlaylist == null || audioServicePlaylist.isSamePlaylist(activity.playlist)) {
					playlistAvailable = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			// getPlaylistOrder supplies the mode that is applied to the new playlist object below.
			PlaylistMode playlistMode = activity.getPlaylistOrder();
			Playlist updatedPlaylist = Radio123513_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
				activity.playlist = updatedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncPlaylistWithService runs before the list refresh and before the service is
				// handed the playlist.
				activity.syncPlaylistWithService(activity.playlist);
				activity.refreshListView(activity.getListView());
				// Only a loaded playlist is saved here; expansion saves itself through
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (playlistAvailable) {
					// playlistAvailable can be true only if audioService was non-null when it was
					// checked.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				// After a load, the playback UI is refreshed and blinking restarts if the service
				// is paused on this playlist; the expanded branch does neither.
				activity.refreshPlaybackUi();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					if (activity.controlsFader != null) {
						activity.controlsFader.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Only starts expansion; the activity's playlist and UI are not changed on this
			// action.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistAvailable = false;
			if (activity.audioService != null) {
				Playlist audioServicePlaylist = activity.audioService.getPlaylist();
				if (audioServicePlaylist == null || audioServicePlaylist.isSamePlaylist(activity.playlist)) {
					playlistAvailable = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistOrder();
			Playlist updatedPlaylist = Radio123513_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
				// Expanded playlists get the same repeat and order settings as loaded ones.
				activity.playlist = updatedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylistWithService(activity.playlist);
				activity.refreshListView(activity.getListView());
				if (playlistAvailable) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideLoadingIndicator();
		} else if ("com.mivorio.dev283381.app341670.Radio123513.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra is ignored; a present one must be a PlaylistStatus name, or
			// valueOf throws IllegalArgumentException.
			String statusName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Only an expansion error changes the UI; other error statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideLoadingIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
