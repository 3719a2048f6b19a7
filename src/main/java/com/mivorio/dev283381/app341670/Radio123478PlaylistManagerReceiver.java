/*
 * Applies the playlist manager's broadcasts to the Radio123478 activity. A loaded or expanded
 * playlist is taken from the manager's static field, set to repeat mode OFF and the activity's
 * playlist mode, passed to the activity's syncServicePlaylist and shown with refreshList. It is
 * also put into the service when the old playlist was the current one. A loaded playlist is saved
 * back and triggers a now-playing update, while an expansion hides the refresh spinner. A load
 * that did not happen falls back to a full expansion, and of the errors only a failed expansion
 * has an effect, which is to stop the spinner.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages from the playlist manager.
  */
public class Radio123478PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Set once in the constructor. The receiver replaces activity.playlist and calls the
	 * activity's methods directly.
	 */
	final Radio123478 activity;

	/** The class constructor.
	  * 
	  * @param activity the activity to use on callback.
	  */
	public Radio123478PlaylistManagerReceiver(Radio123478 activity)
	{
		super();
		this.activity = activity;
	}

	/** Receives a message.
	  * 
	  * @param context the context that is sending the message.
	  * @param intent the intent associated with the message.
	  */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Worked out before activity.playlist is replaced, so it compares against the old
			// playlist. A service with no playlist counts as current.
			boolean isCurrentPlaylist = (activity.audioService != null) &&
											(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
	
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// The manager hands the playlist over through a static field, not through the intent.
			Playlist originalPlaylist = Radio123478_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity's playlist and list unchanged.
			if (originalPlaylist != null)
			{
				activity.playlist = originalPlaylist;
				// Every load resets the repeat mode to OFF and takes the playlist mode from the
				// activity.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				//
				// Hand the loaded playlist to the audio service.
				//
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				// The loaded playlist is written straight back through the manager.
				activity.savePlaylist();

				// audioService is non-null whenever this flag is true, because the check above
				// requires it. The flag was taken before the swap, so a service that held the old
				// playlist, or none, is moved onto the new one.
				if (isCurrentPlaylist)
				{
					//
					// Replace the current playlist.
					//
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updateNowPlaying();
				
				// After the list is rebuilt, paused playback restarts the blinking time display.
				if (activity.audioService != null && activity.isCurrentPlaylistPlaying() && activity.audioService.getPlayerState() == PlayerState.Paused)
				{
					if (activity.controlsFader != null)
						activity.controlsFader.startBlinking();
				}
			}
		}
		else if ("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			//
			// Expand the playlist instead.
			//
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isCurrentPlaylist = (activity.audioService != null) &&
											(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;

			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist originalPlaylist = Radio123478_PlaylistManager.getCurrentPlaylist();
			if (originalPlaylist != null)
			{
				activity.playlist = originalPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				//
				// Hand the expanded playlist to the audio service.
				//
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// Unlike a load, an expansion is not saved from here, and neither the now-playing
				// display nor the blinking is refreshed.
				if (isCurrentPlaylist)
				{
					//
					// Replace the current playlist.
					//
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs even when no playlist was handed over, so the spinner always stops on this
			// broadcast.
			activity.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev283381.app341670.Radio123478.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// A missing STATUS extra leaves everything as it is. PLAYLIST_SAVED matches no branch
			// and is ignored.
			String statusString = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws for a status name it does not know. Only ERROR_EXPANDING has an
				// effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
				case ERROR_EXPANDING:
					//
					// Expansion error.
					//
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
