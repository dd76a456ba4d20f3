// Stand-in for the engine's random helper.
package com.rabbit.gbd.math;

import java.util.Random;

public class RandomUtils {
	private static final Random random = new Random();

	/** 0 when n <= 0, else 0 .. n inclusive. */
	public static int nextInt(int n) {
		return n <= 0 ? 0 : random.nextInt(n + 1);
	}
}
