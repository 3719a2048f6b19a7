/*
 * Applies Radio123486_PlaylistManager's broadcasts to the activity. A loaded or expanded playlist
 * becomes the activity's playlist with repeat off and the activity's shuffle mode, and it is
 * pushed to the list and to the service. Only a loaded playlist is also saved. A failed load falls
 * back to expanding, and an expansion error hides the refresh progress.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123486PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio123486 radio;
	
	public Radio123486PlaylistManagerReceiver(Radio123486 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// playingPlaylist is computed before radio.playlist is replaced, so it compares against
		// the previous playlist. A service holding no playlist counts as playing it.
		if ("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Determine if the service is playing this playlist.
			boolean playingPlaylist = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			// Repeat is forced off, and the shuffle mode is taken from the activity.
			RepeatMode rm = RepeatMode.OFF;
			PlaylistMode pm = radio.getPlaylistMode();
			// A null current playlist skips every update below, including the save and the
			// blinking check.
			Playlist playlist = Radio123486_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(rm);
				radio.playlist.setPlaylistMode(pm);
				// syncServicePlaylist runs for every loaded playlist, while setPlaylist below runs
				// only when the service held the previous playlist or none.
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());

				// Save the playlist in its current state.
				radio.savePlaylist();
				if (playingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}

				radio.updateNowPlaying();
				
				// A service still paused on this playlist after the reload restarts the blinking
				// so the screen shows the paused state.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getPlayerState() == PlayerState.Paused) {
					if (radio.controlsFader != null) {
			         	radio.controlsFader.startBlinking();
			        }
				}
			}
		}
		else if ("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When nothing could be loaded, the playlist is expanded from the resources instead.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Determine if the service is playing this playlist.
			boolean playingPlaylist = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode rm = RepeatMode.OFF;
			PlaylistMode pm = radio.getPlaylistMode();
			Playlist playlist = Radio123486_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(rm);
				radio.playlist.setPlaylistMode(pm);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				
				if (playingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}

			// Unlike the loaded branch, the expanded playlist is not saved, and the refresh
			// progress is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing.
		}
		else if ("com.mivorio.dev283381.app341670.Radio123486.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra's key lacks the Radio123486 segment that the action names carry.
			String message = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
			if (message != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
