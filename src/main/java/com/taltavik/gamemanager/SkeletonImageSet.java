/*
 * Wraps a skeleton animation as an ImageSet. updateFrame() copies the game object's position onto
 * the skeleton and its rotation onto the root bone, advances the animation, and reports a finished
 * cycle back through animationStateComplete.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SkeletonAnimation;

public class SkeletonImageSet extends ImageSet
{
	Bone rootBone;
	
	public SkeletonImageSet(GameObject gameObject, String folderPath, float scale)
	{
		this.gameObject = gameObject;
		animation = new SkeletonAnimation(folderPath, scale, gameObject);
		rootBone = animation.skeleton.getRootBone();
	}
	
	public void setState(int stateToSet, boolean force, int cyclesToComplete)
	{
		// Same as stateToSet differing from currentState or force being true; re-setting the
		// current state without force changes nothing but the state field.
		if ((currentState == stateToSet && force) || currentState != stateToSet)
		{
			// Loops unless exactly one cycle is requested.
			animation.setAnimation(stateToSet, cyclesToComplete != 1);
			
			totalCyclesToComplete = cyclesToComplete;
		}
		
		currentState = stateToSet;
	}
	
	public void updateFrame()
	{
		animation.skeleton.setX(gameObject.position.X);
		animation.skeleton.setY(gameObject.position.Y);
		
		rootBone.setRotation(gameObject.rotation);
		
		// A negative totalCyclesToComplete, such as -1, stops the completion callback.
		if (animation.updateFrame() && totalCyclesToComplete > -1)
		{
			gameObject.animationStateComplete(currentState);
		}
	}

	public void deallocate() {
		animation = null;
	}
	public int getWidth()
	{
		return (int)animation.bounds.getWidth();
	}
	
	public int getHeight()
	{
		return (int)animation.bounds.getHeight();
	}
	
	
}
