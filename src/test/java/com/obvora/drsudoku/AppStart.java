/*
 * Drives the real activity frame by frame through Host and reports what happens by printing rather
 * than asserting.
 */
package com.obvora.drsudoku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as its host would and prints each mode the game enters and how
 * the run ended (see README). Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * The array is indexed by g_iGameMode, so its order must match the game's mode numbers.
	 */
	static final String[] MODES = { "loading", "offline game", "online game", "solved", "online result",
			"Play tab", "Leaderboard tab", "Records tab", "Settings tab", "exit screen" };

	@Test
	public void run() {
		final Host host = new Host();
		int mode = -1;
		// At 50 ms per Host.frame, 600 frames make the 30 seconds named in the closing message.
		// The loop also stops once the activity is finishing.
		for (int frame = 0; frame < 600 && !host.activity.isFinishing(); frame++) {
			if (host.game().g_iGameMode != mode) {
				mode = host.game().g_iGameMode;
				// A line is printed only when the mode changes, and for every mode except 0 the
				// current g_iLoadingState is appended.
				System.out.println("mode " + mode + ": " + MODES[mode] + (mode == 0 ? "" : " (loading " + host.game().g_iLoadingState + "%)"));
			}
			host.frame();
		}
		System.out.println(host.activity.isFinishing()
				? "closed: the package check refused package " + host.activity.getPackageName()
				: "still running after 30 s");
	}
}
