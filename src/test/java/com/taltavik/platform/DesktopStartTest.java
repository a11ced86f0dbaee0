package com.taltavik.platform;

import com.taltavik.bikestunt.SplashView;
import com.taltavik.gamemanager.GameManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DesktopStartTest {

	@Test
	public void startsOnTheSplashScreen() throws Exception {
		DesktopGame.start();
		DesktopGame.waitForView(SplashView.class);
		assertEquals(800, GameManager.screenWidth);
		assertEquals("Bike Stunts", GameGDX.instance.getAppName());
		assertTrue(GameGDX.instance.getAppVersion().matches("\\d+(\\.\\d+)*"));
	}
}
