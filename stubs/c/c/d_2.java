// Stand-in for the outside sudoku library's generator and solver.
package c.c;

import java.util.Arrays;
import java.util.Random;

/**
 * Sudoku generator and solver on 81 cells, row-major, 0 for a blank. Rows, columns and boxes
 * keep their used digits as bitmasks (bit d for digit d), and the search fills the blank cell
 * with the fewest candidates first.
 */
public class d_2 {
	/** The puzzle; 0 = blank. */
	public int[] b = new int[81];
	/** The solution X() found; all 0 until then. */
	public int[] c_4 = new int[81];

	private static final int ALL = 0x3FE;
	private static final int[] BOX = new int[81];
	static {
		for (int i = 0; i < 81; i++)
			BOX[i] = (i / 27) * 3 + (i % 9) / 3;
	}

	private final Random random = new Random();
	private boolean unique;

	private final int[] grid = new int[81];
	private final int[] rows = new int[9];
	private final int[] cols = new int[9];
	private final int[] boxes = new int[9];
	private int solutions;
	private int limit;
	private int[] out;
	private boolean shuffle;

	/**
	 * On: q keeps only removals after which the puzzle has exactly one solution. Off: q removes
	 * every cell.
	 */
	public void T(boolean unique) {
		this.unique = unique;
	}

	/**
	 * Makes a random full grid, then removes cells in random order, each with its symmetric
	 * partners, keeping a removal only while the puzzle keeps one solution. Clears c_4.
	 */
	public void q(e_2 symmetry) {
		if (symmetry == e_2.RANDOM)
			symmetry = e_2.values()[random.nextInt(4)];
		int[] full = new int[81];
		search(new int[81], 1, full, true);
		b = full.clone();
		c_4 = new int[81];

		int[] order = new int[81];
		for (int i = 0; i < 81; i++)
			order[i] = i;
		shuffle(order, 81);
		for (int cell : order) {
			if (b[cell] == 0)
				continue;
			int partner = partner(cell, symmetry);
			int saved = b[partner];
			b[cell] = 0;
			b[partner] = 0;
			if (unique && k() != 1) {
				b[cell] = full[cell];
				b[partner] = saved;
			}
		}
	}

	private static int partner(int cell, e_2 symmetry) {
		int r = cell / 9, c = cell % 9;
		switch (symmetry) {
		case ROTATE180: return 80 - cell;
		case MIRROR: return r * 9 + 8 - c;
		case FLIP: return (8 - r) * 9 + c;
		default: return cell;
		}
	}

	/** Number of givens in b. */
	public int r() {
		int n = 0;
		for (int v : b)
			if (v != 0)
				n++;
		return n;
	}

	/** Solves b into c_4, leaving b as it is. Returns whether a solution was found. */
	public boolean X() {
		c_4 = new int[81];
		return search(b, 1, c_4, false) > 0;
	}

	/** Whether c_4 is a complete valid grid that agrees with every given of b. */
	public boolean w() {
		int[] r = new int[9], c = new int[9], x = new int[9];
		for (int i = 0; i < 81; i++) {
			int v = c_4[i];
			if (v < 1 || v > 9 || (b[i] != 0 && b[i] != v))
				return false;
			int bit = 1 << v;
			if ((r[i / 9] & bit) != 0 || (c[i % 9] & bit) != 0 || (x[BOX[i]] & bit) != 0)
				return false;
			r[i / 9] |= bit;
			c[i % 9] |= bit;
			x[BOX[i]] |= bit;
		}
		return true;
	}

	/** Number of solutions of b, counting no further than 2. */
	public int k() {
		return search(b, 2, null, false);
	}

	/**
	 * Counts the solutions of puzzle up to limit; copies the first into out when out is not null.
	 * With shuffle the candidates are tried in random order.
	 */
	private int search(int[] puzzle, int limit, int[] out, boolean shuffle) {
		Arrays.fill(rows, 0);
		Arrays.fill(cols, 0);
		Arrays.fill(boxes, 0);
		for (int i = 0; i < 81; i++) {
			int v = puzzle[i];
			grid[i] = v;
			if (v == 0)
				continue;
			int bit = 1 << v;
			if ((rows[i / 9] & bit) != 0 || (cols[i % 9] & bit) != 0 || (boxes[BOX[i]] & bit) != 0)
				return 0;
			rows[i / 9] |= bit;
			cols[i % 9] |= bit;
			boxes[BOX[i]] |= bit;
		}
		this.solutions = 0;
		this.limit = limit;
		this.out = out;
		this.shuffle = shuffle;
		step();
		this.out = null;
		return solutions;
	}

	/** Puts the first n entries of a in random order. */
	private void shuffle(int[] a, int n) {
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/** Returns true once limit solutions are found. */
	private boolean step() {
		int best = -1, bestCount = 10, bestCand = 0;
		for (int i = 0; i < 81; i++) {
			if (grid[i] != 0)
				continue;
			int cand = ~(rows[i / 9] | cols[i % 9] | boxes[BOX[i]]) & ALL;
			int n = Integer.bitCount(cand);
			if (n < bestCount) {
				best = i;
				bestCount = n;
				bestCand = cand;
				if (n <= 1)
					break;
			}
		}
		if (best < 0) {
			solutions++;
			if (solutions == 1 && out != null)
				System.arraycopy(grid, 0, out, 0, 81);
			return solutions >= limit;
		}
		if (bestCount == 0)
			return false;
		int[] digits = new int[bestCount];
		for (int n = 0, cand = bestCand; cand != 0; n++) {
			int bit = cand & -cand;
			cand ^= bit;
			digits[n] = Integer.numberOfTrailingZeros(bit);
		}
		if (shuffle)
			shuffle(digits, bestCount);
		int r = best / 9, c = best % 9, x = BOX[best];
		for (int d : digits) {
			int bit = 1 << d;
			grid[best] = d;
			rows[r] |= bit;
			cols[c] |= bit;
			boxes[x] |= bit;
			boolean done = step();
			grid[best] = 0;
			rows[r] &= ~bit;
			cols[c] &= ~bit;
			boxes[x] &= ~bit;
			if (done)
				return true;
		}
		return false;
	}
}
