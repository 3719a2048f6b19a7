/*
 * Maps AudioService broadcasts onto a Radio123495 activity's title text, time text, seek bar,
 * play/pause buttons, time blink and list. State names arrive as strings and are parsed into
 * PlayerState before the switch. Positions arrive as int extras that TimeFormatter turns into
 * text.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	/**
	 * Updates the activity's controls from AudioService broadcasts. Every action is ignored unless
	 * the service is playing this activity's playlist.
	 */
	public class Radio123495AudioServiceReceiver extends BroadcastReceiver {

		final Radio123495 activity;
	
		public Radio123495AudioServiceReceiver(Radio123495 activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingHere()) {
				if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
					// Switching on a null enum would throw NullPointerException, which is why a
					// null from parseState must return before the switch.
					PlayerState newState = parseState(intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE"));
					// Missing or unknown state names are dropped without touching the UI.
					if (newState == null) {
						return;
					}
					intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
					// The boolean passed to updatePlayPauseButtons is true for Preparing and
					// Playing and false for Stopped and Paused. Only Paused starts the time blink;
					// every other state stops it.
					switch (newState) {
					// Preparing shows pause and zeroes the position before playback has begun.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Stopped:
						activity.resetPosition();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// On stop the title is blanked unless it is unset or already no_track.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Leave it alone
						}
						else {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// Playing refreshes the title through updateNowPlaying, whereas Preparing
						// reads getNowPlayingText directly.
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					}
					// The list redraws after every state change so the rows follow the player.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
					int seekPosition;
					// Both branches read SEEK_POSITION with a default of 0, so a missing extra is
					// treated as position 0. Only the seek bar update depends on the bar being
					// present.
					if (activity.seekBar != null) {
						seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While stopped, other text is blanked unless the
					// title is unset or already no_track, matching the Stopped case.
					if (text == null || text.length() == 0) {
						// The no_track fallback for empty or missing text applies whatever the
						// player state is.
						text = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null) {
						// With no bound service, non-empty text is always shown as received. For
						// example, with the player Stopped and the title showing a track name, new
						// text "X" becomes "", while with the title at no_track "X" is shown.
						if (activity.audioService.getPlayerState() != PlayerState.Stopped) {
							// Let it be
						}
						else if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Leave it alone
						}
						else {
							text = "";
						}
					}
					activity.setTrackTitle(text);
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
					String errText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
					// A missing error message leaves the current title as it is.
					if (errText != null) {
						activity.setTrackTitle(errText);
					}
				}
			}
		}

		/**
		 * Maps the exact enum name to a PlayerState; null or unknown names give null.
		 */
		private static PlayerState parseState(String name) {
			if (name == null) {
				return null;
			}
			try {
				// valueOf is case-sensitive and matches only the exact constant name, so "playing"
				// in lower case yields null here.
				return PlayerState.valueOf(name);
			} catch (IllegalArgumentException exception) {
				return null;
			}
		}
		
	}
