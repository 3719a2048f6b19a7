/*
 * Turns the playlist manager's broadcasts into updates on Radio123482. A loaded or expanded
 * playlist is fetched from Radio123482_PlaylistManager.getCurrentPlaylist and given repeat OFF and
 * the activity's playlist mode. It is then installed on the activity and list view, and pushed to
 * the audio service when the service held no playlist or held the old one. A failed load calls
 * expandPlaylist, saved broadcasts are ignored, and an ERROR with ERROR_EXPANDING hides the
 * refresh spinner.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123482PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service fields and views each action updates.
     */
    final Radio123482 activity;

    public Radio123482PlaylistManagerReceiver(Radio123482 activity) {
        super();
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        boolean shouldUpdateService;
        Playlist newPlaylist;
        RepeatMode repeatMode;
        PlaylistMode playlistMode;

        // The action string selects the branch; an unknown or null action matches none and has no
        // effect.
        String action = intent.getAction();

        if ("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the activity's playlist is replaced, so it compares the service
            // with the old playlist.
            shouldUpdateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is always reset to OFF, while the playlist mode is carried over from the
            // activity's current setting.
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();
            newPlaylist = Radio123482_PlaylistManager.getCurrentPlaylist();

            // A null playlist leaves the old one in place and skips every update below, including
            // the save.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                // The loaded playlist is saved again right away.
                activity.savePlaylist();

                // shouldUpdateService was fixed before the swap. A service already holding some
                // other playlist therefore keeps its own queue, while one holding nothing or the
                // old playlist gets the new one.
                if (shouldUpdateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                // Playback controls are refreshed after the service may have been handed the new
                // playlist.
                activity.updatePlaybackUi();

                // Blinking starts only when the paused player belongs to this playlist and the
                // fader exists.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    if (activity.controlsFader != null) {
                        activity.controlsFader.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed file load falls back to expanding from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as the loaded branch, decided against the old playlist before it is
            // replaced.
            shouldUpdateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();
            newPlaylist = Radio123482_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Unlike the loaded branch, the expanded playlist is not saved here, and the
                // playback UI and blinking are not touched.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());

                if (shouldUpdateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev283381.app341670.Radio123482.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra leaves the error unhandled.
            String status = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");

            if (status != null) {
                // The status must be a PlaylistStatus name; only ERROR_EXPANDING is acted on.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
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
