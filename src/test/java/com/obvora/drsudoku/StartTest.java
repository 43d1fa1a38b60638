/*
 * Checks start-up and puzzle generation. The first test frames a new Host until loading leaves
 * mode 0, checks the loaded assets, then runs ten more frames and expects the package check to
 * finish the activity. The second test builds boards at two difficulties and uses d_2 to count the
 * solutions of the givens.
 */
package com.obvora.drsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import c.c.d_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** Loading reaches the main menu with everything loaded; then the package check closes the app. */
	@Test
	public void startLoadsToMenuThenPackageCheckCloses() {
		final Host host = new Host();
		final GameScreen game = host.game();
		assertEquals(0, game.g_iGameMode);
		assertNotNull(Assets.texLogo);
		// Loading ends in mode 5, the main menu, with g_iLoadingState at 100.
		while (game.g_iGameMode == 0)
			host.frame();
		assertEquals(5, game.g_iGameMode);
		assertEquals(100, game.g_iLoadingState);
		assertNotNull(Assets.texUI);
		assertNotNull(Assets.g_sprWorld[236]);
		for (int i = 0; i < 84; i++)
			assertNotNull(Assets.sprUI[i]);
		for (int i = 0; i < 10; i++)
			assertNotNull(Assets.sounds[i]);
		assertFalse(host.activity.isFinishing());
		host.frames(10);
		assertTrue(host.activity.isFinishing());
	}

	/** The generator gives each difficulty its number of givens, agreeing with one solution. */
	@Test
	public void createGameGivesTheDifficultysGivensAndOneSolution() {
		final GameBoard board = new GameBoard();
		// Each pair is an iDifficulty and its expected number of givens: difficulty 0 gives 72,
		// difficulty 8 gives 26.
		final int[][] cases = { { 0, 72 }, { 8, 26 } };
		for (int[] c : cases) {
			GameActivity.mSaveGame.iDifficulty = c[0];
			board.initBoard();
			board.createGame();
			// The solver gets only the givens; k() counts solutions up to 2, so 1 means the puzzle
			// is unique.
			final d_2 check = new d_2();
			check.T(true);
			check.b = new int[81];
			int givens = 0;
			for (int i = 0; i < 81; i++) {
				final int n = board.board[i / 9][i % 9].byNumber;
				check.b[i] = n;
				if (n != 0) {
					givens++;
					assertEquals(board.solution[i], n);
					assertFalse(board.board[i / 9][i % 9].isUnLock);
				}
			}
			assertEquals(c[1], givens);
			// Every cell is either a given or a blank, so blanks must be 81 minus the givens.
			assertEquals(81 - givens, board.byBlankCount);
			assertEquals(1, check.k());
		}
	}
}
