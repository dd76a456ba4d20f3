/*
 * Android activity entry point: it builds the GameScene, hands it to the framework base class
 * through a(...), sets up c_2 and the MoreGames API, and forwards key and touch input to the
 * scene. It also tells the MoreGames API whether a pause means the app is closing or only going to
 * the background, and signals it again on resume.
 */
package com.game.BubbleTotem;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.c_2;

public class main extends com.rabbit.gbd.a.a
{
	private GameScene scene;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// The scene must exist before the a(...) call below, which receives it.
		this.scene = new GameScene();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		a(this,this.scene,480,800,2,1024);

		c_2.e.a(1, 8, 15);
		c_2.f.b(9);

		com.MoreGames.API.p.a(this, false);
		com.MoreGames.API.p.a();
		com.MoreGames.API.p.d();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The scene's return value tells Android whether the key was consumed; false lets default
		// handling, such as Back, proceed.
		return this.scene.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return this.scene.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) { //isFinishing() then this app closed
			com.MoreGames.API.p.h();
		}
		else { //another app is on top
			com.MoreGames.API.p.f();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		com.MoreGames.API.p.g();
	}
	  

	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		return this.scene.onTouch(motionEvent);
	}

}
