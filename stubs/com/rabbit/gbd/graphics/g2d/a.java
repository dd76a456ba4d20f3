// Stand-in for the engine's renderer: it draws nothing. Each draw call is recorded in this frame's
// list, every image is a 64 x 64 placeholder cell, and transitions only run their timing.
package com.rabbit.gbd.graphics.g2d;

import android.os.SystemClock;

import com.rabbit.gbd.c_2;
import com.rabbit.gbd.graphics.transition.TransitionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class a {
	/** One recorded draw. */
	public static final class Draw {
		public final int id;
		public final float x;
		public final float y;
		public final int depth;
		public final float alpha;
		public final float scale;

		Draw(int id, float x, float y, int depth, float alpha, float scale) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.depth = depth;
			this.alpha = alpha;
			this.scale = scale;
		}
	}

	private static final int SIZE = 64;
	private List<Draw> frame = new ArrayList<Draw>();
	/** The draws of the last finished frame. */
	public List<Draw> lastFrame = new ArrayList<Draw>();
	/** The loaded background's asset name. */
	public String background;
	public com.rabbit.gbd.graphics.a.d listener;
	public TransitionType transition;
	private long transitionEnd = -1;
	public int fadeFrame;
	public int fadeLevel;
	public boolean fadeFinished;
	public int layers;

	/** Starts a frame: its draw list is emptied and the running transition moves on. */
	public void beginFrame() {
		frame = new ArrayList<Draw>();
		if (transitionEnd >= 0 && SystemClock.uptimeMillis() >= transitionEnd) {
			transitionEnd = -1;
			if (listener != null) listener.a();
		}
	}

	/** Ends a frame: its draw list becomes the last finished frame's. */
	public void endFrame() {
		lastFrame = frame;
	}

	/** Opens an asset to check that it is there; fails loudly when it is missing. */
	public static void open(String asset) {
		try {
			c_2.a.getAssets().open(asset).close();
		} catch (IOException e) {
			throw new IllegalStateException("missing asset " + asset, e);
		}
	}

	public void drawImage(int id, float x, float y, int depth, float r, float g, float b, float alpha,
			float sx, float sy, float rotation, boolean flipX, boolean flipY) {
		frame.add(new Draw(id, x, y, depth, alpha, sx));
	}

	public void a(int id, float x, float y, int depth, float r, float g, float b, float alpha,
			float sx, float sy, float rotation, boolean flipX, boolean flipY) {
		drawImage(id, x, y, depth, r, g, b, alpha, sx, sy, rotation, flipX, flipY);
	}

	public void a(int id, float x, float y, int depth, int clipX, int clipY, float r, float g, float b,
			float alpha, float sx, float sy, float rotation, boolean flipX, boolean flipY) {
		drawImage(id, x, y, depth, r, g, b, alpha, sx, sy, rotation, flipX, flipY);
	}

	public void drawDigit(int id, float x, float y, int depth) {
		frame.add(new Draw(id, x, y, depth, 1.0F, 1.0F));
	}

	/** True where the box l..r x t..b overlaps image id placed centred on (x, y). */
	public boolean hitTest(int l, int t, int r, int b, int id, int x, int y) {
		int half = h(id) / 2;
		return l <= x + half && r >= x - half && t <= y + half && b >= y - half;
	}

	public int d(int id) {
		return id % 16 * SIZE;
	}

	public int e(int id) {
		return d(id) + SIZE;
	}

	public int f(int id) {
		return id / 16 * SIZE;
	}

	public int g(int id) {
		return f(id) + SIZE;
	}

	public int h(int id) {
		return SIZE;
	}

	public int i(int id) {
		return SIZE;
	}

	public void loadBackground(String name, int x, int y) {
		open(name);
		background = name;
	}

	public void loadSprites(String name) {
		open(name);
	}

	/** Replaces any running transition; the listener hears b() now and a() once seconds have passed. */
	public void startTransition(TransitionType type, int unused, float seconds) {
		transition = type;
		transitionEnd = SystemClock.uptimeMillis() + (long) (seconds * 1000.0F);
		if (listener != null) listener.b();
	}

	public void setListener(com.rabbit.gbd.graphics.a.d value) {
		listener = value;
	}

	public void setFadeFrame(int value) {
		fadeFrame = value;
	}

	public void setFadeLevel(int value) {
		fadeLevel = value;
	}

	public void finishFade() {
		fadeFinished = true;
	}

	public void b(int count) {
		layers = count;
	}
}
