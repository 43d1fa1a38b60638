// Stand-in for Google Play Games' LeaderboardScoreBuffer: one page of scores and where it lies.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
	private final String leaderboardId;
	private final int start;
	private final List<LeaderboardScore> scores;

	public LeaderboardScoreBuffer(String leaderboardId, int start, List<LeaderboardScore> scores) {
		this.leaderboardId = leaderboardId;
		this.start = start;
		this.scores = scores;
	}

	public int getCount() {
		return scores.size();
	}

	public LeaderboardScore get(int i) {
		return scores.get(i);
	}

	/** Nothing to free; the page and its position stay known. */
	public void release() {
	}

	public String getLeaderboardId() {
		return leaderboardId;
	}

	/** Position (0-based) just after this page's last entry. */
	public int getEnd() {
		// Exists only in this stub; loadMoreScores starts the next page here.
		return start + scores.size();
	}
}
