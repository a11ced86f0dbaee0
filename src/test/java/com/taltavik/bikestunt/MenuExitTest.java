package com.taltavik.bikestunt;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DesktopGame;
import org.junit.Test;

import javax.swing.JDialog;
import java.awt.Window;
import java.util.Arrays;

import static com.taltavik.bikestunt.MenuScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuExitTest {

	/**
	 * This test ends the game's thread, so it needs a JVM of its own: DesktopGame.start() never
	 * starts a second game.
	 */
	@Test
	public void exitAsksAndOnlyYesEndsTheProgram() throws Exception {
		MenuScreen.start();
		MenuView menu = menu();
		tap(EXIT);
		// while the dialog is open the game takes no input: a second tap opens no second dialog
		tap(EXIT);
		assertEquals("Are you sure you want to quit?", DesktopGame.answer("Exit", "no"));
		// The dialog's thread hands the answer to the game once the dialog is gone.
		DesktopGame.waitFor("the dialog to close", () -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isDisplayable()), 10000);
		// Two render round trips let the answer run on the render thread before the game is
		// checked.
		DesktopGame.onRender(() -> null);
		DesktopGame.onRender(() -> null);
		assertTrue(DesktopGame.application.isAlive());
		assertSame(menu, GameManager.currentView);

		DesktopGame.back();
		DesktopGame.answer("Exit", "yes");
		// Gives the game up to 20 seconds to exit and its thread to end.
		DesktopGame.application.join(20000);
		assertFalse(DesktopGame.application.isAlive());
		assertTrue(Game.isEndAdShown);
	}
}
