/*
 * Exercises the menu buttons that leave the game on the menu or bring it back there, all in one
 * game started for the class. Before each test the menu is brought to its idle main buttons and
 * the address log is emptied. Some tests wait for the main animation again at their end, or tap
 * Back, so the next test's setup finds the menu reachable.
 */
package com.taltavik.bikestunt;

import com.esotericsoftware.spine.AnimationState;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DesktopGame;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Music;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.URI;

import static com.taltavik.bikestunt.MenuScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The menu's jobs that keep the game on the menu, one game for all, each from the main buttons. */
public class MenuViewTest {

	@BeforeClass
	public static void startGame() throws Exception {
		MenuScreen.start();
	}

	@Before
	public void toTheMainButtons() throws Exception {
		mainButtons();
		// The proxy from MenuScreen.start keeps adding to opened for the whole run; clearing it
		// here means each test sees only the addresses it caused.
		opened.clear();
	}

	@Test
	public void soundIconTurnsTheMusicOffAndOn() throws Exception {
		tap(SOUND);
		assertFalse(Game.isSoundEnabled);
		assertFalse(musicPlaying());
		// The second tap restores sound, so later tests run with the music on.
		tap(SOUND);
		assertTrue(Game.isSoundEnabled);
		assertTrue(musicPlaying());
	}

	private static boolean musicPlaying() throws Exception {
		// Reads the private player inside the menu's Music wrapper by reflection and asks the
		// underlying libGDX music whether it plays.
		Field player = Music.class.getDeclaredField("player");
		player.setAccessible(true);
		return ((com.badlogic.gdx.audio.Music) player.get(menuField("menuMusic"))).isPlaying();
	}

	@Test
	public void helpOpensTheHelpScreenAndATapReturns() throws Exception {
		tap(HELP);
		DesktopGame.waitForView(HelpView.class);
		// Any tap leaves the help screen; (400, 240) is the middle of the 800x480 window.
		DesktopGame.tap(400, 240);
		DesktopGame.waitForView(MenuView.class);
	}

	@Test
	public void creditsScrollAndTheirBackButtonReturns() throws Exception {
		tap(MORE);
		waitForAnimation("defaultAfterMore");
		tap(CREDITS);
		DesktopGame.waitForView(CreditView.class);
		CreditView credits = (CreditView) GameManager.currentView;
		// The first row's height is read on the render thread as the baseline; a drop of more than
		// 20 below it shows the credits have scrolled.
		int top = DesktopGame.onRender(() -> credits.firstRowY);
		DesktopGame.waitFor("the credits to scroll", () -> credits.firstRowY < top - 20, 20000);
		DesktopGame.tap(30, 450);
		DesktopGame.waitForView(MenuView.class);
	}

	@Test
	public void feedbackOpensTheFeedbackForm() throws Exception {
		tap(MORE);
		waitForAnimation("defaultAfterMore");
		tap(FEEDBACK);
		DesktopGame.waitFor("the feedback form", () -> !opened.isEmpty(), 20000);
		assertTrue(opened.get(0).startsWith("mailto:"));
		// The URI constructor throws on a malformed address, so this line alone checks the mailto
		// form.
		new URI(opened.get(0));
		waitForAnimation("defaultAfterContinue2");
		assertFalse(menu().moreKeyPressed);
	}

	@Test
	public void moreGamesOpensTheStudioPage() throws Exception {
		tap(MORE);
		waitForAnimation("defaultAfterMore");
		tap(MORE_GAMES);
		DesktopGame.waitFor("the studio page", () -> opened.contains("http://www.studio.example/moreapps.php"), 20000);
		waitForAnimation("defaultAfterContinue2");
		assertFalse(menu().moreKeyPressed);
	}

	@Test
	public void backLeavesTheSubmenu() throws Exception {
		tap(MORE);
		waitForAnimation("defaultAfterMore");
		tap(BACK);
		waitForAnimation("defaultAfterContinue2");
		assertFalse(menu().moreKeyPressed);
		assertEquals("CollisionRectPlay", box(PLAY));
	}

	@Test
	public void aMixOfATenthOfASecondEndsWhileTheMoreAnimationStillPlays() throws Exception {
		DesktopGame.onRender(() -> {
			// The shorter mix stays set on the shared skeleton for every later test in the class.
			menu().skeMenuBg.setMixingTime("defaultAfterContinue2", "more", .1f);
			return null;
		});
		tap(MORE);
		boolean[] mixEnded = new boolean[1];
		// Each frame records whether "more" is current with nothing mixing from, which proves the
		// 0.1 s mix ended before the submenu's idle animation took over.
		DesktopGame.until("the submenu", () -> {
			AnimationState.TrackEntry entry = menu().skeMenuBg.state.getCurrent(0);
			mixEnded[0] |= entry.getAnimation().getName().equals("more") && entry.getMixingFrom() == null;
			return entry.getAnimation().getName().equals("defaultAfterMore");
		});
		assertTrue(mixEnded[0]);
		tap(BACK);
		waitForAnimation("defaultAfterContinue2");
	}

	@Test
	public void rateUsAsksAndOnlyRateOpensTheStore() throws Exception {
		MenuView menu = menu();
		tap(RATE_US);
		// Not now closes the review dialog and opens nothing, which the empty log below confirms.
		assertTrue(DesktopGame.answer("Review", "Not now").startsWith("Enjoying Bike Stunts?"));
		tap(RATE_US);
		// The rate-us animation has ended, long after the first answer reached the game.
		waitForAnimation("defaultAfterContinue2");
		assertTrue(opened.isEmpty());
		// The second tap's dialog is answered with Rate, so the store address is the first one
		// logged.
		DesktopGame.answer("Review", "Rate 5 stars");
		DesktopGame.waitFor("the store", () -> !opened.isEmpty(), 20000);
		assertEquals("https://play.google.com/store/apps/details?id=com.taltavik.bikestunt", opened.get(0));
		assertSame(menu, GameManager.currentView);
	}

	@Test
	public void facebookIconOpensTheFacebookPage() throws Exception {
		tap(FACEBOOK);
		// Checked with no wait, so the address must be logged while the tap's own input is
		// handled.
		assertEquals("http://www.facebook.com/examplestudio", opened.get(0));
	}

	@Test
	public void removeAdsFailsOnTheDesktopAndOkReturnsToTheMenu() throws Exception {
		MenuView menu = menu();
		tap(REMOVE_ADS);
		DesktopGame.waitFor("the purchase to fail", () -> IAPManager.IAP_SHOWN_BOX, 20000);
		// as on a phone, neither Escape nor the close button cancels the dialog
		DesktopGame.cancel("Bike Stunts");
		assertEquals("Failed to complete your request.", DesktopGame.answer("Bike Stunts", "Ok"));
		DesktopGame.waitFor("the answer", () -> !IAPManager.IAP_SHOWN_BOX, 20000);
		assertTrue(DesktopGame.application.isAlive());
		assertSame(menu, GameManager.currentView);
		assertFalse(Game.disableAds);
	}
}
