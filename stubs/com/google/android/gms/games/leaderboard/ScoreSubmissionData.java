// Stand-in for Google Play Games' ScoreSubmissionData (the result of a submission; carries nothing here).
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
