/*
 * Mirrors playback service broadcasts onto the Radio123503 screen, but only while
 * isPlayingThisPlaylist is true. STATE_CHANGED maps each PlayerState to the play/pause buttons,
 * seek bar, time text, blinking fader and title, then redraws the list. POSITION_CHANGED moves the
 * seek bar and time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED has
 * no effect.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies the service's state, position, title and error broadcasts to the activity's views.
 */
public class Radio123503AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields every branch writes; fixed at construction.
	 */
	final Radio123503 radio;

	public Radio123503AudioServiceReceiver(Radio123503 radio) {
		this.radio = radio;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isCurPlaylist = radio.isPlayingThisPlaylist();
		// Broadcasts are ignored unless the service is playing this activity's playlist.
		if(isCurPlaylist) {
			if("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws on a null or unknown state string.
				switch(PlayerState.valueOf(message)) {
					// Resets the seek bar and time, stops the fader and leaves the time visible.
					// The title is cleared unless it already shows the no_track placeholder.
					case Stopped:
						// Only the Stopped case looks the seek bar up when the field is null, and
						// it stores the result so later position broadcasts can use it.
						if(radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}

						if(radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}

						// The time text resets to 0:00 whether or not a seek bar was found.
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						// The fader is stopped and the time made visible only when both the fader
						// and the time view exist; with either missing, neither changes.
						if(radio.controlsFader != null && radio.currentTimeView != null) {
							radio.controlsFader.stopBlinking();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}

						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					// Playing refreshes the full now-playing display rather than only the title,
					// and leaves the position as it is.
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						if(radio.controlsFader != null && radio.currentTimeView != null) {
							radio.controlsFader.stopBlinking();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Preparing sets the title straight from the service's now-playing text and
					// zeroes the position, using only the cached seek bar without a new lookup.
					case Preparing:
						if(radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}

						radio.updatePlayPauseButtons(true);
						if(radio.controlsFader != null && radio.currentTimeView != null) {
							radio.controlsFader.stopBlinking();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}

						if(radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}

						radio.setTimeText("0:00");
						break;
					// While paused, the fader runs.
					case Paused:
						// Paused leaves the time view's visibility and the position alone; the
						// fader is started only when it exists.
						radio.updatePlayPauseButtons(false);
						if(radio.controlsFader != null) {
							radio.controlsFader.startBlinking();
						}
						break;
				}
				
				// Rows are redrawn after every state change so their playing markers match.
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is updated only once it has been found; the time text is updated
				// either way.
				if(radio.seekBar != null) {
					// SEEK_POSITION defaults to 0 when absent; the same value drives both the bar
					// and TimeFormatter, so they show the same position.
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message1 = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While stopped, new text is blanked
				// unless the title already shows the placeholder.
				if(message1 != null && message1.length() != 0) {
					// Example: service Stopped and statusText showing an old title gives an empty
					// title; a statusText that is null or equal to no_track keeps the new text.
					if(radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						message1 = "";
					}
				} else {
					message1 = radio.getString(R.string.no_track);
				}

				radio.setTrackTitle(message1);
			} else if("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
				;
			} else if("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
				// A null ERROR_MESSAGE leaves the title unchanged.
				String message1 = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				if(message1 != null) {
					radio.setTrackTitle(message1);
				}
			}
		}

	}
}
