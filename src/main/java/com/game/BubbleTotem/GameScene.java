/*
 * Connects the host's callback interface to a single GameScreen. a() draws the screen, key and
 * touch events are passed to it, and the remaining callbacks mark back pressed, call the utility
 * hooks and drive the static moreGamesApi. Other code can set the static adPending so that the
 * next d() call runs moreGamesApi.c() once.
 */
package com.game.BubbleTotem;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.c_2;

import javax.microedition.khronos.opengles.GL10;

public class GameScene implements com.rabbit.gbd.g.f {
	public static com.MoreGames.API.a moreGamesApi;
	public static boolean adPending = false;
	public static com.MoreGames.API.u moreGamesCallback = null;
	private GameScreen screen = new GameScreen();
	
	public GameScene() {
		com.rabbit.gbd.utils.c.a(false);
	}
	
	@Override
	public void a() {
		screen.draw();
	}
	
	@Override
	public void a(GL10 gl, int arg1, int arg2) {
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return screen.onKeyDown(keyCode, event);
	}
	
	public boolean onTouch(MotionEvent event) {
		// The event's position is overwritten in place with the values c_2.b returns for its raw x
		// and y, so GameScreen never sees the original coordinates.
		event.setLocation(c_2.b.a(event.getX()), c_2.b.b(event.getY()));

		return screen.onTouch(event);
	}
	
	@Override
	public void b() {
		// moreGamesApi is a static that may still be null, so every use checks it first.
		if(moreGamesApi != null) {
			moreGamesApi.d();
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return screen.onKeyUp(keyCode, event);
	}
	
	@Override
	public void c() {
		screen.markBackPressed();
		com.rabbit.gbd.utils.g.c();
		
		if(moreGamesApi != null) {
			moreGamesApi.b();
		}
	}
	
	@Override
	public void d() {
		if(adPending && moreGamesApi != null) {
			moreGamesApi.c();
			// Clearing the flag after the call means later d() calls skip moreGamesApi.c() until
			// adPending is set again.
			adPending = false;
		}
		
		com.rabbit.gbd.utils.g.d();
	}
	
	@Override
	public void e() {
		com.rabbit.gbd.utils.c.a(false);
	}
}
