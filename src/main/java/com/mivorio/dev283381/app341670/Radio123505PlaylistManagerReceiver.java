/*
 * Reacts to the playlist manager's broadcasts by taking the playlist from the manager's static
 * getter. It installs that playlist on the activity with repeat OFF and the activity's playlist
 * mode, then rebinds the list view. A LOADED broadcast also saves the playlist, updates the
 * now-playing display and may start the controls fader. A NOT_LOADED broadcast asks the activity
 * to expand the playlist instead. EXPANDED and expansion errors hide the refresh spinner. The
 * service receives the new playlist only when it had none or held the activity's previous one.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the playlist manager's load, expand and error broadcasts. It reads the resulting
 * playlist from the manager's static field.
 */
public class Radio123505PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio123505 radio; // the responsible activity
    
    public Radio123505PlaylistManagerReceiver(Radio123505 activity)
    {
        this.radio = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null or unknown action matches none of the constant strings, so that intent is
        // ignored.
        final String action = intent.getAction();

        if ("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            /*
             * Only hand the playlist to the service when the service runs
             * and plays this playlist or none at all.
             */
            boolean ourPlaylist = (radio.audioService != null) && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            
            // ourPlaylist was computed above against the old radio.playlist, before it is
            // replaced. It therefore reflects whether the service held the playlist now being
            // superseded.
            Radio123505 ourRadio = radio;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = ourRadio.getPlaylistMode();
            // A null result leaves the activity's playlist, list and service untouched for this
            // broadcast.
            Playlist upstreamPlaylist = Radio123505_PlaylistManager.getPlaylist();
            
            if (upstreamPlaylist != null)
            {
                ourRadio.playlist = upstreamPlaylist;
                // Loaded playlists always get repeat mode OFF and the mode from getPlaylistMode.
                ourRadio.playlist.setRepeatMode(repeatMode);
                ourRadio.playlist.setPlaylistMode(playlistMode);
                
                ourRadio.syncServicePlaylist(ourRadio.playlist);
                
                ourRadio.bindPlaylistList(ourRadio.getListView());
                // The loaded playlist is saved straight back to the same file.
                ourRadio.savePlaylist();
                
                // ourPlaylist is false whenever audioService is null, so the two calls below never
                // run without a service.
                if (ourPlaylist)
                {
                    ourRadio.audioService.setPlaylist(ourRadio.playlist);
                    ourRadio.audioService.notifyPlaylistChanged();
                }
                
                ourRadio.updateNowPlaying();
                
                // This null check is still needed because this code runs whether or not
                // ourPlaylist held.
                if (ourRadio.audioService != null)
                {
                    if (ourRadio.isServicePlayingPlaylist())
                    {
                        // A paused service starts the fader here as well, because no state
                        // broadcast may follow the load.
                        if (ourRadio.audioService.getPlayerState() == PlayerState.Paused)
                        {
                            if (ourRadio.controlsFader != null)
                            {
                                ourRadio.controlsFader.startBlinking();
                            }
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // If no saved copy could be loaded, the playlist is expanded from resources instead.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            
        }
        else if ("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            /*
             * Only hand the playlist to the service when the service runs
             * and plays this playlist or none at all.
             */
            boolean ourPlaylist = (radio.audioService != null) && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            
            // Uses the same install steps as PLAYLIST_LOADED. Here, though, the playlist is not
            // saved, the now-playing view is not updated and the fader is never started.
            Radio123505 ourRadio = radio;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = ourRadio.getPlaylistMode();
            Playlist upstreamPlaylist = Radio123505_PlaylistManager.getPlaylist();
            
            if (upstreamPlaylist != null)
            {
                ourRadio.playlist = upstreamPlaylist;
                ourRadio.playlist.setRepeatMode(repeatMode);
                ourRadio.playlist.setPlaylistMode(playlistMode);
                
                ourRadio.syncServicePlaylist(ourRadio.playlist);
                
                ourRadio.bindPlaylistList(ourRadio.getListView());
                
                if (ourPlaylist)
                {
                    ourRadio.audioService.setPlaylist(ourRadio.playlist);
                    ourRadio.audioService.notifyPlaylistChanged();
                }
            }
            
            // The spinner is hidden even when the manager supplied no playlist.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev283381.app341670.Radio123505.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // This extra key lacks the Radio123505 segment used in the action names. A missing
            // extra leaves the spinner as it is.
            String statusString = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS");
            
            if (statusString != null)
            {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name. Only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                
                // Example: ERROR_EXPANDING hides the spinner, while any other valid status name
                // falls to default and is ignored.
                switch (status)
                {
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
