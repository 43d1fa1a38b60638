/*
 * Holds one 9×9 Sudoku game: a grid from the sudoku object copied into SudokuCell objects, its
 * solution, and both players' clocks and scores. init resets state and, for an offline new game,
 * calls initBoard and then createGame, which adds solved cells back until the difficulty target is
 * met and starts over through init when a check fails. During play iPutStone writes a digit or
 * notes, runs the full conflict scan, logs the move in notation and checks for a finished grid.
 * Cells are addressed board[row][column], with x the column and y the row, and solution is indexed
 * row*9+column.
 */
package com.obvora.drsudoku;

import c.c.d_2;
import c.c.e_2;
import com.obvora.drsudoku.leaderboard.SudokuCell;

import java.util.ArrayList;
import java.util.Collections;

public class GameBoard {

	public static final int DEF_MAX_GAME_DIFFICULTY = 9;
	public static final int DEF_MAX_ONLINE_GAME_TIME = 300;
	public static final int RET_NOTAVAILABLE = 0;
	public static final int RET_OK = 1;
	public static final int RET_GAME_END = 2;
	public final PlayerState me = new PlayerState();
	public final PlayerState opp = new PlayerState();
	public final MoveHistory notation = new MoveHistory();
	public final d_2 sudoku = new d_2();
	public final SudokuCell[][] board;
	public byte[] solution = new byte[9*9];

	public boolean bNoteMode;
	public boolean bOnlineMode;
	public float fOnStopTime;
	public byte byBlankCount;
	/**
	 * byLeftNumberCount[d-1] is how many more of digit d the player still has to place; the backup
	 * keeps the count from setup so updateLeftNumberCount can rebuild from it.
	 */
	public byte []byLeftNumberCount = new byte[9];
	public byte []byLeftNumberCountBackUp = new byte[9];
	/**
	 * A value of -1 means no digit is picked; init and clearOverlapIndex both set it.
	 */
	public byte byUnLockPickNumber;
	public int iLineBlankCount;
	public boolean []bLineBlank;
	
	/**
	 * In createGame this holds the column/row positions of blank cells, which are shuffled to
	 * choose the ones that get their solution filled back in.
	 */
	public ArrayList<CellPosition> HintList;
	
	public GameBoard() {
		sudoku.T(true);
		HintList = new ArrayList<CellPosition>();
		
		board = new SudokuCell[9][9];
		bLineBlank = new boolean[9];
		
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				board[i][j] = new SudokuCell();
	}
	
	public void init(boolean bOnlineMode, boolean bNewGame) {
		this.bNoteMode = false;
		this.byUnLockPickNumber = -1;
		this.bOnlineMode = bOnlineMode;
		
		me.setPlayer();
		opp.setPlayer();

		fOnStopTime = 60;
		
		// Offline, the player's clock starts at 0 and counts up in consumeTime; online, both
		// clocks start at 300 seconds and count down.
		if (!bOnlineMode) {
			me.fTimeLeft = 0;
		}
		else {
			me.fTimeLeft = DEF_MAX_ONLINE_GAME_TIME;
			opp.fTimeLeft = DEF_MAX_ONLINE_GAME_TIME;
		}
		
		notation.clear();
		
		// Only an offline new game builds a board here; otherwise the board is left as it is.
		if (!bOnlineMode && bNewGame) {
			initBoard();
			createGame();
		}
	}
	
	public void initBoard() {
		for (int i = 0; i < 9; i++) {
			byLeftNumberCount[i] = 0;
			byLeftNumberCountBackUp[i] = 0;
			for (int j = 0; j < 9; j++) {
				board[i][j].init();
			}
		}
	}

	class CellPosition {
		public byte x, y;
		
		public CellPosition(byte x, byte y) {
			this.x = x;
			this.y = y;
		}
		
		public void init() {
			this.x = -1;
			this.y = -1;
		}
	}
	
	public void createGame() {
		// Uses the difficulty stored in the saved game settings.
		createGame(GameActivity.mSaveGame.iDifficulty);
	}

	public void createGame(int iDifficulty) {
		int iTargetGivenCount = 0;
		int iRemoveCount;
		
		sudoku.q(e_2.RANDOM);
		int iGivenCount = sudoku.r();
		
		// target number of givens per difficulty level
		switch(iDifficulty) {
		case 0: 	iTargetGivenCount = 72; 	break;
		case 1: 	iTargetGivenCount = 66; 	break;
		case 2: 	iTargetGivenCount = 54; 	break;
		case 3: 	iTargetGivenCount = 47; 	break;
		case 4: 	iTargetGivenCount = 43; 	break;
		case 5: 	iTargetGivenCount = 39; 	break;
		case 6: 	iTargetGivenCount = 33; 	break;
		case 7: 	iTargetGivenCount = 29; 	break;
			 
		default: 	iTargetGivenCount = 26; break;
		}
		
		// This is positive when the grid has fewer givens than the target, and that many blanks
		// get filled. Example: difficulty 5 targets 39, so with 30 givens 9 blanks are filled.
		iRemoveCount = iTargetGivenCount - iGivenCount;
		
		// With too many givens for this difficulty, the code resets through init, which calls
		// createGame again only when offline.
		if (iGivenCount > iTargetGivenCount) {
			init(bOnlineMode, true);
			return;
		}
		
		boolean bSolvable = sudoku.X();
		boolean bSolved = false;
		boolean bMultipleSolutions = false;
		
		HintList.clear();

		byBlankCount = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				int idx = i * 9 + j;
				board[i][j].byNumber = (byte) sudoku.b[idx];
				solution[idx] = (byte) sudoku.c_4[idx];
				
				if (board[i][j].byNumber == 0) {
					board[i][j].isUnLock = true;
					// Counts are added to, not reset, so they rely on initBoard having zeroed them
					// first.
					byLeftNumberCount[solution[idx] - 1]++;
					byLeftNumberCountBackUp[solution[idx] - 1]++;
					byBlankCount++;
					// Blanks are collected only when some of them must be filled back in.
					if (iRemoveCount > 0) {
						HintList.add(new CellPosition((byte) j, (byte) i));
					}
				}
			}
		}
		
		// fill random empty cells with their solution until the target count is reached
		if (iRemoveCount > 0) {
			// Shuffling and then taking the first iRemoveCount entries picks distinct random
			// blanks.
			Collections.shuffle(HintList);
			for (int i = 0; i < iRemoveCount; i++) {
				byte x = HintList.get(i).x;
				byte y = HintList.get(i).y;
				byte byNum = solution[y * 9 + x];
				board[y][x].byNumber = byNum;
				// A filled cell becomes a locked given and leaves the blank and remaining-digit
				// counts.
				board[y][x].isUnLock = false;
				byLeftNumberCount[byNum - 1]--;
				byLeftNumberCountBackUp[byNum - 1]--;
			}
			byBlankCount -= iRemoveCount;
		}
		
		bSolved = sudoku.w();
		if (sudoku.k() > 1)
			bMultipleSolutions = true;

		// If any check fails, the grid is thrown away and the game is rebuilt through init.
		if (bSolvable && bSolved == true && bMultipleSolutions == false) {
			checkLineBlank();
		}
		else {
			init(bOnlineMode, true);
		}
	}
	
	public void update(float fT) {
		for(int i = 0; i < 9; i++) {
			for(int j = 0; j < 9; j++) {
				board[i][j].update(fT);
			}
		}
	}
	
	/**
	 * Marks each row that still has an unlocked cell and counts those rows; the inner loop stops
	 * at the first unlocked cell in a row.
	 */
	public void checkLineBlank()
	{
		iLineBlankCount = 0;
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				bLineBlank[y] = false;
				if ( board[y][x].isUnLock )
				{
					bLineBlank[y] = true;
					iLineBlankCount++;
					break;
				}
			}
		}
	}
	
	/**
	 * Moves the player's marker toward (x-40) scaled by the share p of the blanks, or toward 0
	 * while the score is 0. Example: x 440, p 10 and 40 blanks give 400*0.25 = 100.
	 */
	public void playerAnimation(float x, int p) {
		me.setAnimation((x - 40) * ((me.iScore == 0 ? 0: (float)p / (float)byBlankCount)));
	}

	/**
	 * Flags every cell in the same column, row and 3×3 box that holds byNum, and the tested cell
	 * itself if any match is found, resetting fDelay on each flagged cell. The result says whether
	 * a match was found, and 0 never conflicts.
	 */
	public boolean OverlapTest(byte x, byte y, byte byNum)
	{
		if ( byNum == 0 )
			return false;
		
		boolean bOverlap = false;
		
		for(int i = 0; i < 9; i++) {
			if(i != y)
				if( board[i][x].byNumber == byNum) {
					board[i][x].isOverlap = true;
					board[i][x].fDelay = 0;
					bOverlap = true;
				}
		}
		
		for(int i = 0; i < 9; i++) {
			if(i != x)
				if( board[y][i].byNumber == byNum) {
					board[y][i].isOverlap = true;
					board[y][i].fDelay = 0;
					bOverlap = true;
				}
		}
		
		// The box origin is found by rounding down to a multiple of 3: x 4 and y 7 give the box
		// that starts at column 3, row 6.
		int sy = (y / 3) * 3;
		int sx = (x / 3) * 3;
		for(int i = sy; i < sy + 3; i++) {
			for(int j = sx; j < sx + 3; j++) {
				if(i != y || j != x)
					if( board[i][j].byNumber == byNum) {
						board[i][j].isOverlap = true;
						board[i][j].fDelay = 0;
						bOverlap = true;
					}
			}
		}
		
		if (bOverlap) {
			board[y][x].isOverlap = true;
			board[y][x].fDelay = 0;
		}

		return bOverlap;
	}
	
	/**
	 * Clears only the player's unlocked cells, so the givens stay.
	 */
	public void resetboard() {
		for(int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if ( board[i][j].isUnLock ) {
					board[i][j].byNumber = 0;
					board[i][j].clearNote();
				}
			}
		}
	}

	/**
	 * Counts unlocked cells that match the solution and flags each one as correct or not; givens
	 * are neither counted nor flagged.
	 */
	public int getFinalScore() {
		int iScore = 0;
		
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				if (board[y][x].isUnLock)
				{
					if (board[y][x].byNumber == solution[y * 9 + x])
					{
						iScore++;
						board[y][x].isCorrect = true;
					}
					else
					{
						board[y][x].isCorrect = false;
					}
				}
			}
		}
		return iScore;
	}
	
	public void clearOverlapIndex() {
		this.byUnLockPickNumber = -1;
		for(int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				board[i][j].isOverlap = false;
				board[i][j].fDelay = 0;
			}
		}
	}
	
	/**
	 * All flags are cleared first so old conflicts disappear, then every filled unlocked cell is
	 * tested; givens get flagged only as partners of a player's cell.
	 */
	public boolean OverlapTest() {
		boolean b = false;
		clearOverlapIndex();
		for(int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if(board[i][j].byNumber >= 1 && board[i][j].isUnLock )
					b |= OverlapTest((byte) j, (byte) i, board[i][j].byNumber);
			}
		}
		return b;
	}
	
	/**
	 * iTurn 2 counts both clocks down, iTurn 1 counts the player's clock up, and any other value
	 * does nothing.
	 */
	public void consumeTime(float fT, int iTurn) {
		if (iTurn == 2) {
			float fOldTime = me.fTimeLeft;
			me.fTimeLeft -= fT;
			opp.fTimeLeft -= fT;
			
			if (!GameActivity.mSaveGame.soundDisabled)
			{
				// Each check fires once as the clock crosses a whole second from 6 down to 1, and
				// the last three are louder; for example, going from 6.02 to 5.98 plays one tick.
				// A value landing exactly on a boundary plays nothing for that second.
				if (fOldTime > 6 && me.fTimeLeft < 6)
					Assets.playSound(2, 0.5f);
				if (fOldTime > 5 && me.fTimeLeft < 5)
					Assets.playSound(2, 0.5f);
				if (fOldTime > 4 && me.fTimeLeft < 4)
					Assets.playSound(2, 0.5f);
				if (fOldTime > 3 && me.fTimeLeft < 3)
					Assets.playSound(2, 1f);
				if (fOldTime > 2 && me.fTimeLeft < 2)
					Assets.playSound(2, 1f);
				if (fOldTime > 1 && me.fTimeLeft < 1)
					Assets.playSound(2, 1f);
			}
		}
		else if ( iTurn == 1 ) {
			me.fTimeLeft += fT;
		}
	}
	
	/**
	 * Every cell is compared, givens included, so any empty cell keeps the game going.
	 */
	public boolean gameEndCheck() {
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++)
				if (board[y][x].byNumber != solution[y*9+x])
					return false;
		return true;
	}
	
	/**
	 * Rebuilds the remaining counts from the setup backup, subtracting each placed digit and
	 * clamping at 0 so duplicates cannot push a count below zero.
	 */
	public void updateLeftNumberCount()
	{
		for (int i = 0; i < 9; i++)
			byLeftNumberCount[i] = byLeftNumberCountBackUp[i];
		
		int iTotal = 0;
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				if ( board[y][x].isUnLock && board[y][x].byNumber > 0)
				{
					byLeftNumberCount[ board[y][x].byNumber - 1]--;
					if (byLeftNumberCount[ board[y][x].byNumber - 1] < 0)
						byLeftNumberCount[ board[y][x].byNumber - 1] = 0;
				}
				if (board[y][x].byNumber != 0)
					iTotal++;
			}
		}
		
		// The score is the number of blanks filled, since 81 - iTotal cells are still empty: 40
		// blanks with 30 still empty give 10. Wrong digits count too.
		me.iScore = byBlankCount - (81 - iTotal);
	}

	/**
	 * Unlocks the empty cells of a board that is already filled in and counts blanks and remaining
	 * digits from the existing solution; like createGame, it adds to the counts without zeroing
	 * them.
	 */
	public void setGame() {
		byBlankCount = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				int idx = i * 9 + j;
				if ( board[i][j].byNumber == 0 )
				{
					board[i][j].isUnLock = true;
					byLeftNumberCount[solution[idx] - 1]++;
					byLeftNumberCountBackUp[solution[idx] - 1]++;
					byBlankCount++;
				}
			}
		}
		
		checkLineBlank();
	}
	
	/**
	 * Returns RET_NOTAVAILABLE for a locked cell, a note edit or a conflict, RET_GAME_END when the
	 * grid equals the solution, and RET_OK otherwise.
	 */
	public int iPutStone(boolean bOnlineMode, byte x, byte y, byte byNum, boolean bNoteMode) {
		if (me == null) 
			return RET_NOTAVAILABLE;
		
		if ( board[y][x].isUnLock == false )
			return RET_NOTAVAILABLE;
		
		// Offline note mode clears the cell's digit and toggles note byNum at index byNum-1, while
		// byNum 0 clears the digit and every note; the cell's state is logged together with its
		// notes.
		if ( bNoteMode && !bOnlineMode ) {
			if(byNum > 0)
			{
				board[y][x].putNumber((byte) 0);
				if (board[y][x].byNote[byNum - 1] != byNum) {
					board[y][x].byNote[byNum - 1] = byNum;
				}
				else {
					board[y][x].byNote[byNum - 1] = 0;
				}
			}
			else
			{
				board[y][x].putNumber((byte) 0);
				board[y][x].clearNote();
			}
			notation.pushMoveData(x, y, board[y][x].byNumber, board[y][x].byNote );
			return RET_NOTAVAILABLE;
		}
		else {
			board[y][x].putNumber(byNum);
			// Erasing a digit also drops its notes.
			if ( byNum == 0 )
				board[y][x].clearNote();
			boolean bOverlap = OverlapTest();
			
			// Online moves are not logged here.
			if ( !bOnlineMode && notation != null )
				notation.pushMoveData(x, y, byNum, null);
	
			if (bOverlap)
				return RET_NOTAVAILABLE;
			
			if ( gameEndCheck() )
				return RET_GAME_END;
			
			return RET_OK;
		}
	}
}
