/*
 * Follows one level from its start to its result. The board is first filled from
 * GameState.levelLayouts, and shots stay blocked until the goal panel is closed. Shots can bounce,
 * settle into a cell, match three or more, and drop what hangs only from popped bubbles. A cleared
 * board is saved, and the result panel's buttons lead to retry, the next level or level select.
 * Cells pack the bubble type in bits 4 to 11, a low nibble in bits 0 to 3 and the sprite index in
 * bits 12 to 23.
 */
package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.rabbit.gbd.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlayTest extends GameTest {
	@Test
	public void levelStartsWithItsLayoutBannerAndGoalPanelBeforeShotsAreTaken() {
		startLevel(0, null);
		int[] layout = GameState.levelLayouts[0][0];
		// Layouts end at the value 99, and each entry must reappear as the cell's type bits.
		for (int cell = 0; layout[cell] != 99; cell++) {
			assertEquals("cell " + cell, layout[cell], (GameState.cells[cell] & 0xff0) >> 4);
		}
		assertEquals(1, GameState.introPhase);
		tap(239, 300);
		frames(5);
		// scoreValue counts shots taken, so it stays at 0 while the goal panel is still up.
		assertEquals("no shot while the goal panel is up", 0, GameState.scoreValue);

		tap(395, 246);
		until(() -> GameState.introPhase == 2);
		tap(239, 300);
		frames(2);
		assertEquals(1, GameState.shooting);
		assertEquals(1, GameState.scoreValue);

		startLevel(0, null);
		// The back key also closes the goal panel, the same as the tap above.
		back();
		until(() -> GameState.introPhase == 2);
	}

	@Test
	public void shotBouncesSettlesMatchesThreeAndDropsWhatHangsFromThem() {
		startPlaying(0, layout(0, 2, 1, 2, 10, 3));
		Sprite first = shoot(4, 0, 450);
		// Sound 13 appears in the audio's played list when the shot hits a wall on its way to the
		// far left.
		assertTrue("bounced off a wall", Engine.audio.played.contains(13));
		int cell = GameState.cells[first.cellIndex];
		assertEquals(1, cell & 0xf);
		assertEquals(first.spriteIndex, (cell & 0xfff000) >> 12);
		assertNotEquals("the next bubble moved into the launcher", first.spriteIndex, GameState.activeBubble);
		assertNotNull("and a new one waits", next());

		// A colour-2 shot lands in cell 2 next to cells 0 and 1 and makes three; cell 10 hung from
		// them and drops, for 4 popped.
		shoot(2, 125, 54);
		assertEquals(2, GameState.scoreValue);
		for (int popped : new int[] { 0, 1, 2, 10 }) {
			assertEquals("cell " + popped, 0, GameState.cells[popped]);
		}
		assertEquals(4, GameState.poppedBubbles);
	}

	@Test
	public void launcherDealsBothColoursOfATwoColourBoard() {
		startPlaying(0, layout(0, 1, 1, 2, 2, 2, 3, 2, 4, 2, 5, 2, 6, 2, 7, 2, 8, 2, 9, 1));
		Set<Integer> dealt = new HashSet<Integer>();
		// Each shot uses the launcher's own colour, and the loop stops as soon as both colours
		// have been dealt, with at most 20 shots.
		for (int shot = 0; shot < 20 && !dealt.containsAll(Arrays.asList(1, 2)); shot++) {
			int colour = GameScreen.sprites[GameState.activeBubble].bubbleType;
			dealt.add(colour);
			shoot(colour, 239, 300);
		}
		assertTrue("dealt " + dealt, dealt.containsAll(Arrays.asList(1, 2)));
	}

	/** Clears a board of two colour-2 bubbles with one shot and waits for the result's buttons. */
	private void clearTwoBubbleBoard() {
		shoot(2, 125, 54);
		until(() -> GameState.roundState == 2);
		assertEquals(0, GameState.tallyValue);
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		// A press during the tally jumps it straight to scoreCap.
		assertEquals("a press skips the shot count", GameState.scoreCap, GameState.tallyValue);
		touch(MotionEvent.ACTION_UP, 240, 300);
		until(() -> GameState.roundState == 3);
	}

	@Test
	public void clearedBoardIsSavedAndResultButtonsRetryGoOnAndLeave() {
		int[] twoBubbles = layout(0, 2, 1, 2);
		// Level 6 is given the same two-bubble board, so that the next button can clear it too.
		GameState.levelLayouts[0][6] = twoBubbles;
		startPlaying(5, twoBubbles);
		clearTwoBubbleBoard();
		assertEquals(1, GameState.scoreCap);
		// Zeroing these fields and then loading shows that the values came from the save file
		// rather than from memory.
		SaveData.coins = 0;
		SaveData.pack0Unlocked = 0;
		SaveData.bestMoves[5] = 0;
		SaveData.load();
		assertEquals("10 coins for the clear", 10, SaveData.coins);
		assertEquals("the next level is unlocked", 6, SaveData.pack0Unlocked);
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
		// Each clear pays 10 coins: 10 after the first clear, plus the retry and the next level,
		// makes 30.
		assertEquals(30, SaveData.coins);
	}
}
