/*
 * Updates the Radio123505 playback screen from audio service broadcasts, and does nothing unless
 * isServicePlayingPlaylist is true. STATE_CHANGED maps the PlayerState to the play/pause buttons,
 * seek bar, time text, fader blinking and title, then redraws the list. POSITION_CHANGED moves the
 * seek bar and time text. NOW_PLAYING_TEXT_CHANGED sets the title under placeholder and
 * stopped-state rules, and ERROR shows its message as the title. TRACK_CHANGED is received without
 * effect.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/*
 * Receives the audio service's state, position, now-playing text and error broadcasts.
 */
public class Radio123505AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields are updated; assigned once in the constructor.
     */
    final Radio123505 radio;
    
    public Radio123505AudioServiceReceiver(Radio123505 audioActivity)
    {
        radio = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this activity's playlist.
        boolean ourPlaylist = radio.isServicePlayingPlaylist();
        
        if (ourPlaylist)
        {
        	if ("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
                
                intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
                
                // valueOf throws if the STATE extra is missing or is not a PlayerState name.
                PlayerState playerState = PlayerState.valueOf(state);
                
                // Preparing and Stopped reset the seek bar and time to zero. Paused starts the
                // fader; the other states stop it and leave the time visible.
                switch (playerState)
                {
                    case Preparing:
                    {
                        if (radio.audioService != null)
                        {
                            // Skipped when the service reference is null, which keeps the previous
                            // title.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        
                        radio.updatePlayPauseButtons(true);
                        
                        // Both the fader and the time view must exist; if either is missing, the
                        // blink is not stopped and visibility is unchanged.
                        if (radio.controlsFader != null)
                        {
                        	if (radio.timeCurrentView != null)
                        	{
                        		radio.controlsFader.stopBlinking();
                        		radio.timeCurrentView.setVisibility(View.VISIBLE);
                        	}
                        }
                        
                        // Uses only the cached seek bar and, unlike Stopped, does not look the
                        // view up again, so a null field leaves the bar untouched while the time
                        // still resets.
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        
                        radio.setTimeText("0:00");
                        break;
                    }
                    
                    case Playing:
                    {
                        // Playing refreshes the whole now-playing display and leaves the position
                        // to later POSITION_CHANGED broadcasts.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        
                        if (radio.controlsFader != null) {
                        	if (radio.timeCurrentView != null)
                        	{
                        		radio.controlsFader.stopBlinking();
                        		radio.timeCurrentView.setVisibility(View.VISIBLE);
                        	}
                        }
                        
                        break;
                    }
                    
                    case Paused:
                    {
                        // Paused neither resets the position nor changes the time view's
                        // visibility, so the time stays as last set.
                        radio.updatePlayPauseButtons(false);
    
                        // Without a fader, the paused state shows only through the buttons.
                        if (radio.controlsFader != null)
                        {
                            radio.controlsFader.startBlinking();
                        }
                       
                        break;
                    }
                    
                    case Stopped:
                    {
                        // The seek bar is looked up lazily, because onStop clears the cached
                        // reference.
                        if (radio.seekBar == null)
                        {
                            // findViewById returns null when the current layout has no such view,
                            // so the result is checked again below.
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        
                        // The time text resets even when no seek bar was found.
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
    
                        if (radio.controlsFader != null)
                        {
                        	if (radio.timeCurrentView != null)
                        	{
                        		radio.controlsFader.stopBlinking();
                        		radio.timeCurrentView.setVisibility(View.VISIBLE);
                        	}
                        }
                        
                        // A stop clears the shown title, unless it is null or already the no_track
                        // placeholder.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            radio.setTrackTitle("");
                        }
                        
                        break;
                    }
                    
                    // Any other PlayerState changes no views, but the list is still redrawn below.
                    default:
                    {
                        break;
                    }
                }
                
                // After any state change the list is redrawn so its rows show the new player
                // state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                
                // getListAdapter must return a BaseAdapter for the cast above; a null adapter only
                // skips the redraw.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // Without a seek bar, only the time text is updated.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    
                    // SEEK_POSITION defaults to 0 when absent; the same value sets the bar and,
                    // through TimeFormatter, the time text.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // With no cached seek bar, the bar is not looked up here, so only the time
                    // text follows the position.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
                    
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            
            else if ("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String title = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
                
                // Empty text shows the no_track placeholder. While stopped, a real title is
                // blanked unless the status is null or already the placeholder.
                if (title == null || title.length() == 0)
                {
                    // Null and empty text are treated alike.
                    title = radio.getString(R.string.no_track);
                }
                else
                {
                    // Example: service Stopped and statusText holding an old title gives an empty
                    // title; statusText null or already no_track keeps the incoming text, and so
                    // does a null service.
                    if (radio.audioService != null) {
	                    if (radio.audioService.getPlayerState() == PlayerState.Stopped) {
	                        if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
	                        {
	                            // ignore
	                        }
	                        else
	                        {
	                            title = "";
	                        }
	                    }
                    }
                }
                
                // Every path reaches this call, so the title is always replaced, possibly with an
                // empty string.
                radio.setTrackTitle(title);
            }
            else if ("com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action))
            {
                
            }
            else if ("com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action))
            {
                // A null ERROR_MESSAGE leaves the current title in place; otherwise the message
                // replaces it until the next title update.
                String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
                
                if (errorMessage != null)
                {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
