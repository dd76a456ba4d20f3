// Stand-in for the ad SDK's banner: it only keeps whether an ad is showing.
package com.MoreGames.API;

public class Ads {
	public static boolean showing;

	public static void show() {
		showing = true;
	}

	public static void hide() {
		showing = false;
	}
}
