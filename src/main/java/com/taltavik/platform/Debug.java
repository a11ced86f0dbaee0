/*
 * Filters console logging by bit flags: each category is a distinct power of two, so currentFilter
 * can enable any mix and print tests it with a bitwise AND. Until initStatics enables every
 * category, currentFilter is 0 and filtered prints output nothing.
 */
package com.taltavik.platform;

/*
 * Debug class handles the debug messages based on some type of filter
 * You can use the 4 user filters to write out debug (useful when debugging say files)
 */
public class Debug
{
	public static final short NONE = 0;
	public static final short INFO = 1;
	public static final short WARNING = 2;
	public static final short ERROR = 4;
	
	public static final short USER_A = 8;
	public static final short USER_B = 16;
	public static final short USER_C = 32;
	public static final short USER_D = 64;
	
	public static final short AD_MANAGER = 128;
	
	public static short currentFilter;
	
	public static void initStatics()
	{
		currentFilter = INFO | WARNING | ERROR | USER_A | USER_B | USER_C | USER_D | AD_MANAGER;
	}
	
	/**
	 * A combined filter such as INFO|WARNING (3) prints if any of its bits is enabled, but
	 * getFilterString has no case for 3, so the prefix comes out as "null".
	 */
	public static void print(String message, short filter)
	{
		if((currentFilter & filter) != 0)
		{
			System.out.println(getFilterString(filter) + message);
		}
	}
	/**
	 * Ignores currentFilter and prints unconditionally.
	 */
	public static void print(String message)
	{
		System.out.println(message);
	}
	private static String getFilterString(short filter)
	{
		switch (filter) 
		{
		case INFO:
			return "[INFO] ";
		
		case WARNING:
			return "[WARNING] ";
		
		case ERROR:
			return "[ERROR] ";

		case USER_A:
			return "[USER_A] ";

		case USER_B:
			return "[USER_B] ";

		case USER_C:
			return "[USER_C] ";

		case USER_D:
			return "[USER_D] ";
			
		case AD_MANAGER:
			return "[AD_MANAGER] ";

		default:
			break;
		}
		return null;
	}
	
	public static void print(int message, short filter)
	{
		print(message+"", filter);
	}
	public static void print(float message, short filter)
	{
		print(message+"", filter);
	}
	public static void print(double message, short filter)
	{
		print(message+"", filter);
	}
	public static void print(Object message, short filter)
	{
		print(message+"", filter);
	}
	/**
	 * Header lines are filtered as ERROR, but the stack trace always goes to standard error
	 * through printStackTrace.
	 */
	public static void printException(String tag, Throwable ex)
	{
		Debug.print("=========================Exception==============================" ,Debug.ERROR);
		Debug.print("TAG:\t"+tag ,Debug.ERROR);
		Debug.print("EXCEPTION:\t"+ex ,Debug.ERROR);
		Debug.print("STACK_TRACE:\t" ,Debug.ERROR);
		ex.printStackTrace();
		Debug.print("====================================================================" ,Debug.ERROR);
	}
}
