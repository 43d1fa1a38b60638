// Stand-in for Google Play Games' LeaderboardsClient: in-process leaderboards, acting as one player.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
	/** Per leaderboard id: each player's best score (rank 0), by player id. */
	private static final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<String, Map<String, LeaderboardScore>>();
	private final Player player;

	public static class LeaderboardScores {
		private final LeaderboardScoreBuffer scores;

		LeaderboardScores(LeaderboardScoreBuffer scores) {
			this.scores = scores;
		}

		public LeaderboardScoreBuffer getScores() {
			return scores;
		}
	}

	LeaderboardsClient(Player player) {
		this.player = player;
	}

	public void submitScore(String leaderboardId, long score, String scoreTag) {
		Map<String, LeaderboardScore> board = boards.get(leaderboardId);
		if (board == null)
			boards.put(leaderboardId, board = new LinkedHashMap<String, LeaderboardScore>());
		LeaderboardScore old = board.get(player.getPlayerId());
		// Higher always wins here, whatever order the leaderboard is set to; an equal score keeps
		// the old tag.
		if (old == null || score > old.getRawScore())
			board.put(player.getPlayerId(), new LeaderboardScore(0, player, score, scoreTag));
	}

	public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score, String scoreTag) {
		submitScore(leaderboardId, score, scoreTag);
		return Task.done(new ScoreSubmissionData());
	}

	/** All scores of the leaderboard, high to low, ranked 1.. in that order. */
	private static List<LeaderboardScore> ranked(String leaderboardId) {
		Map<String, LeaderboardScore> board = boards.get(leaderboardId);
		List<LeaderboardScore> list = new ArrayList<LeaderboardScore>();
		if (board != null)
			list.addAll(board.values());
		list.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		for (int i = 0; i < list.size(); i++) {
			LeaderboardScore s = list.get(i);
			list.set(i, new LeaderboardScore(i + 1, s.getScoreHolder(), s.getRawScore(), s.getScoreTag()));
		}
		return list;
	}

	private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int from, int maxResults) {
		List<LeaderboardScore> all = ranked(leaderboardId);
		int to = Math.min(all.size(), from + maxResults);
		from = Math.min(from, to);
		LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(leaderboardId, from, new ArrayList<LeaderboardScore>(all.subList(from, to)));
		return Task.done(new AnnotatedData<LeaderboardScores>(new LeaderboardScores(buffer)));
	}

	/**
	 * Time span and collection are ignored: there is only one all-time public list per id.
	 */
	public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
		return page(leaderboardId, 0, maxResults);
	}

	public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
		return page(leaderboardId, 0, maxResults);
	}

	/**
	 * Always pages forward from the buffer's end, and pageDirection is ignored; e.g. a first page
	 * of 25 from 0 makes the next one start at 25.
	 */
	public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		return page(buffer.getLeaderboardId(), buffer.getEnd(), maxResults);
	}

	public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
		for (LeaderboardScore s : ranked(leaderboardId))
			if (s.getScoreHolder().getPlayerId().equals(player.getPlayerId()))
				return Task.done(new AnnotatedData<LeaderboardScore>(s));
		return Task.done(new AnnotatedData<LeaderboardScore>(null));
	}
}
