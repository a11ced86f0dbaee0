/*
 * Provides a test screen for a particle effect loaded from "/tfx". A tap on the left half of the
 * screen starts the effect, and a tap on the right half stops it; dragging moves the emitter,
 * which update feeds to the effect each frame. Taps also show or hide the platform button and send
 * a share request. Paint clears a fixed 800x480 area to black and marks the starting emitter point
 * with a red 5x5 square.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ParticleEffect;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.GameGDX;
import com.taltavik.stub.AnalyticsManager;

public class ParticleEffectTestView extends GameView {
    ParticleEffect particleEffect;
    /**
     * Starts at the centre of the 800x480 area that paint clears, which is also where the red
     * marker is drawn.
     */
    Point emitterPosition = new Point(400, 240);

    public ParticleEffectTestView() {
        try {
            // If loading fails, the stack trace is printed and the field stays null.
            particleEffect = new ParticleEffect("/tfx", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs one analytics event each time the view is built.
        AnalyticsManager.logEvent("ParticleEffect test view", null, false);
    }

    @Override
    public void update() {
        particleEffect.update(emitterPosition);
    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {
        Bitmap.fillColor(g, 0, 0, 800, 480, 0, 0, 0, 255);
        particleEffect.paint(g);
        // The marker is fixed at (400, 240) and does not follow the dragged emitter.
        Bitmap.fillColor(g, 400, 240, 5, 5, 255, 0, 0, 255);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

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
        // The screen is split at half its width: taps on the left start the effect and show the
        // platform button, taps on the right stop it and hide the button.
        if (x < GameManager.screenWidth / 2) {
            particleEffect.start();
            GameGDX.instance.platformUtilities.showGooglePlusButton(10,10);
            GameGDX.instance.platformUtilities.shareOnFacebook("t","what a game","www.studio.example","http://www.studio.example/css/images/placeholders/large_slider1.png");
        } else {
            particleEffect.stop();
            GameGDX.instance.platformUtilities.hideGooglePlusButton();
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        // Dragging moves the emitter; the next update passes the new position to the effect.
        emitterPosition.X = x;
        emitterPosition.Y = y;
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

    }

    @Override
    public void userInputReceived(String input) {
        // Dialog input and selections are only logged here.
        Debug.print("received:" + input, (short) 1);

    }

    @Override
    public void userSelectionReceived(int index) {
        Debug.print("received:" + index, (short) 1);
    }

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {
		
	}
}
