package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * For the Robolectric tests only: Android's EGLContextImpl without the native GL that Robolectric
 * lacks (EGL10.EGL_NO_CONTEXT is one).
 */
public class EGLContextImpl extends EGLContext {

	/**
	 * Kept only to satisfy the constructor; nothing here reads it.
	 */
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	public GL getGL() {
		// Robolectric has no GL, so none is given.
		return null;
	}
}
