/*
 * Updates the Radio123502 player controls from audio service broadcasts. Each action is handled
 * only when isPlayingOurPlaylist() is true. The state, position, now-playing text and error
 * actions each update the seek bar, the time label, the play/pause state, the time blink or the
 * title through Radio123502's static helpers, and every state change redraws the list adapter.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from service broadcasts, ignoring all of them unless the service holds this
 * screen's playlist.
 */
public class Radio123502AudioServiceReceiver extends BroadcastReceiver {
   /**
    * The activity passed to every static helper call below.
    */
   final Radio123502 radio;

   public Radio123502AudioServiceReceiver(Radio123502 radio) {
      this.radio = radio;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(this.radio.isPlayingOurPlaylist()) {
         if("com.mivorio.dev283381.app341670.broadcast.STATE_CHANGED".equals(action)) {
            // The name must match a PlayerState constant exactly, as valueOf requires.
            String stateName = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.STATE");
            intent.getIntExtra("com.mivorio.dev283381.app341670.extra.PLAYER_TYPE", 0);
            // valueOf throws when STATE is missing or unknown.
            switch(PlayerState.valueOf(stateName)) {
            // The title comes from the service itself, so a track that is being prepared shows its
            // text at once; the bar and label then return to 0 and "0:00".
            case Preparing:
               if(this.radio.audioService != null) {
                  Radio123502.showTrackTitle(this.radio, this.radio.audioService.getNowPlayingText());
               }

               Radio123502.showPlayPauseState(this.radio, true);
               Radio123502.stopTimeBlink(this.radio);
               if(this.radio.seekBar != null) {
                  this.radio.seekBar.setProgress(0);
               }

               Radio123502.showCurrentTime(this.radio, "0:00");
               break;
            case Stopped:
               // resetSeekBar is used here because it is not limited to the case where seekBar is
               // set, unlike the Preparing branch.
               Radio123502.resetSeekBar(this.radio);
               Radio123502.showPlayPauseState(this.radio, false);
               Radio123502.stopTimeBlink(this.radio);
               // Clears the title on stop unless it already shows the no_track text.
               if(this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                  Radio123502.showTrackTitle(this.radio, "");
               }
               break;
            case Playing:
               Radio123502.isSeekable();
               Radio123502.showsElapsedTime();
               // On Playing the whole now-playing display is rebuilt from the activity before the
               // play state is shown and the blink stops.
               this.radio.updateNowPlaying();
               Radio123502.showPlayPauseState(this.radio, true);
               Radio123502.stopTimeBlink(this.radio);
               break;
            case Paused:
               Radio123502.showPlayPauseState(this.radio, false);
               Radio123502.startTimeBlink(this.radio);
               break;
            default:
               break;
            }

            // The list is redrawn after every state change so row indicators follow the player.
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if(listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev283381.app341670.broadcast.POSITION_CHANGED".equals(action)) {
            // With no seek bar only the label changes; a missing SEEK_POSITION counts as position
            // 0.
            if(this.radio.seekBar != null) {
               int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
               this.radio.seekBar.setProgress(position);
               // The label is made from the same position as the bar by formatPosition, so both
               // show one value.
               Radio123502.showCurrentTime(this.radio, Radio123502.formatPosition(position));
            } else {
               Radio123502.showsElapsedTime();
               int position = intent.getIntExtra("com.mivorio.dev283381.app341670.extra.SEEK_POSITION", 0);
               Radio123502.showCurrentTime(this.radio, Radio123502.formatPosition(position));
            }
         } else if("com.mivorio.dev283381.app341670.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio123502.showsNowPlayingText();
            String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.NOW_PLAYING_TEXT");
            // Empty text shows no_track. While stopped, new text is blanked unless the title
            // already shows no_track.
            if(nowPlaying != null && nowPlaying.length() != 0) {
               if(this.radio.audioService != null && this.radio.audioService.getPlayerState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            } else {
               nowPlaying = this.radio.getString(R.string.no_track);
            }

            Radio123502.showTrackTitle(this.radio, nowPlaying);
         } else if(!"com.mivorio.dev283381.app341670.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev283381.app341670.broadcast.ERROR".equals(action)) {
            // A null message leaves the current title, and any other message replaces it until the
            // next text or state update.
            String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
               Radio123502.showTrackTitle(this.radio, errorMessage);
            }
         }
      }

   }
}
