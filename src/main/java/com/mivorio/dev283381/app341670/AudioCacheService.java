/*
 * Keeps an in-memory audio cache map inside an Android service and forwards each AudioCache query
 * and update to it, returning empty defaults once the map has been set to null in onDestroy.
 * Downloads, cache-file saves and cache-file loads are handed to separate services through
 * intents, and deletions go to a DeleteTask. Receivers registered in onCreate take the downloader,
 * saver and loader broadcasts, and the package-private broadcast helpers send this service's own
 * AudioCache broadcasts. The loadedFile, pendingFile, savingFile and loadingFile fields coordinate
 * switching between cache files. Callers reach the service either by binding through LocalBinder
 * or by sending the actions handled in onStartCommand.
 */
package com.mivorio.dev283381.app341670;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound service that owns the audio cache map and passes AudioCache calls through to it.
 * Downloads, saves and loads run in separate services, and their results come back as broadcasts.
 * Only one save and one load are tracked at a time, each by its file name.
 */
public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Empty means no cache file is loaded, so selectFile loads the requested file directly instead
	 * of saving first; onDestroy saves under this name.
	 */
	String loadedFile = "";
	/**
	 * File chosen through selectFile while the current one is being saved; loadCache clears it
	 * when that file's load starts, and reselecting the loaded file also clears it.
	 */
	String pendingFile = "";
	/**
	 * Set when a save starts and reset in onCreate and onDestroy; saveCache will not start a
	 * second save for a name equal to savingFile.
	 */
	boolean saving;
	/**
	 * Mirrors saving for loads: loadCache refuses a name equal to loadingFile, and onCreate and
	 * onDestroy reset both fields.
	 */
	boolean loading;
	String savingFile;
	String loadingFile;
	/**
	 * onDestroy sets this to null, which is why every forwarding method below checks it before
	 * delegating.
	 */
	AudioCache cache = new AudioCacheMap();
	
	private final Handler handler = new Handler();
	/**
	 * Null until onCreate registers the receiver and again after onDestroy unregisters it; the
	 * null checks keep onCreate from registering the same receiver twice.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * From API 33 on, a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED limits
	 * delivery to this app's own broadcasts, and older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Skips null or empty names and a name already held in savingFile; otherwise it passes the
	 * whole map as an extra, which needs cache to be the AudioCacheMap assigned by the field
	 * initializer and onCreate.
	 */
	private void saveCache(final String filename) {
		if (filename != null && filename.length() > 0) {
			if (cache != null && !filename.equals(savingFile)) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				intent.putExtra("com.mivorio.dev283381.app341670.extra.AUDIO_CACHE", (AudioCacheMap) cache);
				intent.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filename);
				saving = true;
				savingFile = filename;
				startService(intent);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#getItem(java.lang.String)
	 */
	@Override
	public CacheItem getItem(String item) {
		// With no map, callers get CacheItem.empty() rather than null.
		if (cache != null) {
			return cache.getItem(item);
		} else {
			return CacheItem.empty();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#getCacheDirectory()
	 */
	@Override
	public String getCacheDirectory() {
		if (cache != null) {
			return cache.getCacheDirectory();
		} else {
			return "";
		}
	}
	/**
	 * setListener stores this on the service only; the map's own listener is the CacheMapListener
	 * attached in onCreate.
	 */
	CacheListener listener;
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#setListener(com.mivorio.dev283381.app341670.CacheListener)
	 */
	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#setProgress(java.lang.String, int)
	 */
	@Override
	public void setProgress(String item, int progress) {
		if (cache != null) {
			cache.setProgress(item, progress);
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#setProgressStatus(java.lang.String, int, com.mivorio.dev283381.app341670.CacheState)
	 */
	@Override
	public void setProgressStatus(String item, int progress,
			CacheState status) {
		if (cache != null) {
			cache.setProgressStatus(item, progress, status);
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#setStatus(java.lang.String, com.mivorio.dev283381.app341670.CacheState)
	 */
	@Override
	public void setStatus(String item, CacheState status) {
		if (cache != null) {
			cache.setStatus(item, status);
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#setFilePath(java.lang.String, java.lang.String)
	 */
	@Override
	public void setFilePath(String item, String filePath) {
		if (cache != null) {
			cache.setFilePath(item, filePath);
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#setFlag(java.lang.String, boolean)
	 */
	@Override
	public void setFlag(String item, boolean cached) {
		if (cache != null) {
			cache.setFlag(item, cached);
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#containsItem(java.lang.String)
	 */
	@Override
	public boolean containsItem(String item) {
		if (cache != null) {
			return cache.containsItem(item);
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#isCached(java.lang.String)
	 */
	@Override
	public boolean isCached(String url) {
		if (cache != null) {
			return cache.isCached(url);
		} else {
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#getStatus(java.lang.String)
	 */
	@Override
	public CacheState getStatus(String item) {
		if (cache != null) {
			return cache.getStatus(item);
		} else {
			return CacheState.NONE;
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#getFilePath(java.lang.String)
	 */
	@Override
	public String getFilePath(String item) {
		if (cache != null) {
			return cache.getFilePath(item);
		} else {
			return "";
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#getFileName(java.lang.String)
	 */
	@Override
	public String getFileName(String item) {
		if (cache != null) {
			return cache.getFileName(item);
		} else {
			return "";
		}
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev283381.app341670.AudioCache#getNewFilePath(java.lang.String)
	 */
	@Override
	public String getNewFilePath(String item) {
		if (cache != null) {
			return cache.getNewFilePath(item);
		} else {
			return "";
		}
	}
	
	/**
	 * Uses the same guards as saveCache. Example: with "a" loaded, selectFile("b") sets
	 * pendingFile to "b" and saves "a"; a later loadCache("b") starts the loader and resets
	 * pendingFile to "", so the queued switch is not repeated.
	 */
	void loadCache(final String filename) {
		if (filename != null && filename.length() > 0) {
			if (cache != null && !filename.equals(loadingFile)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filename);
				loading = true;
				loadingFile= filename;
				startService(intent);
				if (filename.equals(pendingFile)) {
					pendingFile = "";
				}
			}
		}
	}
	
	/**
	 * Switches to the given cache file; the currently loaded one is saved first.
	 */
	public void selectFile(final String file) {
		if (file != null && file.length() > 0) {
			// With nothing loaded there is nothing to save, so the new file is loaded at once.
			if (loadedFile == null || loadedFile.length() == 0) {
				loadCache(file);
			} else if (!file.equals(loadedFile)) {
				// For a different file, the name is only remembered and the current file saved;
				// this method does not start the load of the pending file.
				pendingFile = file;
				saveCache(loadedFile);
			} else {
				// Selecting the already loaded file cancels any switch queued earlier.
				pendingFile = "";
			}
		}
	}
	
	/**
	 * Cancels the download of the given URI if it is currently downloading.
	 * @param uri
	 */
	public void cancelDownload(String uri) {
		if (cache != null) {
			if (uri != null && uri.length() > 0) {
				CacheState status = cache.getStatus(uri);
				// The condition comes down to status == DOWNLOADING, so only an active download
				// gets a cancel intent; a QUEUED item gets none.
				if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
					// An explicit intent with the CANCEL action goes to FileDownloader, and the
					// FROM_URI extra names the download to stop.
					Intent intent = new Intent("com.mivorio.dev283381.app341670.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", uri);
					startService(intent);
				}
			}
		}
	}
	
	/**
	 * Returns false only when a precondition fails: no map, an empty URI, storage that is not
	 * writable, or a URI that is not cached. Once those pass it returns true, even if the stored
	 * path is empty or the delete runs later in the task.
	 */
	public boolean deleteCachedFile(String uri) {
		boolean result = true;
		if (cache != null && uri != null && uri.length() > 0
				&& FileUtils.isExternalStorageWritable() && cache.isCached(uri)) {
			String filePath = cache.getFilePath(uri);
			if (filePath != null && filePath.length() > 0) {
				File file = new File(filePath);
				if (file.exists()) {
					// The deletion runs in DeleteTask; the callback receives this service, the URI
					// and the path.
					DeleteTask task = new DeleteTask(new DeleteCallback(this, uri, filePath));
					task.execute(filePath);
				} else {
					// The file is already gone, so the entry is just marked uncached and READY
					// without starting a task.
					cache.setFlag(uri, false);
					cache.setStatus(uri, CacheState.READY);
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns true when the file is already cached and present, after broadcasting
	 * ALREADY_IN_CACHE, or when a download has been started. Returns false for a missing map, an
	 * empty URL or storage that is not writable.
	 */
	public boolean downloadFile(final String fileUrl, final boolean overwrite, final boolean autoPlay) {
		if (cache != null && fileUrl != null && fileUrl.length() > 0) {
			if (!overwrite && cache.isCached(fileUrl)) {
				String filePath = cache.getFilePath(fileUrl);
				// An entry flagged as cached whose file no longer exists falls through and is
				// downloaded again.
				if (new File(filePath).exists()) {
					// Already exists
					cache.setStatus(fileUrl, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", fileUrl);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", filePath);
					intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", autoPlay);
					sendBroadcast(intent);
					return true;
				}
			}
			if (FileUtils.isExternalStorageWritable()) {
				
				// The item is marked QUEUED before the downloader service is started.
				cache.setStatus(fileUrl, CacheState.QUEUED);
				
				// Create cache directory
				(new File(cache.getCacheDirectory())).mkdirs();
				
				// Create unique filename if necessary
				String filePath = cache.getNewFilePath(fileUrl);
				// The new path is stored in the map first, so the TO_PATH read back for the intent
				// matches the entry.
				cache.setFilePath(fileUrl, filePath);
				
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", fileUrl);
				intent.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", cache.getFilePath(fileUrl));
				intent.putExtra("com.mivorio.dev283381.app341670.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", autoPlay);
				// The downloader always gets false here; the overwrite argument only decides
				// whether the cached-file check above is skipped.
				intent.putExtra("com.mivorio.dev283381.app341670.extra.OVERWRITE", false);
				// The downloader is told to reject text/html responses.
				ArrayList<String> unacceptable = new ArrayList<String>();
				unacceptable.add("text/html");
				intent.putStringArrayListExtra("com.mivorio.dev283381.app341670.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
				
				startService(intent);
				return true;
			}
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new LocalBinder wrapping this service.
		return new LocalBinder(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		
		// A null map or the shared EMPTY map is replaced with a fresh one before the listener is
		// attached, so setListener is never called on null.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheMapListener(this));

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev283381.app341670.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev283381.app341670.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev283381.app341670.FileDownloader.broadcast.ERROR");
			// Each filter adds the DEFAULT category, matching the category the matching broadcasts
			// set.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}   
		}
		
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev283381.app341670.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Save tracking starts clear once the receiver that reports save results is
				// registered.
				saving = false;
				savingFile = "";
			}   
		}
		
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev283381.app341670.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}   
		}
	}
	
	/**
	 * Each helper sends an implicit intent with one of this service's AudioCache actions and the
	 * DEFAULT category; the cancel, load and save helpers put the cache file name in FILENAME.
	 */
	final void broadcastCancelled(String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filePath);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filePath);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILENAME", filePath);
		sendBroadcast(intent);
	}

	/**
	 * Download-related helpers send the source URI and the local path as FROM_URI and TO_PATH.
	 */
	final void broadcastDeleted(String uriFrom, String pathTo) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", uriFrom);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", pathTo);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String uriFrom, String pathTo) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", uriFrom);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", pathTo);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String uriFrom, String pathTo, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FROM_URI", uriFrom);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.TO_PATH", pathTo);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}

	/**
	 * The status is sent as the enum's name() string, so the extra is a plain String.
	 */
	final void broadcastStatusChange(String item, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILE", item);
		sendBroadcast(intent);
	}

	/**
	 * The three error helpers share one ERROR action. This one sends an empty FILE,
	 * broadcastFileError sends the URI, and broadcastErrorMessage also adds ERROR_MESSAGE.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String uri, String error) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.ERROR_MESSAGE", error);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILE", uri);
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String uri) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev283381.app341670.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev283381.app341670.extra.FILE", uri);
		sendBroadcast(intent);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Receivers are unregistered and their save and load flags reset before the final save
		// below.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// savingFile was just reset to "", so the equals check in saveCache cannot block this
		// save. It is skipped only when loadedFile is empty, and it must run before cache is set
		// to null, since saveCache requires a map.
		saveCache(loadedFile);
		
		if (cache != null) {
			cache.setListener(null);
		}
		// From here on the forwarding methods return their empty defaults.
		cache = null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		// SET_ITEM and START do no work beyond the start command itself.
		if (action.equals("com.mivorio.dev283381.app341670.AudioCache.action.SET_ITEM")) {
			// Nothing to do for this action.
		} else if (action.equals("com.mivorio.dev283381.app341670.AudioCache.action.DOWNLOAD")) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev283381.app341670.extra.OVERWRITE", false);
			final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev283381.app341670.extra.AUTOPLAY", false);
			downloadFile(fileUrl, overwrite, autoPlay);
		} else if (action.equals("com.mivorio.dev283381.app341670.AudioCache.action.DELETE")) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FROM_URI");
			deleteCachedFile(fileUrl);
		} else if (action.equals("com.mivorio.dev283381.app341670.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// LOAD_CACHE and SAVE_CACHE fall back to the same default file name when FILENAME
				// is missing or empty, so both act on one file.
				filename = "com.mivorio.dev283381.app341670_cache.dat";
			}
			loadCache(filename);
		} else if (action.equals("com.mivorio.dev283381.app341670.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev283381.app341670.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev283381.app341670_cache.dat";
			}
			saveCache(filename);
		} else if (action.equals("com.mivorio.dev283381.app341670.AudioCache.action.START")) {
			// Nothing to do for this action.
		}
		// START_NOT_STICKY tells the system not to recreate the service after it is killed unless
		// intents are still pending.
		return Service.START_NOT_STICKY;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind, not onBind, when clients bind again.
		return true;
	}

}
