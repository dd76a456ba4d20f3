package com.game.BubbleTotem;

/**
 * Par shots per level for pack 1.
 */
public class TimedLevelTargets
{
	public static int levelValues[] = new int[99];
	
	static {
		for (int n = 0; n < 99; n++) {
			levelValues[n] = 14 + n / 4;
		}
	}
}
