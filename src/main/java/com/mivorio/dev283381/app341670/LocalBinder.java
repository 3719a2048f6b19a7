package com.mivorio.dev283381.app341670;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that hands local clients a weakly held reference to its target
 */
public final class LocalBinder extends Binder {

	private String tag = "LocalBinder";
	/**
	 * Held weakly so the binder does not keep its target alive; getService returns null once it is
	 * collected.
	 */
	private WeakReference target;


	public LocalBinder(final Object target) {
		this.target = new WeakReference(target);
	}

	/**
	 * Gets the binder target
	 *
	 * @return The binder target, or null if it has been collected
	 *
	 */
	public final Object getService() {
		return this.target.get();
	}
}
