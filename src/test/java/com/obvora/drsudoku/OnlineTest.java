/*
 * Plays online matches through Host against Opponent objects, which send messages with send and
 * report received ones with got. The tests check modes, clocks, results, ratings and what the
 * games, leaderboard and database clients received. Each test signs in with its own account id.
 * setUp builds one difficulty-0 puzzle that Opponent.begin deals to the game, and tearDown
 * destroys the activity.
 */
package com.obvora.drsudoku;

import static com.obvora.drsudoku.GameScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Matches from the Play tab of a signed-in GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	Host host;
	GameScreen game;
	final GameBoard puzzle = new GameBoard();

	@Before
	public void setUp() {
		Host.reset();
		host = new Host().toMenu();
		game = host.game();
		// initBoard then createGame(0) builds the puzzle that every match in this class deals.
		puzzle.initBoard();
		puzzle.createGame(0);
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
	}

	void signIn(String id) {
		host.signIn(id, "Alice");
		host.press(PAD_TAB);
		assertTrue(GameActivity.bSignedIn);
	}

	Opponent match(int version) {
		final Opponent opp = new Opponent(0);
		host.press(PAD_ONLINE);
		host.frames(8);
		// Pressing Online sends "R 11". begin then answers with the given version and the shared
		// puzzle, and one frame starts the match.
		assertTrue(opp.got("R 11"));
		opp.begin(version, puzzle);
		host.frame();
		return opp;
	}

	/** Places the solution in every blank, stopping after `count` cells when count >= 0. */
	void solve(int count) {
		// A count of -1 never reaches 0, so solve(-1) fills every blank. Each cell is tapped, then
		// PAD_NUM plus the digit minus one is pressed.
		for (int i = 0; i < 81 && count != 0; i++)
			if (game.board.board[i / 9][i % 9].byNumber == 0) {
				host.tapCell(i % 9, i / 9);
				host.press(PAD_NUM + game.board.solution[i] - 1);
				count--;
			}
	}

	/** A rated quick match, solved first, with its result saved, submitted and backed up. */
	@Test
	public void quickMatchSolvedFirst() {
		signIn("alice-quick");
		final Opponent opp = match(11);
		assertEquals(2, game.g_iGameMode);
		for (int i = 0; i < 81; i++)
			assertEquals(puzzle.board[i / 9][i % 9].byNumber, game.board.board[i / 9][i % 9].byNumber);
		assertEquals("Bob Smith", game.board.opp.cName);
		// A rated match starts with 160 rating points held in iMinusRating: a win ends at 8000 +
		// 160 = 8160 and a loss at 8000 - 160 = 7840.
		assertEquals(160, GameActivity.mSaveGame.iMinusRating);
		final float time = game.board.me.fTimeLeft;
		host.frames(20);
		// Online, both clocks count down by one second per 20 frames.
		assertEquals(time - 1f, game.board.me.fTimeLeft, 0.01f);
		assertEquals(time - 1f, game.board.opp.fTimeLeft, 0.01f);

		// The opponent's score changes as soon as "U 4" is delivered, before any frame runs.
		opp.send("U 4");
		assertEquals(4, game.board.opp.iScore);
		opp.send("E 3");
		host.frame();
		// The opponent's "E 3" shows as value 2, and choosing PAD_EMO + 4 sends "E 5".
		assertTrue(game.emoticonOpp.bVisible);
		assertEquals(2, game.emoticonOpp.m_iValue);
		host.press(PAD_EMOTICON);
		host.press(PAD_EMO + 4);
		host.frames(8);
		assertTrue(opp.got("E 5"));

		// One right cell sends "U 1". Filling the rest sends "F" with the blank count, yet the
		// game stays in mode 2 until the opponent finishes too.
		solve(1);
		host.frames(2);
		assertTrue(opp.got("U 1"));
		solve(-1);
		host.frames(2);
		assertTrue(opp.got("F " + puzzle.byBlankCount));
		assertEquals(2, game.g_iGameMode);
		// The opponent finishing with fewer right cells, 3, gives mode 4 with result 1.
		opp.send("F 3");
		host.frames(10);

		assertEquals(4, game.g_iGameMode);
		assertEquals(1, game.iResult);
		final PlayerProfile p = GameActivity.mSaveGame;
		assertEquals(1, p.iWin);
		assertEquals(1, p.iStreak);
		assertEquals(1, p.iLastStats[9]);
		assertEquals("Bob Smith", p.notations[0].oppName);
		// 8160 is 8000 plus the 160 held at the start. The stake goes back to 0, and "I 8160 1 0
		// 0" goes to the opponent.
		assertEquals(8160, p.iGetRating());
		assertEquals(0, p.iMinusRating);
		assertEquals("Rating +16", game.board.me.strRatingAcquired);
		assertTrue(opp.got("I 8160 1 0 0"));

		final GoogleSignInAccount account = new GoogleSignInAccount("alice-quick", "Alice");
		// These clients and the database document answer through listeners, so the assertions
		// inside them run during the Host.idle(100) at the end.
		Games.getAchievementsClient(host.activity, account).getAchievementsIntent().addOnSuccessListener(intent ->
				assertEquals(Arrays.asList(host.activity.getString(R.string.achievement_first_online_match),
						host.activity.getString(R.string.achievement_first_win)),
						Arrays.asList(intent.getStringArrayExtra(AchievementsClient.EXTRA_UNLOCKED))));
		Games.getLeaderboardsClient(host.activity, account).loadCurrentPlayerLeaderboardScore(
				host.activity.getString(R.string.leaderboard), 2, 0).addOnSuccessListener(score -> {
					assertEquals(8160, score.get().getRawScore());
					assertEquals("1-0-0-" + game.board.me.iCountry, score.get().getScoreTag());
				});
		FirebaseFirestore.getInstance().collection("Users").document("alice-quick").get().addOnSuccessListener((DocumentSnapshot d) ->
				assertEquals(1, new PlayerProfile(d.getString("savedgame")).iWin));
		// Idling lets the listeners above run before the test ends.
		Host.idle(100);
	}

	/** Two GameActivity instances meet through the database; the creator deals one puzzle to both. */
	@Test
	public void twoActivitiesMeet() {
		signIn("alice-two");
		host.press(PAD_ONLINE);
		host.frames(8);
		assertTrue(game.g_bAutoMatching);
		// A second Host in the same process shares GameActivity's statics, so after its frames it
		// is already signed in.
		final Host other = new Host().toMenu();
		other.frames(30);
		assertTrue(GameActivity.bSignedIn);
		other.press(PAD_ONLINE);
		// Frames alternate so both activities advance together.
		for (int i = 0; i < 10; i++) {
			other.frame();
			host.frame();
		}
		assertEquals(2, game.g_iGameMode);
		assertEquals(2, other.game().g_iGameMode);
		// Both sides hold the same numbers and solution, with 66 givens and therefore 15 blanks.
		assertArrayEquals(game.onlineNumbers, other.game().onlineNumbers);
		assertArrayEquals(game.board.solution, other.game().board.solution);
		assertEquals(81 - 66, game.board.byBlankCount);
		// Destroying the other activity ends the match: four frames later the remaining player is
		// in mode 4 with result 1.
		other.controller.pause().stop().destroy();
		host.frames(4);
		assertEquals(4, game.g_iGameMode);
		assertEquals(1, game.iResult);
	}

	/**
	 * A search that finds nobody ends after 30 s. A match runs until its clock runs out; then the
	 * scores are compared and fewer right cells lose. Rematch starts the next game.
	 */
	@Test
	public void timeUpThenRematch() {
		signIn("alice-time");
		host.press(PAD_ONLINE);
		// 500 frames is 25 s, still under the 30 s search limit. 200 more make 35 s, past it, so
		// the search ends in mode 5.
		host.frames(500);
		assertTrue(game.g_bAutoMatching);
		host.frames(200);
		assertFalse(game.g_bAutoMatching);
		assertEquals(5, game.g_iGameMode);
		final Opponent opp = match(11);
		solve(2);
		// the clock runs down through frames, the opponent pinging as it plays
		for (int i = 0; i < 80 && game.g_iGameMode == 2 && !opp.got("F"); i++) {
			opp.send("G " + game.board.me.fTimeLeft);
			host.frames(80);
		}
		assertEquals(2, game.g_iGameMode);
		// At time up the game sends "F 2" for its two right cells. The opponent's 5 is higher, so
		// result 3 is a loss and the rating drops by 160.
		assertTrue(opp.got("F 2"));
		opp.send("F 5");
		host.frames(2);
		assertEquals(3, game.iResult);
		assertEquals(1, GameActivity.mSaveGame.iLose);
		assertEquals(-1, GameActivity.mSaveGame.iStreak);
		assertEquals(7840, GameActivity.mSaveGame.iGetRating());

		host.press(PAD_REMATCH);
		host.frames(8);
		// Rematch sends "A" and waits in gameState 7. The opponent's "A" and a new deal then start
		// a match with a full 300 s clock.
		assertTrue(opp.got("A"));
		assertEquals(7, game.gameState);
		opp.send("A");
		opp.begin(11, puzzle);
		host.frame();
		assertEquals(2, game.g_iGameMode);
		assertEquals(300f, game.board.me.fTimeLeft, 1f);
	}

	/** Give up loses and tells the opponent; an opponent who leaves loses. */
	@Test
	public void giveUpAndOpponentLeaving() {
		signIn("alice-leave");
		Opponent opp = match(11);
		host.press(PAD_MENU);
		host.press(PAD_EXIT);
		host.frames(8);
		// Exit from the in-game menu sends "O" with GAMEOVER_GIVEUP and records a loss with result
		// 3. Exit on the result screen then returns to mode 5.
		assertTrue(opp.got("O " + GAMEOVER_GIVEUP));
		assertEquals(4, game.g_iGameMode);
		assertEquals(3, game.iResult);
		assertEquals(1, GameActivity.mSaveGame.iLose);
		host.press(PAD_EXIT);
		host.frames(8);
		assertEquals(5, game.g_iGameMode);

		opp = match(11);
		assertEquals(2, game.g_iGameMode);
		// An opponent who leaves ends the match on the next frame as a win.
		opp.leave();
		host.frame();
		assertEquals(4, game.g_iGameMode);
		assertEquals(1, game.iResult);
		assertEquals(1, GameActivity.mSaveGame.iWin);
		assertEquals(1, GameActivity.mSaveGame.iStreak);
	}

	EditText channelDialog() {
		host.press(PAD_CHANNEL);
		host.frames(8);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The channel dialog's own view is the EditText the test types into.
		return (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
	}

	/** A friendly match on a channel is unrated; input outside 100..999 is refused. */
	@Test
	public void friendlyChannelMatch() {
		signIn("alice-friend");
		EditText input = channelDialog();
		// "12" is below 100, so a toast refuses it and no search starts.
		input.setText("12");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertEquals(host.activity.getString(R.string.PleaseInputNumberBetween), ShadowToast.getTextOfLatestToast());
		assertFalse(game.g_bAutoMatching);

		final Opponent other = new Opponent(0);
		final Opponent opp = new Opponent(345);
		input = channelDialog();
		input.setText("345");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		host.frames(8);
		assertTrue(game.g_bAutoMatching);
		assertTrue(opp.got("R 11"));
		// The opponent built with 345 gets the request and the one built with 0 gets nothing, so a
		// channel search reaches only its own channel.
		assertTrue(other.received.isEmpty());
		opp.begin(11, puzzle);
		host.frame();
		assertEquals(2, game.g_iGameMode);
		// A friendly match puts no rating at stake: winning leaves iWin at 0 and the rating at
		// 8000, and stores no notation.
		assertEquals(0, GameActivity.mSaveGame.iMinusRating);
		solve(-1);
		opp.send("F 0");
		host.frames(4);
		assertEquals(4, game.g_iGameMode);
		assertEquals(1, game.iResult);
		assertEquals(0, GameActivity.mSaveGame.iWin);
		assertEquals(8000, GameActivity.mSaveGame.iGetRating());
		assertEquals(null, GameActivity.mSaveGame.notations[0]);
	}

	/** An opponent on an older version cancels a friendly match. */
	@Test
	public void oldVersionCancelsFriendlyMatch() {
		signIn("alice-old");
		final Opponent opp = new Opponent(777);
		final EditText input = channelDialog();
		input.setText("777");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		host.frames(8);
		// "R 10" is a lower version than the game's 11, so the search stops and shows the
		// old-version toast.
		opp.send("R 10");
		host.frame();
		assertFalse(game.g_bAutoMatching);
		assertEquals(host.activity.getString(R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion), ShadowToast.getTextOfLatestToast());
	}
}
