/*
 * Hands every status change of the service's map, key and status unchanged, to
 * AudioCacheService.broadcastStatusChange.
 */
package com.mivorio.dev283381.app341670;

/**
 * Passes the status changes of the service's cache map on as STATUS_CHANGE broadcasts.
 */
final class CacheMapListener implements CacheListener {

	/** The service that broadcasts the changes */
	private final AudioCacheService service;

	/**
	 * @param service The service that broadcasts the changes
	 */
	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String item, CacheState status) {
		service.broadcastStatusChange(item, status);
	}
}
