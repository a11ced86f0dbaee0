/*
 * Wraps a Hashtable, logging a warning when put overwrites a key and returning keys or values as
 * array snapshots. Hashtable rejects null keys and values with NullPointerException. The snapshots
 * follow Hashtable enumeration order and are detached copies, so callers can remove entries while
 * looping over them.
 */
package com.taltavik.platform;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * This class is a generic key-object dictionary class.
 */
public class DictionaryKeyValue {
	public Hashtable hashtable = new Hashtable();

	public Object get(Object key ){
		return hashtable.get(key);
	}
	public void put(Object key, Object value){
		// Check if this key exists already
		if (hashtable.containsKey(key) == true) {
			// The old value is still replaced; the warning is the only notice.
			Debug.print("DictionaryKeyValue: key (" + key + ") exists already, replacing", Debug.WARNING);
		}
		
		hashtable.put(key, value);
	}
	
	
	public Object remove(Object key ){
		return hashtable.remove(key);
	} 
	public boolean containsKey(Object key ){
		return hashtable.containsKey(key);
	}
	public Object[] getAllValues(){
		
		Enumeration en = hashtable.elements();
		
		Object[] temp = new Object[hashtable.size()]; 
		int i=0;
	    while(en.hasMoreElements()) 
	    {
	       temp[i++]= en.nextElement();
	    }
		return temp;
	}
	public Object[] getAllKeys(){
		Enumeration en = hashtable.keys();
		Object[] temp = new Object[hashtable.size()]; 
		int i=0;
	    while(en.hasMoreElements()) 
	    {
	       temp[i++]= en.nextElement();
	    }
	    
		return temp;
	}
	public void clear(){
		hashtable.clear();
	}
	
}
