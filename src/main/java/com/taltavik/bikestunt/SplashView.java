/*
 * Shows the company logo centred on a white screen and switches to the menu view once more than
 * 3000 ms have passed. The timer starts when the view is constructed and is checked on every
 * update call using the platform clock. All drawing happens in paintGUI; paint draws nothing.
 * Input and lifecycle callbacks are ignored, so the splash cannot be skipped.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class SplashView extends GameView {
    Bitmap logo;
    /**
     * Platform time in milliseconds taken at construction; update measures elapsed time from it.
     */
    long startTime;

    public SplashView() {
        logo = new Bitmap("/images/company_logo.png");
        startTime = PlatformService.currentTimeMillis();
    }

    @Override
    public void update() {
        long currentTime = PlatformService.currentTimeMillis();
        long diff = currentTime - startTime;
        // The strict comparison means exactly 3000 ms is not enough; for example, with a start
        // time of 1000 the switch happens on the first update after time 4000.
        if (diff > 3000) {
            Game.changeView(Constants.VIEW_MENU);
        }
    }

	@Override
	public void keyPressed(int keyCode) {
		
	}

	@Override
	public void keyReleased(int keyCode) {
		
	}

	@Override
	public void keyRepeated(int keyCode) {
		
	}

	@Override
	public void pointerPressed(int id, int x, int y) {
		
	}

	@Override
	public void pointerReleased(int id, int x, int y) {
		
	}

	@Override
	public void pointerDragged(int id, int x, int y) {
		
	}

	@Override
	public void onBackKey() {
		
	}

	@Override
	public void handleSwipe(int direction, int pointerId) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
    public void deallocate() {
        // Drops the logo reference when the view is released.
        logo = null;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {
    }

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		//fill white
        Bitmap.fillColor(g,0,0,GameManager.screenWidth,GameManager.screenHeight,255,255,255,255);
        //draw logo centered in screen
        Bitmap.drawBitmap(g,logo,GameManager.screenWidth/2-logo.getWidth()/2,GameManager.screenHeight/2-logo.getHeight()/2);
	}

	@Override
	public void userInputReceived(String input) {
		
	}

	@Override
	public void userSelectionReceived(int index) {
		
	}
}
