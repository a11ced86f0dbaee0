/*
 * Builds an integer axis-aligned box centred on a GameObject's position and sized from its current
 * image, then trims it by percentages. The box is what collision checks and the red debug fill
 * use.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class CollisionRect
{
	
	public int bottom;
	public int top;
	public int right;
	public int left;

	public CollisionRect(GameObject obj, int shrinkX, int shrinkY)
	{
		// Holds -1 only until calcCollisionRect fills in the real edges.
		bottom = -1;
		top = -1;
		right = -1;
		left = -1;
		calcCollisionRect(obj, shrinkX, shrinkY);
	}

	public int getWidth()
	{
		return right - left;
	}

	public int getHeight()
	{
		return bottom - top;
	}

	public void setRect(int l, int r, int t, int b)
	{
		left = l;
		right = r;
		top = t;
		bottom = b;
	}

	/**
	 * x and y are percentages of the full size removed, half from each side: width 100 with x = 20
	 * moves left in by 10 and right in by 10, leaving 80. Integer division truncates small results
	 * to 0.
	 */
	public void shrink(int x, int y)
	{
		int w = right - left;
		int h = bottom - top;
		left += (w * x / 2) / 100;
		right -= (w * x / 2) / 100;
		top += (h * y / 2) / 100;
		bottom -= (h * y / 2) / 100;
	}

	public void calcCollisionRect(GameObject object, int shrinkX, int shrinkY)
	{
		int width = object.imageSet.getWidth();
		int height = object.imageSet.getHeight();
		// Halving with integer division drops a pixel on odd sizes: width 33 gives half 16 and a
		// box 32 wide.
		setRect((int) object.position.X - width / 2, (int) object.position.X + width / 2, (int) object.position.Y - height / 2, (int) object.position.Y + height / 2);
		shrink(shrinkX, shrinkY);
	}

	public String toString()
	{
		return "Rect: " + left + "," + right + "," + top + "," + bottom;
	}
	
	public void drawCollisionRect(PolygonSpriteBatch g)
	{
		// Opaque red fill over the box, for seeing collision bounds while debugging.
		Bitmap.fillColor(g,left, top, right - left, bottom - top, 255, 0, 0, 255);
	}

}
