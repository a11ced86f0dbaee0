/*
 * Frame-by-frame sprite animation that keeps, per state, an array of frames and an array of
 * per-frame durations. addState appends a state, so states are numbered in the order they are
 * added. setState switches state and restarts it; updateFrame advances at most one frame per call
 * by wall-clock time and, when the requested cycles are used up, holds the last frame and calls
 * gameObject.animationStateComplete. The size and offset getters read the current frame, so they
 * follow state and frame changes.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class FrameImageSet extends ImageSet
{
	public int[][] stateAnimationTime;
	public long animationFrameStartTime;
	
	public FrameImageSet(GameObject obj)
	{
		// Starts with one empty slot so the first addState fills index 0 without growing the
		// arrays.
		spriteFrames = new SpriteFrame[1][];
		stateAnimationTime = new int[1][];
		animationFrameStartTime = System.currentTimeMillis();
		// A negative count keeps decreasing on each wrap and never reaches 0, so the animation
		// loops.
		totalCyclesToComplete = -1;
		gameObject =obj;
	}
	
	public void addState(Bitmap[] frames, int animationTime )
	{
		if (spriteFrames[spriteFrames.length -1] != null)
		{
			// if the last state slot is already used, expand array to create new state
			spriteFrames = (SpriteFrame[][]) Utility.stretchArray(spriteFrames, 1);
			stateAnimationTime = (int[][]) Utility.stretchArray(stateAnimationTime, 1);
		}
		spriteFrames[spriteFrames.length -1] = getSpriteFrames(frames);
		int[] frameTime = new int[frames.length];
		
		for(int i=0;i<frames.length; i++ ) {
			// Time is split evenly with integer division: 1000 ms over 3 frames gives 333 each. An
			// animationTime of -1 with one frame gives -1, which freezes it; with three frames -1
			// / 3 is 0, so frames advance on every call.
			frameTime[i] = animationTime/frames.length;
		}
		stateAnimationTime[stateAnimationTime.length-1] =  frameTime;
	}
	
	
	/**
	 * Whole-bitmap frames: offsets 0 and size taken from each bitmap.
	 */
	private SpriteFrame[] getSpriteFrames(Bitmap[] bitmapFrames) {
		SpriteFrame[] returnSpriteFrames = new SpriteFrame[bitmapFrames.length];
		for(int i = 0;i<bitmapFrames.length;i++) {
			returnSpriteFrames[i] = new SpriteFrame();
			returnSpriteFrames[i].bitmap = bitmapFrames[i];
			returnSpriteFrames[i].fx=0;
			returnSpriteFrames[i].fy=0;
			returnSpriteFrames[i].width = bitmapFrames[i].getWidth();
			returnSpriteFrames[i].height = bitmapFrames[i].getHeight();
		}
		return returnSpriteFrames;
	}
	
	public void addState(SpriteFrame[] frames, int animationTime)
	{
		if (spriteFrames[spriteFrames.length -1] != null)
		{
			// if the last state slot is already used, expand array to create new state
			spriteFrames = (SpriteFrame[][]) Utility.stretchArray(spriteFrames, 1);
			stateAnimationTime = (int[][]) Utility.stretchArray(stateAnimationTime, 1);
		}
		spriteFrames[spriteFrames.length -1] = frames;
		int[] frameTime = new int[frames.length];
		for(int i=0;i<frames.length; i++ ) {
			frameTime[i] = animationTime/frames.length;
		}
		stateAnimationTime[stateAnimationTime.length-1] =  frameTime;
	}
	
	public void setState(int stateToSet, boolean forceSet, int cyclesToComplete)
	{
		// Equivalent to forceSet or a different state; otherwise the running frame, timer and
		// cycle count are kept and cyclesToComplete is ignored.
		if ((currentState == stateToSet && forceSet) || currentState != stateToSet)
		{
			currentFrame = 0;
			totalCyclesToComplete = cyclesToComplete;
			animationFrameStartTime	= System.currentTimeMillis();			
		}
		currentState = stateToSet;
	}
	
	public void updateFrame()
	{
		long currentTime = System.currentTimeMillis();
		
		// A duration of -1 holds the frame indefinitely; otherwise the frame advances only after
		// more than its duration has passed.
		if (stateAnimationTime[currentState][currentFrame] != -1 && (currentTime - animationFrameStartTime > stateAnimationTime[currentState][currentFrame]))
		{
			currentFrame++;
			animationFrameStartTime	= currentTime;
			
			if (currentFrame >= spriteFrames[currentState].length)
			{
				totalCyclesToComplete--;
				// With cyclesToComplete 2 and three frames, the first wrap leaves 1 and restarts
				// at frame 0; the second wrap reaches 0, holds frame 2 and calls back. The count
				// is then set to 1, so each further wrap reaches 0 again and repeats the callback
				// until setState restarts the state.
				if(totalCyclesToComplete == 0 && totalCyclesToComplete >-1) {
					totalCyclesToComplete = 1;
					currentFrame = spriteFrames[currentState].length-1;
					gameObject.animationStateComplete(currentState);
				}
				else {
					currentFrame = 0;
				}
			}
		}
	}
	
	/**
	 * After this the getters and updateFrame dereference null arrays.
	 */
	public void deallocate()
	{
		this.spriteFrames = null;
		this.gameObject = null;
		this.stateAnimationTime = null;
	}
	
	public int getWidth()
	{
		return this.spriteFrames[this.currentState][this.currentFrame].width;
	}
	
	public int getHeight()
	{
		return this.spriteFrames[this.currentState][this.currentFrame].height;
	}
	
	public int getOffsetX()
	{
		return this.spriteFrames[this.currentState][this.currentFrame].fx;
	}
	
	public int getOffsetY()
	{
		return this.spriteFrames[this.currentState][this.currentFrame].fy;
	}
}
