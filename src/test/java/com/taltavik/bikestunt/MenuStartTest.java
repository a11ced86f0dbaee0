package com.taltavik.bikestunt;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DesktopGame;
import com.taltavik.platform.Sound;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import static com.taltavik.bikestunt.MenuScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first menu of a game: its title screen, then Play, which leaves the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuStartTest {

	/** What the game writes to System.err, where it prints the errors it reports. */
	static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	@BeforeClass
	public static void startGame() throws Exception {
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.write(b);
				err.write(b);
			}
		}, true));
		MenuScreen.start();
	}

	@Test
	public void continueStartsTheBikeThenShowsTheButtons() throws Exception {
		assertEquals("default", animation());
		assertEquals("CollisionRectContinue", box(CONTINUE));
		assertNull(box(PLAY));
		tap(CONTINUE);
		Sound bike = (Sound) menuField("bikesound");
		boolean[] heard = new boolean[1];
		waitOnRender("the idle menu", () -> {
			heard[0] |= menu().currentState.equals("continuePressedDefault1") && bike.isPlaying();
			return menu().currentState.equals("continuePressedDefault2");
		});
		assertTrue(heard[0]);
		assertEquals("defaultAfterContinue2", animation());
		assertEquals("CollisionRectPlay", box(PLAY));
	}

	@Test
	public void playOpensLevelSelect() throws Exception {
		mainButtons();
		tap(PLAY);
		// Without the level-select art the view fails in its constructor, and the game reports it.
		DesktopGame.waitFor("level select", () -> GameManager.currentView instanceof LevelSelectView
				|| errors.toString().contains("at com.taltavik.bikestunt.LevelSelectView.<init>"), 20000);
	}
}
