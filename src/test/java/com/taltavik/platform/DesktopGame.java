package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The game started as DesktopLauncher starts it, in a window of its own thread, with helpers that
 * touch it through GameGDX's input and answer its dialogs. One game per test JVM.
 */
public class DesktopGame {

	/** The thread the game runs on; it ends when the game exits. */
	public static Thread application;

	/**
	 * Returns at once when a game exists, so the first caller's game is shared by every later test
	 * in the JVM.
	 */
	public static void start() throws Exception {
		if (GameGDX.instance != null)
			return;
		Thread thread = application = new Thread() {
			public void run() {
				new Lwjgl3Application(new GameGDX(new DesktopLauncher()), DesktopLauncher.configuration());
			}
		};
		// A daemon thread, so a game left running does not keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		waitFor("the game to start", () -> GameGDX.instance != null && GameGDX.instance.gameManager != null, 20000);
	}

	/**
	 * Runs task on the render thread and returns its result. It waits up to 20 seconds, then
	 * throws TimeoutException, and an exception in task comes back as an ExecutionException.
	 */
	public static <T> T onRender(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		Gdx.app.postRunnable(future);
		return future.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Polls every 20 ms on the calling thread, not on the render thread.
	 */
	public static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Waits until condition holds, checked on the render thread between frames. */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		// Each check is one render round trip. Exceptions are wrapped because a BooleanSupplier
		// cannot throw them.
		waitFor(what, () -> {
			try {
				return onRender(condition);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 30000);
	}

	public static void waitForView(Class<? extends GameView> view) throws Exception {
		waitFor(view.getSimpleName(), () -> view.isInstance(GameManager.currentView), 20000);
	}

	/** Where the window hands its input on, on the render thread: nowhere while a dialog is open. */
	private static InputProcessor input() {
		InputProcessor input = Gdx.input.getInputProcessor();
		// With no processor, an InputAdapter ignores the event, so taps made while a dialog is
		// open are lost rather than queued.
		return input != null ? input : new InputAdapter();
	}

	/** A press and release at (x, y) of the 800x480 window, as the mouse gives them. */
	public static void tap(int x, int y) throws Exception {
		press(x, y);
		// The 50 ms gaps let frames pass between press, release and the next tap, as with a real
		// click.
		Thread.sleep(50);
		release(x, y);
		Thread.sleep(50);
	}

	/** A press held at (x, y) until release(x, y), as a held mouse button gives them. */
	public static void press(int x, int y) throws Exception {
		onRender(() -> input().touchDown(x, y, 0, 0));
	}

	public static void release(int x, int y) throws Exception {
		onRender(() -> input().touchUp(x, y, 0, 0));
	}

	/** Escape, the desktop's back key. */
	public static void back() throws Exception {
		onRender(() -> input().keyDown(Input.Keys.ESCAPE));
	}

	/** A mouse drag from (x1, y1) to (x2, y2) in a few steps, one a frame. */
	public static void drag(int x1, int y1, int x2, int y2) throws Exception {
		press(x1, y1);
		for (int i = 1; i <= 4; i++) {
			// Steps at quarters by integer division: from (0, 0) to (100, 40) gives (25, 10), (50,
			// 20), (75, 30) and (100, 40).
			int x = x1 + (x2 - x1) * i / 4, y = y1 + (y2 - y1) * i / 4;
			onRender(() -> input().touchDragged(x, y, 0));
		}
		release(x2, y2);
	}

	/** The showing dialog titled title, once it has taken its shown event. */
	private static JDialog dialog(String title) throws Exception {
		JDialog[] found = new JDialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					found[0] = (JDialog) w;
			return found[0] != null;
		}, 10000);
		// A shown JOptionPane resets its value when its own shown event arrives; a press before
		// that event would be lost, as no user could press it that early.
		Thread.sleep(300);
		// Empties the event queue after the sleep, so the shown event has been handled.
		SwingUtilities.invokeAndWait(() -> { });
		return found[0];
	}

	/** Waits for the option dialog titled title, checks that it fits in the window and returns its message once option is pressed. */
	public static String answer(String title, String option) throws Exception {
		JDialog dialog = dialog(title);
		// A dialog must fit inside the 800x480 window.
		if (dialog.getWidth() > 800 || dialog.getHeight() > 480)
			throw new AssertionError("dialog " + title + " is larger than the window: " + dialog.getSize());
		JOptionPane pane = (JOptionPane) find(dialog, JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		AbstractButton button = button(dialog, option);
		SwingUtilities.invokeAndWait(button::doClick);
		// Input comes back once the answer has reached the game and the dialog no longer holds it.
		waitFor("the answer to reach the game", () -> Gdx.input.getInputProcessor() != null, 10000);
		return message;
	}

	/** Presses Escape in the dialog titled title and then its close button, as a user cancelling it would. */
	public static void cancel(String title) throws Exception {
		JDialog dialog = dialog(title);
		SwingUtilities.invokeAndWait(() -> {
			JRootPane root = dialog.getRootPane();
			// Escape goes to the root pane, where JOptionPane binds its close key. Then the
			// window's close button is pressed.
			root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		// Lets both events be handled before the test goes on.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Depth first: returns the first match in component order, or null.
	 */
	private static Component find(Container container, Class<?> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Container) {
				Component inner = find((Container) c, type);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	/**
	 * Matched by exact text. Returns null when no button has it.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton inner = button((Container) c, text);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}
}
