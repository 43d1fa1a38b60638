/*
 * Plain holder of cursor counters and a change flag, with no logic of its own.
 */
package com.obvora.drsudoku.leaderboard;

public class HistoryCursor {
	public int index;
	public int cur;
	public int max;
	public int lastOriginal;
	public boolean bChanged;
}
