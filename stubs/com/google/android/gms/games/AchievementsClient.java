// Stand-in for Google Play Games' AchievementsClient: unlocked ids per player, kept in the process.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final String EXTRA_UNLOCKED = "unlocked";

	/**
	 * Shared by all clients in the process and never persisted, unlike the server-side record.
	 */
	private static final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();
	private final Player player;

	AchievementsClient(Player player) {
		this.player = player;
	}

	private Set<String> mine() {
		Set<String> ids = unlocked.get(player.getPlayerId());
		if (ids == null)
			unlocked.put(player.getPlayerId(), ids = new LinkedHashSet<String>());
		return ids;
	}

	public void unlock(String id) {
		mine().add(id);
	}

	public Task<Intent> getAchievementsIntent() {
		Intent intent = new Intent(ACTION_VIEW_ACHIEVEMENTS);
		intent.putExtra(EXTRA_UNLOCKED, mine().toArray(new String[0]));
		return Task.done(intent);
	}
}
