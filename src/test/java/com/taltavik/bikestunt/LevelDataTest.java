/*
 * Checks the data the ride depends on: LevelInfo's star thresholds and chunked save format,
 * PolygonMap's bodies, Box2DHelper's loading and removal of the bike, and a full-throttle run of
 * every level's map in a bare Box2D world. The game is started once so that Gdx files and
 * preferences work. world clears Box2DHelper's static registries before each new World so no keys
 * from an earlier load linger, and file writes the map and JSON files that GamePlayTest also
 * loads.
 */
package com.taltavik.bikestunt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.gamemanager.Box2DHelper;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.Storage;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static com.taltavik.platform.DesktopGame.*;
import static org.junit.Assert.*;

/** The rules the ride rests on: star thresholds, the saved level data, and the map and bike files. */
public class LevelDataTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
		waitForView(SplashView.class);
	}

	static World world() {
		// Box2DHelper keeps bodies, fixtures and joints in static maps, so entries from an earlier
		// world would stay behind without this.
		Box2DHelper.bodies.clear();
		Box2DHelper.fixtures.clear();
		Box2DHelper.joints.clear();
		// The world uses gravity (0, -25) and lets bodies sleep.
		return new World(new Vector2(0, -25), true);
	}

	/** Writes text to target/test-data/name and returns its path for Gdx.files.internal. */
	static String file(String name, String... lines) throws Exception {
		// The path is relative to the working directory, and the returned string uses the same
		// relative form.
		File file = new File("target/test-data", name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
		return "target/test-data/" + name;
	}

	static String map(String groundVertices, String groundAttributes) throws Exception {
		// A 2000-pixel ground edge plus one dynamic circle crate at (500, 100) with mass 2, mass
		// centre (0.1, 0.2) and inertia 1.
		return file("map.map", "dimension: 0,-1000,2000,100", "", "textures: ", "", "",
				"COLLISIONS==>", "ground", "position: (0,0,0)", "dimension: (2000,0,0)", groundVertices, "edges: (0,1)", groundAttributes,
				"ENTITIES==>", "crate", "position: (500,100,0)",
				"attributes: (entityType=physicsBody);(type=dynamic);(angle=0);(angularDamping=0);(angularVelocity=0);(awake=true);"
						+ "(bullet=false);(fixedRotation=false);(linearVelocity=0,0);(massData-mass=2);(massData-center=0.1,0.2);"
						+ "(massData-I=1);(linearDamping=0);(density=0);(filter-categoryBits=1);(filter-maskBits=65535);"
						+ "(filter-groupIndex=0);(friction=0);(restitution=0);(sensor=false);(shape=circle)",
				"radius: 20", "");
	}

	@Test
	public void starsFollowTheLevelsWholeSecondThresholds() throws Exception {
		GamePlayView view = new GamePlayView();
		LevelInfo.currentLevelID = 1;
		LevelInfo.assignMinimumTimeLimit();
		// Level 1's thresholds, read in whole seconds: 7999 ms counts as 7 s and keeps 3 stars,
		// while 8000 ms drops to 2.
		int[][] timeAndStars = {{7999, 3}, {8000, 2}, {10999, 2}, {11000, 1}, {12999, 1}, {13000, 0}};
		for (int[] t : timeAndStars) {
			view.miliseconds = t[0];
			view.calculateTimeToGiveStars();
			assertEquals(t[0] + " ms", t[1], view.noOfStars);
		}
		for (LevelInfo.currentLevelID = 1; LevelInfo.currentLevelID <= LevelInfo.NO_OF_LEVELS; LevelInfo.currentLevelID++) {
			LevelInfo.assignMinimumTimeLimit();
			// Every level must ask more time for each star fewer.
			assertTrue("level " + LevelInfo.currentLevelID + ": fewer stars take longer",
					LevelInfo.minTimeSecondsFor1Star > LevelInfo.minTimeSecondsFor2Star && LevelInfo.minTimeSecondsFor2Star > LevelInfo.minTimeSecondsFor3Star);
		}
	}

	@Test
	public void levelDataIsSavedInChunksAndUnlocksTheNextLevel() throws Exception {
		// Starts from empty storage with the level data read again.
		Gdx.app.getPreferences("com.taltavik.bikestunt").clear();
		LevelInfo.retrieveStoredLevelData();

		LevelInfo.currentLevelID = 9;
		// Each s chunk holds ten levels, with level n at place n % 10 of chunk n / 10 and the
		// first place of s0 unused. Level 9 with 2 stars writes place 9 of s0, and level 10 opens
		// at place 0 of s1.
		LevelInfo.changeAndStoreLevelData(2, 50000);
		assertEquals(" 000000002", Storage.readData("s0"));
		assertEquals("level 10 unlocked in the next chunk", "4000000000", Storage.readData("s1"));
		assertEquals("50000", Storage.readData("9"));

		LevelInfo.currentLevelID = 10;
		// A clear with 0 stars sets level 10 to 5 and opens level 11 as 4.
		LevelInfo.changeAndStoreLevelData(0, 60000);
		assertEquals("cleared without stars, 11 unlocked", "5400000000", Storage.readData("s1"));
		// 3 stars replace the 5, but 70000 ms is slower than 60000 and is not stored.
		LevelInfo.changeAndStoreLevelData(3, 70000);
		assertEquals("3400000000", Storage.readData("s1"));
		assertEquals("the best time stays", "60000", Storage.readData("10"));
		// One star keeps the stored 3, while the faster 40000 ms replaces the time and reads back
		// as "00:40".
		LevelInfo.changeAndStoreLevelData(1, 40000);
		assertEquals("fewer stars keep the more", "3400000000", Storage.readData("s1"));
		assertEquals("00:40", LevelInfo.retrieveStoredLevelBestTime());

		LevelInfo.currentLevelID = 29;
		// Level 29 sits at place 9 of s2, and level 30, the last level, is the only place in s3.
		LevelInfo.changeAndStoreLevelData(1, 120000);
		assertEquals("a slow first clear is kept", "120000", Storage.readData("29"));
		assertEquals("0000000001", Storage.readData("s2"));
		assertEquals("4", Storage.readData("s3"));
		LevelInfo.currentLevelID = 30;
		LevelInfo.changeAndStoreLevelData(3, 1000);
		assertEquals("3", Storage.readData("s3"));

		// Reading the data again must give the same statuses: 3 stars, open, locked (0) and 3
		// stars.
		LevelInfo.retrieveStoredLevelData();
		assertEquals(3, LevelInfo.getLevelStatus((byte) 10));
		assertEquals(4, LevelInfo.getLevelStatus((byte) 11));
		assertEquals(0, LevelInfo.getLevelStatus((byte) 12));
		assertEquals(3, LevelInfo.getLevelStatus((byte) 30));
	}

	@Test
	public void aMapKeepsItsBodiesAndMassCentre() throws Exception {
		World world = world();
		new PolygonMap(map("vertices: (0,0),(2000,0)", "attributes: (name=ground)"), world);
		assertNotNull(Box2DHelper.bodies.get(">ground"));
		Body crate = (Body) Box2DHelper.bodies.get(">crate");
		assertEquals(new Vector2(0.1f, 0.2f), crate.getLocalCenter());
		// The crate's map position (500, 100) comes out as (5, 1) in the world.
		assertEquals(new Vector2(5, 1), crate.getPosition());
	}

	/** The bike loaded again, as a map's bike is loaded, replaces the one before, and a body removed takes its joints' entries along. */
	@Test
	public void theBikeLoadedAgainReplacesTheOldOneAndARemovedBodyTakesItsJoints() throws Exception {
		World world = world();
		// Loading the same file twice under the same key must leave one bike: 3 bodies and 2
		// joints.
		Box2DHelper.load(world, "/bike.json", 200, 0, true);
		Box2DHelper.load(world, "/bike.json", 200, 0, true);
		assertEquals("one bike's bodies", 3, world.getBodyCount());
		assertEquals(2, world.getJointCount());
		// Removing the frame destroys both joints in Box2D, and their registry entries must go as
		// well.
		Box2DHelper.removeBody(world, "/bike.json>frameBody");
		assertEquals(0, world.getJointCount());
		assertEquals("no entry left for a joint Box2D destroyed", 0, Box2DHelper.joints.getAllKeys().length);
		world.dispose();
	}

	/** Every level, ridden at full throttle the way GamePlayView steps it, ends near its 3-star time. */
	@Test
	public void everyMapLoadsAndFullThrottleFinishesInAboutTheThreeStarTime() throws Exception {
		for (int level = 1; level <= LevelInfo.NO_OF_LEVELS; level++) {
			World world = world();
			// Loading a map also loads the bike under the "/bike.json" prefix.
			PolygonMap map = new PolygonMap("/maps/map" + level + ".map", world);
			Body frame = (Body) Box2DHelper.bodies.get("/bike.json>frameBody");
			Body rearWheel = (Body) Box2DHelper.bodies.get("/bike.json>rearWheelBody");
			Fixture frameFixture = (Fixture) Box2DHelper.fixtures.get("/bike.json>frameBody>frameFixture");
			Fixture clear = (Fixture) Box2DHelper.fixtures.get(">clear>clear");
			Body ground = (Body) Box2DHelper.bodies.get(">ground");
			assertNotNull(Box2DHelper.bodies.get("/bike.json>frontWheelBody"));
			assertEquals(2, Box2DHelper.joints.getAllKeys().length);
			assertTrue(clear.isSensor());
			// end[0] marks the frame touching the ground, a crash, and end[1] marks reaching the
			// clear sensor.
			boolean[] end = new boolean[2];
			world.setContactListener(new ContactListener() {
				public void beginContact(Contact c) {
					Fixture a = c.getFixtureA(), b = c.getFixtureB();
					// Either fixture of a contact can be A, so both orders are checked.
					if ((a == frameFixture && b.getBody() == ground) || (b == frameFixture && a.getBody() == ground))
						end[0] = true;
					else if (a == clear || b == clear)
						end[1] = true;
				}

				public void endContact(Contact c) {}

				public void preSolve(Contact c, Manifold m) {}

				public void postSolve(Contact c, ContactImpulse i) {}
			});
			LevelInfo.currentLevelID = level;
			LevelInfo.assignMinimumTimeLimit();
			// Sixty steps of 1/60 s let the bike settle before any throttle. They are not counted
			// as ride time.
			for (int i = 0; i < 60; i++)
				world.step(0.016666668f, 10, 6);
			int miliseconds = 0;
			// The run stops at a crash, at the finish, or after 60000 ms.
			while (!end[0] && !end[1] && miliseconds < 60000) {
				world.step(0.016666668f, 10, 6);
				rearWheel.applyTorque(-360, true);
				// Each step counts 17 ms, slightly more than 1/60 s, so 60 steps count 1020 ms.
				miliseconds += 17;
				// The frame's y is flipped and scaled to pixels, and it must stay above the map's
				// bottom edge.
				assertTrue("level " + level + " above the map's bottom", -frame.getPosition().y * Constants.TO_PIXELS < map.dimensionBottomRight.Y);
			}
			assertTrue("level " + level + " finished", end[1] && !end[0]);
			int seconds = miliseconds / 1000;
			// The whole seconds must be the 3-star time or one less: a threshold of 8 accepts 7 or
			// 8.
			assertTrue("level " + level + ": " + seconds + " s", seconds <= LevelInfo.minTimeSecondsFor3Star && seconds >= LevelInfo.minTimeSecondsFor3Star - 1);
			world.dispose();
		}
	}
}
