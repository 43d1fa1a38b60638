// Stand-in for Google Play Games' LeaderboardScore: one player's ranked score.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * A plain value class with a public constructor, unlike the library's interface.
 */
public class LeaderboardScore {
	private final long rank;
	private final Player holder;
	private final long rawScore;
	private final String scoreTag;

	public LeaderboardScore(long rank, Player holder, long rawScore, String scoreTag) {
		this.rank = rank;
		this.holder = holder;
		this.rawScore = rawScore;
		this.scoreTag = scoreTag;
	}

	public long getRank() {
		return rank;
	}

	public Player getScoreHolder() {
		return holder;
	}

	public String getScoreHolderDisplayName() {
		return holder.getDisplayName();
	}

	public long getRawScore() {
		return rawScore;
	}

	public String getScoreTag() {
		return scoreTag;
	}
}
