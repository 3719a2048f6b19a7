/*
 * Turns four AudioService broadcast actions into UI updates on Radio123513. State changes drive
 * the play/pause buttons, blinking, seek bar and title; position changes move the seek bar and
 * time text; now-playing text and error messages go to the title. Actions and extras are matched
 * by their full strings, so senders must use exactly these names.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives AudioService broadcasts for the activity.
 */
public class Radio123513AudioServiceReceiver extends BroadcastReceiver {
	final Radio123513 activity;
	public Radio123513AudioServiceReceiver(Radio123513 activity) {
		this.activity = activity;
	}
	/**
	 * All broadcasts are ignored unless the service is playing this activity's playlist.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or not a PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					// Preparing resets the position display to zero and passes true to
					// updatePlayPauseButtons, as Playing does, before any position arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Visibility is set after stopBlinking so the time view ends up visible;
						// both steps are skipped when either object is null.
						if (activity.controlsFader != null && activity.currentTimeView != null) {
							activity.controlsFader.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.controlsFader != null && activity.currentTimeView != null) {
							activity.controlsFader.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused keeps the current position display and starts blinking instead of
					// resetting it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.controlsFader != null) {
							activity.controlsFader.startBlinking();
						}
						break;
					case Stopped:
						// Stopped is the only state that looks up the seek bar when the field is
						// null, and it stores the view in activity.seekBar for later broadcasts.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.controlsFader != null && activity.currentTimeView != null) {
							activity.controlsFader.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// On stop, the title is blanked unless it already shows the "no track"
						// text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							String displayTitle = "";
							activity.setTrackTitle(displayTitle);
						}
						break;
					default:
						// Unhandled state
						break;
				}
				// Rows are redrawn after every state change so their play indicators follow the
				// service.
				BaseAdapter trackList = (BaseAdapter) activity.getListAdapter();
				// getListAdapter must return a BaseAdapter, or the cast above throws.
				if (trackList != null) {
					trackList.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION defaults to 0 and is shown as TimeFormatter.format(0);
				// without a seek bar only the text changes.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Example: null or "" shows no_track. "Song A" while the state is Stopped and
				// statusText is "Song B" becomes "". In any other state "Song A" is shown as is.
				String displayTitle = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
				// An empty text shows "no track". While stopped, any other text is blanked
				// instead, matching the STATE_CHANGED handling.
				if (displayTitle == null || displayTitle.length() == 0) {
					displayTitle = activity.getString(R.string.no_track);
				} else {
					// With no audioService, a non-empty text is always shown unchanged.
					if (activity.audioService != null) {
						PlayerState state = activity.audioService.getPlayerState();
						if (state == PlayerState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							displayTitle = "";
						}
					}
				}
				activity.setTrackTitle(displayTitle);
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				// A null message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
