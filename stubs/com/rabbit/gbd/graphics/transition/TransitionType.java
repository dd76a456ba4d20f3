// Stand-in for the engine's screen transition kinds.
package com.rabbit.gbd.graphics.transition;

public enum TransitionType {
	FadeInFromBlack, FadeOutToBlack
}
