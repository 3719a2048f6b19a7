/*
 * Reacts to player broadcasts for the Radio123496 screen by updating the play/pause control, seek
 * bar, elapsed time, blinking and track title. STATE_CHANGED maps its extra to a PlayerState and
 * adjusts the controls for each state. POSITION_CHANGED moves the bar and the time text.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED is matched but has no
 * effect. The receiver reads and writes the screen's view fields directly and null-checks optional
 * views such as controlsFader before each use.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

public class Radio123496AudioServiceReceiver extends BroadcastReceiver {
		final Radio123496 radio;
		
		public Radio123496AudioServiceReceiver(Radio123496 radio) {
			this.radio = radio;
		}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Action names are compared with the constant first, so a null action matches nothing.
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist, so
		// playback of another list never changes this screen.
		if (radio.isPlayingHere()) {
			if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				// Missing or unknown state names are dropped before the list redraw.
				if (stateName == null) {
					return;
				}
				PlayerState state;
				try {
					// valueOf is case-sensitive, so a name like "playing" throws and the broadcast
					// is dropped.
					state = PlayerState.valueOf(stateName);
				} catch (IllegalArgumentException e) {
					return;
				}

				switch (state) {
                case Playing:
                	radio.updateNowPlaying();
                    radio.updatePlayPause(true);
                    // Stopping the blink may leave the time view hidden mid-cycle, so it is forced
                    // visible; this needs both the fader and the time view.
                    if ((radio.controlsFader != null) && (radio.timeCurrent != null)) {
                        radio.controlsFader.stopBlinking();
                        radio.timeCurrent.setVisibility(TextView.VISIBLE);
                    }
                    break;

                case Paused:
                    radio.updatePlayPause(false);
                    // While paused, the time display blinks; the other states stop the blinking
                    // and show the time.
                    if (radio.controlsFader != null) radio.controlsFader.startBlinking();
                    break;

                case Stopped:
                    // The seek bar is looked up by id only while the field is null, and it is
                    // cached in the screen's field for later broadcasts.
                    if (radio.seekBar == null) {
                    	radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) radio.seekBar.setProgress(0);
                    
                    radio.setTimeCurrent("0:00");

                    radio.updatePlayPause(false);
                    if ((radio.controlsFader != null) && (radio.timeCurrent != null)) {
                        radio.controlsFader.stopBlinking();
                        radio.timeCurrent.setVisibility(TextView.VISIBLE);
                    }
                    
                    // When stopped, the title is cleared unless it already shows the no-track
                    // text.
                    if ((radio.statusText != null) && !(radio.statusText.equals(radio.getString(R.string.no_track)))) radio.setTrackTitle("");
                    break;

                case Preparing:
                    // Preparing puts the service's now-playing text in the title and sets
                    // play/pause the same way as Playing.
                    if (radio.audioService != null) radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    radio.updatePlayPause(true);
                    if ((radio.controlsFader != null) && (radio.timeCurrent != null)) {
                        radio.controlsFader.stopBlinking();
                        radio.timeCurrent.setVisibility(TextView.VISIBLE);
                    }
                    // Unlike Stopped, Preparing does not look the seek bar up, so a null field
                    // leaves the bar untouched while the time still reads 0:00.
                    if (radio.seekBar != null) radio.seekBar.setProgress(0);
                    radio.setTimeCurrent("0:00");
                    break;

                // Any other PlayerState changes no control but still reaches the list redraw
                // below.
                default:
                    break;
				}
				
				// The list is redrawn after every recognised state, so the row indicators follow
				// playback.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				
			} else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing extra reads as 0. The time text is updated even when there is no
					// seek bar.
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeCurrent(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					radio.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// A null extra is treated like empty text.
				String tempTitle = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track string. While stopped, any other shown title is
				// replaced by empty text.
				if ((tempTitle == null) || (tempTitle.length() == 0)) {
					tempTitle = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					// Example: while stopped with "Song A" shown, new text "Song B" becomes an
					// empty title; while stopped with the no-track text shown, "Song B" is shown.
					PlayerState state = radio.audioService.getPlayerState();
					if ((state == PlayerState.Stopped) && (radio.statusText != null) && !(radio.statusText.equals(radio.getString(R.string.no_track)))) {
						tempTitle = "";
					}
				}
				
				radio.setTrackTitle(tempTitle);
			} else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
				// A null error message leaves the current title as it is.
				String errorString = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				if (errorString != null) radio.setTrackTitle(errorString);
			}
		}
	}
}
