/*
 * Abstract animation holder for a GameObject, with either a skeleton animation or rows of sprite
 * frames per state, a current state and frame, and abstract methods for advancing frames,
 * switching state and reporting size.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SkeletonAnimation;
import com.taltavik.platform.SpriteFrame;

public abstract class ImageSet
{
    public SkeletonAnimation animation;
    public int currentFrame;
    public SpriteFrame[][] spriteFrames;
    public GameObject gameObject;

    public int currentState;
    public int totalCyclesToComplete;

    public void addState(Bitmap[] bmpStateFrames, int pauseTime)
    {

    }

    public void addState(SpriteFrame[] aniStateFrames, int pauseTime)
    {

    }

    public abstract void updateFrame();

    public abstract void setState(int state, boolean repeat, int startFrame);

    public abstract void deallocate();

    public abstract int getWidth();

    public abstract int getHeight();
}
