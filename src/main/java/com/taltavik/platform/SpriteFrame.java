package com.taltavik.platform;

import java.io.IOException;

/**
 * One frame of a sprite sheet: its bitmap, its size and its drawing offset fx, fy.
 */
public class SpriteFrame {

    public Bitmap bitmap;
    public int fx;
    public int fy;
    public int width;
    public int height;

    /**
     * Reads filePath.sprites, the frame rectangles in GameFont's form
     * (&lt;spr name="0" x="" y="" w="" h="" fx="" fy=""/&gt;), over the sheet in filePath.png,
     * and returns the frames in file order.
     */
    public static SpriteFrame[] extractSpriteFrames(String filePath) throws IOException {
        String xml = LoadResources.loadFileAsString(filePath + ".sprites");
        Bitmap sheet = new Bitmap(filePath + ".png");

        java.util.ArrayList<SpriteFrame> frames = new java.util.ArrayList<SpriteFrame>();
        int pos = 0;
        // Each "<spr" tag, up to its next ">", is one frame; other text is skipped.
        while ((pos = xml.indexOf("<spr", pos)) != -1) {
            int end = xml.indexOf(">", pos);
            String entry = xml.substring(pos, end);
            SpriteFrame frame = new SpriteFrame();
            frame.width = attribute(entry, "w");
            frame.height = attribute(entry, "h");
            frame.fx = attribute(entry, "fx");
            frame.fy = attribute(entry, "fy");
            // The frame's pixels are the w by h region at (x, y) of the sheet.
            frame.bitmap = Bitmap.getImageRegion(sheet, attribute(entry, "x"), attribute(entry, "y"), frame.width, frame.height);
            frames.add(frame);
            // The search goes on after this entry.
            pos = end;
        }
        return frames.toArray(new SpriteFrame[0]);
    }

    private static int attribute(String entry, String name) {
        // The leading space keeps "x" from matching inside "fx". For ` x="12"`, start lands just
        // past the 4 characters ` x="`, at "12".
        int start = entry.indexOf(" " + name + "=\"") + name.length() + 3;
        return Integer.parseInt(entry.substring(start, entry.indexOf('"', start)));
    }
}
