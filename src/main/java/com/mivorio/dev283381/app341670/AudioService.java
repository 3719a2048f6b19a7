/*
 * Drives one MediaPlayer at a time for a playlist shared with the screens. The play, next and
 * previous paths pick an item on the playlist. load then releases the old player and prepares a
 * new one asynchronously, and onPrepared starts it at any position saved when that item was last
 * left. Every state change goes through setState, so each one is broadcast. releasePlayer is the
 * one place where positions are saved and the live-stream title reading stops. onMetadata re-arms
 * that reading every 30 s while a stream is played or paused.
 */
package com.mivorio.dev283381.app341670;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the tracks of the playlist it is handed with a MediaPlayer: bundled asset files through the
 * playlist's asset folder, remote files and live streams by URL. Screens bind to it to read its
 * state and start it with the play, pause, stop, next and previous actions; it tells them of each
 * change through broadcasts (STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * TRACK_CHANGED, ERROR) in the DEFAULT category. Positions are in milliseconds.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {

	/**
	 * Prefix of the start actions; for example, ACTION + "PLAY" is the play action.
	 */
	private static final String ACTION = "com.mivorio.dev283381.app341670.audio.action.";
	/**
	 * Prefix of every broadcast sent; broadcast() appends a name such as STATE_CHANGED.
	 */
	private static final String BROADCAST = "com.mivorio.dev283381.app341670.broadcast.";
	/**
	 * Prefix of the intent extra keys, such as EXTRA + "TRACK_INDEX".
	 */
	private static final String EXTRA = "com.mivorio.dev283381.app341670.extra.";

	/** How long a stream's metadata scan may look for the metadata interval, in milliseconds */
	private static final long METADATA_TIMEOUT_MILLIS = 10000;

	/** How often a live stream's title is read again, in milliseconds */
	private static final long METADATA_INTERVAL_MILLIS = 30000;

	/**
	 * Bound to the looper of the creating thread, which for a service is the main thread. It runs
	 * the metadata poll, and releasePlayer removes any pending poll.
	 */
	private final Handler handler = new Handler();

	/** The playlist handed over by a screen, shared with it; null before the first one */
	private volatile Playlist playlist;

	/** The item loaded in the player, or the last one loaded; null before the first play */
	private volatile AudioItem currentItem;

	/**
	 * Changed only through setState, so every change is broadcast. It is volatile, as are the
	 * other fields the getters return, so readers on other threads see the latest value.
	 */
	private volatile PlayerState state = PlayerState.Stopped;

	/** True while the current item plays from its URL rather than from a bundled file */
	private volatile boolean streaming;

	/**
	 * Changed only through setNowPlayingText, so every change is broadcast.
	 */
	private volatile String nowPlayingText = "";

	/** Whether applying a playlist starts its current track when the player is idle */
	private boolean autoPlay;

	/**
	 * A fresh player is made on each load. It is null from releasePlayer until the next load.
	 */
	private MediaPlayer player;

	/** The positions at which items were left, by URI, to resume them there */
	private final Map<String, Integer> savedPositions = new HashMap<>();

	/** Reads the now-playing title of the current live stream; null when none runs */
	private StreamMetadataTask metadataTask;

	/** Reads the live stream's title again while it plays */
	private final Runnable metadataPoll = new Runnable() {
		@Override
		public void run() {
			readStreamTitle();
		}
	};

	/**
	 * Gives the binding client this service through a LocalBinder, whatever the intent's action.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// A new binder is made for every bind.
		return new LocalBinder(this);
	}

	/**
	 * Keeps the service ready for later binds.
	 */
	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	/**
	 * Carries out the play, pause, stop, next and previous actions. Play takes the TRACK_INDEX
	 * extra, an index into the playlist handed over last; -1 or a missing extra means the
	 * playlist's current track.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent gives a null action, which matches no branch, so nothing happens.
		final String action = intent != null ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			// For example, TRACK_INDEX 2 plays the third track. A missing extra gives -1, which
			// play treats as the playlist's current track.
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		} else if (getPauseAction().equals(action)) {
			pause();
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			final Playlist list = playlist;
			// The new item loads only when the playlist reports that it moved. Otherwise the
			// current track carries on.
			if (list != null && list.moveToNext(AdvanceReason.MANUAL)) {
				load(list.getCurrentItem());
			}
		} else if (getPreviousAction().equals(action)) {
			final Playlist list = playlist;
			// moveToPrevious returns nothing that could be checked, so an empty playlist is ruled
			// out first.
			if (list != null && list.size() > 0) {
				list.moveToPrevious();
				load(list.getCurrentItem());
			}
		}
		// If the process is killed, the system does not recreate the service just to carry on.
		return START_NOT_STICKY;
	}

	/**
	 * Releases the player and stops reading stream titles.
	 */
	@Override
	public void onDestroy() {
		// The player is released before super, so the title task and the pending poll end with the
		// service.
		releasePlayer();
		super.onDestroy();
	}

	/** @return the action that plays the track at the TRACK_INDEX extra, or resumes it */
	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	/** @return the action that pauses playback */
	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	/** @return the action that stops playback */
	public String getStopAction() {
		return ACTION + "STOP";
	}

	/** @return the action that plays the playlist's next track */
	public String getNextAction() {
		return ACTION + "NEXT";
	}

	/** @return the action that plays the playlist's previous track */
	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	/** @return the playlist handed over last, the very object; null before the first */
	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Hands over the playlist that play, next and previous refer to. The item playing goes on.
	 *
	 * @param playlist the playlist, which the caller keeps sharing
	 */
	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Applies the playlist handed over: when auto play is on and the player is idle, its current
	 * track (or the first) starts.
	 */
	public void notifyPlaylistChanged() {
		final Playlist list = playlist;
		// Only from Stopped, so a playlist change never interrupts a track that is preparing,
		// playing or paused.
		if (autoPlay && state == PlayerState.Stopped && list != null && list.size() > 0) {
			// If the current index is invalid, play falls back to 0.
			play(list.getCurrentIndex());
		}
	}

	/**
	 * Sets whether applying a playlist starts its current track when the player is idle.
	 *
	 * @param autoPlay true to start it
	 */
	public void setAutoPlay(final boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * Sets what the playlist plays again; the playlist moves by it at the end of a track.
	 *
	 * @param mode the repeat mode
	 */
	public void setRepeatMode(final RepeatMode mode) {
		final Playlist list = playlist;
		if (list != null) {
			// Without a playlist the mode is dropped; it is not kept for a later playlist.
			list.setRepeatMode(mode);
		}
	}

	/** @return the playlist's sequential or shuffle mode, SEQUENTIAL without a playlist */
	public PlaylistMode getPlaylistMode() {
		final Playlist list = playlist;
		return list != null ? list.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/** @return the item loaded in the player, or the last one loaded; may be null */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** @return the player's state */
	public PlayerState getPlayerState() {
		return state;
	}

	/** @return true while playing */
	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	/** @return true while paused */
	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	/** @return true while nothing is being prepared, played or paused */
	public boolean isIdle() {
		return state == PlayerState.Stopped;
	}

	/** @return true while a track is being prepared, played or paused */
	public boolean hasCurrentTrack() {
		return state != PlayerState.Stopped;
	}

	/** @return true while the current track plays from its URL rather than a bundled file */
	public boolean isStreaming() {
		// streaming keeps the value from the last load even after a stop, so the state check hides
		// it once stopped.
		return streaming && state != PlayerState.Stopped;
	}

	/** @return the playback position in milliseconds, -1 while nothing is played or paused */
	public int getCurrentPosition() {
		final MediaPlayer mediaPlayer = player;
		if (mediaPlayer != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
			// Preparing is left out because the player is not ready yet; -1 then stands for "no
			// position".
			return mediaPlayer.getCurrentPosition();
		}
		return -1;
	}

	/** @return the text of the title line: the track's title or a live stream's song title */
	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * Stops the current track and forgets where it was left, so that it starts again from the
	 * beginning.
	 */
	public void releaseCurrentTrack() {
		// Read before stop, because stop's releasePlayer saves a position under this URI. That
		// position is removed just below.
		final AudioItem item = currentItem;
		stop();
		if (item != null) {
			savedPositions.remove(item.getUri());
		}
	}

	/**
	 * Plays the playlist's track at an index. The current track, when paused, resumes; when being
	 * prepared or played, it goes on.
	 */
	private void play(final int index) {
		final Playlist list = playlist;
		if (list == null || list.size() == 0) {
			return;
		}
		// For example, with three tracks an index of 5 or -1 keeps the current index. If that
		// index is invalid too, play starts at 0.
		if (list.isValidIndex(index)) {
			list.setCurrentIndex(index);
		} else if (!list.isValidIndex(list.getCurrentIndex())) {
			list.setCurrentIndex(0);
		}
		final AudioItem item = list.getCurrentItem();
		// The same item already underway is only resumed from pause. In Preparing or Playing, the
		// method returns so that a repeated play does not restart the track.
		if (state != PlayerState.Stopped && item.equals(currentItem)) {
			if (state == PlayerState.Paused) {
				player.start();
				setState(PlayerState.Playing);
				// Lets clients pick up the position again after a resume.
				sendPosition();
			}
			return;
		}
		load(item);
	}

	/**
	 * Leaves the current track and prepares the given one; it plays once prepared.
	 */
	private void load(final AudioItem item) {
		// Runs before currentItem changes, so the old item's position is saved under the old URI.
		releasePlayer();
		currentItem = item;
		// Every item that is not an asset, remote files and live streams alike, plays from its
		// URL.
		streaming = !item.isAsset();
		setState(PlayerState.Preparing);
		// Carries no extras; the new item can be read with getCurrentItem.
		sendBroadcast(broadcast("TRACK_CHANGED"));
		setNowPlayingText(label(item));
		player = new MediaPlayer();
		// A partial wake lock keeps the CPU running while playback goes on with the screen off.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// The listeners are set before prepareAsync, so the prepare result and any error reach
		// this service.
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// Asset files are relative to the playlist's folder, as track info opens them.
				final String folder = playlist != null ? playlist.getFolder() : "";
				// For example, folder "rock" and URI "a.mp3" open "rock/a.mp3". An empty folder
				// opens "a.mp3" at the assets root.
				final AssetFileDescriptor afd = getAssets().openFd(
						folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// The descriptor is closed as soon as setDataSource returns, and also when it
					// throws.
					afd.close();
				}
			} else {
				player.setDataSource(item.getUri());
			}
			// Returns at once. onPrepared or onError follows later, and the state stays Preparing
			// until then.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// A missing asset, a bad URL or any player failure ends in fail, which broadcasts
			// ERROR.
			fail();
		}
	}

	/**
	 * Starts the prepared track at the position it was left at, and reads a live stream's title.
	 */
	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		final AudioItem item = currentItem;
		// remove means a saved position is used only once.
		final Integer position = savedPositions.remove(item.getUri());
		// A live stream has no position to return to, so any saved value is dropped unused.
		if (position != null && !item.getTrackType().isLiveStream()) {
			mediaPlayer.seekTo(position);
		}
		mediaPlayer.start();
		setState(PlayerState.Playing);
		// Sent after the state becomes Playing; before that, getCurrentPosition would report -1.
		sendPosition();
		if (item.getTrackType().isLiveStream()) {
			// Starts the first title read; each onMetadata then schedules the next one.
			readStreamTitle();
		}
	}

	/**
	 * Moves on at the end of a track as the playlist's play order and repeat mode say, or stops
	 * after the last one.
	 */
	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		// Released here so that its position is not saved: a finished track starts from the
		// beginning next time.
		player.release();
		// The player is nulled here, so the releasePlayer calls in load and in the else branch
		// save no position for the finished track.
		player = null;
		final Playlist list = playlist;
		// AUTOMATIC marks the end of a track, unlike the MANUAL used by the next action.
		if (list != null && list.size() > 0 && list.moveToNext(AdvanceReason.AUTOMATIC)) {
			load(list.getCurrentItem());
		} else {
			// The player is already null here, so this only stops the title task and the poll
			// before Stopped is set.
			releasePlayer();
			setState(PlayerState.Stopped);
		}
	}

	/**
	 * Ends playback and reports the failure.
	 */
	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
		// it.
		fail();
		return true;
	}

	/**
	 * Takes a live stream's song title as the now-playing text, and reads it again later.
	 */
	@Override
	public void onMetadata(final String streamTitle, final String stationName) {
		// Cleared because the task that called back has finished.
		metadataTask = null;
		// A reply that arrives while stopped or preparing changes nothing and schedules no poll.
		if (state == PlayerState.Playing || state == PlayerState.Paused) {
			// streamTitle must not be null. An empty title, or one already shown, sends no
			// broadcast.
			if (streamTitle.length() > 0 && !streamTitle.equals(nowPlayingText)) {
				setNowPlayingText(streamTitle);
			}
			// Each reply schedules exactly one poll, so reads repeat every 30 s and never overlap.
			handler.postDelayed(metadataPoll, METADATA_INTERVAL_MILLIS);
		}
	}

	/** Starts reading the current live stream's title. */
	private void readStreamTitle() {
		// The reference is kept so that releasePlayer can cancel the task.
		metadataTask = new StreamMetadataTask(this, METADATA_TIMEOUT_MILLIS);
		// Reads currentItem, so it must run only while an item is loaded.
		metadataTask.execute(currentItem.getUri());
	}

	/** Pauses playback. */
	private void pause() {
		if (state == PlayerState.Playing) {
			// A pause during Preparing is ignored, and the track still starts once it is prepared.
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	/** Stops playback, keeping where a track (other than a live stream) was left. */
	private void stop() {
		// When already stopped, no STATE_CHANGED is sent again.
		if (state != PlayerState.Stopped) {
			releasePlayer();
			setState(PlayerState.Stopped);
		}
	}

	/** Stops after a failure and sends ERROR with a message naming the track. */
	private void fail() {
		// fail is reached only after load has set currentItem, so item is not null here.
		final AudioItem item = currentItem;
		releasePlayer();
		setState(PlayerState.Stopped);
		final Intent intent = broadcast("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, label(item)));
		sendBroadcast(intent);
		// Runs after releasePlayer may have saved a position, so a failed track is retried from
		// the start.
		savedPositions.remove(item.getUri());
	}

	/** The text naming an item: its title, or its URI when it has none. */
	private static String label(final AudioItem item) {
		return item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
	}

	/**
	 * Releases the player, first saving where a played or paused track (other than a live stream)
	 * was left, and stops reading stream titles.
	 */
	private void releasePlayer() {
		// Removed first, so a pending poll cannot start a read for the track being left.
		handler.removeCallbacks(metadataPoll);
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (player != null) {
			final AudioItem item = currentItem;
			// Tracks that are preparing or stopped have no position to keep. For example, a track
			// paused at 42000 ms is stored under its URI and sought to on its next prepare.
			if ((state == PlayerState.Playing || state == PlayerState.Paused)
					&& !item.getTrackType().isLiveStream()) {
				savedPositions.put(item.getUri(), player.getCurrentPosition());
			}
			player.release();
			player = null;
		}
	}

	/** Sets the state and sends STATE_CHANGED with its name. */
	private void setState(final PlayerState newState) {
		state = newState;
		final Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", 3);
		sendBroadcast(intent);
	}

	/** Sets the now-playing text and sends NOW_PLAYING_TEXT_CHANGED with it. */
	private void setNowPlayingText(final String text) {
		nowPlayingText = text;
		final Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
		sendBroadcast(intent);
	}

	/** Sends POSITION_CHANGED with the current position. */
	private void sendPosition() {
		final Intent intent = broadcast("POSITION_CHANGED");
		// Reports -1 unless the state is Playing or Paused.
		intent.putExtra(EXTRA + "SEEK_POSITION", getCurrentPosition());
		sendBroadcast(intent);
	}

	/** Makes a broadcast intent of this service in the DEFAULT category. */
	private static Intent broadcast(final String name) {
		final Intent intent = new Intent(BROADCAST + name);
		// Lets receivers whose filters name the DEFAULT category receive it.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
