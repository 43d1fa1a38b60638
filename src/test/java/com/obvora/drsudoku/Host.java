/*
 * Plays the Android system's part around GameActivity in Robolectric. It builds the activity,
 * makes the renderer callbacks itself with a GL10 proxy, and steps the game in 50 ms frames while
 * the main looper runs. Touches go to the GL view as MotionEvents, so they reach the game through
 * its own input path. Statics in GameActivity and Assets outlive one activity, so tests call reset
 * before building a Host.
 */
package com.obvora.drsudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the host's part for a test or a run: creates GameActivity through Robolectric, plays the
 * GL thread with a GL10 that does nothing, and the user's touches and keys.
 */
public class Host {
	/**
	 * Counts the texture names the proxy has handed out, across every Host in the process.
	 */
	static int textureIds = 0;
	/**
	 * glGenTextures is answered with increasing nonzero names, so each Texture gets its own id.
	 * Every other method returns 0 if it returns an int, false if it returns a boolean, and null
	 * otherwise, which covers the void calls.
	 */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures"))
					((int[]) args[1])[(int) args[2]] = ++textureIds;
				final Class<?> type = method.getReturnType();
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	/** Forgets what earlier tests left in the process: the signed-in account, waiting rooms, the player. */
	public static void reset() {
		// These persist across tests in one process, so each setUp signs out, removes the Waiting
		// node and restores the fields the game reads as the current player.
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		FirebaseDatabase.getInstance().getReference("Waiting").removeValue();
		GameActivity.myName = "Player";
		GameActivity.myID = "id";
		GameActivity.bConnecting = false;
		GameActivity.bSignedIn = false;
		Assets.gpMyRank = null;
	}

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;

	public Host() {
		// setup runs create, start and resume. No GL thread runs, so the renderer callbacks are
		// made by hand next, with a 720 by 1280 surface.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		activity.onSurfaceCreated(GL, null);
		activity.onSurfaceChanged(GL, 720, 1280);
	}

	public GameScreen game() {
		return activity.mygame;
	}

	/** One frame, 50 ms after the last; the main looper (CheckAd, listeners) runs meanwhile. */
	public void frame() {
		// Advancing the paused main looper by 50 ms also moves SystemClock, so onDrawFrame sees a
		// deltaTime of 0.05 and 20 frames make one second of game time.
		idle(50);
		activity.onDrawFrame(GL);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Loads to the main menu, then starts behind the package check, as a test's own step. */
	public Host toMenu() {
		// Mode 5 is the Play tab in AppStart.MODES. This loop has no frame limit.
		while (game().g_iGameMode != 5)
			frame();
		// The test clears g_bNeedToSignInAfterInitApp itself, then runs two frames before the
		// first press.
		game().g_bNeedToSignInAfterInitApp = false;
		frames(2);
		return this;
	}

	/** A tap at world coordinates (the surface is the world's size). */
	public void tap(float x, float y) {
		// Both events carry the same time and position, and the frame afterwards lets update
		// handle them.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void touch(int action, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the control behind a pad index. */
	public void press(int pad) {
		// The frame runs first so the pads match the current mode before isActive and the position
		// are read. An inactive pad fails the test and names the mode.
		frame();
		final com.obvora.drsudoku.leaderboard.ScreenPad p = game().pads.GetPadInfo(pad);
		if (!p.isActive)
			throw new AssertionError("pad " + pad + " is not shown in mode " + game().g_iGameMode);
		tap(p.x, p.y);
	}

	public void tapCell(int x, int y) {
		// This taps the centre of cell (x, y); column 0 is at BOARD_X + 0.5 * CELL.
		tap(GameScreen.BOARD_X + (x + 0.5f) * GameScreen.CELL, GameScreen.BOARD_Y + (y + 0.5f) * GameScreen.CELL);
	}

	/** Settings: Sign in, answered on the sign-in screen with this account. */
	public void signIn(String id, String name) {
		// Mode 8 is the Settings tab; from any other mode the fourth tab pad opens it.
		if (game().g_iGameMode != 8)
			press(GameScreen.PAD_TAB + 3);
		press(GameScreen.PAD_SIGN);
		idle(1000);
		// The sign-in press starts an activity for a result. The test answers it with RESULT_OK
		// plus the given id and name, then idles so the result's listeners run before the next
		// frame.
		final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_NAME, name));
		idle(1000);
		frame();
	}
}
