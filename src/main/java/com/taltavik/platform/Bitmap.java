/*
 * Loads images into libGDX textures, wraps each in a vertically flipped Sprite, and offers static
 * drawing helpers that nearly all funnel into the seventeen-argument drawBitmap, which tints,
 * positions, rotates and scales either the bitmap's own sprite or the shared clipSprite for
 * sub-regions. Lines, rectangles, polygons and circles are drawn by stretching and rotating
 * pixelBitmap. Texture and atlas creation runs on the UI thread; calls from other threads post the
 * work with Gdx.app.postRunnable and poll a volatile flag until it finishes. Atlases loaded as
 * packages live in a shared dictionary keyed by normalized path, and initStatics must run before
 * drawing.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Rect;

import java.io.IOException;

/*
 * Bitmap is a class that represents a portable image "Bitmap".
 */
public class Bitmap {

	public Texture image;
	public Sprite sprite;
	 
	public String path;
	/**
	 * Written by the runnable on the UI thread and polled by the loading thread; volatile makes
	 * that write visible to the polling loop.
	 */
	volatile boolean isLoaded = false; 
	/**
	 * One flag shared by readTextureAtlas, setLinearFilter and loadPackage: each resets it to
	 * false, posts its work and waits for the runnable to set it true.
	 */
	static volatile boolean isLoadedStatic = false;
	
	
	static GameGDX game;
	/**
	 * Reused for every sub-region draw, so region, size and transform from one draw carry into the
	 * next; drawBitmap resets each property it relies on.
	 */
	static Sprite clipSprite;
	/**
	 * Maps normalized ".atlas" paths to TextureAtlas objects; it stays null until the first
	 * loadPackage, and lookups return false or null until then.
	 */
	static DictionaryKeyValue packages;
	
	static Bitmap pixelBitmap;
	static TextureAtlas textureAtlas;
	static GameFont font;
	static Color tintingColor;
	/**
	 * Captures GameGDX.instance as it is at call time. If the font load throws IOException, game
	 * and clipSprite are never assigned; the error is only logged and reported.
	 */
	public static void initStatics()
	{
		tintingColor = new Color(Color.WHITE);
		try
		{
			pixelBitmap = new Bitmap("donotdelete/pixel");
			font = new GameFont("/donotdelete/font");
			game = GameGDX.instance;
			clipSprite = new Sprite();
		}
		catch(IOException ex)
		{
			Debug.printException("Bitmap->static initializer", ex);
			PlatformService.reportError("Bitmap->static initializer", ex);
		}
		
	}
	
	public Bitmap() {
	}
	/**
	 * Wraps an existing texture: the sprite spans the whole texture and is flipped on Y like every
	 * other Bitmap sprite.
	 */
	public Bitmap(Texture texture2D) throws Exception
	{
		if(texture2D== null)
			throw new Exception("texture2d null");
		image = texture2D;
		sprite = new Sprite(texture2D, 0, 0, texture2D.getWidth(), texture2D.getHeight());
		sprite.flip(false, true);
	
	}
	
	
	// Constructor to take in a filename
	public Bitmap(String path) {
		// Logs the path as given. Example: "Content/ui/button" gets ".png" appended, then loses
		// "Content/", and is stored as "ui/button.png".
		Debug.print("Loading..."+path, Debug.INFO); 
		
		// make sure it's PNG
		if (!path.endsWith(".png")) {
			path = path + ".png";
		}

		if(path.startsWith("Content/"))
			path = path.replace("Content/", "") ;
		if(path.startsWith("/"))
			path = path.substring(1);

		this.path = path;
		
		final String filePath = path;
		// Textures must be created on the UI thread. From any other thread the load is posted
		// there and this thread polls every 5 ms until isLoaded turns true, then throws what the
		// load threw.
		if(Thread.currentThread().getId() != GameGDX.uiThreadID)
		{
			isLoaded = false;
			// A one-element array lets the anonymous runnable hand its exception back, since
			// captured locals must be effectively final.
			final RuntimeException[] failure = new RuntimeException[1];
			Gdx.app.postRunnable(new Runnable()
			{
			
				@Override
				public void run() {
					try {
						image = new Texture(Gdx.files.internal(filePath));
						image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					} catch (RuntimeException e) {
						failure[0] = e;
					}
					// Set even when loading failed so the wait ends; it is written after
					// failure[0], so the volatile write also makes the failure visible to the
					// waiting thread.
					isLoaded = true;
				}
			});
			while(!isLoaded)
				PlatformService.sleepThread(5);
			if(failure[0] != null)
				throw failure[0];
		}
		else
		{
			// Already on the UI thread, so the texture is created directly and any load exception
			// propagates to the caller.
			image = new Texture(Gdx.files.internal(filePath));
			image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
		}
		sprite = new Sprite(image, 0, 0, image.getWidth(), image.getHeight());
		sprite.flip(false, true);
		

	}
	
	
	
	/**
	 * Reads the atlas, then, if a loaded package holds an image named like the atlas without
	 * ".atlas", points every region at the package texture, offset by the packaged region's
	 * origin. Example: packaged region at (512,0), atlas region at (10,20) sized 32x32 becomes
	 * (522,20,32,32) on the package texture.
	 */
	public static TextureAtlas loadTextureAtlas(String path)
	{
		TextureAtlas atlas = readTextureAtlas(path);
		if(Bitmap.packageContainsBitmap(path.replace(".atlas","")))
		{
			
			TextureAtlas.AtlasRegion PackagedRegion = Bitmap.getRegionFromPackage(path.replace(".atlas",""));
			Array<TextureAtlas.AtlasRegion> regionList = atlas.getRegions();
			for(int i = 0; i< regionList.size;i++)
			{
				TextureAtlas.AtlasRegion region = regionList.get(i);
				int X = PackagedRegion.getRegionX() + region.getRegionX();
				int Y = PackagedRegion.getRegionY() + region.getRegionY();
				int w = region.getRegionWidth();
				int h = region.getRegionHeight();
				region.setTexture(PackagedRegion.getTexture());
				region.setRegion(X, Y, w, h);
			}
		}
		return atlas;
	}
	
	public int getWidth() {
		return (int )this.sprite.getWidth();
	}
	
	public int getHeight() {
		return (int )this.sprite.getHeight();
	}

	/**
	 * Converts 0-255 components to GL's 0..1 range, e.g. 255 gives 1.0 and 128 about 0.502;
	 * clearScreen then clears with this color.
	 */
	public static void setClearScreenColor(ColorRGBA c)
	{
		Gdx.gl.glClearColor(c.R/255.0f, c.G/255.0f, c.B/255.0f, c.A/255.0f);
	}
	public static void clearScreen()
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
	
	/**
	 * All four source values -1 select the whole image; 255 tints leave colors unchanged; origin
	 * 0, no rotation and scale 1.
	 */
	public static void drawBitmap(PolygonSpriteBatch spriteBatch, Bitmap bitmap, int X, int Y) {
		drawBitmap(spriteBatch, bitmap, X, Y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
	}

	
	public static void drawBitmap(final PolygonSpriteBatch spriteBatch, final Bitmap bitmap, final int X, final int Y,final int tintColorR, final int tintColorG, final int tintColorB, final int tintColorA) {
		drawBitmap(spriteBatch, bitmap, X, Y, -1, -1 , -1, -1, tintColorR, tintColorG, tintColorB,tintColorA, 0, 0, 0, 1, 1);
	}
	
	public static void drawBitmap(final PolygonSpriteBatch spriteBatch, final Bitmap bitmap, final int X, final int Y, final ColorRGBA c) {
		drawBitmap(spriteBatch, bitmap, X, Y, -1, -1 , -1, -1, c.R, c.G, c.B,c.A, 0, 0, 0, 1, 1);
	}
	
	public static void drawBitmap(final PolygonSpriteBatch spriteBatch, final Bitmap bitmap, final int X, final int Y, final Rect srcRect) {
		drawBitmap(spriteBatch, bitmap, X, Y, (int)srcRect.x, (int)srcRect.y , (int)srcRect.width , (int)srcRect.height ,255,255,255,255, 0, 0, 0, 1, 1);
	}
	
	public static void drawBitmap(final PolygonSpriteBatch spriteBatch, final Bitmap bitmap, final int X, final int Y, final float  originX, final float originY, final float theta,final float scaleX,final float scaleY) {
		drawBitmap(spriteBatch,  bitmap,  X,  Y,  -1,  -1, -1, -1,  255,  255,  255,  255,  originX, originY,  theta,  scaleX,  scaleY);
	}
	/**
	 * Flips by negative scale about origin (0,0), so a flipped image extends left of or above
	 * (x,y) instead of mirroring in place.
	 */
	public static void drawBitmap(final PolygonSpriteBatch spriteBatch,final Bitmap bitmap,final float x, final float y, final boolean flipX , final boolean flipY) // not Game  Specific
	{
		int scaleX = 1;
		if(flipX) scaleX  = -1;
		drawBitmap(spriteBatch,  bitmap,  (int)x,  (int)y,  -1,  -1, -1, -1,  255,  255,  255,  255,  0,  0,  0,  scaleX,  (flipY? -1:1));
		
	}
	
	/**
	 * Theta is negated before use. Transform setters run only when a value differs from the
	 * sprite's current one; the bitmap's sprite keeps the last color, position and transform after
	 * drawing.
	 */
	public static void drawBitmap(final PolygonSpriteBatch spriteBatch, final Bitmap bitmap, final int X, final int Y, final int srcX, final int srcY, final int srcW, final int srcH, final int tintColorR, final int tintColorG, final int tintColorB, final int tintColorA, final float  originX, final float originY, final float Theta, final float scaleX,final float scaleY) {
		float theta = -Theta;
		tintingColor.r = tintColorR/255.0f;
		tintingColor.g = tintColorG/255.0f;
		tintingColor.b = tintColorB/255.0f;
		tintingColor.a = tintColorA/255.0f;

		// Only all four source values equal to -1 take the whole-image path; any other combination
		// draws through clipSprite.
		if (srcX == -1 && srcY == -1 && srcW == -1 && srcH == -1) {
			// Draw the whole image
			
			 
			
			bitmap.sprite.setColor(tintingColor);
			bitmap.sprite.setPosition(X, Y);
			if(bitmap.sprite.getOriginX() != originX || bitmap.sprite.getOriginY() != originY)
				bitmap.sprite.setOrigin(originX, originY);
			if(bitmap.sprite.getRotation() != theta)
				 bitmap.sprite.setRotation(theta);
			if(bitmap.sprite.getScaleX() != scaleX|| bitmap.sprite.getScaleY() != scaleY)
				 bitmap.sprite.setScale(scaleX, scaleY);
				 
			bitmap.sprite.draw(spriteBatch);
			
		} else {
			
			// Flip is cleared because a flipped TextureRegion swaps its v coordinates and
			// getRegionY would report the opposite edge; the original flip is restored once the
			// offsets are read.
			boolean oldFlipX = bitmap.sprite.isFlipX();
			boolean oldFlipY = bitmap.sprite.isFlipY();
			bitmap.sprite.setFlip(false, false);
			

			clipSprite.setTexture(bitmap.image);
			// Source coordinates are relative to the bitmap's own region: for a bitmap cut at
			// (64,0), srcX 8 reads texture column 72.
			clipSprite.setRegion(bitmap.sprite.getRegionX() + srcX, bitmap.sprite.getRegionY()
					+ srcY, srcW,srcH);
			// Size uses absolute values so the drawn rectangle stays positive even when negative
			// srcW or srcH flip the region.
			clipSprite.setSize(Math.abs(srcW), Math.abs(srcH));
			clipSprite.flip(false, true);
			bitmap.sprite.setFlip(oldFlipX, oldFlipY);
		
			// Draw region 
			clipSprite.setColor(tintingColor);
			clipSprite.setPosition(X, Y);
			if(clipSprite.getOriginX() != originX || clipSprite.getOriginY() != originY)
				 clipSprite.setOrigin(originX, originY);
			if(clipSprite.getRotation() != theta)
				 clipSprite.setRotation(theta);
			if(clipSprite.getScaleX() != scaleX || clipSprite.getScaleY() != scaleY)
				 clipSprite.setScale(scaleX, scaleY);
				
			clipSprite.draw(spriteBatch);
			
		}

		
	}
	
	/**
	 * Uses the game captured by initStatics and the bitmap's raw texture.
	 */
	public static void drawTexturedPolygon(final PolygonSpriteBatch spriteBatch, final float[] vertices, final float px, final float py, final float pz,final float angle, final 	short[]  triangles, final Bitmap bitmap) {

		
		game.skeletonRenderer.DrawTexturedPolygon(spriteBatch ,vertices, px, py, pz, angle, triangles, bitmap.image);
		
	}
	
	/**
	 * pixelBitmap is stretched from its top-left by scale factors equal to width and height, so a
	 * one-pixel image yields a width-by-height rectangle at (X,Y).
	 */
	public static void fillColor(final PolygonSpriteBatch spriteBatch, final int X, final int Y, final int width, final int height, final int tintColorR, final int tintColorG, final int tintColorB,final int tintColorA) {
		drawBitmap(spriteBatch, pixelBitmap, X, Y, -1, -1, -1, -1, tintColorR,tintColorG, tintColorB, tintColorA, 0, 0,  0, width, height);
	}

	
	public static void drawString(final PolygonSpriteBatch spriteBatch, final String str, final int x, final int y,final int tintColorR, final int tintColorG, final int tintColorB, final int tintColorA) {
		font.drawString(str, spriteBatch, x, y, tintColorR, tintColorG, tintColorB, tintColorA);
	}
	
	
	public static int getStringWidth(final String str) {
		return font.stringWidth(str);
	}

	public static int getStringHeight() {
		return font.stringHeight();
	}
	public static void drawLine(final PolygonSpriteBatch spriteBatch, final float p1X,final float p1Y, final float p2X,final float p2Y, final int lineWidth, final int tintColorR, final int tintColorG, final int tintColorB, final int tintColorA) {
		
		// drawBitmap negates the angle again, so the sprite gets the plain atan2 angle in degrees.
		// Example: (0,0) to (10,10) gives -45 here, 45 on the sprite, and length about 14.14 as X
		// scale; lineWidth is the Y scale.
		float angle = -(float) ((Math.atan2(p2Y - p1Y , p2X - p1X ) * 180) / Math.PI );
		float dist = (float) Math.sqrt( Math.pow(p2X - p1X,2) +  Math.pow(p2Y - p1Y,2)) ;
		drawBitmap(spriteBatch,pixelBitmap, (int) p1X, (int) p1Y,  -1, -1, -1, -1, tintColorR, tintColorG, tintColorB, tintColorA, 0, 0, angle, dist, lineWidth);
		
	}
	/**
	 * Draws numPoints lines, the last closing from the final point back to the first; one point
	 * draws a zero-length line and zero draws nothing.
	 */
	public static void drawPolygon(final PolygonSpriteBatch spriteBatch,final Vector2[] points, final int lineWidth, final int numPoints, final int tintColorR, final int tintColorG, final int tintColorB, final int tintColorA) {
		if (numPoints > 0) {
			for (int i = 0; i < numPoints - 1; i++) {
				drawLine(spriteBatch, points[i].x , points[i].y , 
		                    points[i+1].x, points[i+1].y , lineWidth,
		                    tintColorR,  tintColorG,  tintColorB, tintColorA);
				
			}
			
			drawLine(spriteBatch, points[numPoints-1].x , points[numPoints-1].y , 
					points[0].x, points[0].y , lineWidth,
					tintColorR,  tintColorG,  tintColorB, tintColorA);
			
		}
	}

	/**
	 * Vertices start at angle 0, i.e. (center.x+radius, center.y). Example: sides 4, radius 10
	 * gives about (10,0), (0,10), (-10,0), (0,-10) offset by center; sides 0 gives an empty array
	 * and nothing is drawn.
	 */
	public static void drawCircle(final PolygonSpriteBatch spriteBatch,final Vector2 center,final float radius,final  int lineWidth,final  int  sides,final  int tintColorR,final  int tintColorG,final  int tintColorB,final  int tintColorA) {
		

		final Vector2[] pointList = new Vector2[sides];

		double increment = Math.PI * 2.0d / sides;
		double theta = 0;
		

		for (int i = 0; i < sides; i++) {
			pointList[i] = new Vector2((float) Math.cos(theta) * radius + center.x, (float) Math.sin(theta) * radius + center.y);
			theta += increment;
		}

		
		drawPolygon(spriteBatch,pointList, lineWidth, sides, tintColorR, tintColorG, tintColorB, tintColorA);

	}


	// Function that returns a new image, so we use that to get a sub-section of
	// a bitmap
	public static Bitmap getImageRegion(Bitmap src, int srcX, int srcY, int w,
			int h) {
		// The region shares the source's texture object, so disposing either one disposes it for
		// both; srcX and srcY are absolute texture coordinates.
		Bitmap region = new Bitmap();
		region.path = src.path;
		region.image = src.image;
		region.sprite = new Sprite(region.image, srcX, srcY, w, h);
		region.sprite.flip(false, true);
		
		
		
		return region;

	}

	// Function to extract multiple frames from a source image
	public static Bitmap[] extractFrames(Bitmap sourceImage, int sourceX,
			int sourceY, int totalFramesWide, int totalFramesHigh,
			int perFrameWidth, int perFrameHeight) {
		// Frames are stored row by row: with 4 wide and 2 high, index 5 is row 1, column 1.
		Bitmap[] frames = new Bitmap[totalFramesWide * totalFramesHigh];

		// Keep track of what frame we're on
		int frame = 0;

		// Work along each row and column of the image
		for (int row = 0; row < totalFramesHigh; row++) {
			for (int col = 0 ;col < totalFramesWide ; col ++) {
			
				// Extract the image and append to the array
				frames[frame] = getImageRegion(sourceImage, (col	* perFrameWidth) + sourceX,
						(row * perFrameHeight) + sourceY, perFrameWidth,
						perFrameHeight);
				frame++;
			}
		}
		return frames;
	}

	// Function to extract multiple frames from a source image
	public static Bitmap[] extractFrames(Bitmap sourceImage, int sourceX,
			int sourceY, int totalFramesWide, int totalFramesHigh) {
		Bitmap[] frames = new Bitmap[totalFramesWide * totalFramesHigh];

		// Keep track of what frame we're on
		int frame = 0;
		// Integer division: a 100-pixel-wide bitmap split into 3 gives 33-pixel frames and the
		// leftover pixel is skipped; sourceX does not reduce the width used.
		int perFrameWidth = sourceImage.getWidth()/totalFramesWide;
		int perFrameHeight = sourceImage.getHeight()/totalFramesHigh;
		// Work along each row and column of the image
		for (int row = 0; row < totalFramesHigh; row++) {
			for (int col = 0 ;col < totalFramesWide ; col ++) {
			
				// Extract the image and append to the array
				frames[frame] = getImageRegion(sourceImage, (col	* perFrameWidth) + sourceX,
						(row * perFrameHeight) + sourceY, perFrameWidth,
						perFrameHeight);
				frame++;
			}
		}
		return frames;
	}

	// Function to extract multiple frames from a source image in reverse order
	public static Bitmap[] extractFramesReverse(Bitmap sourceImage,
			int sourceX, int sourceY, int totalFramesWide, int totalFramesHigh) {
		// Same frames as extractFrames, last one first.
		Bitmap[] temp = extractFrames(sourceImage, sourceX, sourceY, totalFramesWide,totalFramesHigh);
		Bitmap[] frames = new Bitmap[temp.length];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = temp[ (frames.length-1) - i];
		}
		return frames;
	}

	/**
	 * Frees the texture, which regions from getImageRegion or extractFrames also use.
	 */
	public void dispose()
	{
		this.image.dispose();
	}

	
	
	/**
	 * The result is passed back through the static textureAtlas field, which is also what gets
	 * returned.
	 */
	private static TextureAtlas readTextureAtlas(String path)
	{
		 textureAtlas = null;
		if(Thread.currentThread().getId() !=  GameGDX.uiThreadID)
		{
			
			isLoadedStatic = false;
	    	Gdx.app.postRunnable(new Runnable(){

				@Override
				public void run() {
					textureAtlas = new TextureAtlas(Gdx.files.internal(path));
					isLoadedStatic = true;
					
				}});
	    	while(!isLoadedStatic) 
				PlatformService.sleepThread(5);
		
	
		}
		else
		{
			textureAtlas = new TextureAtlas(Gdx.files.internal(path));

		}
		
		 
		return textureAtlas;

	}
	/**
	 * Applies linear filtering on the UI thread, waiting the same way as the loaders.
	 */
	public void setLinearFilter()
	{
		if(Thread.currentThread().getId() != GameGDX.uiThreadID)
		{
			isLoadedStatic = false;
			Gdx.app.postRunnable(new Runnable()
			{
				@Override
				public void run() {
					Bitmap.this.image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					isLoadedStatic = true;
				}
			});
			while(!isLoadedStatic)
				PlatformService.sleepThread(5);
		}
		else
		{
			this.image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
		}

	}
	
	/**
	 * Iterates a snapshot from getAllKeys, so each removal does not disturb the loop.
	 */
	public static void removeAllPackage()
	{
		if(packages != null)
		{

			Object[] keys = packages.getAllKeys();
			for( int i = 0; i<keys.length; i++)
			{
				removePackage((String)keys[i]);
				
				
			}
		}
	}
	/**
	 * Backslashes become slashes and ".png" is dropped; each package's directory prefix is
	 * stripped from the key to get the region name. Example: package "packs/ui.atlas" and key
	 * "packs/button.png" look up "button". The first match in Hashtable order wins.
	 */
	public static boolean packageContainsBitmap(String key)
	{
		if(packages != null)
		{
		key = key.replace('\\', '/');
		key = key.replace(".png", "" );

			Object[] keys = packages.getAllKeys();
			for( int i = 0; i<keys.length; i++)
			{
				TextureAtlas atlas = (TextureAtlas) packages.get(keys[i]);
				String regionName = key.replace(((String) keys[i]).substring(0, (((String)keys[i]).lastIndexOf("/") + 1)), "");
				if(atlas.findRegion(regionName) != null)
							return true;
				
			}
			
			
		}
		return false;
	}
	
	/**
	 * Same lookup as packageContainsBitmap, returning the first matching region or null.
	 */
	public static TextureAtlas.AtlasRegion getRegionFromPackage(String key)
	{
		if(packages != null)
		{
		key = key.replace('\\', '/');
		key = key.replace(".png", "" );

			Object[] keys = packages.getAllKeys();
			for( int i = 0; i<keys.length; i++)
			{
				TextureAtlas atlas = (TextureAtlas) packages.get(keys[i]);
				String regionName = key.replace(((String) keys[i]).substring(0, (((String)keys[i]).lastIndexOf("/") + 1)), "");
				if(atlas.findRegion(regionName) != null)
							{
							   Debug.print("***Found in package: Bitmap: "+key+", Package:"+keys[i] , Debug.INFO);

							   return atlas.findRegion(regionName);
				
								}
				
			}
			
			
		}
		
		return null;
	}
	/**
	 * Normalization example: "/packs/ui.png" becomes "packs/ui", then "packs/ui.atlas", then
	 * "packs/ui.atlas" without the slash; reloading the same path replaces the entry with a
	 * warning.
	 */
	public static void loadPackage(String path)
	{
		
		if(packages == null) 
			packages = new DictionaryKeyValue();
		
		if(path .endsWith(".png"))
			path = path.replace(".png", "");
		
		if (!path.endsWith(".atlas")) 
			path = path + ".atlas";
		
		if(path.startsWith("/"))
			path = path.substring(1);
		
		Debug.print("***Loading Package..."+path, Debug.INFO);

		final String filePath = path;
		if(Thread.currentThread().getId() !=  GameGDX.uiThreadID)
		{
			isLoadedStatic = false;
	    	Gdx.app.postRunnable(new Runnable(){

				@Override
				public void run() {
					packages.put(filePath, new TextureAtlas(filePath));
					isLoadedStatic = true;
					
				}});
	    	while(!isLoadedStatic) 
				PlatformService.sleepThread(5);
		}
		else
		{
		packages.put(path, new TextureAtlas(filePath));
		
		}

		

		
	}
	/**
	 * Normalizes like loadPackage so the same key matches, then disposes the atlas; packages must
	 * exist, so loadPackage must have run at least once.
	 */
	public static void removePackage(String path)
	{
		if(path .endsWith(".png"))
			path = path.replace(".png", "");
		
		if (!path.endsWith(".atlas")) 
			path = path + ".atlas";
		
		if(path.startsWith("/"))
			path = path.substring(1);
		
		if(!packages.containsKey(path))
		{
			Debug.print("Package not found: "+path, Debug.WARNING);
		}
		else
		{
			TextureAtlas atlas =(TextureAtlas)packages.remove(path);
			atlas.dispose();
			
		}
		 
		
		
		
	}
}
