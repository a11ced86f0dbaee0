/*
 * Static helpers for the game: growing arrays, whole-degree trigonometry from lookup tables,
 * inverse trigonometry by nearest-entry binary search, polygon and rotation geometry, string
 * splitting, vector arithmetic, Spine bounding-box hit tests, and ordering polygon points from an
 * edge list. The tables built once in the static initializer back getSin, getCos, getTan and the
 * inverse lookups, so every angle resolves to whole degrees. Other quadrants are reduced to 0..90
 * by wrapAngle and the identities in getSin and getCos.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SkeletonAnimation;
import com.taltavik.platform.SpriteFrame;

public class Utility
{

	/**
	 * 91 entries cover 0 through 90 degrees inclusive, one per whole degree.
	 */
	static float sinTable[] = new float[91];
	static float cosTable[] = new float[91];
	static float tanTable[] = new float[91];

	static
	{
		for(int i = 0; i <= 90; i++)
		{
			sinTable[i] = (float) Math.sin((i * Math.PI / 180));
			cosTable[i] = (float) Math.cos((i * Math.PI / 180));
			tanTable[i] = (float) Math.tan((i * Math.PI / 180));
		}
	}

	/**
	 * The result is longer by expandby, with the old references copied in and the new slots null;
	 * for two-level arrays only the outer array is new and the rows are shared.
	 */
	public static Bitmap[][] stretchArray(Bitmap[][] source, int expandby)
	{

		Bitmap[][] copy = new Bitmap[source.length + expandby][];
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public static Point[] stretchArray(Point[] source, int expandby)
	{

		Point[] copy = new Point[source.length + expandby];
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public static int[][] stretchArray(int[][] source, int expandby)
	{

		int[][] copy = new int[source.length + expandby][];
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public static int[] stretchArray(int[] source, int expandby)
	{

		int[] copy = new int[source.length + expandby];
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public static boolean[] stretchArray(boolean[] source, int expandby){

		boolean[] obCopy = new boolean[source.length + expandby];
		System.arraycopy(source, 0, obCopy, 0, source.length);
		return obCopy;
	}

	public static SpriteFrame[][] stretchArray(SpriteFrame[][] source, int expandby)
	{

		SpriteFrame[][] copy = new SpriteFrame[source.length + expandby][];
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public static boolean isElementInArray(int array[],int element)
	{
		for (int i = 0; i < array.length; i++) 
		{
			if(array[i]==element)
				return true;
		}
		return false;
	}

	/**
	 * Example: 2.3 becomes 3 and 2.0 stays 2; for negatives the cast truncates toward zero, so
	 * -2.5 becomes -2.
	 */
	public static int roundUp(float f)
	{
		int i = (int) f;				
		if (f > i)			
			++i;		
		
		return i;
	}

	public static float lerp(float p0, float p1, float per)
	{
		return ((p1 - p0) * per + p0);
	}

	public static Bitmap[] getArray(Bitmap bitmap)
	{
		Bitmap bmp[] = {bitmap};
		return bmp;
	}



	/**
	 * Fractions are dropped by the int cast; above 90 degrees it uses sin(a) = cos(a-90), e.g. 200
	 * goes to getCos(110), then to -getSin(20).
	 */
	public static float getSin(float angle)
	{
		
		angle = Utility.wrapAngle(angle);
		if(angle > 90)
			return getCos(angle - 90);
		return sinTable[(int) (angle)];
	}
	
	/**
	 * Above 90 degrees it uses cos(a) = -sin(a-90), recursing with getSin until the angle is
	 * within the table.
	 */
	public static float getCos(float angle)
	{
		angle = Utility.wrapAngle(angle);
		if(angle > 90)
			return -getSin(angle - 90);
		return cosTable[(int) (angle)];
	}
	
	public static float getTan(float angle)
	{
		return getSin(angle) / getCos(angle);
	}

	public static int getInverseSin(float val)
	{
		// The table holds 0..90 only, so a negative value uses asin(-v) = -asin(v).
		return val < 0 ? -binarySearchClosestValue(sinTable , -val) : binarySearchClosestValue(sinTable , val);
	}

	/**
	 * Uses acos(v) = 90 - asin(v), so a negative value gives more than 90.
	 */
	public static int getInverseCos(float val)
	{
		return 90 - getInverseSin(val);
	}

	public static int getInverseTan(float val)
	{
		return val < 0 ? -binarySearchClosestValue(tanTable , -val) : binarySearchClosestValue(tanTable , val);
	}

	// Returns the index of the table entry closest to X, or -1 if none is found
	private static int binarySearchClosestValue(float[] A, float X)
	{
		int N = A.length;
		int l = 0, h = N - 1;
		while (l <= h)
		{
			int mid = (l + h) / 2;
			if (X == A[mid])
				return mid;

			else if (X > A[mid])
			{
				// X lies between two neighbours: pick the closer one
				if (X < A[mid + 1])
				{
					return (A[mid + 1] - X < X - A[mid]) ? mid + 1 : mid;
				}
				// If X is greater, ignore left half
				l = mid + 1;
			}

			// If X is smaller, ignore right half
			else if(X < A[mid]){

				if(X > A[mid-1]){
					return (X - A[mid-1] < A[mid] - X) ? mid-1 : mid; 
				}
				h = mid - 1;
			}
		}
		return -1;
	}

	/**
	 * Multiplies before dividing so integer division does not lose the fraction early: percent(50,
	 * 30) = 1500 / 100 = 15; results are truncated.
	 */
	public static int percent(int x, int percent)
	{
		return x * percent / 100;
	}
	
	/**
	 * Example: 725 becomes 5, -30 becomes 330, and -360 first becomes 360 and is then set to 0, so
	 * the result lies in [0, 360).
	 */
	public static float wrapAngle(float angle) 
	{
        if (angle >= 360) 
        {
            angle -= (int) (angle / 360) * 360;
        }
        if (angle < 0) 
        {
            angle += (int) ((-angle / 360) + 1) * 360;
            if (angle == 360) 
            {
                angle = 0;
            }
        }
        return angle;
    }
	
	/**
	 * The point is inside only if the cross product of every edge with the vector to the point is
	 * positive, meaning it is on the same side of every edge; this depends on the vertices'
	 * winding order, and a point on an edge counts as outside.
	 */
	public static boolean isPointInsidePolygon(Point point, Point[] vertices)
    {
    	int count = 0;
    	for (int i = 0,j = vertices.length - 1; i < vertices.length ; j = i, i++)
    	{
    		if ((vertices[i].X - vertices[j].X) * (point.Y - vertices[j].Y) - (vertices[i].Y - vertices[j].Y) * (point.X - vertices[j].X) > 0)
    		{
    			count++;
    		}
    	}
    	if(count == vertices.length)
    		return true;
    	else
    		return false;
    }
	
	/**
	 * Rotates (x, y) about (x1, y1) by angle degrees using the table sine and cosine;
	 * getRotatedPointY gives the matching Y.
	 */
	public static float getRotatedPointX(float x1, float y1, float x, float y, float angle)
	{
		return (x - x1) * getCos(angle) + x1 + (y - y1) * getSin(angle);
	}
	
	public static float getRotatedPointY(float x1, float y1, float x, float y, float angle)
	{
		return y1 - (x - x1) * getSin(angle) + (y - y1) * getCos(angle);
	}

	/**
	 * The offsets from the pivot are scaled before they are rotated.
	 */
	public static float getRotatedScaledPointX(float x1, float y1, float x, float y, float angle, float scaleX, float scaleY)
	{
		return (x - x1) * scaleX * getCos(angle) + x1 + (y - y1) * scaleY * getSin(angle);
	}

	public static float getRotatedScaledPointY(float x1, float y1, float x, float y, float angle, float scaleX, float scaleY)
	{
		return y1 -  (x - x1) * scaleX * getSin(angle) + (y - y1) * scaleY * getCos(angle);
	}

    /**
     * Gives the direction from p2 to p1 in whole degrees, 0..359, measured from positive X toward
     * positive Y.
     */
    public static double getAngleOfLineWithHorizontal(Point p1, Point p2){
        Point p3 = new Point(p1.X - p2.X ,  p1.Y - p2.Y);

        float normalizeVal = 1.0F / (float) Math.sqrt(p3.X * p3.X + p3.Y * p3.Y);

        p3.X = p3.X * normalizeVal;
        p3.Y = p3.Y * normalizeVal;

        int angle = 0;

        // Returns before the Y/X division below can divide by zero: 90 for a positive Y, 270 for
        // a negative one.
        if(p3.X == 0)
            return p3.Y > 0 ? 90 : 270;

        // The tangent lookup on the absolute slope gives a reference angle of 0..90, which the
        // quadrant checks below map onto the full circle.
        angle = getInverseTan( Math.abs((p3.Y/p3.X)) );

        if(p3.X < 0 && p3.Y >= 0){
            //Second Quadrant
            angle = 180 - angle;
        }else if(p3.X < 0 && p3.Y < 0){
            //Third Quadrant
            angle += 180;
        }else if(p3.X > 0 && p3.Y < 0){
            //Fourth Quadrant
            angle = 360 - angle;
        }
        return angle;
    }

	/**
	 * The token is matched literally, not as a regex, and empty pieces are kept: split("a,,b",
	 * ",") gives "a", "", "b".
	 */
	public static String[] split(String text, String token)
	{
		ArrayList list = new ArrayList();
		int index = -1;
		while ((index = text.indexOf(token)) != -1)
		{
			String sub = text.substring(0, index);
			list.addElement(sub);
			text = text.substring(token.length() + index);
		}
		list.addElement(text);
		String[] strArr = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			strArr[i] = (String) list.elementAt(i);
		}
		return strArr;
	}

	/**
	 * A string that is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	public static int[] parseInt(String[] str){
		int[] value = new int[str.length];
		for (int i = 0; i < value.length; i++) {
			value[i] = Integer.parseInt(str[i]);
		}
		return value;
	}

	/**
	 * These vector helpers return new Vector2 objects and leave their inputs unchanged.
	 */
	public static Vector2 add(Vector2 a, Vector2 b) {
		return new Vector2(a.x + b.x, a.y + b.y);
	}

	public static Vector2 sub(Vector2 a, Vector2 b) {
		return new Vector2(a.x - b.x, a.y - b.y);
	}

	public static Vector2 mul(Vector2 a, float b) {
		return new Vector2(a.x * b, a.y * b);
	}

	//returns null if there is no collision
	public static String getCollidedBoundingBox(float x, float y, SkeletonAnimation skeletonAnimation){

		if(skeletonAnimation.bounds.aabbContainsPoint(x, y))
		{
			BoundingBoxAttachment boundingBoxAttachment = skeletonAnimation.bounds.containsPoint(x, y);
			if(boundingBoxAttachment != null)
				return boundingBoxAttachment.getName();
		}
		return null;
	}

	/**
	 * Moves value by change toward target and clamps at target: approach(5, 8, 2) gives 7, then 8
	 * rather than 9.
	 */
	public static float approach(float value, float target, float change)
	{
		if(value != target)
		{
			int dir = 1;
			if(target < value)
				dir = -1;
			value += dir * change;
			if((dir == 1 && value >= target) || (dir == -1 && value <= target))
				value = target;
		}
		return value;
	}

	/**
	 * Edges are index pairs stored in Vector2 x/y. The walk starts at an open end from
	 * getInitialEdge and follows unused edges, marking each one used by setting x to -99. Example:
	 * edges (0,1), (1,2), (2,3) give points 0, 1, 2, 3; the walk stops when no edge is left, so
	 * any unfilled slots stay null.
	 */
	public static Vector2[] arrangeInOrder(Vector2[] points, Vector2[] edges)
	{
		Vector2[] copy = new Vector2[points.length];
		
		Vector2[] edgesCopy = new Vector2[edges.length];
		System.arraycopy(edges, 0, edgesCopy, 0, edges.length);
		
		int next = Utility.getInitialEdge(edgesCopy);
		for(int i = 0; i < points.length; i++)
		{
			copy[i] = points[next];
			Vector2 temp = Utility.getMatchingEdge(edgesCopy,next); 
			if(temp == null)
				break;
			
			if(temp.x == next)
				next = (int) temp.y;
			else
				next = (int) temp.x;
			// mark the edge as used
			temp.x = -99;
			
		}
		return copy;
	}

	/**
	 * Returns the first edge touching the index that is not yet marked with -99.
	 */
	public static Vector2 getMatchingEdge(Vector2[] edges, int value)
	{
		for(int i = 0; i < edges.length; i++)
		{
			if((edges[i].x == value || edges[i].y == value) && edges[i].x != -99)
				return edges[i];
		}
		return null;
	}
	
	/**
	 * Returns the lowest index that appears in exactly one edge, which is an end of an open chain,
	 * trying 0 up to edges.length-1; if none qualifies, as with a closed loop, it returns 0.
	 */
	public static int getInitialEdge(Vector2[] edges) 
	{
		int value = 0;
		do
		{
			int count = 0;
			int i = 0;
			for(i = 0; i < edges.length; i++)
			{
				if(edges[i].x == value || edges[i].y == value)
					if(++count > 1)
						break;
			}
			if(count == 1)
				return value;
			value++;
		} while(value < edges.length);
		return 0;
	}
}
