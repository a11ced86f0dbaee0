package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.PlatformService;

class LevelBlock 
{
		
	public byte levelID=0;
	public Point blockPosition = null;
	public boolean isLocked;
	private boolean levelCleared;
	public byte noOfStars;
	public Point stringPosition;
	public String strLevelID;
	public Point [] starPositions; // X,Y positions of the stars in the block
	public static GameFont font = null;
	float starXPreOffset = 1.3f; // offset to place the stars inside the block
	float starXPostOffset = 0.15f; // % of screen width from last point X to start of next point
	float starY = 10.25f; // y offset of stars
	float lockOffsetX = 20; // relative to block
	float lockOffsetY = 11; // relative to block
	
	public static Bitmap bitmapLockedBlock, bitmapOpenBlock, bitmapStar, bitmapLock;// images
	private static Bitmap bitmapBlockStarBlack;
	
	/**
	 * loadBitmaps must have run first, because star and label positions read the widths of
	 * bitmapStar and bitmapOpenBlock. The font is loaded once and shared by all blocks; if loading
	 * fails it stays null.
	 */
	public LevelBlock(Point inputBlockPosition, byte level_id, byte levelStatus){ // constructor
		levelID = level_id;
		blockPosition = inputBlockPosition;
		strLevelID = "" + levelID;
		if(font == null)
			try {
				font = new GameFont("/images/fonts/font_gameplay");
			} catch (Exception e) {
				Debug.print("exception" + e);
			}
		evaluateStatus(levelStatus);
		initializeStarPositions(); // stars in a block
		initializeStringPositions();
	}
	
	/**
	 * Status codes are 0 locked, 1–3 cleared with that many stars, 4 unlocked and uncleared, 5
	 * cleared without stars. Any other value leaves the defaults: unlocked, not cleared, zero
	 * stars.
	 */
	private void evaluateStatus(byte levelStatus){
		switch(levelStatus){ // get status
			case 0: // locked
				isLocked = true;
				break;
			case 1: // cleared with 1 to 3 stars
			case 2:
			case 3:
				isLocked = false;
				levelCleared = true;
				noOfStars = levelStatus;
				break;
			case 4: // unlocked, not cleared
				isLocked = false;
				noOfStars = 0;
				break;
			case 5: // unlocked and cleared, without stars
				isLocked = false;
				levelCleared = true;
				noOfStars = 0;
				break;				
		}
		
		// hard coded
		if(levelID == 1) isLocked = false; // level 1 is always unlocked
	}
	
	/**
	 * Shifts the block, label and all three stars by the same delta so they stay aligned while
	 * scrolling.
	 */
	public void updateX(float delta){
		blockPosition.X += delta;
		stringPosition.X += delta;
		for(int i = 0; i < 3; i++){
			starPositions[i].X += delta;
		}
	}
	
	private void initializeStarPositions(){
		starPositions = new Point[3];
		float starXPreOffsetComplete = blockPosition.X + LevelSelectView.getScreenWidthPercent(starXPreOffset); // convert offset percentage into pixels
		int starXPostOffsetComplete = LevelSelectView.getScreenWidthPercent(starXPostOffset); // convert offset percentage into pixels
		float starYComplete = blockPosition.Y + LevelSelectView.getScreenHeightPercent(starY);
		
		for(int i = 0; i < 3; i++){
			starPositions[i] = new Point();
			// Star i sits at preOffset + i * (starWidth + postOffset). For example, with block X
			// 100, preOffset 20, star width 30 and postOffset 2, the stars land at 120, 152 and
			// 184.
			starPositions[i].X = (int)(starXPreOffsetComplete + (bitmapStar.getWidth() + starXPostOffsetComplete) * i);
			starPositions[i].Y = (int)(starYComplete);
														
		}
	}
	
	private void initializeStringPositions(){
		stringPosition = new Point(blockPosition.X, blockPosition.Y);
		// Centres the level number horizontally. Vertically, it sits one font height above the
		// block's middle.
		stringPosition.X += (bitmapOpenBlock.getWidth() / 2) - (font.stringWidth(strLevelID) / 2);
		stringPosition.Y += (bitmapOpenBlock.getHeight() / 2) - (font.stringHeight());
	}
	
	public void drawLevelBlock(PolygonSpriteBatch handler){
		// Skips blocks lying wholly left or right of the screen; Y is not checked.
		if(!(blockPosition.X + bitmapOpenBlock.getWidth() < 0) && !(blockPosition.X > GameManager.screenWidth)){
		
			if(isLocked){
				Bitmap.drawBitmap(handler, bitmapOpenBlock, (int)blockPosition.X, (int)blockPosition.Y); 
				Bitmap.drawBitmap(handler, bitmapLock, (int)blockPosition.X + (int)lockOffsetX, (int)blockPosition.Y + (int)lockOffsetY);
				// A locked block draws the open image with the lock on top and only empty stars;
				// the level number is not drawn.
				for(int i = noOfStars; i < 3; i++){
					Bitmap.drawBitmap(handler, bitmapBlockStarBlack, (int)starPositions[i].X, (int)starPositions[i].Y);
				}
			}
			else{ // level is unlocked so cleared or uncleared
				
				Bitmap.drawBitmap(handler, bitmapOpenBlock, (int)blockPosition.X, (int)blockPosition.Y); 
				font.drawString(strLevelID, handler, (int)stringPosition.X, (int)stringPosition.Y, 0xff,0xff,0xff,0xff);
	
				if(!isLocked ) { // draw earned stars, then empty stars for the rest
					for(int i = 0; i < noOfStars; i++){
						Bitmap.drawBitmap(handler, bitmapStar, (int)starPositions[i].X, (int)starPositions[i].Y);
					}
					for(int i = noOfStars; i < 3; i++){
						Bitmap.drawBitmap(handler, bitmapBlockStarBlack, (int)starPositions[i].X, (int)starPositions[i].Y);
					}
				}
			}
		}
	}
	/**
	 * Recomputes only X positions from the current blockPosition; Y values are kept.
	 */
	public void resetFontAndStarPositions(){
		stringPosition.X =  blockPosition.X + (bitmapOpenBlock.getWidth() / 2) - (font.stringWidth(strLevelID) / 2);

		float starXPreOffsetComplete = blockPosition.X + LevelSelectView.getScreenWidthPercent(starXPreOffset); // convert offset percentage into pixels
		int starXPostOffsetComplete = LevelSelectView.getScreenWidthPercent(starXPostOffset); // convert offset percentage into pixels
		
		for(int i = 0; i < 3; i++){
			starPositions[i].X = (int)(starXPreOffsetComplete + (bitmapStar.getWidth() + starXPostOffsetComplete) * i);				
		}
	}
	public void print(){
		Debug.print(ToString());
	}
	public String ToString(){
		return "levelID: " + levelID + ", Position: " + blockPosition.toString() + ", isLocked: " + isLocked;
	}
	public void deallocate(){
		stringPosition = null;  blockPosition = null; starPositions = null;
		strLevelID = null;
		// Disables gestures for the whole platform, not just this block.
		PlatformService.disableGestures();
	}
	public static void loadBitmaps(){
		bitmapStar = new Bitmap("images/LevelSelect/yellow_star.png");
		bitmapLockedBlock =  new Bitmap("images/LevelSelect/locked_level.png");
		bitmapLock =  new Bitmap("images/LevelSelect/levelLock.png");
		bitmapOpenBlock =  new Bitmap("images/LevelSelect/level_select.png");
		bitmapBlockStarBlack = new Bitmap("images/LevelSelect/black_star.png");
	}
	/**
	 * Disposes and clears shared statics for all blocks. The next constructor reloads the font, but
	 * loadBitmaps must run again before new blocks are built.
	 */
	public static void deallocateBitmaps(){
		bitmapLockedBlock.dispose();
		bitmapOpenBlock.dispose();
		bitmapStar.dispose();
		bitmapBlockStarBlack.dispose();
		bitmapLock.dispose();
		bitmapLockedBlock = null;
		bitmapOpenBlock = null;
		bitmapStar = null;
		bitmapBlockStarBlack = null;
		font = null;
		bitmapLock = null;
	}
}
