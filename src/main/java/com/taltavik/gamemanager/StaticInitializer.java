/*
 * Runs each subsystem's initStatics in a fixed order, then calls initGameStatics, the
 * game-specific hook, which is empty here.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

public class StaticInitializer
{
	public static void init()
	{
		GameGDX.initStatics();
		Bitmap.initStatics();
		Music.initStatics();
		Sound.initStatics();
		Debug.initStatics();
		Storage.initStatics();
		Box2DHelper.initStatics();
		GameManager.initStatics();
		GameObjectManager.initStatics();

		initGameStatics();
	}

	// Game-specific initializations goes here.
	public static void initGameStatics()
	{
	}
}
