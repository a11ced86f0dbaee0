package com.taltavik.bikestunt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DesktopGame;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The menu as the tests touch it: the screen points of its buttons (the skeleton's boxes show the
 * main words, and in the More submenu the words of the same boxes' second meaning) and its state.
 */
class MenuScreen {

	/**
	 * Window points with y down from the top, as tap passes them straight to touchDown.
	 */
	static final int[] CONTINUE = {424, 304}, PLAY = {424, 144}, HELP = {424, 208}, RATE_US = {424, 272}, MORE = {424, 336};
	/**
	 * The More submenu uses the same boxes, so these are the same arrays, and moving one moves its
	 * twin.
	 */
	static final int[] MORE_GAMES = PLAY, CREDITS = HELP, FEEDBACK = RATE_US, BACK = MORE;
	static final int[] SOUND = {768, 29}, FACEBOOK = {768, 115}, EXIT = {768, 446}, REMOVE_ADS = {70, 444};

	/** The addresses the game asked Gdx.net to open, in order; none is really opened. */
	static final List<String> opened = new CopyOnWriteArrayList<String>();

	static void start() throws Exception {
		DesktopGame.start();
		DesktopGame.waitForView(MenuView.class);
		// The real Net is kept so that every call but openURI still reaches it.
		Net net = Gdx.net;
		// Swapped on the render thread, where the game calls Gdx.net. openURI is recorded instead
		// of run and returns add's true.
		DesktopGame.onRender(() -> Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
				(proxy, method, args) -> method.getName().equals("openURI") ? opened.add((String) args[0]) : method.invoke(net, args)));
	}

	static void tap(int[] point) throws Exception {
		DesktopGame.tap(point[0], point[1]);
	}

	static MenuView menu() {
		return GameManager.currentView instanceof MenuView ? (MenuView) GameManager.currentView : null;
	}

	/** The animation the menu skeleton plays, or null while no menu is shown. */
	static String animation() throws Exception {
		// Read on the render thread, since the skeleton's state changes between frames.
		return DesktopGame.onRender(() -> menu() == null ? null : menu().skeMenuBg.state.getCurrent(0).getAnimation().getName());
	}

	static void waitForAnimation(String name) throws Exception {
		DesktopGame.until("animation " + name, () -> menu() != null && name.equals(menu().skeMenuBg.state.getCurrent(0).getAnimation().getName()));
	}

	/** The skeleton box under point, as MenuView finds it. */
	static String box(int[] point) throws Exception {
		// Needs a menu on screen, as menu() is null otherwise.
		return DesktopGame.onRender(() -> Utility.getCollidedBoundingBox(point[0], point[1], menu().skeMenuBg));
	}

	/** The menu's main buttons, idle; from the title screen through CONTINUE. */
	static MenuView mainButtons() throws Exception {
		DesktopGame.waitForView(MenuView.class);
		// Only the title screen needs CONTINUE. From any other animation this just waits for the
		// idle buttons.
		if ("default".equals(animation()))
			tap(CONTINUE);
		waitForAnimation("defaultAfterContinue2");
		return menu();
	}

	/** A private static field of the menu, such as its music or its bike sound. */
	static Object menuField(String name) throws Exception {
		Field field = MenuView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
