// Stand-in for the outside math helper that holds the degrees-to-radians factor.
package c.a.a.j;

public class a_2 {
	/** Multiply degrees by this to get radians. */
	public static final float a = (float) (Math.PI / 180);
}
