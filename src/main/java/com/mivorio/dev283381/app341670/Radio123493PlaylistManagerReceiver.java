/*
 * Reacts to Radio123493_PlaylistManager broadcasts by action string. The playlist never travels in
 * the intent: the loaded and expanded branches both read it from the static
 * Radio123493_PlaylistManager.getCurrentPlaylist(). Each adopts it as activity.playlist, reapplies
 * the activity's modes, syncs and redraws it, and hands it to the audio service only if the
 * service was on the old playlist. A NOT_LOADED broadcast calls expandPlaylist, whose outcome
 * comes back later as EXPANDED or as ERROR with ERROR_EXPANDING, so the spinner is hidden on
 * either path.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from Radio123493_PlaylistManager. Loaded and expanded playlists replace the
 * activity's, a failed load starts expansion, and an expansion error hides the spinner.
 */
public class Radio123493PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service reference and views every branch reads and writes directly.
     * It is fixed at construction.
     */
    final Radio123493 activity;

    public Radio123493PlaylistManagerReceiver(Radio123493 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the literals, since each comparison calls equals on the
        // constant, so such an intent is ignored.
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced, so it compares the service against the old
            // playlist. A bound service with no playlist counts as using ours.
            boolean serviceIsUsingOurPlaylist = true;
            // With no bound service the new playlist is never handed over, which also keeps the
            // setPlaylist call below from running on null.
            if (this.activity.audioService == null) {
                serviceIsUsingOurPlaylist = false;
            } else {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                // a service without a playlist takes ours
                if (servicePlaylist != null && !servicePlaylist.isSamePlaylist(this.activity.playlist)) {
                    serviceIsUsingOurPlaylist = false;
                }
            }
            // Repeat mode is forced to OFF and the current playback mode is reapplied to every
            // loaded playlist.
            final RepeatMode repeatMode = Radio123493.getRepeatMode();
            PlaylistMode playbackMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio123493_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the old one in place, and nothing is synced, saved or
            // pushed to the service.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playbackMode);
                // Synced first, so the service's current track is carried into the new playlist
                // before the list shows it.
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // The loaded playlist is written back to the same file right away.
                this.activity.savePlaylist();
                // True here implies audioService was non-null when the flag was computed, since
                // the null case sets it false.
                if (serviceIsUsingOurPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                this.activity.updateProgress();
                // The paused check needs the service, so it is tested again here. Blinking applies
                // only when this activity's playlist is the one playing and the player reports
                // Paused.
                if (this.activity.audioService != null) {
                    if (this.activity.isPlayingPlaylist()) {
                        // if we were paused, fade the controls out
                        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                            if (this.activity.controlsFader != null) {
                                this.activity.controlsFader.startBlinking();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist arrived, so it is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as the load branch, again taken before activity.playlist is replaced.
            boolean serviceIsUsingOurPlaylist = true;
            if (this.activity.audioService == null) {
                serviceIsUsingOurPlaylist = false;
            } else {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                if (servicePlaylist != null && !servicePlaylist.isSamePlaylist(this.activity.playlist)) {
                    serviceIsUsingOurPlaylist = false;
                }
            }
            final RepeatMode repeatMode = Radio123493.getRepeatMode();
            PlaylistMode playbackMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio123493_PlaylistManager.getCurrentPlaylist();
            // A null result skips the update but still reaches hideRefreshProgress below.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playbackMode);
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Handled like a load, except the result is not saved again here, since the
                // expansion request already asked for saving.
                if (serviceIsUsingOurPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }
            // Hidden even when no playlist was delivered.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev283381.app341670.Radio123493.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The extra carries the name of a PlaylistStatus constant. A missing extra is ignored.
            final String statusName = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
                // has an effect.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        // This ends the spinner that the expansion path would otherwise hide on
                        // PLAYLIST_EXPANDED.
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
