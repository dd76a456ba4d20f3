package com.game.BubbleTotem;

/**
 * Par shots per level: levelValues for pack 0, levelValuesAlt for pack 2.
 */
public class LevelTargets
{
	public static int levelValues[] = new int[99];
	public static int levelValuesAlt[] = new int[99];
	
	static {
		for (int n = 0; n < 99; n++) {
			levelValues[n] = 12 + n / 4;
			levelValuesAlt[n] = 10 + n / 4;
		}
	}
}
