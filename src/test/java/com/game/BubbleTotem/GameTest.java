package com.game.BubbleTotem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Engine;
import com.rabbit.gbd.graphics.g2d.a.Draw;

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
