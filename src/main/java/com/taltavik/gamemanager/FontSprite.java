package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph for GameFont: its bitmap, fx as the horizontal advance after the glyph and fy as its
 * vertical offset.
 */
class FontSprite
{
	public Bitmap bitmap;
	public int fx;
	public int fy;
}
