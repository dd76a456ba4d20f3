// Stand-in for the game engine's global handles (the real engine is not available here).
package com.rabbit.gbd;

import android.app.Activity;

public class c_2 {
	public static Activity a;
	public static com.rabbit.gbd.input.Input b;
	public static com.rabbit.gbd.audio.Audio e;
	public static com.rabbit.gbd.graphics.g2d.a f;
}
