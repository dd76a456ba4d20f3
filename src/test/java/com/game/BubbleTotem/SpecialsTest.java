/*
 * Checks how each special bubble type acts when it is shot or met on the board. Boards are built
 * with layout, shots are fired with shoot, and the outcome is read back from the type bits of
 * GameState.cells, the sprites and the audio's played list. The last test counts repeated clears
 * from the level at index 19 to bring up the bonus offer. It then takes each of the offer's three
 * buttons in turn, using retry to go round again.
 */
package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rabbit.gbd.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SpecialsTest extends GameTest {
	private static int type(int cell) {
		// Cell bits 4 to 11 hold the bubble type; 0 means the cell is empty.
		return (GameState.cells[cell] & 0xff0) >> 4;
	}

	@Test
	public void wildcardShotMatchesEveryColourItTouches() {
		startPlaying(0, layout(0, 2, 1, 2, 3, 5, 4, 5, 9, 1));
		// The wildcard lands in cell 2 touching colour 2 in cells 0 and 1 and colour 5 in cells 3
		// and 4, and clears all five.
		shoot(8, 125, 54);
		for (int cell : new int[] { 0, 1, 2, 3, 4 }) {
			assertEquals("cell " + cell, 0, GameState.cells[cell]);
		}
		// Cell 9, colour 1, was not touched and stays.
		assertEquals(1, type(9));
	}

	@Test
	public void burstShotShakesTheBoardAndIsGone() {
		startPlaying(0, layout(0, 2, 1, 2));
		Sprite burst = shoot(29, 125, 54);
		assertEquals(0, GameState.cells[2]);
		boolean shaken = false;
		for (int frame = 0; frame < 40; frame++) {
			frames(1);
			// Any non-zero draw offset on sprite 0 during the 40 frames counts as a shake; after
			// them it must be back at 0.
			shaken |= GameScreen.sprites[0].drawOffsetX != 0.0F;
		}
		assertTrue("the board shook", shaken);
		assertEquals(0.0F, GameScreen.sprites[0].drawOffsetX, 0.0F);
		assertFalse(burst.active);
		assertTrue(Engine.audio.played.contains(11));
	}

	@Test
	public void holdShotFloatsOffTheTop() {
		startPlaying(0, layout(0, 2, 1, 2));
		Sprite hold = shoot(28, 125, 54);
		assertEquals(0, GameState.cells[2]);
		// The held shot never takes cell 2; it switches to animation 8 and counts as one popped
		// bubble once its sprite is inactive.
		assertEquals(8, hold.animIndex);
		until(() -> !hold.active);
		assertEquals(1, GameState.poppedBubbles);
	}

	@Test
	public void piercingShotPopsWhatItPassesAndSetsAHeldBubbleFloating() {
		// A row of alternating colours 2 and 3 with a type 28 bubble in cell 4.
		startPlaying(0, layout(0, 2, 1, 3, 2, 2, 3, 3, 4, 28, 5, 2, 6, 3, 7, 2, 8, 3, 9, 2));
		shoot(30, 239, 300);
		assertEquals(0, GameState.cells[5]);
		assertEquals(0, GameState.cells[4]);
		assertEquals("the held bubble floats off", 1, GameState.specialSeen);
		assertEquals("the rest stays", 2, type(7));
		assertEquals(0, GameState.shooting);
	}

	@Test
	public void specialsNineAndTenPopWhenPassedOrLandedNextTo() {
		// Cell 3 holds type 10 and cell 8 holds type 9; cell 9, colour 1, must be left standing.
		startPlaying(0, layout(3, 10, 8, 9, 9, 1));
		shoot(4, 200, 54);
		assertEquals("passed", 0, GameState.cells[3]);
		shoot(5, 355, 54);
		assertEquals("landed next to", 0, GameState.cells[8]);
		assertEquals(1, type(9));
	}

	@Test
	public void typeThirtyTwoTakesTheLandedColourAndThirtyThreeTheMatchedOne() {
		startPlaying(0, layout(1, 12, 5, 2, 6, 2, 8, 27));
		shoot(4, 125, 54);
		// A colour-4 shot landing beside cell 1 turns it to colour 4 in the cell and in sprite 1
		// alike.
		assertEquals(4, type(1));
		assertEquals(4, GameScreen.sprites[1].bubbleType);
		shoot(2, 355, 54);
		assertEquals(0, GameState.cells[6]);
		// The colour-2 match clears cell 6 and turns cell 8 to colour 2 with low nibble 1, and
		// sound 2 is played.
		assertEquals("converted to the match's colour", 2, type(8));
		assertEquals(1, GameState.cells[8] & 0xf);
		assertTrue(Engine.audio.played.contains(2));
	}

	@Test
	public void thirtyFourStaysOnlyWhileTouchingAHeldBubble() {
		startPlaying(0, layout(0, 2, 1, 2, 10, 34));
		shoot(5, 355, 54);
		// A shot of another colour leaves it in place while cells 0 and 1 still hold it.
		assertEquals("still held", 34, type(10));
		// Clearing cells 0 and 1 takes away what held it, so cell 10 empties and sprite 10 later
		// goes inactive.
		shoot(2, 125, 54);
		assertEquals(0, GameState.cells[10]);
		until(() -> !GameScreen.sprites[10].active);
	}

	@Test
	public void thirtyOneFliesOffAndDropsTheWholeBoard() {
		startPlaying(0, layout(3, 1, 4, 31, 12, 2, 13, 2, 22, 3));
		// A single colour-5 shot is enough to reach the result panel, roundState 3.
		shoot(5, 263, 54);
		until(() -> GameState.roundState == 3);
		assertNotNull("result panel", spriteIn(15));
	}

	private void clearAndWaitForResult() {
		shoot(2, 125, 54);
		// roundState 2 or later means the clear registered, whether or not an offer is showing.
		until(() -> GameState.roundState >= 2);
	}

	private void retry() {
		// Retry first waits for the result buttons (roundState 3), then closes the new goal panel.
		until(() -> GameState.roundState == 3);
		tap(240, 560);
		until(() -> GameScreen.phase == 6);
		closeGoalPanel();
	}

	private void takeOffer(int x) {
		assertEquals(1, GameState.bonusActive);
		assertEquals(7, GameState.uiMode);
		// The offer's three buttons sit at y 479; the x chooses which one.
		tap(x, 479);
		until(() -> GameState.bonusActive == 0 && GameState.roundState == 3);
	}

	@Test
	public void sixClearsInARowFromLevelTwentyBringTheBonusOfferBeforeTheResult() {
		// The level at index 19 is the twentieth; the first six clears show no offer.
		startPlaying(19, layout(0, 2, 1, 2));
		for (int clear = 0; clear < 6; clear++) {
			clearAndWaitForResult();
			assertEquals(0, GameState.bonusActive);
			retry();
		}
		clearAndWaitForResult();
		takeOffer(107);
		assertEquals("dismissed for this session", 1, GameState.bonusDismissed);
		assertEquals(0, SaveData.bonusOfferAnswered);

		// Resetting both lets the next clear bring the offer back, which takeOffer confirms.
		GameState.bonusDismissed = 0;
		GameState.winStreak = 6;
		retry();
		clearAndWaitForResult();
		takeOffer(237);
		// The middle button opens the market page and marks the offer answered with 3.
		assertEquals("market://details?id=com.game.BubbleTotem", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(3, SaveData.bonusOfferAnswered);

		SaveData.bonusOfferAnswered = 0;
		retry();
		clearAndWaitForResult();
		// The right button marks it answered with 3 too, and it is not checked for starting
		// anything.
		takeOffer(365);
		assertEquals(3, SaveData.bonusOfferAnswered);
	}
}
