/*
 * Holds the static fields that the screens and sprite behaviours read and write in place of
 * passing values around; the static initializer fills the spawn tables for 2 modes x 99 levels and
 * the cell layouts for 6 layouts x 99 levels once, when the class loads.
 */
package com.game.BubbleTotem;

/**
 * Shared game state, all static. reset() returns the per-round play fields to their start values
 * and empties cells; the progress, screen, fade and sound fields and the tables keep their values,
 * since startLevel, openLevelSelect and openPackSelect call it in the middle of a fade.
 */
public class GameState
{
	// kept by reset()
	public static int level, pendingLevel, gameMode, packIndex, multiPack, bgIndex, unlockedLevels,
		uiMode, fadeState, fadeStep, initialized, dataReady, musicStarted, bonusDismissed, winStreak,
		hintCounted, clearedLevel;
	/**
	 * Matches the 650 sprites that spawnResultPanel scans for a free one.
	 */
	public static int spriteCount = 650;
	public static int laneCount = 68;
	public static boolean soundOn = true;
	public static boolean musicOn = true;
	public static boolean muted, transitionReady, transitionBusy;

	// per-round play fields, returned to these values by reset()
	public static int activeBubble, tileSide, tallyCount, tallyValue, nextBubbleMoving, animBusyB, bestSumA,
		bestSumB, blinkOn, missCount, bonusActive, bonusCountA, bonusCountB, bonusCountC, bounceTicks,
		busyFlag, challengeState, coinsShown, comboCount, displayedScore, downValue, dragCommitted,
		dragLaunch, dragReady, dropping, emptyRowParity, flashLimit, gameOver, goalScore, heatLevel,
		hintReady, hitFlag, introPhase, landCell, landX, landY, lastBubble, lastRowCode, lastX,
		launchPhase, levelCounter, lowestCell, markerFlag, moveValue, movingRight, nextColor, panelOpen,
		pauseMenu, poolCount, poppedBubbles, pushStep, popupState, popupTarget, pressing, progressPercent,
		rankedScore1, rankedScore2, rankedScore3, regroupNeeded, roundOver, roundState, scoreCap,
		scoreSumA, scoreSumB, scoreSumC, scoreSumD, scoreValue, scrollBoost, selectedButton, shakeCount,
		shooting, shotFlag, spawnCounter, spawnRequest, specialSeen, sumFirst, sumSecond, topSlot,
		totalBubbles, touchDown, touchMoved, touchUp, touchX, touchY, uiFlag, upValue, warning,
		zoomDirection;
	public static float aimDegrees, aimLimit, shakeFrame, tileX, tileY, tallyTimer, bounceDir, bounceY,
		bubbleAngle, idleMeter, flashTimer, heatAlpha, heatBar, heatTick, holdTimer, lockedTileX, lockedTileY,
		landTimer, pushTimer, pressTimer, scoreStep, scoreTimer, scrollTarget, scrollVelocity, scrollY,
		shakeX, slideProgress = 0.01F, spinAngle, swayTimer, zoomScale = 1.0F;
	/**
	 * One int per board cell: the low 4 bits hold its state and bits 12 to 23 hold the owning
	 * sprite's index, as BubbleBehavior masks them; reset() zeroes every cell.
	 */
	public static int cells[] = new int[700];
	/**
	 * reset() leaves this pool as it is.
	 */
	public static int colorPool[] = new int[7];

	// tables
	public static final int[] timerDigitImages = GameScreen.digitIds;
	public static final int[] scoreDigitImages = GameScreen.digitIds;
	public static int levelOffsets[][] = new int[2][99];
	/** Per mode and level: pool size, bonus allowances A, B and C, roll range, shots before a forced bonus. */
	public static int spawnTypes[][][] = new int[2][99][];
	/**
	 * Every entry is the same 1 to 7 list, each in its own array.
	 */
	public static int spawnPool[][][] = new int[2][99][];
	/** Per layout and level: one entry a cell, lane by lane (ten cells, then nine), ended by 99. */
	public static int levelLayouts[][][] = new int[6][99][];

	static {
		int[] specials = { 9, 12, 27, 28, 34, 10 };
		for (int n = 0; n < 99; n++) {
			for (int m = 0; m < 2; m++) {
				// A new array for each mode and level, so changing one level's entry leaves the
				// others alone.
				spawnTypes[m][n] = new int[] { 1, 3, 3, 3, 50, 15 };
				spawnPool[m][n] = new int[] { 1, 2, 3, 4, 5, 6, 7 };
			}
			// Level 0 has 3 lanes and level 98 has 10; colours start at 3 and reach 7 from level
			// index 60. Lanes alternate 10 and 9 cells, so 3 lanes give 29 cells.
			int lanes = 3 + n / 14;
			int colours = Math.min(7, 3 + n / 15);
			int size = 0;
			for (int k = 0; k < lanes; k++) {
				size += k % 2 == 0 ? 10 : 9;
			}
			for (int layout = 0; layout < 6; layout++) {
				int[] cellTypes = new int[size + 1];
				int c = 0;
				for (int k = 0; k < lanes; k++) {
					for (int col = 0; col < (k % 2 == 0 ? 10 : 9); col++, c++) {
						// Types run from 1 to colours; col / 2 gives adjacent pairs the same
						// colour, and lane, level and layout shift the cycle. Level 0, layout 0,
						// lane 0 reads 1 1 2 2 3 3 1 1 2 2.
						cellTypes[c] = (col / 2 + k + n + layout) % colours + 1;
						// From level index 5, cells 6, 19, 32 and so on take a special type: for
						// level 5, cell 6 gets specials[5] = 10 and cell 19 gets specials[0] = 9.
						if (n >= 5 && c % 13 == 6) {
							cellTypes[c] = specials[(n + c / 13) % 6];
						}
					}
				}
				// Level indices 20, 25, up to 95 put type 31 in cell 4.
				if (n >= 20 && n % 5 == 0) {
					cellTypes[4] = 31;
				}
				// The 99 after the last cell ends the layout.
				cellTypes[size] = 99;
				levelLayouts[layout][n] = cellTypes;
			}
		}
	}

	/**
	 * The touch fields are zeroed here as well, so input pending at a reset is dropped.
	 */
	public static void reset() {
		activeBubble = tileSide = tallyCount = tallyValue = nextBubbleMoving = animBusyB = bestSumA =
			bestSumB = blinkOn = missCount = bonusActive = bonusCountA = bonusCountB = bonusCountC =
			bounceTicks = busyFlag = challengeState = coinsShown = comboCount = displayedScore = downValue =
			dragCommitted = dragLaunch = dragReady = dropping = emptyRowParity = flashLimit = gameOver =
			goalScore = heatLevel = hintReady = hitFlag = introPhase = landCell = landX = landY =
			lastBubble = lastRowCode = lastX = launchPhase = levelCounter = lowestCell = markerFlag =
			moveValue = movingRight = nextColor = panelOpen = pauseMenu = poolCount = poppedBubbles =
			pushStep = popupState = popupTarget = pressing = progressPercent = rankedScore1 = rankedScore2 =
			rankedScore3 = regroupNeeded = roundOver = roundState = scoreCap = scoreSumA = scoreSumB =
			scoreSumC = scoreSumD = scoreValue = scrollBoost = selectedButton = shakeCount = shooting =
			shotFlag = spawnCounter = spawnRequest = specialSeen = sumFirst = sumSecond = topSlot =
			totalBubbles = touchDown = touchMoved = touchUp = touchX = touchY = uiFlag = upValue = warning =
			zoomDirection = 0;
		aimDegrees = aimLimit = shakeFrame = tileX = tileY = tallyTimer = bounceDir = bounceY =
			bubbleAngle = idleMeter = flashTimer = heatAlpha = heatBar = heatTick = holdTimer = lockedTileX =
			lockedTileY = landTimer = pushTimer = pressTimer = scoreStep = scoreTimer = scrollTarget =
			scrollVelocity = scrollY = shakeX = spinAngle = swayTimer = 0.0F;
		// These two go back to their declared start values rather than to zero.
		slideProgress = 0.01F;
		zoomScale = 1.0F;
		for (int i = 0; i < cells.length; i++) {
			cells[i] = 0;
		}
	}
}
