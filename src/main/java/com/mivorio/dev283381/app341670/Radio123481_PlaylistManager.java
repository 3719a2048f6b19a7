/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. LOAD reads a stored playlist, checks its age and,
 * if fresh enough, publishes it as the class-wide current playlist. EXPAND builds a new playlist
 * from that current one plus four string-array resources, and can then save it. SAVE writes the
 * current playlist to a named file. Every status change goes into a volatile field and into
 * private shared preferences, so other components can poll progress through the static query
 * methods.
 */
package com.mivorio.dev283381.app341670;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123481_PlaylistManager extends IntentService {
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy and
	 * broadcastError read it, possibly on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never reset, so after one cancel every later LOAD or EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Kept in a field so main-thread cancellation in onStartCommand and onDestroy can reach the
	 * store task running on the worker thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Static, so it is shared by every instance of this service and outlives one. LOAD and EXPAND
	 * replace it, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	public Radio123481_PlaylistManager() { super("Radio123481_PlaylistManager"); }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// During SAVING the store task is left alone so a write already in progress can finish.
		// Load tasks and expansions are still stopped.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL reaches the job
		// that onHandleIntent is running at that moment. The intent is still passed to super and
		// later reaches onHandleIntent, where it does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before the filename is checked, so pollers see LOADING briefly
				// even for a request that then fails.
				setStatus(PlaylistStatus.LOADING);

				final String FILENAME = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
				// The default is 86400000 ms, which is 24 hours. In loadPlaylist, a value of 0 or
				// less turns off the staleness check.
				final long MAX_AGE_MILLISECS = intent.getLongExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (FILENAME != null && !"".equals(FILENAME)) {
					Playlist playlist = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);

					// Checked after loading, so a cancel that arrives during the load overrides
					// any result. The expander test also catches an expander left cancelled by an
					// earlier EXPAND.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(FILENAME, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intentLoaded = new Intent();
							intentLoaded.setAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// that call getCurrentPlaylist see the new one.
							Radio123481_PlaylistManager.currentPlaylist = playlist;
							intentLoaded.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", FILENAME);
							sendBroadcast(intentLoaded);
						}
					} else {
						// The STATUS extra carries the reason loadPlaylist recorded, such as STALE
						// or NOT_FOUND. It stays LOADING if the store reported failure without
						// throwing.
						Intent intentNotLoaded = new Intent();
						intentNotLoaded.setAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						intentNotLoaded.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
						intentNotLoaded.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", FILENAME);
						sendBroadcast(intentNotLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(FILENAME, null);
				}
			} else if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND needs a playlist already set by LOAD or setCurrentPlaylist. Without one
				// it ends with ERROR_EXPANDING and an error broadcast carrying no extras besides
				// STATUS.
				Playlist basePlaylist = Radio123481_PlaylistManager.currentPlaylist;
				if (basePlaylist != null) {
					// The id is taken up front so every later error broadcast for this expansion
					// can carry it.
					String pId = basePlaylist.getId();
					int FILES_RES_ID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILES_RES_ID", 0);
					int TITLES_RES_ID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TITLES_RES_ID", 0);
					int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int TRACK_TYPES_RES_ID = intent.getIntExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String FILENAME = intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME");
					// An empty filename disables the save. A null filename passes this check, but
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean SAVE_AFTER_EXPANDING = !"".equals(FILENAME) && intent.getBooleanExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expandedPlaylist = null;
					// A cancel that came before expansion started returns at once, so no resources
					// are read and no expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
							if (expander != null) {
								// Copies the base playlist's description, image URL and link into
								// the builder, then adds tracks from the four resource arrays.
								expandedPlaylist = expander
										.setDescription(basePlaylist.getDescription())
										.setImageUrl(basePlaylist.getImageUrl())
										.setLink(basePlaylist.getLink())
										.expand(resources.getStringArray(FILES_RES_ID), resources.getStringArray(TITLES_RES_ID), resources.getStringArray(DESCRIPTIONS_RES_ID), resources.getStringArray(TRACK_TYPES_RES_ID))
										.build();
							}
						}
					}
					// Cancellation during expansion takes priority over a playlist that was built
					// anyway.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, pId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {
							Intent intentExpanded = new Intent();
							intentExpanded.setAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							Radio123481_PlaylistManager.currentPlaylist = expandedPlaylist;
							intentExpanded.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(intentExpanded);
						}
						// The save runs after the EXPANDED broadcast. Receivers therefore get
						// EXPANDED first and then SAVED or ERROR, and the stored status passes
						// through SAVING.
						if (SAVE_AFTER_EXPANDING) {
							savePlaylist(expandedPlaylist, FILENAME);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, pId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(Radio123481_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * On valid input it writes through a new store, sets SAVED and broadcasts the filename. On
	 * IOException or null/empty input it sets ERROR_SAVING and sends an error broadcast. Putting
	 * the store in playlistFile lets onDestroy see it, and onDestroy spares it while status is
	 * SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);

					broadcastError(filename, null);
				}
			}
		} else {

			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
	}

	/**
	 * Returns a playlist only when the store finished without cancelling or failing and the file
	 * is young enough. Otherwise it returns null, with status explaining why. Example: with a
	 * limit of 86400000, a timestamp 90000000 ms old gives STALE and null. A timestamp in the
	 * future gives a negative age, which is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// The clock is read before the load, so time spent loading does not count toward
				// the file's age.
				long nowMillis = System.currentTimeMillis();

				playlistFile.load(this, filename);
				if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
					long ageMillis = nowMillis - playlistFile.timestamp;

					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * commit() writes synchronously, unlike apply(), so once this returns readStatus in another
	 * component sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN if nothing has been stored yet. The stored text must name a PlaylistStatus
	 * constant, because Enum.valueOf throws IllegalArgumentException for any other text.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			pStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return pStatus;
	}

	/**
	 * Reads the status field at send time, so callers set the status first. FILENAME and
	 * PLAYLIST_ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String pId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.Radio123481.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.FILENAME", filename);
		}
		if (pId != null) {
			intent.putExtra("com.mivorio.dev283381.app341670.PlaylistManager.extra.PLAYLIST_ID", pId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Lets other code supply the base playlist for EXPAND or SAVE without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlistObject) { Radio123481_PlaylistManager.currentPlaylist = playlistObject; }

	static boolean isExpanding(ContextWrapper cw) { return readStatus(cw) == PlaylistStatus.EXPANDING; }

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus pStatus = readStatus(cw);
		return pStatus == PlaylistStatus.LOADING || pStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving here.
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus pStatus = readStatus(cw);
		return pStatus == PlaylistStatus.SAVING || pStatus == PlaylistStatus.EXPANDING;
	}
}
