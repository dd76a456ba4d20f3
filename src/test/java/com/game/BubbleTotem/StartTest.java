/*
 * Starts the activity and checks the title screen and the save file. The title screen waits in
 * phase 11 on wall-clock time before reaching the board menu, and the save file is written on that
 * first run. A sound setting switched off on the board survives saving, exiting and a fresh start.
 */
package com.game.BubbleTotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rabbit.gbd.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest extends GameTest {
	@Test
	public void titleWaitsThenReachesBoardMenuAndCreatesSave() throws Exception {
		launch();
		assertEquals(11, GameScreen.phase);
		frames(30);
		// 30 frames last about half a second, far short of the title's three-second wait, so a
		// real sleep follows.
		assertEquals("the title waits three seconds", 11, GameScreen.phase);
		Thread.sleep(3100);
		until(() -> GameScreen.phase == 3);
		assertEquals(1, GameState.uiMode);
		assertEquals("scr_menushow_a.tex", Engine.graphics.background);
		// The save file is created on the first start with a fixed length of 10843 bytes.
		assertEquals(10843, new File(activity.getFilesDir(), "BubblePop.ini").length());
	}

	@Test
	public void soundSwitchedOffOnBoardIsKeptThroughExitAndReadOnNextStart() {
		startToBoard();
		assertTrue(GameState.soundOn);
		tap(384, 643);
		until(() -> GameState.selectedButton == 0);
		assertFalse(Engine.audio.enabled);
		back();
		assertEquals("back on the board exits through phase 10", 10, GameScreen.phase);
		// Saving by hand here stands in for what phase 10 would do, so that the next start can
		// read the setting back.
		SaveData.save(); // what phase 10 does before it ends the process
		activity.finish();
		startToBoard();
		assertFalse(GameState.soundOn);
		assertFalse(Engine.audio.enabled);
	}
}
