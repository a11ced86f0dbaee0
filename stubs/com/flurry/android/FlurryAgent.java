package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Flurry Analytics' FlurryAgent, whose SDK can't be had here. It keeps the sessions
 * and events that it is given, in order, in log, and prints each one.
 */
public final class FlurryAgent {

	public static final List<String> log = new ArrayList<String>();

	/** Flurry's own logging; the stand-in's printing of what it keeps stays on. */
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
		keep("init " + apiKey);
	}

	public static void onStartSession(Context context) {
		keep("session started");
	}

	public static void onEndSession(Context context) {
		keep("session ended");
	}

	/** The parameters are copied: the caller may reuse its map. */
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		keep("event " + eventId + " " + new TreeMap<String, String>(parameters) + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventId) {
		keep("event ended " + eventId);
	}

	private static synchronized void keep(String entry) {
		log.add(entry);
		System.out.println("FlurryAgent: " + entry);
	}
}
