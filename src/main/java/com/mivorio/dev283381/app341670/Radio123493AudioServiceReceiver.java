/*
 * Routes AudioService broadcasts to Radio123493's views. State changes set the play/pause buttons,
 * the blinking time display, the seek bar and the title. Position changes move the seek bar and
 * time text, and now-playing text and errors set the title. Each broadcast is gated once by
 * isPlayingPlaylist, and the list adapter is redrawn after every state change. progressSeekBar,
 * currentTimeView, controlsFader and statusText may be null and are checked before use.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity's controls from the audio service's broadcasts. It is registered in onStart
 * and unregistered in onStop.
 */
public class Radio123493AudioServiceReceiver extends BroadcastReceiver {
    final Radio123493 activity;

    public Radio123493AudioServiceReceiver(Radio123493 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read before the action is matched, so the gate applies to all four actions.
        final boolean myServicePlaying = this.activity.isPlayingPlaylist();

        // Every broadcast is dropped while the service is unbound or playing another playlist.
        if (!myServicePlaying) {
            return;
        }
        if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
            final String value = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
            // PLAYER_TYPE is read and its value discarded; playback handling doesn't depend on it.
            intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
            // valueOf throws for a name outside PlayerState and for a missing STATE extra.
            final PlayerState state = PlayerState.valueOf(value);
            switch (state) {
                case Playing:
                    this.activity.updateProgress();
                    this.activity.updatePlayPauseButtons(true);
                    // Blinking is stopped only when the time view exists, because the view is then
                    // forced visible, since blinking may have left it hidden.
                    if (this.activity.controlsFader != null) {
                        if (this.activity.currentTimeView != null) {
                            this.activity.controlsFader.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Paused fades the controls out. Playing, preparing and stopped cancel the fade
                // and show the time again.
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.controlsFader != null) {
                        // Paused leaves the seek bar and time text as they are, so they keep
                        // showing the paused position.
                        this.activity.controlsFader.startBlinking();
                    }
                    break;
                // When preparing starts, the title is taken from the service and position and time
                // restart at zero.
                case Preparing:
                    if (this.activity.audioService != null) {
                        // Preparing takes the title from the service itself rather than from a
                        // broadcast extra.
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.controlsFader != null) {
                        if (this.activity.currentTimeView != null) {
                            this.activity.controlsFader.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (this.activity.progressSeekBar != null) {
                        this.activity.progressSeekBar.setProgress(0);
                    }
                    // Written directly as 0:00 rather than through TimeFormatter.
                    this.activity.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    // Looked up lazily because onStop drops the reference.
                    if (this.activity.progressSeekBar == null) {
                        this.activity.progressSeekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                    }
                    if (this.activity.progressSeekBar != null) {
                        this.activity.progressSeekBar.setProgress(0);
                    }
                    this.activity.setCurrentTimeText("0:00");
                    // Like Paused, the buttons show not playing, but the time display stays still
                    // and visible instead of blinking.
                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.controlsFader != null) {
                        if (this.activity.currentTimeView != null) {
                            this.activity.controlsFader.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The title is blanked unless it already shows the no_track placeholder.
                    if (activity.statusText != null) {
                        // The current title text is compared with the no_track string, so a
                        // placeholder that is already shown survives a stop.
                        if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                    }
                    break;
                // Any other state changes no view but still falls through to the adapter refresh.
                default:
                    break;
            }
            // Rows are redrawn after every state change so they reflect the new state.
            final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
            // display the seek time, but not the buffered progress
            if (this.activity.progressSeekBar != null) {
                // A missing extra gives 0, which puts the bar and time back at the start.
                final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                this.activity.progressSeekBar.setProgress(seekPosition);
                this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
            } else {
                int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                // Without a seek bar only the time text moves.
                this.activity.setCurrentTimeText(TimeFormatter.format(position));
            }
        } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String pageName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the no_track placeholder. While the service is stopped, other
            // text is replaced by an empty title unless the title already shows that placeholder.
            if (pageName == null || pageName.length() == 0) {
                // Example: a null or "" text shows the no_track string as the title.
                pageName = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null
                    && this.activity.audioService.getPlayerState() == PlayerState.Stopped) {
                if (activity.statusText != null) {
                    if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        // Example: with the service stopped and the title showing a song, an
                        // incoming text "Next" sets an empty title instead.
                        pageName = "";
                    }
                }
            }
            // Every branch ends here, so the title is always written, possibly with an empty
            // string.
            this.activity.setTrackTitle(pageName);
        } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
            final String message = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
            // Error text replaces the title; a missing message leaves the title unchanged.
            if (message != null) {
                // The error text stays until a later state or text broadcast sets the title again.
                this.activity.setTrackTitle(message);
            }
        }
    }
}
