/*
 * Holds the game-play screen images in static fields so that views can share them, with load and
 * unload methods for each screen. Each load method builds new Bitmap objects from fixed asset
 * paths and replaces any earlier references. The unload methods only set the matching fields to
 * null. unLoadAllGamePlayViewObjects runs the per-screen unload methods one after another.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.platform.Bitmap;

public class BitmapCacher 
{
	/**
	 * Each field is null until its load method runs and again after its unload, so a load method
	 * must be called before the field is read.
	 */
	public static Bitmap touchRetryButton, pauseScreenButtons,
	clearScreenBox, clearScreenStarMiddle, clearScreenStarSide, clearScreenBlackStar, 
	pauseButton, watchTimer,zoomButtonIn,zoomButtonOut,clearScreenNext,clearScreenExit,clearScreenReplay;
	public static Bitmap helpBackScreen;
	public static SkeletonData pauseButtonsJsonData; 
	public static TextureAtlas pauseButtonsAtlas ;
	
	public static void loadGameOverScreen()
	{
		touchRetryButton = new Bitmap("/images/GameOverScreen/retryButton.png");
	}
	
	public static void loadPauseScreen()
	{
		pauseScreenButtons = new Bitmap("/images/PauseScreen/resumeButton.png");
	}
	
	public static void loadClearScreen()
	{
		// Calling a load method a second time creates new Bitmaps and overwrites the fields.
		clearScreenBox = new Bitmap("/images/ClearScreen/clearBox.png");
		clearScreenStarMiddle = new Bitmap("/images/ClearScreen/clearStarMiddle.png");
		clearScreenStarSide = new Bitmap("/images/ClearScreen/clearStarSide.png");
		clearScreenBlackStar = new Bitmap("/images/ClearScreen/clearStarBlack.png");
		clearScreenNext = new Bitmap("/images/ClearScreen/next.png");
		clearScreenExit = new Bitmap("/images/ClearScreen/exit.png");
		clearScreenReplay = new Bitmap("/images/ClearScreen/replay.png");
	}
	
	public static void loadHUD()
	{
		pauseButton = new Bitmap("/images/HUD/pause.png");
		zoomButtonIn = new Bitmap("/images/HUD/zoomin.png");
		zoomButtonOut = new Bitmap("/images/HUD/zoomout.png");
		watchTimer = new Bitmap("/images/HUD/watch.png");
	}
	
	public static void unLoadHUD()
	{
		pauseButton = null;
		watchTimer = null;
		zoomButtonIn = null;
		zoomButtonOut = null;
	}
	public static void unLoadClearScreen()
	{
		clearScreenBox = null;
		clearScreenStarMiddle = null;
		clearScreenStarSide = null;
		clearScreenNext = null;
		clearScreenExit = null;
		clearScreenReplay = null;
	}
	
	public static void unLoadPauseScreen()
	{
		pauseScreenButtons = null;
	}
	
	public static void unLoadGameOverScreen()
	{
		touchRetryButton = null;
	}
	
	public static void loadHelpButtons() 
	{
		helpBackScreen = new Bitmap("/images/HelpView/tutorial.png");
	}	
	
	public static void unloadHelpButtons() 
	{
		helpBackScreen 			= null;
	}
	
	/**
	 * Covers the HUD, clear, pause, game-over and help groups in that order.
	 */
	public static void unLoadAllGamePlayViewObjects()
	{
		unLoadHUD();
		unLoadClearScreen();
		unLoadPauseScreen();
		unLoadGameOverScreen();
		unloadHelpButtons();
	}
}
