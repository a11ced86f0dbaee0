/*
 * Parses a text map description: it reads the width and height in tiles, counts "[layer]" markers
 * to size a byte grid indexed [layer][row][column], then reads each layer's comma-separated values
 * found after "data=". The startX/startY scroll offset, advanced by MoveMap, is shared by DrawMap,
 * getRequestedTile and getTile, which convert between screen pixels and tile indices by dividing
 * by the tile size. The constructor sets the tile sizes before calling LoadMap, because the pixel
 * extents are derived from them. After deallocate the grids are null, so any later lookup throws.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class TileMap{

    public int TILE_WIDTH;
    public int TILE_HEIGHT;

    public int MAX_MAP_TILES_X;
    public int MAX_MAP_TILES_Y;

    public int MAX_PIXELS_X;
    public int MAX_PIXELS_Y;
    public byte[][][] tile;				//the tile map
    public boolean[][][] drawn;
    public int startX;					//the starting pixel coordinate for the upper left corner of the draw region
    public int startY;					//the starting pixel coordinate for the upper left corner of the draw region

    public int maxX;
    public int maxY;

    public TileMap(String fileName,int tileWidth, int tileHeight) throws IOException
    {
        TILE_WIDTH = tileWidth;
        TILE_HEIGHT = tileHeight;
        LoadMap(fileName);
    }

    private void LoadMap(String fileName) throws IOException {
        String contents = LoadResources.loadFileAsString(fileName);

        // The value runs from just after "width=" to one character before the next newline; that
        // last character is left out of the parsed text.
        int startIndex = contents.indexOf("width=") + "width=".length();
        int endIndex = contents.indexOf("\n", startIndex) - 1;
        MAX_MAP_TILES_X = Integer.parseInt(contents.substring(startIndex, endIndex));

        startIndex = contents.indexOf("height=") + "height=".length();
        endIndex = contents.indexOf("\n", startIndex) - 1;
        MAX_MAP_TILES_Y = Integer.parseInt(contents.substring(startIndex, endIndex));

        MAX_PIXELS_Y = MAX_MAP_TILES_Y * TILE_HEIGHT;
        MAX_PIXELS_X = MAX_MAP_TILES_X * TILE_WIDTH;

        int MAX_Z_MAP_TILES = 0;
        startIndex = -1;
        // Each search restarts one past the previous hit, so each "[layer]" occurrence is counted
        // once; with none, the outer dimension is zero and no data is read.
        while ((startIndex = contents.indexOf("[layer]", startIndex + 1)) != -1) {
            MAX_Z_MAP_TILES++;
        }

        tile = new byte[MAX_Z_MAP_TILES][MAX_MAP_TILES_Y][MAX_MAP_TILES_X];
        drawn = new boolean[MAX_Z_MAP_TILES][MAX_MAP_TILES_Y][MAX_MAP_TILES_X];

        startIndex = 0;
        for (int iz = 0; iz < MAX_Z_MAP_TILES; iz++) {
            // Skips "data=" and two more characters; each layer's search starts where the previous
            // layer's values ended, so data sections are read in file order.
            startIndex = contents.indexOf("data=", startIndex) + "data=".length() + 2;

            for (int y = 0; y < MAX_MAP_TILES_Y; y++) {
                for (int x = 0; x < MAX_MAP_TILES_X; x++) {
                    endIndex = contents.indexOf(",", startIndex);
                    // With no comma left, or the next comma more than 9 characters away, the value
                    // is cut one character before the newline instead; trim removes surrounding
                    // spaces, and Byte.parseByte limits IDs to -128..127.
                    if (endIndex == -1 || endIndex - startIndex > 9)
                        endIndex = contents.indexOf("\n", startIndex) - 1;
                    tile[iz][y][x] = Byte.parseByte(contents.substring(startIndex, endIndex).trim());
                    drawn[iz][y][x] = false;
                    startIndex = endIndex + 1;
                }
            }
        }


        this.startX = 0;
        this.startY = 0;

        maxX = MAX_MAP_TILES_X * TILE_WIDTH;
        maxY = MAX_MAP_TILES_Y * TILE_HEIGHT;

    }

    /**
     * Only the horizontal offset changes; startY stays at its loaded value of 0.
     */
    public void MoveMap(int ScrollSpeed)
    {
        startX += ScrollSpeed;
    }


    public void DrawMap(PolygonSpriteBatch g, int ScreenWidth, int ScreenHeight, int Z)
    {

        // Example: startX=70, TILE_WIDTH=32 gives first column 2 and offset -6, so endX = -6 +
        // ScreenWidth + 32, which covers a partial tile at the right edge.
        int _startX = startX / TILE_WIDTH;
        int startOffsetX = (startX % TILE_WIDTH ) *- 1;

        int endX = startOffsetX + ScreenWidth;
        if (startOffsetX != 0)
            endX += TILE_WIDTH;

        int _startY = startY / TILE_HEIGHT;
        int startOffsetY = (startY % TILE_HEIGHT) *- 1;
        int endY = startOffsetY + ScreenHeight;
        if (startOffsetY != 0)
            endY += TILE_HEIGHT;

        // tx and ty advance one tile per pixel step so they stay aligned with xIter and yIter.
        int tx = _startX;
        for (int xIter = startOffsetX; xIter < endX; xIter += TILE_WIDTH) {
            int ty = _startY;
            for (int yIter = startOffsetY; yIter < endY; yIter += TILE_HEIGHT) {
                // Columns and rows outside the map, past its end or before its start, are skipped.
                if (tx < 0 || tx >= MAX_MAP_TILES_X || ty < 0 || ty >= MAX_MAP_TILES_Y || drawn[Z][ty][tx]) {
                    ty++;
                    continue;
                }
                if (tile[Z][ty][tx] == 1) {
                }
                ty++;
            }
            tx++;
        }
    }

    /**
     * Scans the layer row by row from the top-left and returns the corner of the first tile whose
     * ID matches, shifted by startX/startY; returns null if none matches.
     */
    public Point getRequestedTile(int ScreenWidth, int ScreenHeight, int ID, int layer) {
        int originX = 0;
        int endX = MAX_PIXELS_X;
        int originY = 0;
        int endY = MAX_PIXELS_Y;
        int ty = 0;
        for (int yIter = originY; yIter < endY; yIter += TILE_HEIGHT) {
            int tx = 0;
            for (int xIter = originX; xIter < endX; xIter += TILE_WIDTH) {
                int tileID = tile[layer][ty][tx];
                if (tileID == ID) {
                    return new Point(startX + xIter, startY + yIter);
                }
                tx++;
            }
            ty++;
        }
        return null;
    }

    /**
     * Tries each point in order and returns the first tile found; later points are not checked.
     */
    public TileSpriteInfo getTile(Point[] pointsToCheck, int layer) {
        TileSpriteInfo tInfo;
        for (int i = 0; i < pointsToCheck.length; i++) {
            tInfo = getTile((int) pointsToCheck[i].X, (int) pointsToCheck[i].Y, layer);
            if (tInfo != null) {
                return tInfo;
            }
        }
        return null;
    }

    /**
     * lookupX/lookupY are screen pixels: adding the scroll offset gives map pixels, dividing gives
     * the tile, and the result position is that tile's corner back in screen pixels. Example:
     * startX=70, lookupX=10, TILE_WIDTH=32 gives tx=80, column 2, position.X=64-70=-6. Only IDs of
     * 1 or more count as a tile; otherwise, or outside the bounds, null is returned.
     */
    public TileSpriteInfo getTile(int lookupX, int lookupY, int layer) {
        TileSpriteInfo tInfo = null;
        if (lookupY >= 0 && lookupY < (TILE_HEIGHT * MAX_MAP_TILES_Y) && lookupX >= 0 && lookupX < GameManager.screenWidth) {
            int tx = lookupX + startX;
            int ty = lookupY + startY;
            if (tile[layer][ty / TILE_HEIGHT][tx / TILE_WIDTH] >= 1) {
                tInfo = new TileSpriteInfo();
                tInfo.tileID = tile[layer][ty / TILE_HEIGHT][tx / TILE_WIDTH];
                tInfo.position.X = (tx / TILE_WIDTH) * TILE_WIDTH - startX;
                tInfo.position.Y = (ty / TILE_HEIGHT) * TILE_HEIGHT - startY;
            }
        }
        return tInfo;
    }

    public void deallocate() {
        drawn = null;
        tile = null;
    }

}
