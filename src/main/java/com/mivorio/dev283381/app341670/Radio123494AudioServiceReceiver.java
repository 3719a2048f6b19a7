/*
 * Mirrors audio service broadcasts onto Radio123494's controls. State changes switch the play and
 * pause buttons, the time blink and the title; position updates move the seek bar and elapsed
 * time; text and error events set the title. Every event is dropped unless the activity is playing
 * its own playlist.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for events fired by the audio service.
 */
public class Radio123494AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity to update.
	 */
	final Radio123494 activity;
		
	/**
	 * Initialize the receiver.
	 * @param activity The activity to update.
	 */
	public Radio123494AudioServiceReceiver(Radio123494 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getAction();
		Radio123494 activity = this.activity;
		// Checked once per broadcast, so events that arrive while a different playlist plays never
		// touch these views.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(event)) {
				String stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
				// A missing STATE extra passes null, which makes valueOf throw
				// NullPointerException. An unknown name throws IllegalArgumentException.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// The title is cleared only when the status text is not already the no-track
					// string.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				default:
					break;	
				}
				// The list is redrawn after every state change, whichever case ran.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(event)) {
				// update time view progress
				int time = 0;
				if (activity.seekBar != null) {
					// Both branches read the same extra, which defaults to 0 when absent. Only the
					// seek bar update depends on the branch.
					time = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(time);
				} else {
		    		time = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
				}
				activity.setElapsedText(TimeFormatter.format(time));
			} else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(event)) {
				String text = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string instead.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					AudioService audioService = activity.audioService;
					// While the player is stopped, new text is blanked unless the status already
					// shows no-track, matching the Stopped case above.
					if (audioService != null && audioService.getPlayerState() == PlayerState.Stopped) {
						String statusText = activity.statusText;
						if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(event)) {
				String errText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it was.
				if (errText != null) {
					activity.setTrackTitle(errText);
				}
			}
		}
	}
}
