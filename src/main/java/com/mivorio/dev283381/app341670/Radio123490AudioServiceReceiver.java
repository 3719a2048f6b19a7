/*
 * Updates Radio123490's now-playing controls from AudioService broadcasts. STATE_CHANGED sets the
 * play/pause buttons, the seek bar and the pause blink according to the player state, then redraws
 * the list. POSITION_CHANGED moves the seek bar and the elapsed time. NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the track title.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the now-playing controls from AudioService broadcasts; it acts only while the service is
 * playing this activity's playlist.
 */
public class Radio123490AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes. It is set once in the
     * constructor.
     */
    final Radio123490 radio;

    public Radio123490AudioServiceReceiver(Radio123490 radio) {
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast before the action is read, so a position, title or error from
        // another playlist never reaches the views.
        if (this.radio.isPlayingCurrentPlaylist()) {
            BaseAdapter listAdapter;
            int position;
            if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is null or not a PlayerState name.
                PlayerState playerState = PlayerState.valueOf(state);
                switch(playerState) {
                    // Preparing passes true to updatePlayPauseButtons, as Playing does. It also
                    // stops any blink and resets the seek bar and elapsed text to zero before
                    // playback begins.
                    case Preparing:
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }

                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeBlink();
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }

                        this.radio.setElapsedText("0:00");
                        break;
                    // Stopped resets the position, passes false to the buttons and stops the
                    // blink. Paused also passes false but starts the blink instead.
                    case Stopped:
                        this.radio.resetPosition();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopTimeBlink();
                        // The title is cleared on stop unless it already shows the no_track text.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    // Here updateNowPlaying refreshes the title, whereas Preparing sets it only
                    // when audioService is non-null.
                    case Playing:
                        this.radio.updateNowPlaying();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeBlink();
                        break;
                    case Paused:
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change, including unhandled states.
                listAdapter = (BaseAdapter)this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the elapsed text from the same extra and differ only in
                // whether a seek bar exists to move. Example: SEEK_POSITION 5000 with a seek bar
                // gives progress 5000 and the text TimeFormatter.format(5000).
                if (this.radio.seekBar != null) {
                    // A missing SEEK_POSITION reads as 0.
                    position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track string. Text arriving while the service is stopped
                // and a real title is showing becomes an empty title.
                if (newText != null && newText.length() != 0) {
                    // Example: a non-empty title arrives while the service is Stopped and
                    // statusText shows a track name. The title is then blanked, matching what the
                    // Stopped case above does.
                    if (this.radio.audioService != null && this.radio.audioService.getPlayerState() == PlayerState.Stopped && (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                        newText = "";
                    }
                } else {
                    newText = this.radio.getString(R.string.no_track);
                }

                this.radio.setTrackTitle(newText);
            } else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast without ERROR_MESSAGE leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.radio.setTrackTitle(errorMessage);
                }
            }
        }

    }
}
