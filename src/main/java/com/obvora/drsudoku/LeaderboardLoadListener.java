/*
 * Receives a loaded page of leaderboard scores and copies each entry ranked 1 to 100 into the
 * shared Assets.gpLeaderboards table at slot rank - 1, then tells the GameActivity through
 * onLeaderboardLoaded. bConnecting is public state that onSuccess sets back to false as soon as
 * any result arrives, and scorebuffer holds the last buffer read.
 */
package com.obvora.drsudoku;

import com.obvora.drsudoku.leaderboard.LeaderboardEntry;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

public class LeaderboardLoadListener implements OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> {

    public LeaderboardScoreBuffer scorebuffer;
    public boolean bConnecting;
    private GameActivity activity = null;

    public LeaderboardLoadListener(GameActivity ac) {
        super();
        scorebuffer = null;
        activity = ac;
        bConnecting = false;
    }

    // Stores the loaded scores of ranks 1 to 100 into the shared leaderboard table.
    @Override
    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoreAnnotatedData) {
        // Cleared before the null checks, so even an empty result ends the connecting state.
        bConnecting = false;

        if (leaderboardScoreAnnotatedData == null)
            return;

        LeaderboardsClient.LeaderboardScores scores = leaderboardScoreAnnotatedData.get();

        if (scores == null)
            return;

        LeaderboardScoreBuffer leaderboardScores = scores.getScores();
        final int iLen = leaderboardScores.getCount();
        for (int i = 0; i < iLen; i++) {
            LeaderboardScore mScore = leaderboardScores.get(i);

            final int iRank = (int) (mScore.getRank());
            // Only ranks 1-100 map to table slots: rank 1 goes to index 0 and rank 100 to index
            // 99, while rank 0 or 101 is skipped.
            if (iRank <= 0 || iRank >= 101)
                continue;
            // Entries are created on first use and updated in place, so slots not covered by this
            // load keep their earlier data.
            if (Assets.gpLeaderboards[iRank - 1] == null)
                Assets.gpLeaderboards[iRank - 1] = new LeaderboardEntry();
            Assets.gpLeaderboards[iRank - 1].setData(mScore.getScoreHolderDisplayName(),
                    mScore.getScoreTag(),
                    mScore.getRawScore(),
                    iRank);
        }
        scorebuffer = leaderboardScores;
        leaderboardScores.release();
        // Reached only when scores were present, so a null result never notifies the activity.
        this.activity.onLeaderboardLoaded();
    }
}
