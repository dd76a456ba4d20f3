// Stand-in for an engine setting the scene switches; it only keeps the flag.
package com.rabbit.gbd.utils;

public class c {
	public static boolean flag;

	public static void a(boolean value) {
		flag = value;
	}
}
