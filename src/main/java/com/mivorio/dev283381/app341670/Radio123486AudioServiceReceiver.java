/*
 * Turns the audio service's broadcasts into updates of the Radio123486 playback screen. State
 * changes set the play/pause buttons, the time view's blinking, the seek bar and the title, then
 * redraw the list rows. Position broadcasts move the seek bar and elapsed text, and text and error
 * broadcasts set the title. Every handler reads and writes fields on the activity, so each view is
 * null-checked, since seekBar, controlsFader and timeCurrentView may be unset when a broadcast
 * arrives.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123486AudioServiceReceiver extends BroadcastReceiver {

	final Radio123486 radio;
	
	public Radio123486AudioServiceReceiver(Radio123486 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
				
		// Every broadcast is ignored unless the service is playing this activity's playlist.
		if (radio.isPlayingThisPlaylist()) {
			// Each action is compared by calling equals on the constant string, so a null action
			// matches no branch and nothing happens.
			if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent
						.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state text is missing or not a PlayerState name.
				PlayerState playerState = PlayerState.valueOf(stateText);
				
				switch (playerState) {
				// Preparing resets the bar and text to zero and passes true to
				// updatePlayPauseButtons, as Playing does, with the title taken from the service
				// rather than from the broadcast.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					
					// Blinking is stopped and the time view is forced visible, so earlier blinking
					// cannot leave it hidden.
					if (radio.controlsFader != null && radio.timeCurrentView != null) {
                    	radio.controlsFader.stopBlinking();
	                    radio.timeCurrentView.setVisibility(View.VISIBLE);

					}
					
	                if (radio.seekBar != null) {
	                	radio.seekBar.setProgress(0);
	                }

	                radio.setTimeText("0:00");

					break;
				// Playing refreshes the whole now-playing display and leaves the seek bar where
				// position broadcasts put it.
				case Playing:

                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);

                    if (radio.controlsFader != null && radio.timeCurrentView != null) {
                    	radio.controlsFader.stopBlinking();
	                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
					break;
				case Stopped:

                    // Only Stopped looks the seek bar up again when the field is null, and it
                    // stores the result on the activity for later broadcasts.
                    if (radio.seekBar == null) {
                    	radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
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

					// The title is blanked on stop unless it already shows the "no track"
					// placeholder.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}

					break;
				// Paused only switches the buttons and starts blinking; the seek bar, time text
				// and title keep their values.
				case Paused:
                    radio.updatePlayPauseButtons(false);

                    if (radio.controlsFader != null) {
                    	radio.controlsFader.startBlinking();
                    }

					break;
				default:
					break;
				}

				// The rows are redrawn after every state change so they reflect the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches read the same SEEK_POSITION extra, which is 0 when missing; only
				// the seek bar update depends on the bar being present.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackInfo = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the placeholder. When stopped, real text is blanked unless
				// the placeholder is already shown.
				if (trackInfo == null || trackInfo.length() == 0) {
					trackInfo = radio.getString(R.string.no_track);
				}
				else {
					// Example: the service is Stopped and the title shows a track name, so the
					// incoming text is replaced by an empty string. If the title already equals
					// the placeholder, the text passes through unchanged.
					if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						trackInfo = "";
					}
				}
				radio.setTrackTitle(trackInfo);
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes.
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
				String error = intent
						.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				// A null error message leaves the current title unchanged.
				if (error != null) {
					radio.setTrackTitle(error);
				}
			}
		}
	}
}
