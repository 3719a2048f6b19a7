/*
 * Turns the audio service's broadcasts into changes on the radio activity's playback controls, but
 * only while the service is playing the activity's own playlist. The activity creates it with
 * itself as the target and registers it in onStart for state, position, now-playing text and error
 * actions. onReceive reads and writes the activity's package-private fields directly: seekBar,
 * timeCurrentView, controlsFader, statusText and audioService. State changes switch the play and
 * pause buttons, the blinking time and the title. Position broadcasts move the seek bar and the
 * time text, and text and error broadcasts set the title line.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

    final Radio123481 radio;

    public AudioServiceReceiver(Radio123481 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped while the service holds some other playlist. It is also
        // dropped while no service is bound, because isPlayingThisPlaylist returns false without
        // one.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                // The STATE extra must be the exact name of a PlayerState constant, because
                // valueOf throws on any other string and on null.
                switch (PlayerState.valueOf(state)) {
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.controlsFader != null) {
                            // Paused shows the play button and makes the time blink, the same
                            // pairing that restorePausedState uses.
                            radio.controlsFader.startBlinking();
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi re-reads the position from the service and, while it
                        // is playing, posts progressUpdater for one second later. The buttons are
                        // then set from the broadcast itself rather than from a fresh query.
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.controlsFader != null && radio.timeCurrentView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // Preparing means a new track is starting. The title comes from the
                        // service, the buttons show pause, and the seek bar and time text go back
                        // to zero.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.controlsFader != null && radio.timeCurrentView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before it is
                        // reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.controlsFader != null && radio.timeCurrentView != null) {
                            radio.controlsFader.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // statusText mirrors the last value given to setTrackTitle. The title is
                        // cleared unless it already reads the no_track string.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                }
                // After any state broadcast, the list rows are redrawn so they match the new
                // player state. There is no adapter until the playlist has been shown, so a null
                // adapter is skipped.
                BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // A missing extra reads as 0. The same value drives the seek bar progress and
                    // the formatted time, so the two stay in step.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // Without a seek bar, only the time text follows the position.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        // When the player is stopped and the title already shows something other
                        // than no_track, the incoming text is replaced by an empty title. This
                        // matches what the Stopped branch above does.
                        if (radio.audioService.getPlayerState() == PlayerState.Stopped) {
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (statusMessage != null) {
                    radio.setTrackTitle(statusMessage);
                }
            }
        }
    }
}
