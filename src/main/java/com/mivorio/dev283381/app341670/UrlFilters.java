/*
 * The list is immutable: adding throws UnsupportedOperationException, and scanning it matches
 * nothing.
 */
package com.mivorio.dev283381.app341670;

import java.util.Collections;
import java.util.List;

/**
 * Stream URLs that carry no in-stream metadata; none is known, so the list is empty.
 */
final class UrlFilters {

	/** The URLs, or parts of them */
	static final List<String> entries = Collections.emptyList();

	private UrlFilters() {
	}
}
