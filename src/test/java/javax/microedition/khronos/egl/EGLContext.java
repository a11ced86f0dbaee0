package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;
import java.lang.reflect.Proxy;

/**
 * For the Robolectric tests only: Android's EGLContext with a fake EGL in place of the native one,
 * which Robolectric lacks. The fake offers one config and does nothing else, so that libGDX's
 * AndroidApplication.initialize finishes; no surface is ever made, so the game's create() is not
 * called.
 */
public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
				// args[4] is eglChooseConfig's num_config out-array; setting 1 reports one
				// matching config.
				if (method.getName().equals("eglChooseConfig"))
					((int[]) args[4])[0] = 1;
				Class<?> type = method.getReturnType();
				// Calls returning boolean report success, calls returning int give 0, and all
				// others give null.
				return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
