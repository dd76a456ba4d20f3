/*
 * Batches the sound requests made during a frame and plays them when playQueuedSounds runs.
 * queueSound only sets a flag per sound number, and the flush plays each flagged sound and then
 * clears every flag. Sounds 1, 7 and 13 have a cooldown that is advanced at the start of each
 * flush. All other sounds rotate their first argument to c_2.e.a through 2 to 7.
 */
package com.game.BubbleTotem;

import com.rabbit.gbd.c_2;

public class SoundManager {


	
	//map sound groups
	public static final int[] soundGroups = {0, 1, 0, 2, 9, 2, 9, 0, 0, 3, 4, 0, 0, 1, 0, 5, 6, 1, 1, 7, 8, 1, 1, 1, 0, 0, 0, 0};
	
	private static int pendingCount = 0;
	
	//queued sound flags
	private static boolean soundQueued[] = new boolean[15];
	private static final int soundIds[] = {0, 1, 2, 3, 4, 5, 
		6, 7, 8, 9, 10, 11, 12, 13, 14};
		
	private static int nextChannel = 2;
	private static int frameCounter = 0;
	
	private static int soundOneActive = 0;
	private static int soundSevenActive = 0;
	private static int soundThirteenActive = 0;
	private static int soundOneTimer = 0;
	private static int soundSevenTimer = 0;
	private static int soundThirteenTimer = 0;
	
	//play background music
	public static void playBackgroundMusic() {
		c_2.e.a(0, "audio/bg_music.mp3", true);
		
	}
	
	public static void loadSounds () {
		c_2.e.a("audio/sound.cfg", 1);
		
		
	}
	
	//queue sound
	public static void queueSound(int soundNum) {
		// soundNum must be 0 to 14. Queuing the same number twice before a flush still plays it
		// once.
		soundQueued[soundNum] = true;
	}
	
	//stop sounds
	public static void stopSounds() {
		c_2.e.a(0);
	}
	
	//play pending sounds
	public static void playQueuedSounds() {
		updateCooldowns();
		
		for(int i=0; i<15; i++) {
			if(soundQueued[i] == true) {
				if(i == 1 || i == 7) {
					if(i == 1) {
						//rate limit sound 1
						if(soundOneActive == 0) {
							soundOneActive = 1;
							soundOneTimer = 0;
							c_2.e.a(0, soundIds[i], false, 1.0F, 1.0F);
						}
					} else {
						//rate limit sound 7
						if(soundSevenActive == 0) {
							soundSevenActive = 1;
							soundSevenTimer = 0;
							c_2.e.a(0, soundIds[i], false, 1.0F, 1.0F);
						}
					}
				} else if(i == 13) {
					//rate limit sound 13
					if(soundThirteenActive == 0) {
						soundThirteenActive = 1;
						soundThirteenTimer = 0;
						c_2.e.a(1, soundIds[i], false, 1.0F, 1.0F);
					}
				} else {
					// The value cycles 2, 3, ..., 7 and then back to 2.
					c_2.e.a(nextChannel, soundIds[i], false, 1.0F, 1.0F);
					nextChannel++;
					if(nextChannel >= 8) {
						nextChannel = 2;
					}
				}
			}
		}
		
		// Rate-limited requests that were blocked are dropped here rather than retried on a later
		// flush.
		clearQueue();
	}
	
	//clear queue
	public static void clearQueue() {
		for(int i=0; i<15; i++) {
			soundQueued[i] = false;
		}
	}
	
	//update cooldowns
	public static void updateCooldowns() {
		if(soundOneActive == 1) {
			soundOneTimer++;
			if(soundOneTimer >= 4) {
				soundOneTimer = 0;
				soundOneActive = 0;
			}
		}
		
		if(soundSevenActive == 1) {
			soundSevenTimer++;
			if(soundSevenTimer >= 4) {
				soundSevenTimer = 0;
				soundSevenActive = 0;
			}
		}
		
		if(soundThirteenActive == 1) {
			soundThirteenTimer++;
			if(soundThirteenTimer >= 4) {
				soundThirteenTimer = 0;
				soundThirteenActive = 0;
			}
		}
	}
	
}
