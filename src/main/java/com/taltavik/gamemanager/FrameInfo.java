package com.taltavik.gamemanager;

/**
 * Keyframe table read by Frame: values[i] is the value at key i and frames[i] its time as a
 * fraction of ttl, so values needs at least as many entries as frames.
 */
class FrameInfo
{
	float[] values;
	float[] frames;
	
	public FrameInfo(float[] value, float[] frame)
	{
		values = value;
		frames = frame;
	}
}
