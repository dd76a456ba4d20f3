// Stand-in for the ad SDK's session object: its pause, resume and destroy calls do nothing here.
package com.MoreGames.API;

public class a {
	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
