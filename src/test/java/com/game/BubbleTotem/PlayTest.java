package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.rabbit.gbd.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlayTest extends GameTest {
	private final int[][] packZeroLayouts = GameState.levelLayouts[0].clone();

	@After
	public void restoreLayouts() {
		System.arraycopy(packZeroLayouts, 0, GameState.levelLayouts[0], 0, packZeroLayouts.length);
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
		for (Sprite sprite : GameScreen.sprites) {
			if (sprite.active && sprite.animIndex == 4) return sprite;
		}
		return null;
	}

	/** Fires the loaded bubble, given colour, at (x, y); returns it once it has come to rest. */
	protected Sprite shoot(int colour, int x, int y) {
		Sprite shot = GameScreen.sprites[GameState.activeBubble];
		shot.hitGroup = colour;
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
		assertEquals("fired", 1, GameState.shooting);
		until(() -> GameState.shooting == 0 && GameState.launchPhase == 0);
		until(() -> busyBubbles() == 0);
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

	@Test
	public void levelStartsWithItsLayoutBannerAndGoalPanelBeforeShotsAreTaken() {
		startLevel(0, null);
		int[] layout = GameState.levelLayouts[0][0];
		for (int cell = 0; layout[cell] != 99; cell++) {
			assertEquals("cell " + cell, layout[cell], (GameState.cells[cell] & 0xff0) >> 4);
		}
		assertEquals(1, GameState.introPhase);
		tap(239, 300);
		frames(5);
		assertEquals("no shot while the goal panel is up", 0, GameState.scoreValue);

		tap(395, 246);
		until(() -> GameState.introPhase == 2);
		tap(239, 300);
		frames(2);
		assertEquals(1, GameState.shooting);
		assertEquals(1, GameState.scoreValue);

		startLevel(0, null);
		back();
		until(() -> GameState.introPhase == 2);
	}

	@Test
	public void shotBouncesSettlesMatchesThreeAndDropsWhatHangsFromThem() {
		int[] layout = new int[12];
		layout[0] = 2;
		layout[1] = 2;
		layout[10] = 3;
		layout[11] = 99;
		startPlaying(0, layout);
		Sprite first = shoot(4, 0, 450);
		assertTrue("bounced off a wall", Engine.audio.played.contains(13));
		int cell = GameState.cells[first.damage];
		assertEquals(1, cell & 0xf);
		assertEquals(first.spriteIndex, (cell & 0xfff000) >> 12);
		until(() -> GameState.shotFlag == 1 && GameState.activeBubble != first.spriteIndex);
		until(() -> next() != null);

		shoot(2, 125, 54);
		assertEquals(2, GameState.scoreValue);
		for (int popped : new int[] { 0, 1, 2, 10 }) {
			assertEquals("cell " + popped, 0, GameState.cells[popped]);
		}
		assertEquals(4, GameState.poppedBubbles);
	}

	/** Clears a board of two colour-2 bubbles with one shot and waits for the result's buttons. */
	private void clearTwoBubbleBoard() {
		shoot(2, 125, 54);
		until(() -> GameState.roundState == 2);
		assertEquals(0, GameState.anchorIndex);
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		assertEquals("a press skips the shot count", GameState.scoreCap, GameState.anchorIndex);
		touch(MotionEvent.ACTION_UP, 240, 300);
		until(() -> GameState.roundState == 3);
	}

	@Test
	public void clearedBoardIsSavedAndResultButtonsRetryGoOnAndLeave() {
		int[] twoBubbles = { 2, 2, 99 };
		GameState.levelLayouts[0][6] = twoBubbles;
		startPlaying(5, twoBubbles);
		clearTwoBubbleBoard();
		assertEquals(1, GameState.scoreCap);
		SaveData.unlockCount = 0;
		SaveData.startLives = 0;
		SaveData.bestMoves[5] = 0;
		SaveData.load();
		assertEquals("10 coins for the clear", 10, SaveData.unlockCount);
		assertEquals("the next level is unlocked", 6, SaveData.startLives);
		assertEquals(1, SaveData.bestMoves[5]);

		tap(240, 560);
		until(() -> GameScreen.phase == 6);
		assertEquals("retry", 5, GameState.level);
		closeGoalPanel();
		clearTwoBubbleBoard();
		tap(360, 560);
		until(() -> GameScreen.phase == 6);
		assertEquals("next", 6, GameState.level);
		closeGoalPanel();
		clearTwoBubbleBoard();
		tap(120, 560);
		until(() -> GameScreen.phase == 5);
		assertEquals(30, SaveData.unlockCount);
	}
}
