package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games services' Games (not served, and Play Games isn't rebuilt). It
 * keeps the scores and achievements that a signed-in client gives it; the leaderboard and
 * achievement screens are intents with these actions. A client that isn't connected is refused,
 * as the service refuses it.
 */
public class Games {

	public static final String ACTION_LEADERBOARD = "com.google.android.gms.games.LEADERBOARD";
	public static final String ACTION_ALL_LEADERBOARDS = "com.google.android.gms.games.ALL_LEADERBOARDS";
	public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.ACHIEVEMENTS";

	public static final Object API = "Games.API";
	public static final Object SCOPE_GAMES = "Games.SCOPE_GAMES";

	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();

	public static void signOut(GoogleApiClient client) {
		connected(client);
		client.disconnect();
	}

	static void connected(GoogleApiClient client) {
		if (client == null || !client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static class Leaderboards {

		/** The scores submitted to each leaderboard, in order. */
		public final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			connected(client);
			if (!scores.containsKey(leaderboardId))
				scores.put(leaderboardId, new ArrayList<Long>());
			// Every score is kept, where the service keeps only each player's best.
			scores.get(leaderboardId).add(score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			connected(client);
			return new Intent(ACTION_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			connected(client);
			return new Intent(ACTION_ALL_LEADERBOARDS);
		}
	}

	public static class Achievements {

		public final Set<String> unlocked = new HashSet<String>();
		/** The steps given to each incremental achievement, added up. */
		public final Map<String, Integer> steps = new HashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient client, String achievementId) {
			connected(client);
			unlocked.add(achievementId);
		}

		public synchronized void increment(GoogleApiClient client, String achievementId, int numSteps) {
			connected(client);
			Integer before = steps.get(achievementId);
			// Steps add up with no cap, unlike the service, which stops at the achievement's
			// total.
			steps.put(achievementId, (before == null ? 0 : before) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			connected(client);
			return new Intent(ACTION_ACHIEVEMENTS);
		}
	}
}
