/*
 * Runs per-sprite animation logic: update() reads the sprite's animIndex each frame, restarts the
 * private step and timer whenever that index changes, and hands off to one branch that moves,
 * scales or fades the sprite and, on finishing, writes GameState (cells, counters, flags) and
 * queues a sound. Panels share one button protocol through GameState: a tap sets selectedButton
 * (1-based, 0 for none), press() runs pressTimer up to 30 while the button pulses, and leavePanel
 * then switches GameScreen's phase. The public static helpers act on GameState and
 * GameScreen.sprites without an instance, and the static tables are built once in the static
 * initializer.
 */
package com.game.BubbleTotem;

import com.MoreGames.API.Ads;
import com.rabbit.gbd.Engine;

/**
 * Drives one sprite by its animation index: the bubbles on the board, the shot, the next bubble,
 * and the banners, panels and lists that GameScreen spawns. Also holds the image and frame tables
 * GameScreen hands to its sprites. Timers count in the code's timer units, 30 * dt * 2 a frame.
 */
public class BubbleBehavior implements Updatable
{
	/** One still frame for every animation: no velocity, no acceleration, 0.1 s, one frame. */
	public static final float[][] stillFrameData = new float[28][];
	/**
	 * Indexed by bubble type 0 to 34; every animation row of type t shows image 300 + t, and the
	 * alternate table shows 340 + t, with setColour choosing by SaveData.skinIndex.
	 */
	public static final int[][][] bubbleFrames = new int[35][][];
	public static final int[][][] bubbleFramesAlt = new int[35][][];
	public static final int[][][] popupFrames = { still(454) };
	public static final int[][][] bannerFrames = { still(163) };
	public static final int[][][] panelFrames = { still(157), still(158) };
	public static final int[][][] listFrames = { still(143) };
	public static final int[][][] flyerFrames = { still(164), still(165) };
	public static final int[][][] holdFrames = { still(166) };
	public static final int[][][] projectileFrames = { still(167) };
	public static final int[] slotYs = { 54 };
	/**
	 * x of the ten cells in a ten-cell lane, 33 to 447 in 46-px steps; offsetColumnXs holds the
	 * nine cells of the other lanes, 56 to 424, shifted by half a cell (23 px).
	 */
	public static final int[] columnXs = new int[10];
	public static final int[] offsetColumnXs = new int[9];
	/** Result-panel buttons: level select, retry, next. */
	public static final int[][] resultButtonPositions = { { 120, 560 }, { 240, 560 }, { 360, 560 } };
	public static final int[] resultButtonImages = { 91, 89, 87 };
	/** Game-over buttons: retry, level select. */
	public static final int[][] gameOverButtonPositions = { { 160, 430 }, { 320, 430 } };
	public static final int[] gameOverButtonImages = { 89, 91 };
	/** Pack screen: one entry per page, index 3 the back icon. */
	public static final int[][] packPositions = { { 240, 400 }, { 240, 400 }, { 240, 400 }, { 400, 700 }, { 240, 400 } };
	/**
	 * The same array object as packPositions, not a copy, so a write through either name shows in
	 * both.
	 */
	public static final int[][] packPositionsAlt = packPositions;
	public static final int[] packImages = { 78, 79, 80, 451, 107 };
	/**
	 * packImages without its last entry; updatePackStrip draws only packIcons[3], at
	 * packPositions[3].
	 */
	public static final int[] packIcons = { 78, 79, 80, 451 };

	static {
		for (int i = 0; i < 28; i++) {
			stillFrameData[i] = new float[] { 0, 0, 0, 0, 0, 0, 0.1F, 1 };
		}
		for (int t = 0; t < 35; t++) {
			bubbleFrames[t] = still(300 + t);
			bubbleFramesAlt[t] = still(340 + t);
		}
		for (int i = 0; i < 10; i++) {
			columnXs[i] = 33 + 46 * i;
		}
		for (int i = 0; i < 9; i++) {
			offsetColumnXs[i] = 56 + 46 * i;
		}
	}

	/**
	 * Builds 28 one-entry rows, one per animation index 0 to 27 (the range update dispatches on),
	 * all naming image, so the sprite shows that image whatever animation it is set to.
	 */
	private static int[][] still(int image) {
		int[][] table = new int[28][1];
		for (int[] row : table) {
			row[0] = image;
		}
		return table;
	}

	private final Sprite sprite;
	private int seenAnim = -1;
	private int step;
	private float timer;
	private int dragFrom;

	public BubbleBehavior(Sprite sprite)
	{
		this.sprite = sprite;
	}

	/** The dim shade behind a panel. */
	public static void drawShade(int depth, float scale) {
		Engine.graphics.drawImage(149, 240.0F, 400.0F, depth, 0.0F, 0.0F, 0.0F, 0.6F * scale, 1.0F, 1.0F, 0.0F, false, false);
	}

	/** Aims the launcher at (x, y); with a shot out, sends sprite slot that way at 900 px/s. */
	public static void aimAtTarget(int mode, int x, int y, int slot) {
		// Angle from the launcher point (239, 664) to the target; screen y grows downward, so
		// upward aims are negative: a target straight above, such as (239, 300), gives -90.
		float degrees = (float) Math.toDegrees(Math.atan2(y - 664, x - 239));
		// Keeps the aim in the upper half, between -170 and -10. A target below and to the left,
		// such as (100, 700), gives about 165 and becomes -170; one below and to the right, such
		// as (400, 700), gives about 12.6 and becomes -10.
		if (degrees > 90.0F || degrees < -170.0F) {
			degrees = -170.0F;
		} else if (degrees > -10.0F) {
			degrees = -10.0F;
		}
		GameState.aimDegrees = degrees;
		// Offset by 90 so that straight up maps to 0.
		GameState.spinAngle = degrees + 90.0F;
		// Only with a shot out does the sprite get speed: at -90 degrees the velocity is about (0,
		// -900), straight up. scoreValue rises by one for each shot fired.
		if (GameState.shooting >= 1) {
			Sprite shot = GameScreen.sprites[slot];
			shot.velocityX = (float) (900.0 * Math.cos(Math.toRadians(degrees)));
			shot.velocityY = (float) (900.0 * Math.sin(Math.toRadians(degrees)));
			shot.accelerationX = 0.0F;
			shot.accelerationY = 0.0F;
			GameState.scoreValue++;
			GameState.hintReady = 0;
			SoundManager.queueSound(4);
		}
	}

	/** Records the round; cleared is 1 for a cleared board. */
	public static void updateScore(int cleared) {
		// Mode 0 saves the shot count and pack index; any other mode saves scoreCap, the coin
		// total and multiPack instead.
		if (GameState.gameMode == 0) {
			SaveData.recordResult(GameState.level, GameState.scoreValue, GameState.comboCount, cleared, GameState.packIndex);
		} else {
			SaveData.updateScore(GameState.level, GameState.scoreCap, GameState.comboCount, SaveData.coins, GameState.multiPack);
		}
	}

	/** The level is cleared: shows the result panel, unlocks the next level and saves. */
	public static void spawnResultPanel() {
		// Uses the first inactive sprite of the 650; if every sprite is active, no panel appears,
		// but unlocking, coins and saving below still run.
		for (int n = 0; n < 650; n++) {
			Sprite panel = GameScreen.sprites[n];
			if (!panel.active) {
				panel.spawn(240.0F, 330.0F, 0.0F);
				panel.setImageTable(panelFrames[1]);
				panel.setFrameData(stillFrameData);
				panel.setUpdateListener(new BubbleBehavior(panel));
				panel.depth = 7;
				panel.spriteIndex = n;
				// Animation 15 routes to updateResult; the 0.01 start scale lets grow() enlarge
				// the panel to full size in about 0.25 s.
				panel.setAnimation(15, 0);
				panel.visibleFlag = 1;
				panel.scaleX = 0.01F;
				panel.scaleY = 0.01F;
				break;
			}
		}
		GameState.clearedLevel = GameState.level;
		// The result panel counts from tallyValue 0 up to scoreCap, which is the shot count at
		// this point.
		GameState.scoreCap = GameState.scoreValue;
		GameState.tallyValue = 0;
		// Capped at 98, the last index of the 99-level tables; each unlock can only rise through
		// max, and a packIndex outside 0 to 3 unlocks nothing.
		int next = Math.min(GameState.level + 1, 98);
		if (GameState.packIndex == 0) SaveData.pack0Unlocked = Math.max(SaveData.pack0Unlocked, next);
		if (GameState.packIndex == 1) SaveData.pack1Unlocked = Math.max(SaveData.pack1Unlocked, next);
		if (GameState.packIndex == 2) SaveData.pack2Unlocked = Math.max(SaveData.pack2Unlocked, next);
		if (GameState.packIndex == 3) SaveData.pack3Unlocked = Math.max(SaveData.pack3Unlocked, next);
		// Added before updateScore, so a mode-1 save already includes these 10 coins.
		SaveData.coins += 10;
		updateScore(1);
		SoundManager.queueSound(9);
	}

	@Override
	public void update(float dt) {
		// seenAnim starts at -1, so the first update also resets; each branch can count on step 0
		// and timer 0 on entry.
		if (sprite.animIndex != seenAnim) {
			seenAnim = sprite.animIndex;
			step = 0;
			timer = 0.0F;
		}
		// 60 * dt, which is one unit a frame at 60 fps.
		float units = 30.0F * dt * 2.0F;
		int anim = sprite.animIndex;
		// While dropping is 1, animations 0, 1 and 4 only mark stateId 2 and skip their logic.
		if (GameState.dropping == 1 && (anim == 0 || anim == 1 || anim == 4)) {
			sprite.stateId = 2;
			return;
		}
		switch (anim) {
		case 1:
			// A board bubble waits out duration in units, grows to full size, then watches its
			// cell.
			if (sprite.scaleX < 1.0F) {
				if (sprite.duration > 0.0F) {
					sprite.duration -= units;
				} else {
					grow(dt);
				}
			} else {
				int cell = GameState.cells[sprite.cellIndex];
				// A cell keeps its state in the low 4 bits and its owning sprite index in bits 12
				// to 23; 0x00A002 is state 2 owned by sprite 10. An empty cell, or one owned by
				// another sprite, sends this bubble into animation 3.
				if (cell == 0 || (cell & 0xfff000) >> 12 != sprite.spriteIndex) {
					sprite.setAnimation(3, 12288);
				}
			}
			break;
		case 2:
		case 7:
			// Step 0 waits drawOffsetZ units, which staggers a group of pops; step 1 then counts
			// real seconds.
			if (step == 0) {
				timer += units;
				if (timer >= sprite.drawOffsetZ) {
					step = 1;
					timer = 0.0F;
				}
			} else {
				timer += dt;
				// Over 0.25 s the scale runs from 1 to 1.5 and the alpha from 1 to 0.
				sprite.scaleX = sprite.scaleY = 1.0F + timer * 2.0F;
				sprite.alpha = Math.max(0.0F, 1.0F - timer * 4.0F);
				if (timer >= 0.25F) {
					int cell = GameState.cells[sprite.cellIndex];
					// The cell is cleared only while it is still popping (state 2) and owned by
					// this sprite, so a cell that another bubble has taken stays intact.
					if ((cell & 0xf) == 2 && (cell & 0xfff000) >> 12 == sprite.spriteIndex) {
						GameState.cells[sprite.cellIndex] = 0;
					}
					GameState.poppedBubbles++;
					if (sprite.falling == 0) {
						GameState.scoreCap += 10;
					}
					SoundManager.queueSound(1);
					sprite.deactivate();
				}
			}
			break;
		case 3:
			// After the delay it gets a small upward kick (-150 px/s) with a downward pull of 1800
			// px/s², and finishes once it passes y 850.
			if (step == 0) {
				timer += units;
				if (timer >= sprite.drawOffsetZ) {
					step = 1;
					sprite.velocityY = -150.0F;
					sprite.accelerationY = 1800.0F;
				}
			} else if (sprite.y > 850.0F) {
				// Cleared only when the cell is exactly 3, state 3 with no owner bits.
				if (GameState.cells[sprite.cellIndex] == 3) {
					GameState.cells[sprite.cellIndex] = 0;
				}
				GameState.poppedBubbles++;
				GameState.scoreCap += 20;
				SoundManager.queueSound(7);
				sprite.deactivate();
			}
			break;
		case 4:
			updateNext(dt);
			break;
		case 0:
			updateShot(dt);
			break;
		case 5:
			// Slides in at 800 px/s, stops at x 240, holds 1 s, slides out, and past x 640 sets
			// challengeState to 1.
			if (step == 0) {
				sprite.x = Math.min(240.0F, sprite.x + 800.0F * dt);
				if (sprite.x >= 240.0F) step = 1;
			} else if (step == 1) {
				timer += dt;
				if (timer >= 1.0F) step = 2;
			} else {
				sprite.x += 800.0F * dt;
				if (sprite.x >= 640.0F) {
					sprite.deactivate();
					GameState.challengeState = 1;
					GameState.slideProgress = 0.01F;
				}
			}
			break;
		case 8:
			timer += dt;
			sprite.y -= 300.0F * dt;
			// Sways 12 px either side of boundsScale while rising at 300 px/s.
			sprite.x = sprite.boundsScale + 12.0F * (float) Math.sin(timer * 8.0F);
			if (sprite.y < -40.0F) {
				GameState.poppedBubbles++;
				SoundManager.queueSound(11);
				sprite.deactivate();
			}
			break;
		case 9:
			timer += dt;
			// Over 0.3 s the scale runs from 1 to 1.9 while the alpha falls to 0.
			sprite.scaleX = sprite.scaleY = 1.0F + timer * 3.0F;
			sprite.alpha = Math.max(0.0F, 1.0F - timer / 0.3F);
			if (timer >= 0.3F) {
				SoundManager.queueSound(11);
				GameState.poppedBubbles++;
				sprite.deactivate();
			}
			break;
		case 12:
			// timer runs from 0 to 1 over one second; endX and endY are offsets added in
			// proportion, and the sine term lifts the path by up to 120 px at timer 0.5, so the
			// sprite moves in an arc while its scale runs from 0.1 to 1.
			timer = Math.min(1.0F, timer + dt);
			sprite.x = sprite.startX + sprite.endX * timer;
			sprite.y = sprite.startY + sprite.endY * timer - 120.0F * (float) Math.sin(Math.PI * timer);
			sprite.scaleX = sprite.scaleY = 0.1F + 0.9F * timer;
			if (timer >= 1.0F) sprite.deactivate();
			break;
		case 18:
			timer += dt;
			sprite.y -= 80.0F * dt;
			sprite.alpha = Math.max(0.0F, 1.0F - timer * 2.0F);
			if (timer >= 0.5F) sprite.deactivate();
			break;
		case 15:
			updateResult(dt, units);
			break;
		case 16:
			updateGameOver(dt);
			break;
		case 17:
			updateLevelList(dt);
			break;
		case 21:
			updatePackStrip(dt);
			break;
		case 27:
			updateHelp(dt);
			break;
		default:
			break;
		}
	}

	private void grow(float dt) {
		// 4 scale units a second, capped at 1: from 0.01 that takes about 0.25 s.
		sprite.scaleX = sprite.scaleY = Math.min(1.0F, sprite.scaleX + dt * 4.0F);
	}

	private static void setColour(Sprite bubble) {
		// skinIndex 0 picks the main table and any other value the alternate.
		bubble.setImageTable(SaveData.skinIndex == 0 ? bubbleFrames[bubble.bubbleType] : bubbleFramesAlt[bubble.bubbleType]);
	}

	/** Animation 4: the next bubble grows, then moves into the launcher once it is free. */
	private void updateNext(float dt) {
		if (sprite.scaleX < 1.0F) grow(dt);
		if (step == 0) {
			// The next bubble moves only when nothing is flying, loading, moving, ending or
			// dropping.
			if (GameState.shotFlag == 0 && GameState.shooting == 0 && GameState.launchPhase == 0 && GameState.nextBubbleMoving == 0
					&& GameState.roundState == 0 && GameState.gameOver == 0 && GameState.dropping == 0) {
				// roundOver is consumed here, and a round that made no combo counts as a miss.
				if (GameState.roundOver == 1) {
					GameState.roundOver = 0;
					if (GameState.comboCount == 0) GameState.missCount++;
				}
				GameState.nextBubbleMoving = 1;
				step = 1;
			}
		} else {
			// Slides left at 700 px/s to x 239, the launcher x that aimAtTarget measures from.
			sprite.x = Math.max(239.0F, sprite.x - 700.0F * dt);
			if (sprite.x <= 239.0F) {
				sprite.y = 664.0F;
				sprite.scaleX = sprite.scaleY = 1.0F;
				// Applied at once: updatePlay reads animIndex 0 at the end of this frame to keep shotFlag.
				sprite.setAnimation(0, 0);
				sprite.applyPendingAnimation();
				GameState.activeBubble = sprite.spriteIndex;
				GameState.shotFlag = 1;
				GameState.spawnRequest = 1;
				GameState.hintReady = 1;
				GameState.nextBubbleMoving = 0;
			}
		}
	}

	/** Animation 0: aims, swaps with the next bubble, flies, bounces off the walls and stops. */
	private void updateShot(float dt) {
		// Not fired yet: aiming runs only after the intro and with no round end, drop, panel,
		// popup or banner; otherwise touches are dropped, so stale input cannot fire later.
		if (GameState.shooting == 0) {
			if (GameState.introPhase >= 2 && GameState.roundState == 0 && GameState.gameOver == 0 && GameState.dropping == 0
					&& GameState.panelOpen == 0 && GameState.popupState == 0 && GameState.challengeState == 0) {
				GameScreen.handleAim(sprite.spriteIndex);
			} else {
				GameScreen.clearTouch();
			}
			// A drag-launch swaps colours with the first active next bubble (animation 4) and
			// rebuilds both image tables; the three drag flags are cleared even when no next
			// bubble is found.
			if (GameState.dragLaunch == 1) {
				for (Sprite next : GameScreen.sprites) {
					if (next.active && next.animIndex == 4) {
						int colour = next.bubbleType;
						next.bubbleType = sprite.bubbleType;
						sprite.bubbleType = colour;
						setColour(next);
						setColour(sprite);
						GameState.nextColor = next.bubbleType;
						break;
					}
				}
				GameState.dragLaunch = 0;
				GameState.dragReady = 0;
				GameState.dragCommitted = 0;
			}
			return;
		}
		// A piercing shot (type 30) settles nowhere: GameScreen.updatePiercingShot pops what it passes and
		// ends it at the top.
		if (sprite.bubbleType != 30) {
			GameScreen.updateFlight(dt, dt);
		}
		// Walls at x 28 and 452. The bounce fires only when moving toward a wall, so after the
		// sign flip the clamped sprite is not flipped back on the next frame.
		if ((sprite.x <= 28.0F && sprite.velocityX < 0.0F) || (sprite.x >= 452.0F && sprite.velocityX > 0.0F)) {
			sprite.x = sprite.x <= 28.0F ? 28.0F : 452.0F;
			sprite.velocityX = -sprite.velocityX;
			SoundManager.queueSound(13);
		}
		// launchPhase 1 stops the shot once and moves on to 2.
		if (GameState.launchPhase == 1) {
			sprite.velocityX = 0.0F;
			sprite.velocityY = 0.0F;
			GameState.launchPhase = 2;
		}
	}

	/** Runs a panel button's 30-unit press; true once it is done. */
	private static boolean press(float dt, int image, float x, float y) {
		// 90 * dt a frame, 1.5 times the unit rate, so 30 is reached in about a third of a second
		// at any frame rate; pressing = 1 hides the still image in panelButtons.
		GameState.pressTimer += 30.0F * dt * 2.0F * 1.5F;
		GameState.pressing = 1;
		GameScreen.drawPulsing(dt, image, 7, x, y);
		return (int) GameState.pressTimer >= 30;
	}

	/** Draws a panel's buttons, the pressed one pulsing; returns the one whose press is done, or -1. */
	private static int panelButtons(float dt, int[] images, int[][] points) {
		for (int i = 0; i < images.length; i++) {
			if (!pressed(i)) {
				Engine.graphics.drawImage(images[i], points[i][0], points[i][1], 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
			}
		}
		// selectedButton is 1-based with 0 for none; values from 0 to images.length are expected.
		// The done index keeps coming back on every later frame while pressTimer stays at or above
		// 30.
		int button = GameState.selectedButton - 1;
		return button >= 0 && press(dt, images[button], points[button][0], points[button][1]) ? button : -1;
	}

	private static void leavePanel(int phase) {
		GameScreen.setPhase(phase);
		Ads.hide();
		GameScreen.resetSelection();
		GameScreen.resetAnimState();
	}

	private static boolean pressed(int button) {
		return GameState.pressing == 1 && GameState.selectedButton - 1 == button;
	}

	/** Draws value's digits from x to the right. */
	private static void drawNumber(int value, float x, float y, int depth) {
		// Digits are 12 px apart: 305 draws at x, x + 12 and x + 24. value must not be negative.
		String digits = Integer.toString(value);
		for (int i = 0; i < digits.length(); i++) {
			Engine.graphics.drawDigit(GameScreen.digitIds[digits.charAt(i) - '0'], x + 12 * i, y, depth);
		}
	}

	/** Animation 15: counts the shots, then offers level select, retry and next. */
	private void updateResult(float dt, float units) {
		grow(dt);
		// Counts one step per 3 units, 20 a second at 60 fps; the while loop catches up after a
		// long frame. A scoreCap of 12 takes 36 units, about 0.6 s.
		if (GameState.roundState == 2) {
			GameState.tallyTimer += units;
			while (GameState.tallyTimer >= 3.0F && GameState.tallyValue < GameState.scoreCap) {
				GameState.tallyTimer -= 3.0F;
				GameState.tallyValue++;
			}
			if (GameState.tallyValue >= GameState.scoreCap) {
				GameState.tallyValue = GameState.scoreCap;
				GameState.roundState = 3;
			}
		}
		drawNumber(GameState.tallyValue, 228.0F, 330.0F, 7);
		// Buttons appear only once the count has finished.
		if (GameState.roundState < 3) return;
		int button = panelButtons(dt, resultButtonImages, resultButtonPositions);
		if (button >= 0) {
			if (button == 2) {
				GameState.level = Math.min(GameState.level + 1, 98);
				GameState.pendingLevel = GameState.level;
			}
			// Level select (0) goes to phase 4; retry and next go to phase 6, next first moving
			// level on, capped at 98.
			leavePanel(button == 0 ? 4 : 6);
		}
	}

	/** Animation 16: the game-over panel with retry and level select. */
	private void updateGameOver(float dt) {
		grow(dt);
		// The panel becomes usable only after it has fully grown.
		if (sprite.scaleX >= 1.0F && GameState.gameOver == 1) GameState.gameOver = 2;
		if (GameState.gameOver < 2) return;
		int button = panelButtons(dt, gameOverButtonImages, gameOverButtonPositions);
		if (button >= 0) {
			// Retry (0) goes to phase 6 and level select to phase 4, the same phases as on the
			// result panel.
			leavePanel(button == 0 ? 6 : 4);
		}
	}

	/** Animation 17: the level list; level i sits 88 px below level i - 1, in two columns. */
	private void updateLevelList(float dt) {
		if (step == 0) {
			// Slides in from the left at 1660 px/s and, on reaching x 0, sets introPhase to 1.
			sprite.x = Math.min(0.0F, sprite.x + 1660.0F * dt);
			if (sprite.x >= 0.0F) {
				step = 1;
				GameState.introPhase = 1;
			}
		}
		if (GameState.selectedButton == 0) {
			if (GameState.touchDown == 1) {
				dragFrom = GameState.downValue;
			}
			if (GameState.touchMoved == 1) {
				// The scroll stays between 204 - 98 * 88 = -8420, where the last level (index 98)
				// sits at y 204, and 116, where level index 0 sits at y 116.
				sprite.y = Math.max(204 - 98 * 88, Math.min(116, sprite.y + GameState.moveValue - dragFrom));
				dragFrom = GameState.moveValue;
			}
			// A release that has moved 20 px or less from the press counts as a tap.
			if (GameState.touchUp == 1 && Math.abs(GameState.upValue - GameState.downValue) <= 20) {
				tapLevel(GameState.touchX, GameState.touchY);
			}
			GameScreen.clearTouch();
		}
		for (int i = 0; i < 99; i++) {
			float x = sprite.x + (i % 2 == 0 ? 150 : 330);
			float y = sprite.y + 88 * i;
			// Only tiles between y 60 and 700 are drawn; tapLevel uses the same range, so hidden
			// tiles cannot be hit. Indices up to unlockedLevels are full colour and the rest
			// dimmed, each labelled with index + 1.
			if (y >= 60.0F && y <= 700.0F) {
				float shade = i <= GameState.unlockedLevels ? 1.0F : 0.4F;
				Engine.graphics.drawImage(i % 2 == 0 ? 108 : 110, x, y, 3, shade, shade, shade, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
				drawNumber(i + 1, x - 6, y, 4);
			}
		}
		drawNumber(GameState.coinsShown, 60.0F, 740.0F, 7);
	}

	private void tapLevel(int tx, int ty) {
		// Tested with a 16 x 16 box around the touch; the icon check comes first, so it wins over
		// any tile under it.
		if (Engine.graphics.hitTest(tx - 8, ty - 8, tx + 8, ty + 8, 451, 400, 679)) {
			GameState.selectedButton = 2;
			SoundManager.queueSound(3);
			return;
		}
		for (int i = 0; i < 99; i++) {
			int x = (int) sprite.x + (i % 2 == 0 ? 150 : 330);
			int y = (int) sprite.y + 88 * i;
			if (y < 60 || y > 700 || !Engine.graphics.hitTest(tx - 8, ty - 8, tx + 8, ty + 8, i % 2 == 0 ? 108 : 110, x, y)) {
				continue;
			}
			if (i <= GameState.unlockedLevels) {
				GameState.pendingLevel = i;
				GameState.tileX = x;
				GameState.tileY = y;
				GameState.tileSide = i % 2 == 0 ? 1 : 0;
				GameState.selectedButton = 1;
			} else {
				GameState.lockedTileX = x;
				GameState.lockedTileY = y;
				// The first locked level after the unlocked ones gets button 3 when at least 50
				// coins are held; any other locked level gets button 4.
				GameState.selectedButton = i == GameState.unlockedLevels + 1 && SaveData.coins >= 50 ? 3 : 4;
			}
			SoundManager.queueSound(3);
			return;
		}
	}

	/** Animation 21: the pack strip, one 480-px page per pack. */
	private void updatePackStrip(float dt) {
		GameState.introPhase = 1;
		// Page 0 sits at x 131 and page 3 at -1309; each frame closes min(1, 10 * dt) of the gap,
		// about a sixth at 60 fps.
		float target = 131 - 480 * SaveData.pageIndex;
		sprite.x += (target - sprite.x) * Math.min(1.0F, dt * 10.0F);
		if (GameState.selectedButton == 0 && GameState.touchUp == 1) {
			int moved = GameState.upValue - GameState.downValue;
			int tx = GameState.touchX;
			int ty = GameState.touchY;
			int page = SaveData.pageIndex;
			// The last page's pack is button 5, since button 4 is the back icon.
			int button = page == 3 ? 5 : page + 1;
			// A swipe of more than 60 px turns the page (left for the next), clamped to pages 0 to
			// 3, and takes precedence over any tap.
			if (moved < -60) {
				SaveData.pageIndex = Math.min(3, page + 1);
			} else if (moved > 60) {
				SaveData.pageIndex = Math.max(0, page - 1);
			} else if (Math.abs(tx - packPositions[3][0]) <= 40 && Math.abs(ty - packPositions[3][1]) <= 40) {
				GameState.selectedButton = 4;
				SoundManager.queueSound(3);
			} else if (Math.abs(tx - packPositions[button - 1][0]) <= 150 && Math.abs(ty - packPositions[button - 1][1]) <= 200) {
				GameState.selectedButton = button;
				SoundManager.queueSound(3);
			}
		}
		if (GameState.selectedButton == 0) GameScreen.clearTouch();
		Engine.graphics.drawImage(packIcons[3], packPositions[3][0], packPositions[3][1], 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
	}

	/** Animation 27: the board menu's help popup and its close button. */
	private void updateHelp(float dt) {
		if (step == 0) {
			grow(dt);
			GameState.busyFlag = sprite.scaleX < 1.0F ? 1 : 0;
			// The close button is button index 0, selectedButton 1.
			if (!pressed(0)) {
				Engine.graphics.drawImage(455, 395.0F, 175.0F, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
			}
			if (GameState.selectedButton == 1 && press(dt, 455, 395.0F, 175.0F)) {
				step = 1;
			}
		} else {
			// Shrinks at 4 a second; at 0.01 the popup is removed and popup and press state return
			// to idle.
			sprite.scaleX = sprite.scaleY = sprite.scaleX - dt * 4.0F;
			if (sprite.scaleX <= 0.01F) {
				sprite.deactivate();
				GameState.popupState = 0;
				GameState.selectedButton = 0;
				GameState.pressTimer = 0.0F;
				GameScreen.resetAnimState();
			}
		}
	}
}
