package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Scrolls one background image horizontally, drawn scaled by the inverse of the camera zoom. When
 * the image no longer covers the screen, paint draws a second copy on the exposed side and resets
 * the position to 0 once a full scaled width has scrolled by.
 */
public class GameBackground
{
	public float backgroundY;
	public int backgroundX;	
	public Bitmap backgroundBitmap;
	public int imgWidth;
	public int imgHeight;
	
	public GameBackground(String path)
	{   
		backgroundBitmap = new Bitmap(path);
		imgWidth = backgroundBitmap.getWidth(); 
		imgHeight = backgroundBitmap.getHeight(); 
		backgroundX = 0;
	} 
	
	public void update(int scrollSpeed)
	{ 
		 
		 // A positive speed moves the image left.
		 backgroundX -= scrollSpeed; 
	}
	  
	public void paint(PolygonSpriteBatch g)
	{
		float scale = 1/GameManager.camera.getZoom();
		// scale is 1 / zoom. The x shift keeps the enlarged image centred: width 800 at zoom 0.5
		// gives scale 2 and a shift of (1600 - 800) / 2 = 400 to the left.
		Bitmap.drawBitmap(g, backgroundBitmap, backgroundX - (int) (imgWidth * scale  - imgWidth)/2 , 0 , 0, backgroundBitmap.getHeight()/2,0.0f,scale,scale);

		// draw a second copy to fill the gap while the background scrolls
		if ((backgroundX + imgWidth) < GameManager.screenWidth)
		{
			Bitmap.drawBitmap(g, backgroundBitmap, backgroundX - (int) (imgWidth * scale - imgWidth)/2 +(int)(imgWidth * scale), 0,0, backgroundBitmap.getHeight()/2,0.0f,scale,scale);
			// Once the scaled image has moved fully off the left edge, the position wraps to 0 and
			// the copy's place is taken by the first image.
			if ( (backgroundX + imgWidth * scale) <= 0)
			{
				backgroundX = 0;
			}
		}
		else if (backgroundX > 0)
		{
			// The image has moved right, so the copy is drawn one scaled width to its left.
			Bitmap.drawBitmap(g, backgroundBitmap, backgroundX - (int) (imgWidth * scale - imgWidth)/2 - (int)(imgWidth * scale), 0,0, backgroundBitmap.getHeight()/2,0.0f,scale,scale);
			
			// Wraps after a full scaled width of rightward movement, the mirror of the leftward
			// case.
			if (backgroundX >= imgWidth * scale)
			{
				backgroundX = 0;
			}
		}
	}
	
	public void deallocate()
	{
	    backgroundBitmap = null;
	}
}
