/*
 * Turns the audio service's broadcasts into display updates on the Radio123478 activity it was
 * built with. State changes drive the play and pause buttons, the blinking current-time view, the
 * seek bar and the track title, and then redraw the list rows. Position broadcasts move the seek
 * bar and the time text, and now-playing text and error broadcasts set the title. The receiver
 * reads and writes the activity's fields directly, so each step checks those views and the service
 * reference for null first. Nothing happens unless the activity reports that its playlist is the
 * one the service is playing.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receives messages from the audio player service.
  */
public class Radio123478AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once in the constructor and never replaced, so the receiver stays tied to one activity
	 * instance.
	 */
	final Radio123478 activity;

	/** The class constructor.
	  * 
	  * @param activity the activity to use on callback.
	  */
	public Radio123478AudioServiceReceiver(Radio123478 activity)
	{
		super();
		this.activity = activity;
	}

	/** Receives a message.
	  * 
	  * @param context the context that is sending the message.
	  * @param intent the intent associated with the message.
	  */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Every service broadcast is ignored unless this activity's playlist is the one the
		// service is playing.
		if (activity.isCurrentPlaylistPlaying())
		{
			// Each action is compared with the constant string, so a null action matches no
			// branch. A TRACK_CHANGED broadcast matches none of the branches that have an effect
			// and is ignored.
			if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name, and
				// NullPointerException when the STATE extra is missing.
				switch (PlayerState.valueOf(state))
				{
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					// Preparing is treated as playing, so the pause button shows while a track is
					// still loading.
					activity.updatePlayPauseButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null)
					{
						activity.controlsFader.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					// The time is reset to the start while the track prepares, before any position
					// broadcast arrives.
					activity.setTimeText("0:00");
					break;
				case Stopped:
					// Looked up here if it is not cached yet, so later position broadcasts can
					// move it.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					// After a stop, the play button shows whatever the playlist.
					activity.updatePlayPauseButtons(false);
					
					if (activity.controlsFader != null && activity.currentTimeView != null)
					{
						activity.controlsFader.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					//
					// Clear the status text unless it already shows "no track".
					//
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null)
					{
						activity.controlsFader.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// While paused the time display blinks. Preparing, Stopped and Playing stop
					// the blinking and make the time visible again.
					if (activity.controlsFader != null)
						activity.controlsFader.startBlinking();
					break;
				default:
					break;
				}

				// Rows are redrawn on every state change so they reflect the new player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION extra reads as 0, both with and without a seek bar.
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					//
					// Without a seekbar, only the time display is kept up-to-date.
					//
					int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				//
				// An empty text shows "no track". While stopped, a text other
				// than "no track" is cleared instead of updated.
				//
				String text;
				
				text = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0)
				{
					if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped)
					{
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							text = "";
						}
					}
				}
				else
					text = activity.getString(R.string.no_track);

				// Example: with the service stopped and the title showing "Song", an incoming
				// "Next" gives an empty title. If the title already shows the no-track string,
				// "Next" is shown. A null or empty text shows the no-track string.
				activity.setTrackTitle(text);
			}
			else if (!"com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action))
			{
				// A null message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
