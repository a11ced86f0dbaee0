/*
 * Packs a textured mesh into the flat vertex layout Bitmap.drawTexturedPolygon takes, with
 * triangle indices narrowed to shorts, and draws it at its stored position plus integer offsets.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

class Polygon
{
	public float[] position;
	public float[] dimensions;
	public float[] vertices;
	public short[] triangles;
	public Vector2[] uvs;
	public Bitmap bitmap;
	public DictionaryKeyValue attributes;
	
	/**
	 * The cast keeps the low 16 bits, so an index above 32767 wraps to a negative short.
	 */
	private static short[] getShortArray(int[] triangles)
	{
		short[] inShort = new short[triangles.length];
		
		for (int i = 0; i < triangles.length; i++)
		{
			inShort[i] = (short)triangles[i];
		}
		
		return inShort;
	}
	
	public Polygon(float[] position, float[] dimensions, Vector3[] vertices, int[] triangles, Vector2[] uvs, Bitmap texture, DictionaryKeyValue attributes)
	{
		this.position = position;
		this.dimensions = dimensions;

		// x, y, packed color, u, v per vertex
		float[] verts = new float[vertices.length * 5];
		
		for (int i = 0; i < vertices.length; i++)
		{
			verts[i * 5] = vertices[i].x;
			verts[i * 5 + 1] = vertices[i].y;
			// Every vertex gets opaque white from the 0 to 255 components.
			verts[i * 5 + 2] = Color.toFloatBits(255, 255, 255, 255);
			// uvs needs at least one entry per vertex, otherwise this throws
			// ArrayIndexOutOfBoundsException.
			verts[i * 5 + 3] = uvs[i].x;
			verts[i * 5 + 4] = uvs[i].y;
		}
		
		this.vertices = verts;
		
		this.triangles = getShortArray(triangles);
		this.uvs = uvs;
		bitmap = texture;
		this.attributes = attributes;
	}
	
	public void draw(PolygonSpriteBatch target, int offsetX, int offsetY, int offsetZ)
	{
		// position needs three entries; each offset is added to the matching coordinate.
		Bitmap.drawTexturedPolygon(target, vertices, position[0] + offsetX, position[1] + offsetY, position[2] + offsetZ, 0, triangles, bitmap);
	}
}
