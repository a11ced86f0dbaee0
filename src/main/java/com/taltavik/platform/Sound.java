package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * Wraps a libGDX Sound, the twin of Music for short effects.
 */
public class Sound {

    com.badlogic.gdx.audio.Sound player;

    /**
     * 0 to 100, scaled to libGDX's 0 to 1: a volume of 50 plays at 0.5.
     */
    int volume;
    int loopCount;
    // libGDX does not report whether a sound is still playing, so the state is kept here.
    boolean isPlaying = false;

    public static void initStatics() {
    }

    public Sound(int volume, String path, int loopCount) {

        // Internal file paths are relative, so a leading slash is dropped.
        if (path.startsWith("/"))
            path = path.substring(1);

        this.volume = volume;
        this.loopCount = loopCount;
        Debug.print("Loading..." + path, Debug.INFO);
        player = Gdx.audio.newSound(Gdx.files.internal(path));
    }

    public boolean unload() {
        stop();
        player.dispose();
        // Once unloaded, the Sound can't be played again.
        player = null;
        return true;
    }

    public void play() {
        // A loopCount of -1 loops forever; any other value plays once.
        if (loopCount == -1)
            player.loop(volume / 100f);
        else
            player.play(volume / 100f);
        isPlaying = true;
    }

    public void stop() {
        player.stop();
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isStopped() {
        return !isPlaying;
    }

    /**
     * Nothing pauses a sound: it plays or is stopped.
     */
    public boolean isPaused() {
        return false;
    }

    /**
     * How many instances of the sound at path can play at once: silent instances are started
     * until the audio device refuses one.
     */
    public static int maxSoundSupported(String path) {
        if (path.startsWith("/"))
            path = path.substring(1);
        com.badlogic.gdx.audio.Sound probe = Gdx.audio.newSound(Gdx.files.internal(path));
        int count = 0;
        // At most 32 instances are tried. Each plays at volume 0 so nothing is heard, and play
        // gives -1 when the device refuses one.
        while (count < 32 && probe.play(0f) != -1)
            count++;
        probe.stop();
        probe.dispose();
        // At least 1, even when no instance started.
        return Math.max(count, 1);
    }
}
