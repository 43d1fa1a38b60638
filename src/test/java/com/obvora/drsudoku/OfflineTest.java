/*
 * Plays offline games on GameActivity through Host and checks the board, the saved state, the
 * settings and the Back and Menu keys. Every test starts after reset with a Host already on the
 * Play tab. Helpers turn board coordinates into taps and pad presses, so the game only ever
 * receives touches. Cells are read as board[y][x], and the solution as a flat row-major array.
 */
package com.obvora.drsudoku;

import static com.obvora.drsudoku.GameScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.obvora.drsudoku.leaderboard.SudokuCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Offline play, settings and keys, played from GameActivity's start behind the package check. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	Host host;
	GameScreen game;

	@Before
	public void setUp() {
		Host.reset();
		// Every MediaPlayer data source gets a 1000 ms media info, so the shadow player can
		// prepare the music that settingsKeptAcrossRestart checks.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		host = new Host().toMenu();
		game = host.game();
	}

	SudokuCell cell(int[] xy) {
		return game.board.board[xy[1]][xy[0]];
	}

	int solution(int[] xy) {
		return game.board.solution[xy[1] * 9 + xy[0]];
	}

	/** The n-th blank cell, and the n-th given. */
	int[] find(boolean bBlank, int n) {
		// Scans row by row. Because && skips n-- on cells that don't match, n counts down only on
		// matching cells, so find(true, 1) returns the second blank. It returns null when there
		// are too few.
		for (int i = 0; i < 81; i++)
			if (game.board.board[i / 9][i % 9].isUnLock == bBlank && n-- == 0)
				return new int[] { i % 9, i / 9 };
		return null;
	}

	int givens() {
		int n = 0;
		for (int i = 0; i < 81; i++)
			if (!game.board.board[i / 9][i % 9].isUnLock)
				n++;
		return n;
	}

	void newGame(int iDifficulty) {
		// Each PAD_NEXT press raises the difficulty by one step, so a target below the current
		// difficulty is left as it is.
		while (GameActivity.mSaveGame.iDifficulty < iDifficulty)
			host.press(PAD_NEXT);
		host.press(PAD_NEW);
		assertEquals(1, game.g_iGameMode);
	}

	void put(int[] xy, int n) {
		host.tapCell(xy[0], xy[1]);
		host.press(PAD_NUM + n - 1);
	}

	/** New games at an easy and a hard difficulty, a wrong and a right number, a locked cell. */
	@Test
	public void offlineGame() {
		newGame(0);
		// Difficulty 0 leaves 72 givens, which is nine blanks; difficulty 8 leaves 26.
		assertEquals(72, givens());
		host.press(PAD_MENU);
		host.press(PAD_EXIT);
		host.frames(8);
		assertEquals(5, game.g_iGameMode);

		newGame(8);
		assertEquals(26, givens());
		// a wrong number: one that a given in the same row already holds; the first blank in a row with a given
		int[] blank = null;
		int wrong = 0;
		// Blanks are taken in order until one's row holds a given, and the last given in that row
		// supplies the wrong number.
		for (int n = 0; wrong == 0; n++) {
			blank = find(true, n);
			for (int x = 0; x < 9; x++)
				if (!game.board.board[blank[1]][x].isUnLock)
					wrong = game.board.board[blank[1]][x].byNumber;
		}
		final int right = solution(blank);
		// This is how many of the right number remain to place, read before either put.
		final byte leftBefore = game.board.byLeftNumberCount[right - 1];
		put(blank, wrong);
		assertEquals(wrong, cell(blank).byNumber);
		assertTrue(cell(blank).isOverlap);
		put(blank, right);
		assertEquals(right, cell(blank).byNumber);
		assertFalse(cell(blank).isOverlap);
		// Only the right number's count is checked, and it must drop by exactly one.
		assertEquals(leftBefore - 1, game.board.byLeftNumberCount[right - 1]);

		final int[] given = find(false, 0);
		final int number = cell(given).byNumber;
		// number % 9 + 1 is always a different digit (9 wraps to 1), so an unchanged cell shows
		// the given is locked.
		put(given, number % 9 + 1);
		assertEquals(number, cell(given).byNumber);

		final float time = game.board.me.fTimeLeft;
		host.frames(20);
		// Offline the clock counts up: 20 frames of 50 ms add one second.
		assertEquals(time + 1f, game.board.me.fTimeLeft, 0.01f);
	}

	/** The pencil toggles note mode, a number toggles its note; the eraser clears all. */
	@Test
	public void notesAndErase() {
		newGame(3);
		final int[] blank = find(true, 0);
		host.tapCell(blank[0], blank[1]);
		host.press(PAD_PENCIL);
		assertTrue(game.board.bNoteMode);
		// PAD_NUM + k enters number k + 1, so these presses note 3 and 7, stored at indexes 2 and
		// 6.
		host.press(PAD_NUM + 2);
		host.press(PAD_NUM + 6);
		assertEquals(3, cell(blank).byNote[2]);
		assertEquals(7, cell(blank).byNote[6]);
		assertEquals(0, cell(blank).byNumber);
		// Pressing the same number again clears its note.
		host.press(PAD_NUM + 2);
		assertEquals(0, cell(blank).byNote[2]);
		host.press(PAD_PENCIL);
		assertFalse(game.board.bNoteMode);
		host.press(PAD_NUM + 4);
		assertEquals(5, cell(blank).byNumber);
		// The eraser clears both the number and every note.
		host.press(PAD_ERASER);
		assertEquals(0, cell(blank).byNumber);
		assertTrue(cell(blank).isNoteEmpty());
	}

	/** The last right number finishes the game; the best time is kept only when better. */
	@Test
	public void solveKeepsBestTime() {
		newGame(0);
		host.frames(40);
		// Marking each filled cell as locked is the test's own way to make find(true, 0) return
		// the next blank. The loop stops once the last right number switches the game to mode 3.
		for (int[] xy = find(true, 0); xy != null; xy = find(true, 0)) {
			put(xy, solution(xy));
			if (game.g_iGameMode == 3)
				break;
			cell(xy).isUnLock = false;	// the test's own bookkeeping: next blank
		}
		assertEquals(3, game.g_iGameMode);
		final PlayerProfile p = GameActivity.mSaveGame;
		final float best = p.fBestTime[0];
		// The best time equals the clock at solving, and solving clears the offline save.
		assertEquals(game.board.me.fTimeLeft, best, 0.001f);
		assertFalse(p.hasOfflineSaveGame());
		host.frames(8);
		// After 8 frames the profile has been written under "gamestate", and a profile read back
		// from it holds the same best time.
		final SharedPreferences prefs = host.activity.getPreferences(Activity.MODE_PRIVATE);
		assertEquals(best, new PlayerProfile(prefs, "gamestate").fBestTime[0], 0.001f);
		host.press(PAD_OK);
		host.frames(8);
		assertEquals(5, game.g_iGameMode);

		// setBestTime keeps only a smaller time: 10 s more is refused and leaves the record, while
		// 1 s less is accepted.
		assertFalse(p.setBestTime(best + 10));
		assertEquals(best, p.fBestTime[0], 0.001f);
		assertTrue(p.setBestTime(best - 1));
	}

	/** Leaving saves the game (encrypted); Continue, also after a restart, brings it all back. */
	@Test
	public void saveAndResume() {
		newGame(2);
		final int[] a = find(true, 0), b = find(true, 1);
		put(a, solution(a));
		host.tapCell(b[0], b[1]);
		host.press(PAD_PENCIL);
		host.press(PAD_NUM);
		host.press(PAD_NUM + 8);
		host.frames(40);
		final byte[] numbers = new byte[81];
		for (int i = 0; i < 81; i++)
			numbers[i] = game.board.board[i / 9][i % 9].byNumber;
		final byte[] solution = game.board.solution.clone();
		final float time = game.board.me.fTimeLeft;
		// Back opens the in-game menu, and its exit pad then leaves the game.
		host.activity.onBackPressed();
		host.press(PAD_EXIT);
		host.frames(8);
		assertEquals(5, game.g_iGameMode);
		assertTrue(GameActivity.mSaveGame.hasOfflineSaveGame());
		// One right cell out of byBlankCount: with 40 blanks, 100 / 40 is 2 in integer division,
		// giving "(2% )".
		assertTrue(game.board.me.strStatProgress.endsWith("(" + 100 / game.board.byBlankCount + "% )"));

		final String stored = host.activity.getPreferences(Activity.MODE_PRIVATE).getString("gamestate", "");
		// The field name must not appear anywhere in the stored string.
		assertFalse(stored.contains("offlineSaveGame"));
		// Destroying the activity and building a new Host plays a full restart of the activity.
		host.controller.pause().stop().destroy();
		host = new Host().toMenu();
		game = host.game();
		assertEquals(2, GameActivity.mSaveGame.iDifficulty);
		host.press(PAD_CONTINUE);
		assertEquals(1, game.g_iGameMode);
		for (int i = 0; i < 81; i++)
			assertEquals(numbers[i], game.board.board[i / 9][i % 9].byNumber);
		assertArrayEquals(solution, game.board.solution);
		// The notes placed with PAD_NUM and PAD_NUM + 8 come back as 1 and 9, and b is still a
		// blank.
		assertEquals(1, cell(b).byNote[0]);
		assertEquals(9, cell(b).byNote[8]);
		assertTrue(cell(b).isUnLock);
		// The restored clock must be within 0.2 s of the value read before leaving.
		assertEquals(time, game.board.me.fTimeLeft, 0.2f);
	}

	/** Music, sound and hand style, kept across a restart. */
	@Test
	public void settingsKeptAcrossRestart() {
		assertTrue(Assets.music.isPlaying());
		// PAD_TAB + 3 opens Settings, and each of the next three pads switches one setting.
		host.press(PAD_TAB + 3);
		host.press(PAD_MUSIC);
		assertFalse(Assets.music.isPlaying());
		host.press(PAD_SOUND);
		host.press(PAD_HAND);
		host.frames(8);
		host.controller.pause().stop().destroy();
		host = new Host().toMenu();
		final PlayerProfile p = GameActivity.mSaveGame;
		assertTrue(p.musicDisabled);
		assertTrue(p.soundDisabled);
		assertEquals(1, p.iHandStyle);
		assertFalse(Assets.music.isPlaying());
		// left hand: the number pad on the left side
		host.press(PAD_NEW);
		// 360 is half of the 720-pixel surface, so the first number key must sit in the left half.
		assertTrue(host.game().pads.GetPadInfo(PAD_NUM).x < 360);
	}

	/** Back and Menu keys. */
	@Test
	public void backAndMenuKeys() {
		// PAD_TAB + 1 is the Leaderboard tab. Back from there opens the exit screen, mode 9, and
		// No returns to mode 5.
		host.press(PAD_TAB + 1);
		host.activity.onBackPressed();
		assertEquals(9, game.g_iGameMode);
		host.press(PAD_NO);
		assertEquals(5, game.g_iGameMode);
		host.press(PAD_NEW);
		// In a game, Back toggles the in-game menu. The Menu key leaves the menu closed in mode 1
		// but opens it in mode 4.
		host.activity.onBackPressed();
		assertTrue(game.bMenu);
		host.activity.onBackPressed();
		assertFalse(game.bMenu);
		host.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(game.bMenu);
		game.changeGameMode(4);
		host.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(game.bMenu);
		game.changeGameMode(5);
		// Back on the Play tab only asks; the activity finishes after Yes and a few frames.
		host.activity.onBackPressed();
		assertNotEquals(true, host.activity.isFinishing());
		host.press(PAD_YES);
		host.frames(8);
		assertTrue(host.activity.isFinishing());
	}
}
