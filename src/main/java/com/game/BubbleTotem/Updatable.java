/*
 * Callback that Sprite.update runs each active frame, after movement and animation.
 */
package com.game.BubbleTotem;

public abstract interface Updatable
{
    public abstract void update(float f);
}
