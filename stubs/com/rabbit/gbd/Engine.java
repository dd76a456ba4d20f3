// Stand-in for the game engine's named handles: the same objects as c_2.a, c_2.f and c_2.e.
package com.rabbit.gbd;

import android.app.Activity;

public class Engine {
	public static Activity context;
	public static com.rabbit.gbd.graphics.g2d.a graphics;
	public static com.rabbit.gbd.audio.Audio audio;
}
