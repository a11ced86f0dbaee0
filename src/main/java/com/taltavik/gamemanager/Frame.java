package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * Animates one float across keyframes from a FrameInfo. update moves linearly from one key value
 * to the next, using the gap between key times times ttl as that step's length in milliseconds,
 * and stops once the last key is reached.
 */
class Frame
{
	long frameStartTime;
	int currentFrame;
	float currentValue;
	FrameInfo frameInfo;
	
	public Frame(FrameInfo frameInfo)
	{
		this.frameInfo = frameInfo;
		reset();
	}
	
	void reset()
	{
		currentFrame = 0;
		frameStartTime = PlatformService.currentTimeMillis();
		// An empty value table gives 0 instead of reading index 0.
		if(frameInfo.values.length == 0)
			currentValue = 0.0f;
		else
			currentValue = frameInfo.values[0];
	}
	
	void update(float ttl, long currentTime)
	{
		// Past the last key nothing changes, so currentValue keeps its final result.
		if(currentFrame < frameInfo.frames.length-1)
		{
			float cfp = frameInfo.frames[currentFrame];
			float cfn = frameInfo.frames[currentFrame + 1];
			float cvp = frameInfo.values[currentFrame];
			float cvn = frameInfo.values[currentFrame + 1];
			
			// With keys at 0 and 0.5 and ttl 1000 the step lasts 500 ms; 250 ms in, perc is 0.5,
			// halfway between the two values.
			float perc = (currentTime - frameStartTime) / ((cfn - cfp) * ttl);
			currentValue = Utility.lerp(cvp, cvn, perc);
			
			if(perc >= 1.0f)
			{
				// frameStartTime jumps to now, so any time beyond 100% of this step is not carried
				// into the next.
				currentFrame++;
				frameStartTime = currentTime;
			}
		}
	}
}
