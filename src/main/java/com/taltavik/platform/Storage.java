package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Key-value data that persists across runs, kept in the game's libGDX Preferences. Every call may
 * come from any thread.
 */
public class Storage {

    private static Preferences preferences;

    public static synchronized void initStatics() {
        // Cleared so the next access opens the preferences again through the current Gdx.app.
        preferences = null;
    }

    /**
     * Opened on first use. It is called only from the synchronized methods, so it needs no lock of
     * its own.
     */
    private static Preferences getPreferences() {
        if (preferences == null)
            preferences = Gdx.app.getPreferences("com.taltavik.bikestunt");
        return preferences;
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static synchronized String readData(String key) {
        Preferences prefs = getPreferences();
        // A missing key gives null rather than getString's default.
        return prefs.contains(key) ? prefs.getString(key) : null;
    }

    public static synchronized void saveData(String key, String value) {
        Preferences prefs = getPreferences();
        prefs.putString(key, value);
        // Flushed on every save, so the value is written at once, not later.
        prefs.flush();
    }
}
