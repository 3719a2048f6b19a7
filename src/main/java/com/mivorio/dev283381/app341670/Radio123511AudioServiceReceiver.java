/*
 * Turns playback broadcasts into screen updates for Radio123511. State changes drive the
 * play/pause buttons, the elapsed-time blink and the title. Position changes move the seek bar and
 * the elapsed text, and now-playing text and error messages set the title. isPlayingThisPlaylist
 * is checked first on every broadcast, so a service playing another list leaves the screen
 * untouched.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the screen from AudioService broadcasts. Every broadcast is ignored unless the service
 * is playing this screen's playlist.
 */
public class Radio123511AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose views and fields are updated, set once in the constructor.
     */
    final Radio123511 activity;


    public Radio123511AudioServiceReceiver(Radio123511 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action is read, so a broadcast arriving while another playlist is
        // active is dropped whatever its action.
        boolean playingThisPlaylist = this.activity.isPlayingThisPlaylist();
        if(playingThisPlaylist) {
            if("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an exact PlayerState name; null or unknown text makes
                // valueOf throw.
                PlayerState current = PlayerState.valueOf(state);
                switch(current) {
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();
                        // Stopping clears the title but leaves the no_track placeholder in place.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Preparing shows the service's now-playing text if bound, sets the buttons to
                    // playing, and resets the seek bar and elapsed text to zero.
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setElapsedText("0:00");
                        break;
                    // Playing refreshes now-playing from the activity rather than from the
                    // broadcast extras.
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    // Paused is the last case, so it needs no break. A constant not listed here
                    // changes nothing in the switch but still reaches the list redraw.
                    case Paused:
                        // Paused starts the elapsed time blinking; Preparing, Playing and Stopped
                        // stop it.
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTimeBlink();
                }

                // The list is redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                // Both paths format the same int from SEEK_POSITION; only the seek bar update
                // depends on the view existing.
                if(this.activity.seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    this.activity.setElapsedText(TimeFormatter.format(position));
                }
            } else if("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. While stopped, any other text blanks a title
                // that is not already the placeholder.
                if(nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if(this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if(!"com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }

    }
}
