/*
 * Shows help pages loaded from images/HelpView/N.png, one image per 1-based currentPage, laid side
 * by side one screen width apart. Swipes or the back key call selectNext or selectPrev, which load
 * the target page, snapshot X positions and set a swipe flag. Each update then slides every page
 * one screen width through moveBitmaps until the last page lands, when the flags clear and the
 * other pages are released. Stepping past either end, or any touch, returns to the menu through
 * Game.changeView.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

public class HelpView extends GameView{	

	private Bitmap [] helpBitmaps;
	private Bitmap backBtnBitmap;
	private Point [] helpBitmapCurrentPositions;
	private Point [] helpBitmapPreviousPositions;
	private Point backBtnBitmapPos;
	private Point forwardBtnBitmapPos;
	/**
	 * swipedLeft and swipedRight mark a slide in progress; at most one is set, and while either is
	 * set, selectNext and selectPrev ignore input.
	 */
	private boolean swipedLeft;
	private boolean swipedRight;
	/**
	 * Third argument passed to Utility.approach on every frame of a slide.
	 */
	private static int SCROLL_SPEED = 32;
	/**
	 * Sets the length of helpBitmaps and both position arrays; with 1, selectNext never slides and
	 * goes straight to the menu.
	 */
	private static int NO_OF_SCREENS = 1; // number of help pages
	int startCounter;
	int currentPage = 1;
	GameFont smallFont;
	
	//constructor
	public HelpView() {
        super();
        ID = Constants.VIEW_HELP;        	
        initBitmaps();	// load the current page image
        initializeBitmapPositions();
        PlatformService.enableGestures();
        try {
			smallFont = new GameFont("/images/fonts/font_gameplay");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public void update() {
		startCounter++;
		if(swipedLeft){
			moveBitmaps(-1);
		}
		else if(swipedRight){
			moveBitmaps(1);
		}		
	}
	private float getScreenHeightPercent(int percentage){
		return GameManager.screenHeight * percentage / 100;
	}
	private float getScreenWidthPercent(int percentage){
		return GameManager.screenWidth * percentage / 100;
	}

	@Override
	public void keyPressed(int keyCode) {
		
	}

	@Override
	public void keyReleased(int keyCode) {
		
	}

	@Override
	public void keyRepeated(int keys) {
		
	}

	@Override
	public void pointerPressed(int id, int x, int y) {
		// Any press anywhere leaves help for the menu; swipe gestures reach handleSwipe
		// separately.
		if(Game.isSoundEnabled)
			Game.playClickSound();
		Game.changeView(Constants.VIEW_MENU);
	}

	@Override
	public void pointerReleased(int id, int x, int y) {
		
	}

	@Override
	public void pointerDragged(int id, int x, int y) {
		
	}

	@Override
	public void paint(PolygonSpriteBatch handler, float blendingFactor) {
		
	}

	@Override
	public void paintGUI(PolygonSpriteBatch handler) {      
        // Slots released by unloadOutOfScreenBitmaps are null and are skipped here.
        for(int i = 0; i < helpBitmaps.length; i++){
        	if(helpBitmaps[i] != null)
        		Bitmap.drawBitmap(handler, helpBitmaps[i],(int)helpBitmapCurrentPositions[i].X,(int)helpBitmapCurrentPositions[i].Y );
        }
	}

	@Override
	public void onBackKey() {
		selectPrev();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void deallocate() {
		// Disposes the page bitmaps, drops references and turns gestures off.
		PlatformService.disableGestures();
		dispose(helpBitmaps);
		helpBitmaps = null;
		helpBitmapCurrentPositions = null;
		helpBitmapPreviousPositions = null;

	}
	
	/**
	 * Accepts a null array and null slots, as left by deallocate callers and
	 * unloadOutOfScreenBitmaps.
	 */
	public void dispose(Bitmap [] helpImages){
		if(helpImages != null){
			for(int i = 0; i<helpImages.length; i++){
				if(helpImages[i] != null)
					helpImages[i].dispose();
			}
		}
	}
	
	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {
	}	
	
	@Override
    public void handleSwipe(int swipeDirection, int pointerId) {
		if (swipeDirection == Constants.LEFTSWIPE) 
			selectNext();
		else if (swipeDirection == Constants.RIGHTSWIPE) 
			selectPrev();
    }
	
	private void initBitmaps(){
		helpBitmaps = new Bitmap[NO_OF_SCREENS];
		loadBitmap(currentPage);
	}
	
	private void initializeBitmapPositions(){
		helpBitmapCurrentPositions = new Point[helpBitmaps.length];
		helpBitmapPreviousPositions = new Point[helpBitmaps.length];
		for(int i = 0; i < helpBitmapCurrentPositions.length; i++){
			// Page i starts at X = i * screenWidth; with width 800, index 1 starts at 800, just
			// off the right edge.
			helpBitmapCurrentPositions[i] = new Point(i * GameManager.screenWidth, 0);
			helpBitmapPreviousPositions[i] = new Point(i * GameManager.screenWidth, 0);
		}
	}
	
	@Override
	public void userSelectionReceived(int selectedOption) {
		
		
	}
	
	/**
	 * Copies only X, since Y stays 0 from initialization; these snapshots are the start points
	 * that moveBitmaps measures each slide from.
	 */
	private void saveCurrentPositions(){
		for(int i = 0; i < helpBitmapPreviousPositions.length; i++){
			helpBitmapPreviousPositions[i].X = helpBitmapCurrentPositions[i].X;
		}
	}
	
	private void selectPrev(){
		if(swipedLeft == false && swipedRight == false){ // prevent changing of position due to sudden swipes!
			// The decrement comes first: from page 1 currentPage becomes 0, loadBitmap skips index
			// -1 and the view exits to the menu.
			currentPage--;
			loadBitmap(currentPage);
			if(currentPage < 1){ // if page count is 0, go back to menu
				Game.changeView(Constants.VIEW_MENU);
			}
			else{
				saveCurrentPositions();
				swipedRight = true; // sets true only if it is eligible for swiping right
				
			}
		}
	}
	
	private void selectNext(){
		if(swipedLeft == false && swipedRight == false){ // prevent changing of position due to sudden swipes!
			// currentPage equal to helpBitmaps.length means the last page is showing, so the next
			// step leaves help instead of sliding.
			if(currentPage < helpBitmaps.length){
				currentPage++;                                 
				loadBitmap(currentPage);
				saveCurrentPositions();
				swipedLeft = true; // sets true only if it is eligible for swiping left
			}
			else{ // it is last bitmap
				if(Game.isSoundEnabled)
					Game.playClickSound();
				Game.changeView(Constants.VIEW_MENU);
			}
		}
	}
	
	private void loadBitmap(int currentPage){ // already decreased from swipe functions so using as it is
		// Pages are 1-based in file names and 0-based in the array, so page 1 is 1.png at index 0.
		int bitmapRequiredIndex = currentPage - 1;
		if(bitmapRequiredIndex >= 0)
			helpBitmaps[bitmapRequiredIndex] = new Bitmap("images/HelpView/" + currentPage + ".png");
		
		// unloading is performed once the movement is completed
	}
	
	private void moveBitmaps(int swipeDirection){ // called with either left or right from SWIPES
		for(int i = 0; i < helpBitmapCurrentPositions.length; i++){ // for all bitmaps
			// Each frame moves X toward its snapshot plus one screen width in the swipe direction;
			// with width 800, a left swipe takes index 1 from 800 toward 0.
			helpBitmapCurrentPositions[i].X = Utility.approach(helpBitmapCurrentPositions[i].X, helpBitmapPreviousPositions[i].X + (swipeDirection * GameManager.screenWidth), SCROLL_SPEED);
			
			// Only the last page is tested, so all pages are treated as finishing together; on
			// arrival the flags clear, other pages are dropped and the new positions become the
			// next snapshot.
			if(helpBitmapCurrentPositions[helpBitmapCurrentPositions.length - 1].X == helpBitmapPreviousPositions[helpBitmapCurrentPositions.length - 1].X + (swipeDirection * GameManager.screenWidth)){ // if the last bitmap has reached its target position
				swipedLeft = false;
				swipedRight = false;
				unloadOutOfScreenBitmaps();
				saveCurrentPositions();
			}
		}
	}
	
	private void unloadOutOfScreenBitmaps(){
		// Keeps only the slot for the current page; the others are set to null, and loadBitmap
		// reloads a page when it is revisited.
		int bitmapRequiredIndex = currentPage - 1;
		for(int i = 0; i < helpBitmaps.length; i++){
			if(i != bitmapRequiredIndex){
				helpBitmaps[i] = null;
			}
		}
	}


	@Override
	public void userInputReceived(String message) {
		
	}
}
