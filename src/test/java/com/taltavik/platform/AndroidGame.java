package com.taltavik.platform;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game started on a phone as AndroidLauncher starts it, under Robolectric (in a test class run
 * with RobolectricTestRunner). Robolectric has no GL surface, so the test thread plays the render
 * thread: start() gives the game its first frame's create() with a GL that does nothing, and
 * runPosted() runs what was posted to the render thread.
 */
public class AndroidGame {

	public static ActivityController<AndroidLauncher> controller;
	public static AndroidLauncher launcher;

	/** A fresh start, as a new process gives it: the activity created, started and resumed, then the game created. */
	public static AndroidLauncher start() {
		Storage.initStatics();
		// setup() creates, starts and resumes the activity, as on a real launch.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		// Installed after setup() and before create(), so the game's first frame draws through it.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(AndroidGame.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					// Shaders compile and link; every object made is number 1.
					String name = method.getName();
					// Reporting success for compile and link keeps shader setup from failing.
					// Every other query leaves its buffer untouched.
					if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
							|| (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS))
						((IntBuffer) args[2]).put(0, 1);
					Class<?> type = method.getReturnType();
					// A GL handle of 0 means failure, so glCreate calls return 1. Other ints are
					// 0, booleans false, strings empty and objects null.
					return type == int.class ? (Object) (name.startsWith("glCreate") ? 1 : 0)
							: type == boolean.class ? (Object) false : type == String.class ? "" : null;
				});
		GameGDX.instance.create();
		// The 800x480 size the tests' points assume.
		GameGDX.instance.resize(800, 480);
		return launcher;
	}

	/** Runs what was posted to the render thread, as the next frame does before it renders. */
	public static void runPosted() {
		Array<Runnable> posted = new Array<Runnable>();
		// Copied and cleared under the lock, then run outside it. A runnable may post again
		// without blocking, and what it posts runs on the next call.
		synchronized (launcher.getRunnables()) {
			posted.addAll(launcher.getRunnables());
			launcher.getRunnables().clear();
		}
		for (Runnable r : posted)
			r.run();
	}

	/** Waits until condition holds, letting the main thread run what other threads posted to it. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + what);
			// Each pass runs the main looper's pending messages, where other threads post their
			// results.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Presses option in the showing dialog titled title, lets the main thread deliver the click, and returns the dialog's message. */
	public static String answer(String title, String option) {
		// Idling first lets a dialog that was just posted be shown.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing() || !title.equals(shadowOf(dialog).getTitle().toString()))
			throw new AssertionError("no dialog " + title);
		String message = String.valueOf(shadowOf(dialog).getMessage());
		// Positive, negative and neutral buttons are tried in that order, and the first whose text
		// matches is pressed.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			Button button = dialog.getButton(which);
			if (button != null && option.equals(button.getText().toString())) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return message;
			}
		}
		throw new AssertionError("no option " + option + " in " + title);
	}
}
