// Stand-in for the cross-promotion and ad SDK's lifecycle entry points: no network, nothing shown.
package com.MoreGames.API;

import android.app.Activity;

public class p {
	public static Activity activity;

	public static void a(Activity value, boolean unused) {
		activity = value;
	}

	public static void a() {
	}

	public static void d() {
	}

	public static void f() {
	}

	public static void g() {
	}

	public static void h() {
	}
}
