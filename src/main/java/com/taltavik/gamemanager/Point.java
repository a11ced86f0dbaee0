/*
 * Mutable coordinate with public X, Y and Z; the two-argument constructor sets Z to 0, and
 * getNative2D and getNative3D build new libGDX vectors from the fields.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Point
{
	/**
	 * A single shared instance whose fields are public, so writing to them changes Zero
	 * everywhere.
	 */
	public static final Point Zero = new Point(0, 0, 0);
	public float X;
	public float Y;
	public float Z;

	public Point()
	{
		this.X = 0;
		this.Y = 0;
		this.Z = 0;
	}

	public Point(float x, float y, float z)
	{
		X = x;
		Y = y;
		Z = z;
	}

	public Point(float x, float y)
	{
		X = x;
		Y = y;
		Z = 0;
	}

	public void setZero()
	{
		X = 0;
		Y = 0;
		Z = 0;
	}

	public boolean isZero()
	{
		return X == 0 && Y == 0 && Z == 0;
	}

	public Vector2 getNative2D()
	{
		return new Vector2(X, Y);
	}

	public Vector3 getNative3D()
	{
		return new Vector3(X, Y, Z);
	}

	public String toString()
	{
		return "(" + X + ", " + Y + ", " + Z + ")";
	}
}
