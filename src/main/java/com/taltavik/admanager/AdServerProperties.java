package com.taltavik.admanager;

/**
 * One ad network in a spot's order: its name in AdManager's bindings, and how long its download
 * may take.
 */
class AdServerProperties
{
	/**
	 * The network's name as the ad bindings know it; it is also the prefix of its id keys, as in
	 * "admob_start".
	 */
	String name;
	int timeoutSecs;

	AdServerProperties(String name, int timeoutSecs)
	{
		this.name = name;
		this.timeoutSecs = timeoutSecs;
	}
}
