package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.Utility;

/**
 * Spine's renderer with the textured polygons of the game's maps and bodies.
 */
public class GameSkeletonRenderer extends SkeletonRenderer {

	/**
	 * Reused by every call and grown to the largest vertex array seen, never shrunk, so a draw
	 * allocates nothing.
	 */
	private float[] placedVertices = new float[0];

	/**
	 * Draws vertices (x, y, packed colour, u, v each) turned by angle degrees about (0, 0), the
	 * way Box2DHelper turns a body's outline, and moved to (x, y). The arrays are left unchanged.
	 */
	public void DrawTexturedPolygon(PolygonSpriteBatch batch, float[] vertices, float x, float y, float z, float angle, short[] triangles, Texture texture) {
		if (placedVertices.length < vertices.length)
			placedVertices = new float[vertices.length];

		// Five floats per vertex; only x and y are turned and moved.
		for (int i = 0; i < vertices.length; i += 5) {
			placedVertices[i] = x + Utility.getRotatedPointX(0, 0, vertices[i], vertices[i + 1], angle);
			placedVertices[i + 1] = y + Utility.getRotatedPointY(0, 0, vertices[i], vertices[i + 1], angle);
			placedVertices[i + 2] = vertices[i + 2];
			placedVertices[i + 3] = vertices[i + 3];
			placedVertices[i + 4] = vertices[i + 4];
		}
		// The buffer may be longer than this polygon, so only vertices.length entries are drawn.
		batch.draw(texture, placedVertices, 0, vertices.length, triangles, 0, triangles.length);
	}
}
