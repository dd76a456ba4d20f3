package com.game.BubbleTotem;

/**
 * The callbacks keep toggleOn and toggleOff opposite: each sets one flag and clears the other.
 */
class ToggleListener implements com.rabbit.gbd.graphics.a.d
{
	final GameScreen owner;
	ToggleListener(GameScreen parent)
	{
		this.owner = parent;
	}
	
	@Override
	public void a() {
		GameState.toggleOn = true;
		GameState.toggleOff = false;
	}
	
	@Override
	public void b() {
		GameState.toggleOff = true;
		GameState.toggleOn = false;
	}
}
