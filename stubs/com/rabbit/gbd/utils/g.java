// Stand-in for the engine's audio pause and resume.
package com.rabbit.gbd.utils;

import com.rabbit.gbd.c_2;

public class g {
	public static void c() {
		if (c_2.e != null) c_2.e.paused = true;
	}

	public static void d() {
		if (c_2.e != null) c_2.e.paused = false;
	}
}
