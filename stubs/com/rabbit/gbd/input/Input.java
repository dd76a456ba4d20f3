// Stand-in for the engine's input scaling: screen pixels to the game's own coordinate space.
package com.rabbit.gbd.input;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Input {
	private final float scaleX;
	private final float scaleY;

	public Input(Activity activity, int width, int height) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		scaleX = (float) width / metrics.widthPixels;
		scaleY = (float) height / metrics.heightPixels;
	}

	public float a(float x) {
		return x * scaleX;
	}

	public float b(float y) {
		return y * scaleY;
	}
}
