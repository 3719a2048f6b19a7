/*
 * Turns audio service broadcasts into Radio123514 screen updates. State changes set the play
 * buttons, title, time blink and position, then redraw the list. Position broadcasts move the seek
 * bar and time text, and now playing text and error broadcasts set the title. The playing-playlist
 * check wraps every action, so broadcasts about other playlists leave the screen unchanged.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Acts on audio service broadcasts only while the service plays this activity's playlist. All
 * others are ignored.
 */
public class Radio123514AudioServiceReceiver extends BroadcastReceiver {
	final Radio123514 activity;
	
	public Radio123514AudioServiceReceiver(Radio123514 activity)
    {
        super();

        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each action is compared with the constant first, so a null action matches nothing and
		// falls through.
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
		if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
			// STATE must be present and name a PlayerState constant; PlayerState.valueOf throws on
			// null or an unknown name, and that exception leaves onReceive.
			String stateString = intent
					.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
			intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);

			// Handle any state changes
			switch (PlayerState.valueOf(stateString)) {
			// Preparing shows the service's title when bound, the playing buttons and a zeroed
			// position before any audio plays.
			case Preparing:
				if (activity.audioService != null) {
					Radio123514.setTrackTitleFor(activity, activity.audioService.getNowPlayingText());
				}
				Radio123514.updatePlayButtonsFor(activity, true);
				Radio123514.stopTimeBlink(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				Radio123514.setTimeTextFor(activity, "0:00");
				break;
			// Stopped resets the position, shows the not-playing buttons and a steady time view.
			case Stopped:
				Radio123514.resetPosition(activity);
				Radio123514.updatePlayButtonsFor(activity, false);
				Radio123514.stopTimeBlink(activity);
				// Stopped clears the title unless it already shows the no_track placeholder.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					Radio123514.setTrackTitleFor(activity, "");
				}
				break;
			// Playing reloads the now playing display from the activity instead of taking a title
			// from the broadcast.
			case Playing:
				activity.updateNowPlaying();
				Radio123514.updatePlayButtonsFor(activity, true);
				Radio123514.stopTimeBlink(activity);
				break;
			// Paused is the only state that starts the time blink; the other handled states all
			// stop it.
			case Paused:
				Radio123514.updatePlayButtonsFor(activity, false);
				Radio123514.startTimeBlink(activity);
				break;
			default:
				break;
			}

			// The list is redrawn after every state change so the row indicators follow playback.
			BaseAdapter baseAdapter = (BaseAdapter) activity
					.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		} 
		else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
			// Update the seek bar
			if (activity.seekBar != null) {
				// SEEK_POSITION, default 0, drives both the seek bar and the time text.
				int seekPercent = intent
						.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPercent);
				// The bar and the text get the same value, so both show one position; a missing
				// extra gives 0 for both.
				Radio123514.setTimeTextFor(activity, Radio123514.formatPosition(seekPercent));
			} else {
				int seekPercent = intent
						.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
				Radio123514.setTimeTextFor(activity, Radio123514.formatPosition(seekPercent));
			}
		} else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// Update the now playing text
			String nowPlaying = intent
					.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
			// Empty text shows the placeholder. While stopped, new text is blanked unless the
			// title already shows the placeholder.
			if (nowPlaying == null || nowPlaying.length() == 0) {
				nowPlaying = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null &&
						activity.audioService.getPlayerState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// A title arriving after a stop is blanked, so a stopped screen shows no stale
					// track name.
					nowPlaying = "";
				}
			}
			Radio123514.setTrackTitleFor(activity, nowPlaying);
		} else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
			// Show error message
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title as it was.
			if (errorMessage != null) {
				Radio123514.setTrackTitleFor(activity, errorMessage);
			}
		}
		}
	}
}
