/*
 * Handles playlist manager broadcasts for Radio123503. LOADED and EXPANDED both replace
 * radio.playlist with the manager's current playlist, set repeat to OFF, apply the playback mode,
 * adopt it and redraw the list. The playlist is then passed to the audio service when the service
 * held no playlist or the same one. LOADED also saves the list and refreshes the now-playing
 * display. NOT_LOADED starts expansion, whose result comes back as EXPANDED; SAVED is ignored, and
 * an ERROR with ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists delivered by the manager service and ends the refresh spinner.
 */
public class Radio123503PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity this receiver updates; fixed at construction.
	 */
	final Radio123503 radio;

	public Radio123503PlaylistManagerReceiver(Radio123503 radio) {
		this.radio = radio;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Assigned separately in each playlist branch and read only there.
		boolean syncService;
		if("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, because it compares the service's
			// playlist with the old one.
			syncService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaybackMode();
			Playlist newPlaylist = Radio123503_PlaylistManager.getCurrentPlaylist();
			// A null manager playlist leaves the activity, the service and the list as they were.
			if(newPlaylist != null) {
				radio.playlist = newPlaylist;
				// Repeat is reset to OFF, and the shuffle mode is carried over.
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.adoptPlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// The loaded list is saved back right away.
				radio.savePlaylist();
				// syncService can only be true when audioService is non-null, so these calls need
				// no further null check.
				if(syncService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}

				radio.updateNowPlaying();
				// A paused player restarts the fader after the list is redrawn.
				if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
					if(radio.controlsFader != null) {
						radio.controlsFader.startBlinking();
					}
				}
			}
		} else if("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist was loaded, it is rebuilt from resources.
			radio.expandPlaylist();
		} else if("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as for LOADED: false when the service is unbound or holds a different
			// playlist, true when it holds none.
			syncService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaybackMode();
			Playlist newPlaylist = Radio123503_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.adoptPlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// Not saved here; expandPlaylist asks the manager to save after expanding.
				if(syncService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}

			// Runs even when no playlist was delivered, so the spinner is hidden after every
			// EXPANDED broadcast.
			radio.hideRefreshProgress();
		} else if("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			;
		} else if("com.mivorio.dev283381.app341670.Radio123503.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra ends the handling without effect.
			String message = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
			if(message != null) {
				// valueOf throws on an unknown status. Only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch(status) {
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
