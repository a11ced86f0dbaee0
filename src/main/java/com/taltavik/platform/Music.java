/*
 * Wraps a libGDX streaming music player loaded from an internal file. It keeps the volume, path
 * and loop setting so reload can rebuild the player, and counts live players in a shared static
 * total that load raises and unload lowers.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

public class Music {

    com.badlogic.gdx.audio.Music player;// audio player

    int volume;
    String path;
    int loopCount;

    public static int totalMusicsInMemory;

    public static void initStatics() {
        totalMusicsInMemory =0;
    }

    public Music(int volume, String path, int loopCount) {

        if (path.startsWith("/"))
            path = path.substring(1);

        this.volume = volume;
        this.path = path;
        this.loopCount=loopCount;
        load(volume, path, loopCount);
    }

    public boolean load(int volume, String path, int loopCount) {
        Debug.print("Loading..." + path, Debug.INFO);
       player = Gdx.audio.newMusic(Gdx.files.internal(path));
             // Only a loopCount of -1 loops; any other value turns looping off.
             player.setLooping(loopCount==-1);
        // Volume is taken as a percentage: 50 becomes 0.5.
        player.setVolume(volume/100f);

        totalMusicsInMemory++;
        return true;
    }

    public void reload()
    {
        // The count drops in unload and rises again in load, so a reload leaves the total
        // unchanged.
        unload();
        load(volume,path,loopCount);
    }

    public boolean unload() {
        stop();
        player.dispose();
        player = null;
        totalMusicsInMemory--;
        return true;
    }

    public void play() {
        player.play();
    }

    public void stop() {
        player.stop();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.play();
    }
}
