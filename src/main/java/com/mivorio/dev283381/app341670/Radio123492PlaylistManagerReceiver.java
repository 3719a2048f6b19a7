/*
 * Turns playlist manager broadcasts into activity updates. For a loaded or expanded playlist, the
 * manager's static current playlist replaces the activity's own, gets repeat OFF and the
 * activity's list mode, and is handed to the service and shown in the list. Whether the service
 * was already on this list is decided from the old activity playlist before the swap. Only when it
 * was does the service also get the new instance and a change notice. NOT_LOADED asks for an
 * expand, whose result arrives later as PLAYLIST_EXPANDED. ERROR reads a status name from an
 * extra, and SAVED has no effect.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. Loaded and expanded playlists replace the
 * activity's playlist and are synced with the service, NOT_LOADED falls back to expanding, and
 * errors only affect the spinner.
 */
public class Radio123492PlaylistManagerReceiver extends BroadcastReceiver
{
	//*********************************************************************************************
	// Fields
	//*********************************************************************************************

	// Enclosing activity
	final Radio123492 activity;

	//*********************************************************************************************
	// Methods
	//*********************************************************************************************

	public Radio123492PlaylistManagerReceiver(final Radio123492 activity)
	{
		super();
		// Every branch of onReceive reads and writes this activity's fields directly, so the
		// receiver only works while that activity exists.
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// The action alone picks the branch; an action that matches none of the five strings is
		// ignored.
		final String action = intent.getAction();
		if ("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The match is checked before activity.playlist is replaced, so it compares against
			// the old playlist. A service without a playlist counts as a match.
			boolean isPlayingThisPlaylist = false;

			// If we have a service and it's not playing a list yet or this playlist matches the service's
			if (activity.audioService != null
							&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
											.isSamePlaylist(activity.playlist)))
			{
				isPlayingThisPlaylist = true;
			}

			// A loaded playlist always gets repeat OFF and the activity's current list mode,
			// whatever was saved with it.
			final RepeatMode newRepeatMode = RepeatMode.OFF;
			final PlaylistMode newPlaylistMode = activity.getPlaylistMode();
			// Get the playlist loaded by PlaylistManager
			final Playlist newPlaylist = Radio123492_PlaylistManager.getCurrentPlaylist();

			// If there is a new playlist...
			if (newPlaylist != null)
			{
				// Update our object
				activity.playlist = newPlaylist;
				// Both modes are set before the sync call, so the service receives the playlist
				// with them already applied.
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlaylistMode(newPlaylistMode);

				// Hand the playlist to the service
				activity.syncServicePlaylist(activity.playlist);

				// Update the list and save the playlist
				activity.updateListAdapter(activity.getListView());
				// Saved again right after loading, through the manager's static field.
				activity.savePlaylist();

				// Uses the flag computed from the old playlist. A service that had no playlist
				// therefore also receives the new one here.
				if (isPlayingThisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				// Update the playback UI
				activity.updatePlaybackUi();

				// This second check goes through activity.isPlayingThisPlaylist() after the swap,
				// so it is judged against the new playlist.
				if (activity.audioService != null && activity.isPlayingThisPlaylist())
				{
					// A paused service gets the fading time display back after the UI refresh.
					if (activity.audioService.getPlayerState() == PlayerState.Paused)
					{
						if (activity.controlsFader != null)
						{
							activity.controlsFader.startBlinking();
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
						.equals(action))
		{
			// The playlist needs to be expanded to get a current one
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
						.equals(action))
		{
			// Same steps as the loaded branch, except there is no save and no blink restart, and
			// the refresh spinner is hidden at the end.
			boolean isPlayingThisPlaylist = false;

			// If we have a service and it's not playing a list yet or this playlist matches the service's
			if (activity.audioService != null
							&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
											.isSamePlaylist(activity.playlist)))
			{
				isPlayingThisPlaylist = true;
			}

			final RepeatMode newRepeatMode = RepeatMode.OFF;
			final PlaylistMode newPlaylistMode = activity.getPlaylistMode();
			// Get the playlist expanded by PlaylistManager
			final Playlist newPlaylist = Radio123492_PlaylistManager.getCurrentPlaylist();

			// If there is a new playlist...
			if (newPlaylist != null)
			{
				// Update our object
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlaylistMode(newPlaylistMode);

				// Hand the playlist to the service
				activity.syncServicePlaylist(activity.playlist);

				// Update the list adapter
				activity.updateListAdapter(activity.getListView());

				if (isPlayingThisPlaylist)
				{
					// Update the service's playlist
					activity.audioService.setPlaylist(activity.playlist);
					// The change notice follows setPlaylist, so the service already holds the new
					// instance when it is notified.
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// The playlist was successfully saved
		}
		else if ("com.mivorio.dev283381.app341670.Radio123492.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// A missing extra skips the switch, so the error has no visible effect.
			final String statusText = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws for an unknown name. Only ERROR_EXPANDING hides the spinner;
				// other errors leave it as it is.
				final PlaylistStatus newPlaylistStatus = PlaylistStatus.valueOf(statusText);

				switch (newPlaylistStatus)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					// Every status other than ERROR_EXPANDING, such as a loading error, is
					// received without any change.
					default:
						break;
				}
			}
		}
	}
}
