/*
 * Checks PlayerProfile through its string round-trip and its history list. One test stores a
 * pending rating loss and expects it to be applied exactly once on load. The other checks how
 * pushNotation orders entries and keeps marked ones.
 */
package com.obvora.drsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile rules that rated games and the history rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** A rated game quit midway costs its loss on the next load, once. */
	@Test
	public void pendingLossAppliedOnLoad() {
		final PlayerProfile p = new PlayerProfile("");
		// A streak of 2 and a pending loss of 160 are saved together; after loading, the rating is
		// 160 lower and the streak restarts at -1.
		p.iStreak = 2;
		p.iMinusRating = 160;
		final PlayerProfile loaded = new PlayerProfile(p.toString());
		assertEquals(1, loaded.iLose);
		assertEquals(7840, loaded.iGetRating());
		assertEquals(-1, loaded.iStreak);
		assertEquals(3, loaded.iLastStats[9]);
		assertEquals(0, loaded.iMinusRating);
		// A second reload still shows one loss, so iMinusRating was cleared and the loss was not
		// counted twice.
		assertEquals(1, new PlayerProfile(loaded.toString()).iLose);
	}

	/** New history entries go first; kept entries at the end stay; with all kept nothing is added. */
	@Test
	public void historyKeepsKeptEntries() {
		final PlayerProfile p = new PlayerProfile("");
		for (int i = 0; i < PlayerProfile.DEF_MAX_NOTATIONS; i++) {
			final MoveHistory h = new MoveHistory();
			h.setPlayerInfo("p" + i, null, 8000, 0);
			p.pushNotation(h);
		}
		// Twenty pushes leave p19 first and p0 last. Keeping slot 19 makes the next push drop p1
		// from slot 18, so slots 1 to 18 hold p19 down to p2.
		p.notations[19].bKeep = true;
		final MoveHistory h = new MoveHistory();
		h.setPlayerInfo("new", null, 8000, 0);
		p.pushNotation(h);
		assertEquals("new", p.notations[0].oppName);
		assertEquals("p0", p.notations[19].oppName);
		assertEquals("p2", p.notations[18].oppName);
		assertEquals("p19", p.notations[1].oppName);
		// With every slot kept the push is refused, so slot 1 still holds p19 and slot 0 is still
		// the kept "new".
		for (MoveHistory n : p.notations)
			n.bKeep = true;
		p.pushNotation(h);
		assertEquals("p19", p.notations[1].oppName);
		assertTrue(p.notations[0].bKeep);
	}
}
