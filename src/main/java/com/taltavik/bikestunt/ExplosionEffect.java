/*
 * A one-shot explosion animation object. The constructor loads a single frame state, initialize
 * rewinds it, and updateObject advances the frames. When the state finishes, the callback switches
 * the game-play view to its game-over screen and flags the object manager to remove the object.
 * paintObject centers the current frame on position, adjusted by that frame's own fx and fy
 * offsets.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameImageSet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameObjectManager;
import com.taltavik.gamemanager.ParticleEffect;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class ExplosionEffect extends GameObject 
{
	static public final int STATE_EXPLODE = 0;
	
	public ExplosionEffect()
	{
		imageSet = new FrameImageSet(this);
		
		try
		{
			// The loaded frames become state 0, the value of STATE_EXPLODE. On an IOException the
			// trace is printed and no state is added.
			imageSet.addState(SpriteFrame.extractSpriteFrames("/images/Explosion/explosion"),400);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		position = new Point();
	}
	
	@Override
	public void initialize()
	{
		// Rewinds to the first frame so that a reused object plays from the start.
		imageSet.currentState = STATE_EXPLODE;
		imageSet.currentFrame= 0;
	}	
	
	@Override
	public void updateObject() 
	{
		imageSet.updateFrame();
	}
		
	@Override
	public void animationStateComplete(int state)
	{
		// The end of the explosion is what moves the game to the game-over screen.
		GamePlayView.instance.currentScreen =  GamePlayView.SCREEN_GAMEOVER;
		// Sets a static flag on the manager instead of removing the object here.
		GameObjectManager.removeThisobject = true;
	}
	
	@Override
	public boolean onCollision(GameObject object) 
	{
		// Never reports a collision.
		return false;		
	}
	
	@Override
	public void paintObject(PolygonSpriteBatch pbg) 
	{		
		SpriteFrame frame = imageSet.spriteFrames[imageSet.currentState][imageSet.currentFrame];		
		// For a 64x64 image at (200, 100) with a frame offset of (3, -2), the bitmap is drawn at
		// (171, 66).
		Bitmap.drawBitmap(pbg, frame.bitmap, (int)(position.X -imageSet.getWidth()/2+frame.fx), (int)(position.Y -imageSet.getHeight()/2+frame.fy));		
	}
	
	public void animationEvent(int event, float frame,String spriteName) {}

	@Override
	public void particleEffectComplete(ParticleEffect effect) 
	{
		
	}
	
}
