/*
 * Runs the game on Android: onCreate builds the GameGDX with this activity as its
 * PlatformUtilities, starts libGDX's Android backend, and then starts the library with the ids
 * that ids() builds. Analytics, Play Games, purchases, sharing and ads are handed straight on to
 * the library's static classes (AnalyticsManager, GPGS, IAP, Share, AdManager). Only the sign-in
 * button, the dialogs, rating, feedback and device facts are built here. Work on views is posted
 * to the UI thread with runOnUiThread, and each answer from a dialog or the back key goes back to
 * the game on the render thread with postRunnable. Purchases are copied field by field between the
 * library's types and the platform's by toPlatform and toLibrary.
 */
package com.taltavik.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.ExtensionManager;
import com.taltavik.admanager.AdManager;
import com.taltavik.analytics.AnalyticsManager;
import com.taltavik.gpgs.GPGS;
import com.taltavik.iap.IAP;
import com.taltavik.share.Share;

/**
 * The Android start: the game in libGDX's Android backend, with the Android library
 * (ExtensionManager: ads, analytics, purchases, Play Games, sharing) behind its PlatformUtilities.
 * The activity's life cycle is passed on to ExtensionManager's listeners.
 */
public class AndroidLauncher extends AndroidApplication implements PlatformUtilities {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires super.onCreate before anything else sets up the activity.
		super.onCreate(savedInstanceState);

		// PlatformService needs GameGDX.instance, and Storage needs Gdx.app, before the library starts.
		GameGDX game = new GameGDX(this);
		initialize(game, new AndroidApplicationConfiguration());

		ExtensionManager.init(this, ids());
	}

	/**
	 * Every key that the library reads. The values are placeholders, to be replaced by this app's
	 * own ids with each service.
	 */
	static DictionaryKeyValue ids() {
		// Each spot key is the network's name, an underscore and the spot, for example
		// "facebook_middle", so the loop writes 3 × 3 = 9 keys.
		DictionaryKeyValue ids = new DictionaryKeyValue();
		String[] spots = {"start", "middle", "end"};
		for (int i = 0; i < spots.length; i++) {
			ids.put("admob_" + spots[i], "YOUR_ADMOB_AD_UNIT_ID");
			ids.put("facebook_" + spots[i], "YOUR_FACEBOOK_PLACEMENT_ID");
			ids.put("unity_" + spots[i], "YOUR_UNITY_ZONE_ID");
		}
		// The keys that belong to no spot of the loop: the Unity game id, the video spot's Unity
		// zone, the Flurry key and the billing key, 13 keys in all.
		ids.put("unity_key", "YOUR_UNITY_GAME_ID");
		ids.put("unityVideo_video", "YOUR_UNITY_VIDEO_ZONE_ID");
		ids.put("flurry_key", "YOUR_FLURRY_API_KEY");
		ids.put("iap_publickey", "YOUR_BILLING_PUBLIC_KEY");
		return ids;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ExtensionManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ExtensionManager.onResume(this);
	}

	/**
	 * The back key goes to the library's listeners and to the game's current view, on the render
	 * thread; the view decides whether to leave.
	 */
	@Override
	public void onBackPressed() {
		ExtensionManager.onBackKey(this);
		// super.onBackPressed is never called, so the activity does not finish on its own; leaving
		// is up to the game's view.
		postRunnable(new Runnable() {
			public void run() {
				GameGDX.instance.gameManager.onBackKey();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed on, whatever its requestCode, so the library sorts out which of
		// its requests it answers.
		ExtensionManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The library hears of the exit before super.onDestroy runs the activity's own teardown.
		ExtensionManager.onExit(this);
		super.onDestroy();
	}

	public void startAnalyticsSession() {
		AnalyticsManager.startSession();
	}

	public void endAnalyticsSession() {
		AnalyticsManager.endSession();
	}

	public void logAnalyticsEvent(String key, DictionaryKeyValue parameters, boolean timed) {
		AnalyticsManager.logEvent(key, parameters, timed);
	}

	public void endTimedAnalyticsEvent(String key) {
		AnalyticsManager.endTimedEvent(key);
	}

	/**
	 * The button now on screen, or null when there is none; it is read and written only inside
	 * runnables posted to the UI thread.
	 */
	private Button signInButton;

	/**
	 * A sign-in button over the game, its top left corner at (x, y) of the 800x480 game screen,
	 * stretched to the view as the game is. A tap signs in on a worker thread, since GPGS.connect
	 * waits for the result.
	 */
	public void showGooglePlusButton(final int x, final int y) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Any earlier button is removed first, so repeated calls leave only one on screen.
				removeSignInButton();
				signInButton = new Button(AndroidLauncher.this);
				signInButton.setText("Sign in");
				signInButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new Thread(new Runnable() {
							public void run() {
								// Each tap starts a new thread, and connect's returned int is
								// dropped.
								GPGS.connect();
							}
						}).start();
					}
				});
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Game coordinates are scaled to device pixels, multiplying before dividing so the
				// integer division loses as little as it can: x = 400 with deviceWidth 1920 and a
				// game width of 800 gives 400 * 1920 / 800 = 960.
				params.leftMargin = x * GameGDX.instance.deviceWidth / GameGDX.instance.getWidth();
				params.topMargin = y * GameGDX.instance.deviceHeight / GameGDX.instance.getHeight();
				addContentView(signInButton, params);
			}
		});
	}

	public void hideGooglePlusButton() {
		runOnUiThread(new Runnable() {
			public void run() {
				removeSignInButton();
			}
		});
	}

	/**
	 * Called only on the UI thread. The field is cleared even when no button was shown.
	 */
	private void removeSignInButton() {
		if (signInButton != null)
			((ViewGroup) signInButton.getParent()).removeView(signInButton);
		signInButton = null;
	}

	public int connect() {
		return GPGS.connect();
	}

	public void disconnect() {
		GPGS.disconnect();
	}

	public boolean isConnected() {
		return GPGS.isConnected();
	}

	public int consume(PlatformUtilities.IAPPurchase purchase) {
		// A null purchase turns into null for the library.
		return IAP.consume(toLibrary(purchase));
	}

	public PlatformUtilities.IAPPurchase purchaseProduct(String sku, String clientId) {
		return toPlatform(IAP.purchaseProduct(sku, clientId));
	}

	public PlatformUtilities.IAPProduct[] getProductInfoById(String[] skuProducts) {
		// A null from the library stays null. Otherwise each product is copied, and its purchase
		// is converted by toPlatform, with null staying null.
		com.taltavik.iap.IAPProduct[] products = IAP.getProductInfoById(skuProducts);
		if (products == null)
			return null;
		PlatformUtilities.IAPProduct[] result = new PlatformUtilities.IAPProduct[products.length];
		for (int i = 0; i < products.length; i++) {
			com.taltavik.iap.IAPProduct p = products[i];
			result[i] = new PlatformUtilities.IAPProduct(p.name, p.productId, p.description, p.price, toPlatform(p.purchases));
		}
		return result;
	}

	static PlatformUtilities.IAPPurchase toPlatform(com.taltavik.iap.IAPPurchase p) {
		if (p == null)
			return null;
		// The same seven fields as toLibrary, in the same order, so a purchase can go back and
		// forth without losing any.
		return new PlatformUtilities.IAPPurchase(p.orderId, p.productId, p.time, p.state, p.payload, p.token, p.originalData);
	}

	static com.taltavik.iap.IAPPurchase toLibrary(PlatformUtilities.IAPPurchase p) {
		if (p == null)
			return null;
		return new com.taltavik.iap.IAPPurchase(p.orderId, p.productId, p.time, p.state, p.payload, p.token, p.originalData);
	}

	public int getReponseCode() {
		return IAP.getReponseCode();
	}

	public void rateApp() {
		try {
			// The market: scheme opens the store's page for this package. When no app handles it,
			// startActivity throws; the exception is printed and the game goes on.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (Exception e) {
			Debug.printException("AndroidLauncher->rateApp", e);
		}
	}

	public void showLeaderBoard(String leaderBoardId) {
		GPGS.showLeaderBoard(leaderBoardId);
	}

	public void showAllLeaderboards() {
		GPGS.showAllLeaderboards();
	}

	public void submitScore(String leaderBoardId, long score) {
		GPGS.submitScore(leaderBoardId, score);
	}

	public void unlockAchievement(String achievementId) {
		GPGS.unlockAchievement(achievementId);
	}

	public void incrementAchievement(String achievementId, int count) {
		GPGS.incrementAchievement(achievementId, count);
	}

	public void showAchievements() {
		GPGS.showAchievements();
	}

	public void shareOnWhatsApp(String message) {
		Share.shareOnWhatsApp(message);
	}

	public void shareOnFacebook(String message, String text, String link, String url) {
		Share.shareOnFacebook(message, text, link, url);
	}

	/**
	 * Up to three options, as the dialog's buttons: the first is the positive one. The dialog can
	 * only be closed by a choice, which reaches the game on the render thread.
	 */
	public void showOptionDialog(final String title, final String message, final String[] options) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Options past the third are ignored. Options {"Retry", "Quit"} make Retry the
				// positive button, answering 0, and Quit the negative one, answering 1, wherever
				// Android places the buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this).setTitle(title).setMessage(message).setCancelable(false);
				if (options.length > 0)
					builder.setPositiveButton(options[0], choice(0));
				if (options.length > 1)
					builder.setNegativeButton(options[1], choice(1));
				if (options.length > 2)
					builder.setNeutralButton(options[2], choice(2));
				builder.show();
			}
		});
	}

	/**
	 * Android's which argument holds a button constant, not the option's position, so the position
	 * is fixed here when the listener is built.
	 */
	private DialogInterface.OnClickListener choice(final int index) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				postRunnable(new Runnable() {
					public void run() {
						GameGDX.instance.userSelectionReceived(index);
					}
				});
			}
		};
	}

	/**
	 * The text typed reaches the game on the render thread; Cancel gives null.
	 */
	public void getUserInput(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The EditText is made inside the UI runnable, since views must be created on the
				// UI thread.
				final EditText input = new EditText(AndroidLauncher.this);
				new AlertDialog.Builder(AndroidLauncher.this).setTitle(getAppName()).setMessage(msg).setView(input).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// An empty field gives "", which the game can tell apart from
								// Cancel's null.
								userInput(input.getText().toString());
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								userInput(null);
							}
						}).show();
			}
		});
	}

	private void userInput(final String text) {
		postRunnable(new Runnable() {
			public void run() {
				GameGDX.instance.userInputReceived(text);
			}
		});
	}

	/**
	 * The game's listener type extends the library's AdManagerEvents, so it is passed on
	 * unchanged.
	 */
	public void setListener(com.taltavik.stub.AdManager.AdManagerEvents listener) {
		AdManager.setListener(listener);
	}

	public void showAdvertisement(String type) {
		AdManager.showAd(type);
	}

	public void showAdvertisementOnCache(String type) {
		AdManager.showAdOnCache(type);
	}

	public void downloadAdvertisement(String type) {
		AdManager.downloadAd(type);
	}

	public boolean isDownloadingAdvertisement(String type) {
		return AdManager.isDownloading(type);
	}

	public boolean isDownloadedAdvertisement(String type) {
		return AdManager.isDownloaded(type);
	}

	public String getAppName() {
		// The label is the application's name as the package manager resolves it from the
		// manifest.
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	public String getAppVersion() {
		try {
			// When the package lookup fails, the exception is printed and the version is null.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Debug.printException("AndroidLauncher->getAppVersion", e);
			return null;
		}
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public void showFeedbackForm() {
		try {
			// A SENDTO intent opens a mail app with the subject set to the app's name plus "
			// feedback". When no app can send mail, the exception is printed.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@studio.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, getAppName() + " feedback");
			startActivity(intent);
		} catch (Exception e) {
			Debug.printException("AndroidLauncher->showFeedbackForm", e);
		}
	}

	public String getDeviceUID() {
		// ANDROID_ID is read from the secure settings, so no UID has to be stored here, unlike on
		// the desktop.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
