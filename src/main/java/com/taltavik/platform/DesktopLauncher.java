/*
 * Runs the game on a desktop through libGDX's LWJGL3 backend and answers PlatformUtilities as far
 * as a desktop can. Analytics calls are printed. Rating and feedback hand a URI to the system's
 * browser or mail handler. Dialogs are Swing panes on threads of their own, and each answer
 * reaches the game on the render thread through Gdx.app.postRunnable. A device id is made on first
 * use and kept in Storage from then on.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.stub.AdManager;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

/**
 * The desktop start: the game in an 800x480 window. A desktop has none of the phone's services:
 * no advertisement is downloaded, a purchase answers unpaid, Play Games stays unconnected, and
 * the sign-in button and sharing are absent.
 */
public class DesktopLauncher implements PlatformUtilities {

	/**
	 * Serves as the window title, the app name, the input dialog's title and the feedback subject.
	 */
	static final String APP_NAME = "Bike Stunts";
	/**
	 * consume and getReponseCode both return this value, so every purchase looks failed to the
	 * game.
	 */
	static final int RESPONSE_FAILED = 105;

	public static void main(String[] args) {
		// Lwjgl3Application's constructor runs the game loop and returns only once the window has
		// closed.
		new Lwjgl3Application(new GameGDX(new DesktopLauncher()), configuration());
		// The error-report thread of PlatformService never ends by itself.
		System.exit(0);
	}

	static Lwjgl3ApplicationConfiguration configuration() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(APP_NAME);
		// The window's 800x480 is the size of the game's screen, so the game is drawn without
		// scaling.
		config.setWindowedMode(800, 480);
		config.setForegroundFPS(60);
		return config;
	}

	public void startAnalyticsSession() {
		Debug.print("Analytics session started");
	}

	public void endAnalyticsSession() {
		Debug.print("Analytics session ended");
	}

	public void logAnalyticsEvent(String key, DictionaryKeyValue parameters, boolean timed) {
		// The parameters are printed as the Hashtable's own text, and a null dictionary prints
		// nothing, for example "Analytics event: level {id=3} (timed)".
		Debug.print("Analytics event: " + key + (parameters == null ? "" : " " + parameters.hashtable) + (timed ? " (timed)" : ""));
	}

	public void endTimedAnalyticsEvent(String key) {
		Debug.print("Analytics event ended: " + key);
	}

	public void showGooglePlusButton(int x, int y) {
	}

	public void hideGooglePlusButton() {
	}

	public int connect() {
		return 0;
	}

	public void disconnect() {
	}

	public boolean isConnected() {
		return false;
	}

	public int consume(IAPPurchase purchase) {
		return RESPONSE_FAILED;
	}

	public IAPPurchase purchaseProduct(String sku, String clientId) {
		return null;
	}

	public IAPProduct[] getProductInfoById(String[] skuProducts) {
		// An empty array, not null, so the game sees no products rather than a failed query.
		return new IAPProduct[0];
	}

	public int getReponseCode() {
		return RESPONSE_FAILED;
	}

	public void rateApp() {
		Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.taltavik.bikestunt");
	}

	public void showLeaderBoard(String leaderBoardId) {
	}

	public void showAllLeaderboards() {
	}

	public void submitScore(String leaderBoardId, long score) {
	}

	public void unlockAchievement(String achievementId) {
	}

	public void incrementAchievement(String achievementId, int count) {
	}

	public void showAchievements() {
	}

	public void shareOnWhatsApp(String message) {
	}

	public void shareOnFacebook(String message, String text, String link, String url) {
	}

	/**
	 * As a phone's dialog: the game takes no input while it is open, and only its buttons answer
	 * it (neither Escape nor its close button cancels it). It runs on its own thread; the choice
	 * reaches the game on the render thread, which then takes input again.
	 */
	public void showOptionDialog(final String title, final String message, final String[] options) {
		// Input is off while the dialog is open; it is restored in the posted runnable below, on
		// the render thread.
		Gdx.input.setInputProcessor(null);
		new Thread() {
			public void run() {
				// Long messages wrap, so the dialog fits in the game's window.
				JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]) {
					public int getMaxCharactersPerLineCount() {
						return 60;
					}
				};
				// Escape is bound to no action, so the key does not close the pane.
				pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "none");
				JDialog dialog = pane.createDialog(title);
				// The window's close button does nothing either, so only a button choice ends the
				// dialog.
				dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				// The dialog is modal, so setVisible blocks until a choice is made. This is why it
				// runs on its own thread and not on the render thread.
				dialog.setVisible(true);
				dialog.dispose();
				// getValue gives the chosen option object and indexOf turns it into its position:
				// with options {"Yes", "No"}, a click on No gives 1. A value that is not among the
				// options gives -1.
				final int choice = Arrays.asList(options).indexOf(pane.getValue());
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						// Input is restored before the game handles the choice.
						Gdx.input.setInputProcessor(GameGDX.instance);
						GameGDX.instance.userSelectionReceived(choice);
					}
				});
			}
		}.start();
	}

	public void getUserInput(final String msg) {
		new Thread() {
			public void run() {
				// showInputDialog returns null on Cancel or when the dialog is closed, and that
				// null reaches the game as Cancel does on Android.
				final String input = JOptionPane.showInputDialog(null, msg, APP_NAME, JOptionPane.PLAIN_MESSAGE);
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						GameGDX.instance.userInputReceived(input);
					}
				});
			}
		}.start();
	}

	public void setListener(AdManager.AdManagerEvents listener) {
	}

	public void showAdvertisement(String type) {
	}

	public void showAdvertisementOnCache(String type) {
	}

	public void downloadAdvertisement(String type) {
	}

	public boolean isDownloadingAdvertisement(String type) {
		return false;
	}

	public boolean isDownloadedAdvertisement(String type) {
		return false;
	}

	public String getAppName() {
		return APP_NAME;
	}

	public String getAppVersion() {
		Properties properties = new Properties();
		try {
			// When the resource is missing or unreadable, the exception is printed and getProperty
			// below returns null.
			InputStream in = DesktopLauncher.class.getResourceAsStream("/version.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			Debug.printException("DesktopLauncher->getAppVersion", e);
		}
		return properties.getProperty("version");
	}

	public String getDeviceModel() {
		// The system's name, version and architecture, joined by spaces.
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
	}

	public void showFeedbackForm() {
		// The spaces in the app's name become %20, so the subject fits in the mailto URI.
		Gdx.net.openURI("mailto:support@studio.example?subject=" + APP_NAME.replace(" ", "%20") + "%20feedback");
	}

	public String getDeviceUID() {
		// The first call makes a random UUID and saves it, so later calls and later runs return
		// the same id.
		String uid = Storage.readData("deviceUID");
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			Storage.saveData("deviceUID", uid);
		}
		return uid;
	}
}
