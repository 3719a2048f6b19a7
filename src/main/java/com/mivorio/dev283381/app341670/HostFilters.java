/*
 * Collections.emptyList is immutable, so any check against it matches no host; the private
 * constructor blocks instances.
 */
package com.mivorio.dev283381.app341670;

import java.util.Collections;
import java.util.List;

/**
 * Hosts whose streams carry no in-stream metadata; none is known, so the list is empty.
 */
final class HostFilters {

	/** The host names, or parts of them */
	static final List<String> entries = Collections.emptyList();

	private HostFilters() {
	}
}
