/*
 * Runs the whole game UI as a state machine on g_iGameMode: 0 loading, 1 offline puzzle, 2 online
 * match, 3 solved, 4 online result, 5 to 8 the four tabs and 9 the exit prompt. onTouch queues
 * touches on the UI thread. update drains that queue into the pads, lays the pads out again
 * whenever layoutKey changes and then handles the clicks of the current mode. present draws the
 * same mode in one sprite batch. Play itself lives in GameBoard and its two PlayerState objects,
 * and results go to the shared static profile GameActivity.mSaveGame. changeGameMode is the single
 * place that resets the mode timer, closes overlays and lays out the pads.
 */
package com.obvora.drsudoku;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.drsudoku.leaderboard.DigitPopAnimation;
import com.obvora.drsudoku.leaderboard.LeaderboardEntry;
import com.obvora.drsudoku.leaderboard.LeaderboardScroll;
import com.obvora.drsudoku.leaderboard.NotationScroll;
import com.obvora.drsudoku.leaderboard.PingPongValue;
import com.obvora.drsudoku.leaderboard.RankChangeAnimation;
import com.obvora.drsudoku.leaderboard.ScreenPad;
import com.obvora.drsudoku.leaderboard.SentinelBuffer;
import com.obvora.drsudoku.leaderboard.SudokuCell;
import com.obvora.drsudoku.leaderboard.TouchPadManager;
import com.obvora.framework.Screen;

import engine.core.framework.gl.Camera2D;
import engine.core.framework.gl.Font;
import engine.core.framework.gl.SpriteBatcher;
import engine.core.framework.gl.TextureRegion;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's one screen. It draws the current mode on a 720x1280 portrait world (y grows
 * downward), reads touches through a TouchPadManager and talks to GameActivity only through the
 * flags that GameActivity polls.
 */
public class GameScreen extends Screen implements View.OnTouchListener {
	public static final float WORLD_WIDTH = 720;
	public static final float WORLD_HEIGHT = 1280;
	/**
	 * CELL is 696 / 9, about 77.33, so the board covers x 12..708 and y 130..826.
	 */
	static final float BOARD_X = 12, BOARD_Y = 130, BOARD_SIZE = 696, CELL = BOARD_SIZE / 9;
	/**
	 * The online progress track runs from x = TRACK_X to x = TRACK_WIDTH, so its drawn length is
	 * TRACK_WIDTH - TRACK_X = 640.
	 */
	static final float TRACK_X = 40, TRACK_WIDTH = 680;
	/**
	 * List rows start at LIST_Y and are ROW tall, so the eight rows fill y 300..1100.
	 */
	static final float LIST_Y = 300, ROW = 100;
	static final int LIST_ROWS = 8;
	/**
	 * The game-over reason raised when the player gives up an online match from the menu.
	 */
	static final int GAMEOVER_GIVEUP = 6;

	// pads, one index each
	static final int PAD_TAB = 0;	// 4 tabs: Play, Leaderboard, Records, Settings
	/**
	 * Each id indexes one pad. Groups use consecutive ranges: tabs 0..3, numbers 23..31, emoticons
	 * 40..48 and rows 49..56. Any base that is moved must keep these ranges from overlapping.
	 */
	static final int PAD_NEW = 4, PAD_CONTINUE = 5, PAD_ONLINE = 6, PAD_CHANNEL = 7;
	static final int PAD_PREV = 8, PAD_NEXT = 9, PAD_CANCEL = 10, PAD_REFRESH = 11;
	static final int PAD_MUSIC = 12, PAD_SOUND = 13, PAD_HAND = 14, PAD_SIGN = 15;
	static final int PAD_ACHIEVEMENTS = 16, PAD_RESET = 17, PAD_RATE = 18;
	static final int PAD_YES = 19, PAD_NO = 20, PAD_MOREAPPS = 21, PAD_BOARD = 22;
	static final int PAD_NUM = 23;	// 9 number buttons
	static final int PAD_PENCIL = 32, PAD_ERASER = 33, PAD_MENU = 34, PAD_RESUME = 35;
	static final int PAD_EXIT = 36, PAD_OK = 37, PAD_REMATCH = 38, PAD_EMOTICON = 39;
	static final int PAD_EMO = 40;	// 9 emoticons
	static final int PAD_ROW = 49;	// LIST_ROWS rows of a list
	/**
	 * 49 + 8 = 57 pads, all created in the constructor.
	 */
	static final int PAD_COUNT = PAD_ROW + LIST_ROWS;

	/**
	 * Two-digit strings "00".."99", so time() can build clock text by lookup without formatting
	 * numbers every frame.
	 */
	public static final String[] strTime = new String[100];
	static {
		for (int i = 0; i < strTime.length; i++)
			strTime[i] = (i < 10 ? "0" : "") + i;
	}

	final GameActivity activity;
	public final GameBoard board = new GameBoard();
	public final TouchPadManager pads = new TouchPadManager();
	public final LeaderboardScroll tabinfoLeaderboard = new LeaderboardScroll();
	public final NotationScroll notationScroll = new NotationScroll();
	public final DigitPopAnimation emoticonOpp = new DigitPopAnimation();
	public final RankChangeAnimation toast = new RankChangeAnimation();
	/**
	 * Oscillating value whose fResult makes the active Notes button flash.
	 */
	final PingPongValue blink = new PingPongValue();
	/**
	 * A country's index in this array is the country number stored in PlayerState.iCountry and
	 * used to pick flag sprites.
	 */
	final String[] countryCodes;
	final Camera2D camera;
	final SpriteBatcher batcher;
	Font font;

	/**
	 * Starts at 0, so the first updates run the loading sequence.
	 */
	public int g_iGameMode = 0;
	/**
	 * Grows by 10 per update until it reaches 100, and also sets the width of the loading bar.
	 */
	public int g_iLoadingState = 0;
	/**
	 * Timers in seconds. g_fModeTime is reset on every mode change; g_fAppTime never is, which is
	 * why the emoticon rate limit measures against it.
	 */
	public float g_fModeTime, g_fAppTime, g_fSandWatchTime, g_fLastEmoticonTime;
	public int gameState;
	public boolean bFriendlyMatch;
	public String g_strCountry;
	/**
	 * The online puzzle and its answer as 81 row-major cells, copied into the board by
	 * startOnlineGame.
	 */
	public final byte[] onlineNumbers = new byte[81];
	public final byte[] onlineSolution = new byte[81];

	/**
	 * Request flags. This class only ever raises them, except g_bAutoMatching, which
	 * startOnlineGame clears and which also swaps the tab layout for a single Cancel pad.
	 */
	public boolean g_bNeedToSignInAfterInitApp, g_bStartOnlineMatch, g_bWantToChannel, g_bAutoMatching;
	public boolean g_bCancelAutomatch, g_bSendGameOver, g_bWantToRematch, g_bWantToExit;
	public boolean g_bWantToRefreshHighScore, g_bLoadMoreLeaderboard, g_bWantToSignIn, g_bWantToSignOut;
	public boolean g_bWantToReset, g_bGoToRate, g_bShowAchievements, g_bWantToFinish, g_bWantToRate;
	public boolean g_bShowMoreApps, g_bNeedBackUp, g_bNeedBackUpNow, g_bSendFinalScore;
	public boolean g_bUnlockAchievement, g_bSendMyInfo;
	/**
	 * g_iInfoToSend = 1 asks for the score in g_iInfoToSend2 to be sent. g_iEmoticonCount counts
	 * emoticons sent within the current 20 s window.
	 */
	public int g_iGameOverReason, g_iInfoToSend, g_iInfoToSend2, g_iEmoticonCount, g_iEarlyGiveUp;
	public byte g_iEmoticonToSend;
	/**
	 * Set after a rated result: the rating in tenths, and a "win-lose-draw-country" string.
	 */
	public long g_lSubmitHighScore;
	public String g_strSubmitHighScore = "";

	/**
	 * bMenu and bPicker are the two overlays and are never open together. bFinalScoreSent keeps
	 * g_bSendFinalScore to one raise per game.
	 */
	boolean bMenu, bPicker, bFinalScoreSent, bNewBest;
	/**
	 * -1 in iSelX means no cell is selected. iResult is 1 win, 2 draw, 3 loss. iLayout starts at
	 * -1 so the first update always lays out the pads.
	 */
	int iSelX = -1, iSelY = -1, iResult, iLayout = -1;
	/**
	 * Shared between the UI thread and the update thread, guarded by its own monitor. Each entry
	 * is {action, worldX, worldY}.
	 */
	final ArrayList<float[]> touches = new ArrayList<float[]>();
	/**
	 * Y values of the current gesture, used to tell a list drag from a tap.
	 */
	float fTouchStartY, fTouchLastY;
	boolean bDragged;

	/**
	 * Creates every pad up front as a click pad. layoutPads then decides which of them are active
	 * in each mode.
	 */
	public GameScreen(GameActivity game) {
		super(game);
		activity = game;
		camera = new Camera2D(game, WORLD_WIDTH, WORLD_HEIGHT);
		batcher = new SpriteBatcher(game, 1000);
		// Codes are separated by single spaces. Their order defines the country numbers.
		countryCodes = game.getString(R.string.country_codes).split(" ");
		for (int i = 0; i < PAD_COUNT; i++)
			pads.AddPad(ScreenPad.MEPT_CLICK);
		blink.init(1f);
	}

	public void SetTouchListener(View view) {
		view.setOnTouchListener(this);
	}

	/** Runs on the UI thread; the touches are handed to the GL thread's update. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down, move and up are queued; pointer and cancel events are dropped. Returning true
		// keeps the view sending the rest of the gesture.
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
			synchronized (touches) {
				// Converted to world units here, so the pads and the drag threshold never deal
				// with screen pixels.
				touches.add(new float[] { action, camera.touchToWorldX(event.getX()), camera.touchToWorldY(event.getY()) });
			}
		return true;
	}

	/**
	 * The font is built the first time a surface exists and reused after that; resume reloads it.
	 */
	public void onSurfaceChanged() {
		if (font == null)
			font = new Font(game);
	}

	/**
	 * Every mode switch closes both overlays and relays the pads. Entering the Ranks tab (6)
	 * resets its scroll and asks for fresh scores each time.
	 */
	public void changeGameMode(int iMode) {
		g_iGameMode = iMode;
		g_fModeTime = 0;
		bMenu = false;
		bPicker = false;
		if (iMode == 5)
			board.me.setDisplayDifficultyDataString(res());
		else if (iMode == 6) {
			tabinfoLeaderboard.init();
			g_bWantToRefreshHighScore = true;
		} else if (iMode == 7)
			notationScroll.init();
		layoutPads();
	}

	/**
	 * Has an effect only in the two game modes and on the result screen. Opening or closing the
	 * menu always closes the picker.
	 */
	public void toggleMenu() {
		if (g_iGameMode == 1 || g_iGameMode == 2 || g_iGameMode == 4) {
			bMenu = !bMenu;
			bPicker = false;
			layoutPads();
		}
	}

	Resources res() {
		return activity.getResources();
	}

	/** The rating class: 2000 tenths a class, from 0. */
	public int iGetLabel(int iRating) {
		// For example, 4500 gives class 2, and any negative rating gives class 0.
		return iRating < 0 ? 0 : iRating / 2000;
	}

	/** Copies the profile into board.me and refreshes its display strings. */
	public void convertFromSaveGameToMe() {
		// Copies the shared profile into board.me; call it again after any profile change so the
		// display strings follow.
		final PlayerProfile p = GameActivity.mSaveGame;
		final PlayerState me = board.me;
		me.cName = GameActivity.myName;
		me.iRating = p.iGetRating();
		me.iWin = p.iWin;
		me.iLose = p.iLose;
		me.iDraw = p.iDraw;
		me.iStreak = p.iStreak;
		me.iLastWin = 0;
		me.iLastLose = 0;
		me.iLastDraw = 0;
		// Recent results use the same codes as iResult: 1 win, 2 draw, 3 loss. Any other value is
		// ignored.
		for (int r : p.iLastStats) {
			if (r == 1) me.iLastWin++;
			else if (r == 2) me.iLastDraw++;
			else if (r == 3) me.iLastLose++;
		}
		// An unknown or null country stays at index 0. If a code appears twice, the last match
		// wins.
		me.iCountry = 0;
		for (int i = 0; i < countryCodes.length; i++)
			if (countryCodes[i].equalsIgnoreCase(g_strCountry))
				me.iCountry = i;
		me.setDisplayString(res());
		me.setDisplayDifficultyDataString(res());
	}

	// ---------------------------------------------------------------- offline game

	void newOfflineGame() {
		// The old offline save is cleared before a fresh board is made, so Continue disappears at
		// once.
		GameActivity.mSaveGame.clearOfflineSaveGame();
		board.init(false, true);
		board.updateLeftNumberCount();
		startGameMode(1);
	}

	/** Restores the saved game of the chosen difficulty and replays its moves onto the cells. */
	void continueOfflineGame() {
		// The saved moves are replayed in order, so a later move on a cell overrides an earlier
		// one. data[0] is x, data[1] is y, data[2] the number and data[3] marks a note move whose
		// nine notes follow from data[4]. The board is indexed [y][x].
		board.init(false, false);
		board.initBoard();
		GameActivity.mSaveGame.getOfflineSaveGame(board.notation, board.board, board.solution);
		board.setGame();
		for (SentinelBuffer move : board.notation.info) {
			final SudokuCell cell = board.board[move.data[1]][move.data[0]];
			cell.putNumber(move.data[2]);
			if (move.data[3] == 1)
				System.arraycopy(move.data, 4, cell.byNote, 0, 9);
			else if (move.data[2] == 0)
				cell.clearNote();
		}
		// The clock resumes from the saved play time instead of starting over.
		board.me.fTimeLeft = GameActivity.mSaveGame.getOfflineSaveGamePlayTime();
		// Run after the replay, so conflicts between restored numbers are flagged before the first
		// draw.
		board.OverlapTest();
		board.updateLeftNumberCount();
		startGameMode(1);
	}

	/**
	 * Clears the selection and the once-only final-score guard before a game mode starts.
	 */
	void startGameMode(int iMode) {
		iSelX = -1;
		iSelY = -1;
		bFinalScoreSent = false;
		changeGameMode(iMode);
	}

	public void saveOfflineGame() {
		board.updateLeftNumberCount();
		// Percent of blanks filled. For example, 30 of 45 blanks gives 66. Zero blanks gives 0
		// instead of dividing by zero.
		final int progress = board.byBlankCount == 0 ? 0 : board.me.iScore * 100 / board.byBlankCount;
		GameActivity.mSaveGame.setOfflineSaveGame(board.notation, board.board, board.solution, board.me.fTimeLeft, progress);
		board.me.setDisplayDifficultyDataString(res());
		g_bNeedBackUp = true;
	}

	/** A number (0 erases) for the selected cell, in either game mode. */
	void putNumber(int n) {
		// Number and eraser presses are ignored until a cell has been tapped.
		if (iSelX < 0)
			return;
		final boolean bOnline = g_iGameMode == 2;
		final int ret = board.iPutStone(bOnline, (byte) iSelX, (byte) iSelY, (byte) n, board.bNoteMode);
		board.updateLeftNumberCount();
		Assets.playSound(9);
		// Online, every move reports the new score, and completing the grid sends the final score
		// once. Offline, completion records the best time, drops the save and shows the solved
		// screen.
		if (bOnline) {
			board.playerAnimation(TRACK_WIDTH, board.me.iScore);
			g_iInfoToSend2 = board.me.iScore;
			g_iInfoToSend = 1;
			if (ret == GameBoard.RET_GAME_END)
				sendFinalScoreOnce();
		} else if (ret == GameBoard.RET_GAME_END) {
			final PlayerProfile p = GameActivity.mSaveGame;
			bNewBest = p.setBestTime(board.me.fTimeLeft);
			p.clearOfflineSaveGame();
			board.me.setDisplayDifficultyDataString(res());
			g_bNeedBackUpNow = true;
			Assets.playSound(3);
			changeGameMode(3);
		}
	}

	// ---------------------------------------------------------------- online game

	public void startOnlineGame() {
		// Cell i goes to row i / 9 and column i % 9. For example, i = 10 lands at row 1, column 1.
		g_bAutoMatching = false;
		board.init(true, false);
		board.initBoard();
		for (int i = 0; i < 81; i++) {
			board.board[i / 9][i % 9].byNumber = onlineNumbers[i];
			board.solution[i] = onlineSolution[i];
		}
		board.setGame();
		board.updateLeftNumberCount();
		board.me.iScore = 0;
		board.opp.iScore = 0;
		emoticonOpp.bVisible = false;
		if (!bFriendlyMatch) {
			// the loss this game would cost, kept until the result so that quitting still costs it
			GameActivity.mSaveGame.iMinusRating = -ratingChange(0f);
			g_bNeedBackUpNow = true;
		}
		Assets.playSound(1);
		startGameMode(2);
	}

	/** Plain Elo (K = 32 points) on the tenths scale of the profile. */
	int ratingChange(float fScore) {
		// Ratings are in tenths, so 4000 here is 400 points. For example, against an opponent 4000
		// higher, expected = 1 / (1 + 10) ≈ 0.091, and a win returns round(320 * 0.909) = 291.
		final float expected = 1f / (1f + (float) Math.pow(10, (board.opp.iRating - board.me.iRating) / 4000f));
		return Math.round(320 * (fScore - expected));
	}

	/**
	 * Both completing the grid and running out of time call this, but only the first call raises
	 * the flag.
	 */
	void sendFinalScoreOnce() {
		if (!bFinalScoreSent) {
			bFinalScoreSent = true;
			g_bSendFinalScore = true;
		}
	}

	public void onOpponentPutStone(byte b) {
		board.opp.iScore = b;
		// The marker moves along the 640-unit track in proportion to the opponent's score. For
		// example, 20 of 40 blanks places it at 320. A score of 0 or a board with no blanks keeps
		// it at 0.
		board.opp.setAnimation((TRACK_WIDTH - TRACK_X) * (b == 0 || board.byBlankCount == 0 ? 0 : (float) b / board.byBlankCount));
	}

	/**
	 * Ends an online game once: 4 = I left, 5 = the opponent left, 7 = final scores compared;
	 * any other value is the opponent's own game-over reason.
	 */
	public void onMultiFinished(int iReason) {
		// After the first call the mode becomes 4, so any later end message is ignored.
		if (g_iGameMode != 2)
			return;
		if (iReason == 4)
			iResult = 3;
		else if (iReason == 7) {
			board.me.iScore = board.getFinalScore();
			// On reason 7 my score is recomputed from the board, then the scores are compared:
			// higher wins and equal draws.
			iResult = board.me.iScore > board.opp.iScore ? 1 : board.me.iScore == board.opp.iScore ? 2 : 3;
		} else
			iResult = 1;

		final PlayerProfile p = GameActivity.mSaveGame;
		int change = 0;
		if (!bFriendlyMatch) {
			change = ratingChange(iResult == 1 ? 1f : iResult == 2 ? 0.5f : 0f);
			if (iResult == 1) {
				p.iWin++;
				// A positive streak counts consecutive wins and a negative one consecutive losses.
				// A result against the current direction restarts the streak at 1 or -1, and a
				// draw sets it to 0.
				p.iStreak = p.iStreak > 0 ? p.iStreak + 1 : 1;
				if (p.iStreak > p.iBestStreak)
					p.iBestStreak = p.iStreak;
			} else if (iResult == 3) {
				p.iLose++;
				p.iStreak = p.iStreak < 0 ? p.iStreak - 1 : -1;
			} else {
				p.iDraw++;
				p.iStreak = 0;
			}
			p.iRating += change;
			// The real change has now been applied, so the pending loss charge set at game start
			// is dropped.
			p.iMinusRating = 0;
			p.pushLastResult(iResult);
			final MoveHistory history = new MoveHistory();
			history.setPlayerInfo(board.opp.cName, null, board.opp.iRating, board.opp.iCountry);
			history.iWin = iResult;
			p.pushNotation(history);
			// Refreshes board.me before the submit string, which reads me.iCountry.
			convertFromSaveGameToMe();
			g_lSubmitHighScore = p.iGetRating();
			g_strSubmitHighScore = p.iWin + "-" + p.iLose + "-" + p.iDraw + "-" + board.me.iCountry;
			g_bUnlockAchievement = true;
			g_bSendMyInfo = true;
			g_bNeedBackUpNow = true;
		}
		// A friendly match passes 0, so the result screen shows no change.
		board.me.setRatingAcquired(change);
		Assets.playSound(iResult == 3 ? 4 : 3);
		changeGameMode(4);
	}

	boolean canSendEmoticon() {
		// The count resets once more than 20 s have passed since the last send. Up to three may go
		// in a burst; the fourth within 20 s is refused.
		if (g_fAppTime - g_fLastEmoticonTime > 20f)
			g_iEmoticonCount = 0;
		return g_iEmoticonCount < 3;
	}

	// ---------------------------------------------------------------- pads

	void pad(int id, float cx, float cy, float w, float h) {
		// Takes a centre and a full width and height, and stores half sizes.
		pads.set(id, cx, cy, w / 2, h / 2);
		pads.ActivatePad(id);
	}

	/** Places and activates the pads of the current mode and overlay. */
	void layoutPads() {
		// Everything is deactivated first, so only the pads placed below respond. The key is
		// recorded so update does not lay out again until a layout input changes.
		pads.ClearPad();
		iLayout = layoutKey();
		final int mode = g_iGameMode;
		if (mode >= 5 && mode <= 8) {
			// While matching, only Cancel is live; even the tabs are hidden.
			if (g_bAutoMatching) {
				pad(PAD_CANCEL, 360, 760, 300, 90);
				return;
			}
			for (int i = 0; i < 4; i++)
				pad(PAD_TAB + i, 90 + i * 180, 1220, 176, 110);
		}
		// Left-handed play puts the number pad on the left and the tools on the right.
		final boolean bLeft = GameActivity.mSaveGame.iHandStyle == 1;
		switch (mode) {
		case 5:
			pad(PAD_PREV, 100, 300, 120, 100);
			pad(PAD_NEXT, 620, 300, 120, 100);
			pad(PAD_NEW, 360, 620, 440, 96);
			if (GameActivity.mSaveGame.hasOfflineSaveGame())
				pad(PAD_CONTINUE, 360, 740, 440, 96);
			pad(PAD_ONLINE, 360, 900, 440, 96);
			pad(PAD_CHANNEL, 360, 1020, 440, 96);
			break;
		case 6:
			pad(PAD_REFRESH, 600, 200, 200, 80);
			break;
		case 7:
			for (int i = 0; i < LIST_ROWS; i++)
				pad(PAD_ROW + i, 360, LIST_Y + (i + 0.5f) * ROW, 700, ROW - 4);
			break;
		case 8:
			// Seven consecutive pads, PAD_MUSIC..PAD_RATE (12..18), in the same order as the
			// labels in drawTabs.
			for (int i = 0; i < 7; i++)
				pad(PAD_MUSIC + i, 360, 200 + i * 130, 520, 100);
			break;
		case 9:
			pad(PAD_YES, 200, 600, 240, 100);
			pad(PAD_NO, 520, 600, 240, 100);
			pad(PAD_RATE, 360, 760, 400, 90);
			pad(PAD_MOREAPPS, 360, 900, 302, 72);
			break;
		case 1: case 2:
			pad(PAD_MENU, 640, 60, 140, 80);
			// An open overlay replaces the board, numbers and tools, but Menu stays live so it can
			// close the overlay again.
			if (layoutOverlay())
				break;
			pad(PAD_BOARD, BOARD_X + BOARD_SIZE / 2, BOARD_Y + BOARD_SIZE / 2, BOARD_SIZE, BOARD_SIZE);
			final float fPadX = bLeft ? 10 : 320;
			for (int i = 0; i < 9; i++)
				pad(PAD_NUM + i, fPadX + 65 + (i % 3) * 130, 910 + (i / 3) * 120, 126, 114);
			final float fToolX = bLeft ? 560 : 160;
			pad(PAD_ERASER, fToolX, 1030, 240, 100);
			// Notes exist only offline; online, the same column holds the emoticon button.
			if (mode == 1)
				pad(PAD_PENCIL, fToolX, 910, 240, 100);
			else
				pad(PAD_EMOTICON, fToolX, 1150, 240, 100);
			break;
		case 3:
			pad(PAD_OK, 360, 900, 300, 100);
			break;
		case 4:
			if (layoutOverlay())
				break;
			pad(PAD_REMATCH, 200, 1000, 280, 100);
			pad(PAD_EXIT, 520, 1000, 280, 100);
			pad(PAD_EMOTICON, 360, 1140, 240, 90);
			break;
		}
	}

	/** The in-game menu or the emoticon picker, when one is open over a game or a result. */
	boolean layoutOverlay() {
		if (bMenu) {
			pad(PAD_RESUME, 360, 540, 400, 100);
			pad(PAD_EXIT, 360, 680, 400, 100);
		} else if (bPicker)
			for (int i = 0; i < 9; i++)
				pad(PAD_EMO + i, 220 + (i % 3) * 140, 1040 - (2 - i / 3) * 140, 132, 132);
		return bMenu || bPicker;
	}

	int layoutKey() {
		// The mode sits above bit 8; the low bits are menu 1, picker 2, matching 4, hand style 8
		// and offline save 16. A change from anywhere, such as a flag set outside this class or
		// the hand setting, relays the pads on the next update.
		return g_iGameMode * 256 + (bMenu ? 1 : 0) + (bPicker ? 2 : 0) + (g_bAutoMatching ? 4 : 0)
				+ GameActivity.mSaveGame.iHandStyle * 8 + (GameActivity.mSaveGame.hasOfflineSaveGame() ? 16 : 0);
	}

	boolean clicked(int id) {
		return pads.GetClicked(id);
	}

	// ---------------------------------------------------------------- update

	@Override
	public void update(float deltaTime) {
		// These timers advance even while loading.
		g_fAppTime += deltaTime;
		g_fModeTime += deltaTime;
		// During loading the touch queue is not drained, so touches wait until the menu appears.
		if (g_iGameMode == 0) {
			updateLoading();
			return;
		}
		if (layoutKey() != iLayout)
			layoutPads();
		// Runs after the layout check, so clicks are read against the pads of the current layout.
		processTouches();
		if (g_bAutoMatching)
			g_fSandWatchTime += deltaTime;
		blink.update(deltaTime, 1f, 0.3f);
		emoticonOpp.update(deltaTime);
		toast.update(deltaTime);
		board.update(deltaTime);
		board.me.update(deltaTime);
		board.opp.update(deltaTime);

		switch (g_iGameMode) {
		// Each case reads only the pads its layout activated. Clicks on inactive pads are not
		// expected to register.
		case 1: case 2:
			updateGame(deltaTime);
			break;
		case 3:
			if (clicked(PAD_OK))
				g_bWantToExit = true;
			break;
		case 4:
			if (!updateOverlay()) {
				if (clicked(PAD_REMATCH))
					g_bWantToRematch = true;
				if (clicked(PAD_EXIT))
					g_bWantToExit = true;
				if (clicked(PAD_EMOTICON))
					bPicker = true;
			}
			break;
		case 5: case 6: case 7: case 8:
			updateTabs();
			break;
		case 9:
			if (clicked(PAD_YES))
				g_bWantToFinish = true;
			if (clicked(PAD_NO))
				changeGameMode(5);
			if (clicked(PAD_RATE))
				g_bWantToRate = true;
			if (clicked(PAD_MOREAPPS))
				g_bShowMoreApps = true;
			break;
		}
	}

	void updateLoading() {
		// Assets load once, on the update that finds state 10 (the second update). Ten updates
		// take the state to 100.
		if (g_iLoadingState == 10)
			Assets.load(game);
		g_iLoadingState += 10;
		if (g_iLoadingState >= 100) {
			g_iLoadingState = 100;
			convertFromSaveGameToMe();
			g_bNeedToSignInAfterInitApp = true;
			// The profile is copied into board.me before the first tab is shown, because the Play
			// tab reads its strings.
			changeGameMode(5);
		}
	}

	void processTouches() {
		synchronized (touches) {
			for (float[] t : touches) {
				// Every down starts a new gesture and clears the drag mark.
				if (t[0] == MotionEvent.ACTION_DOWN) {
					bDragged = false;
					fTouchStartY = t[2];
					fTouchLastY = t[2];
					pads.OnBegan(t[1], t[2]);
				} else if (t[0] == MotionEvent.ACTION_MOVE) {
					// Measured from where the touch began. Once the move passes 30 units, the
					// gesture stays a drag until the next down.
					if (Math.abs(t[2] - fTouchStartY) > 30)
						bDragged = true;
					if (bDragged)
						scrollList(fTouchLastY - t[2]);
					fTouchLastY = t[2];
					pads.OnMoved(t[1], t[2]);
				} else {
					pads.OnEnded(t[1], t[2]);
					// After a drag, the row pads are read with sound off so that the release does
					// not count as a tap. Ending the drag at the bottom of the leaderboard asks
					// for more entries.
					if (bDragged) {
						for (int i = 0; i < LIST_ROWS; i++)
							pads.GetClicked(PAD_ROW + i, false);
						if (g_iGameMode == 6 && tabinfoLeaderboard.scroll >= maxScroll(tabinfoLeaderboard.maxindex))
							g_bLoadMoreLeaderboard = true;
					}
				}
			}
			touches.clear();
		}
	}

	float maxScroll(int count) {
		// For example, 20 entries give 12 * 100 = 1200. Eight or fewer give 0.
		return Math.max(0, (count - LIST_ROWS) * ROW);
	}

	void scrollList(float dy) {
		if (g_iGameMode == 6)
			tabinfoLeaderboard.scroll = Math.max(0, Math.min(maxScroll(tabinfoLeaderboard.maxindex), tabinfoLeaderboard.scroll + dy));
		else if (g_iGameMode == 7)
			notationScroll.scroll = Math.max(0, Math.min(maxScroll(notationScroll.maxindex), notationScroll.scroll + dy));
	}

	void updateTabs() {
		if (g_bAutoMatching) {
			if (clicked(PAD_CANCEL))
				g_bCancelAutomatch = true;
			return;
		}
		for (int i = 0; i < 4; i++)
			if (clicked(PAD_TAB + i) && g_iGameMode != 5 + i)
				changeGameMode(5 + i);
		final PlayerProfile p = GameActivity.mSaveGame;
		if (g_iGameMode == 5) {
			// Pressing both arrows in the same frame cancels out.
			final int iStep = (clicked(PAD_NEXT) ? 1 : 0) - (clicked(PAD_PREV) ? 1 : 0);
			if (iStep != 0) {
				// Clamped to 0..DEF_MAX_GAME_DIFFICULTY - 1. Arrows at either end do nothing.
				p.iDifficulty = Math.max(0, Math.min(GameBoard.DEF_MAX_GAME_DIFFICULTY - 1, p.iDifficulty + iStep));
				board.me.setDisplayDifficultyDataString(res());
				g_bNeedBackUp = true;
			}
			// The else chain starts at most one of these actions per frame.
			if (clicked(PAD_NEW))
				newOfflineGame();
			else if (clicked(PAD_CONTINUE))
				continueOfflineGame();
			else if (clicked(PAD_ONLINE))
				g_bStartOnlineMatch = true;
			else if (clicked(PAD_CHANNEL))
				g_bWantToChannel = true;
		} else if (g_iGameMode == 6) {
			if (clicked(PAD_REFRESH))
				g_bWantToRefreshHighScore = true;
		} else if (g_iGameMode == 7) {
			// Visible row i shows record first + i. For example, a scroll of 250 gives first = 2,
			// so row 0 is record 2. Rows past maxindex are ignored.
			final int first = (int) (notationScroll.scroll / ROW);
			for (int i = 0; i < LIST_ROWS; i++)
				if (clicked(PAD_ROW + i) && first + i < notationScroll.maxindex) {
					final MoveHistory h = p.notations[first + i];
					h.bKeep = !h.bKeep;
					notationScroll.index = first + i;
					g_bNeedBackUp = true;
				}
		} else if (g_iGameMode == 8) {
			if (clicked(PAD_MUSIC)) {
				p.musicDisabled = !p.musicDisabled;
				// The flag is saved even when no music is loaded yet.
				if (Assets.music != null) {
					if (p.musicDisabled)
						Assets.music.pause();
					else
						Assets.music.play();
				}
				g_bNeedBackUp = true;
			}
			if (clicked(PAD_SOUND)) {
				p.soundDisabled = !p.soundDisabled;
				g_bNeedBackUp = true;
			}
			if (clicked(PAD_HAND)) {
				// Switches between 0 and 1. layoutKey sees the change and moves the number pad.
				p.iHandStyle = 1 - p.iHandStyle;
				g_bNeedBackUp = true;
			}
			if (clicked(PAD_SIGN)) {
				if (GameActivity.bSignedIn)
					g_bWantToSignOut = true;
				else
					g_bWantToSignIn = true;
			}
			if (clicked(PAD_ACHIEVEMENTS))
				g_bShowAchievements = true;
			if (clicked(PAD_RESET))
				g_bWantToReset = true;
			if (clicked(PAD_RATE))
				g_bGoToRate = true;
		}
	}

	/** Handles the open menu or picker; false when neither is open. */
	boolean updateOverlay() {
		if (bMenu)
			updateMenu();
		else if (bPicker)
			updatePicker();
		return bMenu || bPicker;
	}

	void updateMenu() {
		if (clicked(PAD_RESUME))
			toggleMenu();
		else if (clicked(PAD_EXIT)) {
			// Leaving offline saves the game first so it can be continued. Leaving online is a
			// give-up: reason 6 is sent and the game ends as reason 4, a loss.
			if (g_iGameMode == 1) {
				saveOfflineGame();
				g_bWantToExit = true;
			} else if (g_iGameMode == 2) {
				g_iGameOverReason = GAMEOVER_GIVEUP;
				g_bSendGameOver = true;
				onMultiFinished(4);
			} else
				g_bWantToExit = true;
		}
	}

	void updatePicker() {
		// Any choice closes the picker, even when the rate limit refuses the send. The value sent
		// is 1..9.
		for (int i = 0; i < 9; i++)
			if (clicked(PAD_EMO + i)) {
				if (canSendEmoticon()) {
					g_iEmoticonCount++;
					g_fLastEmoticonTime = g_fAppTime;
					g_iEmoticonToSend = (byte) (i + 1);
				}
				bPicker = false;
			}
	}

	void updateGame(float deltaTime) {
		if (g_iGameMode == 1) {
			// The offline clock pauses while the menu is open. The online clock never pauses, and
			// reaching zero sends the final score.
			if (!bMenu)
				board.consumeTime(deltaTime, 1);
		} else {
			board.consumeTime(deltaTime, 2);
			if (board.me.fTimeLeft <= 0)
				sendFinalScoreOnce();
		}
		if (clicked(PAD_MENU)) {
			toggleMenu();
			return;
		}
		// An open overlay blocks the board and pads for this frame.
		if (updateOverlay())
			return;
		if (clicked(PAD_BOARD, false)) {
			final ScreenPad p = pads.GetPadInfo(PAD_BOARD);
			// The pad's cx and cy are taken as offsets from the board centre, so adding half the
			// board gives 0..696. For example, cx = -300 gives 48 / 77.3, column 0. The min keeps
			// the far edge in column 8.
			iSelX = Math.min(8, (int) ((p.cx + BOARD_SIZE / 2) / CELL));
			iSelY = Math.min(8, (int) ((p.cy + BOARD_SIZE / 2) / CELL));
			Assets.playSound(0);
		}
		for (int i = 0; i < 9; i++)
			if (clicked(PAD_NUM + i))
				putNumber(i + 1);
		if (clicked(PAD_ERASER))
			putNumber(0);
		if (clicked(PAD_PENCIL))
			board.bNoteMode = !board.bNoteMode;
		if (clicked(PAD_EMOTICON))
			bPicker = true;
	}

	boolean clicked(int id, boolean bSound) {
		return pads.GetClicked(id, bSound);
	}

	// ---------------------------------------------------------------- drawing

	@Override
	public void present(float deltaTime) {
		final GL10 gl = game.getGL();
		gl.glClearColor(0.95f, 0.95f, 0.92f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.setViewportAndMatrices();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		batcher.beginBatch();
		switch (g_iGameMode) {
		case 0:
			drawLoading();
			break;
		case 1: case 2:
			drawGame();
			break;
		case 3:
			drawSolved();
			break;
		case 4:
			drawResult();
			break;
		case 5: case 6: case 7: case 8:
			drawTabs();
			break;
		case 9:
			drawExit();
			break;
		}
		batcher.endBatch();
	}

	/**
	 * Takes a top-left corner, while drawSprite wants a centre. Afterwards the colour goes back to
	 * white.
	 */
	void fill(float x, float y, float w, float h, float r, float g, float b, float a) {
		if (Assets.sprWhite == null)
			return;
		batcher.setColor(r, g, b, a);
		batcher.drawSprite(x + w / 2, y + h / 2, w, h, Assets.sprWhite);
		batcher.setColor(1, 1, 1, 1);
	}

	/**
	 * Draws nothing until the font exists or when the string is null.
	 */
	void text(String s, float x, float y, float size) {
		if (font != null && s != null)
			font.drawText(batcher, s, x, y, size);
	}

	void textC(String s, float cx, float cy, float size) {
		if (font != null && s != null)
			font.drawTextCentered(batcher, s, cx, cy, size);
	}

	void color(float r, float g, float b) {
		batcher.setColor(r, g, b, 1);
	}

	void button(int id, String label) {
		button(id, label, false);
	}

	/** A button at its pad's place, when shown: highlighted while pressed or switched on. */
	void button(int id, String label, boolean bOn) {
		final ScreenPad p = pads.GetPadInfo(id);
		// Inactive pads draw nothing. So Continue without a save, or Notes online, is skipped
		// without extra checks.
		if (!p.isActive)
			return;
		color(1, 1, 1);
		batcher.drawSprite(p.x, p.y, p.szx * 2, p.szy * 2, p.isOn || bOn ? Assets.sprUI[29] : Assets.sprUI[28]);
		// Label size is 40 or half the pad height, whichever is smaller.
		textC(label, p.x, p.y, Math.min(40, p.szy));
	}

	/** Names cut to fit a line. */
	String name(String s) {
		// Names over 16 characters become the first 15 plus ".". For example, a 20-character name
		// becomes 16 characters.
		return s == null || s.length() <= 16 ? s : s.substring(0, 15) + ".";
	}

	String time(float fTime) {
		final int t = (int) Math.max(0, fTime);
		// Shows h:m:s. For example, 3725 gives "01:02:05". Negative times show as zero and hours
		// stop at 99.
		return strTime[Math.min(99, t / 3600)] + ":" + strTime[t / 60 % 60] + ":" + strTime[t % 60];
	}

	String rating(int iRating) {
		// Ratings are in tenths. For example, 15234 gives "1523.4".
		return (iRating / 10) + "." + (iRating % 10);
	}

	/** A country's flag; the text after it is dark. */
	void flag(int iCountry, float cx, float cy) {
		color(1, 1, 1);
		// Unknown or missing flags are skipped. The colour is left dark for the text that follows.
		if (iCountry >= 0 && iCountry < Assets.g_sprWorld.length && Assets.g_sprWorld[iCountry] != null)
			batcher.drawSprite(cx, cy, 48, 36, Assets.g_sprWorld[iCountry]);
		color(0.1f, 0.1f, 0.1f);
	}

	void drawLoading() {
		batcher.drawSprite(360, 500, 572, 340, Assets.sprSUD);
		fill(110, 800, 500, 30, 0.2f, 0.2f, 0.2f, 1);
		batcher.setColor(0.3f, 0.6f, 1f, 1);
		// The centre and width grow together, so the bar's left edge stays at 115 and it reaches
		// 490 wide at 100.
		batcher.drawSprite(115 + 2.45f * g_iLoadingState, 815, 4.9f * g_iLoadingState, 20, Assets.sprLoadingWhite);
		batcher.setColor(1, 1, 1, 1);
	}

	void drawTabs() {
		batcher.drawSprite(360, 60, 286, 120 * 138 / 170f, Assets.sprSmallSUD);
		final String[] tabs = { "Play", "Ranks", "Records", "Settings" };
		for (int i = 0; i < 4; i++) {
			final ScreenPad p = pads.GetPadInfo(PAD_TAB + i);
			// The open tab uses a different sprite from the others.
			batcher.drawSprite(90 + i * 180, 1220, 176, 110, g_iGameMode == 5 + i ? Assets.sprUI[3] : Assets.sprUI[1]);
			color(0.1f, 0.1f, 0.1f);
			textC(tabs[i], 90 + i * 180, 1220, p.isOn ? 34 : 32);
			color(1, 1, 1);
		}
		final PlayerProfile prof = GameActivity.mSaveGame;
		final PlayerState me = board.me;
		color(0.1f, 0.1f, 0.1f);
		switch (g_iGameMode) {
		case 5:
			textC("Level " + (prof.iDifficulty + 1), 360, 300, 48);
			text("Best time: " + (prof.getOfflineSaveGameBestTime() > 0 ? me.strStatBestTime : "-"), 60, 400, 34);
			text("Saved: " + (prof.hasOfflineSaveGame() ? me.strStatProgress : "-"), 60, 460, 34);
			if (gameState == 9)
				text("Online blocked for now", 60, 520, 30);
			button(PAD_PREV, "<");
			button(PAD_NEXT, ">");
			button(PAD_NEW, "New");
			button(PAD_CONTINUE, "Continue");
			button(PAD_ONLINE, "Online");
			button(PAD_CHANNEL, "Channel");
			break;
		case 6:
			text(Assets.gpMyRank != null && Assets.gpMyRank.rank > 0 ? "My rank #" + Assets.gpMyRank.rank : "My rank -", 30, 200, 36);
			button(PAD_REFRESH, "Refresh");
			color(0.1f, 0.1f, 0.1f);
			final int first = (int) (tabinfoLeaderboard.scroll / ROW);
			// Stops at maxindex. Entries not loaded yet are null and are skipped.
			for (int i = 0; i < LIST_ROWS && first + i < tabinfoLeaderboard.maxindex; i++) {
				final LeaderboardEntry e = Assets.gpLeaderboards[first + i];
				if (e == null)
					continue;
				final float y = LIST_Y + (i + 0.5f) * ROW;
				text("#" + e.rank, 20, y, 32);
				flag(e.country, 150, y);
				text(name(e.name), 190, y - 18, 30);
				text(rating(e.score) + "  " + e.win + "-" + e.lose + "-" + e.draw, 190, y + 20, 26);
			}
			break;
		case 7:
			text(me.strStatAll, 30, 180, 32);
			text("Last 10: " + me.strStatLast, 30, 225, 28);
			text(me.strStatStreak + ", rating " + rating(me.iRating), 30, 265, 28);
			final int firstH = (int) (notationScroll.scroll / ROW);
			for (int i = 0; i < LIST_ROWS && firstH + i < notationScroll.maxindex; i++) {
				final MoveHistory h = prof.notations[firstH + i];
				final float y = LIST_Y + (i + 0.5f) * ROW;
				color(0.1f, 0.1f, 0.1f);
				text(h.iWin == 1 ? "W" : h.iWin == 2 ? "D" : "L", 20, y, 36);
				flag(h.oppCountry, 100, y);
				text(name(h.getOppName()) + " " + rating(h.oppRating), 140, y, 30);
				text(h.bKeep ? "Kept" : "", 610, y, 26);
			}
			break;
		case 8:
			// This order must match PAD_MUSIC..PAD_RATE, since label i goes on pad PAD_MUSIC + i.
			final String[] labels = { "Music " + (prof.musicDisabled ? "off" : "on"), "Sound " + (prof.soundDisabled ? "off" : "on"),
					"Hand " + (prof.iHandStyle == 1 ? "left" : "right"), GameActivity.bSignedIn ? "Sign out" : "Sign in",
					"Achievements", "Reset stats", "Rate us" };
			for (int i = 0; i < labels.length; i++)
				button(PAD_MUSIC + i, labels[i]);
			color(0.1f, 0.1f, 0.1f);
			text(GameActivity.bSignedIn ? "Signed in as " + GameActivity.myName : "Not signed in", 100, 1110, 28);
			break;
		}
		color(1, 1, 1);
		if (toast.bVisible) {
			fill(160, 240, 400, 56, 0.1f, 0.4f, 0.1f, 0.9f);
			textC("Rank #" + toast.iRankDisp, 360, 268, 36);
		}
		// The matching panel is drawn last so it covers the tab content.
		if (g_bAutoMatching) {
			fill(60, 440, 600, 400, 0.15f, 0.15f, 0.2f, 0.95f);
			final String state = gameState == 1 ? "Searching" : gameState == 9 ? "Blocked" : "Connecting";
			textC(state + (bFriendlyMatch ? " (friendly)" : ""), 360, 540, 44);
			textC((int) g_fSandWatchTime + " s", 360, 630, 40);
			button(PAD_CANCEL, "Cancel");
		}
	}

	void drawExit() {
		color(0.1f, 0.1f, 0.1f);
		textC("Exit the game?", 360, 450, 52);
		color(1, 1, 1);
		button(PAD_YES, "Yes");
		button(PAD_NO, "No");
		button(PAD_RATE, "Rate us");
		batcher.drawSprite(360, 900, 302, 72, Assets.sprAppIcons[0]);
	}

	void drawGame() {
		final PlayerState me = board.me;
		final PlayerState opp = board.opp;
		color(0.1f, 0.1f, 0.1f);
		if (g_iGameMode == 1) {
			text("Level " + (GameActivity.mSaveGame.iDifficulty + 1), 20, 40, 34);
			text(time(me.fTimeLeft), 20, 90, 40);
		} else {
			text("Me  " + name(me.cName) + "  " + me.iScore + "  " + (int) Math.max(0, me.fTimeLeft) + "s", 20, 22, 26);
			text("Opp " + name(opp.cName) + "  " + opp.iScore, 20, 56, 26);
			fill(TRACK_X, 100, TRACK_WIDTH - TRACK_X, 4, 0.5f, 0.5f, 0.5f, 1);
			batcher.setColor(0.2f, 0.4f, 1f, 1);
			batcher.drawSprite(TRACK_X + me.x, 92 - me.y, 16, 16, me.angle, Assets.sprWhite);
			batcher.setColor(1f, 0.3f, 0.2f, 1);
			batcher.drawSprite(TRACK_X + opp.x, 112 - opp.y, 16, 16, opp.angle, Assets.sprWhite);
		}
		color(1, 1, 1);
		button(PAD_MENU, "Menu");
		batcher.drawSprite(BOARD_X + BOARD_SIZE / 2, BOARD_Y + BOARD_SIZE / 2, BOARD_SIZE, BOARD_SIZE, Assets.sprBoard[0]);
		// With a selection, every cell holding the same number is highlighted as well.
		final int selNumber = iSelX >= 0 ? board.board[iSelY][iSelX].byNumber : 0;
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++) {
				final SudokuCell cell = board.board[y][x];
				final float cx = BOARD_X + (x + 0.5f) * CELL, cy = BOARD_Y + (y + 0.5f) * CELL;
				color(1, 1, 1);
				// Highlight priority: the selected cell, then its row, column and box, then cells
				// with the same number. The iSelX >= 0 test matters because -1 / 3 is 0 in Java,
				// which would otherwise light the top-left box with nothing selected.
				if (x == iSelX && y == iSelY)
					batcher.drawSprite(cx, cy, CELL, CELL, Assets.sprCellColor[0]);
				else if (x == iSelX || y == iSelY || (x / 3 == iSelX / 3 && y / 3 == iSelY / 3 && iSelX >= 0))
					batcher.drawSprite(cx, cy, CELL, CELL, Assets.sprCellColor[4]);
				else if (selNumber > 0 && cell.byNumber == selNumber)
					batcher.drawSprite(cx, cy, CELL, CELL, Assets.sprCellColor[2]);
				if (cell.byNumber > 0) {
					// Conflicting numbers are red, and isUnLock cells use their own colour. Any
					// other number is near-black.
					if (cell.isOverlap)
						color(0.8f, 0f, 0f);
					else if (cell.isUnLock)
						color(cell.r, cell.g, cell.b);
					else
						color(0.05f, 0.05f, 0.05f);
					textC(Integer.toString(cell.byNumber), cx, cy, 56);
				} else {
					color(0.35f, 0.35f, 0.35f);
					// Notes sit in a 3x3 grid inside the cell. n = 0 is top-left, n = 4 the
					// centre.
					for (int n = 0; n < 9; n++)
						if (cell.byNote[n] != 0)
							textC(Integer.toString(n + 1), cx + (n % 3 - 1) * CELL / 3, cy + (n / 3 - 1) * CELL / 3, 22);
				}
			}
		color(1, 1, 1);
		for (int i = 0; i < 9; i++) {
			final ScreenPad p = pads.GetPadInfo(PAD_NUM + i);
			if (!p.isActive)
				continue;
			batcher.drawSprite(p.x, p.y, p.szx * 2, p.szy * 2, Assets.sprNumberPad[p.isOn ? 1 : 0]);
			// A number with none left is greyed out, and a pressed one is darkened.
			final float c = board.byLeftNumberCount[i] == 0 ? 0.5f : p.isOn ? 0.1f : 1f;
			color(c, c, c);
			textC(Integer.toString(i + 1), p.x, p.y - 10, 60);
			text(Integer.toString(board.byLeftNumberCount[i]), p.x + 30, p.y + 38, 24);
			color(1, 1, 1);
		}
		button(PAD_ERASER, "Erase");
		// While notes are on, the button lights up only while blink is above 0.65, so it flashes.
		button(PAD_PENCIL, board.bNoteMode ? "Notes on" : "Notes off", board.bNoteMode && blink.fResult > 0.65f);
		button(PAD_EMOTICON, "Emoticon");
		drawOverlay();
	}

	void drawOverlay() {
		if (emoticonOpp.bVisible)
			batcher.drawSprite(500, 62, 100 * emoticonOpp.fsize, 100 * emoticonOpp.fsize, Assets.sprEmoticon[emoticonOpp.m_iValue]);
		if (bPicker) {
			fill(130, 674, 460, 452, 0.2f, 0.2f, 0.2f, 0.9f);
			for (int i = 0; i < 9; i++) {
				final ScreenPad p = pads.GetPadInfo(PAD_EMO + i);
				batcher.drawSprite(p.x, p.y, 132, 132, Assets.sprEmoticon[i]);
			}
		}
		if (bMenu) {
			// Dims the whole screen behind the menu buttons.
			fill(0, 0, 720, 1280, 0, 0, 0, 0.6f);
			button(PAD_RESUME, "Resume");
			button(PAD_EXIT, g_iGameMode == 2 ? "Give up" : "Exit");
		}
	}

	void drawSolved() {
		batcher.drawSprite(360, 350, 200, 204, Assets.sprWinnerEffect);
		color(0.1f, 0.1f, 0.1f);
		textC("Solved!", 360, 520, 64);
		textC("Time " + time(board.me.fTimeLeft), 360, 620, 40);
		textC("Best " + time(GameActivity.mSaveGame.getOfflineSaveGameBestTime()) + (bNewBest ? "  New best!" : ""), 360, 690, 36);
		color(1, 1, 1);
		button(PAD_OK, "OK");
	}

	void drawResult() {
		final PlayerState me = board.me;
		final PlayerState opp = board.opp;
		color(0.1f, 0.1f, 0.1f);
		textC(iResult == 1 ? "You win!" : iResult == 2 ? "Draw" : "You lose", 360, 200, 64);
		flag(me.iCountry, 60, 320);
		text(name(me.cName) + "  " + me.iScore, 100, 320, 36);
		flag(opp.iCountry, 60, 400);
		text(name(opp.cName) + "  " + opp.iScore, 100, 400, 36);
		textC(bFriendlyMatch ? "Friendly match" : me.strRatingAcquired, 360, 500, 40);
		text("Rating now " + rating(me.iRating), 60, 580, 32);
		text(me.strStatStreak, 60, 630, 32);
		text("Last 10: " + me.strStatLast, 60, 680, 28);
		if (gameState == 7)
			textC("Waiting for the opponent", 360, 800, 32);
		else if (gameState == 8)
			textC("The opponent wants a rematch", 360, 800, 32);
		color(1, 1, 1);
		button(PAD_REMATCH, "Rematch");
		// While the menu is open, PAD_EXIT sits at the menu position and drawOverlay draws it, so
		// it is not drawn here as well.
		if (!bMenu)
			button(PAD_EXIT, "Exit");
		button(PAD_EMOTICON, "Emoticon");
		drawOverlay();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// The font is built first in onSurfaceChanged; here an existing font is only reloaded.
		if (font != null)
			font.reload();
	}

	@Override
	public void dispose() {
	}
}
