/*
 * Holds a tile ID and its screen position; TileMap.getTile fills only these two.
 */
package com.taltavik.gamemanager;

public class TileSpriteInfo {
    public int tileID;
    public GameObject sprite;
    public Point position = new Point(0,0);

    @Override
    public String toString() {
        return "TileID :" + tileID + ", Position:" +  position.X + "," +  position.Y;
    }
}
