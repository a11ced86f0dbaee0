/*
 * Runs the main menu screen. A skeleton animation supplies the main buttons as named collision
 * boxes, and sound, exit, social and remove-ads bitmaps are drawn on top and hit-tested in screen
 * coordinates. A tap only records a state in currentState and starts a one-shot animation;
 * animationEvent, called back with a track index, then performs the action or returns to an idle
 * loop. moreKeyPressed makes the same four collision boxes act as either the main button set or
 * the "more" submenu set. Music and button sounds are static, so they outlive any one MenuView
 * instance and are gated by Game.isSoundEnabled.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SkeletonAnimation;
import com.taltavik.platform.Sound;

class MenuView extends GameView {
	/**
	 * Static audio is shared by every MenuView; null means not loaded, and each loader creates an
	 * instance only while its field is null.
	 */
	private static Music menuMusic;
	private static Sound normalButtonsSound;
	private static Sound moreButtonsound;
	private static Sound bikesound;


	SkeletonAnimation skeMenuBg;
	/**
	 * Holds the name of the current menu phase; pointerPressed ignores taps while it names a
	 * pending action, and animationEvent combines it with the track index to choose what to do.
	 */
	String currentState;
	Point soundPos;
	Point facebookImagePos;
	Bitmap removeAdsImage;
	Bitmap SoundOnImage;
	Bitmap soundOffImage;
	Bitmap facebookImage;
	Point ExitButtonPos;
	Bitmap exitImage;
	/**
	 * True while the "more" submenu is active; it selects which action each collision box
	 * triggers.
	 */
	boolean moreKeyPressed;
	Point removeAdsPosition;
	Bitmap menuScreenBG;

	public MenuView() {
		// The skeleton must be created before setPositionForSkeleton, which dereferences
		// skeMenuBg.skeleton.
		loadSkeletonAnimation();
		setPositionForSkeleton();
		loadAndPlayMenuMusic();
		loadMenuSounds();

		menuScreenBG = new Bitmap("/images/Backgrounds/desert.png");

		loadMenuObjects();
		// Places the platform button 20 px left of centre at 90% of screen height; deallocate
		// hides it again.
		GameGDX.instance.platformUtilities.showGooglePlusButton(GameManager.screenWidth / 2 - 20, (int) (GameManager.screenHeight * .9f));

	}

	private void loadMenuObjects() {
		soundOffImage = new Bitmap("images/MenuButtons/sound_off.png");
		SoundOnImage = new Bitmap("images/MenuButtons/sound_on.png");
		exitImage = new Bitmap("images/MenuButtons/exit_button.png");
		facebookImage = new Bitmap("images/MenuButtons/facebook_button.png");
		removeAdsImage = new Bitmap("images/MenuButtons/remove_ads.png");
		// Remove-ads is placed by its top-left corner, 10 px in and at 88% of height; its hit test
		// and its paint call both use that corner.
		removeAdsPosition = new Point(10, GameManager.screenHeight * .88f);

		// These three positions are icon centres at 96% of width; on an 800x480 screen the sound
		// icon centre is (768, 28.8).
		soundPos = new Point(GameManager.screenWidth * .96f, GameManager.screenHeight * .06f);
		facebookImagePos = new Point(GameManager.screenWidth * .96f, GameManager.screenHeight * .24f);
		ExitButtonPos = new Point(GameManager.screenWidth * .96f, GameManager.screenHeight * .93f);
	}

	/**
	 * Drops the view's bitmaps and skeleton; the static music and sounds are left loaded for the
	 * next menu instance.
	 */
	private void unLoadMenuObjects() {
		UnloadSkeletonAnimation();
		soundOffImage = null;
		SoundOnImage = null;
		exitImage = null;
		facebookImage = null;
		soundPos = null;
		facebookImagePos = null;
		ExitButtonPos = null;
		menuScreenBG = null;
	}

	/**
	 * Does nothing while sound is disabled; otherwise it reuses the existing music or creates it,
	 * then plays it.
	 */
	public static void loadAndPlayMenuMusic() {
		if (Game.isSoundEnabled) {
			if (menuMusic == null) {
				Debug.print("2222222222");
				menuMusic = new Music(70, "/audio/menu.ogg", -1);
			}
			if (menuMusic != null) {
				menuMusic.play();
			}
		}
	}

	/**
	 * Button sounds are created regardless of the sound setting; the setting is checked instead at
	 * every play call.
	 */
	public static void loadMenuSounds() {

		if (normalButtonsSound == null) {
			// Sound takes (volume, file, loops), the same order SoundManager.add passes through.
			normalButtonsSound = new Sound(100, "/audio/MenuSounds/button.ogg", 1);
		}
		if (moreButtonsound == null) {
			moreButtonsound = new Sound(100, "/audio/MenuSounds/more_button.ogg", 1);
		}
		if (bikesound == null) {
			bikesound = new Sound(100, "/audio/MenuSounds/bike_fx.ogg", 1);
		}
	}

	public static void stopMenuMusic() {
		if (menuMusic != null) {
			menuMusic.stop();
		}
	}

	/**
	 * Flips the global sound flag; turning it on may recreate the music if it was unloaded.
	 */
	private void soundPointerPressed() {
		Game.isSoundEnabled = !Game.isSoundEnabled;

		if (Game.isSoundEnabled) {
			MenuView.resumeMenuMusic();
		} else {
			stopMenuMusic();
		}
	}

	public static void unloadMenuMusic() {
		if (menuMusic != null) {
			menuMusic.unload();
			// Nulling after unload makes the next load call build a fresh instance.
			menuMusic = null;
		}
	}

	public static void unloadSounds() {
		if (normalButtonsSound != null) {
			normalButtonsSound.unload();
			normalButtonsSound = null;
		}
		if (bikesound != null) {
			bikesound.unload();
			bikesound = null;
		}
		if (moreButtonsound != null) {
			moreButtonsound.unload();
			moreButtonsound = null;
		}
	}

	/**
	 * Plays the loaded music or, if it was unloaded, loads and plays it; it never plays while
	 * sound is off.
	 */
	public static void resumeMenuMusic() {
		if (Game.isSoundEnabled) {
			if (menuMusic != null) {
				menuMusic.play();
			} else {
				loadAndPlayMenuMusic();
			}
		}
	}

	@Override
	public void pause() {
		// Stops menu music whenever the app pauses; resume restarts it only if sound is still
		// enabled.
		stopMenuMusic();

	}

	@Override
	public void resume() {
		resumeMenuMusic();
	}

	private void loadSkeletonAnimation() {
		skeMenuBg = new SkeletonAnimation("menuview", "skeleton", .64f, this);
		// Steps the skeleton ten frames before it is first painted.
		for (int i = 0; i < 10; i++) {
			skeMenuBg.updateFrame();
		}
		// A near-zero mix time makes the switch from "default" to "continuePressed" effectively
		// instant instead of blended.
		skeMenuBg.setMixingTime("default", "continuePressed", .0001f);
	}

	private void UnloadSkeletonAnimation() {
		skeMenuBg = null;
	}

	public void setPositionForSkeleton() {
		// Anchors the skeleton at 53% of width and the bottom of the screen, then starts the
		// looping idle animation.
		skeMenuBg.skeleton.setX(GameManager.screenWidth * .53f);
		skeMenuBg.skeleton.setY(GameManager.screenHeight);
		skeMenuBg.setAnimation("default", true);
		currentState = "default";
	}

	@Override
	public void update() {
		// The bike sound may keep playing only in the "continuePressedDefault1" state set by
		// defaultStartState or the track 4 event; in any other state it is stopped every frame.
		if (!currentState.equals("continuePressedDefault1") && bikesound != null) {
			bikesound.stop();
		}

		skeMenuBg.updateFrame();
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
		// Name of the skeleton collision box under the tap, or null when none is hit.
		String collisionBoxButton = Utility.getCollidedBoundingBox(x, y, skeMenuBg);
		 Debug.print("collision rect" + collisionBoxButton);
		// The remove-ads area responds only while ads are enabled, which is also the only time
		// paint draws it; it is checked independently, so the same tap can also hit a skeleton
		// button.
		if (x >= removeAdsPosition.X && x <= (removeAdsPosition.X + removeAdsImage.getWidth()) && y>= removeAdsPosition.Y && y <= (removeAdsPosition.Y + removeAdsImage.getHeight()) &&!Game.disableAds) {
			Debug.print("Advertises are removed", (short) 1);
			IAPManager.purchaseProduct("remove_ads", "");
		}
		if (collisionBoxButton != null) {
			if (!moreKeyPressed) {
				// Main-set taps are ignored while a button animation is still pending, so repeated
				// taps cannot restart it.
				if (!currentState.equals("play") && !currentState.equals("help") && !currentState.equals("rateus") && !currentState.equals("continue") && !currentState.equals("continuePressed")) {

					if (collisionBoxButton.equals("CollisionRectPlay")) {
						currentState = "play";
						if (Game.isSoundEnabled)
							normalButtonsSound.play();
						Game.playClickSound();
						skeMenuBg.setAnimation("play", false);
					} else if (collisionBoxButton.equals("CollisionRectHelp")) {
						if (Game.isSoundEnabled) normalButtonsSound.play();
						Game.playClickSound();
						currentState = "help";
						skeMenuBg.setAnimation("help", false);
					} else if (collisionBoxButton.equals("CollisionRectRateUs")) {
						if (Game.isSoundEnabled) normalButtonsSound.play();
						Game.playClickSound();
						skeMenuBg.setAnimation("rateus", false);
						currentState = "rateus";
					} else if (collisionBoxButton.equals("CollisionRectMore")) {
						if (Game.isSoundEnabled) moreButtonsound.play();
						Game.playClickSound();
						skeMenuBg.setAnimation("more", false);
						currentState = "more";
						// The flag switches to the submenu mapping at once, but the "more" state
						// blocks submenu taps until the track 3 event sets "defaultAfterMore".
						moreKeyPressed = true;
					} else if (collisionBoxButton.equals("CollisionRectContinue")) {
						Game.playClickSound();
						skeMenuBg.setAnimation("continuePressed", false);
						currentState = "continuePressed";
					}
				}

			} else {
				// The submenu reuses the same boxes: Help opens credits, RateUs opens feedback,
				// Play opens more games and More goes back; taps are blocked while any of these is
				// pending.
				if (!currentState.equals("play") && !currentState.equals("help") && !currentState.equals("exit") && !currentState.equals("credits") && !currentState.equals("moregames") && !currentState.equals("feedback") && !currentState.equals("more") && !currentState.equals("back")) {
					if (collisionBoxButton.equals("CollisionRectHelp")) {
						Game.playClickSound();
						skeMenuBg.setAnimation("credits", false);
						currentState = "credits";

						if (Game.isSoundEnabled) normalButtonsSound.play();
					} else if (collisionBoxButton.equals("CollisionRectRateUs")) {
						Game.playClickSound();
						skeMenuBg.setAnimation("feedback", false);
						currentState = "feedback";

						if (Game.isSoundEnabled) normalButtonsSound.play();
					} else if (collisionBoxButton.equals("CollisionRectPlay")) {
						Game.playClickSound();
						skeMenuBg.setAnimation("moregames", false);
						currentState = "moregames";
						if (Game.isSoundEnabled) normalButtonsSound.play();
					} else if (collisionBoxButton.equals("CollisionRectMore")) {
						Game.playClickSound();
						if (Game.isSoundEnabled) moreButtonsound.play();
						skeMenuBg.setAnimation("back", false);
						currentState = "back";
					}
				}
			}
		}

		// Sound, exit and social icons are tested as rectangles centred on their positions with
		// strict bounds, and the else-if chain acts on only the first hit; the sound test uses the
		// off-icon size for both icons, matching paint.
		if (x > (soundPos.X - soundOffImage.getWidth() / 2) && x < (soundPos.X + soundOffImage.getWidth() / 2) && y > (soundPos.Y - soundOffImage.getHeight() / 2) && y < (soundPos.Y + soundOffImage.getHeight() / 2)) {
			soundPointerPressed();
			Game.playClickSound();
		} else if (x > (ExitButtonPos.X - exitImage.getWidth() / 2) && x < (ExitButtonPos.X + exitImage.getWidth() / 2) && y > (ExitButtonPos.Y - exitImage.getHeight() / 2) && y < (ExitButtonPos.Y + exitImage.getHeight() / 2)) {
			executeExit();
		} else if (x > (facebookImagePos.X - facebookImage.getWidth() / 2) && x < (facebookImagePos.X + facebookImage.getWidth() / 2) && y > (facebookImagePos.Y - facebookImage.getHeight() / 2)
				&& y < (facebookImagePos.Y + facebookImage.getHeight() / 2)) {
			openFacebookLink();
		}

	}

	public void openFacebookLink() {
		PlatformService.openURL("http://www.facebook.com/examplestudio");
	}

	@Override
	public void pointerReleased(int id, int x, int y) {
	}

	@Override
	public void pointerDragged(int id, int x, int y) {

	}

	/**
	 * In the submenu, back plays the "back" animation, whose track 4 event restores the main set;
	 * otherwise it asks whether to exit.
	 */
	@Override
	public void onBackKey() {
		if (moreKeyPressed) {

			skeMenuBg.setAnimation("back", false);
			currentState = "back";
		} else {
			executeExit();
		}
	}

	public void executeExit() {

		// Option order matters: userSelectionReceived treats index 0, "yes", as the exit choice.
		String[] yesOrNoString = new String[]{
				"yes",
				"no",
		};
		// The chosen option is delivered through userSelectionReceived
		PlatformService.showOptionsDialog("Exit", "Are you sure you want to quit?", yesOrNoString);
		if (yesOrNoString.equals("yes")) PlatformService.exit();

	}

	@Override
	public void handleSwipe(int direction, int pointerId) {

	}

	@Override
	public void deallocate() {
		// Releases view objects and hides the platform button shown by the constructor.
		unLoadMenuObjects();
		GameGDX.instance.platformUtilities.hideGooglePlusButton();
	}

	public void defaultStartState() {
		// Starts the one-shot animation and fast-forwards it 60 frames, then sets the one state in
		// which update lets the bike sound play.
		skeMenuBg.setAnimation("defaultAfterContinue1", false);
		for (int i = 0; i < 60; i++) {
			skeMenuBg.updateFrame();
		}
		currentState = "continuePressedDefault1";
		if (Game.isSoundEnabled) bikesound.play();
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {
		Debug.print("Event Happend    " + trackIndex);

		// Track indices 0, 1, 3 and 4 act regardless of state; index 5 acts only when currentState
		// names a pending button action.
		if (trackIndex == 1) {
			defaultStartState();
		} else if (trackIndex == 0) {
			// Track 0 enters the looping idle state; because the state is no longer
			// "continuePressedDefault1", update stops the bike sound.
			skeMenuBg.setAnimation("defaultAfterContinue2", true);
			currentState = "continuePressedDefault2";
		} else if (trackIndex == 5 && currentState.equals("play")) {
			// The button sound is stopped only under the same condition that allowed it to be
			// played.
			if (Game.isSoundEnabled) normalButtonsSound.stop();
			Game.changeView(Constants.VIEW_LEVEL_SELECT);
			// "temp" matches no branch, so a further track 5 event cannot trigger the view change
			// again.
			currentState = "temp";
		} else if (trackIndex == 5 && currentState.equals("credits")) {
			if (Game.isSoundEnabled) normalButtonsSound.stop();
			Game.changeView(Constants.VIEW_CREDITS);
			currentState = "temp";
		} else if (trackIndex == 5 && currentState.equals("rateus")) {
			if (Game.isSoundEnabled) normalButtonsSound.stop();
			GameGDX.instance.rateMe();
			// Rate-us keeps the main button set and goes back to the idle loop.
			currentState = "defaultAfterContinue2";
			skeMenuBg.setAnimation("defaultAfterContinue2", true);
		} else if (trackIndex == 5 && currentState.equals("help")) {
			if (Game.isSoundEnabled) normalButtonsSound.stop();
			Game.changeView(Constants.VIEW_HELP);
			currentState = "temp";
		} else if (trackIndex == 3) {
			// Track 3 ends the "more" transition and loops the submenu idle animation.
			skeMenuBg.setAnimation("defaultAfterMore", true);
			currentState = "defaultAfterMore";
			moreKeyPressed = true;
			if (Game.isSoundEnabled) moreButtonsound.stop();
		} else if (trackIndex == 4) {
			skeMenuBg.setAnimation("defaultAfterContinue2", true);
			// Track 4 ends the "back" transition and clears the flag, so the next taps use the
			// main mapping.
			moreKeyPressed = false;
			if (Game.isSoundEnabled) moreButtonsound.stop();
			currentState = "continuePressedDefault1";
		} else if (trackIndex == 5 && currentState.equals("moregames")) {
			if (Game.isSoundEnabled) normalButtonsSound.stop();
			PlatformService.openURL("http://www.studio.example/moreapps.php");
			// After more games or feedback the menu returns to the main mapping, even though the
			// tap came from the submenu.
			moreKeyPressed = false;
			currentState = "defaultAfterContinue2";
			skeMenuBg.setAnimation("defaultAfterContinue2", true);
		} else if (trackIndex == 5 && currentState.equals("feedback")) {
			if (Game.isSoundEnabled) normalButtonsSound.stop();
			PlatformService.showFeedbackForm();
			moreKeyPressed = false;
			currentState = "defaultAfterContinue2";
			skeMenuBg.setAnimation("defaultAfterContinue2", true);
		}
	}

	@Override
	public void paint(PolygonSpriteBatch g, float alpha) {
		// Draw order is background, then skeleton, then the overlay icons, so the icons always
		// appear on top.
		Bitmap.drawBitmap(g, menuScreenBG, GameManager.screenWidth / 2 - menuScreenBG.getWidth() / 2, GameManager.screenHeight / 2 - menuScreenBG.getHeight() / 2);
		SkeletonAnimation.paint(g, skeMenuBg.skeleton);

		if (!Game.disableAds) {
			Bitmap.drawBitmap(g, removeAdsImage, (int) removeAdsPosition.X, (int) removeAdsPosition.Y);
		}

		if (Game.isSoundEnabled) {
			// Both sound icons are centred using the off icon's size, the same box pointerPressed
			// tests.
			Bitmap.drawBitmap(g, SoundOnImage, (int) soundPos.X - soundOffImage.getWidth() / 2, (int) soundPos.Y - soundOffImage.getHeight() / 2, 255, 255, 255, 255);
		} else {
			Bitmap.drawBitmap(g, soundOffImage, (int) soundPos.X - soundOffImage.getWidth() / 2, (int) soundPos.Y - soundOffImage.getHeight() / 2, 255, 255, 255, 255);
		}

		Bitmap.drawBitmap(g, exitImage, (int) ExitButtonPos.X - exitImage.getWidth() / 2, (int) ExitButtonPos.Y - exitImage.getHeight() / 2, 255, 255, 255, 255);
		Bitmap.drawBitmap(g, facebookImage, (int) facebookImagePos.X - facebookImage.getWidth() / 2, (int) facebookImagePos.Y - facebookImage.getHeight() / 2, 255, 255, 255, 255);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {

	}

	@Override
	public void userInputReceived(String input) {
	}

	@Override
	public void userSelectionReceived(int index) {
		// When the IAPManager flag is set, a selection of index 0 only clears the flag and the app
		// keeps running; otherwise index 0, "yes" in executeExit's array, exits.
		if (index == 0) {
			if (IAPManager.IAP_SHOWN_BOX) {
				IAPManager.IAP_SHOWN_BOX = false;
				return;
			} else if (!IAPManager.IAP_SHOWN_BOX) {
				menuMusic = null;
				PlatformService.exit();
			}
		}
	}
}
