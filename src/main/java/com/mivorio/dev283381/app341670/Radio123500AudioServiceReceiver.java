/*
 * Turns AudioService broadcasts into changes on the Radio123500 screen: the play and pause
 * buttons, the blinking time label, the seek bar, the title and the list rows. onReceive first
 * asks the activity whether the service holds its playlist, then dispatches on the action string.
 * It reads and writes the activity's fields directly, so every view it touches may be null and is
 * checked before use. STATE_CHANGED drives the controls from a PlayerState name, POSITION_CHANGED
 * moves the seek bar and the time, and the text and error actions set the title.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies AudioService broadcasts to the activity; it is registered in onStart and unregistered in
 * onStop. Every broadcast is ignored unless the service is playing this activity's playlist, so
 * playback of another list leaves this UI alone.
 */
public class Radio123500AudioServiceReceiver
        extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch works on; the receiver keeps no state of
     * its own, so one instance can handle any number of broadcasts.
     */
    final Radio123500 radio;

    public Radio123500AudioServiceReceiver(Radio123500 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        // A null action matches none of the branches, because each comparison calls equals on the
        // constant rather than on action.
        String action = intent.getAction();
        // Asked once per broadcast. When false, every action, ERROR included, is dropped without
        // touching the screen.
        boolean isPlayingThisPlaylist = radio.isPlayingThisPlaylist();

        if (isPlayingThisPlaylist) {
            if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                String state =
                        intent.getStringExtra(
                                "com.mivorio.dev283381.app341670.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev283381.app341670.extra.PLAYER_TYPE",
                        0);

                // valueOf throws for a missing extra or an unknown name, so the STATE extra must
                // be a PlayerState name.
                switch (PlayerState.valueOf(state)) {
                    // Playing and Preparing stop the blinking and make the time visible again.
                    case Playing:
                        radio.refreshNowPlayingUi();
                        radio.updatePlayPauseButtons(true);

                        // VISIBLE is set right after stopBlinking, so the label is shown whatever
                        // phase the blink left it in; both steps need both views to exist.
                        if (radio.controlsFader != null &&
                                radio.currentTimeView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // With no service reference the previous title stays, while the buttons,
                        // the blink and the time are still reset.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);

                        if (radio.controlsFader != null &&
                                radio.currentTimeView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A new track is being prepared, so the bar and the time go back to the
                        // start before any POSITION_CHANGED arrives for it.
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    // The time blinks while paused.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // Without a fader the pause shows only through the buttons.
                        if (radio.controlsFader != null) {
                            radio.controlsFader.startBlinking();
                        }
                        break;
                    case Stopped:
                        // Looked up again here because onStop drops the seek bar reference.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        // The lookup can still find nothing, so the null check is repeated before
                        // use.
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        radio.updatePlayPauseButtons(false);

                        if (radio.controlsFader != null &&
                                radio.currentTimeView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track placeholder.
                        if (radio.statusText != null &&
                                !radio.statusText.equals(
                                        radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Any other state changes no controls, but the rows below are still redrawn.
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they show the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, only the time label is updated.
                if (radio.seekBar != null) {
                    // The same SEEK_POSITION value drives both the bar's progress and the
                    // formatted time, and a missing extra reads as 0.
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev283381.app341670.extra.SEEK_POSITION",
                            0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev283381.app341670.extra.SEEK_POSITION",
                            0);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. While stopped, new text blanks the
                // title unless it shows the placeholder, matching the Stopped handling.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    // Every part must hold for the text to be blanked; with no service reference
                    // the new text is always shown.
                    if (radio.audioService != null &&
                            radio.audioService.getPlayerState() == PlayerState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(
                                    radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(
                        "com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                // A null message leaves the title as it is.
                if (error != null) {
                    // The message replaces the title until a later now-playing text or a Preparing
                    // state writes it again.
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
