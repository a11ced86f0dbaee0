/*
 * Plays the running game through the desktop test harness. onRender runs a lambda on the render
 * thread and hands back its value, tap, press, release and drag inject mouse input, and until and
 * waitForView poll until a state shows. Small helpers build on one another: levelSelect switches
 * view directly, play taps a block and waits out the loading screen, and rideToTheFinish and
 * setDownAtTheFinish bring a ride to its clear screen. One game instance and one preferences store
 * serve every test, so tests that count on unlocks first call freshProgress.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.gamemanager.Box2DHelper;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObjectManager;
import com.taltavik.gamemanager.Message;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.UserData;
import com.taltavik.platform.Bitmap;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.taltavik.platform.DesktopGame.*;
import static org.junit.Assert.*;

/**
 * Level select and the ride, played in the running game with taps and held presses of the mouse
 * (800x480): level 1's block at (146, 158), level 2's at (270, 158); the ride's left half drives,
 * its right half brakes; pause at (760, 20) with Continue, Retry and Quit at (424, 184/264/344);
 * the clear screen's Exit, Replay and Next at (240/400/560, 441).
 */
public class GamePlayTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Removes the preferences file before the game starts, so its first read of saved progress
		// finds nothing. The path matches the one opened straight from disk near the end of the
		// finish test.
		new File(System.getProperty("user.home"), ".prefs/com.taltavik.bikestunt").delete();
		start();
		waitForView(SplashView.class);
	}

	static void freshProgress() throws Exception {
		// Clearing the preferences alone would leave LevelInfo's copy of the old unlocks and
		// stars, so the level data is read again right after.
		onRender(() -> {
			Gdx.app.getPreferences("com.taltavik.bikestunt").clear();
			LevelInfo.retrieveStoredLevelData();
			return null;
		});
	}

	static LevelSelectView levelSelect() throws Exception {
		onRender(() -> {
			// The view change runs on the render thread. The cast below holds only because
			// waitForView has already seen a LevelSelectView.
			Game.changeView(Constants.VIEW_LEVEL_SELECT);
			return null;
		});
		waitForView(LevelSelectView.class);
		return (LevelSelectView) GameManager.currentView;
	}

	/** Starts a level from level select and waits until it is loaded. */
	static GamePlayView play(int blockX) throws Exception {
		levelSelect();
		// Every block sits at y 158, so blockX alone picks the level.
		tap(blockX, 158);
		waitForView(GamePlayView.class);
		GamePlayView view = GamePlayView.instance;
		// A level opens on its loading screen, and input has no effect on the ride until it
		// reaches SCREEN_RUNNING.
		until("the level", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING);
		return view;
	}

	static void rideToTheFinish(GamePlayView view) throws Exception {
		press(200, 300);
		until("the finish", () -> view.currentScreen == GamePlayView.SCREEN_CLEAR);
		// The press is released only once the clear screen shows, so no held press carries over
		// into the next step.
		release(200, 300);
	}

	/** The bike set down at the finish flag at once, where a ride ends. */
	static void setDownAtTheFinish(GamePlayView view) throws Exception {
		onRender(() -> {
			// The offset moves the frame's x onto the flag body's x and the rear wheel's y to 0.35
			// above the flag body's y.
			float dx = view.clearFlagFixture.getBody().getPosition().x - view.bikeFrameBody.getPosition().x;
			float dy = view.clearFlagFixture.getBody().getPosition().y + 0.35f - view.bikeRearWheelBody.getPosition().y;
			// All three bodies take the same offset, so the wheels keep their places relative to
			// the frame, and each angle is set to 0 so the bike lands upright.
			for (Body body : new Body[]{view.bikeFrameBody, view.bikeRearWheelBody, view.bikeFrontWheelBody})
				body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, 0);
			return null;
		});
		until("the finish", () -> view.currentScreen == GamePlayView.SCREEN_CLEAR);
	}

	@Test
	public void levelSelectOpensLevelOneTurnsPagesAndStartsALevel() throws Exception {
		freshProgress();
		LevelSelectView select = levelSelect();
		// After freshProgress, only level 1 is open.
		assertFalse(select.levelBlocks[0].isLocked);
		for (int i = 1; i < LevelInfo.NO_OF_LEVELS; i++)
			assertTrue("level " + (i + 1), select.levelBlocks[i].isLocked);

		tap(750, 455);
		// A page has turned once level 16's block (index 15) reaches x 96, the place level 1's
		// block holds on page 1.
		until("page 2 by the next button", () -> select.levelBlocks[15].blockPosition.X == 96);
		// five fingers at once, one more than the swipes follow, and then a swipe still turns the page
		for (int i = 0; i < 10; i++) {
			// Pointers 0 to 4 go down in the first five passes and lift in the same order in the
			// last five, all at (400, 40).
			int pointer = i % 5;
			boolean down = i < 5;
			// The lambda captures the per-pass copies pointer and down, because the loop variable
			// i itself cannot be captured.
			onRender(() -> down ? Gdx.input.getInputProcessor().touchDown(400, 40, pointer, 0) : Gdx.input.getInputProcessor().touchUp(400, 40, pointer, 0));
		}
		drag(200, 250, 500, 250);
		until("page 1 by a swipe", () -> select.levelBlocks[0].blockPosition.X == 96);
		drag(500, 250, 200, 250);
		until("page 2 by a swipe", () -> select.levelBlocks[15].blockPosition.X == 96);
		tap(50, 455);
		until("page 1 by the back button", () -> select.levelBlocks[0].blockPosition.X == 96);
		// a quick flick, seen only at its release, over level 1's block turns the page and opens no level
		press(220, 158);
		release(146, 158);
		until("page 2 by a flick", () -> select.levelBlocks[15].blockPosition.X == 96);
		tap(50, 455);
		until("page 1 by the back button after the flick", () -> select.levelBlocks[0].blockPosition.X == 96);

		tap(270, 158);
		// The tap on level 2's locked block must leave the same level select view in place.
		assertSame("a locked level stays shut", select, GameManager.currentView);
		tap(146, 158);
		waitForView(GamePlayView.class);
		assertEquals(1, LevelInfo.currentLevelID);

		// The level is left through level select's back button, so the game rests at the menu for
		// the next test.
		levelSelect();
		tap(50, 455);
		waitForView(MenuView.class);
	}

	@Test
	public void rideWaitsForTheFirstTouchThenLeftDrivesRightBrakesAndZoomShowsTheMap() throws Exception {
		levelSelect();
		tap(146, 158);
		waitForView(GamePlayView.class);
		GamePlayView view = GamePlayView.instance;
		// This is read right after the view change, while the level is still loading.
		assertEquals(GamePlayView.SCREEN_LOADING, view.currentScreen);
		assertNotNull("a tip under the loading bar", view.tipMsg);
		until("the level", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING);

		// polygonMap.startX is the ride's horizontal scroll. Here it is saved while the view
		// follows the bike.
		float bikeX = view.polygonMap.startX;
		tap(40, 20);
		// The tap at (40, 20) toggles the map preview, which scrolls more than 400 pixels past the
		// bike. A second tap must bring the scroll back within 5 pixels.
		until("the map preview", () -> view.viewMap && view.polygonMap.startX > bikeX + 400);
		tap(40, 20);
		until("back at the bike", () -> !view.viewMap && Math.abs(view.polygonMap.startX - bikeX) < 5);
		assertFalse("help is gone, TOUCH TO START shows", view.flagShowHelp || view.startAccelometer);
		// The 300 ms pause gives the timer room to run, so a reading of 0 shows it waits for the
		// first touch.
		Thread.sleep(300);
		assertEquals("the timer waits for the first touch", 0, view.miliseconds);

		Body frame = view.bikeFrameBody;
		press(200, 300);
		// Holding the left half must push the frame's forward speed above 6.
		until("speed", () -> frame.getLinearVelocity().x > 6);
		release(200, 300);
		assertTrue(view.startAccelometer && view.miliseconds > 0);

		// The speed is read on the render thread, like the other values the tests take back from
		// onRender.
		float speed = onRender(() -> frame.getLinearVelocity().x);
		press(600, 300);
		// The brake passes once the rear wheel is fully stopped and the frame's speed has dropped
		// below half.
		until("the brake", () -> view.bikeRearWheelBody.getAngularVelocity() == 0 && frame.getLinearVelocity().x < speed / 2);
		release(600, 300);
		// Color.WHITE is a shared mutable instance, so a tint written into it would change this
		// string.
		assertEquals("the HUD's tints leave libGDX's shared white as it is", "ffffffff", onRender(() -> Color.WHITE.toString()));
	}

	@Test
	public void pauseContinuesRetriesAtZeroAndQuitsToTheMenu() throws Exception {
		GamePlayView view = play(146);
		press(200, 300);
		// The ride runs for more than half a second, so a stopped or reset timer shows clearly.
		until("the timer", () -> view.miliseconds > 500);
		release(200, 300);

		tap(760, 20);
		until("pause", () -> view.currentScreen == GamePlayView.SCREEN_PAUSE);
		// The time is taken once pause shows, then checked again after 300 ms.
		int time = view.miliseconds;
		Thread.sleep(300);
		assertEquals("the timer stands while paused", time, view.miliseconds);
		tap(424, 184);
		// Continue passes only once the timer has moved past the paused value.
		until("continue", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING && view.miliseconds > time);

		tap(760, 20);
		until("pause", () -> view.currentScreen == GamePlayView.SCREEN_PAUSE);
		tap(424, 264);
		until("retry", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING);
		// Retry starts the time again at 0 and puts the frame back at x 2, within 0.1.
		assertEquals(0, view.miliseconds);
		assertEquals("the bike is back at the start", 2, view.bikeFrameBody.getPosition().x, 0.1);

		// A touch starts the retried ride before pause is opened again, this time for Quit.
		press(200, 300);
		release(200, 300);
		tap(760, 20);
		until("pause", () -> view.currentScreen == GamePlayView.SCREEN_PAUSE);
		tap(424, 344);
		waitForView(MenuView.class);
	}

	@Test
	public void crashOnTheFrameOrBelowTheMapExplodesAndATapRestarts() throws Exception {
		GamePlayView view = play(146);
		press(200, 300);
		until("the timer", () -> view.miliseconds > 300);
		release(200, 300);
		// leaning forward, as a phone's tilt does, until the frame hits the ground
		until("the crash", () -> {
			// The same reading is sent on every poll until isDied turns true.
			view.accelerometerData(0, 1, 0, -1, 1);
			return view.isDied;
		});
		// Back is pressed while the bike is exploding, and it must not open the pause screen.
		back();
		assertNotEquals("back during the crash opens no pause", GamePlayView.SCREEN_PAUSE, view.currentScreen);
		until("the explosion's end", () -> view.currentScreen == GamePlayView.SCREEN_GAMEOVER);
		// On the game over screen, a tap at the centre restarts the level with the timer at 0.
		tap(400, 240);
		until("the restart", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING && !view.isDied);
		assertEquals(0, view.miliseconds);

		onRender(() -> {
			// Lowering the whole bike by 10 world units drops it below the map, which must also
			// count as a crash.
			for (Body body : new Body[]{view.bikeFrameBody, view.bikeRearWheelBody, view.bikeFrontWheelBody})
				body.setTransform(body.getPosition().x, body.getPosition().y - 10, 0);
			return null;
		});
		until("the fall", () -> view.isDied);
		until("the explosion's end", () -> view.currentScreen == GamePlayView.SCREEN_GAMEOVER);
		tap(400, 240);
		until("the restart", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING && !view.isDied);
	}

	@Test
	public void withSoundOffNoIdleEngineAfterARetryOrOnTheNextLevel() throws Exception {
		levelSelect();
		tap(50, 455);
		waitForView(MenuView.class);
		// The button at (768, 29) on the menu toggles sound, and it must now be off. The finally
		// block taps it again from the menu so later tests keep sound.
		tap(768, 29);
		assertFalse(Game.isSoundEnabled);
		try {
			GamePlayView view = play(146);
			press(200, 300);
			until("the first touch", () -> view.startAccelometer);
			release(200, 300);
			tap(760, 20);
			until("pause", () -> view.currentScreen == GamePlayView.SCREEN_PAUSE);
			tap(424, 264);
			until("retry", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING);
			assertFalse("no idle engine after a retry", view.idleSound.isPlaying());
			setDownAtTheFinish(view);
			// Next on the clear screen, reached here without a ride by setting the bike down at
			// the flag.
			tap(560, 441);
			until("level 2", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING && LevelInfo.currentLevelID == 2);
			assertFalse("no idle engine on the next level", view.idleSound.isPlaying());
		} finally {
			levelSelect();
			tap(50, 455);
			waitForView(MenuView.class);
			tap(768, 29);
		}
	}

	@Test
	public void finishGivesStarsSavesThemUnlocksTheNextLevelAndLeadsOn() throws Exception {
		freshProgress();
		GamePlayView view = play(146);
		rideToTheFinish(view);
		// A full-throttle run of level 1 earns 3 stars.
		assertEquals(3, view.noOfStars);
		// The stored best time must equal the ride's saved play time as read back from storage.
		assertEquals(view.saveCurrPlayTime, LevelInfo.retrieveStoredLevelBestTime());

		tap(400, 441);
		until("replay", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING && view.miliseconds == 0);
		assertEquals(1, LevelInfo.currentLevelID);
		rideToTheFinish(view);
		tap(560, 441);
		until("level 2", () -> view.currentScreen == GamePlayView.SCREEN_RUNNING && LevelInfo.currentLevelID == 2);
		assertEquals(0, view.miliseconds);
		// Level 2 has not been cleared yet, so it has no stored best time.
		assertNull("no best time yet", LevelInfo.retrieveStoredLevelBestTime());
		setDownAtTheFinish(view);
		assertEquals(3, view.noOfStars);
		tap(240, 441);
		waitForView(MenuView.class);

		// The file is opened apart from the game's own Preferences object, so these values show
		// what was written to disk. In " 334000000", levels 1 and 2 hold 3 stars and level 3 holds
		// 4, which is how the save format marks an open level not yet cleared.
		Preferences disk = new Lwjgl3Preferences("com.taltavik.bikestunt", ".prefs/");
		assertEquals(" 334000000", disk.getString("s0"));
		// Best times are stored under each level's number.
		assertTrue(disk.contains("1") && disk.contains("2"));
		// The data is read again from storage, so level select shows what was saved and not what
		// was left in memory.
		onRender(() -> {
			LevelInfo.retrieveStoredLevelData();
			return null;
		});
		LevelSelectView select = levelSelect();
		assertEquals(3, select.levelBlocks[0].noOfStars);
		assertEquals(3, select.levelBlocks[1].noOfStars);
		assertFalse(select.levelBlocks[2].isLocked);
		assertTrue(select.levelBlocks[3].isLocked);

		// the last level's clear screen leads to the victory screen, then the credits
		LevelInfo.currentLevelID = 30;
		onRender(() -> {
			Game.changeView(Constants.VIEW_GAME_PLAY);
			return null;
		});
		waitForView(GamePlayView.class);
		GamePlayView last = GamePlayView.instance;
		until("level 30", () -> last.currentScreen == GamePlayView.SCREEN_RUNNING);
		setDownAtTheFinish(last);
		tap(560, 441);
		until("victory", () -> last.currentScreen == GamePlayView.SCREEN_VICTORY);
		tap(400, 240);
		waitForView(CreditView.class);
	}

	/** A batch that keeps the texture and first vertex (x, y, packed colour) of each textured polygon it draws. */
	static class DrawnPolygons extends PolygonSpriteBatch {
		final List<Texture> textures = new ArrayList<>();
		final List<float[]> firstVertices = new ArrayList<>();

		@Override
		public void draw(Texture texture, float[] vertices, int offset, int count, short[] triangles, int trianglesOffset, int trianglesCount) {
			textures.add(texture);
			// Three floats are copied out at offset, rather than keeping the array, so each entry
			// holds the values as they were at that draw.
			firstVertices.add(Arrays.copyOfRange(vertices, offset, offset + 3));
			super.draw(texture, vertices, offset, count, triangles, trianglesOffset, trianglesCount);
		}
	}

	@Test
	public void theRideDrawsMapPolygonsAtItsScrollAndBodyImagesInRenderOrderWithTheirTints() throws Exception {
		GamePlayView view = play(146);
		// A map holding one triangle polygon at (300, 200), 100 by 100, textured with finish.png.
		String map = LevelDataTest.file("polygon.map", "dimension: 0,-1000,2000,100", "", "textures: finish.png", "", "",
				"position: (300,200,0)", "dimension: (100,100,0)", "vertices: (-50,-50,0),(50,-50,0),(0,50,0)",
				"triangles: 0,1,2", "uvs: (0,0),(1,0),(0.5,1)", "texture: finish.png", "attributes: (name=sign)");
		// five bodies whose images come in the file out of render order, each tinted red by its order
		int[] orders = {3, 5, 1, 4, 2};
		String bodies = "", images = "";
		for (int i = 0; i < orders.length; i++) {
			// The bodies have no fixtures. Each one's order property matches its image's
			// renderOrder, and its red tint is order × 50, so orders 1 to 5 give red 50 to 250
			// with green 0.
			bodies += (i > 0 ? "," : "") + "{\"name\":\"b" + i + "\",\"type\":0,\"fixture\":[],"
					+ "\"customProperties\":[{\"name\":\"order\",\"int\":" + orders[i] + "},{\"name\":\"shade\",\"string\":\"red\"}]}";
			images += (i > 0 ? "," : "") + "{\"body\":" + i + ",\"file\":\"images/Bike/wheel.png\",\"renderOrder\":" + orders[i]
					+ ",\"colorTint\":[" + orders[i] * 50 + ",0,0,255],\"glDrawElements\":[0,1,2],\"glTexCoordPointer\":[0,0,1,0,1,1],\"glVertexPointer\":[0,0,1,0,1,1]}";
		}
		String json = LevelDataTest.file("images.json", "{\"body\":[" + bodies + "],\"image\":[" + images + "]}");
		DrawnPolygons drawn = onRender(() -> {
			// The ride's map is swapped for the test map and scrolled to (100, 50) on the render
			// thread, then the images are loaded into the ride's world.
			view.polygonMap = new PolygonMap(map, view.box2dWorld);
			view.polygonMap.startX = 100;
			view.polygonMap.startY = 50;
			Box2DHelper.load(view.box2dWorld, json, 0, 0, true);
			DrawnPolygons batch = new DrawnPolygons();
			batch.begin();
			view.paint(batch, 0);
			batch.end();
			// The batch is disposed before it is returned, while its recorded lists stay readable.
			batch.dispose();
			return batch;
		});

		int sign = drawn.textures.indexOf(((Bitmap) view.polygonMap.textures.get("finish.png")).image);
		assertNotEquals("the map's polygon is drawn", -1, sign);
		// The first vertex (-50, -50) plus the position (300, 200), less the scroll (100, 50),
		// gives (150, 100).
		assertEquals("at its place less the scroll", 150, drawn.firstVertices.get(sign)[0], 0.01);
		assertEquals(100, drawn.firstVertices.get(sign)[1], 0.01);
		List<Integer> reds = new ArrayList<>();
		Color color = new Color();
		for (float[] vertex : drawn.firstVertices) {
			Color.abgr8888ToColor(color, vertex[2]);
			// Only draws with green 0 are counted, as every red tint here has, so other draws drop
			// out.
			if (color.g == 0)
				reds.add(Math.round(color.r * 255));
		}
		// The file lists orders 3, 5, 1, 4, 2. Drawn in render order, the reds must rise from 50
		// to 250.
		assertEquals("the images in render order, each with its file's tint", Arrays.asList(50, 100, 150, 200, 250), reds);
		// Bodies are keyed by their file path, ">", and the body's name.
		UserData b0 = (UserData) ((Body) Box2DHelper.bodies.get(json + ">b0")).getUserData();
		// The int property is kept as the string "3".
		assertEquals("every custom property kept", "3", b0.customProperties.get("order"));
		assertEquals("red", b0.customProperties.get("shade"));
	}

	@Test
	public void aRideMessageLeavesWhenItsOwnDelayEnds() throws Exception {
		GamePlayView view = play(146);
		onRender(() -> {
			GameObjectManager.msgQueue.messageFont = view.gameplayFont;
			// FIRST is queued before SECOND with a far longer delay, 5000 ms against 100 ms.
			GameObjectManager.msgQueue.addMessage("FIRST", 5000, new Point(400, 200), new Point(0, 0));
			GameObjectManager.msgQueue.addMessage("SECOND", 100, new Point(400, 240), new Point(0, 0));
			return null;
		});
		until("the second message's end", () -> GameObjectManager.msgQueue.messageList.size() < 2);
		// The queue is read on the render thread. Exactly one message must remain, and it must be
		// FIRST.
		String left = onRender(() -> GameObjectManager.msgQueue.messageList.size() == 1
				? ((Message) GameObjectManager.msgQueue.messageList.elementAt(0)).message : GameObjectManager.msgQueue.messageList.size() + " messages");
		assertEquals("the first message stays", "FIRST", left);
	}
}
