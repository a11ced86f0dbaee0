package com.taltavik.gamemanager;

/**
 * A rectangle, such as the source region of Bitmap.drawBitmap.
 */
public class Rect
{
	/**
	 * Public fields with no checks: any holder may change them in place.
	 */
	public float x;
	public float y;
	public float width;
	public float height;
}
