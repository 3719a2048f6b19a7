/*
 * Links a cache map being loaded to the service that loads it: each status change is handed to
 * that service's broadcastStatusChange with its key and status unchanged.
 */
package com.mivorio.dev283381.app341670;

/**
 * Passes the status changes of a freshly loaded cache map on as STATUS_CHANGE broadcasts of the
 * service that loaded it.
 */
final class CacheLoadListener implements CacheListener {

	/** The receiver of the load, which holds the service */
	private final AudioCacheLoaderReceiver receiver;

	/**
	 * @param receiver The receiver of the load, which holds the service
	 */
	CacheLoadListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String item, CacheState status) {
		// The service is looked up through the receiver on every call rather than stored here.
		receiver.service.broadcastStatusChange(item, status);
	}
}
