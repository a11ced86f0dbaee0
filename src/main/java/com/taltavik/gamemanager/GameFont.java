package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

/**
 * Bitmap font read from filePath.sprites, a list of glyph rectangles, over the sheet in
 * filePath.png.
 */
public class GameFont
{
	public int spaceWidth;
	public int fontHeight;
	public int referenceCharOffsetY;
	public DictionaryKeyValue gameFonts ;

	/**
	 * to create font object you need to give the files filePath.sprites and filePath.png
	 * @param filePath relative path to font including file name(eg. font1)
	 * @throws IOException 
	 */
	public GameFont(String filePath) throws IOException
	{
		this.gameFonts = new DictionaryKeyValue();
		String xml = LoadResources.loadFileAsString(filePath + ".sprites");
		int pos = 0;
		int count = 0;

		// First pass only counts "<spr" entries, which sets how many times the parse loop runs.
		while ((pos = xml.indexOf("<spr", pos + 1)) != -1)
		{
			count++;
		}

		int startIndex;
		int endIndex;
		Bitmap fontImage = new Bitmap(filePath + ".png");
		endIndex = 0;

		for (int i = 0; i < count; i++)
		{
			// 11 is the length of the opening text <spr name=" that is skipped.
			startIndex = xml.indexOf("<spr name=\"", endIndex) + 11;
			// The name ends at the last quote before "x=", which lets a glyph named by a quote
			// character parse.
			endIndex = xml.lastIndexOf('\"', xml.indexOf("x=", startIndex));
			String name = xml.substring(startIndex, endIndex);
			
			// An empty name is taken as the double-quote glyph. Whitespace-only names such as the
			// space are skipped, so spaces render through spaceWidth.
			if(name.equals(""))
				name = "\"";
			else if(name.trim().equals(""))
				continue;

			// Each search starts after the previous attribute, so attributes must appear in the
			// order x, y, w, h, fx, fy. 3 and 4 are the lengths of x=" and fx=".
			startIndex = xml.indexOf("x=\"", startIndex) + 3;
			endIndex = xml.indexOf("\"", startIndex);
			int x = Integer.parseInt(xml.substring(startIndex, endIndex));

			startIndex = xml.indexOf("y=\"", startIndex) + 3;
			endIndex = xml.indexOf("\"", startIndex);
			int y = Integer.parseInt(xml.substring(startIndex, endIndex));

			startIndex = xml.indexOf("w=\"", startIndex) + 3;
			endIndex = xml.indexOf("\"", startIndex);
			int width = Integer.parseInt(xml.substring(startIndex, endIndex));

			startIndex = xml.indexOf("h=\"", startIndex) + 3;
			endIndex = xml.indexOf("\"", startIndex);
			int height = Integer.parseInt(xml.substring(startIndex, endIndex));

			startIndex = xml.indexOf("fx=\"", startIndex) + 4;
			endIndex = xml.indexOf("\"", startIndex);
			int fx = Integer.parseInt(xml.substring(startIndex, endIndex));

			startIndex = xml.indexOf("fy=\"", startIndex) + 4;
			endIndex = xml.indexOf("\"", startIndex);
			int fy = Integer.parseInt(xml.substring(startIndex, endIndex));

			// Zero-sized glyphs are not stored, so they draw as a spaceWidth gap.
			if ( width != 0 && height != 0)
			{
				FontSprite fontBitmap = new FontSprite();
				fontBitmap.bitmap = Bitmap.getImageRegion(fontImage, x, y, width, height);
				fontBitmap.fx = fx;
				fontBitmap.fy = fy;
				gameFonts.put(name, fontBitmap);
			}
		}

		// The "B" glyph sets the space width, the line height and the baseline reference. A font
		// without "B" fails here.
		spaceWidth = ((FontSprite) gameFonts.get("B")).bitmap.getWidth();
		fontHeight = ((FontSprite) gameFonts.get("B")).bitmap.getHeight();
		referenceCharOffsetY = ((FontSprite) gameFonts.get("B")).fy;
	}

	/**
	 * get the font for string
	 * 
	 * @param str
	 * @return one sprite per character, null where the font has none
	 */
	public FontSprite[] getFontString(String str)
	{
		FontSprite[] result = new FontSprite[str.length()];
		for (int i = 0; i < str.length(); i++)
		{
			result[i] = (FontSprite) gameFonts.get(String.valueOf(str.charAt(i)));
		}
		return result;
	}

	/**
	 * get the font string layout height
	 * @return font height
	 */
	public int getStringHeight()
	{
		return fontHeight;
	}

	/**
	 * get the string layout width
	 * @param str
	 * @return width of the string
	 */
	public int stringWidth(String str)
	{
		int length = 0;
		for (int i = 0; i < str.length(); i++)
		{
			FontSprite sf = ((FontSprite) gameFonts.get(String.valueOf(str.charAt(i))));
			if (sf == null)
			{
				length += spaceWidth;
			}
			else
			{
				// fx is the horizontal advance, not a drawing offset.
				length += sf.fx;
			}
		}
		return length;
	}

	/**
	 * Get the string height
	 * @return font height
	 */
	public int stringHeight()
	{
		return fontHeight;
	}
	
	/**
	 * Draw the string
	 * @param str
	 * @param target
	 * @param x
	 * @param y
	 * @param tintColorR
	 * @param tintColorG
	 * @param tintColorB
	 * @param tintColorA
	 */
	public void drawString(String str,PolygonSpriteBatch target,int x, int y, int tintColorR,int tintColorG,int tintColorB, int tintColorA)
	{
		int space = 0;
		FontSprite[] msgFont = getFontString(str);
		for (int j = 0; j < msgFont.length; j++)
		{
			if (msgFont[j] == null) 
			{
				space += spaceWidth;
			}
			else 
			{
				FontSprite sprite = msgFont[j];
				// Glyphs line up on "B": each is drawn at y + fy - referenceCharOffsetY, so fy 5
				// with reference 3 draws 2 px below y.
				Bitmap.drawBitmap(target,sprite.bitmap, x + space, sprite.fy + y - referenceCharOffsetY, tintColorR,tintColorG,tintColorB, tintColorA);
				space += msgFont[j].fx;
			}
		}
	}
	
	/**
	 * draw's the string at x,y position with colour tint and scale
	 * @param str
	 * @param target
	 * @param x
	 * @param y
	 */
	public void drawString(String str,PolygonSpriteBatch target,float x, float y, int tintColorR,int tintColorG,int tintColorB, int tintColorA,float scale)
	{
		// Advances add up as floats and only each glyph's position is truncated, so rounding does
		// not build up along the string.
		float space = 0;
		FontSprite[] msgFont = getFontString(str);
		for (int j = 0; j < msgFont.length; j++)
		{
			if (msgFont[j] == null) {
				space += spaceWidth * scale;
			} else {
				Bitmap.drawBitmap(target,msgFont[j].bitmap, (int)(x + space), (int)(msgFont[j].fy * scale + y - referenceCharOffsetY * scale), -1, -1, -1, -1, tintColorR,tintColorG,tintColorB, tintColorA ,0, 0, 0, scale, scale);
				space += msgFont[j].fx * scale;
			}
		}
	}
}
