/*
 * Shows one randomly chosen tip on a loading screen and replaces it with another random tip after
 * a fixed number of draw calls. The constructor stores the position and font, builds the tip table
 * and picks a starting row. Each drawLoadingTips call first advances the counter through
 * updateTipMessages, then draws an empty title and every line of the current row in upper case,
 * stacked downward. deallocate drops the table, font and position.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Debug;
import com.taltavik.platform.PlatformService;

public class TipMessage {

	/**
	 * Divided by 16 in updateTipMessages: 3000 / 16 = 187 in integer math, so a new tip is picked
	 * on the 188th draw call, about three seconds at roughly 16 ms per call.
	 */
	private static int TIP_DURATION = 3000;
	
	ColorRGBA titleTintColor =  new ColorRGBA(252,255,195, 255 );
	ColorRGBA tintColor =  new ColorRGBA( 225, 255, 0, 255 );
	private String[][] strTips; // list of tips;
	/**
	 * Row of strTips being drawn; picked at random here and again each time the counter rolls
	 * over.
	 */
	private int tipIndex; // which tip index is currently being shown
	/**
	 * Draw calls since the current tip was picked; reset to 0 on each switch.
	 */
	private int tipsShownCounter;
	private Point position = new Point();
	private GameFont tipFont;

	public TipMessage(GameFont tfont, int x,int y) {
		position.X = x;
		position.Y = y;
		initializeTipsAndInfo();
		this.tipFont = tfont;		
	}

	private void initializeTipsAndInfo() {
		strTips = new String[][]{
			{"To get future updates about this game,",""
				,"Like us on" , "facebook: www.examplegames.example"}	,
			{"Love this game?", "please rate 5 stars to help us make more."},
			{"Visit www.examplegames.example for more games"},
			{"Beware Of Blades"},
			{"You can use rotating platform as a ground"},
			{"Rotate your device to escape" , "from complicated platforms"}		
		};
		
		tipIndex = PlatformService.nextInt(strTips.length);
	}

	public void drawLoadingTips(PolygonSpriteBatch g) {
		updateTipMessages();
		if (tipFont != null) {
			String s = "";
			tipFont.drawString(s, g, (int)position.X, (int)position.Y ,
					titleTintColor.R, titleTintColor.G, titleTintColor.B, titleTintColor.A,1.5f);
			// With s empty, stringWidth returns 0, so xOffset is just position.X; the 1.2 factor
			// matters only if a title is set.
			int xOffset = (int) (position.X + tipFont.stringWidth(s)  * 1.2f);
			for (int i = 0; i < strTips[tipIndex].length; i++) {
				String loadingTip = strTips[tipIndex][i].toUpperCase();
				// Lines sit 0.85 font heights apart: with a font height of 40, yOffset is 34 and
				// line i is drawn at position.Y + 34 * i.
				int yOffset = (int) ( tipFont.stringHeight() * 0.85f);
				int xTip = xOffset;
				int yTip = (int)position.Y + (yOffset * i);
				// single-line tips are pushed down a little
				if(strTips[tipIndex].length == 1 ) {
					yTip += tipFont.stringHeight()/4;
				}
				tipFont.drawString(loadingTip, g, xTip, yTip ,
						tintColor.R, tintColor.G, tintColor.B, tintColor.A,0.6f);
			}
		}
	}
	private void updateTipMessages() {
		tipsShownCounter++;
		if (tipsShownCounter > TIP_DURATION / 16) {
			tipIndex = PlatformService.nextInt(strTips.length);
			Debug.print("currentTipMessage " + tipIndex);
			tipsShownCounter = 0;
		}
	}
	
	public void deallocate() {
		strTips = null;
		tipFont = null;
		position = null;
	}
}
