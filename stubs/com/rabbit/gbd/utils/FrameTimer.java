// Stand-in for the engine's frame clock.
package com.rabbit.gbd.utils;

import android.os.SystemClock;

public class FrameTimer {
	private static long last = -1;

	public static long now() {
		return SystemClock.uptimeMillis();
	}

	/** Seconds since the previous call, 0 on the first. */
	public static float getDelta() {
		long time = now();
		float delta = last < 0 ? 0.0F : (time - last) / 1000.0F;
		last = time;
		return delta;
	}
}
