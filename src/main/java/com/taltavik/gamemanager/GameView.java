/*
 * Abstract screen that GameManager drives: it receives the per-frame update, the world paint with
 * an extrapolation factor, the separate GUI paint, pause and resume, and every key, pointer,
 * swipe, back-key, text-input and selection event.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GameView
{
    public int ID;

    public abstract void update();

    /**
     * extrapolationFactor is passed through unchanged from GameManager.paint.
     */
    public abstract void paint(PolygonSpriteBatch graphics, float extrapolationFactor);

    public abstract void paintGUI(PolygonSpriteBatch graphics);

    public abstract void pause();

    public abstract void resume();

    public abstract void deallocate();

    public abstract void animationEvent(int state, float time, String eventName);

    //INPUT FUNCTIONS
    public abstract void keyPressed(int key);

    public abstract void keyReleased(int key);

    public abstract void keyRepeated(int key);

    public abstract void pointerPressed(int pointerID, int xx, int yy);

    public abstract void pointerReleased(int pointerID, int xx, int yy);

    public abstract void pointerDragged(int pointerID, int xx, int yy);

    public abstract void handleSwipe(int direction, int pointerId);

    public abstract void onBackKey();

    public abstract void userInputReceived(String text);

    public abstract void userSelectionReceived(int numberOfItem);
}
