/*
 * Translates AudioService broadcasts into Radio123492 UI updates. Player state changes drive the
 * play/pause buttons, the time display and its blinking. Position broadcasts move the seek bar and
 * the time text, and text and error broadcasts set the track title. The action string picks the
 * branch, extras supply the values, and an unknown action does nothing. State changes also redraw
 * the list, so the row indicators follow playback.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies service broadcasts to the activity, but only while the service holds the activity's
 * playlist. Broadcasts for any other playlist are dropped, errors included.
 */
public class Radio123492AudioServiceReceiver extends BroadcastReceiver
{
	//*********************************************************************************************
	// Fields
	//*********************************************************************************************

	// Enclosing activity
	final Radio123492 activity;

	//*********************************************************************************************
	// Methods
	//*********************************************************************************************

	public Radio123492AudioServiceReceiver(final Radio123492 activity)
	{
		super();
		// Kept for the receiver's lifetime. Every branch of onReceive reads and writes this
		// activity's fields directly.
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// A null action matches no branch, because each comparison calls equals on the constant
		// string.
		final String action = intent.getAction();

		// Every action below, errors included, is ignored unless the service holds this activity's
		// playlist.
		if (activity.isPlayingThisPlaylist())
		{
			// Each state branch sets the buttons, time display and blink, so the controls match
			// the new state whatever the previous one was.
			if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action))
			{
				// Get the new state
				final String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);

				// valueOf throws when the name is unknown or the extra is missing, so the service
				// must send a PlayerState name.
				final PlayerState playerState = PlayerState.valueOf(state);
				// Any PlayerState not listed falls to default and changes no controls, but the
				// list is still redrawn below.
				switch (playerState)
				{
				case Preparing:
					// Preparing takes the title straight from the service rather than waiting for
					// a text broadcast.
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					// Preparing passes true, the same as Playing. Stopped and Paused pass false.
					activity.updatePlayPauseButtons(true);
					// Both views must exist. If either is missing, the blink is left running and
					// the time is not forced visible.
					if (activity.controlsFader != null && activity.currentTimeView != null)
					{
						activity.controlsFader.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					// Example: after Preparing, the seek bar sits at 0 and the time reads 0:00
					// until a position broadcast moves them.
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// Looked up again because onStop clears the seekBar reference.
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.controlsFader != null && activity.currentTimeView != null)
					{
						activity.controlsFader.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Generic track title
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						// Blanks the title unless it already shows the no-track text.
						activity.setTrackTitle("");
					}

					break;
				case Playing:
					// Playing refreshes the whole playback UI rather than just the title.
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null)
					{
						activity.controlsFader.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused checks only controlsFader before it starts the blink.
					if (activity.controlsFader != null)
					{
						// Paused fades the time display; every other handled state stops the fade
						// and makes the time visible.
						activity.controlsFader.startBlinking();
					}
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so the playing indicator follows.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action))
			{
				// The time text follows the broadcast position whether or not the seek bar exists.
				if (activity.seekBar != null)
				{
					// Get the seek position
					final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					// Update the seekbar
					activity.seekBar.setProgress(seekPosition);

					// Update possibly wrong current time
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else
				{
					// A missing extra falls back to 0.
					final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Get the selected track info
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");

				// Empty text becomes the no-track string. A stopped service with a real title
				// blanks it instead, matching the Stopped case.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
								&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					// This check reads the service's current state, not the broadcast, so it only
					// applies while audioService is set.
					nowPlayingText = "";
				}

				// Generic track title
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do for a track change
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action))
			{
				// Get the error
				final String errorText = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				// If we got an error
				if (errorText != null)
				{
					// Show the error
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}
