/*
 * Handles the playlist manager's broadcasts for Radio123514. Loaded and expanded both attach the
 * manager's current playlist with default repeat and the activity's mode, sync it, refresh the
 * list, and hand it to the service when the service had none or the same one. Loaded also saves it
 * and refreshes now playing. Not loaded triggers expansion, and an expansion error hides the
 * spinner.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes playlists the manager leaves in its static field and attaches them to the activity and the
 * service.
 */
public class Radio123514PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio123514 activity;
	
	public Radio123514PlaylistManagerReceiver(Radio123514 activity)
    {
        super();

        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Attach updated playlist
			boolean playingPlaylist = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Every attached playlist gets repeat OFF and the activity's playlist mode.
			RepeatMode repeatMode = Radio123514.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist attachedPlaylist = Radio123514_PlaylistManager
					.getCurrentPlaylist();
			// playingPlaylist was computed against the previous activity.playlist, before the
			// assignment below; a service with no playlist counts as playing it. A null current
			// playlist leaves everything unchanged.
			if (attachedPlaylist != null) {
				activity.playlist = attachedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio123514.syncServicePlaylist(activity, activity.playlist);

				Radio123514.refreshListFor(activity, activity.getListView());

				// A loaded playlist is saved again once attached.
				activity.savePlaylist();
				
				if (playingPlaylist) {
					// Setting the playlist on the service and notifying keeps the running service
					// on the same object as the screen.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updateNowPlaying();
				// The blink restarts only when the attached list is the one paused in the service.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					Radio123514.startTimeBlink(activity);
				}
			}
		} else if ("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved playlist could be loaded, it is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Attach updated playlist
			boolean playingPlaylist = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = Radio123514.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist attachedPlaylist = Radio123514_PlaylistManager
					.getCurrentPlaylist();
			// Unlike the loaded branch, an expanded playlist is neither saved here nor followed by
			// a now playing refresh.
			if (attachedPlaylist != null) {
				activity.playlist = attachedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio123514.syncServicePlaylist(activity, activity.playlist);

				Radio123514.refreshListFor(activity, activity.getListView());
				
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// The spinner is hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev283381.app341670.Radio123514.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
			// A broadcast without a STATUS extra is ignored.
			if (statusString != null) {
				// STATUS must be a PlaylistStatus name. Only ERROR_EXPANDING hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
