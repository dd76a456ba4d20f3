package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Engine;
import com.rabbit.gbd.graphics.g2d.a.Draw;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as the app does: main under Robolectric, frames from the main Looper, touches and
 * the back key through the activity. The game's static state lives on between tests in one
 * sandbox, as it never does between app starts, so it is put back to its start values first.
 */
public abstract class GameTest {
	private static final List<Object[]> startValues = new ArrayList<Object[]>();
	protected main activity;

	private final int[][] packZeroLayouts = GameState.levelLayouts[0].clone();

	@After
	public void restoreLayouts() {
		System.arraycopy(packZeroLayouts, 0, GameState.levelLayouts[0], 0, packZeroLayouts.length);
	}

	@Before
	public void restoreStartValues() throws Exception {
		if (startValues.isEmpty()) {
			for (Class<?> type : new Class<?>[] { GameState.class, SoundManager.class }) {
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
						field.setAccessible(true);
						Object value = field.get(null);
						startValues.add(new Object[] { field, value instanceof int[] ? ((int[]) value).clone()
								: value instanceof boolean[] ? ((boolean[]) value).clone() : value });
					}
				}
			}
		}
		for (Object[] entry : startValues) {
			Field field = (Field) entry[0];
			Object value = entry[1];
			if (value instanceof int[]) {
				System.arraycopy(value, 0, field.get(null), 0, ((int[]) value).length);
			} else if (value instanceof boolean[]) {
				System.arraycopy(value, 0, field.get(null), 0, ((boolean[]) value).length);
			} else {
				field.set(null, value);
			}
		}
	}

	/** A level layout holding the given (cell, type) pairs, ended after the last. */
	protected static int[] layout(int... cellTypePairs) {
		int[] cells = new int[cellTypePairs[cellTypePairs.length - 2] + 2];
		for (int i = 0; i < cellTypePairs.length; i += 2) {
			cells[cellTypePairs[i]] = cellTypePairs[i + 1];
		}
		cells[cells.length - 1] = 99;
		return cells;
	}

	protected static Sprite spriteIn(int anim) {
		for (Sprite sprite : GameScreen.sprites) {
			if (sprite.active && sprite.animIndex == anim) return sprite;
		}
		return null;
	}

	/** Starts a level of pack 0 as level select does; layout, when given, replaces the level's. */
	protected void startLevel(int level, int[] layout) {
		if (activity == null) startToBoard();
		if (layout != null) GameState.levelLayouts[0][level] = layout;
		GameState.packIndex = 0;
		GameState.level = level;
		GameScreen.setPhase(6);
		until(() -> GameState.challengeState == 1 && GameState.busyFlag == 0);
	}

	/** Starts a level and closes its goal panel with the back key. */
	protected void startPlaying(int level, int[] layout) {
		startLevel(level, layout);
		closeGoalPanel();
	}

	/** Closes the goal panel with the back key once it is up, and waits for the launcher to be loaded. */
	protected void closeGoalPanel() {
		until(() -> GameState.challengeState == 1 && GameState.busyFlag == 0);
		back();
		until(() -> GameState.introPhase == 2 && GameState.shotFlag == 1 && next() != null);
	}

	protected static Sprite next() {
		return spriteIn(4);
	}

	/**
	 * Fires the loaded bubble, given colour, at (x, y); returns it once it has come to rest, what it
	 * set off is over, and the next bubble is loaded (unless the round has ended).
	 */
	protected Sprite shoot(int colour, int x, int y) {
		Sprite shot = GameScreen.sprites[GameState.activeBubble];
		shot.bubbleType = colour;
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
		assertEquals("fired", 1, GameState.shooting);
		until(() -> GameState.shooting == 0 && GameState.launchPhase == 0);
		until(() -> busyBubbles() == 0);
		until(() -> GameState.roundState != 0 || GameState.dropping == 1
				|| GameState.shotFlag == 1 && GameState.activeBubble != shot.spriteIndex && next() != null);
		return shot;
	}

	/** Cells still popping (state 2) or dropping (3). */
	private static int busyBubbles() {
		int count = 0;
		for (int cell : GameState.cells) {
			if ((cell & 0xf) == 2 || (cell & 0xf) == 3) count++;
		}
		return count;
	}

	/** Starts main and runs its first frame (the title's onShow). */
	protected main launch() {
		activity = Robolectric.buildActivity(main.class).setup().get();
		frames(1);
		return activity;
	}

	/** Starts main and skips the title's three real seconds; the rest of the start runs as usual. */
	protected main startToBoard() {
		launch();
		GameScreen.setPhase(1);
		until(() -> GameScreen.phase == 3 && GameState.fadeState == 0);
		return activity;
	}

	protected void frames(int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
	}

	/** Runs frames until the condition holds, for at most 20 game seconds. */
	protected void until(BooleanSupplier condition) {
		for (int i = 0; i < 1250 && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached; phase " + GameScreen.phase + ", introPhase " + GameState.introPhase
					+ ", shotFlag " + GameState.shotFlag + ", shooting " + GameState.shooting + ", launchPhase " + GameState.launchPhase
					+ ", roundState " + GameState.roundState);
		}
	}

	protected void touch(int action, int x, int y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A press and a release at one point, a frame apart. */
	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	protected void back() {
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Whether the last finished frame drew image id. */
	protected static boolean drawn(int id) {
		for (Draw draw : Engine.graphics.lastFrame) {
			if (draw.id == id) return true;
		}
		return false;
	}
}
