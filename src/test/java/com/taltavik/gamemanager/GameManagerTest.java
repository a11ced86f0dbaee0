package com.taltavik.gamemanager;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.taltavik.platform.DesktopGame;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The engine's start, as DesktopGame starts the game. */
public class GameManagerTest {

	/**
	 * The saved UUID only counts if this start is the first in its JVM.
	 */
	@Test
	public void aLaunchAfterTheFirstKeepsTheSavedUUID() throws Exception {
		// the UUID that an earlier launch saved
		Preferences saved = new Lwjgl3Preferences("com.taltavik.bikestunt", ".prefs/");
		// Saved before the start, so the engine finds an earlier launch's UUID.
		saved.putString("UUID", "228943444");
		saved.flush();
		DesktopGame.start();
		assertEquals("228943444", GameManager.UUID);
	}
}
