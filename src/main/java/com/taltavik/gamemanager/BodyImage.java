/*
 * Public data holder that ties a Box2D body to what is needed to draw its image: a mesh (vertices,
 * triangles, uvs, corners), a placement (center, angle, scale, aspectScale) and a look (opacity,
 * tint, flip, render order).
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class BodyImage
{
	public float aspectScale;
	public Body body;
	public Vector2 center;
	public Object customProperties;
	public int filter;
	public float angle;
	public float opacity;
	public float renderOrder;
	public float scale;
	public Object bitmap;
	public Vector2[] corners;
	public short[] triangles;
	public float[] vertices;
	public Vector2[] uvs;
	/**
	 * Refers to the shared Color.WHITE object until a new Color is assigned.
	 */
	public Color colorTint =  Color.WHITE;
	
	public boolean flip;
	
	public String name;
	
	/**
	 * Capital-T name, so this does not override Object.toString. It casts the body's user data to
	 * UserData, so body must be set and carry a UserData; arrays print as identity strings, not
	 * contents.
	 */
	public String ToString()	{
		return "[name=" + name + "], " +
			"[opacity=" + opacity + "], " +                        			
			"[renderOrder=" + renderOrder + "], " +
			"[scale=" + scale + "], " +
			"[aspectScale=" + aspectScale + "], " +
			"[angle=" + angle + "], " +
			"[body=" + ((UserData)body.getUserData()).name + "], " +
			"[center=" + center + "corners=" + corners + "], " +
			"[bitmap=" + bitmap + "], " +
			"[colorTint=" + colorTint + "], " +
			"[triangles=" + triangles + "uvs=" + uvs + "], " +
			"[vertices=" + vertices;  
			
	}
}
