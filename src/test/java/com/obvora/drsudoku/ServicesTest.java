/*
 * Drives the menu services end to end. Each test builds a Host at the main menu and steers the
 * GameScreen with pad presses, frames and touches. It then checks Assets, GameActivity statics,
 * started intents, the latest AlertDialog, Firestore and the activity's preferences. The helpers
 * submit scores as chosen accounts, store a cloud profile, restart the activity, open the reset
 * dialog and read the interstitial timestamp.
 */
package com.obvora.drsudoku;

import static com.obvora.drsudoku.GameScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Leaderboard, records, achievements, sign-in, cloud save, reset, rate, more apps and ads, from GameActivity's start behind the package check. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	Host host;
	GameScreen game;

	@Before
	public void setUp() {
		Host.reset();
		host = new Host().toMenu();
		game = host.game();
	}

	@After
	public void tearDown() {
		// Pauses, stops and destroys the activity through its controller, so each test ends the
		// activity it started.
		host.controller.pause().stop().destroy();
	}

	/**
	 * Each call acts as its own account, which lets one test fill the board with many players.
	 */
	LeaderboardsClient leaderboard(String id, String name) {
		return Games.getLeaderboardsClient(host.activity, new GoogleSignInAccount(id, name));
	}

	/**
	 * Writes the profile's toString form as field savedgame of Users/id; cloudSave shows that
	 * sign-in reads this field.
	 */
	void storeCloudProfile(String id, int iWin, int iReset) {
		final PlayerProfile p = new PlayerProfile("");
		p.iWin = iWin;
		p.iReset = iReset;
		p.myID = id;
		FirebaseFirestore.getInstance().collection("Users").document(id).set(Collections.singletonMap("savedgame", (Object) p.toString()));
	}

	/**
	 * Same teardown as after each test, then a fresh activity at the menu and 2000 of idle time
	 * before the caller's checks.
	 */
	void restart() {
		host.controller.pause().stop().destroy();
		host = new Host().toMenu();
		game = host.game();
		Host.idle(2000);
	}

	/** Top scores listed, more loaded at the end of the list, own rank with its animation. */
	@Test
	public void leaderboard() {
		final String id = host.activity.getString(R.string.leaderboard);
		// P1 to P12 score 20100 to 21200 in steps of 100, each tagged i-1-0-i, so P12 ranks first
		// with 21200.
		for (int i = 1; i <= 12; i++)
			leaderboard("lb-player-" + i, "P" + i).submitScore(id, 20000 + i * 100, i + "-1-0-" + i);
		// Dave's 20050 is below all twelve scores, which puts him 13th.
		leaderboard("lb-dave", "Dave").submitScore(id, 20050, "0-0-0-3");
		host.signIn("lb-dave", "Dave");
		assertEquals(13, Assets.gpMyRank.rank);
		host.press(PAD_TAB + 1);
		host.frames(10);
		// Only 10 rows load at first, so Dave's row needs the scroll below.
		assertEquals(10, game.tabinfoLeaderboard.maxindex);
		final com.obvora.drsudoku.leaderboard.LeaderboardEntry first = Assets.gpLeaderboards[0];
		assertEquals("P12", first.name);
		assertEquals(1, first.rank);
		assertEquals(21200, first.score);
		// P12's tag 12-1-0-12 gives win 12 from its first field and country 12 from its last.
		assertEquals(12, first.win);
		assertEquals(12, first.country);

		// Dragging the list up 400 pixels reaches its end, which loads the rest; Dave, 13th, then
		// sits at index 12.
		host.touch(MotionEvent.ACTION_DOWN, 360, 1000);
		host.touch(MotionEvent.ACTION_MOVE, 360, 600);
		host.touch(MotionEvent.ACTION_UP, 360, 600);
		host.frames(10);
		assertTrue(game.tabinfoLeaderboard.maxindex >= 13);
		assertEquals("Dave", Assets.gpLeaderboards[12].name);

		// 21150 lies between P11's 21100 and P12's 21200, so Dave moves to rank 2 and the toast
		// shows his old rank, 13.
		game.g_lSubmitHighScore = 21150;
		game.g_strSubmitHighScore = "1-0-0-3";
		host.frames(10);
		assertEquals(2, Assets.gpMyRank.rank);
		assertTrue(game.toast.bVisible);
		assertEquals(13, game.toast.iRankLast);
	}

	/** Stats lines, and tapping a history entry toggles its keep flag, saved. */
	@Test
	public void records() {
		final PlayerProfile p = GameActivity.mSaveGame;
		p.iWin = 2;
		p.iLose = 1;
		final MoveHistory h = new MoveHistory();
		h.setPlayerInfo("Erin", null, 8100, 7);
		h.iWin = 1;
		p.pushNotation(h);
		host.press(PAD_TAB + 3);
		host.press(PAD_TAB + 2);
		assertEquals(1, game.notationScroll.maxindex);
		// Games are counted as wins plus losses plus draws, 2 + 1 + 0 = 3, and the win rate 2 / 3
		// shows as 67%.
		game.convertFromSaveGameToMe();
		assertEquals("3G 2W 1L 0D (67%)", game.board.me.strStatAll);
		// The first history row toggles bKeep on notations[0].
		host.press(PAD_ROW);
		assertTrue(p.notations[0].bKeep);
		host.frames(8);
		// A fresh PlayerProfile read from the gamestate preference shows the toggle was saved
		// within the eight frames.
		final PlayerProfile stored = new PlayerProfile(host.activity.getPreferences(Activity.MODE_PRIVATE), "gamestate");
		assertTrue(stored.notations[0].bKeep);
		assertEquals("Erin", stored.notations[0].oppName);
		host.press(PAD_ROW);
		assertFalse(p.notations[0].bKeep);
		// The history holds one entry, so this row is empty; the test only needs the press not to
		// throw.
		host.press(PAD_ROW + 1);
	}

	/** Achievements ask for sign-in when signed out; sign in, out, and back in after a restart. */
	@Test
	public void signInOutAndAchievements() {
		// When signed out, the achievements button starts Google's sign-in intent instead of the
		// achievements view.
		host.press(PAD_TAB + 3);
		host.press(PAD_ACHIEVEMENTS);
		host.frames(8);
		assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());

		host.signIn("si-frank", "Frank");
		assertTrue(GameActivity.bSignedIn);
		assertEquals("Frank", game.board.me.cName);
		assertEquals("si-frank", GameActivity.myID);
		host.press(PAD_TAB + 3);
		host.press(PAD_ACHIEVEMENTS);
		host.frames(8);
		assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());

		// Sign-in survives a restart, and signing out with PAD_SIGN also lasts through the next
		// restart.
		restart();
		assertTrue(GameActivity.bSignedIn);
		host.press(PAD_TAB + 3);
		host.press(PAD_SIGN);
		host.frames(16);
		assertFalse(GameActivity.bSignedIn);
		restart();
		assertFalse(GameActivity.bSignedIn);
	}

	/** The stored profile is read on sign-in and wins by reset count, then game count. */
	@Test
	public void cloudSave() {
		// The cloud profile with 5 wins replaces the fresh local one on sign-in.
		storeCloudProfile("cs-gina", 5, 0);
		host.signIn("cs-gina", "Gina");
		assertEquals(5, GameActivity.mSaveGame.iWin);

		// The reset counts are equal at 0, and the local 5 wins beat the cloud's 3, so the cloud
		// copy is ignored.
		storeCloudProfile("cs-gina", 3, 0);
		restart();
		assertEquals(5, GameActivity.mSaveGame.iWin);

		// A reset count of 1 beats 0 even with fewer wins, so the cloud profile is taken.
		storeCloudProfile("cs-gina", 1, 1);
		restart();
		assertEquals(1, GameActivity.mSaveGame.iWin);
		assertEquals(1, GameActivity.mSaveGame.iReset);

		// Changing the hand style to 1 should reach Firestore within the 200 frames, which the
		// read below checks.
		host.press(PAD_TAB + 3);
		host.press(PAD_HAND);
		host.frames(200);
		// The assertion runs inside the success listener, and the idle that follows gives that
		// listener the chance to run.
		FirebaseFirestore.getInstance().collection("Users").document("cs-gina").get().addOnSuccessListener(d ->
				assertEquals(1, new PlayerProfile(d.getString("savedgame")).iHandStyle));
		Host.idle(100);
	}

	AlertDialog pressReset() {
		host.press(PAD_TAB + 3);
		host.press(PAD_RESET);
		host.frames(8);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Reset asks with the times left, resets and saves; refused when signed out or past three times. */
	@Test
	public void resetStats() {
		// Signed out, pressing reset opens no dialog.
		assertNull(pressReset());
		// With 2 resets already stored, the dialog should report 3 - 2 = 1 time left.
		storeCloudProfile("rs-hank", 4, 2);
		host.signIn("rs-hank", "Hank");
		final AlertDialog dialog = pressReset();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1" + host.activity.getString(R.string.TimesLeft)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		// Confirming clears the stats and raises iReset to 3, both in memory and in preferences.
		assertEquals(0, GameActivity.mSaveGame.iWin);
		assertEquals(3, GameActivity.mSaveGame.iReset);
		assertEquals(3, new PlayerProfile(host.activity.getPreferences(Activity.MODE_PRIVATE), "gamestate").iReset);
		dialog.dismiss();
		// At 3 resets no new dialog is built, so the latest dialog is still the dismissed one.
		assertEquals(dialog, pressReset());
	}

	/** Rate dialog and store intent; the developer page. */
	@Test
	public void rateAndMoreApps() {
		host.press(PAD_TAB + 3);
		host.press(PAD_RATE);
		host.frames(8);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		final Intent rate = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.obvora.drsudoku", rate.getDataString());
		// Back returns to the menu before the developer page is opened.
		host.activity.onBackPressed();
		host.press(PAD_MOREAPPS);
		host.frames(8);
		assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().contains("/store/apps/dev"));
		// After the first rating, PAD_RATE starts the store intent directly, with no dialog.
		host.press(PAD_RATE);
		host.frames(8);
		assertEquals("market://details?id=com.obvora.drsudoku", shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	/**
	 * The field is private, so it is read by reflection; it holds when the interstitial was last
	 * shown.
	 */
	long lastInterstitial() throws Exception {
		final java.lang.reflect.Field f = GameActivity.class.getDeclaredField("lastshowInterstitialTime");
		f.setAccessible(true);
		return f.getLong(host.activity);
	}

	/** The banner is attached once loaded and hidden in games; the interstitial at most every 150 s. */
	@Test
	@Config(instrumentedPackages = "com.obvora.drsudoku")
	public void ads() throws Exception {
		// The banner's loaded callback is posted to the main looper, and the idle lets it run so
		// the banner becomes child 1 of the frame layout.
		Host.idle(1000);
		View banner = host.activity.frameLayout.getChildAt(1);
		assertNotNull(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		host.press(PAD_NEW);
		host.frames(8);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// After 31000 of idle time, leaving the game shows the interstitial and moves the
		// timestamp forward.
		final long before = lastInterstitial();
		Host.idle(31000);
		host.press(PAD_MENU);
		host.press(PAD_EXIT);
		host.frames(8);
		assertEquals(View.VISIBLE, banner.getVisibility());
		final long shown = lastInterstitial();
		assertTrue(shown > before);
		// Leaving again at once shows nothing, so the timestamp stays the same.
		host.press(PAD_NEW);
		host.press(PAD_MENU);
		host.press(PAD_EXIT);
		host.frames(8);
		assertEquals(shown, lastInterstitial());
	}
}
