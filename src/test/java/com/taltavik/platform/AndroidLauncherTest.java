/*
 * Starts the Android launcher under Robolectric through AndroidGame, each test from a fresh start
 * of its own, and checks how it joins the game to Android and the libraries. Work the game must do
 * on the render thread, such as a back key or a dialog's answer, reaches it only once runPosted
 * plays that thread. The tests cover startup registration, life-cycle forwarding, dialogs,
 * analytics in FlurryAgent's log, share intents, the error queue, ad request parameters and
 * purchases.
 */
package com.taltavik.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import com.flurry.android.FlurryAgent;
import com.taltavik.ExtensionManager;
import com.taltavik.LifeCycleEventListener;
import com.taltavik.bikestunt.SplashView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.iap.util.IabHelper;
import com.taltavik.iap.util.Purchase;
import com.taltavik.utilities.Utility;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	@Test
	public void startCreatesTheGameAndStartsTheLibrary() {
		// Clearing first leaves the start's init and session lines as the only log entries.
		FlurryAgent.log.clear();
		AndroidLauncher launcher = AndroidGame.start();
		assertSame(launcher, GameGDX.instance.platformUtilities);
		assertSame(launcher, ExtensionManager.context);
		assertTrue(GameManager.currentView instanceof SplashView);
		assertEquals("1", Storage.readData("launchCount"));
		List<String> listeners = new ArrayList<String>();
		for (LifeCycleEventListener l : ExtensionManager.listeners)
			listeners.add(l.getClass().getSimpleName());
		// Listeners are compared by simple class name, in the order they were registered.
		assertEquals(Arrays.asList("IAP", "GPGS"), listeners);
		assertEquals(Arrays.asList("init YOUR_FLURRY_API_KEY", "session started"), FlurryAgent.log);

		// A second start in the same test reads the saved count of 1 and raises it to 2.
		AndroidGame.start();
		assertEquals("2", Storage.readData("launchCount"));
	}

	@Test
	public void lifeCycleReachesTheListenersAndTheBackKeyTheGame() {
		AndroidGame.start();
		final List<String> calls = new ArrayList<String>();
		// Added after the start, this listener records only the calls made below, in order.
		ExtensionManager.listeners.add(new LifeCycleEventListener() {
			public void onPause(Object activity) { calls.add("pause"); }
			public void onResume(Object activity) { calls.add("resume"); }
			public void onExit(Object activity) { calls.add("exit"); }
			public void onBackKey(Object activity) { calls.add("back"); }
			public void onActivityResult(int requestCode, int resultCode, Object data) { calls.add("result " + requestCode); }
		});
		final int[] backKeys = {0};
		// A SplashView that counts back keys replaces the current view, so the back key's arrival
		// is visible.
		GameManager.currentView = new SplashView() {
			public void onBackKey() { backKeys[0]++; }
		};
		AndroidGame.controller.pause().resume();
		AndroidGame.launcher.onBackPressed();
		// onBackPressed reaches the listener at once, but the view only when the posted work runs.
		assertEquals("on the render thread", 0, backKeys[0]);
		AndroidGame.runPosted();
		assertEquals(1, backKeys[0]);
		AndroidGame.launcher.onActivityResult(100, Activity.RESULT_OK, null);
		// Pause, stop and destroy together add just pause and exit to the list.
		AndroidGame.controller.pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "resume", "back", "result 100", "pause", "exit"), calls);
	}

	@Test
	public void rateFiveStarsOpensTheStorePage() {
		AndroidGame.start();
		GameGDX.instance.rateMe();
		assertTrue(AndroidGame.answer("Review", "Rate 5 stars").startsWith("Enjoying Bike Stunts? "));
		// The store intent is looked for only after the posted work has run.
		AndroidGame.runPosted();
		Intent intent = shadowOf(AndroidGame.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.taltavik.bikestunt", intent.getDataString());
	}

	@Test
	public void aChoiceOrTextInADialogReachesTheGame() {
		AndroidGame.start();
		final List<Object> received = new ArrayList<Object>();
		GameManager.currentView = new SplashView() {
			public void userSelectionReceived(int index) { received.add(index); }
			public void userInputReceived(String text) { received.add(text); }
		};
		// Choosing no, the second of {yes, no}, delivers index 1 to the view, and only after
		// runPosted.
		PlatformService.showOptionsDialog("Exit", "Are you sure you want to quit?", new String[] {"yes", "no"});
		assertEquals("Are you sure you want to quit?", AndroidGame.answer("Exit", "no"));
		assertEquals("on the render thread", 0, received.size());
		AndroidGame.runPosted();

		PlatformService.getUserInput("Your name?");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Rider");
		assertEquals("Your name?", AndroidGame.answer("Bike Stunts", "OK"));
		AndroidGame.runPosted();
		assertEquals(Arrays.<Object>asList(1, "Rider"), received);
	}

	@Test
	public void analyticsEventsReachFlurryWithTheirParameters() {
		AndroidGame.start();
		FlurryAgent.log.clear();
		DictionaryKeyValue parameters = new DictionaryKeyValue();
		parameters.put("level", 3);
		parameters.put("stars", 2);
		// The true flag makes the event timed, so its log line ends with timed; parameters print
		// in the order they were put.
		com.taltavik.stub.AnalyticsManager.logEvent("LEVEL_CLEARED", parameters, true);
		GameGDX.instance.platformUtilities.endTimedAnalyticsEvent("LEVEL_CLEARED");
		// removeAds logs its own event with no parameters, and exit ends the session, closing the
		// expected log.
		IAPManager.removeAds();
		GameGDX.instance.exit();
		assertEquals(Arrays.asList("event LEVEL_CLEARED {level=3, stars=2} timed", "event ended LEVEL_CLEARED",
				"event IAP_REMOVE_ADS {}", "session ended"), FlurryAgent.log);
	}

	@Test
	public void eachShareStartsItsIntent() {
		AndroidGame.start();
		GameGDX.instance.platformUtilities.shareOnWhatsApp("I cleared level 3");
		Intent whatsApp = shadowOf(AndroidGame.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.whatsapp I cleared level 3",
				whatsApp.getAction() + " " + whatsApp.getPackage() + " " + whatsApp.getStringExtra(Intent.EXTRA_TEXT));
		// The logged subject is the title and the text is the description followed by the link.
		GameGDX.instance.platformUtilities.shareOnFacebook("t", "what a game", "www.studio.example", "http://www.studio.example/p.png");
		Intent facebook = shadowOf(AndroidGame.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.facebook.katana t: what a game www.studio.example",
				facebook.getAction() + " " + facebook.getPackage() + " " + facebook.getStringExtra(Intent.EXTRA_SUBJECT) + ": "
						+ facebook.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aRepeatedErrorReportIsQueuedOnce() {
		AndroidGame.start();
		for (int i = 0; i < 2; i++)
			PlatformService.reportError("test->exception", new Exception("broken"));
		int exceptions = 0;
		// Entries with other tags may already be queued; only this tag is counted, so the two
		// identical reports must leave exactly one.
		for (int i = 0; i < PlatformService.errorReportingList.size(); i++)
			exceptions += ((ErrorReport) PlatformService.errorReportingList.elementAt(i)).tag.equals("test->exception") ? 1 : 0;
		assertEquals(1, exceptions);
	}

	@Test
	public void adServerParametersNameTheAppAndDeviceEncoded() {
		AndroidGame.start();
		DictionaryKeyValue parameters = Utility.getRequestParameters();
		parameters.put("adLocation", "a b&c");
		List<String> pairs = Arrays.asList(Utility.getParametersAsString(parameters).split("&"));
		// Six pairs means the five request parameters plus adLocation; its value "a b&c" is
		// encoded as a+b%26c, so its & does not split off an extra pair.
		assertEquals(6, pairs.size());
		assertTrue(pairs.containsAll(Arrays.asList("appName=Bike+Stunts", "appVersion=1.0", "package=com.taltavik.bikestunt",
				"device=robolectric", "sessionId=" + ExtensionManager.SESSION_ID, "adLocation=a+b%26c")));
	}

	@Test
	public void purchasesCrossBetweenTheGameAndTheLibrary() throws Exception {
		AndroidGame.start();
		// One owned remove_ads purchase, given as its order JSON, is what the lookup below finds.
		IabHelper.BillingService.owned.add(new Purchase("{\"orderId\":\"o1\",\"productId\":\"remove_ads\",\"purchaseTime\":5,"
				+ "\"purchaseState\":0,\"developerPayload\":\"p\",\"purchaseToken\":\"t1\"}"));
		PlatformUtilities.IAPProduct[] products = AndroidGame.launcher.getProductInfoById(new String[] {"coins", "remove_ads"});
		assertEquals("coins remove_ads", products[0].productId + " " + products[1].productId);
		// Products come back in request order, and coins, which has no owned purchase, gets null.
		assertNull(products[0].purchases);
		PlatformUtilities.IAPPurchase bought = products[1].purchases;
		assertEquals("o1 remove_ads 5 0 p t1", bought.orderId + " " + bought.productId + " " + bought.time + " " + bought.state + " "
				+ bought.payload + " " + bought.token);
		// Consuming the same purchase twice gives different codes, 101 then 104, and
		// getReponseCode reports the code of the last call each time.
		assertEquals(101, AndroidGame.launcher.consume(bought));
		assertEquals(101, AndroidGame.launcher.getReponseCode());
		assertEquals(104, AndroidGame.launcher.consume(bought));
		assertEquals(104, AndroidGame.launcher.getReponseCode());
		// Buying coins returns null and leaves code 105.
		assertNull(AndroidGame.launcher.purchaseProduct("coins", "p"));
		assertEquals(105, AndroidGame.launcher.getReponseCode());
	}
}
