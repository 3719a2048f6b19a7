/*
 * Turns audio service broadcasts into Radio123482 UI updates. State changes set the play/pause
 * buttons, seek bar, time label and blinking, then redraw the list; position changes move the bar
 * and the label; now-playing text and error messages replace the title. Nothing is done unless
 * activity.isPlayingPlaylist() is true when the broadcast arrives, so while it is false even
 * errors are dropped.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123482AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service this receiver updates; set once in the constructor.
     */
    final Radio123482 activity;

    public Radio123482AudioServiceReceiver(Radio123482 activity) {
        super();
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        BaseAdapter playlistAdapter;
        String action = intent.getAction();

        // Checked once per broadcast, before the action is looked at.
        boolean isPlayingPlaylist = this.activity.isPlayingPlaylist();
        if (isPlayingPlaylist) {
            if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlayerState name; valueOf throws on null or an unknown
                // name.
                switch (PlayerState.valueOf(state)) {
                    // Preparing shows the service's now-playing text, puts the buttons in the
                    // playing state and resets the bar and the label to the start.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);

                        // Blinking is stopped and the label shown only when both the fader and the
                        // label view exist.
                        if (this.activity.controlsFader != null && this.activity.currentTimeView != null) {
                            this.activity.controlsFader.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped looks the seek bar up by id if it was never found and keeps it
                        // on the activity for later broadcasts; if the layout has none, only the
                        // label is reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTimeText("0:00");
                        // Buttons go to the not-playing state in Stopped and Paused, and to the
                        // playing state in Preparing and Playing.
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.controlsFader != null && this.activity.currentTimeView != null) {
                            this.activity.controlsFader.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Stopping clears the title unless it already shows the no_track
                        // placeholder.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the whole playback UI; the bar and the label are then
                        // moved by position broadcasts.
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);

                        if (this.activity.controlsFader != null && this.activity.currentTimeView != null) {
                            this.activity.controlsFader.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    // Paused keeps the last position on the bar and the label and starts the
                    // blink; a missing fader skips only the blink.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.controlsFader != null) {
                            this.activity.controlsFader.startBlinking();
                        }
                        break;
                    // Any other state leaves the controls alone, but the list is still redrawn
                    // below.
                    default:
                        break;
                }

                // Every state change redraws the list so row indicators follow the player state.
                playlistAdapter = (BaseAdapter) this.activity.getListAdapter();

                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                // For example, SEEK_POSITION 65000 moves the bar to 65000 and shows that value
                // formatted by TimeFormatter; without a seek bar, only the label changes.
                if (this.activity.seekBar != null) {
                    // A missing position extra counts as 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);

                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // For example, "" or a null extra shows the no_track string. "Song" becomes ""
                // while the service is Stopped and statusText is not the placeholder, so a stopped
                // player shows no title. Any other text is shown as sent.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");

                // Empty text shows the placeholder; while the service is stopped, a real title is
                // blanked instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");

                // An ERROR broadcast without a message leaves the title as it was.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
