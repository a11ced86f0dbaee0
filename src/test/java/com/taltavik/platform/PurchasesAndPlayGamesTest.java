/*
 * Drives the Android launcher under Robolectric through remove-ads purchases and Play Games
 * sign-in, scores, achievements and their screens. Each test switches billing and sign-in
 * behaviour through static fields: BillingService.owned and open, and GoogleApiClient.failure.
 * closeTheStores resets those and Game.disableAds after every test, so no test inherits another's
 * store or failure. The helpers poll with AndroidGame.waitFor, so calls that block run on another
 * thread while the test thread answers the screens and dialogs they raise.
 */
package com.taltavik.platform;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.taltavik.bikestunt.Game;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gpgs.GPGS;
import com.taltavik.iap.util.IabHelper;
import com.taltavik.iap.util.Purchase;
import com.taltavik.stub.AdManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static com.taltavik.platform.AndroidGame.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Purchases (remove ads) and Play Games through AndroidLauncher, with the billing and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAndPlayGamesTest {

	/**
	 * A remove_ads purchase whose token, t1, is the one consumePurchase matches; parsing it gives
	 * the Purchase the store holds.
	 */
	static final String REMOVE_ADS = "{\"orderId\":\"o1\",\"productId\":\"remove_ads\",\"purchaseToken\":\"t1\"}";

	@After
	public void closeTheStores() throws Exception {
		// The game's ad downloads (AdManager$2, downloadAd's thread) end in the test that asked for
		// them, as a process's end ends them, so none adds its ad to a later start.
		waitFor("the ad downloads", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().equals("com.taltavik.admanager.AdManager$2")));
		// These are static, so without this reset a purchase or failure left by one test would
		// change what the next one sees.
		IabHelper.BillingService.owned.clear();
		IabHelper.BillingService.open = false;
		GoogleApiClient.failure = null;
		Game.disableAds = false;
	}

	/** call's result on a worker thread, as the game makes the calls that wait. */
	static <T> T onWorker(Callable<T> call) throws Exception {
		// waitFor returns only once the task is done, so get never blocks; it returns the result
		// or rethrows the call's failure inside an ExecutionException.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		waitFor("answer", task::isDone);
		return task.get();
	}

	/** The next screen started for result; it must be for requestCode. */
	static Intent started(int requestCode) throws Exception {
		// A lambda can't assign a local, so the one-element array carries out the intent found;
		// each poll takes and removes the next started intent.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("screen", () -> (started[0] = shadowOf(AndroidGame.launcher).getNextStartedActivityForResult()) != null);
		// Buy and Play Games screens here use request code 100, and the sign-in resolution uses
		// 9001.
		assertEquals(requestCode, started[0].requestCode);
		return started[0].intent;
	}

	static String dialogMessage() throws Exception {
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void removeAdsUnpaidFailsAndAdsGoOn() throws Exception {
		AndroidGame.start();
		IAPManager.purchaseProduct("remove_ads", "");
		dialogMessage();
		// With the store closed and nothing owned, launchPurchaseFlow reports billing unavailable
		// (3), and the game shows this message under the title Bike Stunts.
		assertEquals("Failed to complete your request.", AndroidGame.answer("Bike Stunts", "Ok"));
		assertFalse(Game.disableAds);
		assertFalse(IAPManager.isIAPDone());
		waitFor("start ad", () -> AdManager.isDownloaded("start"));
	}

	@Test
	public void boughtRemoveAdsStopsAdsForGood() throws Exception {
		AndroidGame.start();
		waitFor("start ad", () -> AdManager.isDownloaded("start"));
		// Opening the store makes launchPurchaseFlow start the buy screen for result instead of
		// failing at once.
		IabHelper.BillingService.open = true;
		IAPManager.purchaseProduct("remove_ads", "");
		Intent buy = started(100);
		assertEquals(IabHelper.ACTION_BUY + " remove_ads", buy.getAction() + " " + buy.getStringExtra("productId"));
		// An OK result carrying the purchase JSON makes handleActivityResult add it to owned and
		// report success.
		AndroidGame.launcher.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", REMOVE_ADS));
		waitFor("ads removed", () -> Game.disableAds);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(com.taltavik.admanager.AdManager.isDownloaded("start"));
		// The ad manager in com.taltavik.admanager still holds the start ad, but the imported
		// AdManager reports none to the game.
		assertFalse("the game sees no ad", AdManager.isDownloaded("start"));

		// A new process: the game reads the purchase back and asks for no ad.
		Game.disableAds = false;
		// The restart's inventory query finds remove_ads in owned, so ads are off before any ad is
		// asked for.
		AndroidGame.start();
		assertTrue(Game.disableAds);
		assertFalse(com.taltavik.admanager.AdManager.isDownloading("start") || com.taltavik.admanager.AdManager.isDownloaded("start"));
	}

	@Test
	public void alreadyPurchasedRemovesAdsToo() throws Exception {
		AndroidGame.start();
		// With remove_ads already in owned, the purchase flow reports item already owned (7),
		// which the game treats as bought.
		IabHelper.BillingService.owned.add(new Purchase(REMOVE_ADS));
		IAPManager.purchaseProduct("remove_ads", "");
		dialogMessage();
		assertEquals("You have already purchased this product.", AndroidGame.answer("Bike Stunts", "Ok"));
		assertTrue(Game.disableAds);
		assertTrue(IAPManager.isIAPDone());
	}

	@Test
	public void aPurchaseWaitsForTheBuyScreenAndACancelShowsNothing() throws Exception {
		AndroidGame.start();
		// An ended flow before this one, whose result must not end the next wait.
		assertNull(AndroidGame.launcher.purchaseProduct("remove_ads", ""));
		IabHelper.BillingService.open = true;
		// Zeroing IAPResponse lets the next assertion prove the flow still waits on the open buy
		// screen.
		IAPManager.IAPResponse = 0;
		IAPManager.purchaseProduct("remove_ads", "");
		started(100);
		assertEquals("still waiting", 0, IAPManager.IAPResponse);
		// A cancel reaches the listener as user cancelled (1), and the game answers with
		// IAPResponse 102 and no dialog.
		AndroidGame.launcher.onActivityResult(100, Activity.RESULT_CANCELED, null);
		waitFor("cancel", () -> IAPManager.IAPResponse == 102);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(Game.disableAds);
	}

	@Test
	public void signInScoresAchievementsScreensAndSignOut() throws Exception {
		AndroidLauncher launcher = AndroidGame.start();
		// With no failure set, connect signs in at once through onConnected.
		assertEquals(GPGS.STATUS_SUCCESS, (int) onWorker(launcher::connect));
		assertTrue(launcher.isConnected());
		launcher.submitScore("distance", 1200);
		launcher.unlockAchievement("first_ride");
		launcher.incrementAchievement("hundred_flips", 3);
		// Increments add up: 3 + 2 gives 5 steps.
		launcher.incrementAchievement("hundred_flips", 2);
		assertEquals(Arrays.asList(1200L), Games.Leaderboards.scores.get("distance"));
		assertTrue(Games.Achievements.unlocked.contains("first_ride"));
		assertEquals(5, (int) Games.Achievements.steps.get("hundred_flips"));
		launcher.showLeaderBoard("distance");
		Intent board = started(100);
		assertEquals(Games.ACTION_LEADERBOARD + " distance", board.getAction() + " " + board.getStringExtra("leaderboardId"));
		launcher.showAllLeaderboards();
		assertEquals(Games.ACTION_ALL_LEADERBOARDS, started(100).getAction());

		launcher.disconnect();
		assertFalse(launcher.isConnected());
		// Signed out, the achievements screen signs in first.
		launcher.showAchievements();
		assertEquals(Games.ACTION_ACHIEVEMENTS, started(100).getAction());
		assertTrue(launcher.isConnected());
	}

	@Test
	public void theMenuShowsTheSignInButtonThatSignsInAndLeavingHidesIt() throws Exception {
		// Robolectric's media player plays any music as a second of silence.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AndroidGame.start();
		// 1600x960 is 800x480 doubled, so the button's (380, 432) lands at margins 760 and 864.
		GameGDX.instance.resize(1600, 960);
		waitFor("menu", () -> {
			// Each poll renders a frame, which moves the game on until the menu is the current
			// view.
			GameGDX.instance.render();
			return GameManager.currentView != null && GameManager.currentView.getClass().getSimpleName().equals("MenuView");
		});
		FrameLayout content = AndroidGame.launcher.findViewById(android.R.id.content);
		// The sign-in button is the last view added to the content frame.
		Button button = (Button) content.getChildAt(content.getChildCount() - 1);
		assertEquals("Sign in", button.getText().toString());
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) button.getLayoutParams();
		assertEquals("(380, 432) of 800x480, doubled", "760 864", at.leftMargin + " " + at.topMargin);
		assertFalse(GPGS.isConnected());
		button.performClick();
		waitFor("sign-in", GPGS::isConnected);

		// Leaving the menu must take the button out of the content frame.
		Game.changeView(504);
		assertNull(button.getParent());
	}

	@Test
	public void aFailedOrCancelledSignInAnswersSo() throws Exception {
		AndroidLauncher launcher = AndroidGame.start();
		// Error code 4 carries a resolution intent, so resolveConnectionFailure starts it for
		// request 9001 rather than showing a dialog.
		GoogleApiClient.failure = new ConnectionResult(4, new Intent("SIGN_IN"));
		FutureTask<Integer> connect = new FutureTask<Integer>(launcher::connect);
		new Thread(connect).start();
		assertEquals("SIGN_IN", started(9001).getAction());
		launcher.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		waitFor("answer", connect::isDone);
		assertEquals(GPGS.STATUS_USER_CANCELLED, (int) connect.get());

		// Signed in on the sign-in screen, the reconnect fails all the same.
		connect = new FutureTask<Integer>(launcher::connect);
		new Thread(connect).start();
		started(9001);
		launcher.onActivityResult(9001, Activity.RESULT_OK, null);
		waitFor("answer", connect::isDone);
		assertEquals(GPGS.STATUS_FAILED, (int) connect.get());

		// A failure with no resolution shows the error message as a dialog, and connect reports
		// failed.
		GoogleApiClient.failure = new ConnectionResult(7, null);
		assertEquals(GPGS.STATUS_FAILED, (int) onWorker(launcher::connect));
		assertEquals("There was an issue with sign in.  Please try again later.", dialogMessage());
		assertFalse(launcher.isConnected());
	}
}
