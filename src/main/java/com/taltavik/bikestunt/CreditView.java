/*
 * Scrolling credits screen. Two parallel tables of rows, headings and credits, are drawn at the
 * same row spacing from a shared top offset, firstRowY, so heading j and credit j land on the same
 * line. update moves that offset up each frame unless a finger is down, and wraps it back to the
 * bottom once everything has scrolled away. Dragging shifts the offset by half of the finger's
 * vertical movement. A press in the enlarged bottom-left back-button area, or the back key,
 * returns to the menu view.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;

import java.io.IOException;

public class CreditView extends GameView
{
	int startY = 1;
	/**
	 * firstRowY is the y of row 0, and move is the pixels it rises per update.
	 */
	int firstRowY = 0, move = 1;
	Bitmap back,aboutScreenBG;
	/**
	 * rowY is also written by paintGUI's heading loop. xPos and yPos hold the last pointer
	 * position so that drags can be measured.
	 */
	int xPos, yPos, rowY;
	/**
	 * Each row is a one-element array and only element 0 is drawn. Row j of both tables shares a
	 * y, so adding a row to one table shifts the pairing unless the other table gets one too.
	 */
	String[][] headings, credits;		

	/**
	 * While true, update stops the automatic scroll and the finger alone moves the text.
	 */
	boolean isTouchHold = false;
	int previousMagnitude = 0;
	GameFont headingFont, whiteFont;
	Point backBtnPoint;


	public CreditView() 
	{
		startY = 2;
		// Row 0 starts at the bottom edge, so the text scrolls in from below.
		firstRowY = GameManager.screenHeight;
		back = new Bitmap("images/LevelSelect/back-button.png");
		aboutScreenBG = new Bitmap("/images/Backgrounds/desert.png");
		backBtnPoint = new Point(0, GameManager.screenHeight - back.getHeight());
		// Headings are centered on the screen width with a 20 px shift to the left. The credits
		// table holds the matching detail text for each row.
		headings = new String[][] {
		        {"  Bike Stunt"},{""},{""},{""},
		        {" Copyright 2016"} ,{" Example Studio"},{""}, {""},
				{"Info and Support"}, {""} ,{""},{""},
				{"Privacy Policy"} ,{""},{""},
				{"Disclaimer"}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""},
				{"Credits"}, {""}, {"Project Lead"},
				{""}, {""}, {""}, {""}, {"Programmer"}, {""}, {""}, {""},
				
				{""}, {""},
				{" Artist"}, {""}, {""}, {""}, {"Level Design"}, {""}, {""},
				{""}, {"Testing"}, {""}, {""}, {""}, {"Sound Design"}, {""},
				{""}, {"Animation"}, {""}, {""}, {"Quality Assurance"}, {""}, {""},
				{""},
				
				{"Like us on Facebook"},
				{"facebook.com/ExampleStudio"}, {""}, {""},
				{"Thanks for playing!"}
				
				
				};
		
		credits = new String[][] {
				{""}, 
				{""},{"Version 1.2.0"},
				{""}, {""}, {""}, {""}, {""}, {""},
				{"www.studio.example"},
				{"support(at)studio.example"},
				{""}, {""},
				{"www.studio.example/privacy"},
				{""}, {""},
				{"    This software is provided without"}, {"    warranty of any kind. Developer"},
				{"    will not be liable to any damages or"}, {"    loss relating to your use of this"},
				{"    software. Visit www.studio.example"}, {"     for more details."},
				{""}, {""}, {""}, {""}, {""}, {""},
				{"Alex Carter"},
				{"Blake Morgan"}, {""}, {""},
				{""},{"Alex Carter"},{"Casey Reed"},{"Dana Hill"},
				{""}, {""},
				{""},{"Evan Brooks"},{"Finley Gray"},
				{""},{""},{"Gale Parker"},{"Harper Lane"},
				{""},{""},{"Indy Walsh"},{"Casey Reed"},
				{""},{""},{"Jordan Fox"},{""}, {""},
				{"Blake Morgan"},
				{""}, {""},
				{"Alex Carter"},
				{"Blake Morgan"},
				{""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""},{""}, {""},
				{""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""},{""},
				{""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""}, {""},
				};
		// On an IOException the trace is printed and the fonts stay null, yet update and paintGUI
		// both read headingFont.
		try{
			headingFont = new GameFont("/images/fonts/font_gameplay");
			whiteFont = new GameFont("/images/fonts/font_gameplay");

		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void update() 
	{
 		if (!isTouchHold)
		{
			firstRowY -= move;
		} 
		// Wraps once row 0 is above the top by rows × row spacing (1.9 × string height, as paintGUI
		// draws them) + screen height. With 80 rows, height 20 and a 480 px screen, it resets at -3520.
		if (firstRowY <= -((credits.length*(int) (headingFont.getStringHeight()*1.9f)) + GameManager.screenHeight))
		{
			// Resetting to the screen height restarts the scroll from below, as in the
			// constructor.
			firstRowY = GameManager.screenHeight;
		}		
	}	

	@Override
	public void keyPressed(int key) 
	{

	}


	@Override
	public void keyReleased(int key) 
	{
	}


	@Override
	public void keyRepeated(int key) 
	{
	}


	@Override
	public void pointerPressed(int pointerID, int x, int y) 
	{
		//fetch back buttons rectangle
		Debug.print("x : "+x+" y : "+y);
		
		// The hit area is 1.5 times the button's size, using integer division. For a 100x60
		// button, x must be 1-149 and y strictly between screenHeight - 90 and screenHeight.
		if((x > 0 && x < back.getWidth() + back.getWidth() * 50 / 100) && (y > GameManager.screenHeight - (back.getHeight() + back.getHeight() * 50 / 100)
				&& y < GameManager.screenHeight)) 
		{
			//here back button pressed
			Game.playClickSound();
			executeBackButtonAction();
		}

		// Recorded even after the back button fires, so a following drag measures from this point.
		xPos = x;
		yPos = y;
		isTouchHold = true;
		previousMagnitude = 0;
	}


	@Override
	public void pointerReleased(int pointerID, int x, int y) 
	{
		// Releasing lets update resume the automatic scroll.
		isTouchHold = false;
	}


	@Override
	public void pointerDragged(int pointerID, int x, int y) 
	{
		// Half of the finger movement is applied: dragging down 40 px moves the text down 20 px.
		// The wrap bound is not checked here; update applies it on its next call.
		firstRowY += (y-yPos)/2;
		xPos = x;
		yPos = y;
	}


	public void executeBackButtonAction() 
	{
		 Game.changeView(Constants.VIEW_MENU);		
	}
	

	@Override
	public void onBackKey()
	{
		executeBackButtonAction();
	}


	@Override
	public void handleSwipe(int direction, int pointerId) 
	{

	}


	@Override
	public void pause() 
	{

	}


	@Override
	public void resume() 
	{

	}
	

	public void deallocate() 
	{
		// Drops every image, text table and font reference held by the view.
		back = null;
		aboutScreenBG = null;
		headings = null;
		credits = null;
		backBtnPoint = null;
		whiteFont = null;
		headingFont = null;
	}
	
	
	public void processSelectorPosition() 
	{
		
	}
	
	
	public void paint(PolygonSpriteBatch g, float t)
	{

	}


	@Override
	public void paintGUI(PolygonSpriteBatch g) 
	{
		// The background is centered on the screen whatever its size.
		Bitmap.drawBitmap(g,aboutScreenBG,GameManager.screenWidth / 2 - aboutScreenBG.getWidth()/2, GameManager.screenHeight / 2 - aboutScreenBG.getHeight()/2);
		for (int j = 0; j < headings.length; j++) {

			if (headings ==null)
				return;
			
			// Rows are spaced 1.9 × the string height. A height of 20 gives 38 px, so row 3 sits
			// at firstRowY + 114.
			int rowSpacing = (int) (headingFont.getStringHeight()*1.9f);
			rowY = rowSpacing*j+firstRowY;
		
			if(GameManager.screenWidth < 200){
				headingFont.drawString(headings[j][0].toUpperCase(),g, GameManager.screenWidth/ 2  - headingFont.stringWidth(headings[j][0].toUpperCase()) / 2  - 20,rowY, 225, 255,0, 255, 1.0f);
			}else{
				headingFont.drawString(headings[j][0].toUpperCase(),g, GameManager.screenWidth/ 2  - headingFont.stringWidth(headings[j][0].toUpperCase()) / 2  - 20,rowY, 225, 255,0, 255, 1.0f);
			}
		}
		for (int j = 0; j < credits.length; j++) 
		{
			if (credits == null)
				return;
			
			// Credit rows use headingFont's height for spacing, so they stay aligned with the
			// heading rows even though whiteFont draws them.
			int rowSpacing = (int) (headingFont.getStringHeight()*1.9f);
			int rowY = rowSpacing*j+firstRowY;
			
			// On screens under 200 px wide, credits are centered at 55% of the width instead of
			// 52%, and 225 is passed instead of 255 as the first color value.
			if(GameManager.screenWidth < 200){
				whiteFont.drawString(credits[j][0].toUpperCase(), g,  GameManager.screenWidth*0.55f- whiteFont.stringWidth(credits[j][0].toUpperCase()) / 2,rowY, 225, 255,255, 255, 0.8f);
			}else{
				whiteFont.drawString(credits[j][0].toUpperCase(), g,  GameManager.screenWidth*0.52f- whiteFont.stringWidth(credits[j][0].toUpperCase()) / 2,rowY, 255, 255,255, 255, 0.8f);
			}
		}
		// Drawn last, so the back button sits above the scrolling text.
		Bitmap.drawBitmap(g, back, 0, GameManager.screenHeight - back.getHeight());
	}	


	public void userInputReceived(String str)
	{

	}	


	public void userSelectionReceived(int selection)
	{

	}


	public void animationEvent(int event, float frame, String spriteName) 
	{

	}

}
