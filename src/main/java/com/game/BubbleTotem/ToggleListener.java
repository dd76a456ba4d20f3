package com.game.BubbleTotem;

/**
 * The callbacks keep transitionReady and transitionBusy opposite: a() is the transition finished,
 * b() the transition started.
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
		GameState.transitionReady = true;
		GameState.transitionBusy = false;
	}
	
	@Override
	public void b() {
		GameState.transitionBusy = true;
		GameState.transitionReady = false;
	}
}
