/*
 * Handles results from Radio123496_PlaylistManager for the Radio123496 screen. A loaded or
 * expanded list is taken from the manager, given repeat OFF and the screen's current playlist
 * mode, synced and shown. It is pushed to the audio service when the service held no list or the
 * same items. A failed load calls expandPlaylist instead. Only loaded lists are saved, and both an
 * expanded list and a failed expansion end the refreshing spinner.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123496PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio123496 radio;
		
		public Radio123496PlaylistManagerReceiver(Radio123496 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { 
				// Computed before radio.playlist is replaced, because it compares the service
				// against the old list.
				boolean syncWithService = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
				
				// Repeat is reset to OFF on every load, while the playlist mode is carried over
				// from what the screen currently uses.
				RepeatMode defaultRepeatMode = RepeatMode.OFF;
				PlaylistMode currentMode = radio.getPlaylistMode();
				// getCurrentPlaylist is a static read of the manager's latest result; null means
				// this broadcast changes nothing.
				Playlist listFromService = Radio123496_PlaylistManager.getCurrentPlaylist();
				if (listFromService != null) {
					// The loaded list gets repeat OFF and the current shuffle mode, is synced and
					// shown, and is then saved.
					radio.playlist = listFromService;
					radio.playlist.setRepeatMode(defaultRepeatMode);
					radio.playlist.setPlaylistMode(currentMode);
					radio.syncPlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					radio.savePlaylist();
					// Example: when the service holds a list with different items, syncWithService
					// is false, so the service keeps its own list while this screen shows the new
					// one.
					if (syncWithService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
					
					// Now-playing is refreshed, and if the service is paused on this list, the
					// time display starts blinking again.
					radio.updateNowPlaying();
		            if ((radio.audioService != null) && (radio.isPlayingHere()) && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
		                if (radio.controlsFader != null) {
		                	radio.controlsFader.startBlinking();
		                }
		            }
		            
				}
				
			} else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// If nothing stored could be loaded, the playlist is built by expansion instead.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// This is the same pre-swap check as the loaded case; an expanded list is synced
				// and shown but not saved here.
				boolean syncWithService = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
				
				RepeatMode defaultRepeatMode = RepeatMode.OFF;
				PlaylistMode currentMode = radio.getPlaylistMode();
				Playlist listFromService = Radio123496_PlaylistManager.getCurrentPlaylist();
				if (listFromService != null) {
					radio.playlist = listFromService;
					radio.playlist.setRepeatMode(defaultRepeatMode);
					radio.playlist.setPlaylistMode(currentMode);
					radio.syncPlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					if (syncWithService ) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
				}
				
				// The spinner is cleared even when the manager returned no playlist.
				radio.hideRefreshing();
				
			} else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.mivorio.dev283381.app341670.Radio123496.PlaylistManager.broadcast.ERROR".equals(action)) {
				// With no status extra, the error is ignored.
				String statusAsString = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
				if (statusAsString != null) {
					PlaylistStatus status;
					try {
						status = PlaylistStatus.valueOf(statusAsString);
					} catch (IllegalArgumentException e) {
						return;
					}
					
					// Only ERROR_EXPANDING needs handling, to stop the spinner; other statuses and
					// unknown names are ignored.
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshing();
						break;
					default:
						break;
					}
				}
			}
		}
}
