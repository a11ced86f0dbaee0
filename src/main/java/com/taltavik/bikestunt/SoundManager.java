/*
 * Keeps a static registry of Sound objects keyed by any object. loadSounds must run before add,
 * because add writes to the map without checking for null. The other methods do nothing, or return
 * false, when the map or the key is missing. removeAll unloads every sound and discards the map,
 * so loadSounds is needed again before the next add.
 */
package com.taltavik.bikestunt;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Sound;

public class SoundManager {

	public static DictionaryKeyValue sounds;

	public static void loadSounds() {
		sounds = new DictionaryKeyValue();
	}

	/**
	 * Adding under an existing key first unloads the old sound, so a replaced sound is not left
	 * loaded.
	 */
	public static void add(Object key, int volume, String fileName, int numberOfLoops) {
		if (sounds != null && sounds.containsKey(key)) {
			remove(key);
		}
		sounds.put(key, new Sound(volume, fileName, numberOfLoops));
	}

	public static void remove(Object key) {
		if (sounds != null) {

			Sound sound = (Sound) sounds.remove(key);
			if (sound != null) {
				sound.unload();
			}
		}
	}

	public static void play(Object key) {
		if (sounds != null) {

			Sound sound = (Sound) sounds.get(key);
			if (sound != null) {
				sound.play();
			}
		}
	}

	public static void stop(Object key) {
		if (sounds != null) {

			Sound sound = (Sound) sounds.get(key);
			if (sound != null) {
				sound.stop();
			}
		}
	}

	public static void stopAll() {
		if (sounds != null) {

			// The array holds the stored Sound values, not the keys.
			Object[] keys = sounds.getAllValues();

			for (int i = 0; i < keys.length; i++) {
				Sound s = (Sound) keys[i];
				s.stop();
			}
		}
	}

	public static void removeAll() {
		if (sounds != null) {

			Object[] keys = sounds.getAllValues();

			for (int i = 0; i < keys.length; i++) {
				Sound s = (Sound) keys[i];
				s.unload();
			}
			// The map is cleared and then dropped, so the null checks in the other methods make
			// them no-ops until loadSounds runs again.
			sounds.clear();
			sounds = null;
		}

	}

	/**
	 * These queries return false when either the map or the key is missing, so false also covers
	 * "unknown key".
	 */
	public static boolean isPlaying(Object key) {
		if (sounds == null)
			return false;

		Sound sound = (Sound) sounds.get(key);
		return sound != null ? sound.isPlaying() : false;
	}

	public static boolean isStopped(Object key) {
		if (sounds == null)
			return false;

		Sound sound = (Sound) sounds.get(key);
		return sound != null ? sound.isStopped() : false;
	}

	public static boolean isPaused(Object key) {
		if (sounds == null)
			return false;

		Sound sound = (Sound) sounds.get(key);
		return sound != null ? sound.isPaused() : false;
	}

}
