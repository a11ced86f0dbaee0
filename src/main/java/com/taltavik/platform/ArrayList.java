package com.taltavik.platform;

import java.util.Vector;

/*
 * Class to generically handle a variable sized list, backed by a Vector, with similar functionalities
 */
public class ArrayList 
{
	/**
	 * Every method delegates to this Vector, so index checks and exceptions are the Vector's own.
	 */
	private Vector vector;
	public ArrayList()
	{
		vector = new Vector();
	}
	public ArrayList(int size)
	{
		vector = new Vector(size);
	}
	// Add Elements in list
	public void addElement(Object object)
	{
		vector.addElement(object);
	}
	// Return the elements in the Array with the specified Index
	public Object elementAt(int index)
	{
		return vector.elementAt(index);
	}
	// Set the Element in the Array with the specified Index
	public void setElementAt(int index, Object obj)
	{
		// The index comes first here, while Vector.setElementAt takes the object first; keep this
		// swap when editing callers.
		vector.setElementAt(obj, index);
	}
	// Remove Elements from list
	public void removeElement(Object object)
	{
		vector.removeElement(object);
	}
	// Remove Elements from list having specified index
	public void removeElementAt(int index)
	{
		vector.removeElementAt(index);	
	}
	// Removes all the elements from this vector
	public void removeAllElements()
	{
		vector.removeAllElements();
	}
	public int size()
	{
		return vector.size();
	}
}
