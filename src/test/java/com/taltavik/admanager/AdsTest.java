/*
 * Each test starts a StudioServer on a free port and points the JVM's HTTP and HTTPS proxies and
 * its trust store at it, then shortens the ad-show time-out. It starts the game through
 * AndroidGame.start and records the ad events it hears. The tests set the server's order for each
 * spot, then download and show ads through the game's stub AdManager. They check the events heard,
 * the load and show entries that each network class logs, and the lines in server.log. The last
 * test follows error reports from reportError to the server.
 */
package com.taltavik.admanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.taltavik.ExtensionManager;
import com.taltavik.admanager.implementations.ServerSideAdActivity;
import com.taltavik.platform.AndroidGame;
import com.taltavik.platform.PlatformService;
import com.taltavik.server.StudioServer;
import com.taltavik.utilities.Utility;
import com.taltavik.stub.AdManager.AdManagerEvents;
import com.unity3d.ads.android.UnityAds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.taltavik.platform.AndroidGame.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads on a phone: the game started through AndroidLauncher asks for them as it does
 * (com.taltavik.stub.AdManager), the ad networks are the stand-ins in stubs/, and the studio's
 * servers are StudioServer, reached as the JVM's HTTP and HTTPS proxy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class AdsTest {

	/**
	 * A new server for each test, stopped in stopTheServer.
	 */
	private StudioServer server;
	/**
	 * Synchronized, because the listener adds events from threads other than the test's own.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startTheServer() throws Exception {
		// Port 0 lets the server pick a free port, which port() reads back.
		server = new StudioServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		System.setProperty("https.proxyHost", "127.0.0.1");
		// HTTPS goes through a separate proxy port. The trust store lets the library's HTTPS
		// connections accept the server's certificate.
		System.setProperty("https.proxyPort", "" + server.httpsProxyPort());
		System.setProperty("javax.net.ssl.trustStore", StudioServer.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", StudioServer.KEYSTORE_PASSWORD);
		// A 500 ms time-out keeps the time-out cases short; the sleeps after a show are twice this
		// value, 1000 ms.
		ExtensionManager.SHOW_AD_TIMEOUT_MS = 500;
		// The networks' logs are static and outlive a test, so each test starts with them empty.
		clearNetworkLogs();
	}

	@After
	public void stopTheServer() throws Exception {
		server.stop();
		// Each shown ad's check (AdManager: has it shown?) ends before the next game starts.
		Thread.sleep(2 * ExtensionManager.SHOW_AD_TIMEOUT_MS);
	}

	/** The game started, its ad events heard here. */
	private void start() {
		AndroidGame.start();
		// Each event is recorded as one word, in the order heard.
		com.taltavik.stub.AdManager.setListener(new AdManagerEvents() {
			public void onReturnFromAdEvent() { events.add("return"); }
			public void onAdShownEvent() { events.add("shown"); }
			public void onRewardUserEvent() { events.add("reward"); }
			public void onSkipUserEvent() { events.add("skip"); }
		});
	}

	private static void download(final String spot) throws Exception {
		com.taltavik.stub.AdManager.downloadAd(spot);
		// Waiting ends when the spot is no longer downloading, whether the download succeeded or
		// failed; callers check isDownloaded themselves.
		waitFor("download " + spot, () -> !AndroidGame.launcher.isDownloadingAdvertisement(spot));
	}

	private static void clearNetworkLogs() {
		com.google.android.gms.ads.InterstitialAd.log.clear();
		com.facebook.ads.InterstitialAd.log.clear();
		UnityAds.log.clear();
	}

	/** Shows the spot's ad as the game does, and returns what the ad networks were asked to show. */
	private static List<String> show(String spot) {
		// The logs are cleared first, so only this show's entries are collected. They are read
		// straight after showAd, and each log is copied before it is walked, since other threads
		// may append to it.
		clearNetworkLogs();
		com.taltavik.stub.AdManager.showAd(spot);
		List<String> shows = new ArrayList<String>();
		for (List<String> log : asList(com.google.android.gms.ads.InterstitialAd.log, com.facebook.ads.InterstitialAd.log, UnityAds.log))
			for (String entry : new ArrayList<String>(log))
				if (entry.startsWith("show "))
					shows.add(entry);
		return shows;
	}

	/** What the ad server was asked; the error reports, sent every 10 s, are left out. */
	private List<String> adServerLog() {
		List<String> log = new ArrayList<String>();
		// Copied, because the server's threads append to the log while it is read.
		for (String line : new ArrayList<String>(server.log))
			if (!line.startsWith("report "))
				log.add(line);
		return log;
	}

	@Test
	public void eachSpotShowsAnAdOfTheNetworkThatTheServerOrders() throws Exception {
		// An order is spot=network:seconds; several networks are separated by commas and tried in
		// turn, as the third test shows.
		server.setOrder("start=admob:60");
		server.setOrder("middle=facebook:60");
		server.setOrder("end=unity:60");
		server.setOrder("video=unityVideo:60");
		start();
		// The game's start downloads "start"; middle and end download beside it. Both Unity ads answer to
		// the one listener that UnityAds keeps, so the video is downloaded after the end ad is shown.
		com.taltavik.stub.AdManager.downloadAd("middle");
		com.taltavik.stub.AdManager.downloadAd("end");
		List<String> shows = new ArrayList<String>();
		for (String spot : new String[] {"start", "middle", "end", "video"}) {
			download(spot);
			assertTrue(spot, com.taltavik.stub.AdManager.isDownloaded(spot));
			shows.add(spot + " " + show(spot));
		}
		// Unity's interstitial logs the spot's name, "show end", where the others log the id that
		// ids() gave them.
		assertEquals(asList("start [show YOUR_ADMOB_AD_UNIT_ID]", "middle [show YOUR_FACEBOOK_PLACEMENT_ID]", "end [show end]",
				"video [show YOUR_UNITY_VIDEO_ZONE_ID]"), shows);
		// Every ad gives shown and then return; the video adds reward before its return.
		assertEquals(asList("shown", "return", "shown", "return", "shown", "return", "shown", "reward", "return"), events);
		// The server is asked for the orders once and for no ad, since none of these spots uses
		// the serverside network.
		assertEquals(asList("orders for com.taltavik.bikestunt"), adServerLog());

		events.clear();
		download("video");
		// The next video is skipped, so skip takes the place of reward.
		UnityAds.skipNext = true;
		show("video");
		assertEquals("a skipped video", asList("shown", "skip", "return"), events);
	}

	@Test
	public void theServersOrderReplacesOnlyTheSpotsItNamesAndWithoutTheServerTheBuiltInOrderStands() throws Exception {
		// Only start is named; middle keeps the built-in order, whose first network is AdMob, as
		// the second assert shows.
		server.setOrder("start=facebook:60");
		start();
		download("start");
		download("middle");
		assertEquals(asList("show YOUR_FACEBOOK_PLACEMENT_ID"), show("start"));
		assertEquals(asList("show YOUR_ADMOB_AD_UNIT_ID"), show("middle"));

		// With the server stopped, the new game gets no orders, and start falls back to AdMob.
		server.stop();
		start();
		download("start");
		assertEquals(asList("show YOUR_ADMOB_AD_UNIT_ID"), show("start"));
	}

	@Test
	public void aNetworkThatFailsOrTimesOutGivesWayToTheNextAndWhenAllFailAShowOnCacheReturns() throws Exception {
		// Facebook fails because its id is removed below, and serverside times out because the
		// ad's 3000 ms delay exceeds its 1 s limit, so AdMob is the one shown. The "ad middle"
		// line proves the serverside request was made.
		server.setOrder("middle=facebook:60,serverside:1,admob:60");
		server.adDelayMs = 3000;
		start();
		// Removed after start, because onCreate fills the ids when the game starts.
		ExtensionManager.idsDictionary.remove("facebook_middle");
		download("middle");
		assertTrue(server.log.contains("ad middle"));
		assertEquals(asList("show YOUR_ADMOB_AD_UNIT_ID"), show("middle"));
		assertEquals(asList("shown", "return"), events);

		// Now all three networks fail, so the show on cache gives only a return, the third event,
		// and nothing stays downloaded.
		ExtensionManager.idsDictionary.remove("admob_middle");
		com.taltavik.stub.AdManager.downloadAd("middle");
		AndroidGame.launcher.showAdvertisementOnCache("middle");
		waitFor("the return", () -> events.size() == 3);
		assertFalse(com.taltavik.stub.AdManager.isDownloaded("middle"));
	}

	@Test
	public void aSpotIsDownloadedOnceAndShownOnceAndAnAdNotShownInTimeReturns() throws Exception {
		server.setOrder("start=admob:60");
		server.setOrder("end=unity:60");
		start();
		// The game's start downloads "start".
		assertTrue(AndroidGame.launcher.isDownloadingAdvertisement("start"));
		// Shows asked for before any download has finished do nothing, as the empty events list
		// below proves.
		com.taltavik.stub.AdManager.showAd("start");
		com.taltavik.stub.AdManager.showAd("middle");
		download("start");
		// A second download of a downloaded spot loads nothing, so the log holds one load.
		download("start");
		assertEquals(asList("load YOUR_ADMOB_AD_UNIT_ID"), com.google.android.gms.ads.InterstitialAd.log);
		assertEquals(asList(), events);
		com.taltavik.stub.AdManager.showAd("start");
		// The second show finds nothing downloaded, so there is still only one shown and return
		// pair.
		com.taltavik.stub.AdManager.showAd("start");
		assertFalse(com.taltavik.stub.AdManager.isDownloaded("start"));
		assertEquals(asList("shown", "return"), events);

		// Unity can't show now: after the time-out the game gets its return, once.
		download("end");
		// Without an activity Unity cannot show. The return comes after SHOW_AD_TIMEOUT_MS, and
		// the sleep that follows checks that no second return arrives.
		UnityAds.changeActivity(null);
		com.taltavik.stub.AdManager.showAd("end");
		waitFor("the return", () -> events.size() == 3);
		Thread.sleep(2 * ExtensionManager.SHOW_AD_TIMEOUT_MS);
		assertEquals(asList("shown", "return", "return"), events);
	}

	@Test
	public void theServerSideAdIsShownInItsScreenAndReturnsOnATapOrNoOrBack() throws Exception {
		server.setOrder("start=serverside:60");
		start();
		ServerSideAdActivity ad = showServerSideAd();
		// Five lines: the orders, the ad, its image and two beacons.
		waitFor("the beacons", () -> adServerLog().size() == 5);
		assertEquals(asList("orders for com.taltavik.bikestunt", "ad start", "image", "beacon spot=start&event=impression",
				"beacon spot=start&event=view"), adServerLog());

		View view = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		// 800x480 pixels matches the qualifiers, since mdpi has one pixel per dp.
		Bitmap picture = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		// The middle shows the ad's image, the bottom left corner the no button and the bottom
		// right corner the yes button. More than 100 white pixels in rows 316 to 349 and columns
		// 200 to 599 count as the ad's text.
		assertEquals("the ad's image", Color.rgb(40, 90, 200), picture.getPixel(400, 240));
		assertEquals("no", Color.rgb(190, 40, 40), picture.getPixel(3, 477));
		assertEquals("yes", Color.rgb(40, 150, 60), picture.getPixel(797, 477));
		int text = 0;
		for (int y = 316; y < 350; y++)
			for (int x = 200; x < 600; x++)
				text += picture.getPixel(x, y) == Color.WHITE ? 1 : 0;
		assertTrue("the ad's text", text > 100);
		assertEquals(asList("shown"), events);

		// A tap on the image opens the ad's link and finishes the ad.
		tap(view, 400, 240);
		assertEquals("http://www.studio.example/nextgame", shadowOf(AndroidGame.launcher).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());
		assertEquals(asList("shown", "return"), events);

		ad = showServerSideAd();
		// A tap at (10, 470), on the no button, and then the back key each finish the ad. The null
		// below shows that neither opened anything, since showServerSideAd has already taken each
		// ad's own intent.
		tap(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0), 10, 470);
		assertTrue(ad.isFinishing());
		ad = showServerSideAd();
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
		assertNull(shadowOf(AndroidGame.launcher).getNextStartedActivity());
		assertEquals(asList("shown", "return", "return", "return"), events);
	}

	private static ServerSideAdActivity showServerSideAd() throws Exception {
		download("start");
		com.taltavik.stub.AdManager.showAd("start");
		// Robolectric only records the started intent, so the test builds the ad's activity from
		// it.
		Intent intent = shadowOf(AndroidGame.launcher).getNextStartedActivity();
		assertEquals(ServerSideAdActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ServerSideAdActivity.class, intent).setup().get();
	}

	private static void tap(View view, float x, float y) {
		// A tap is a press and a release at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void atExitTheEndAdIsShownAndTheGameExitsWhenItReturns() throws Exception {
		server.setOrder("end=serverside:60");
		AndroidGame.start();
		download("end");
		// With the end ad downloaded, exit shows the ad and leaves the game running; idle runs the
		// tasks queued on the main looper.
		PlatformService.exit();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AndroidGame.launcher.isFinishing());
		Intent intent = shadowOf(AndroidGame.launcher).getNextStartedActivity();
		Activity ad = Robolectric.buildActivity(ServerSideAdActivity.class, intent).setup().get();
		ad.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AndroidGame.launcher.isFinishing());

		// This game never downloads "end", so exit finishes at once.
		AndroidGame.start();
		PlatformService.exit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no end ad: exits at once", AndroidGame.launcher.isFinishing());
	}

	@Test
	public void errorReportsReachTheServer() throws Exception {
		AndroidGame.start();
		// The &, + and % in the message check that it reaches the server unchanged.
		PlatformService.reportError("test->report", new Exception("price=0.99 & tax+vat 20%"));
		// Both identical reports reach the server as one line, as the expected list shows.
		for (int i = 0; i < 2; i++)
			PlatformService.reportError("test->no message", new Exception());
		// Utility.reportError wraps the Error in an Exception that carries the Error's stack
		// trace.
		Utility.reportError("test->error", new Error("broken"));
		// toString queues another report while the report holding it is being sent; it must arrive
		// in a later batch, at the end of the list.
		Exception sending = new Exception("sending") {
			public String toString() {
				// queued while the batch that holds this report is being sent
				PlatformService.reportError("test->queued while sending", new Exception("queued"));
				return super.toString();
			}
		};
		PlatformService.reportError("test->sending", sending);
		List<String> reports = new ArrayList<String>();
		// Waits until the queued report, the last one to arrive, is in. Each line loses its
		// trailing source position and the app and device suffix, so it can be compared.
		waitFor("the reports", () -> {
			reports.clear();
			for (String line : new ArrayList<String>(server.log))
				if (line.startsWith("report test->"))
					reports.add(line.replaceAll("\\(AdsTest.java:\\d+\\) from Bike Stunts 1.0 android robolectric$", ""));
			return reports.size() > 0 && reports.get(reports.size() - 1).startsWith("report test->queued");
		});
		// The frame where each exception was created, which ends every report but the queued one.
		String at = " at com.taltavik.admanager.AdsTest.errorReportsReachTheServer";
		assertEquals(asList("report test->report: java.lang.Exception: price=0.99 & tax+vat 20%" + at,
				"report test->no message: java.lang.Exception" + at,
				"report test->error: java.lang.Exception: java.lang.Error: broken" + at,
				"report test->sending: " + sending.getClass().getName() + ": sending" + at,
				"report test->queued while sending: java.lang.Exception: queued at " + sending.getClass().getName() + ".toString"), reports);
	}
}
