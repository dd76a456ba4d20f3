/*
 * Drives the game through the GameTest helpers and checks what happens when things go against the
 * player. Missed shots push the board down and end the round, and a board that starts too low ends
 * it at once. The game-over panel leads back to a retry or to level select. Tapping the launcher
 * swaps the shot with the waiting bubble while hint uses remain. The pause panel's toggles, help,
 * resume, retry and leave buttons are also covered.
 */
package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rabbit.gbd.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HazardTest extends GameTest {
	/** A chain of bubbles down the left wall, from the top lane to lane lastLane, in colours 1 and 2. */
	private static int[] leftChain(int lastLane) {
		// Each lane takes two ints, a cell and its colour, so leftChain(12) fills 26 ints.
		int[] pairs = new int[2 * (lastLane + 1)];
		for (int lane = 0; lane <= lastLane; lane++) {
			// Even lanes sit at 19 * (lane / 2) and odd lanes 10 further on, so lanes 0 to 3 go to
			// cells 0, 10, 19 and 29.
			pairs[2 * lane] = 19 * (lane / 2) + (lane % 2) * 10;
			// Colours alternate 1, 2, 1, 2 down the chain, so no two neighbours match.
			pairs[2 * lane + 1] = 1 + lane % 2;
		}
		return layout(pairs);
	}

	@Test
	public void everySixMissesPushTheBoardDownUntilItReachesTheLineAndTheGameIsOver() {
		startPlaying(3, leftChain(12));
		for (int shot = 0; shot < 6; shot++) {
			// 3 + shot % 5 deals colours 3, 4, 5, 6, 7, 3, none of which is on the board, so every
			// shot misses.
			shoot(3 + shot % 5, 401, 300);
		}
		// pushStep is back at 0 only after the push has finished, so scrollY is read once it is
		// final.
		until(() -> GameState.pushStep == 0 && GameState.scrollY > 0.0F);
		assertTrue("pushed down by " + GameState.scrollY, GameState.scrollY >= 30.0F);
		assertEquals(0, GameState.gameOver);
		// The loop stops early if bubbles start dropping, and never goes past twelve shots in all.
		for (int shot = 6; shot < 12 && GameState.dropping == 0; shot++) {
			shoot(3 + shot % 5, 401, 300);
		}
		until(() -> GameState.gameOver == 2);
		assertEquals(5, GameState.uiMode);
		// Level 3 has twelve moves stored in its slot, while its best stays 0 because the round
		// was lost.
		assertEquals("the round is recorded", 12, SaveData.moves[3]);
		assertEquals("but not as a best", 0, SaveData.bestMoves[3]);
		tap(160, 430);
		until(() -> GameScreen.phase == 7 && GameState.challengeState == 1);
		assertEquals("retry", 3, GameState.level);
	}

	@Test
	public void gameOverPanelLeadsToLevelSelect() {
		// One lane deeper than the other test's chain, so the round ends as game over without a
		// single shot.
		startPlaying(3, leftChain(13));
		until(() -> GameState.gameOver == 2);
		assertTrue(drawn(91));
		tap(320, 430);
		until(() -> GameScreen.phase == 5);
	}

	@Test
	public void tapOnLauncherSwapsWithNextBubbleAndSpendsTheHint() {
		startPlaying(1, layout(0, 2));
		frames(1);
		assertTrue("hint arrow", drawn(224));
		Sprite shot = GameScreen.sprites[GameState.activeBubble];
		// Setting distinct types on both bubbles makes the swap visible in the asserts below.
		shot.bubbleType = 3;
		next().bubbleType = 5;
		tap(239, 664);
		frames(1);
		assertEquals(5, shot.bubbleType);
		assertEquals(3, next().bubbleType);
		assertEquals(3, GameState.nextColor);
		assertEquals(0, GameState.shooting);
		assertEquals(1, SaveData.hintUses);
		assertFalse(drawn(224));

		// With three uses already spent, restarting the level through phase 6 must not bring the
		// hint arrow back.
		SaveData.hintUses = 3;
		GameScreen.setPhase(6);
		closeGoalPanel();
		frames(1);
		assertFalse("no hint once three swaps were used", drawn(224));
	}

	@Test
	public void pausePanelSwitchesSoundAndMusicOpensHelpAndResumesRetriesOrLeaves() {
		startPlaying(0, null);
		// Opens the pause panel; each later tap waits for busyFlag to return to 0 first.
		tap(443, 10);
		until(() -> GameState.panelOpen == 1 && GameState.busyFlag == 0);
		tap(232, 574);
		until(() -> GameState.selectedButton == 0);
		assertFalse(SaveData.soundEnabled);
		assertFalse(Engine.audio.enabled);
		tap(332, 572);
		until(() -> GameState.selectedButton == 0);
		assertFalse(SaveData.musicEnabled);
		assertNull(Engine.audio.music[0]);

		// Help opens a popup over the pause panel, and closing it leaves panelOpen at 1.
		tap(138, 573);
		until(() -> GameState.popupState == 1 && GameState.busyFlag == 0);
		tap(395, 175);
		until(() -> GameState.popupState == 0 && GameState.panelOpen == 1 && GameState.busyFlag == 0);
		tap(234, 276);
		until(() -> GameState.panelOpen == 0);

		// The back key opens the same pause panel, whose retry button leads to phase 6 and whose
		// leave button leads to phase 5.
		back();
		until(() -> GameState.panelOpen == 1 && GameState.busyFlag == 0);
		tap(237, 375);
		until(() -> GameScreen.phase == 6);
		closeGoalPanel();
		back();
		until(() -> GameState.panelOpen == 1 && GameState.busyFlag == 0);
		tap(237, 473);
		until(() -> GameScreen.phase == 5);
	}
}
