// Stand-in for the outside sudoku library's enum of symmetries used when removing cells.
package c.c;

/**
 * How removed cells pair up: NONE alone, ROTATE180 with the cell turned half a turn about the
 * centre, MIRROR with the cell mirrored left-right, FLIP with the cell flipped top-bottom.
 * RANDOM picks one of the others at random for each puzzle.
 */
public enum e_2 {
	NONE, ROTATE180, MIRROR, FLIP, RANDOM
}
