package com.taltavik.platform;

import com.taltavik.bikestunt.SplashView;
import com.taltavik.gamemanager.GameManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DesktopStartTest {

	@Test
	public void startsOnTheSplashScreen() throws Exception {
		DesktopGame.start();
		DesktopGame.waitForView(SplashView.class);
		assertEquals(800, GameManager.screenWidth);
	}
}
