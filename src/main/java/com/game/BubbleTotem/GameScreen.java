/*
 * Runs one screen controller for a bubble-shooter game: draw() is called each frame, caps delta
 * and dispatches on the static phase to the title, board menu, pack and level select, level start
 * and play steps, while onTouch and onKeyUp only record touches and button choices in GameState
 * for the next frame to act on. Screen changes share a fade handshake on GameState.fadeState,
 * transitionReady and transitionBusy. Button presses share selectedButton, pressTimer and
 * drawPulsing, and act once pressTimer reaches 30. The board lives in GameState.cells as packed
 * ints, with state in bits 0-3, type in bits 4-11, sprite index in bits 12-23 and a lock value in
 * bits 24-27, laid out in lanes of 10 and 9 cells and drawn by a static pool of 700 sprites. A
 * shot settles into a cell through updateFlight or placeInTopLane and then settleShot; updatePlay
 * then runs removeSpecials, popGroupAt and processCellEffects on that cell, and regroupBubbles
 * drops whatever is no longer linked to the top lane.
 */
package com.game.BubbleTotem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.Ads;
import com.MoreGames.API.MoreGamesPanel;
import com.rabbit.gbd.Engine;
import com.rabbit.gbd.graphics.transition.TransitionType;
import com.rabbit.gbd.math.RandomUtils;
import com.rabbit.gbd.utils.FrameTimer;

/**
 * Instance fields cover only the title timer, the back-key latch and slideOffset; everything else
 * is static, so sprites, phase and the GameState fields are shared by every method, and each
 * constructor call replaces sprites, state and transitionListener.
 */
public class GameScreen {
    /**
     * Image ids for the digits 0-9, indexed by digit value; drawStats passes each decimal digit of
     * its total straight in as the index.
     */
    public static final int[] digitIds = { 423, 424, 425, 426, 427, 428, 429, 430, 431, 432 };
    /**
     * Background textures indexed by GameState.bgIndex, which updateBgIndex keeps in 0-8;
     * startLevel and updatePopup load the entry for the current index while the screen is black.
     */
    public static final String[] backgroundTextures = {
            "bj0.tex", "bj1.tex", "bj2.tex",
            "bj3.tex", "bj4.tex", "bj5.tex",
            "bj6.tex", "bj7.tex", "bj8.tex"
    };
    static final int[][] selectPositions = { { 160, 300 }, { 288, 156 } };
    static final int[] selectImages = { 453, 453 };
    /**
     * Final positions of the six pause-panel buttons. drawPausePanel slides each button out from
     * pauseButtonPositions[1] and, at slideProgress 1, places it on its entry here; hit tests always use
     * these fixed points. Example: button 0 is drawn at 237 - 3 = 234, 375 - 99 = 276.
     */
    static final int[][] pauseButtonPositions = { { 234, 276 }, { 237, 375 }, { 237, 473 }, { 232, 574 }, { 332, 572 },
            { 138, 573 } };
    /**
     * Image ids for the pauseButtonPositions buttons, one per entry.
     */
    static final int[] pauseButtonImages = { 87, 89, 91, 100, 101, 99 };
    static final int[] pauseButtonImagesAlt = { 88, 90, 92, 103, 104, 102 };
    /**
     * Sound-icon images for drawSoundIcon: entry 0 on menu screens and entry bgIndex during play,
     * so there is one entry for each background row 0-8.
     */
    private static final int[] iconIds = { 83, 84, 85, 81, 82, 84, 574, 575, 576 };
    /**
     * One row per bgIndex (0-8). Columns 0-4, 6 and 7 are drawn by drawBoardFrame. Column 5 is the
     * pause icon that drawStatusBar draws and handlePauseTouch hit-tests at (443,0).
     */
    private static final int[][] buttonIds = { { 393, 394, 392, 217, 218, 391, 395, 396 },
                                               { 399, 400, 398, 219, 453, 397, 401, 402 },
                                               { 405, 406, 404, 215, 216, 403, 407, 408 },
                                               { 411, 412, 410, 235, 236, 409, 413, 414 },
                                               { 417, 418, 416, 220, 221, 415, 419, 420 },
                                               { 399, 400, 398, 222, 223, 397, 401, 402 },
                                               { 549, 550, 548, 568, 569, 547, 551, 552 },
                                               { 555, 556, 554, 570, 571, 553, 557, 558 },
                                               { 561, 562, 560, 572, 573, 559, 563, 564 } };
    /**
     * Top-bar image per bgIndex. drawStatusBar draws it 12 px above 31 + scrollY, so the bar moves
     * with the board as it scrolls.
     */
    private static final int[] barIds = { 3, 5, 1, 0, 2, 4, 566, 565, 567 };
    public static final int[] emptyLanes = new int[0];
    /**
     * The three bonus-offer buttons used by updateBonusOffer and handleBonusOfferTap, indexed by
     * selectedButton - 1.
     */
    public static final int[][] buttonPositions = { { 107, 479 }, { 237, 479 }, { 365, 479 } };
    /**
     * Images for the three buttonPositions buttons. The hit test in handleBonusOfferTap and the
     * pulsing press in updateBonusOffer both use these ids.
     */
    public static final int[] buttonImages = { 153, 151, 152 };
    public static final int[] buttonImagesAlt = { 156, 154, 155 };
    /**
     * Board-menu button positions, indexed by selectedButton - 1. updateBoard draws entries 0 and
     * 2-5 and handleBoardMenuHit skips entry 1, so only those five can be chosen.
     */
    private static final int[][] menuPositions = { { 381, 447 }, { 332, 475 }, { 378, 547 }, { 384, 643 },
            { 440, 644 }, { 327, 631 } };
    /**
     * Images for menuPositions. Entries 3 and 4 are replaced by 105 and 106 when sound or music is
     * off, both in the static draw and in the pulsing press.
     */
    private static final int[] menuImages = { 147, 147, 148, 100, 101, 99 };
    /**
     * Per-frame shake steps for updateSway, read at shakeFrame % 15. Entries 0-14 add up to zero, so
     * a full 15-frame cycle brings bubbles back to where they started.
     */
    private static int[] shakeSteps = { 0, -1, 1, -2, 2, -1, 1, -2, 2, -2, 2, -1, 1, -2, 2, -1, 1, 0, 0, 0, 0 };
    /**
     * Lanes alternate ten cells and nine cells, 19 cells per pair, with the nine-cell lanes set
     * half a column across. Because of that layout, the same six offsets reach left, right,
     * upper-left, upper-right, lower-left and lower-right from either kind of lane. From cell 10,
     * the start of lane 1, -10 is 0 and +9 is 19. An offset that wraps to the far wall or goes
     * below 0 has to be rejected with crossesWall.
     */
    public static final int[] neighborOffsets = { -1, 1, -10, -9, 9, 10 };
    public static final int[][] jumpOffsets = { { -46, 0 }, { 46, 0 }, { -23, -40 }, { 23, -40 }, { -23, 40 },
            { 23, 40 } };
    /**
     * Candidate cells when the shot lands left of the bubble it hit: one row per side value from
     * isWallSide, and one column per vertical choice (above, same row, below), matching the order
     * indexes that updateFlight sorts. Row 1 is for a bubble at the wall edge of a ten-cell lane,
     * where the upper-left and lower-left steps would leave the board; -9 and 10 take the
     * upper-right and lower-right cells instead.
     */
    public static final int[][] leftCellOffsets = { { -10, -1, 9 }, { -9, -1, 10 } };
    /**
     * Pixel offsets for the cells in leftCellOffsets, with the same indexing. Entry [0][0] moves 23
     * left and 40 up, for cell offset -10.
     */
    public static final int[][][] leftCellSteps = { { { -23, -40 }, { -46, 0 }, { -23, 40 } },
                                                { { 23, -40 }, { -46, 0 }, { 23, 40 } } };
    /**
     * Mirror of leftCellOffsets for a shot that lands right of the bubble it hit. Row 1 swaps in
     * -10 and 9 for a bubble at the right wall edge of a ten-cell lane.
     */
    public static final int[][] rightCellOffsets = { { -9, 1, 10 }, { -10, 1, 9 } };
    /**
     * Pixel offsets for rightCellOffsets, with the same indexing.
     */
    public static final int[][][] rightCellSteps = { { { 23, -40 }, { 46, 0 }, { 23, 40 } },
                                                 { { -23, -40 }, { 46, 0 }, { -23, 40 } } };
    public static final int[] directionOffsets = { -10, -9, -1, 1, 9, 10, -20, -19, -18, -11, -8, -2, 2, 8, 11, 18,
            19, 20, 0 };
    /**
     * Pixel x steps that isAimClear reads at index scanDir; 19 entries, the same count as
     * directionOffsets.
     */
    public static final int[] stepDistances = { 23, -23, 46, -46, 23, -23, 46, 0, -46, 69, -69, 92, -92, 69, -69, 46,
            0, -46, 0 };
    public static final float[] angles = { -120.0F, -60.0F, -180.0F, 0.0F, -240.0F, -300.0F, -120.0F, -90.0F, -60.0F, -160.0F, -30.0F, -180.0F, 0.0F, -210.0F, -330.0F, -240.0F, -270.0F, -300.0F, -90.0F };
    /**
     * Sprite pool, filled once in the constructor. Spawners find a slot whose active flag is false
     * and reuse its Sprite object.
     */
    public static Sprite[] sprites;
    public static GameState state;
    /**
     * Drives the switch in draw(); each screen moves on by calling setPhase. 0 shows the title and
     * 11 waits on it. 1 and 2 initialise, and 3 is the board menu. 12 and 13 open and run the
     * pack screen, 4 and 5 level select, 6 and 7 starting and playing a level, 8 and 9 fades and
     * the popup. 10 saves and exits.
     */
    public static int phase = 0;
    private static long frameStamp;
    /**
     * Created by the constructor and registered with Engine.graphics in initGame, which runs
     * before the first fade handshake in openBoard.
     */
    private static ToggleListener transitionListener;
    /**
     * Set by markBackPressed while phase is 3. While it is set, the next back key-up in phase 3
     * does nothing except clear it, and any other key-up also clears it.
     */
    boolean backPressed = false;
    public float slideOffset = 0.0F;
    /**
     * Taken by startClock in the constructor; isTitleWaitOver measures the 3000 ms title wait from
     * this value.
     */
    private long startMillis;
    private long nowMillis;

    /**
     * Builds a fresh GameState, the 700-sprite pool and the transition listener, then sets phase 0
     * so that the first draw() runs onShow.
     */
    public GameScreen() {
        state = new GameState();
        // Most spawners search sprites 0-649. spawnProjectile uses 650-697 and spawnBanner
        // 698-699. spawnNextBubble scans all 700. startLevel sets spriteCount to 650 to match.
        sprites = new Sprite[700];
        transitionListener = new ToggleListener(this);

        int i = 0;

        // Every slot gets its Sprite now; spawners later reuse these objects by checking active
        // rather than allocating during play.
        while (i < 700) {
            sprites[i] = new Sprite();
            ++i;
        }

        phase = 0;
        // The 3000 ms title wait is timed from here, so any time spent loading in onShow counts
        // toward it.
        this.startClock();
    }

    /**
     * Called once through initOnce while phase 1 is drawn. Loads sounds and saved data, resets
     * level, hint and bonus state, applies the saved sound and music flags, and registers the
     * transition listener.
     */
    private static void initGame() {
        SoundManager.loadSounds();
        frameStamp = FrameTimer.now();
        GameState.reset();
        GameState.level = 0;
        GameState.pendingLevel = 0;
        GameState.tileY = 0;
        // The new phase takes effect on the next draw(), so the rest of this method still runs in
        // this frame.
        setPhase(2);
        // Has to come before the copies below, which read the loaded sound and music flags.
        SaveData.load();
        GameState.bonusDismissed = 0;
        GameState.winStreak = 0;
        GameState.soundOn = SaveData.soundEnabled;
        GameState.musicOn = SaveData.musicEnabled;
        GameState.hintCounted = 0;
        GameState.bounceY = 0.0F;
        GameState.fadeStep = 0;
        if (GameState.soundOn) {
            Engine.audio.setEnabled(true);
        } else {
            Engine.audio.setEnabled(false);
        }

        Engine.graphics.setListener(transitionListener);
    }

    /**
     * Fade handshake, also used by startLevel, updatePopup, openLevelSelect, openPackSelect and
     * openBoard. fadeState 0 starts a fade-out and sets 1. Once transitionReady is true and
     * transitionBusy is false, the screen is switched, a fade-in starts and fadeState becomes 2.
     * The fadeState 1 test runs first, so the switch cannot happen in the same frame that started
     * the fade-out.
     */
    private static void updateTransition(float delta) {
        if (GameState.fadeState == 1 && GameState.transitionReady && !GameState.transitionBusy) {
            Engine.graphics.startTransition(TransitionType.FadeInFromBlack, 0, 0.3F);
            setPhase(9);
            GameState.fadeState = 2;
            // uiMode 6 sends touches to handleStartTap, which starts updatePopup's move to
            // popupTarget.
            GameState.uiMode = 6;
            Ads.hide();
        }

        if (GameState.fadeState == 0) {
            GameState.transitionReady = false;
            GameState.transitionBusy = true;
            Engine.graphics.setFadeFrame(0);
            Engine.graphics.startTransition(TransitionType.FadeOutToBlack, 0, 0.0F);
            GameState.fadeState = 1;
        }

    }

    /**
     * Chooses the background row: levels 0-34 use 0, 35-69 use 1 and 70 or more use 2. In mode 0,
     * pack 1 adds 3 and pack 2 adds 6, so level 40 of pack 2 gives 7; pack 3 replaces the value
     * with 4 whatever the level. Mode 1 keeps only the level band.
     */
    private static void updateBgIndex() {
        if (GameState.level <= 34) {
            GameState.bgIndex = 0;
        } else if (GameState.level >= 35 && GameState.level <= 69) {
            GameState.bgIndex = 1;
        } else if (GameState.level >= 70) {
            GameState.bgIndex = 2;
        }

        if (GameState.gameMode == 0 && GameState.packIndex == 1) {
            GameState.bgIndex += 3;
        }

        if (GameState.gameMode == 0 && GameState.packIndex == 2) {
            GameState.bgIndex += 6;
        }

        if (GameState.gameMode == 0 && GameState.packIndex == 3) {
            GameState.bgIndex = 4;
        }

    }

    /**
     * Runs in phase 9 once popupState is 1. Target 7 first fades out and loads the level
     * background while the screen is black; any other target switches phase at once. Either way
     * popupState, fadeState and the selection are cleared and touches go back to uiMode 3.
     */
    private static void updatePopup(float delta) {
        boolean done = false;
        if (GameState.popupState == 1) {
            if (GameState.popupTarget == 7) {
                if (GameState.fadeState == 1 && GameState.transitionReady && !GameState.transitionBusy) {
                    Engine.graphics.loadBackground(backgroundTextures[GameState.bgIndex], 0, 0);

                    Engine.graphics.startTransition(TransitionType.FadeInFromBlack, 0, 0.3F);
                    setPhase(GameState.popupTarget);
                    GameState.fadeState = 2;
                    done = true;
                }

                if (GameState.fadeState == 0) {
                    GameState.transitionReady = false;
                    GameState.transitionBusy = true;
                    Engine.graphics.setFadeFrame(0);
                    Engine.graphics.startTransition(TransitionType.FadeOutToBlack, 0, 0.0F);
                    GameState.fadeState = 1;
                }
            } else {
                setPhase(GameState.popupTarget);
                done = true;
            }

            if (done) {
                GameState.fadeState = 0;
                GameState.popupState = 0;
                GameState.selectedButton = 0;
                GameState.pressTimer = 0.0F;
                GameState.uiMode = 3;
                // Ads come back only when the pause panel is still open.
                if (GameState.panelOpen == 1) {
                    Ads.show();
                }
            }
        }

    }

    /**
     * Ends the round when no cell below spriteCount is resting. It is called only from
     * updateScroll's mode-0 branch, which updatePlay runs only while roundState is 0, so once
     * roundState turns 1 the clear sound is queued just once.
     */
    private static void checkAllPopped() {
        boolean found = false;

        for (int i = 0; i < GameState.spriteCount; ++i) {
            if ((GameState.cells[i] & 0xf) == 1) {
                found = true;
                break;
            }
        }

        if (!found) {
            if (GameState.roundState == 0) {
                GameState.roundState = 1;
            }

            SoundManager.queueSound(6);
        }

    }

    /**
     * Draws the bonus offer while bonusActive is 1 and animates a chosen button; chooseBonusOffer
     * applies the choice once pressTimer reaches 30.
     */
    private static void updateBonusOffer(float delta) {
        if (GameState.bonusActive == 1) {
            BubbleBehavior.drawShade(7, 1.0F);
            Engine.graphics.drawImage(150, 162, 210, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            int x = buttonPositions[0][0];
            int y = buttonPositions[0][1];
            // While a button is pressing, its static copy is skipped, so only the pulsing copy
            // drawn below is seen.
            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 0) {
                Engine.graphics.drawImage(buttonImages[0], x, y, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
                        0.0F, false, false);
            }
            int x1 = buttonPositions[1][0];
            int y1 = buttonPositions[1][1];
            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 1) {
                Engine.graphics.drawImage(buttonImages[1], x1, y1, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
                        0.0F, false, false);
            }
            int x2 = buttonPositions[2][0];
            int y2 = buttonPositions[2][1];
            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 2) {
                Engine.graphics.drawImage(buttonImages[2], x2, y2, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
                        0.0F, false, false);
            }

            if (GameState.selectedButton >= 1) {
                // pressTimer grows by 90 * delta per frame. At the 0.0333 delta cap that is 2.997
                // a frame, so it passes 30 on the 11th frame; every press animation in this file
                // uses the same rate.
                GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
                int px = buttonPositions[GameState.selectedButton - 1][0];
                int py = buttonPositions[GameState.selectedButton - 1][1];
                drawPulsing(delta, buttonImages[GameState.selectedButton - 1], 7, px, py);
                GameState.pressing = 1;
                if ((int) GameState.pressTimer >= 30) {
                    chooseBonusOffer(GameState.selectedButton - 1);
                    GameState.pressTimer = 0.0F;
                    GameState.selectedButton = 0;
                    // Resets the zoom so that the next press pulses from 1.0 again.
                    resetAnimState();
                }
            }
        }

    }

    /**
     * Draws the board frame and the side and bottom pieces from the bgIndex row of buttonIds. The
     * fourth drawImage argument is the same depth value that drawPulsing passes on.
     */
    private static void drawBoardFrame() {
        int colorA;
        int colorB;
        // While the round runs, images 390 and 261 go to depths 7 and 4; after a clear or a game
        // over both drop to depth 2.
        if (GameState.roundState <= 1 && GameState.gameOver == 0) {
            colorA = 7;
            colorB = 4;
        } else {
            colorA = 2;
            colorB = 2;
        }

        Engine.graphics.drawImage(232, 239.0F, 664.0F, 2, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        // Images 233 and 261 turn by spinAngle around the same point; image 232 under them stays
        // still.
        Engine.graphics.drawImage(233, 239.0F, 664.0F, 2, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, GameState.spinAngle, false, false);
        Engine.graphics.drawImage(261, 239.0F, 664.0F, colorB, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, GameState.spinAngle, false, false);
        Engine.graphics.drawImage(389, 341.0F, 709.0F, 2, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(390, 341.0F, 709.0F, colorA, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][2], 0.0F, 0.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][0], 0.0F, 0.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][6], 0.0F, 0.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][1], 480.0F, 0.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][7], 480.0F, 0.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][3], 0.0F, 728.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][4], 480.0F, 728.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
    }

    private static void drawBlank(float delta) {
    }

    // Keeps type-34 bubbles only when they touch a held bubble, then marks everything linked to them.
    private static void clusterBubbles() {
        // One queue of cell numbers for both passes. 65535 marks the first unused slot and ends
        // the walk below.
        int[] chain = new int[GameState.spriteCount];
        for (int i = 0; i < GameState.spriteCount; ++i) {
            chain[i] = 65535;
        }

        int count = 0;

        for (int j = 0; j < GameState.spriteCount; ++j) {
            // Only resting type-34 cells are tested here. A neighbour qualifies when its state is
            // 4 (linked by regroupBubbles' first pass) or 1, it is not type 34 itself, and the
            // step does not wrap across a wall.
            if ((GameState.cells[j] & 0xf) == 1 && (GameState.cells[j] & 0xff0) >> 4 == 34) {
                int dir;
                for (dir = 0; dir <= 5; ++dir) {
                    int neighborCell = neighborOffsets[dir] + j;
                    if (neighborCell < 0) {
                        continue;
                    }
                    int cellValue = GameState.cells[neighborCell];
                    int cellState = cellValue & 0xf;
                    if ((cellState == 4 || cellState == 1) && (cellValue & 0xff0) >> 4 != 34
                            && crossesWall(neighborCell, j) != 1) {
                        break;
                    }
                }

                // dir reaching 6 means no neighbour qualified. The cell is emptied here and its
                // sprite is left as it is.
                if (dir >= 6) {
                    GameState.cells[j] = 0;
                } else {
                    // Adding 3 turns state 1 into state 4, the linked mark that regroupBubbles
                    // clears at its end, and keeps the cell out of regroupBubbles' drop pass.
                    GameState.cells[j] += 3;
                    chain[count] = j;
                    ++count;
                }
            }
        }

        int visited = 0;

        // Breadth-first walk: count grows as cells are appended, and each cell joins only once
        // because it leaves state 1 as soon as it is marked.
        for (int j = 0; visited < GameState.spriteCount && chain[j] != 65535; ++j, ++visited) {
            for (int neighborIndex = 0; neighborIndex <= 5; ++neighborIndex) {
                int neighborCell = chain[j] + neighborOffsets[neighborIndex];
                if (neighborCell >= 0) {
                    int cellValue = GameState.cells[neighborCell];
                    if ((cellValue & 0xf) == 1 && crossesWall(neighborCell, chain[j]) != 1) {
                        cellValue += 3;
                        GameState.cells[neighborCell] = cellValue;
                        chain[count] = neighborCell;
                        ++count;
                    }
                }
            }
        }

    }

    private static void tickBlank(float delta) {
    }

    /**
     * Board-menu frame step: spawns the popup sprite once when a popup opens, then updates every
     * pooled sprite.
     */
    private static void updateSprites(float delta) {
        if (GameState.popupState == 1) {
            // Moving popupState to 2 first keeps this spawn from repeating on the next frame.
            GameState.popupState = 2;

            for (int n = 0; n < 650; ++n) {
                if (!GameScreen.sprites[n].active) {
                    GameScreen.sprites[n].spawn(237.0F, 378.0F, 0.0F);
                    GameScreen.sprites[n].setImageTable(BubbleBehavior.popupFrames[0]);
                    GameScreen.sprites[n].setFrameData(BubbleBehavior.stillFrameData);
                    GameScreen.sprites[n].setUpdateListener(new BubbleBehavior(GameScreen.sprites[n]));
                    GameScreen.sprites[n].depth = 6;
                    GameScreen.sprites[n].spriteIndex = n;
                    GameScreen.sprites[n].setAnimation(27, 0);
                    GameScreen.sprites[n].visibleFlag = 1;
                    GameScreen.sprites[n].scaleX = 0.01F;
                    GameScreen.sprites[n].scaleY = 0.01F;
                    break;
                }
            }
        }

        Sprite[] spriteSnapshot = GameScreen.sprites;
        // All 700 slots are updated each frame, free ones included.
        for (Sprite sprite : spriteSnapshot) {
            sprite.update(delta);
        }

    }

    /**
     * Collision step for the active shot. Returns 0 while the shot flies free and 1 once it has a
     * landing cell (launchPhase 1), was placed in the top lane, was lost off the top, or is
     * already settling. The shot's next position is predicted from velocity * delta and tested
     * against every resting bubble.
     */
    public static int updateFlight(float delta, float timeStep) {
        int[] distances = new int[4];
        int[] order = new int[4];
        for (int k = 0; k <= 3; ++k) {
            distances[k] = 65535;
            order[k] = 65535;
        }

        int returnValue;
        if (GameState.shooting >= 1) {
            int spriteIdx = GameState.activeBubble;
            float x = sprites[spriteIdx].x;
            float y = sprites[spriteIdx].y;
            float nextX = x + sprites[spriteIdx].velocityX * delta;
            float nextY = sprites[spriteIdx].velocityY * delta + y;
            // The clamp to 28-452 applies only to the collision tests below; the sprite itself is
            // not moved here.
            int clippedX = (int) nextX;
            if (clippedX <= 28) {
                clippedX = 28;
            }
            if (clippedX >= 452) {
                clippedX = 452;
            }
            int clippedY = (int) nextY;
            // launchPhase 1 or more means a landing cell is already chosen; at 2 the shot is
            // snapped and settled in this call.
            if (GameState.launchPhase >= 1) {
                if (GameState.launchPhase == 2) {
                    moveShotToLanding(timeStep);
                }

                returnValue = 1;
            } else {
                // checkLanding returns 1 when it placed the shot in the top lane or removed it,
                // and then no bubble test runs this frame.
                if (checkLanding(spriteIdx, clippedX, nextY) != 1) {
                    search:
                    for (int other = 0; other < GameState.spriteCount; ++other) {
                        // Only resting bubbles count, in animation 1 with cell state 1, and the
                        // shot's own sprite is skipped.
                        if (other != spriteIdx && sprites[other].active && sprites[other].animIndex == 1
                                && (GameState.cells[sprites[other].cellIndex] & 0xf) == 1) {
                            int otherX = (int) sprites[other].x;
                            int otherY = (int) sprites[other].y;
                            int otherCell = sprites[other].cellIndex;
                            int otherType = (GameState.cells[otherCell] & 0xff0) >> 4;
                            // Types 9 and 10 within 40 px (squared 1600) do not stop the shot: the
                            // else branch pops them and the scan goes on. Any other bubble is a
                            // hit within about 33.5 px (squared 1122); because 1122 is below 1600,
                            // types 9 and 10 never end the flight.
                            if (otherType != 9 && otherType != 10
                                    || collides(clippedX, clippedY, otherX, otherY, 20, 20, 1600) != 1) {
                                if (collides(clippedX, clippedY, otherX, otherY, 16, 19, 1122) == 1) {
                                    int anchor = sprites[other].cellIndex;
                                    int aboveY = otherY - 40;
                                    float anchorY = sprites[other].y;
                                    // When the row above would be higher than the top lane, aboveY
                                    // 0 makes that row the farthest choice.
                                    if (anchorY - 40.0F < BubbleBehavior.slotYs[0] + GameState.scrollY) {
                                        aboveY = 0;
                                    }
                                    int belowY = otherY + 40;
                                    // Example: shot at y 300 against a bubble at 280 gives above
                                    // 60, same row 20 and below 20. The sort swaps only on a
                                    // strictly larger value, so equal entries keep their places
                                    // and order becomes 1, 2, 0: same row, then below, then above.
                                    distances[0] = Math.abs(clippedY - aboveY);
                                    distances[1] = Math.abs(clippedY - otherY);
                                    distances[2] = Math.abs(clippedY - belowY);
                                    order[0] = 0;
                                    order[1] = 1;
                                    order[2] = 2;
                                    // sort the three rows by distance, restarting after every swap
                                    for (int k = 0; k <= 1; ++k) {
                                        if (distances[k] > distances[k + 1]) {
                                            int swap = distances[k];
                                            distances[k] = distances[k + 1];
                                            distances[k + 1] = swap;
                                            swap = order[k];
                                            order[k] = order[k + 1];
                                            order[k + 1] = swap;
                                            k = -1;
                                        }
                                    }
                                    int side;
                                    // side selects row 1 of the candidate tables when the hit
                                    // bubble is at the wall edge on the side the shot comes from.
                                    if (isWallSide(clippedX, otherX, sprites[other].y, spriteIdx) == 0) {
                                        side = 0;
                                    } else {
                                        side = 1;
                                    }
                                    int targetX;
                                    float targetY;
                                    // Shot left of the hit bubble: its three left-side cells are
                                    // tried by distance, skipping negative indices, wall wraps and
                                    // cells already resting.
                                    if (clippedX < otherX) {
                                        int choice = 0;
                                        int k = 0;
                                        while (true) {
                                            if (k <= 2) {
                                                if (leftCellOffsets[side][order[k]] + anchor < 0) {
                                                    ++k;
                                                    continue;
                                                }
                                                choice = order[k];
                                                if (crossesWall(leftCellOffsets[side][choice] + anchor, anchor) == 1
                                                        || (GameState.cells[leftCellOffsets[side][choice] + anchor] & 0xf) == 1) {
                                                    ++k;
                                                    continue;
                                                }
                                            }
                                            // k reaching 3 means all three cells were refused, and
                                            // continue search moves on to the next resting bubble.
                                            if (k < 3) {
                                                targetX = otherX + leftCellSteps[side][choice][0];
                                                targetY = leftCellSteps[side][choice][1] + anchorY;
                                                // The chosen cell is stored on the shot, where
                                                // claimCell reads it after the shot settles.
                                                sprites[spriteIdx].cellIndex = leftCellOffsets[side][choice] + anchor;
                                                break;
                                            }
                                            continue search;
                                        }
                                    } else {
                                        int choice = 0;
                                        int k = 0;
                                        while (true) {
                                            if (k <= 2) {
                                                if (rightCellOffsets[side][order[k]] + anchor < 0) {
                                                    ++k;
                                                    continue;
                                                }
                                                choice = order[k];
                                                if (crossesWall(rightCellOffsets[side][choice] + anchor, anchor) == 1
                                                        || (GameState.cells[rightCellOffsets[side][choice] + anchor] & 0xf) == 1) {
                                                    ++k;
                                                    continue;
                                                }
                                            }
                                            if (k < 3) {
                                                targetX = otherX + rightCellSteps[side][choice][0];
                                                targetY = rightCellSteps[side][choice][1] + anchorY;
                                                sprites[spriteIdx].cellIndex = rightCellOffsets[side][choice] + anchor;
                                                break;
                                            }
                                            continue search;
                                        }
                                    }
                                    // launchPhase 1 hands the shot to the settling step. landY is
                                    // stored without scroll, so settleShot can add the current
                                    // scrollY back.
                                    GameState.launchPhase = 1;
                                    GameState.landX = targetX;
                                    GameState.landY = (int) (targetY - GameState.scrollY);
                                    // movingRight is 1 when the shot is at or right of the target,
                                    // the same rule placeInTopLane uses.
                                    if ((int) sprites[spriteIdx].x >= targetX) {
                                        GameState.movingRight = 1;
                                    } else {
                                        GameState.movingRight = 0;
                                    }
                                    // The first bubble that yields a free cell decides the
                                    // landing; later bubbles are not tested.
                                    return 1;
                                }
                            } else {
                                // Pass-through pop: state 1 becomes 2, so scans for state 1 skip
                                // the cell, and a regroup is requested to drop anything it held
                                // up.
                                GameState.cells[otherCell]++;
                                sprites[other].drawOffsetZ = 1.0F;
                                sprites[other].setAnimation(2, 0);
                                GameState.regroupNeeded = 1;
                            }
                        }
                    }
                    // No landing this frame; the shot keeps flying.
                    return 0;
                }
                returnValue = 1;
            }
        } else {
            returnValue = 0;
        }

        return returnValue;
    }

    /**
     * Writes the shot into the cell chosen during flight, which updateFlight or placeInTopLane stored
     * in the sprite's cellIndex field, and returns that cell index.
     */
    private static int claimCell(float x, float y, int index) {
        int layoutIndex = sprites[index].cellIndex;
        // State 1 goes in the low nibble, the active bubble's type in bits 4-11 and index in bits
        // 12-23, with a zero lock value. settleShot passes activeBubble as index, so both parts
        // name the same sprite.
        int cellValue = (sprites[GameState.activeBubble].bubbleType << 4) + (index << 12) + 1;
        GameState.cells[layoutIndex] = cellValue;
        return layoutIndex;
    }

    /**
     * Returns 1 when a step from cell from to cell to crosses a side wall or to is negative, and
     * 0 otherwise. It first finds out whether from is the first cell of a lane (parity 1) or the
     * last (parity 2), since only those can wrap. A middle cell gives 0 for every to of 0 or
     * more. Example: crossesWall(10, 9) is 1 because 9 ends lane 0 and 10 starts lane 1.
     * crossesWall(19, 10) is 0 because 19 is the real lower-left of 10.
     */
    private static int crossesWall(int to, int from) {
        // parity stays 2 when the loop breaks with from at a lane's last cell; it becomes 1 for a
        // lane's first cell and 0 when from is neither.
        int parity = 2;
        int notEdge = 0;
        int outside = 1;
        if (to >= 0) {
            int idx = -1;
            int facePar = 0;
            int i = 0;
            while (true) {
                if (i >= GameState.laneCount) {
                    parity = 0;
                    break;
                }

                // ++idx gives a lane's first cell and +9 or +8 its last, alternating: lane 0 spans
                // 0-9, lane 1 spans 10-18 and lane 2 spans 19-28.
                if (facePar == 0) {
                    if (from == ++idx) {
                        parity = 1;
                        break;
                    }
                    idx += 9;
                    if (from == idx) {
                        break;
                    }
                } else {
                    if (from == ++idx) {
                        parity = 1;
                        break;
                    }
                    idx += 8;
                    if (from == idx) {
                        break;
                    }
                }

                if (facePar == 0) {
                    facePar = 1;
                } else {
                    facePar = 0;
                }

                ++i;
            }

            if (parity >= 1) {
                // From a first cell, to is compared against every lane end: 9, 18, 28, 37 and so
                // on. From a last cell, it is compared against every lane start: 0, 10, 19, 29 and
                // so on. A match means the step wrapped around.
                int span = parity == 1 ? 9 : 0;
                int layoutIndex = 0;

                for (i = 0; i < GameState.laneCount; ++i) {
                    if (to == span) {
                        return 1;
                    }

                    if (layoutIndex == 0) {
                        if (parity == 1) {
                            span += 9;
                            layoutIndex = 1;
                        } else {
                            span += 10;
                            layoutIndex = 1;
                        }
                    } else if (parity == 1) {
                        span += 10;
                        layoutIndex = 0;
                    } else {
                        span += 9;
                        layoutIndex = 0;
                    }
                }

                return notEdge;
            }
            return notEdge;
        }
        return outside;
    }

    /**
     * Handles the two top-of-board exits. While the top lane's y, slotYs[0] + scrollY, is greater
     * than 0, a shot at or above it is placed there. Once that lane has scrolled off the top, a
     * shot reaching y 0 is lost: it is removed, the shot and landing state end and it counts in
     * poppedBubbles. Returns 1 in both cases and 0 otherwise.
     */
    private static int checkLanding(int index, int x, float y) {
        int landed = 1;
        if (BubbleBehavior.slotYs[0] + GameState.scrollY > 0.0F) {
            if (y <= BubbleBehavior.slotYs[0] + GameState.scrollY) {
                placeInTopLane(x, y, index);
                return landed;
            }
        } else if ((int) sprites[index].y <= 0) {
            GameState.roundOver = 1;
            GameState.shooting = 0;
            GameState.launchPhase = 0;
            GameState.poppedBubbles++;
            sprites[index].deactivate();
            return landed;
        }
        return 0;
    }

    /**
     * Returns 1 when the hit bubble sits in the wall column of a ten-cell lane on the side the
     * shot comes from: columnXs[0] for a shot from its left, columnXs[9] for a shot from its
     * right. Nine-cell lanes always give 0.
     */
    private static int isWallSide(int x, int otherX, float otherY, int index) {
        int result = 0;
        int rowY = (int) (otherY - GameState.scrollY);
        int lane;
        // Finds the lane whose unscrolled y equals the bubble's exactly, lanes being 40 px apart.
        // With no match lane ends at laneCount, which startLevel makes 68, so the lane is treated
        // as even.
        for (lane = 0; lane < GameState.laneCount && rowY != BubbleBehavior.slotYs[0] + lane * 40; lane++) {
        }
        if (lane % 2 == 0) {
            if (x < otherX) {
                if (otherX == BubbleBehavior.columnXs[0]) {
                    result = 1;
                }
            } else if (otherX == BubbleBehavior.columnXs[9]) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Returns 0 when scanStart holds a resting bubble whose x plus the stepDistances entry for
     * scanDir equals slot, and 1 otherwise, including for a negative scanStart.
     */
    public static int isAimClear(int slot, int scanStart, int scanDir) {
        int clear = 1;
        if (scanStart >= 0 && (GameState.cells[scanStart] & 0xf) == 1) {
            int idx = (GameState.cells[scanStart] & 0xfff000) >> 12;
            if ((int) sprites[idx].x + stepDistances[scanDir] == slot) {
                clear = 0;
            }
        }

        return clear;
    }

    /**
     * Circle test on the squared distance: 1 when dx² + dy² is at most rr, so callers pass the
     * squared radius and no root is taken. Example with rr 1122: dx 20, dy 26 gives 1076, a hit;
     * dx 20, dy 28 gives 1184, a miss.
     */
    public static int collides(int x1, int y1, int x2, int y2, int r1, int r2, int rr) {
        int adx = Math.abs(x1 - x2);
        int ady = Math.abs(y1 - y2);
        return adx * adx + ady * ady <= rr ? 1 : 0;
    }

    /**
     * Grows zoomScale by 2.02 * delta per frame until it reaches 1.3, then shrinks it to a floor
     * of 1.0. zoomDirection is never set back to 0 here, so a press gives one pulse until
     * resetAnimState. At the delta cap, steps of 0.067 reach 1.3 in 5 frames and return in about 5
     * more, which fits within the 11-frame press.
     */
    public static void drawPulsing(float delta, int image, int depth, float sx, float sy) {
        if (GameState.zoomDirection == 0) {
            GameState.zoomScale = (float) (GameState.zoomScale + 1.01 * delta * 2.0);
        } else {
            GameState.zoomScale = (float) (GameState.zoomScale - 1.01 * delta * 2.0);
        }

        if (GameState.zoomScale >= 1.3F) {
            GameState.zoomDirection = 1;
        }

        if (GameState.zoomScale <= 1.0F) {
            GameState.zoomScale = 1.0F;
        }

        Engine.graphics.drawImage(image, sx, sy, depth, 1.0F, 1.0F, 1.0F, 1.0F, GameState.zoomScale, GameState.zoomScale, 0.0F, false, false);
    }

    /**
     * draw() reads phase once per frame at its switch, so a change made during a frame takes
     * effect on the next one.
     */
    public static final void setPhase(int newPhase) {
        GameScreen.phase = newPhase;
    }

    /**
     * Acts on a pause-panel button after its press. 0 closes the panel; 1 and 2 close it and go to
     * phase 6, which starts the level again, or phase 4, level select. 3 and 4 flip sound or music
     * and leave the panel open. 5 closes it and opens the popup. The saved flags change here, but
     * this method does not call SaveData.save.
     */
    private static void handlePauseOption(int option, float delta) {
        switch (option) {
            case 0:
                GameState.panelOpen = 0;
                GameState.uiFlag = 1;
                Ads.hide();
                GameState.busyFlag = 0;
                break;
            case 1:
                setPhase(6);
                GameState.panelOpen = 0;
                GameState.uiFlag = 1;
                if (GameState.gameMode != 0) {
                    // Outside mode 0 the score is settled through updateScore(0) before leaving
                    // the level.
                    BubbleBehavior.updateScore(0);
                }

                Ads.hide();
                GameState.busyFlag = 0;
                break;
            case 2:
                setPhase(4);
                GameState.panelOpen = 0;
                GameState.uiFlag = 1;
                if (GameState.gameMode != 0) {
                    BubbleBehavior.updateScore(0);
                }

                Ads.hide();
                GameState.busyFlag = 0;
                break;
            case 3:
                // Toggling sound also switches the engine's audio, so the change applies at once.
                if (GameState.soundOn) {
                    GameState.soundOn = false;
                } else if (!GameState.soundOn) {
                    GameState.soundOn = true;
                }

                SaveData.soundEnabled = GameState.soundOn;
                if (GameState.soundOn) {
                    Engine.audio.setEnabled(true);
                } else {
                    Engine.audio.setEnabled(false);
                }

                GameState.busyFlag = 0;
                break;
            case 4:
                GameState.busyFlag = 0;
                if (GameState.musicOn) {
                    GameState.musicOn = false;
                } else if (!GameState.musicOn) {
                    GameState.musicOn = true;
                }

                SaveData.musicEnabled = GameState.musicOn;
                // Music on restarts the background music; music off calls stopSounds.
                if (GameState.musicOn) {
                    SoundManager.playBackgroundMusic();
                    break;
                }
                SoundManager.stopSounds();
                break;
            case 5:
                // busyFlag 1 blocks onTouch until updateHelpPopup's slide-in clears it.
                GameState.busyFlag = 1;
                GameState.panelOpen = 0;
                GameState.uiFlag = 1;
                GameState.popupState = 1;
                break;
            default:
                break;
        }

    }

    /**
     * Settles a shot that reached the top lane into the column whose 46-px band, from x-23 up to
     * x+23, contains the shot's x. The column number doubles as the cell index
     * because the top lane holds cells 0-9.
     */
    private static void placeInTopLane(int x, float y, int index) {
        int column = 0;
        int columnX = 0;

        for (; column <= 9; ++column) {
            columnX = BubbleBehavior.columnXs[column];
            if (x >= columnX - 23 && x < columnX + 23) {
                break;
            }
        }

        sprites[index].cellIndex = column;
        GameState.launchPhase = 1;
        GameState.landX = columnX;
        // landY here is the unscrolled top-lane y, the same form updateFlight stores; settleShot
        // adds scrollY back.
        GameState.landY = BubbleBehavior.slotYs[0];
        if (x >= columnX) {
            GameState.movingRight = 1;
        } else {
            GameState.movingRight = 0;
        }

    }

    /**
     * Hit-tests the popup's close button at (395,175). updateHelpPopup draws it there when
     * slideProgress is 1: 237 + 158 and 378 - 203. The tap counts only when popupState equals
     * popupIndex.
     */
    private void handlePopupTap(MotionEvent event, int popupIndex) {
        if (GameState.popupState == popupIndex && event.getAction() == MotionEvent.ACTION_DOWN && GameState.selectedButton == 0) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            if (Engine.graphics.hitTest(touchX - 8, touchY - 8, touchX + 8, touchY + 8, 455, 395, 175)) {
                GameState.selectedButton = 1;
                SoundManager.queueSound(3);
            }
        }

    }

    /**
     * Spawns a short effect sprite at a bubble in the first free slot below spriteCount; flags 33
     * selects flyerFrames[1] and any other value flyerFrames[0]. With no free slot nothing is
     * spawned.
     */
    private static void spawnFlyer(float startX, float startY, int flags) {
        int spriteIdx = 0;

        while (spriteIdx < GameState.spriteCount) {
            if (!sprites[spriteIdx].active) {
                sprites[spriteIdx].spawn(startX, startY, 0.0F);
                if (flags == 33) {
                    sprites[spriteIdx].setImageTable(BubbleBehavior.flyerFrames[1]);
                } else {
                    sprites[spriteIdx].setImageTable(BubbleBehavior.flyerFrames[0]);
                }

                sprites[spriteIdx].setFrameData(BubbleBehavior.stillFrameData);
                sprites[spriteIdx].setUpdateListener(new BubbleBehavior(sprites[spriteIdx]));
                sprites[spriteIdx].depth = 4;
                sprites[spriteIdx].spriteIndex = spriteIdx;
                sprites[spriteIdx].setAnimation(18, 0);
                sprites[spriteIdx].visibleFlag = 1;
                break;
            }

            ++spriteIdx;
        }

    }

    /**
     * Turns recorded touches into aiming or firing while no shot is in flight. A press in the
     * strip y > 580, x 162-388 arms the drag flags instead of aiming; elsewhere presses and moves
     * aim the bubble in slot. A release outside the strip fires. Touch flags are cleared on every
     * call, so each touch is used once.
     */
    public static void handleAim(int slot) {
        if (GameState.shooting == 0) {
            if (GameState.touchDown == 1 || GameState.touchMoved == 1) {
                if (GameState.touchY > 580 && GameState.touchX >= 162 && GameState.touchX <= 388) {
                    if (GameState.touchY >= 580 && GameState.touchDown == 1 && GameState.nextBubbleMoving == 0 && GameState.animBusyB == 0) {
                        GameState.dragLaunch = 1;
                        GameState.dragReady = 1;
                        GameState.dragCommitted = 1;
                        SoundManager.queueSound(12);
                        GameState.idleMeter = 0.0F;
                        // hintUses is counted at most three times (values 0-2 pass the test), and
                        // only once per level because of hintCounted. Level 0 never counts.
                        if (GameState.level >= 1 && SaveData.hintUses <= 2 && GameState.hintCounted == 0) {
                            SaveData.hintUses++;
                            GameState.hintCounted = 1;
                        } else {
                            GameState.hintCounted = 1;
                        }
                    }

                    clearTouch();
                } else {
                    BubbleBehavior.aimAtTarget(0, GameState.touchX, GameState.touchY, slot);
                }
            }

            // The release test uses 584 rather than 580, so a release at y 581-584 inside the
            // strip's x range still fires.
            if (GameState.touchUp == 1 && (GameState.touchY <= 584 || GameState.touchX < 162 || GameState.touchX > 388)) {
                // shooting 1 is the state updateFlight and updatePiercingShot wait for.
                GameState.shooting = 1;
                sprites[slot].activeFlag = 0;
                sprites[slot].drawOffsetY = 0.0F;
                BubbleBehavior.aimAtTarget(0, GameState.touchX, GameState.touchY, slot);
            }

            clearTouch();
        } else {
            clearTouch();
        }

    }

    /**
     * Applies special reactions around the landed cell after popGroupAt: type-32 neighbours take
     * the shot's colour, neighbours with lock value 1 unlock and spread their colour, type 27
     * starts a push-down, and type 31 flies off and drops every other bubble.
     */
    private static void processCellEffects(int cell, int shot) {
        for (int i = 0; i <= 5; ++i) {
            int index = cell + neighborOffsets[i];
            if (index >= 0 && crossesWall(index, cell) != 1) {
                int cellValue = GameState.cells[index];
                if ((cellValue & 0xff0) >> 4 == 32) {
                    // When the shot was type 28 or 29, removeSpecials has already emptied the
                    // landed cell, so the type reads 0 and nothing is recoloured.
                    int type = (GameState.cells[cell] & 0xff0) >> 4;
                    if (type >= 1 && type <= 7) {
                        int idx = (GameState.cells[index] & 0xfff000) >> 12;
                        sprites[idx].bubbleType = type;
                        // Rebuilt as a resting cell with no lock value, keeping the same sprite
                        // index.
                        GameState.cells[index] = (idx << 12) + (sprites[idx].bubbleType << 4) + 1;
                        spawnFlyer(sprites[idx].x, sprites[idx].y, 32);
                        if (SaveData.skinIndex == 0) {
                            sprites[idx].setImageTable(BubbleBehavior.bubbleFrames[sprites[idx].bubbleType]);
                        } else {
                            sprites[idx].setImageTable(BubbleBehavior.bubbleFramesAlt[sprites[idx].bubbleType]);
                        }
                    }
                } else if ((0xf000000 & cellValue) >> 24 == 1) {
                    for (int j = 0; j <= 5; ++j) {
                        int adjacent = neighborOffsets[j] + index;
                        if (adjacent >= 0 && (GameState.cells[adjacent] & 0xf) == 1 && crossesWall(adjacent, index) != 1) {
                            GameState.cells[index] &= 0xffffff;
                            int host = (GameState.cells[index] & 0xfff000) >> 12;
                            int value = (GameState.cells[adjacent] & 0xfff000) >> 12;
                            // Only plain colours below 8 are recoloured, and hitFrom keeps the
                            // neighbour's old colour.
                            if (sprites[value].bubbleType != sprites[host].bubbleType && sprites[value].bubbleType < 8) {
                                sprites[value].hitFrom = sprites[value].bubbleType;
                                sprites[value].boundsScale = 1.0F;
                                sprites[value].scaleX = 0.96F;
                                sprites[value].scaleY = 0.96F;
                                sprites[value].bubbleType = sprites[host].bubbleType;
                                GameState.cells[adjacent] = (sprites[value].bubbleType << 4) + (value << 12) + 1;
                                int source = (GameState.cells[index] & 0xfff000) >> 12;
                                spawnFlyer(sprites[source].x, sprites[source].y, 1);
                            }
                        }
                    }
                } else if ((cellValue & 0xff0) >> 4 == 27) {
                    int idx = (GameState.cells[index] & 0xfff000) >> 12;
                    sprites[idx].setAnimation(7, 0);
                    GameState.cells[index] = 0;
                    // pushStep 1 starts updatePushDown's run on the next play frame.
                    GameState.pushStep = 1;
                } else if ((cellValue & 0xff0) >> 4 == 31) {
                    int idx = (GameState.cells[index] & 0xfff000) >> 12;
                    sprites[idx].setAnimation(12, 0);
                    sprites[idx].scaleX = 0.1F;
                    sprites[idx].scaleY = 0.1F;
                    float startX = sprites[idx].x;
                    float startY = sprites[idx].y;
                    sprites[idx].startX = startX;
                    sprites[idx].startY = startY;
                    // Fly-off parameters come from the bubble's start point. Example: a start at
                    // (100, 100) gives endX (160 - 100) * 1.25 = 75, endY 1.25 * 140 = 175 and
                    // startZ π / 140.
                    sprites[idx].startZ = (float) (Math.PI / (240.0F - startY));
                    sprites[idx].endY = 1.25F * (240.0F - startY);
                    sprites[idx].endX = (160.0F - startX) * 1.25F;
                    sprites[idx].endZ = 0.0F;
                    sprites[idx].activeFlag = 0;
                    sprites[idx].drawOffsetZ = 0.0F;
                    // loopCount and repeatCount flag a start right of x 160 or below y 240.
                    if (startX > 160.0F) {
                        sprites[idx].loopCount = 1;
                    }

                    if (startY > 240.0F) {
                        sprites[idx].repeatCount = 1;
                    }

                    SoundManager.queueSound(6);
                    GameState.cells[index] = 0;
                    // roundState 1 is the cleared state that checkLevelComplete waits on.
                    if (GameState.roundState == 0) {
                        GameState.roundState = 1;
                    }

                    dropAllOthers(idx);
                    spawnFlyer(sprites[idx].x, sprites[idx].y, 1);
                }
            }
        }

    }

    /**
     * Recolours type-33 neighbours of the cell to colour color and rebuilds each of their cells
     * as resting with no lock bit. popGroupAt passes the match colour, which is 0 when only
     * wildcards joined the match.
     */
    private static void convertNeighbors(int cell, int sprite, int color) {
        for (int i = 0; i <= 5; ++i) {
            int index = neighborOffsets[i] + cell;
            // After the first conversion the cell's type is color rather than 33, so a bubble
            // touching several popped ones is converted only once.
            if (index >= 0 && crossesWall(index, cell) != 1 && (GameState.cells[index] & 0xff0) >> 4 == 33) {
                int owner = (GameState.cells[index] & 0xfff000) >> 12;
                sprites[owner].bubbleType = color;
                GameState.cells[index] = (owner << 12) + (color << 4) + 1;
                int idx = (GameState.cells[index] & 0xfff000) >> 12;
                spawnFlyer(sprites[idx].x, sprites[idx].y, 33);
                SoundManager.queueSound(2);
                if (SaveData.skinIndex == 0) {
                    sprites[idx].setImageTable(BubbleBehavior.bubbleFrames[sprites[idx].bubbleType]);
                } else {
                    sprites[idx].setImageTable(BubbleBehavior.bubbleFramesAlt[sprites[idx].bubbleType]);
                }
            }
        }

    }

    /**
     * uiFlag is reset for each event and set when this touch opens the panel, so onTouch does not
     * also treat the touch as aiming. With the panel closed, only the pause icon at (443,0)
     * responds; with it open, the six pauseButtonPositions buttons respond.
     */
    private void handlePauseTouch(MotionEvent event) {
        GameState.uiFlag = 0;
        if (GameState.panelOpen == 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                // hitTest gets a 16 px square centred on the touch, the image id and the point
                // where that image is drawn; every tap handler in this file uses the same form.
                if (Engine.graphics.hitTest(touchX - 8, touchY - 8, touchX + 8, touchY + 8, buttonIds[GameState.bgIndex][5], 443, 0)) {
                    Ads.show();
                    // drawPausePanel slides the panel in starting from 0.01.
                    GameState.slideProgress = 0.01F;
                    GameState.panelOpen = 1;
                    GameState.uiFlag = 1;
                    SoundManager.queueSound(3);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            // Buttons are tested in index order and the first hit wins.
            for (int touchIndex = 0; touchIndex <= 5; ++touchIndex) {
                int touchAreaX = pauseButtonPositions[touchIndex][0];
                int touchAreaY = pauseButtonPositions[touchIndex][1];
                int buttonSprite = pauseButtonImages[touchIndex];
                if (Engine.graphics.hitTest(touchX - 8, touchY - 8, touchX + 8, 8 + touchY, buttonSprite, touchAreaX, touchAreaY)) {
                    GameState.selectedButton = touchIndex + 1;
                    SoundManager.queueSound(3);
                    return;
                }
            }
        }

    }

    /**
     * Opens MoreGamesPanel with the given number when an Activity is available; openLevelSelect
     * passes 1, 2 or 3 as each achievement unlocks.
     */
    public static void openMoreGames(int game) {
        if (Engine.context != null) {
            MoreGamesPanel.open(game);
        }

    }

    /**
     * Clears type-28 and type-29 bubbles next to the landing cell src, then the shot itself if it
     * is one of those types. A type-28 bubble switches to holdFrames[0] and keeps its x in
     * boundsScale. shakeFrame 1 starts the shake in updateSway.
     */
    private static void removeSpecials(int src, int slot) {
        for (int n = 0; n <= 5; ++n) {
            int idx = neighborOffsets[n] + src;
            if (idx >= 0 && crossesWall(idx, src) != 1) {
                int v = GameState.cells[idx];
                if ((v & 0xff0) >> 4 == 28) {
                    int idx2 = (GameState.cells[idx] & 0xfff000) >> 12;
                    sprites[idx2].setImageTable(BubbleBehavior.holdFrames[0]);
                    sprites[idx2].boundsScale = sprites[idx2].x;
                    sprites[idx2].setAnimation(8, 0);
                    GameState.cells[idx] = 0;
                    if (GameState.specialSeen == 0) {
                        GameState.specialSeen = 1;
                    }
                } else if ((v & 0xff0) >> 4 == 29) {
                    int idx2 = (GameState.cells[idx] & 0xfff000) >> 12;
                    sprites[idx2].setAnimation(9, 0);
                    GameState.cells[idx] = 0;
                    sprites[idx2].boundsLeft = 0;
                }
            }
        }

        // Only a shot of type 28 or 29 starts the shake; clearing neighbours alone does not. The
        // shot's cell is emptied as well, so popGroupAt then reads type 0 at that cell.
        if (sprites[slot].bubbleType == 29) {
            sprites[slot].setAnimation(9, 0);
            GameState.cells[sprites[slot].cellIndex] = 0;
            sprites[slot].boundsLeft = 0;
            GameState.shakeFrame = 1.0F;
        }

        if (sprites[slot].bubbleType == 28) {
            GameState.cells[sprites[slot].cellIndex] = 0;
            sprites[slot].boundsLeft = 0;
            GameState.shakeFrame = 1.0F;
            sprites[slot].setImageTable(BubbleBehavior.holdFrames[0]);
            sprites[slot].boundsScale = sprites[slot].x;
            sprites[slot].setAnimation(8, 0);
            if (GameState.specialSeen == 0) {
                GameState.specialSeen = 1;
            }
        }

    }

    /**
     * Close button of the challenge panel at (395,246), where updateGoalPanel places it at full
     * slide: 378 - 132 = 246.
     */
    private void handleCloseTap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && GameState.selectedButton == 0) {
            int px = (int) event.getX();
            int py = (int) event.getY();
            if (Engine.graphics.hitTest(px - 8, py - 8, px + 8, py + 8, 455, 395, 246)) {
                GameState.selectedButton = 1;
                SoundManager.queueSound(3);
            }
        }

    }

    // Marks every bubble still linked to the top rows, then drops the unlinked ones.
    static void regroupBubbles() {
        int cellIndex = 0;
        // Queue of cell numbers for the link walk, then reused as the list of sprite indices to
        // drop.
        int[] chain = new int[GameState.spriteCount];
        float[] staggers = new float[GameState.spriteCount];

        for (int j = 0; j < GameState.spriteCount; ++j) {
            chain[j] = 65535;
        }

        int temp = 0;

        // Seed: every resting cell of the top lane, cells 0-9, is marked linked (state 4) and
        // queued.
        for (int top = 0; top <= 9; ++top) {
            if ((GameState.cells[top] & 0xf) == 1) {
                GameState.cells[top] += 3;
                chain[temp] = top;
                ++temp;
            }
        }

        int visited = 0;

        for (int neighborIndex = 0; visited < GameState.spriteCount && chain[neighborIndex] != 65535; ++neighborIndex, ++visited) {
            for (int dir = 0; dir <= 5; ++dir) {
                int neighborCell = chain[neighborIndex] + neighborOffsets[dir];
                if (neighborCell >= 0) {
                    int cellType = GameState.cells[neighborCell];
                    // Type 34 bubbles cannot carry the link; clusterBubbles decides them
                    // separately after this walk.
                    if ((cellType & 0xf) == 1 && (cellType & 0xff0) >> 4 != 34
                            && crossesWall(neighborCell, chain[neighborIndex]) != 1) {
                        cellType += 3;
                        GameState.cells[neighborCell] = cellType;
                        chain[temp] = neighborCell;
                        ++temp;
                    }
                }
            }
        }

        // The queue is cleared to hold sprite indices for the drops below.
        for (int j = 0; j < GameState.spriteCount; ++j) {
            chain[j] = 65535;
        }

        clusterBubbles();
        int groupCount = 0;

        // Every cell still in state 1 is unlinked and falls. Its cell becomes 3, a falling marker
        // with no sprite index, and its sprite gets animation 3.
        for (int j = 0; j < GameState.spriteCount; ++j) {
            if ((GameState.cells[j] & 0xf) == 1) {
                int idx = (GameState.cells[j] & 0xfff000) >> 12;
                sprites[idx].activeFlag = 0;
                sprites[idx].setAnimation(3, 12288);
                // drawOffsetZ steps by 5 for the first seven drops (1, 6, ... 31) and by 2 after
                // that (33, 35, ...); chainOrder stops at 10.
                if (groupCount <= 6) {
                    sprites[idx].drawOffsetZ = groupCount * 5 + 1;
                } else {
                    sprites[idx].drawOffsetZ = (groupCount - 6) * 2 + 31;
                }

                int delay = groupCount >= 10 ? 10 : groupCount;
                sprites[idx].chainOrder = delay;
                GameState.cells[sprites[idx].cellIndex] = 3;
                chain[groupCount] = idx;
                staggers[groupCount] = sprites[idx].drawOffsetZ;
                ++groupCount;
            }
        }

        // Reverses the drawOffsetZ values, so the first-found, lowest-numbered cell gets the
        // largest: three drops with 1, 6 and 11 end with 11, 6 and 1.
        if (groupCount >= 1) {
            int spriteIndex = 0;
            while (spriteIndex < GameState.spriteCount) {
                sprites[chain[spriteIndex]].drawOffsetZ = staggers[groupCount - 1 - spriteIndex];
                if (++spriteIndex >= groupCount) {
                    break;
                }
            }
            // The loop leaves spriteIndex one past the last drop; stepping back gives the last
            // dropped sprite, which alone stores groupSize.
            spriteIndex--;
            sprites[chain[spriteIndex]].groupSize = groupCount;
        }

        // Linked cells go back from state 4 to 1, so later scans see them as resting.
        for (; cellIndex < GameState.spriteCount; ++cellIndex) {
            if ((GameState.cells[cellIndex] & 0xf) == 4) {
                GameState.cells[cellIndex] -= 3;
            }
        }

    }

    // Pops the group of matching colours around the landed cell; type 8 tries every colour.
    private static void popGroupAt(int index) {
        int popped = 0;
        int[] chain = new int[GameState.spriteCount];
        for (int k = 0; k < GameState.spriteCount; ++k) {
            chain[k] = 65535;
        }
        // A type-8 shot is a wildcard and tries colours 1-7 in turn; any other type tries only its
        // own colour.
        int type = (GameState.cells[index] & 0xff0) >> 4;
        int owner = (GameState.cells[index] & 0xfff000) >> 12;
        chain[0] = index;
        int original = GameState.cells[index];
        // State 1 becomes 2 to mark the cell as part of the group; members of a group that is too
        // small are decremented back.
        GameState.cells[index]++;
        int count = 1;
        int color = type == 8 ? 1 : type;
        int matchedColor = 0;
        int matched = 0;
        while (color <= 7) {
            for (int k = 0; k < GameState.spriteCount && chain[k] != 65535; ++k) {
                for (int dir = 0; dir <= 5; ++dir) {
                    int neighborCell = chain[k] + neighborOffsets[dir];
                    if (neighborCell >= 0) {
                        int cellValue = GameState.cells[neighborCell];
                        if ((cellValue & 0xf) == 1) {
                            int neighborType = (cellValue & 0xff0) >> 4;
                            int idx = (0xfff000 & cellValue) >> 12;
                            // Sprites with visibleFlag 0, which placeBubblesInLanes sets off
                            // screen, never take part.
                            if (sprites[idx].visibleFlag != 0) {
                                // Types 9 and 10 right beside the shot pop whatever the colour and
                                // request a regroup, without joining the group.
                                if (k == 0 && (neighborType == 9 || neighborType == 10)) {
                                    if (crossesWall(neighborCell, chain[k]) != 1) {
                                        GameState.cells[neighborCell]++;
                                        sprites[idx].drawOffsetZ = 1.0F;
                                        sprites[idx].setAnimation(2, 0);
                                        GameState.regroupNeeded = 1;
                                    }
                                } else {
                                    // A neighbour joins on the round's colour or on type 8, when
                                    // its lock value is not 1 and the step does not wrap across a
                                    // wall.
                                    int locked = (GameState.cells[neighborCell] & 0xf000000) >> 24;
                                    if ((color == neighborType || neighborType == 8) && locked != 1
                                            && crossesWall(neighborCell, chain[k]) != 1) {
                                        cellValue++;
                                        GameState.cells[neighborCell] = cellValue;
                                        chain[count] = neighborCell;
                                        ++count;
                                        if (matchedColor == 0 && neighborType != 8) {
                                            matchedColor = color;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Three or more cells, the shot included, pop. drawOffsetZ steps by 3 up to index 6 (1
            // to 19), then by 2 from 22.
            if (count >= 3) {
                for (int k = 0; k < count; ++k) {
                    int idx = (GameState.cells[chain[k]] & 0xfff000) >> 12;
                    sprites[idx].setAnimation(2, 0);
                    if (k <= 6) {
                        sprites[idx].drawOffsetZ = k * 3 + 1;
                    } else {
                        sprites[idx].drawOffsetZ = (k - 6) * 2 + 20;
                    }
                    // A type-8 member takes the group's colour, which comes from the first joiner
                    // that is not a wildcard.
                    if (sprites[idx].bubbleType == 8 && sprites[idx].matchColor == 0) {
                        sprites[idx].matchColor = matchedColor;
                    }
                    // A wildcard shot keeps counting chainOrder across colour rounds through
                    // popped; otherwise each member gets its group index.
                    if (type == 8) {
                        sprites[idx].chainOrder = popped;
                    } else {
                        sprites[idx].chainOrder = k;
                    }
                    ++popped;
                    convertNeighbors(sprites[idx].cellIndex, idx, matchedColor);
                }
                matched = 1;
            } else {
                // Too small: every member, the shot included, goes back to state 1 and the colour
                // found is dropped.
                for (int k = 0; k < count; ++k) {
                    GameState.cells[chain[k]]--;
                }
                matchedColor = 0;
            }
            if (type != 8) {
                break;
            }
            // Next colour round: the queue restarts at the shot, re-marked original + 1. Cells
            // popped in an earlier round stay in state 2 and cannot join again.
            for (int k = 0; k < GameState.spriteCount; ++k) {
                chain[k] = 65535;
            }
            chain[0] = index;
            GameState.cells[index] = original + 1;
            ++color;
            count = 1;
        }
        if (matched == 1) {
            GameState.comboCount++;
            if (GameState.comboCount >= 2) {
                // The combo count is shown on the shot's sprite from the second match in a row.
                sprites[owner].comboShown = GameState.comboCount;
            }
            GameState.regroupNeeded = 1;
            GameState.bounceTicks = 1;
        } else {
            GameState.comboCount = 0;
        }
        // Set on every landing, so a float check follows even when nothing matched.
        GameState.regroupNeeded = 1;
        // Each colour round ends by re-marking the landed cell original + 1, so a wildcard with no
        // match is still marked after round 7; this returns it to its original value.
        if (type == 8 && matched == 0) {
            GameState.cells[index] = original;
        }
    }

    /**
     * Result screen. With roundState 3 or more, one of three buttons can be picked. With
     * roundState 2, a press sets tallyValue to scoreCap.
     */
    private static void handleResultTap(MotionEvent event) {
        if (GameState.roundState >= 3 && GameState.selectedButton == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            for (int i = 0; i <= 2; ++i) {
                int tempX = BubbleBehavior.resultButtonPositions[i][0];
                int tempY = BubbleBehavior.resultButtonPositions[i][1];
                int tempImg = BubbleBehavior.resultButtonImages[i];
                if (Engine.graphics.hitTest(x - 8, y - 8, x + 8, 8 + y, tempImg, tempX, tempY)) {
                    GameState.selectedButton = i + 1;
                    SoundManager.queueSound(3);
                    break;
                }
            }
        }

        if (GameState.roundState == 2 && event.getAction() == MotionEvent.ACTION_DOWN) {
            GameState.tallyValue = GameState.scoreCap;
        }

    }

    /**
     * Deactivates every active sprite in all 700 slots, including the projectile and banner
     * ranges.
     */
    public static void clearSprites() {
        for (int n = 0; n < 700; ++n) {
            if (sprites[n].active) {
                sprites[n].deactivate();
            }
        }

    }

    /**
     * Uses the 650-697 range. bubbleType here holds the owner sprite's index rather than a colour.
     */
    private static void spawnProjectile(int slot) {
        int n = 650;

        while (n < 698) {
            if (!sprites[n].active) {
                sprites[n].spawn(160.0F, 240.0F, 0.0F);
                sprites[n].setImageTable(BubbleBehavior.projectileFrames[0]);
                sprites[n].setFrameData(BubbleBehavior.stillFrameData);
                sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
                sprites[n].depth = 2;
                sprites[n].spriteIndex = n;
                sprites[n].visibleFlag = sprites[slot].visibleFlag;
                sprites[n].drawOffsetX = sprites[slot].drawOffsetX;
                sprites[n].drawOffsetY = sprites[slot].drawOffsetX;
                sprites[n].bubbleType = slot;
                sprites[n].setAnimation(6, 0);
                break;
            }

            ++n;
        }

    }

    private static void handleGameOverTap(MotionEvent event) {
        // Buttons answer only once gameOver is 2 or more; checkGameOver itself only sets 1.
        if (GameState.gameOver >= 2 && GameState.selectedButton == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            for (int i = 0; i <= 1; ++i) {
                int tempX = BubbleBehavior.gameOverButtonPositions[i][0];
                int tempY = BubbleBehavior.gameOverButtonPositions[i][1];
                int tempImg = BubbleBehavior.gameOverButtonImages[i];
                if (Engine.graphics.hitTest(x - 8, y - 8, x + 8, 8 + y, tempImg, tempX, tempY)) {
                    GameState.selectedButton = i + 1;
                    SoundManager.queueSound(3);
                    return;
                }
            }
        }

    }

    /**
     * Clears the tally and press state; called before the result and game-over panels and after
     * menu commands.
     */
    static void resetSelection() {
        GameState.tallyTimer = 0.0F;
        GameState.tallyValue = 0;
        GameState.tallyCount = 0;
        GameState.selectedButton = 0;
        GameState.pressTimer = 0.0F;
    }

    /**
     * Drops every active sprite 0-649 in animation 0 or 1 except index: animation 3, chainOrder 0,
     * and its cell set to the falling marker 3.
     */
    private static void dropAllOthers(int index) {
        for (int i = 0; i < 650; ++i) {
            if (i != index && (sprites[i].active && sprites[i].animIndex == 1 || sprites[i].animIndex == 0 && sprites[i].active)) {
                sprites[i].setAnimation(3, 12288);
                sprites[i].chainOrder = 0;
                GameState.cells[sprites[i].cellIndex] = 3;
            }
        }

    }

    /**
     * Active under uiMode 6. A press sets popupState 1 and fadeState 0, which updatePopup turns
     * into the move to popupTarget.
     */
    private static void handleStartTap(MotionEvent event) {
        if (GameState.popupState == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            GameState.popupState = 1;
            SoundManager.queueSound(3);
            GameState.fadeState = 0;
        }

    }

    /**
     * Consumes recorded touches so that one event drives one action.
     */
    public static void clearTouch() {
        GameState.touchDown = 0;
        GameState.touchMoved = 0;
        GameState.touchUp = 0;
    }

    /**
     * Board-menu buttons, indexed by selectedButton - 1. 0 starts mode 0 from the pack's saved
     * level and goes through the pack screen (phase 12). 2 opens the store page. 3 and 4 toggle
     * sound and music. 5 opens the popup and 6 the pause menu.
     */
    private static void handleMenuCommand(int command) {
        switch (command) {
            case 0:
                if (GameState.packIndex == 0) {
                    // pendingLevel takes the pack's saved level; a packIndex outside 0-3 leaves it
                    // as it was.
                    GameState.pendingLevel = SaveData.pack0Level;
                }

                if (GameState.packIndex == 1) {
                    GameState.pendingLevel = SaveData.pack1Level;
                }

                if (GameState.packIndex == 2) {
                    GameState.pendingLevel = SaveData.pack2Level;
                }

                if (GameState.packIndex == 3) {
                    GameState.pendingLevel = SaveData.pack3Level;
                }

                GameState.gameMode = 0;
                setPhase(12);
                GameState.introPhase = 0;
                MoreGamesPanel.setVisible(false);
                break;
            case 2:
                openMarket();
                resetSelection();
                MoreGamesPanel.setVisible(false);
                break;
            case 3:
                if (GameState.soundOn) {
                    GameState.soundOn = false;
                } else if (!GameState.soundOn) {
                    GameState.soundOn = true;
                }

                SaveData.soundEnabled = GameState.soundOn;
                if (GameState.soundOn) {
                    Engine.audio.setEnabled(true);
                } else {
                    Engine.audio.setEnabled(false);
                }

                MoreGamesPanel.setVisible(false);
                MoreGamesPanel.setButtonVisible(false);
                break;
            case 4:
                if (GameState.musicOn) {
                    GameState.musicOn = false;
                } else if (!GameState.musicOn) {
                    GameState.musicOn = true;
                }

                SaveData.musicEnabled = GameState.musicOn;
                if (GameState.musicOn) {
                    SoundManager.playBackgroundMusic();
                } else {
                    SoundManager.stopSounds();
                }

                MoreGamesPanel.setVisible(false);
                MoreGamesPanel.setButtonVisible(false);
                break;
            case 5:
                GameState.selectedButton = 0;
                GameState.pressTimer = 0.0F;
                GameState.popupState = 1;
                MoreGamesPanel.setVisible(false);
                MoreGamesPanel.setButtonVisible(false);
                break;
            case 6:
                GameState.selectedButton = 0;
                GameState.pressTimer = 0.0F;
                GameState.pauseMenu = 1;
                MoreGamesPanel.setVisible(false);
                MoreGamesPanel.setButtonVisible(false);
                break;
            default:
                break;
        }

    }

    /**
     * A press on one of the three offer buttons sets selectedButton to its index + 1;
     * updateBonusOffer then runs the press and calls chooseBonusOffer.
     */
    private static void handleBonusOfferTap(MotionEvent event) {
        if (GameState.selectedButton == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            for (int i = 0; i <= 2; ++i) {
                int tempX = buttonPositions[i][0];
                int tempY = buttonPositions[i][1];
                int tempImg = buttonImages[i];
                if (Engine.graphics.hitTest(x - 8, y - 8, x + 8, 8 + y, tempImg, tempX, tempY)) {
                    GameState.selectedButton = i + 1;
                    SoundManager.queueSound(3);
                    return;
                }
            }
        }

    }

    /**
     * Builds colorPool from the distinct plain colours (1-7) on resting cells whose lock value is
     * not 1, in first-seen order. poolCount is stored as the distinct count minus one. With no
     * such colour, the pool is just colour 1 and poolCount 0. Entries past the count keep their
     * old values.
     */
    public static void collectColors() {
        int i = 0;
        int[] collected = new int[7];
        for (int k = 0; k < 7; ++k) {
            collected[k] = 0;
        }

        int idx = 0;

        for (int n = 0; n < GameState.spriteCount; ++n) {
            if ((GameState.cells[n] & 0xf) == 1) {
                int spriteType = (GameState.cells[n] & 0xff0) >> 4;
                if (spriteType >= 1 && spriteType <= 7 && (GameState.cells[n] & 0xf000000) >> 24 != 1) {
                    collected[idx] = spriteType;
                    if (++idx >= 2) {
                        // Compares the new entry with each earlier one and removes it on a match.
                        // Example: cells with 3, 3, 5, 2, 5 leave 3, 5, 2 and poolCount 2.
                        for (int k = idx - 1; k > 0; --k) {
                            if (collected[idx - 1] == collected[k - 1]) {
                                --idx;
                                collected[idx] = 0;
                                break;
                            }
                        }
                    }

                    // Seven colours is the most there can be, so the scan stops there.
                    if (idx >= 7) {
                        break;
                    }
                }
            }
        }

        if (idx >= 1) {
            GameState.poolCount = idx - 1;
        } else {
            GameState.poolCount = 0;
            collected[0] = 1;
            idx = 1;
        }

        for (; i < idx; ++i) {
            GameState.colorPool[i] = collected[i];
        }

    }

    /**
     * Level-select results by button. 0 starts pendingLevel through phase 6 and saves it as the
     * pack's last choice. 1 saves it and returns to the pack screen (phase 12). 2 spends 50 coins to
     * unlock one more level. 3 starts holdTimer. Mode 0 stores values per packIndex, mode 1 per
     * multiPack.
     */
    private static void applyLevelChoice(int result) {
        switch (result) {
            case 0:
                setPhase(6);
                // level is taken from pendingLevel here, before phase 6's startLevel reads it.
                GameState.level = GameState.pendingLevel;
                if (GameState.gameMode == 0) {
                    if (GameState.packIndex == 0) {
                        SaveData.pack0Level = GameState.pendingLevel;
                    }

                    if (GameState.packIndex == 1) {
                        SaveData.pack1Level = GameState.pendingLevel;
                    }

                    if (GameState.packIndex == 2) {
                        SaveData.pack2Level = GameState.pendingLevel;
                    }

                    if (GameState.packIndex == 3) {
                        SaveData.pack3Level = GameState.pendingLevel;
                    }
                    break;
                }
                if (GameState.multiPack == 0) {
                    SaveData.multiPack0Level = GameState.pendingLevel;
                }

                if (GameState.multiPack == 1) {
                    SaveData.multiPack1Level = GameState.pendingLevel;
                }
                break;
            case 1:
                if (GameState.gameMode == 0) {
                    setPhase(12);
                    if (GameState.packIndex == 0) {
                        SaveData.pack0Level = GameState.pendingLevel;
                    }

                    if (GameState.packIndex == 1) {
                        SaveData.pack1Level = GameState.pendingLevel;
                    }

                    if (GameState.packIndex == 2) {
                        SaveData.pack2Level = GameState.pendingLevel;
                    }

                    if (GameState.packIndex == 3) {
                        SaveData.pack3Level = GameState.pendingLevel;
                    }
                    break;
                }
                setPhase(12);
                if (GameState.multiPack == 0) {
                    SaveData.multiPack0Level = GameState.pendingLevel;
                }

                if (GameState.multiPack == 1) {
                    SaveData.multiPack1Level = GameState.pendingLevel;
                }
                break;
            case 2:
                GameState.hitFlag = 1;
                // The unlock spends 50 coins and raises unlockedLevels by one, then stores the
                // count in the current pack's field.
                SaveData.coins -= 50;
                ++GameState.unlockedLevels;
                if (GameState.gameMode == 0) {
                    if (GameState.packIndex == 0) {
                        SaveData.pack0Unlocked = GameState.unlockedLevels;
                    }

                    if (GameState.packIndex == 1) {
                        SaveData.pack1Unlocked = GameState.unlockedLevels;
                    }

                    if (GameState.packIndex == 2) {
                        SaveData.pack2Unlocked = GameState.unlockedLevels;
                    }

                    if (GameState.packIndex == 3) {
                        SaveData.pack3Unlocked = GameState.unlockedLevels;
                    }
                    break;
                }
                if (GameState.multiPack == 0) {
                    SaveData.multiPack0Unlocked = GameState.unlockedLevels;
                }

                if (GameState.multiPack == 1) {
                    SaveData.multiPack1Unlocked = GameState.unlockedLevels;
                }
                break;
            case 3:
                GameState.holdTimer = 1.0F;
                break;
            default:
                break;
        }

    }

    /**
     * Level-select touches, accepted once introPhase is 1 or more. downValue, moveValue and
     * upValue keep the y coordinate of each event.
     */
    private static void handleRawTouch(MotionEvent event) {
        if (GameState.introPhase >= 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                GameState.touchDown = 1;
                GameState.touchX = (int) event.getX();
                GameState.touchY = (int) event.getY();
                GameState.downValue = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                GameState.touchMoved = 1;
                GameState.touchX = (int) event.getX();
                GameState.touchY = (int) event.getY();
                GameState.moveValue = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                GameState.touchUp = 1;
                GameState.touchX = (int) event.getX();
                GameState.touchY = (int) event.getY();
                GameState.upValue = (int) event.getY();
            }
        }

    }

    /**
     * Opens this app's own store listing through the market: scheme.
     */
    public static void openMarket() {
        Activity activityRef = Engine.context;
        if (activityRef != null) {
            Uri uri = Uri.parse("market://details?id=" + activityRef.getApplication().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityRef.startActivity(intent);
        }
    }

    /**
     * Slides the help popup in from slideProgress 0.01 by 3.02 * delta per frame, about 0.1 at the
     * delta cap, so roughly 10 frames. A close press sets popupState 2, which slides it out again.
     */
    public static void updateHelpPopup(float delta) {
        if (GameState.popupState >= 1) {
            BubbleBehavior.drawShade(7, GameState.slideProgress);
            Engine.graphics.drawImage(454, 237.0F, 378.0F, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            if (GameState.popupState == 1) {
                if (GameState.slideProgress >= 1.0F) {
                    GameState.slideProgress = 1.0F;
                    GameState.busyFlag = 0;
                } else {
                    GameState.busyFlag = 1;
                    GameState.slideProgress = (float) (GameState.slideProgress + 1.51 * delta * 2.0);
                }
            }

            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 0) {
                Engine.graphics.drawImage(455, 237.0F + GameState.slideProgress * 158.0F, 378.0F - GameState.slideProgress * 203.0F, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            }

            // Only popupState 1 accepts a press, so a press during the slide-out has no effect.
            if (GameState.selectedButton == 1 && GameState.popupState == 1) {
                GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
                GameState.pressing = 1;
                drawPulsing(delta, 455, 7, 395.0F, 175.0F);
                GameState.busyFlag = 1;
                if ((int) GameState.pressTimer >= 30) {
                    GameState.pressing = 0;
                    GameState.popupState = 2;
                    GameState.selectedButton = 0;
                    GameState.pressTimer = 0.0F;
                    GameState.busyFlag = 0;
                    resetAnimState();
                }
            }

            if (GameState.popupState == 2) {
                GameState.slideProgress = (float) (GameState.slideProgress - 1.51 * delta * 2.0);
                if (GameState.slideProgress <= 0.01) {
                    GameState.popupState = 0;
                    // Closing leaves panelOpen 1 with slideProgress 0.01, so drawPausePanel slides
                    // the pause panel back in.
                    GameState.panelOpen = 1;
                    GameState.slideProgress = 0.01F;
                    GameState.busyFlag = 0;
                } else {
                    GameState.busyFlag = 1;
                }
            }
        }

    }

    /**
     * mode 1 is the menu overlay and always uses iconIds[0]; mode 2, play, uses the background's
     * entry. Muted passes 0 for the three arguments after depth that are otherwise 1.
     */
    private static void drawSoundIcon(int mode) {
        if (mode == 1) {
            if (!GameState.muted) {
                Engine.graphics.drawImage(iconIds[0], 0, 728, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            } else {
                Engine.graphics.drawImage(iconIds[0], 0, 728, 7, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            }
        } else if (!GameState.muted) {
            Engine.graphics.drawImage(iconIds[GameState.bgIndex], 0, 728, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Engine.graphics.drawImage(iconIds[GameState.bgIndex], 0, 728, 7, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

    }

    /**
     * Play-screen touches under uiMode 3, recorded without an introPhase check; handleAim reads
     * them from GameState.
     */
    private void handleTouchDrag(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GameState.touchDown = 1;
            GameState.touchX = (int) event.getX();
            GameState.touchY = (int) event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            GameState.touchMoved = 1;
            GameState.touchX = (int) event.getX();
            GameState.touchY = (int) event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            GameState.touchUp = 1;
            GameState.touchX = (int) event.getX();
            GameState.touchY = (int) event.getY();
        }

    }

    /**
     * Adds 0.9 * delta per frame while the round runs, capped at 600. At the delta cap each frame
     * adds about 0.03, so 600 takes about 20,000 frames. drawStatusBar shows the hint once it is
     * full, and handleAim resets it on a press in the launch strip.
     */
    public static void updateIdleMeter(float delta) {
        if (GameState.roundState == 0 && GameState.gameOver == 0) {
            GameState.idleMeter += 30.0F * delta * 2.0F * 1.5F / 100.0F;
            if (GameState.idleMeter >= 600.0F) {
                GameState.idleMeter = 600.0F;
            }
        }

    }

    /**
     * Bonus-offer choices. 0 dismisses it for this session through bonusDismissed. 1 opens the store
     * and 2 declines. Both 1 and 2 set bonusOfferAnswered to 3, which stops checkLevelComplete from
     * offering again.
     */
    private static void chooseBonusOffer(int mode) {
        switch (mode) {
            case 0:
                GameState.bonusDismissed = 1;
                GameState.bonusActive = 0;
                GameState.uiMode = 4;
                resetSelection();
                BubbleBehavior.spawnResultPanel();
                break;
            case 1:
                openMarket();
                SaveData.bonusOfferAnswered = 3;
                GameState.bonusActive = 0;
                GameState.uiMode = 4;
                resetSelection();
                BubbleBehavior.spawnResultPanel();
                break;
            case 2:
                SaveData.bonusOfferAnswered = 3;
                GameState.bonusActive = 0;
                GameState.uiMode = 4;
                resetSelection();
                BubbleBehavior.spawnResultPanel();
                break;
            default:
                break;
        }

    }

    /**
     * Pack-screen touches under uiMode 8 once introPhase is 1 or more; the three value fields keep
     * the x coordinate of each event.
     */
    private static void handleTouchSideways(MotionEvent event) {
        if (GameState.introPhase >= 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                GameState.touchDown = 1;
                GameState.touchX = (int) event.getX();
                GameState.touchY = (int) event.getY();
                GameState.downValue = (int) event.getX();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                GameState.touchMoved = 1;
                GameState.touchX = (int) event.getX();
                GameState.touchY = (int) event.getY();
                GameState.moveValue = (int) event.getX();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                GameState.touchUp = 1;
                GameState.touchX = (int) event.getX();
                GameState.touchY = (int) event.getY();
                GameState.upValue = (int) event.getX();
            }
        }

    }

    /**
     * Restores drawPulsing's start state and ends pressing, so buttons hidden during a press are
     * drawn again.
     */
    public static void resetAnimState() {
        GameState.zoomDirection = 0;
        GameState.zoomScale = 1.0F;
        GameState.pressing = 0;
    }

    /**
     * Challenge panel, using the same slide as updateHelpPopup; its close button ends at (395,246).
     * Closing sets introPhase to 2, which updatePlay needs before it handles shots.
     */
    public static void updateGoalPanel(float delta) {
        if (GameState.challengeState >= 1) {
            BubbleBehavior.drawShade(7, GameState.slideProgress);
            Engine.graphics.drawImage(587, 237.0F, 378.0F, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            if (GameState.challengeState == 1) {
                if (GameState.slideProgress >= 1.0F) {
                    GameState.slideProgress = 1.0F;
                    GameState.busyFlag = 0;
                } else {
                    GameState.busyFlag = 1;
                    GameState.slideProgress = (float) (GameState.slideProgress + 1.51 * delta * 2.0);
                }
            }

            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 0) {
                Engine.graphics.drawImage(455, 237.0F + GameState.slideProgress * 158.0F, 378.0F - GameState.slideProgress * 132.0F, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            }

            if (GameState.selectedButton == 1 && GameState.challengeState == 1) {
                GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
                GameState.pressing = 1;
                drawPulsing(delta, 455, 7, 395.0F, 246.0F);
                GameState.busyFlag = 1;
                if ((int) GameState.pressTimer >= 30) {
                    GameState.pressing = 0;
                    GameState.challengeState = 2;
                    GameState.selectedButton = 0;
                    GameState.pressTimer = 0.0F;
                    GameState.busyFlag = 0;
                    resetAnimState();
                }
            }

            if (GameState.challengeState == 2) {
                GameState.slideProgress = (float) (GameState.slideProgress - 1.51 * delta * 2.0);
                if (GameState.slideProgress <= 0.01) {
                    GameState.challengeState = 0;
                    // Unlike updateHelpPopup, closing leaves the pause panel shut.
                    GameState.panelOpen = 0;
                    GameState.slideProgress = 0.01F;
                    GameState.busyFlag = 0;
                    GameState.introPhase = 2;
                    GameState.selectedButton = 0;
                } else {
                    GameState.busyFlag = 1;
                }
            }
        }

    }

    /**
     * Pack-screen choices. 0-2 and 4 open level select for that pack at its saved level; 3 goes
     * back to the board menu. pageIndex remembers the page for spawnPackStrip. In mode 1, pack 2
     * only sets the page.
     */
    private static void selectPack(int pack) {
        switch (pack) {
            case 0:
                setPhase(4);
                GameState.introPhase = 0;
                if (GameState.gameMode == 0) {
                    GameState.packIndex = 0;
                    GameState.pendingLevel = SaveData.pack0Level;
                } else {
                    GameState.multiPack = 0;
                    GameState.pendingLevel = SaveData.multiPack0Level;
                }

                SaveData.pageIndex = 0;
                break;
            case 1:
                setPhase(4);
                GameState.introPhase = 0;
                if (GameState.gameMode == 0) {
                    GameState.packIndex = 1;
                    GameState.pendingLevel = SaveData.pack1Level;
                } else {
                    GameState.multiPack = 1;
                    GameState.pendingLevel = SaveData.multiPack1Level;
                }

                SaveData.pageIndex = 1;
                break;
            case 2:
                setPhase(4);
                GameState.introPhase = 0;
                if (GameState.gameMode == 0) {
                    GameState.packIndex = 2;
                    GameState.pendingLevel = SaveData.pack2Level;
                }

                SaveData.pageIndex = 2;
                break;
            case 3:
                setPhase(2);
                break;
            case 4:
                setPhase(4);
                GameState.introPhase = 0;
                GameState.packIndex = 3;
                GameState.pendingLevel = SaveData.pack3Level;
                SaveData.pageIndex = 3;
                break;
            default:
                break;
        }

    }

    /**
     * Board-menu touches under uiMode 1 with no introPhase check; like handleTouchSideways it
     * keeps the x coordinate.
     */
    private static void handleTouchSwipe(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GameState.touchDown = 1;
            GameState.touchX = (int) event.getX();
            GameState.touchY = (int) event.getY();
            GameState.downValue = (int) event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            GameState.touchMoved = 1;
            GameState.touchX = (int) event.getX();
            GameState.touchY = (int) event.getY();
            GameState.moveValue = (int) event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            GameState.touchUp = 1;
            GameState.touchX = (int) event.getX();
            GameState.touchY = (int) event.getY();
            GameState.upValue = (int) event.getX();
        }

    }

    /**
     * Spawns the next shooter bubble when one is requested. Its colour comes from the pool, and a
     * bonus type may then replace it: roll 10 or forced 1 gives 8, roll 20 or forced 2 gives 29,
     * and roll 30 or forced 3 gives 28 or 30.
     */
    private void spawnFromQueue() {
        if (GameState.spawnRequest == 1) {
            // First free sprite below spriteCount; with none free, spawnRequest stays 1 and the
            // next frame tries again.
            for (int n = 0; n < GameState.spriteCount; ++n) {
                if (!sprites[n].active) {
                    int bubbleType;
                    if (GameState.gameMode == 0) {
                        // Mode 0 rebuilds the pool from the board first; mode 1 uses the pool as
                        // it was last built.
                        collectColors();
                        int pick = RandomUtils.nextInt(GameState.poolCount);
                        bubbleType = GameState.colorPool[pick];
                    } else {
                        int pick = RandomUtils.nextInt(GameState.poolCount);
                        bubbleType = GameState.colorPool[pick];
                    }

                    ++GameState.spawnCounter;
                    int forced;
                    // forced is 1, 2 or 3, and only once spawnCounter reaches the level's
                    // limit in spawnTypes[..][5]. The third bonus kind comes from a roll of 30 or
                    // forced 3.
                    if (GameState.spawnCounter >= GameState.spawnTypes[GameState.gameMode][GameState.level][5]) {
                        forced = RandomUtils.nextInt(2) + 1;
                    } else {
                        forced = 0;
                    }

                    // The roll only matters when the level's entry 4 lets it reach 10, 20 or 30.
                    int roll = RandomUtils.nextInt(GameState.spawnTypes[GameState.gameMode][GameState.level][4]);
                    if (roll == 10 || forced == 1) {
                        --GameState.bonusCountA;
                        // The counter is decremented before the test, so a level value of 2 gives
                        // one bonus bubble and a value of 1 gives none.
                        if (GameState.bonusCountA > 0) {
                            GameState.spawnCounter = 0;
                            bubbleType = 8;
                        }
                    } else if (roll == 20 || forced == 2) {
                        --GameState.bonusCountB;
                        if (GameState.bonusCountB > 0) {
                            GameState.spawnCounter = 0;
                            bubbleType = 29;
                        }
                    } else if (roll == 30 || forced == 3) {
                        --GameState.bonusCountC;
                        if (GameState.bonusCountC > 0) {
                            GameState.spawnCounter = 0;
                            if (RandomUtils.nextInt(2) == 0) {
                                bubbleType = 28;
                            } else {
                                bubbleType = 30;
                            }
                        }
                    }

                    GameState.nextColor = bubbleType;
                    sprites[n].spawn(342.0F, 665.0F, 0.0F);
                    sprites[n].bubbleType = bubbleType;
                    if (SaveData.skinIndex == 0) {
                        sprites[n].setImageTable(BubbleBehavior.bubbleFrames[sprites[n].bubbleType]);
                    } else {
                        sprites[n].setImageTable(BubbleBehavior.bubbleFramesAlt[sprites[n].bubbleType]);
                    }

                    sprites[n].setFrameData(BubbleBehavior.stillFrameData);
                    sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
                    GameState.spawnRequest = 0;
                    sprites[n].depth = 6;
                    sprites[n].spriteIndex = n;
                    sprites[n].visibleFlag = 1;
                    sprites[n].drawOffsetX = 0.0F;
                    sprites[n].drawOffsetY = 0.0F;
                    // Starts at 10% scale under animation 4, the same as spawnNextBubble.
                    sprites[n].scaleX = 0.1F;
                    sprites[n].scaleY = 0.1F;
                    sprites[n].setAnimation(4, 0);
                    return;
                }
            }
        }

    }

    /**
     * Per-frame scroll and lane placement, run by updatePlay while nothing is dropping and the
     * round is open. Mode 0 plays a fixed intro; mode 1 scrolls all the time, faster while the
     * board sits high and back up briefly after a match.
     */
    private void updateScroll(float delta) {
        if (GameState.gameMode == 0) {
            if (GameState.introPhase == 0) {
                if (GameState.panelOpen == 0) {
                    GameState.scrollVelocity -= 2.0F * delta * 2.0F;
                    GameState.scrollY += GameState.scrollVelocity;
                }

                // In mode 0 every intro frame ends with scrollY at scrollTarget, which startLevel
                // sets to 0, so the test below always passes.
                GameState.scrollY = GameState.scrollTarget;
                if (GameState.scrollY <= GameState.scrollTarget) {
                    int flag = 0;

                    // The banner waits for a frame in which no active sprite 0-649 has scaleX
                    // exactly 1.0.
                    for (int n = 0; n < 650; ++n) {
                        if (sprites[n].active && sprites[n].scaleX == 1.0F) {
                            flag = 1;
                            break;
                        }
                    }

                    if (flag == 0) {
                        spawnBanner();
                        GameState.introPhase = 1;
                    }
                }
            }

            if (GameState.panelOpen == 0) {
                placeBubblesInLanes(delta);
            }

            checkAllPopped();

            // missCount is advanced elsewhere. Every 6 misses it toggles blinkOn and starts a
            // push-down run.
            if (GameState.missCount >= 6) {
                if (GameState.blinkOn == 0) {
                    GameState.blinkOn = 1;
                } else {
                    GameState.blinkOn = 0;
                }

                GameState.missCount = 0;
                GameState.pushStep = 1;
            }
        } else {
            if (GameState.dropping == 0 && GameState.introPhase >= 2) {
                // isBoardLow 0 means the lowest resting bubble is at y 216 or less, and the board
                // scrolls down at 20 * delta, about 0.67 px per frame at the cap.
                if (isBoardLow() == 0) {
                    GameState.scrollBoost = 1;
                } else {
                    GameState.scrollBoost = 0;
                }

                if (GameState.scrollBoost >= 1) {
                    GameState.scrollY += 2.0F * delta * 5.0F * 2.0F;
                    ++GameState.scrollBoost;
                } else if (GameState.bounceTicks >= 1) {
                    GameState.scrollY -= GameState.bounceTicks * delta * 2.0F;
                    ++GameState.bounceTicks;
                    if (GameState.bounceTicks >= 21) {
                        GameState.bounceTicks = 0;
                    }
                } else {
                    // Otherwise the board creeps down at 4 * delta, about 0.13 px per frame at the
                    // cap.
                    GameState.scrollY += 2.0F * delta * 2.0F;
                }
            }

            if (GameState.introPhase == 0) {
                if (GameState.panelOpen == 0) {
                    GameState.scrollVelocity -= 2.0F * delta * 2.0F;
                    GameState.scrollY += GameState.scrollVelocity;
                }

                // Mode 1 intro: resetLevel starts scrollY at 60 with a negative velocity that
                // becomes 4 * delta more negative each frame, until scrollY reaches scrollTarget.
                if (GameState.scrollY <= GameState.scrollTarget) {
                    spawnBanner();
                    GameState.introPhase = 1;
                }
            }

            if (GameState.panelOpen == 0) {
                placeBubblesInLanes(delta);
            }
        }

    }

    /**
     * Builds the level's board from levelLayouts. Each nonzero entry spawns a bubble in the
     * matching cell, and 99 ends the board early.
     */
    private static void layoutBubbles() {
        int layout = 0;
        int row = 0;
        float startY = BubbleBehavior.slotYs[0] + GameState.scrollY;
        int cell = -1;
        int column = 0;
        int rowOffset = 0;
        int oddRow = 0;
        int lineCount = 0;
        int lineOdd = 0;

        // Only free sprites advance cell. startLevel clears every sprite first, so each i is free
        // when reached and cell equals i: a bubble's sprite shares its cell's number, and an empty
        // cell leaves its sprite free.
        for (int i = 0; i < GameState.spriteCount; ++i) {
            if (!sprites[i].active) {
                // Nine-cell lanes take their x from offsetColumnXs, even lanes from columnXs.
                int targetX = oddRow == 0 ? BubbleBehavior.columnXs[column] : BubbleBehavior.offsetColumnXs[column];
                startY = rowOffset * 40 + startY;
                int nextOdd;
                // column and oddRow track the x slot, 10 cells on even lanes and 9 on odd ones;
                // the new parity is applied only after this cell is placed.
                if (++column >= 9 && oddRow == 1) {
                    nextOdd = 0;
                    column = 0;
                    rowOffset++;
                } else {
                    nextOdd = oddRow;
                }

                if (column >= 10 && nextOdd == 0) {
                    nextOdd = 1;
                    column = 0;
                    rowOffset++;
                }

                cell++;
                // lineCount and lineOdd count cells per lane the same way to give row, so cell 10,
                // the first cell of lane 1, gets row 1.
                if (lineCount >= 9 && lineOdd == 1) {
                    row++;
                    lineOdd = 0;
                    lineCount = 0;
                }

                if (lineCount >= 10 && lineOdd == 0) {
                    lineCount = 0;
                    lineOdd = 1;
                    row++;
                }

                lineCount++;
                // Layout row by mode and pack: mode 1 uses 1 or 5 for multiPack 0 or 1, mode 0
                // uses 0, 2, 3 or 4 for packs 0-3.
                if (GameState.gameMode == 1) {
                    if (GameState.multiPack == 0) {
                        layout = 1;
                    }

                    if (GameState.multiPack == 1) {
                        layout = 5;
                    }
                } else {
                    if (GameState.packIndex == 0) {
                        layout = 0;
                    }

                    if (GameState.packIndex == 1) {
                        layout = 2;
                    }

                    if (GameState.packIndex == 2) {
                        layout = 3;
                    }

                    if (GameState.packIndex == 3) {
                        layout = 4;
                    }
                }

                if (GameState.levelLayouts[layout][GameState.level][cell] == 0) {
                    oddRow = nextOdd;
                } else {
                    // 99 ends the board and stores a code. Example: level 10 ending at cell 200
                    // stores (10 + 305) * 200 = 63000; levels from 45 on use 45 in place of the
                    // level.
                    if (GameState.levelLayouts[layout][GameState.level][cell] == 99) {
                        int code = GameState.level;
                        if (GameState.level >= 45) {
                            code = 45;
                        }

                        code += 305;
                        GameState.lastRowCode = code * cell;
                        return;
                    }

                    int bubbleType = GameState.levelLayouts[layout][GameState.level][cell];
                    // Layout value 27 becomes type 33, and values 12-25 all become type 32, before
                    // the sprite is made.
                    if (bubbleType == 27) {
                        bubbleType = 33;
                    }

                    if (bubbleType >= 12 && bubbleType <= 18) {
                        bubbleType = 32;
                    } else if (bubbleType >= 19 && bubbleType <= 25) {
                        bubbleType = 32;
                    }

                    // The y given here is replaced by placeBubblesInLanes, which sets it from the
                    // cell's lane on every frame the panel is closed.
                    sprites[i].spawn(targetX, startY, 0.0F);
                    sprites[i].bubbleType = bubbleType;
                    ++GameState.totalBubbles;
                    int cellValue = (i << 12) + 0 + (sprites[i].bubbleType << 4) + 1;
                    GameState.cells[cell] = cellValue;
                    if (SaveData.skinIndex == 0) {
                        sprites[i].setImageTable(BubbleBehavior.bubbleFrames[sprites[i].bubbleType]);
                    } else {
                        sprites[i].setImageTable(BubbleBehavior.bubbleFramesAlt[sprites[i].bubbleType]);
                    }

                    sprites[i].setFrameData(BubbleBehavior.stillFrameData);
                    sprites[i].setUpdateListener(new BubbleBehavior(sprites[i]));
                    sprites[i].depth = 2;
                    sprites[i].spriteIndex = i;
                    sprites[i].drawOffsetZ = RandomUtils.nextInt(100);
                    sprites[i].setAnimation(1, 0);
                    sprites[i].visibleFlag = 1;
                    sprites[i].cellIndex = cell;
                    // duration is 30 plus 10 per lane, so lane 3 bubbles get 60.
                    sprites[i].duration = row * 10 + 30;
                    sprites[i].scaleX = 0.0F;
                    sprites[i].scaleY = 0.0F;
                    if (sprites[i].bubbleType == 34) {
                        sprites[i].frameProgress = RandomUtils.nextInt(7);
                    }

                    oddRow = nextOdd;
                }
            }
        }

    }

    /**
     * Sets the y of every cell in state 1 or 2 from its lane: slotYs[0] + lane * 40 + scrollY.
     * Cell 25 lies in lane 2 (cells 19-28) and gets slotYs[0] + 80 + scrollY. Sprites outside y
     * -20 to 820 are hidden, which also keeps them out of popGroupAt's groups. x is left
     * unchanged.
     */
    private void placeBubblesInLanes(float delta) {
        for (int n = 0; n < GameState.spriteCount; ++n) {
            int cellState = GameState.cells[n] & 0xf;
            if (cellState == 1 || cellState == 2) {
                int spriteIdx = (GameState.cells[n] & 0xfff000) >> 12;
                int columnEnd = -1;
                int oddRow = 0;

                int columnIndex;
                for (columnIndex = 0; columnIndex < GameState.laneCount; ++columnIndex) {
                    int columnStart;
                    if (oddRow == 0) {
                        columnEnd++;
                        columnStart = columnEnd;
                        columnEnd += 9;
                    } else {
                        columnEnd++;
                        columnStart = columnEnd;
                        columnEnd += 8;
                    }

                    if (n >= columnStart && n <= columnEnd) {
                        break;
                    }

                    if (oddRow == 0) {
                        oddRow = 1;
                    } else {
                        oddRow = 0;
                    }
                }

                float rowY = BubbleBehavior.slotYs[0] + columnIndex * 40 + GameState.scrollY;
                sprites[spriteIdx].y = rowY;
                int clippedY = (int) sprites[spriteIdx].y;
                if (clippedY >= -20 && clippedY <= 820) {
                    sprites[spriteIdx].visibleFlag = 1;
                } else {
                    sprites[spriteIdx].visibleFlag = 0;
                }
            }
        }

    }

    /**
     * Uses slots 698-699 only. The banner starts off screen at x -160 under animation 5, and sound
     * 5 is queued with it.
     */
    private static void spawnBanner() {
        int n = 698;

        while (n < 700) {
            if (!sprites[n].active) {
                sprites[n].spawn(-160.0F, 276.0F, 0.0F);
                sprites[n].setImageTable(BubbleBehavior.bannerFrames[0]);
                sprites[n].setFrameData(BubbleBehavior.stillFrameData);
                sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
                sprites[n].depth = 5;
                sprites[n].spriteIndex = n;
                sprites[n].visibleFlag = 1;
                sprites[n].drawOffsetX = 0.0F;
                sprites[n].drawOffsetY = 0.0F;
                sprites[n].drawOffsetZ = 0.0F;
                sprites[n].setAnimation(5, 0);
                SoundManager.queueSound(5);
                break;
            }

            ++n;
        }

    }

    /**
     * Snaps the shot onto its target cell and claims it. launchPhase 3 makes updatePlay resolve
     * matches and effects for landCell.
     */
    private static void settleShot(float delta) {
        int index = GameState.activeBubble;
        GameState.launchPhase = 3;
        int x = GameState.landX;
        int y = GameState.landY;
        sprites[index].x = x;
        sprites[index].y = y + GameState.scrollY;
        sprites[index].velocityX = 0.0F;
        sprites[index].velocityY = 0.0F;
        sprites[index].accelerationX = 0.0F;
        sprites[index].accelerationY = 0.0F;
        sprites[index].setAnimation(1, 0);
        int slot = claimCell(sprites[index].x, sprites[index].y, GameState.activeBubble);
        GameState.landTimer = 1.0F;
        GameState.landCell = slot;
        GameState.lastX = (int) sprites[index].x;
        GameState.lastBubble = index;
        sprites[index].restY = (int) sprites[index].y;
        SoundManager.queueSound(0);
    }

    /**
     * While scrollY is negative, finds the first lane from the top holding a non-empty cell whose
     * sprite is visible. topSlot gets that lane's start minus the cell's offset and emptyRowParity
     * its parity: a visible bubble at cell 22 gives lane start 19, offset 3, topSlot 16 and parity
     * 0. With scrollY 0 or more, topSlot is 0.
     */
    private void updateScrollBounds() {
        if ((int) GameState.scrollY < 0) {
            int idx = -1;
            int oddRow = 0;

            for (int n = 0; n < GameState.laneCount; ++n) {
                int found = 0;
                if (oddRow == 0) {
                    idx++;
                    for (int temp = 0; temp <= 9; ++temp) {
                        int cellValue = GameState.cells[idx + temp];
                        if (cellValue != 0 && sprites[(cellValue & 0xfff000) >> 12].visibleFlag == 1) {
                            GameState.topSlot = idx - temp;
                            found = 1;
                            break;
                        }
                    }

                    idx += 9;
                } else {
                    idx++;
                    for (int temp = 0; temp <= 8; ++temp) {
                        int cellValue = GameState.cells[idx + temp];
                        if (cellValue != 0 && sprites[(cellValue & 0xfff000) >> 12].visibleFlag == 1) {
                            GameState.topSlot = idx - temp;
                            found = 1;
                            break;
                        }
                    }

                    idx += 8;
                }

                if (found == 1) {
                    GameState.emptyRowParity = oddRow;
                    return;
                }

                if (oddRow == 0) {
                    oddRow = 1;
                } else {
                    oddRow = 0;
                }
            }
            return;
        }
        GameState.topSlot = 0;
    }

    /**
     * Puts the shot on its chosen landing point with all motion cleared, then settles it; landY
     * gets the current scrollY added, as in settleShot.
     */
    private static void moveShotToLanding(float delta) {
        int n = GameState.activeBubble;
        float x = GameState.landX;
        float y = GameState.landY + GameState.scrollY;
        sprites[n].y = y;
        sprites[n].accelerationY = 0.0F;
        sprites[n].velocityY = 0.0F;
        sprites[n].x = x;
        sprites[n].accelerationX = 0.0F;
        sprites[n].velocityX = 0.0F;
        settleShot(delta);
    }

    /**
     * Returns 1 when the lowest visible resting bubble is below y 216; an empty board returns 0.
     */
    private int isBoardLow() {
        int none = 0;
        int scan = 0;

        for (int n = 0; n < GameState.spriteCount; ++n) {
            if (sprites[n].active && sprites[n].visibleFlag != 0 && sprites[n].animIndex == 1 && (GameState.cells[sprites[n].cellIndex] & 0xf) == 1) {
                int y = (int) sprites[n].y;
                if (y >= scan) {
                    scan = y;
                }
            }
        }

        return scan > 216 ? 1 : none;
    }

    /**
     * Tracks the lowest placed bubble. At y 568 it starts the drop that leads to game over; from
     * 450 it raises the warning, which clears only at 390 or above, so moves between 390 and 450
     * do not toggle it.
     */
    private static void checkDanger(float delta) {
        int scan = 0;

        for (int n = 0; n < GameState.spriteCount; ++n) {
            if (sprites[n].active && sprites[n].animIndex == 1 && (GameState.cells[sprites[n].cellIndex] & 0xf) != 0) {
                int y = (int) sprites[n].y;
                if (y > scan) {
                    scan = y;
                }

                // At y 568 the board drops from that cell, and checkGameOver later ends the game.
                if (y >= 568) {
                    GameState.lowestCell = sprites[n].cellIndex;
                    GameState.dropping = 1;
                    dropFromCell(delta);
                    break;
                }
            }
        }

        if (scan >= 450) {
            if (GameState.warning == 0) {
                SoundManager.queueSound(14);
                GameState.warning = 1;
            }

            // flashLimit shrinks as bubbles get lower, with a floor of 20: a lowest bubble at 500
            // gives 68, one at 560 gives 20. flashTimer grows about 1 per frame at the cap and
            // wraps at the limit.
            GameState.flashLimit = 568 - scan;
            GameState.flashTimer += 30.0F * delta;
            if (GameState.flashLimit <= 20) {
                GameState.flashLimit = 20;
            }

            if ((int) GameState.flashTimer >= GameState.flashLimit) {
                GameState.flashTimer = 0.0F;
            }
        } else if (scan <= 390 && GameState.warning == 1) {
            GameState.warning = 0;
            SoundManager.queueSound(14);
        }

    }

    /**
     * Spawns the shooter bubble at (342,665) in the first free slot of all 700, coloured from a
     * freshly built pool, and picks the following colour into nextColor: from colorPool in mode 0,
     * from the level's spawnPool in mode 1.
     */
    private static void spawnNextBubble() {
        int n = 0;
        while (n < 700) {
            if (sprites[n].active) {
                ++n;
                continue;
            }
            int color;
            if (GameState.gameMode == 0) {
                collectColors();
                int pick = RandomUtils.nextInt(GameState.poolCount);
                color = GameState.colorPool[pick];
            } else {
                collectColors();
                int pick = RandomUtils.nextInt(GameState.poolCount);
                color = GameState.colorPool[pick];
            }

            sprites[n].spawn(342.0F, 665.0F, 0.0F);
            sprites[n].bubbleType = color;
            if (SaveData.skinIndex == 0) {
                sprites[n].setImageTable(BubbleBehavior.bubbleFrames[sprites[n].bubbleType]);
            } else {
                sprites[n].setImageTable(BubbleBehavior.bubbleFramesAlt[sprites[n].bubbleType]);
            }

            sprites[n].setFrameData(BubbleBehavior.stillFrameData);
            sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
            sprites[n].depth = 6;
            sprites[n].spriteIndex = n;
            sprites[n].visibleFlag = 1;
            sprites[n].drawOffsetX = 0.0F;
            sprites[n].drawOffsetY = 0.0F;
            sprites[n].scaleX = 0.1F;
            sprites[n].scaleY = 0.1F;
            int nextType;
            if (GameState.gameMode == 0) {
                int pick = RandomUtils.nextInt(GameState.poolCount);
                nextType = GameState.colorPool[pick];
            } else {
                int pick = RandomUtils.nextInt(GameState.spawnTypes[GameState.gameMode][GameState.level][0]);
                nextType = GameState.spawnPool[GameState.gameMode][GameState.level][pick];
            }

            GameState.nextColor = nextType;
            sprites[n].setAnimation(4, 0);
            break;
        }

    }

    /**
     * Drops every resting bubble from lowestCell back to cell 0. Bubbles already above y -30 are
     * removed at once.
     */
    private static void dropFromCell(float delta) {
        int row = GameState.lowestCell;
        int downwardOffset = 0;

        for (; row >= 0; --row) {
            int cellValue = GameState.cells[row];
            if ((cellValue & 0xf) == 1) {
                int spriteIdx = (cellValue & 0xfff000) >> 12;
                if (sprites[spriteIdx].active && sprites[spriteIdx].animIndex == 1) {
                    sprites[spriteIdx].falling = 1;
                    if ((int) sprites[spriteIdx].y <= -30) {
                        sprites[spriteIdx].deactivate();
                    } else {
                        sprites[spriteIdx].setAnimation(2, 0);
                    }

                    // drawOffsetZ steps by 1.5 in mode 1 (1, 2, 4, 5, 7, ...) and by 1.2 in mode 0
                    // (1, 2, 3, 4, 5, 7, ...). Bubbles removed at once still take a step.
                    if (GameState.gameMode == 1) {
                        sprites[spriteIdx].drawOffsetZ = (int) (downwardOffset * 1.5 + 1.0);
                        ++downwardOffset;
                    } else {
                        sprites[spriteIdx].drawOffsetZ = (int) (downwardOffset * 1.2 + 1.0);
                        ++downwardOffset;
                    }
                }
            }
        }

    }

    /**
     * Spawns the game-over panel in the first free slot of 0-649, settles the score, queues sound
     * 8 and resets the tally and shake values the panel uses.
     */
    private static void spawnGameOverPanel() {
        int n = 0;

        while (n < 650) {
            if (!sprites[n].active) {
                sprites[n].spawn(240.0F, 280.0F, 0.0F);
                sprites[n].setImageTable(BubbleBehavior.panelFrames[0]);
                sprites[n].setFrameData(BubbleBehavior.stillFrameData);
                sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
                sprites[n].depth = 7;
                sprites[n].spriteIndex = n;
                sprites[n].setAnimation(16, 0);
                sprites[n].visibleFlag = 1;
                sprites[n].drawOffsetZ = 20.0F;
                sprites[n].scaleX = 0.01F;
                sprites[n].scaleY = 0.01F;
                BubbleBehavior.updateScore(0);
                SoundManager.queueSound(8);
                GameState.tallyValue = 0;
                GameState.shakeX = 0.0F;
                GameState.shakeCount = 0;
                break;
            }

            ++n;
        }

    }

    /**
     * While pushStep runs, it advances every 6 timer units. The timer grows 60 * delta each frame,
     * 2 at the cap, so each step takes 3 frames. pushStep stops at 10. Meanwhile scrollY grows by
     * 32 * delta each frame.
     */
    private static void updatePushDown(float delta) {
        if (GameState.pushStep >= 1) {
            GameState.pushTimer += 30.0F * delta * 2.0F;
            if ((int) GameState.pushTimer >= 6) {
                GameState.pushTimer = 0.0F;
                ++GameState.pushStep;
                if (GameState.pushStep >= 10) {
                    GameState.pushStep = 0;
                }
            }

            GameState.scrollY += 2.0F * delta * 4.0F * 2.0F * 2.0F;
        }
    }

    /**
     * After a drop starts, waits until no sprite 0-649 is still in play (mode 0: active with
     * stateId other than 2; mode 1: active in animation 1 or 2), then shows the game-over panel
     * under uiMode 5. progressPercent is held at 99 so a lost level never shows 100.
     */
    private static void checkGameOver() {
        int scan = 0;
        // busyFlag 0 keeps this from firing while a panel or press animation is running.
        if (GameState.dropping == 1 && GameState.gameOver == 0 && GameState.busyFlag == 0) {
            for (int n = 0; n < 650; ++n) {
                if (GameState.gameMode == 1) {
                    if (sprites[n].active && sprites[n].animIndex == 1 || sprites[n].active && sprites[n].animIndex == 2) {
                        scan = 1;
                        break;
                    }
                } else if (sprites[n].active && sprites[n].stateId != 2) {
                    scan = 1;
                    break;
                }
            }

            if (scan == 0) {
                GameState.gameOver = 1;
                spawnGameOverPanel();
                resetSelection();
                GameState.uiMode = 5;
                if (GameState.progressPercent >= 100) {
                    GameState.progressPercent = 99;
                }

                Ads.show();
            }
        }
    }

    /**
     * Board shake after a type-28 or type-29 hit. shakeFrame counts frames rather than time, from 1
     * to 30. Each frame adds the shakeSteps step to x and its negative to y; at 30 all offsets
     * return to 0.
     */
    private static void updateSway(float delta) {
        int startFrame = 0;
        if (GameState.shakeFrame >= 1.0F) {
            GameState.swayTimer = 0.0F;
            GameState.shakeFrame += 1.0F;
            int reset;
            if ((int) GameState.shakeFrame >= 30) {
                GameState.shakeFrame = 0.0F;
                reset = 1;
            } else {
                reset = 0;
            }

            // The first call moves shakeFrame to 2, so the first pass starts at shakeSteps[2]; the
            // reset at 30 zeroes the offsets whatever they add up to.
            int frame = (int) GameState.shakeFrame % 15;
            int fIndex = frame < 0 ? 16 : frame;
            int dx = shakeSteps[fIndex];
            int dy = -dx;

            for (; startFrame < GameState.spriteCount; ++startFrame) {
                // Only placed, resting bubbles sway.
                if (sprites[startFrame].active && sprites[startFrame].animIndex == 1 && (GameState.cells[sprites[startFrame].cellIndex] & 0xf) == 1) {
                    if (reset == 1) {
                        sprites[startFrame].drawOffsetX = 0.0F;
                        sprites[startFrame].drawOffsetY = 0.0F;
                    } else {
                        sprites[startFrame].drawOffsetX += dx;
                        sprites[startFrame].drawOffsetY += dy;
                    }
                }
            }
        }

    }

    /**
     * Consumes touchDown and tests menu buttons 0 and 2-5; index 1 is skipped, matching
     * updateBoard, which does not draw it.
     */
    private static void handleBoardMenuHit() {
        if (GameState.introPhase >= 0 && GameState.selectedButton == 0 && GameState.touchDown == 1 && GameState.popupState == 0) {
            GameState.touchDown = 0;
            int touchXCopy = GameState.touchX;
            int touchYCopy = GameState.touchY;

            for (int i = 0; i <= 5; ++i) {
                if (i != 1) {
                    int buttonX = menuPositions[i][0];
                    int buttonY = menuPositions[i][1];
                    int buttonImg = menuImages[i];
                    if (Engine.graphics.hitTest(touchXCopy - 8, touchYCopy - 8, touchXCopy + 8, 8 + touchYCopy, buttonImg, buttonX, buttonY)) {
                        GameState.selectedButton = i + 1;
                        SoundManager.queueSound(3);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Runs while the active bubble is type 30. Each frame every resting bubble within 29 px
     * (squared 841) of it reacts and the shot flies on: type 31 flies off and drops the rest, type
     * 28 is cleared, any other type pops. Once the shot reaches y 0 it is removed, the turn ends
     * and a regroup is requested.
     */
    private void updatePiercingShot(float delta) {
        int bubbleIndex = GameState.activeBubble;
        int bubbleX = (int) sprites[bubbleIndex].x;
        int bubbleY = (int) sprites[bubbleIndex].y;
        if (GameState.shooting >= 1) {
            for (int i = 0; i < GameState.spriteCount; ++i) {
                if (i != bubbleIndex && (sprites[i].active && sprites[i].animIndex == 1
                        && (GameState.cells[sprites[i].cellIndex] & 0xf) == 1
                        && collides(bubbleX, bubbleY, (int) sprites[i].x, (int) sprites[i].y, 14, 15, 841) == 1)) {
                    int cellIndex = sprites[i].cellIndex;
                    if (sprites[i].bubbleType == 31) {
                        // bubbleIndex briefly names the type-31 bubble and is set back to the shot
                        // afterwards.
                        bubbleIndex = (GameState.cells[cellIndex] & 0xfff000) >> 12;
                        sprites[bubbleIndex].setAnimation(12, 0);
                        sprites[bubbleIndex].scaleX = 0.1F;
                        sprites[bubbleIndex].scaleY = 0.1F;
                        float startX = sprites[bubbleIndex].x;
                        float startY = sprites[bubbleIndex].y;
                        sprites[bubbleIndex].startX = startX;
                        sprites[bubbleIndex].startY = startY;
                        sprites[bubbleIndex].startZ = (float) (Math.PI / (240.0F - startY));
                        sprites[bubbleIndex].endY = 1.25F * (240.0F - startY);
                        sprites[bubbleIndex].endX = (160.0F - startX) * 1.25F;
                        sprites[bubbleIndex].endZ = 0.0F;
                        sprites[bubbleIndex].activeFlag = 0;
                        sprites[bubbleIndex].drawOffsetZ = 0.0F;
                        if (startX > 160.0F) {
                            sprites[bubbleIndex].loopCount = 1;
                        }

                        if (startY > 240.0F) {
                            sprites[bubbleIndex].repeatCount = 1;
                        }

                        SoundManager.queueSound(6);
                        GameState.cells[cellIndex] = 0;
                        if (GameState.roundState == 0) {
                            GameState.roundState = 1;
                        }

                        dropAllOthers(bubbleIndex);
                        bubbleIndex = GameState.activeBubble;
                    } else if (sprites[i].bubbleType == 28) {
                        sprites[i].setImageTable(BubbleBehavior.holdFrames[0]);
                        sprites[i].boundsScale = sprites[i].x;
                        sprites[i].setAnimation(8, 0);
                        GameState.cells[cellIndex] = 0;
                        if (GameState.specialSeen == 0) {
                            GameState.specialSeen = 1;
                        }
                    } else {
                        // Popped bubbles take the shot's running chainOrder, which counts up by
                        // one per pop.
                        ++GameState.cells[cellIndex];
                        sprites[i].drawOffsetZ = 1.0F;
                        sprites[i].setAnimation(2, 0);
                        sprites[i].chainOrder = sprites[bubbleIndex].chainOrder;
                        ++sprites[bubbleIndex].chainOrder;
                    }
                }
            }

            int lastY = (int) sprites[bubbleIndex].y;
            if (lastY <= 0) {
                sprites[bubbleIndex].deactivate();
                GameState.roundOver = 1;
                GameState.shooting = 0;
                GameState.regroupNeeded = 1;
                GameState.poppedBubbles++;
                sprites[bubbleIndex].drawOffsetZ = 1.0F;
            }
        }

    }

    /**
     * Tests menu buttons only when no pause menu, busy animation, selection or popup is active.
     */
    private static void maybeHandleTap() {
        if (GameState.pauseMenu == 0 && GameState.busyFlag == 0 && GameState.selectedButton == 0 && GameState.popupState == 0) {
            handleBoardMenuHit();
        }

    }

    /**
     * Draws the play status bar: heat meter, pause icon, level number, score, goal, hint arrow and
     * top bar, and updates progressPercent.
     */
    private void drawStatusBar(float delta) {
        int[] digitBuffer = new int[10];
        for (int i = 0; i <= 9; ++i) {
            digitBuffer[i] = 0;
        }

        if (GameState.introPhase >= 1) {
            // heatTick grows by 120 * delta; at the cap that is 4, so the meter steps once per
            // frame and only skips frames when delta is below 1/120.
            GameState.heatTick += 30.0F * delta * 2.0F * 2.0F;
            if ((int) GameState.heatTick >= 1) {
                GameState.heatAlpha = (float) (GameState.heatAlpha + 0.1);
                if (GameState.heatAlpha >= 1.0F) {
                    GameState.heatAlpha = 1.0F;
                }

                GameState.heatTick = 0.0F;
                // Without a warning or a drop the meter drains one level per step down to 0;
                // during either it fills to 70 and heatBar to 1.
                if (GameState.warning != 1 && GameState.dropping != 1) {
                    if (GameState.heatLevel <= 0) {
                        GameState.heatLevel = 0;
                        GameState.heatBar = 0.0F;
                    } else {
                        --GameState.heatLevel;
                        GameState.heatBar = (float) (GameState.heatBar - 0.15 * delta * 2.0);
                        if (GameState.heatBar <= 0.1) {
                            GameState.heatBar = 0.1F;
                        }
                    }
                } else if (GameState.heatLevel >= 70) {
                    GameState.heatLevel = 70;
                } else {
                    ++GameState.heatLevel;
                    GameState.heatBar = (float) (GameState.heatBar + 0.15 * delta * 2.0);
                    if (GameState.heatBar >= 1.0F) {
                        GameState.heatBar = 1.0F;
                    }
                }
            }

            if (GameState.warning == 1 || GameState.dropping == 1) {
                int heat = 0;

                // One segment per heat level, 7 px apart, with the spinning marker after the last.
                for (int i = 0; i < GameState.heatLevel; ++i) {
                    Engine.graphics.drawImage(146, heat, 586.0F, 1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
                    heat += 7;
                }

                GameState.bubbleAngle += 300.0F * delta * 2.0F;
                if (GameState.bubbleAngle >= 361.0F) {
                    GameState.bubbleAngle = 0.0F;
                }
                // The marker turns 600 * delta degrees per frame, about 20 at the cap, forward
                // during a warning or drop and backward while the meter drains.
                Engine.graphics.drawImage(145, heat + 2, 565.0F + GameState.heatBar * 20.0F, 1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F - GameState.heatBar, 1.0F - GameState.heatBar, GameState.bubbleAngle, false, false);
            } else if (GameState.heatLevel > 0) {
                int heat = 0;

                for (int i = 0; i < GameState.heatLevel; ++i) {
                    Engine.graphics.drawImage(146, heat, 586.0F, 1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
                    heat += 7;
                }

                GameState.bubbleAngle -= 300.0F * delta * 2.0F;
                if (GameState.bubbleAngle < 0.0F) {
                    GameState.bubbleAngle = 360.0F;
                }
                Engine.graphics.drawImage(145, heat + 2, 565.0F + GameState.heatBar * 20.0F, 1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F - GameState.heatBar, 1.0F - GameState.heatBar, GameState.bubbleAngle, false, false);
            }
        }

        Engine.graphics.drawImage(buttonIds[GameState.bgIndex][5], 443.0F, 0.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        int levelNumber;
        if (GameState.roundState <= 1) {
            levelNumber = GameState.level + 1;
        } else {
            levelNumber = GameState.clearedLevel + 1;
        }

        Engine.graphics.drawImage(162, 219.0F, 13.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        // Two digit images for the level number, counted from 1; after a clear it shows
        // clearedLevel instead.
        int tens = levelNumber / 10;
        Engine.graphics.drawImage(GameState.timerDigitImages[tens], 262.0F, 13.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        int ones = levelNumber % 10;
        Engine.graphics.drawImage(GameState.timerDigitImages[ones], 275.0F, 13.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(237, 27.0F, 8.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);

        int score;
        if (GameState.gameMode == 0) {
            score = GameState.scoreValue;
        } else {
            GameState.scoreTimer += 30.0F * delta * 2.0F;
            // (int) x % 1 is always 0, so in mode 1 scoreStep rises by 10 every frame and
            // displayedScore grows 10, 30, 60, ... until it reaches scoreCap.
            if ((int) GameState.scoreTimer % 1 == 0) {
                GameState.scoreStep += 10.0F;
            }

            GameState.displayedScore = (int) (GameState.displayedScore + GameState.scoreStep);
            if (GameState.displayedScore >= GameState.scoreCap) {
                GameState.displayedScore = GameState.scoreCap;
                GameState.scoreStep = 0.0F;
            }

            score = GameState.displayedScore;
        }

        int divisor = 100000000;
        int topDivisor = 1000000000;
        int started = 0;
        int digitCount = 0;

        // Splits score into decimal digits from 10^9 down, skipping leading zeros but always
        // keeping the ones digit, so 0 shows as one digit. Example: 4071 starts at place 3 and
        // gives 4, 0, 7, 1.
        for (int place = 9; place >= 0; --place) {
            int digit;
            if (place == 9) {
                digit = score / topDivisor;
            } else if (place == 0) {
                digit = score % 10;
            } else {
                digit = score % topDivisor / divisor;
            }

            if (digit > 0 && started == 0 || place == 0) {
                started = 1;
            }

            if (started == 1) {
                digitBuffer[digitCount] = digit;
                ++digitCount;
            }

            if (place != 9) {
                divisor /= 10;
                topDivisor /= 10;
            }
        }

        int offset = 0;

        // Score digits go left to right from x 102, 12 px apart.
        for (int i = 0; i < digitCount; ++i) {
            Engine.graphics.drawImage(GameState.scoreDigitImages[digitBuffer[i]], 102 + offset, 14, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            offset += 12;
        }

        if (GameState.gameMode == 0) {
            Engine.graphics.drawImage(239, 340.0F, 8.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Engine.graphics.drawImage(239, 191.0F, 5.0F, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        // Same digit split for goalScore, drawn from x 401; digitBuffer is reused because the
        // score digits are already drawn.
        int goal = GameState.goalScore;
        int goalDivisor = 100000000;
        int goalTopDivisor = 1000000000;
        int goalStarted = 0;
        int goalDigitCount = 0;

        for (int place = 9; place >= 0; --place) {
            int digit;
            if (place == 9) {
                digit = goal / goalTopDivisor;
            } else if (place == 0) {
                digit = goal % 10;
            } else {
                digit = goal % goalTopDivisor / goalDivisor;
            }

            if (digit > 0 && goalStarted == 0 || place == 0) {
                goalStarted = 1;
            }

            if (goalStarted == 1) {
                digitBuffer[goalDigitCount] = digit;
                ++goalDigitCount;
            }

            if (place != 9) {
                goalDivisor /= 10;
                goalTopDivisor /= 10;
            }
        }

        int goalOffset = 0;

        for (int i = 0; i < goalDigitCount; ++i) {
            Engine.graphics.drawImage(GameState.scoreDigitImages[digitBuffer[i]], 401 + goalOffset, 14, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            goalOffset += 12;
        }

        int total = GameState.totalBubbles;
        // Reaching total shows 100 only after a clear and 99 otherwise. This branch also takes a
        // total of 0 with nothing popped, so the division below never divides by 0. Example: 30 of
        // 120 popped gives 25.
        if (GameState.poppedBubbles >= total) {
            if (GameState.gameMode == 0) {
                if (GameState.roundState == 1) {
                    GameState.progressPercent = 100;
                } else {
                    GameState.progressPercent = 99;
                }
            } else if (GameState.roundState == 1) {
                GameState.progressPercent = 100;
            } else {
                GameState.progressPercent = 99;
            }
        } else if (GameState.poppedBubbles > 0) {
            GameState.progressPercent = GameState.poppedBubbles * 100 / total;
        } else {
            GameState.progressPercent = 0;
        }

        if (GameState.roundState == 0 && GameState.gameOver == 0) {
            int hintVisible = 0;
            // The hint shows on level 0, on later levels while hintUses is at most 2, or once
            // idleMeter is full; the first two cases also hold idleMeter at 0.
            if (GameState.hintReady >= 1 && GameState.hintCounted == 0) {
                hintVisible = 1;
            }

            if (GameState.level == 0 && hintVisible == 1 || SaveData.hintUses <= 2 && GameState.level >= 1 && hintVisible == 1) {
                GameState.idleMeter = 0.0F;
            }

            if (GameState.level == 0 && hintVisible == 1 || SaveData.hintUses <= 2 && GameState.level >= 1 && hintVisible == 1 || GameState.hintReady >= 1 && GameState.idleMeter >= 600.0F) {
                Engine.graphics.drawImage(224, 347.0F, 595.0F + GameState.bounceY, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
                // The arrow bobs between about -2 and 2 px.
                if (GameState.bounceDir == 0.0F) {
                    GameState.bounceY += 4.0F * delta * 2.0F;
                } else {
                    GameState.bounceY -= 4.0F * delta * 2.0F;
                }

                if ((int) GameState.bounceY >= 2) {
                    GameState.bounceDir = 1.0F;
                }

                if ((int) GameState.bounceY <= -2) {
                    GameState.bounceDir = 0.0F;
                }
            }
        }

        // The top bar follows the board: it is drawn 12 px above 31 + scrollY while that value is
        // not negative.
        float heightY = 31.0F + GameState.scrollY;
        if (heightY >= 0.0F) {
            int lineOffset = 0;

            for (int i = 0; i <= 30; ++i) {
                lineOffset += 16;
                if (lineOffset >= heightY - 8.0F) {
                    break;
                }
            }

            Engine.graphics.drawImage(barIds[GameState.bgIndex], 0.0F, heightY - 12.0F, 4, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

    }

    /**
     * Spawns the level list sprite off screen at x -415. Its y brings pendingLevel's row into
     * place: pendingLevel 3 gives 116 - 2 * 88 = -60, while 0 and 1 both give 116.
     */
    private static void spawnLevelList() {
        float defaultY = 116.0F;
        int n = 0;

        while (n < 650) {
            if (sprites[n].active) {
                ++n;
                continue;
            }
            float py = GameState.pendingLevel != 0 ? 116.0F - (GameState.pendingLevel - 1) * 88 : defaultY;
            sprites[n].spawn(-415.0F, py, 0.0F);
            sprites[n].setImageTable(BubbleBehavior.listFrames[0]);
            sprites[n].setFrameData(BubbleBehavior.stillFrameData);
            sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
            sprites[n].depth = 3;
            sprites[n].spriteIndex = n;
            sprites[n].setAnimation(17, 0);
            sprites[n].visibleFlag = 1;
            sprites[n].endX = 1.0F;
            break;
        }

    }

    /**
     * Draws and runs the pause panel while panelOpen is 1: slides it in, draws the six buttons,
     * and after a press either acts at once or, for buttons 0 and 5, slides the panel out first.
     */
    private static void drawPausePanel(float delta) {
        if (GameState.panelOpen == 1) {
            // The slide-in stops while a button is selected, so it does not undo the slide-out
            // below.
            if (GameState.selectedButton == 0) {
                if (GameState.slideProgress >= 1.0F) {
                    GameState.slideProgress = 1.0F;
                    GameState.busyFlag = 0;
                } else {
                    GameState.slideProgress = (float) (GameState.slideProgress + 1.51 * delta * 2.0);
                    GameState.busyFlag = 1;
                }
            }

            BubbleBehavior.drawShade(7, GameState.slideProgress);
            // Every button is drawn relative to pauseButtonPositions[1], scaled by slideProgress.
            int bx = pauseButtonPositions[1][0];
            int by = pauseButtonPositions[1][1];
            Engine.graphics.drawImage(86, bx + 7.0F * GameState.slideProgress, by - 233.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            int imageId = pauseButtonImages[0];
            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 0) {
                Engine.graphics.drawImage(imageId, bx - 3.0F * GameState.slideProgress, by - 99.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            }

            int imageId1 = pauseButtonImages[1];
            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 1) {
                Engine.graphics.drawImage(imageId1, bx, by, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            }

            int imageId2 = pauseButtonImages[2];
            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 2) {
                Engine.graphics.drawImage(imageId2, bx - 0.0F * GameState.slideProgress, by + 98.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            }

            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 3) {
                if (GameState.soundOn) {
                    Engine.graphics.drawImage(100, bx - 5.0F * GameState.slideProgress, by + 199.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
                } else {
                    Engine.graphics.drawImage(105, bx - 5.0F * GameState.slideProgress, by + 199.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
                }
            }

            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 4) {
                if (GameState.musicOn) {
                    Engine.graphics.drawImage(101, bx + 95.0F * GameState.slideProgress, by + 197.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
                } else {
                    Engine.graphics.drawImage(106, bx + 95.0F * GameState.slideProgress, by + 197.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
                }
            }

            if (GameState.pressing != 1 || GameState.selectedButton - 1 != 5) {
                Engine.graphics.drawImage(99, bx - 99.0F * GameState.slideProgress, by + 198.0F * GameState.slideProgress, 7, 1.0F, 1.0F, 1.0F, 1.0F, GameState.slideProgress, GameState.slideProgress, 0.0F, false, false);
            }

            if (GameState.selectedButton >= 1) {
                GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
                int px = pauseButtonPositions[GameState.selectedButton - 1][0];
                int py = pauseButtonPositions[GameState.selectedButton - 1][1];
                int pressedImage = pauseButtonImages[GameState.selectedButton - 1];
                GameState.busyFlag = 1;
                // The sound and music buttons pulse with the off images 105 and 106 when the
                // setting is off.
                if (GameState.selectedButton - 1 == 3 && !GameState.soundOn) {
                    pressedImage = 105;
                }

                if (GameState.selectedButton - 1 == 4 && !GameState.musicOn) {
                    pressedImage = 106;
                }

                if ((int) GameState.pressTimer < 30) {
                    GameState.pressing = 1;
                    drawPulsing(delta, pressedImage, 7, px, py);
                }

                if ((int) GameState.pressTimer >= 30) {
                    // Buttons 0 and 5 close the panel: slideProgress shrinks by 3.02 * delta a
                    // frame, about 10 frames from 1, before the option runs.
                    if (GameState.slideProgress >= 0.01 && (GameState.selectedButton - 1 == 0 || GameState.selectedButton - 1 == 5)) {
                        GameState.pressing = 0;
                        GameState.slideProgress = (float) (GameState.slideProgress - 1.51 * delta * 2.0);
                    } else {
                        // Buttons 1 and 2 draw one more pulse frame on the frame they act.
                        if (GameState.selectedButton - 1 == 1 || GameState.selectedButton - 1 == 2) {
                            drawPulsing(delta, pressedImage, 7, px, py);
                        }

                        handlePauseOption(GameState.selectedButton - 1, delta);
                        GameState.selectedButton = 0;
                        GameState.pressTimer = 0.0F;
                        resetAnimState();
                    }
                }
            }
        }

    }

    private void startClock() {
        this.startMillis = System.currentTimeMillis();
    }

    /**
     * Sets the intro start, scrollY 60 and a starting scroll velocity of -312 * delta, lays out
     * the board, and routes touches to uiMode 3.
     */
    private static void resetLevel(float delta) {
        GameState.scrollY = 60.0F;
        GameState.introPhase = 0;
        GameState.aimLimit = 120.0F;
        layoutBubbles();
        GameState.scrollVelocity = -156.0F * delta * 2.0F;
        GameState.uiMode = 3;
    }

    /**
     * Level-select screen. Pressed button 1 pulses at tileX/tileY with the image chosen by tileSide;
     * button 2 is the back button at (400,679). The result of the press goes to applyLevelChoice.
     */
    private static void drawLevelSelect(float delta) {
        Engine.graphics.drawImage(141, 0, 0, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(142, 0, 720, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        if (GameState.packIndex == 0 && GameState.gameMode == 0) {
            Engine.graphics.drawImage(78, 240, 47, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else if (GameState.packIndex == 1 && GameState.gameMode == 0) {
            Engine.graphics.drawImage(79, 240, 47, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else if (GameState.packIndex == 2 && GameState.gameMode == 0) {
            Engine.graphics.drawImage(80, 240, 47, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Engine.graphics.drawImage(107, 240, 47, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        float posX = 400.0F;
        float posY = 679.0F;
        if (GameState.pressing != 1 || GameState.selectedButton - 1 != 1) {
            Engine.graphics.drawImage(451, 400.0F, 679.0F, 7, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        if (GameState.selectedButton >= 1) {
            GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
            int lastImage;
            if (GameState.selectedButton == 2) {
                posX = 400.0F;
                posY = 679.0F;
                lastImage = 451;
            } else {
                lastImage = 0;
            }

            if (GameState.selectedButton == 1) {
                posX = GameState.tileX;
                posY = GameState.tileY;
                lastImage = GameState.tileSide == 1 ? 108 : 110;
            }

            // Buttons 3 and 4 pulse at the locked tile's position with image id 0.
            if (GameState.selectedButton == 3) {
                posX = GameState.lockedTileX;
                posY = GameState.lockedTileY;
            }

            if (GameState.selectedButton == 4) {
                posX = GameState.lockedTileX;
                posY = GameState.lockedTileY;
            }

            drawPulsing(delta, lastImage, GameState.selectedButton == 2 ? 7 : 4, posX, posY);
            GameState.pressing = 1;
            GameState.busyFlag = 1;
            if ((int) GameState.pressTimer >= 30) {
                applyLevelChoice(GameState.selectedButton - 1);
                GameState.pressTimer = 0.0F;
                GameState.selectedButton = 0;
                GameState.busyFlag = 0;
                resetAnimState();
            }
        }

        drawBlank(delta);
    }

    /**
     * True once more than 3000 ms have passed since the constructor's startClock.
     */
    private boolean isTitleWaitOver() {
        this.nowMillis = System.currentTimeMillis();
        return this.nowMillis - this.startMillis > 3000L;
    }

    /**
     * Title frame for phase 11. While fadeStep is 0 or less it goes to setFadeLevel and counts up;
     * after that finishFade runs once, guarded by the value 255. Once the fade is done and 3 s
     * have passed, phase 1 begins initialisation.
     */
    private final void drawTitle() {
        int groupA = 588;
        Engine.graphics.drawImage(groupA, 391, 651, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        int groupB = 589;
        if (!GameState.muted) {
            Engine.graphics.drawImage(groupB, 0, 728, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Engine.graphics.drawImage(groupB, 0, 728, 3, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        if (GameState.fadeStep <= 0) {
            Engine.graphics.setFadeLevel(GameState.fadeStep);
            ++GameState.fadeStep;
        } else {
            if (GameState.fadeStep != 255) {
                Engine.graphics.finishFade();
            }

            GameState.fadeStep = 255;
        }

        if (this.isTitleWaitOver() && GameState.fadeStep == 255) {
            Ads.hide();
            setPhase(1);
            // musicStarted 0 lets updateBoard start the music on its first frame.
            GameState.musicStarted = 0;
        }

    }

    /**
     * Phase 6: fades out, then while the screen is black builds the level and switches to phase 7.
     * clearSprites before layoutBubbles keeps sprite numbers equal to cell numbers, updateBgIndex
     * before loadBackground picks the texture, and spawnNextBubble after the layout takes a slot
     * the board left free.
     */
    private static void startLevel(float delta) {
        if (GameState.fadeState == 1 && GameState.transitionReady && !GameState.transitionBusy) {
            clearSprites();
            GameState.fadeState = 2;
            updateBgIndex();
            Engine.graphics.loadBackground(backgroundTextures[GameState.bgIndex], 0, 0);

            Engine.graphics.startTransition(TransitionType.FadeInFromBlack, 0, 0.3F);
            setPhase(7);
            GameState.uiMode = 3;
            GameState.reset();
            GameState.levelCounter = 0;
            GameState.spriteCount = 650;
            // 650 / 19 is 34 lane pairs, so laneCount is 68; they hold 646 cells, which leaves
            // cells 646-649 outside every lane.
            GameState.laneCount = GameState.spriteCount / 19 * 2;
            resetLevel(delta);
            if (GameState.gameMode == 0) {
                // Mode 0 reads four saved per-level values for the pack; mode 1 reads only the
                // best score.
                GameState.goalScore = SaveData.getRankedScore1(GameState.level, GameState.packIndex);
                GameState.rankedScore1 = SaveData.getRankedScore2(GameState.level, GameState.packIndex);
                GameState.rankedScore2 = SaveData.getRankedScore3(GameState.level, GameState.packIndex);
                GameState.rankedScore3 = SaveData.getBestMoves(GameState.level, GameState.packIndex);
            } else {
                GameState.goalScore = SaveData.getBestScore(GameState.level, GameState.multiPack);
            }

            spawnNextBubble();
            int startRow;
            // Both branches compute levelOffsets * 40 - 86; an offset of 10 gives 314, and mode 1
            // scrolls the intro to -314.
            if (GameState.levelOffsets[GameState.gameMode][GameState.level] % 2 == 0) {
                startRow = GameState.levelOffsets[GameState.gameMode][GameState.level] * 40 - 146 + 60;
            } else {
                startRow = GameState.levelOffsets[GameState.gameMode][GameState.level] * 40 - 146 + 60;
            }

            if (GameState.gameMode == 0) {
                GameState.scrollTarget = 0.0F;
            } else {
                GameState.scrollTarget = -startRow;
            }

            // Bonus allowances from spawnTypes columns 1-3, which spawnFromQueue spends.
            GameState.bonusCountA = GameState.spawnTypes[GameState.gameMode][GameState.level][1];
            GameState.bonusCountB = GameState.spawnTypes[GameState.gameMode][GameState.level][2];
            GameState.bonusCountC = GameState.spawnTypes[GameState.gameMode][GameState.level][3];
        }

        if (GameState.fadeState == 0) {
            GameState.transitionReady = false;
            GameState.transitionBusy = true;
            Engine.graphics.setFadeFrame(0);
            Engine.graphics.startTransition(TransitionType.FadeOutToBlack, 0, 0.0F);
            GameState.fadeState = 1;
        }

    }

    /**
     * After a clear, waits for the board's animations to finish, then either shows the bonus offer
     * or the result panel.
     */
    private static void checkLevelComplete() {
        int showBonus = 0;
        if (GameState.roundState == 1) {
            int n = 0;

            boolean busy;
            while (true) {
                if (n >= GameState.spriteCount) {
                    busy = false;
                    break;
                }

                // A sprite in animation 1-3, 10 or 11 holds the result back; 1, 2 and 3 are the
                // values this file gives placed, popping and falling bubbles.
                if (sprites[n].active && (sprites[n].animIndex >= 1 && sprites[n].animIndex <= 3 || sprites[n].animIndex == 10 || sprites[n].animIndex == 11)) {
                    busy = true;
                    break;
                }

                ++n;
            }

            if (!busy) {
                // roundState 2 keeps this check from running again.
                GameState.roundState = 2;
                resetSelection();
                // From level index 19, the bonus offer appears once winStreak is 6 or more, unless
                // it was dismissed this session (bonusDismissed) or answered before (bonusOfferAnswered). The
                // two checks differ only in gameMode, so every mode qualifies.
                if (GameState.level >= 19) {
                    if (GameState.bonusDismissed == 0 && SaveData.bonusOfferAnswered == 0 && GameState.winStreak >= 6 && GameState.gameMode != 0) {
                        showBonus = 1;
                    }

                    if (GameState.bonusDismissed == 0 && SaveData.bonusOfferAnswered == 0 && GameState.winStreak >= 6 && GameState.gameMode == 0) {
                        showBonus = 1;
                    }
                }

                if (showBonus == 1) {
                    GameState.clearedLevel = GameState.level;
                    GameState.bonusActive = 1;
                    GameState.uiMode = 7;
                    Ads.show();
                    return;
                }

                // winStreak grows only on level 19 and up, and only when the offer was not shown.
                if (GameState.level >= 19) {
                    ++GameState.winStreak;
                }

                GameState.uiMode = 4;
                resetSelection();
                BubbleBehavior.spawnResultPanel();
                Ads.show();
            }
        }
    }

    /**
     * Runs initGame once after each onShow, which resets the flag.
     */
    private void initOnce(float delta) {
        if (GameState.initialized == 0) {
            GameState.initialized = 1;
            initGame();
        }

    }

    /**
     * Phase 0 entry: loads the title background and sprite sheet, draws the title images once, and
     * moves to phase 11 for drawTitle.
     */
    public void onShow() {
        setPhase(11);
        GameState.initialized = 0;
        GameState.idleMeter = 0.0F;
        Engine.graphics.loadBackground("scr_menushow_a.tex", 0, 0);
        MoreGamesPanel.init();
        Engine.graphics.loadSprites("image/sprite.act");
        Engine.graphics.setFadeLevel(1);
        int groupA = 588;
        Engine.graphics.drawImage(groupA, 391, 651, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        int groupB = 589;
        if (!GameState.muted) {
            Engine.graphics.drawImage(groupB, 0, 728, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Engine.graphics.drawImage(groupB, 0, 728, 3, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

    }

    /**
     * Phase 2 fade to the board menu. Unlike the other handshakes, the fadeState 2 block runs in
     * the same frame as the switch, so phase 3 starts on the next frame.
     */
    public void openBoard(float delta) {
        if (GameState.fadeState == 1 && GameState.transitionReady && !GameState.transitionBusy) {
            clearSprites();
            Engine.graphics.loadBackground("scr_menushow_a.tex", 0, 0);
            Engine.graphics.startTransition(TransitionType.FadeInFromBlack, 0, 0.3F);
            GameState.fadeState = 2;
        }

        if (GameState.fadeState == 2) {
            GameState.uiMode = 1;
            setPhase(3);
        }

        if (GameState.fadeState == 0) {
            // introPhase 1 is set as soon as the fade-out begins.
            GameState.introPhase = 1;
            GameState.fadeState = 1;
            Engine.graphics.setFadeFrame(0);
            Engine.graphics.startTransition(TransitionType.FadeOutToBlack, 0, 0.0F);
            GameState.transitionReady = false;
            GameState.transitionBusy = true;
        }

    }

    /**
     * Keys are handled on release in onKeyUp; this always returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Touches are ignored while a press animation runs (pressTimer non-zero), so a selection
     * cannot change in the middle of a press. uiMode picks the handler. Always returns false.
     */
    public boolean onTouch(MotionEvent event) {
        if (GameState.pressTimer == 0.0F) {
            switch (GameState.uiMode) {
                case 1:
                    handleTouchSwipe(event);
                    // On the board menu the popup close tap counts only while popupState is 2.
                    if (GameState.busyFlag == 0) {
                        this.handlePopupTap(event, 2);
                    }
                    break;
                case 2:
                    if (GameState.busyFlag == 0) {
                        handleRawTouch(event);
                    }
                    break;
                case 3: {
                    if (GameState.busyFlag == 0) {
                        if (GameState.challengeState == 0) {
                            // The pause icon responds only during an open round that is not lost;
                            // otherwise the popup's close button is tested.
                            if (GameState.popupState == 0 && GameState.roundState == 0 && GameState.gameOver == 0) {
                                this.handlePauseTouch(event);
                            } else {
                                this.handlePopupTap(event, 1);
                            }
                        } else {
                            this.handleCloseTap(event);
                        }
                    }

                    // Drag input is recorded only when this event did not open the pause panel and
                    // the panel is closed.
                    if (GameState.uiFlag == 0 && GameState.panelOpen == 0) {
                        this.handleTouchDrag(event);
                    }
                    break;
                }
                case 4:
                    handleResultTap(event);
                    break;
                case 5:
                    handleGameOverTap(event);
                    break;
                case 6:
                    handleStartTap(event);
                    break;
                case 7:
                    handleBonusOfferTap(event);
                    break;
                case 8:
                    if (GameState.busyFlag == 0) {
                        handleTouchSideways(event);
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Frame entry: runs the current phase's step, draws the sound icon on menu (overlay 1) and
     * play (overlay 2) screens, then plays the sounds queued during the frame.
     */
    public void draw() {
        float deltaTime = FrameTimer.getDelta();
        // Delta is capped at 0.0333, so after a stall no step moves more than about one 30 fps
        // frame; the frame counts worked out in this file assume this cap.
        if (deltaTime >= 0.0333F) {
            deltaTime = 0.0333F;
        }

        int overlay;
        switch (phase) {
            case 0:
                onShow();
                overlay = 0;
                break;
            case 1:
                resetAnimState();
                Engine.graphics.drawImage(588, 391, 651, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
                if (!GameState.muted) {
                    Engine.graphics.drawImage(589, 0, 728, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
                } else {
                    Engine.graphics.drawImage(589, 0, 728, 3, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
                }

                this.initOnce(deltaTime);
                overlay = 0;
                break;
            case 2:
                resetAnimState();
                GameState.selectedButton = 0;
                this.openBoard(deltaTime);
                overlay = 0;
                break;
            case 3:
                overlay = 1;
                this.updateBoard(deltaTime);
                tickBlank(deltaTime);
                updateSprites(deltaTime);
                break;
            case 4:
                resetAnimState();
                this.openLevelSelect(deltaTime);
                GameState.coinsShown = SaveData.coins;
                overlay = 0;
                break;
            case 5:
                overlay = 1;
                this.updateLevelSelect(deltaTime);
                break;
            case 6:
                resetAnimState();
                startLevel(deltaTime);
                GameState.missCount = 0;
                GameState.hintReady = 0;
                // Past level 0, once all hint uses are spent, hintCounted keeps its value and
                // the hint stays off. Otherwise it is reset for the new level.
                if (SaveData.hintUses > 2 && GameState.level != 0) {
                    overlay = 0;
                    break;
                }
                GameState.hintCounted = 0;
                overlay = 0;
                break;
            case 7:
                overlay = 2;
                this.updatePlay(deltaTime);
                updateIdleMeter(deltaTime);
                break;
            case 8:
                resetAnimState();
                updateTransition(deltaTime);
                overlay = 0;
                break;
            case 9:
                overlay = 1;
                updatePopup(deltaTime);
                break;
            case 10:
                // Phase 10 saves and ends the process; back on the board menu leads here.
                SaveData.save();
                System.exit(0);
                overlay = 0;
                break;
            case 11:
                this.drawTitle();
                overlay = 0;
                break;
            case 12:
                this.openPackSelect(deltaTime);
                resetAnimState();
                overlay = 0;
                break;
            case 13:
                this.updatePackSelect(deltaTime);
                overlay = 1;
                break;
            default:
                overlay = 0;
                break;
        }

        if (overlay == 1 || overlay == 2) {
            drawSoundIcon(overlay);
        }

        SoundManager.playQueuedSounds();
    }

    /**
     * Phase 3 board menu: starts the music on its first frame, draws the five buttons, then takes
     * a tap and runs its press, calling handleMenuCommand when pressTimer reaches 30.
     */
    public void updateBoard(float delta) {
        if (GameState.musicStarted == 0) {
            GameState.musicStarted = 1;
            if (GameState.musicOn) {
                SoundManager.playBackgroundMusic();
            } else {
                SoundManager.stopSounds();
            }
        }

        // fadeState 0 every frame lets the next phase's handshake begin with a fade-out.
        GameState.fadeState = 0;
        float x = menuPositions[0][0];
        float y = menuPositions[0][1];
        // Button 0 stays drawn while a popup is open, even when it is the one pressing.
        if (GameState.pressing != 1 || GameState.selectedButton - 1 != 0 || GameState.popupState != 0) {
            Engine.graphics.drawImage(menuImages[0], x, y, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        float x2 = menuPositions[2][0];
        float y2 = menuPositions[2][1];
        if (GameState.pressing != 1 || GameState.selectedButton - 1 != 2) {
            Engine.graphics.drawImage(menuImages[2], x2, y2, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        float x3 = menuPositions[3][0];
        float y3 = menuPositions[3][1];
        if (GameState.pressing != 1 || GameState.selectedButton - 1 != 3) {
            if (GameState.soundOn) {
                Engine.graphics.drawImage(menuImages[3], x3, y3, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            } else {
                Engine.graphics.drawImage(105, x3, y3, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            }
        }

        float x4 = menuPositions[4][0];
        float y4 = menuPositions[4][1];
        if (GameState.pressing != 1 || GameState.selectedButton - 1 != 4) {
            if (GameState.musicOn) {
                Engine.graphics.drawImage(menuImages[4], x4, y4, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            } else {
                Engine.graphics.drawImage(106, x4, y4, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
            }
        }

        float x5 = menuPositions[5][0];
        float y5 = menuPositions[5][1];
        if (GameState.pressing != 1 || GameState.selectedButton - 1 != 5) {
            Engine.graphics.drawImage(menuImages[5], x5, y5, 6, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        }

        // No taps or presses are taken while the pause menu, challenge panel or popup is up.
        if (GameState.pauseMenu != 1 && GameState.challengeState < 1 && GameState.popupState < 1) {
            maybeHandleTap();
            if (GameState.selectedButton >= 1) {
                GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
                float px = menuPositions[GameState.selectedButton - 1][0];
                float py = menuPositions[GameState.selectedButton - 1][1];
                int zoomImg = menuImages[GameState.selectedButton - 1];
                int soundImg = GameState.selectedButton - 1 == 3 && !GameState.soundOn ? 105 : zoomImg;
                drawPulsing(delta, GameState.selectedButton - 1 == 4 && !GameState.musicOn ? 106 : soundImg, 6, px, py);
                GameState.pressing = 1;
                if ((int) GameState.pressTimer >= 30) {
                    GameState.zoomDirection = 0;
                    GameState.zoomScale = 1.0F;
                    handleMenuCommand(GameState.selectedButton - 1);
                    GameState.selectedButton = 0;
                    GameState.pressTimer = 0.0F;
                }
            }
        }
    }

    /**
     * Handles the back key by phase and returns true for it whether or not anything changed; other
     * keys clear backPressed and return false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        synchronized (this) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                this.backPressed = false;
            } else {
                switch (phase) {
                    case 3:
                        // On the board menu, back closes the pause menu, else presses the popup's
                        // close button, else exits through phase 10.
                        if (!this.backPressed && GameState.selectedButton == 0 && GameState.busyFlag == 0) {
                            if (GameState.pauseMenu == 1) {
                                GameState.pauseMenu = 0;
                                GameState.selectedButton = 0;
                                GameState.pressTimer = 0.0F;
                            } else if (GameState.popupState >= 1) {
                                GameState.selectedButton = 1;
                                SoundManager.queueSound(3);
                            } else {
                                setPhase(10);
                                SoundManager.queueSound(3);
                            }
                        }

                        this.backPressed = false;
                        break;
                    // Level select: button 2 leads to applyLevelChoice(1), which goes back to the pack screen.
                    case 5:
                        if (GameState.busyFlag == 0) {
                            GameState.selectedButton = 2;
                            SoundManager.queueSound(3);
                        }
                        break;
                    case 7:
                        if (GameState.challengeState == 0) {
                            if (GameState.uiMode == 3 && GameState.selectedButton == 0 && GameState.busyFlag == 0 && GameState.roundState == 0 && GameState.gameOver == 0) {
                                if (GameState.popupState == 0) {
                                    if (GameState.panelOpen == 0) {
                                        SoundManager.queueSound(3);
                                        GameState.slideProgress = 0.01F;
                                        GameState.panelOpen = 1;
                                        break;
                                    }
                                    GameState.selectedButton = 1;
                                    SoundManager.queueSound(3);
                                    break;
                                }
                                GameState.selectedButton = 1;
                                SoundManager.queueSound(3);
                            }
                            break;
                        }
                        GameState.selectedButton = 1;
                        SoundManager.queueSound(3);
                        break;
                    // Phase 9 does what handleStartTap does: it starts the popup's move to its
                    // target.
                    case 9:
                        if (GameState.popupState == 0) {
                            GameState.popupState = 1;
                            SoundManager.queueSound(3);
                            GameState.fadeState = 0;
                        }
                        break;
                    case 13:
                        if (GameState.busyFlag == 0) {
                            // Button 4 leads to selectPack(3), back to the board menu.
                            GameState.selectedButton = 4;
                            SoundManager.queueSound(3);
                        }
                        break;
                    default:
                        break;
                }

                handled = true;
            }

            return handled;
        }
    }

    /**
     * Latches backPressed only on the board menu.
     */
    public void markBackPressed() {
        if (phase == 3) {
            this.backPressed = true;
        }

    }

    /**
     * Phase 4: fades to level select and, while the screen is black, spawns the list, clamps every
     * saved unlock count to 98, loads the current pack's count, checks achievements and sums the
     * saved values for levels 0 to unlockedLevels inclusive.
     */
    public void openLevelSelect(float delta) {
        if (GameState.fadeState == 1 && GameState.transitionReady && !GameState.transitionBusy) {
            clearSprites();
            Engine.graphics.loadBackground("scr_menushow_b.tex", 0, 0);
            Engine.graphics.startTransition(TransitionType.FadeInFromBlack, 0, 0.3F);
            GameState.fadeState = 2;
            spawnLevelList();
            setPhase(5);
            GameState.introPhase = 0;
            GameState.reset();
            GameState.uiMode = 2;
            if (SaveData.multiPack0Unlocked >= 98) {
                SaveData.multiPack0Unlocked = 98;
            }

            if (SaveData.multiPack1Unlocked >= 98) {
                SaveData.multiPack1Unlocked = 98;
            }

            if (SaveData.pack0Unlocked >= 98) {
                SaveData.pack0Unlocked = 98;
            }

            if (SaveData.pack1Unlocked >= 98) {
                SaveData.pack1Unlocked = 98;
            }

            if (SaveData.pack2Unlocked >= 98) {
                SaveData.pack2Unlocked = 98;
            }

            if (SaveData.pack3Unlocked >= 98) {
                SaveData.pack3Unlocked = 98;
            }

            if (GameState.gameMode == 0) {
                if (GameState.packIndex == 0) {
                    GameState.unlockedLevels = SaveData.pack0Unlocked;
                }

                if (GameState.packIndex == 1) {
                    GameState.unlockedLevels = SaveData.pack1Unlocked;
                }

                if (GameState.packIndex == 2) {
                    GameState.unlockedLevels = SaveData.pack2Unlocked;
                }

                if (GameState.packIndex == 3) {
                    GameState.unlockedLevels = SaveData.pack3Unlocked;
                }
            } else {
                if (GameState.multiPack == 0) {
                    GameState.unlockedLevels = SaveData.multiPack0Unlocked;
                }

                if (GameState.multiPack == 1) {
                    GameState.unlockedLevels = SaveData.multiPack1Unlocked;
                }
            }

            // Achievements use the unlock counts of packs 0-2. Only one is checked per visit, in
            // order, so a total of 200 unlocks the first now and the second on the next visit;
            // each unlock is saved at once.
            int cleared = SaveData.pack0Unlocked + SaveData.pack1Unlocked + SaveData.pack2Unlocked;
            int unlocked;
            if (SaveData.achievement1 == 0) {
                if (cleared >= 94) {
                    SaveData.achievement1 = 1;
                    openMoreGames(1);
                    unlocked = 1;
                } else {
                    unlocked = 0;
                }
            } else if (SaveData.achievement2 == 0) {
                if (cleared >= 188) {
                    SaveData.achievement2 = 1;
                    openMoreGames(2);
                    unlocked = 1;
                } else {
                    unlocked = 0;
                }
            } else if (SaveData.achievement3 == 0 && cleared >= 282) {
                SaveData.achievement3 = 1;
                openMoreGames(3);
                unlocked = 1;
            } else {
                unlocked = 0;
            }

            if (unlocked == 1) {
                SaveData.save();
            }

            GameState.sumFirst = 0;
            GameState.sumSecond = 0;

            for (int levelIndex = 0; levelIndex <= GameState.unlockedLevels; ++levelIndex) {
                if (GameState.gameMode == 0) {
                    GameState.sumFirst += SaveData.getRankedScore1(levelIndex, GameState.packIndex);
                    GameState.sumSecond += SaveData.getMaxCombo(levelIndex, GameState.packIndex);
                } else {
                    GameState.sumFirst += SaveData.getBestScore(levelIndex, GameState.multiPack);
                    GameState.sumSecond += SaveData.getBestCombo(levelIndex, GameState.multiPack);
                }
            }
        }

        if (GameState.fadeState == 0) {
            GameState.transitionReady = false;
            GameState.transitionBusy = true;
            Engine.graphics.setFadeFrame(0);
            Engine.graphics.startTransition(TransitionType.FadeOutToBlack, 0, 0.0F);
            GameState.fadeState = 1;
        }

    }

    /**
     * Phase 5: draws level select and updates every sprite; fadeState 0 readies the next
     * handshake.
     */
    public void updateLevelSelect(float delta) {
        GameState.fadeState = 0;
        drawLevelSelect(delta);
        Sprite[] spriteSnapshot = GameScreen.sprites;
        for (Sprite spriteObj : spriteSnapshot) {
            spriteObj.update(delta);
        }

    }

    /**
     * Phase 7 frame. Game logic uses stepDelta, which is 0 while the pause panel, popup or
     * challenge panel is up, freezing scroll, sprites and status timers; those panels use the real
     * delta so they keep animating.
     */
    public void updatePlay(float delta) {
        GameState.fadeState = 0;
        float stepDelta;
        if (GameState.panelOpen != 1 && GameState.popupState < 1 && GameState.challengeState < 1) {
            stepDelta = delta;
        } else {
            stepDelta = 0.0F;
        }

        if (GameState.dropping == 0 && GameState.roundState == 0) {
            updateScroll(stepDelta);
        }

        Sprite[] spriteSnapshot = GameScreen.sprites;
        for (Sprite sprite : spriteSnapshot) {
            sprite.update(stepDelta);
        }

        // Board rules run only after the intro (introPhase 2), with no drop under way and the
        // round still open.
        if (GameState.dropping == 0 && GameState.introPhase >= 2 && GameState.roundState == 0) {
            // launchPhase 3 means the shot has claimed landCell. Specials next to it are cleared,
            // a match is resolved, and then neighbour effects apply.
            if (GameState.launchPhase >= 3) {
                GameState.roundOver = 1;
                GameState.shooting = 0;
                GameState.launchPhase = 0;
                int landCell = GameState.landCell;
                int bubbleIndex = GameState.activeBubble;
                // removeSpecials runs first, so a type-28 or type-29 shot has already emptied its
                // cell before popGroupAt and processCellEffects read it.
                removeSpecials(landCell, bubbleIndex);
                popGroupAt(landCell);
                processCellEffects(landCell, bubbleIndex);
            }

            updateScrollBounds();
            if (GameScreen.sprites[GameState.activeBubble].bubbleType == 30) {
                this.updatePiercingShot(stepDelta);
            }

            updatePushDown(stepDelta);
            updateSway(stepDelta);
            checkDanger(stepDelta);
            // The regroup runs after the landing step and push-down in the same frame as the pops,
            // so floating bubbles start to drop at once.
            if (GameState.regroupNeeded == 1) {
                GameState.regroupNeeded = 0;
                regroupBubbles();
            }

            spawnFromQueue();
        }

        checkGameOver();
        drawBoardFrame();
        drawStatusBar(stepDelta);
        drawPausePanel(delta);
        updateBonusOffer(stepDelta);
        checkLevelComplete();
        updateHelpPopup(delta);
        updateGoalPanel(delta);
        int bubbleIndex = GameState.activeBubble;
        // shotFlag clears once the active bubble is inactive or out of animation 0 and no landing
        // is under way.
        if (GameState.shotFlag == 1 && (!GameScreen.sprites[bubbleIndex].active || GameScreen.sprites[bubbleIndex].animIndex != 0) && GameState.launchPhase == 0) {
            GameState.shotFlag = 0;
        }

    }

    /**
     * Fades into the pack screen (phase 13). Places the pack strip and sums max combos per pack
     * over levels 0 up to the clamped counter, inclusive.
     */
    public void openPackSelect(float delta) {
        if (GameState.fadeState == 1 && GameState.transitionReady && !GameState.transitionBusy) {
            clearSprites();
            Engine.graphics.loadBackground("scr_menushow_b.tex", 0, 0);
            Engine.graphics.startTransition(TransitionType.FadeInFromBlack, 0, 0.3F);
            GameState.fadeState = 2;
            GameState.introPhase = 0;
            // spawnPackStrip reads SaveData.pageIndex to place the strip on the last chosen page.
            spawnPackStrip();
            GameState.reset();
            if (SaveData.multiPack0Unlocked >= 98) {
                SaveData.multiPack0Unlocked = 98;
            }

            if (SaveData.multiPack1Unlocked >= 98) {
                SaveData.multiPack1Unlocked = 98;
            }

            if (SaveData.pack0Unlocked >= 98) {
                SaveData.pack0Unlocked = 98;
            }

            if (SaveData.pack1Unlocked >= 98) {
                SaveData.pack1Unlocked = 98;
            }

            if (SaveData.pack2Unlocked >= 98) {
                SaveData.pack2Unlocked = 98;
            }

            if (SaveData.pack3Unlocked >= 98) {
                SaveData.pack3Unlocked = 98;
            }

            GameState.scoreSumA = 0;
            GameState.scoreSumB = 0;
            GameState.scoreSumC = 0;
            GameState.scoreSumD = 0;
            GameState.bestSumA = 0;
            GameState.bestSumB = 0;
            // Each sum covers levels 0 to the clamped count, so 98 unlocked levels add up 99
            // entries.
            for (int i = 0; i <= SaveData.pack0Unlocked; ++i) {
                GameState.scoreSumA += SaveData.getMaxCombo(i, 0);
            }

            for (int i = 0; i <= SaveData.pack1Unlocked; ++i) {
                GameState.scoreSumB += SaveData.getMaxCombo(i, 1);
            }

            for (int i = 0; i <= SaveData.pack2Unlocked; ++i) {
                GameState.scoreSumC += SaveData.getMaxCombo(i, 2);
            }

            for (int i = 0; i <= SaveData.pack3Unlocked; ++i) {
                GameState.scoreSumD += SaveData.getMaxCombo(i, 3);
            }

            for (int i = 0; i <= SaveData.multiPack0Unlocked; ++i) {
                GameState.bestSumA += SaveData.getBestCombo(i, 0);
            }

            for (int i = 0; i <= SaveData.multiPack1Unlocked; ++i) {
                GameState.bestSumB += SaveData.getBestCombo(i, 1);
            }

            setPhase(13);
            // uiMode 8 routes touches to handleTouchSideways, and the touch flags are cleared so
            // an earlier touch does not act here.
            GameState.uiMode = 8;
            GameState.selectedButton = 0;
            GameState.introPhase = 0;
            GameState.touchDown = 0;
            GameState.touchUp = 0;
            GameState.touchMoved = 0;
        }

        if (GameState.fadeState == 0) {
            GameState.transitionReady = false;
            GameState.transitionBusy = true;
            Engine.graphics.setFadeFrame(0);
            Engine.graphics.startTransition(TransitionType.FadeOutToBlack, 0, 0.0F);
            GameState.fadeState = 1;
        }

    }

    /**
     * Phase 13: draws the stats, runs a pack button's press and calls selectPack when pressTimer
     * reaches 30. Buttons 0-2 zoom inline with the same growth as drawPulsing but at depth 3;
     * button 3 pulses packIcons[3] through drawPulsing; button 4 shows no pulse.
     */
    public void updatePackSelect(float delta) {
        GameState.fadeState = 0;
        drawStats(delta);
        if (GameState.selectedButton >= 1) {
            GameState.pressTimer += 30.0F * delta * 2.0F * 1.5F;
            int px;
            int py;
            // Mode 1 uses the alternate button positions.
            if (GameState.gameMode == 0) {
                px = BubbleBehavior.packPositions[GameState.selectedButton - 1][0];
                py = BubbleBehavior.packPositions[GameState.selectedButton - 1][1];
            } else {
                px = BubbleBehavior.packPositionsAlt[GameState.selectedButton - 1][0];
                py = BubbleBehavior.packPositionsAlt[GameState.selectedButton - 1][1];
            }

            int image = BubbleBehavior.packImages[GameState.selectedButton - 1];
            if (GameState.selectedButton - 1 == 3) {
                drawPulsing(delta, BubbleBehavior.packIcons[3], 7, px, py);
            }

            GameState.pressing = 1;
            if (GameState.selectedButton - 1 <= 2) {
                if (GameState.zoomDirection == 0) {
                    GameState.zoomScale = (float) (GameState.zoomScale + 1.01 * delta * 2.0);
                } else {
                    GameState.zoomScale = (float) (GameState.zoomScale - 1.01 * delta * 2.0);
                }

                if (GameState.zoomScale >= 1.3F) {
                    GameState.zoomDirection = 1;
                }

                if (GameState.zoomScale <= 1.0F) {
                    GameState.zoomScale = 1.0F;
                }

                Engine.graphics.drawImage(image, px, py, 3, 1.0F, 1.0F, 1.0F, 1.0F, GameState.zoomScale, GameState.zoomScale, 0.0F, false, false);
                GameState.pressing = 1;
                GameState.markerFlag = 1;
            }

            GameState.busyFlag = 1;
            if ((int) GameState.pressTimer >= 30) {
                selectPack(GameState.selectedButton - 1);
                GameState.pressTimer = 0.0F;
                GameState.selectedButton = 0;
                GameState.busyFlag = 0;
            }
        }

        Sprite[] spriteSnapshot = GameScreen.sprites;
        for (Sprite sprite : spriteSnapshot) {
            sprite.update(delta);
        }

    }

    /**
     * Shows the last three digits of the max-combo sums for packs 0-2: a total of 1234 draws 2, 3
     * and 4.
     */
    public void drawStats(float delta) {
        Engine.graphics.drawImage(422, 42, 686, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Engine.graphics.drawImage(433, 85, 690, 3, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        int total = GameState.scoreSumA + GameState.scoreSumB + GameState.scoreSumC;
        int hundreds = total % 1000 / 100;
        Engine.graphics.drawDigit(digitIds[hundreds], 114, 692, 3);
        int tens = total % 100 / 10;
        Engine.graphics.drawDigit(digitIds[tens], 132, 692, 3);
        int ones = total % 10;
        Engine.graphics.drawDigit(digitIds[ones], 150, 692, 3);
    }

    /**
     * Spawns the pack strip at x 131 - 480 * pageIndex for pages 1-4, so page 2 gives -829; any
     * other page, 0 included, keeps 131.
     */
    public void spawnPackStrip() {
        int px = 131;
        int n = 0;

        while (n < 650) {
            if (sprites[n].active) {
                ++n;
                continue;
            }
            switch (SaveData.pageIndex) {
                case 1:
                    px = -349;
                    break;
                case 2:
                    px = -829;
                    break;
                case 3:
                    px = -1309;
                    break;
                case 4:
                    px = -1789;
                    break;
                default:
                    break;
            }

            sprites[n].spawn(px, 229.0F, 0.0F);

            sprites[n].setImageTable(BubbleBehavior.listFrames[0]);
            sprites[n].setFrameData(BubbleBehavior.stillFrameData);
            sprites[n].setUpdateListener(new BubbleBehavior(sprites[n]));
            sprites[n].depth = 3;
            sprites[n].spriteIndex = n;
            sprites[n].setAnimation(21, 0);
            sprites[n].visibleFlag = 1;
            sprites[n].activeFlag = 0;
            sprites[n].endX = 1.0F;
            break;
        }

    }
}
