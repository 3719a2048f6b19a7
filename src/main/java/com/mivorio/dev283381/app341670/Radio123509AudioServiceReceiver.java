/*
 * Keeps the Radio123509 player screen in step with broadcasts from the audio service, matching
 * each broadcast by its action string. State changes switch the play and pause buttons, seek bar,
 * time and title, then redraw the list. Position changes move the seek bar and time, now-playing
 * text changes set the title, and errors show their message. View fields on the activity are
 * null-checked before use, while its setter methods are called directly.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives the AudioService broadcasts registered in Radio123509.onStart. All of them are ignored
 * unless the service is playing this activity's playlist, so playback of another playlist never
 * changes this screen.
 */
public class Radio123509AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields every branch reads and writes; it is set once in the
     * constructor.
     */
    final Radio123509 radio;

    public Radio123509AudioServiceReceiver(Radio123509 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read once. A null action matches none of the branches, because each
        // comparison calls equals on the constant string.
        String action = intent.getAction();
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                // The state name arrives as a string extra and is turned into a PlayerState below.
                String stateName = intent
                        .getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                // valueOf throws when STATE is missing or names no PlayerState.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Stopped rewinds the seek bar and time and shows play. It clears the title
                    // unless the title already shows no_track.
                    case Stopped:
                        // A missing seek bar is looked up once more here, so Stopped can reset it
                        // to 0 when it exists.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio
                                    .findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // The time is reset whether or not a seek bar was found.
                        radio.setCurrentTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        // Stopping the fader and making the time view visible undo the Paused
                        // look. Both references must be non-null, or neither step runs.
                        if (radio.controlsFader != null && radio.currentTimeView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A null statusText also leaves the title alone.
                        if (radio.statusText != null && !radio.statusText
                                .equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    // Paused shows play and fades the controls out.
                    case Paused:
                        // The time view is left as it is; only Stopped, Preparing and Playing
                        // force it visible again.
                        radio.updatePlayPauseButtons(false);
                        if (radio.controlsFader != null) {
                            radio.controlsFader.startBlinking();
                        }

                        break;

                    // Preparing shows the new track name and the pause button right away, with the
                    // position reset.
                    case Preparing:
                        // Without a bound service the title keeps its old text, while the rest of
                        // Preparing still runs.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService
                                    .getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.controlsFader != null && radio.currentTimeView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Playing refreshes the now-playing UI from the service rather than from
                        // an extra, then shows pause and stops the fader.
                        radio.updateNowPlayingUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.controlsFader != null && radio.currentTimeView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Any other state changes no view but still reaches the list redraw below.
                    default:
                        break;
                }
                // Every state change redraws the list, so the row states follow the player.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0. The time text is updated even when the seek bar is
                // missing.
                if (radio.seekBar != null) {
                    // Progress and time use the same value. For example, a missing extra gives 0
                    // and moves the bar to the start.
                    int seekPosition = intent
                            .getIntExtra(
                                    "com.mivorio.dev283381.app341670.extra.SEEK_POSITION",
                                    0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent
                            .getIntExtra(
                                    "com.mivorio.dev283381.app341670.extra.SEEK_POSITION",
                                    0);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                }

            } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // A missing extra arrives as null and is treated like an empty text.
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While stopped, any other title is blanked instead,
                // matching the Stopped case.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService
                        .getPlayerState() == PlayerState.Stopped &&
                        radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                // Every path ends here, so this action always sets the title, even to an empty
                // string.
                radio.setTrackTitle(nowPlayingText);

            } else if (!"com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here. A message replaces the title; a missing one leaves the
                // title as it is.
                String message = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }

}
