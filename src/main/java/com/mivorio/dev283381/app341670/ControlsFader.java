/*
 * Repeats a step on the main looper. startBlinking posts tick, which runs the step and reposts
 * itself every 500 ms until running is cleared. stopBlinking clears the flag and removes the
 * pending post, so at most one chain of ticks exists.
 */
package com.mivorio.dev283381.app341670;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a step on the main thread at a fixed interval while started; the screens use it to make the
 * time display blink while playback is paused.
 */
public class ControlsFader {

	/** The time between two steps, in milliseconds */
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable step;

	private boolean running;

	/** Runs the step and, while running, posts itself again. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Once running is false, a tick that still runs neither steps nor reposts.
			if (running) {
				step.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	/**
	 * Constructor
	 *
	 * @param step The step to run at each interval, e.g. one that toggles a view's visibility
	 */
	public ControlsFader(final Runnable step) {
		this.step = step;
	}

	/**
	 * Starts running the step; does nothing if already running.
	 */
	public void startBlinking() {
		// A second post would start a second chain and double the rate; the flag prevents that.
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	/**
	 * Stops running the step; the callers then set the view's visibility themselves.
	 */
	public void stopBlinking() {
		// The step does not run again, so the view is left as the last step set it.
		running = false;
		handler.removeCallbacks(tick);
	}
}
