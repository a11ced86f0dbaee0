/*
 * Drives the menu's first screens in one game started once for the class: the title screen offers
 * only the Continue box, Continue plays the bike sound and then settles on the idle main buttons,
 * and Play leaves for level select. Name order must run the Continue test first, because it
 * expects the untouched title screen and the Play test leaves the menu.
 */
package com.taltavik.bikestunt;

import com.taltavik.platform.DesktopGame;
import com.taltavik.platform.Sound;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


import static com.taltavik.bikestunt.MenuScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first menu of a game: its title screen, then Play, which leaves the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuStartTest {

	@BeforeClass
	public static void startGame() throws Exception {
		MenuScreen.start();
	}

	@Test
	public void continueStartsTheBikeThenShowsTheButtons() throws Exception {
		assertEquals("default", animation());
		assertEquals("CollisionRectContinue", box(CONTINUE));
		// Before Continue, Play's point hits no box, so box returns null.
		assertNull(box(PLAY));
		tap(CONTINUE);
		Sound bike = (Sound) menuField("bikesound");
		// A one-element array lets the lambda record a result; or-ing it each frame means one
		// frame with the first continue state and the bike playing is enough.
		boolean[] heard = new boolean[1];
		DesktopGame.until("the idle menu", () -> {
			heard[0] |= menu().currentState.equals("continuePressedDefault1") && bike.isPlaying();
			return menu().currentState.equals("continuePressedDefault2");
		});
		assertTrue(heard[0]);
		assertEquals("defaultAfterContinue2", animation());
		assertEquals("CollisionRectPlay", box(PLAY));
	}

	@Test
	public void playOpensLevelSelect() throws Exception {
		// mainButtons taps Continue only while the title screen still shows, so this test also
		// runs alone.
		mainButtons();
		tap(PLAY);
		DesktopGame.waitForView(LevelSelectView.class);
	}
}
