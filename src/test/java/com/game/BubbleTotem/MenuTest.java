/*
 * Walks the front-end menus in GameTest's coordinate space. From the board menu (phase 3) it
 * checks the store, music and help buttons, then the pack screen (phase 13), then level select
 * (phase 5). Pack paging is driven by horizontal swipes, and the page reached is kept in
 * SaveData.pageIndex so the strip reopens where it was left. Level select covers starting a level,
 * buying the first locked level with coins, and dragging the list. Each screen is entered only
 * once its introPhase reaches 1, so later taps land on a settled screen.
 */
package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.rabbit.gbd.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MenuTest extends GameTest {
	private void toPackScreen() {
		startToBoard();
		tap(381, 447);
		// The pack screen counts as reached only when the phase is 13 and introPhase is 1, so
		// later taps act on it.
		until(() -> GameScreen.phase == 13 && GameState.introPhase == 1);
	}

	private void toLevelSelect() {
		toPackScreen();
		tap(240, 400);
		until(() -> GameScreen.phase == 5 && GameState.introPhase == 1);
	}

	private void swipe(int fromX, int toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 400);
		frames(1);
		// Down and up arrive one frame apart, with no move events in between, so only the
		// horizontal distance of the two points separates a swipe left from a swipe right.
		touch(MotionEvent.ACTION_UP, toX, 400);
		// Thirty frames let the strip finish moving, so callers can assert its position.
		frames(30);
	}

	@Test
	public void storeButtonStartsMarketForThisApp() {
		startToBoard();
		tap(378, 547);
		until(() -> GameState.selectedButton == 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		// The store button hands Android a market URI carrying this app's package name.
		assertEquals("market://details?id=com.game.BubbleTotem", intent.getDataString());
	}

	@Test
	public void musicToggleStopsAndRestartsMusic() {
		startToBoard();
		// While music plays, music[0] holds the file; it becomes null when the music is stopped.
		assertEquals("audio/bg_music.mp3", Engine.audio.music[0]);
		tap(440, 644);
		until(() -> GameState.selectedButton == 0);
		assertNull(Engine.audio.music[0]);
		assertFalse(SaveData.musicEnabled);
		tap(440, 644);
		until(() -> GameState.selectedButton == 0);
		assertEquals("audio/bg_music.mp3", Engine.audio.music[0]);
		assertTrue(SaveData.musicEnabled);
	}

	@Test
	public void helpPopupClosesByItsButtonAndByBackKey() {
		startToBoard();
		tap(327, 631);
		until(() -> GameState.popupState == 2 && GameState.busyFlag == 0);
		// Once the popup has fully opened, image 455 is in the last frame's draws.
		assertTrue(drawn(455));
		tap(395, 175);
		until(() -> GameState.popupState == 0);
		assertNull(spriteIn(27));

		tap(327, 631);
		until(() -> GameState.popupState == 2 && GameState.busyFlag == 0);
		back();
		until(() -> GameState.popupState == 0);
		// The back key is taken by the open popup, so the board menu stays in phase 3.
		assertEquals("back closed the popup, not the game", 3, GameScreen.phase);
	}

	@Test
	public void packScreenSwipesBetweenPagesAndGoesBack() {
		toPackScreen();
		swipe(400, 200);
		assertEquals(1, SaveData.pageIndex);
		// Page 1 shifts strip sprite 21 by one 480-wide screen: 131 - 480 = -349, within 5 units.
		assertEquals(131 - 480, spriteIn(21).x, 5.0F);
		swipe(400, 200);
		swipe(400, 200);
		swipe(400, 200);
		// Two more left swipes after page 3 leave the index at 3.
		assertEquals("no page past the fourth", 3, SaveData.pageIndex);
		swipe(200, 400);
		assertEquals(2, SaveData.pageIndex);

		tap(400, 700);
		until(() -> GameScreen.phase == 3);
		tap(381, 447);
		until(() -> GameScreen.phase == 13 && GameState.introPhase == 1);
		// Reopening from the board menu puts the strip at page 2 without a swipe: 131 - 960 =
		// -829.
		assertEquals("the strip opens at the saved page", 131 - 480 * 2, spriteIn(21).x, 1.0F);
		back();
		until(() -> GameScreen.phase == 3);
	}

	@Test
	public void pickingLastPageOpensLevelSelectOfFourthPackAtItsSavedLevel() {
		toPackScreen();
		// Setting the saved page and pack level directly, then waiting 30 frames, lets the screen
		// pick them up before the tap.
		SaveData.pageIndex = 3;
		SaveData.pack3Level = 1;
		frames(30);
		tap(240, 400);
		until(() -> GameScreen.phase == 5);
		assertEquals(3, GameState.packIndex);
		assertEquals(1, GameState.pendingLevel);
		// Level select takes its unlock count from the chosen pack's saved value.
		assertEquals(SaveData.pack3Unlocked, GameState.unlockedLevels);
	}

	@Test
	public void tapOnUnlockedLevelStartsItAndKeepsItAsPacksLastLevel() {
		toLevelSelect();
		assertEquals(2, GameState.unlockedLevels);
		tap(330, 204);
		until(() -> GameScreen.phase == 7);
		assertEquals(1, GameState.level);
		// Starting level 1 writes it to pack 0's saved last level.
		assertEquals(1, SaveData.pack0Level);
	}

	@Test
	public void firstLockedLevelUnlocksForFiftyCoinsAndOtherLockedLevelsOnlyPulse() {
		toLevelSelect();
		tap(150, 468);
		frames(40);
		// With no coins, a tap on a locked level keeps level select open and unlocks nothing.
		assertEquals("a locked level without coins starts nothing", 5, GameScreen.phase);
		assertEquals(2, GameState.unlockedLevels);

		SaveData.coins = 60;
		tap(150, 468);
		frames(40);
		// Even with 60 coins, a tap on a later locked level only pulses and unlocks nothing.
		assertEquals("only the first locked level can be bought", 2, GameState.unlockedLevels);
		tap(330, 380);
		until(() -> GameState.unlockedLevels == 3);
		// The unlock costs 50, so 60 coins leave 10, and the purchase is saved as pack 0's
		// unlocked count.
		assertEquals(10, SaveData.coins);
		assertEquals(3, SaveData.pack0Unlocked);
		assertEquals(5, GameScreen.phase);
	}

	@Test
	public void levelListScrollsWithDragAndBackButtonAndKeyReturnToPacks() {
		toLevelSelect();
		Sprite list = spriteIn(17);
		touch(MotionEvent.ACTION_DOWN, 240, 600);
		frames(1);
		touch(MotionEvent.ACTION_MOVE, 240, 300);
		frames(1);
		touch(MotionEvent.ACTION_UP, 240, 300);
		frames(1);
		// The list follows the 300-unit upward drag to 116 - 300 = -184, and no level starts from
		// it.
		assertEquals(116 - 300, list.y, 0.5F);
		assertEquals(5, GameScreen.phase);

		// Both the on-screen back button and the back key return from level select to the pack
		// screen.
		tap(400, 679);
		until(() -> GameScreen.phase == 13 && GameState.introPhase == 1);
		tap(240, 400);
		until(() -> GameScreen.phase == 5 && GameState.introPhase == 1);
		back();
		until(() -> GameScreen.phase == 13);
	}
}
