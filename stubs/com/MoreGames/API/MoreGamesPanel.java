// Stand-in for the ad SDK's cross-promotion panel: it keeps what was asked and shows nothing.
package com.MoreGames.API;

public class MoreGamesPanel {
	public static boolean initialized;
	public static int opened;
	public static boolean visible;
	public static boolean buttonVisible;

	public static void init() {
		initialized = true;
	}

	public static void open(int game) {
		opened = game;
	}

	public static void setVisible(boolean value) {
		visible = value;
	}

	public static void setButtonVisible(boolean value) {
		buttonVisible = value;
	}
}
