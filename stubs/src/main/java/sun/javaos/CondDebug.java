/*
 * Stand-in for the system's conditional debug log (host platform, not part of this project).
 * Every facility (2000 drivers and services, 2039 PPP ...) has a bit mask, read from the
 * system property "CondDebug.<facility>" (default 3: levels 1 and 2). A message of level n
 * is printed on stderr when bit n-1 of the mask is set, so ERROR, WARNING and TESTING are
 * levels 1, 2 and 3 and getFlag(f) & ERROR tells whether errors of f are wanted.
 */
package sun.javaos;

public class CondDebug {
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int TESTING = 3;

	public static int getFlag(int facility) {
		return Integer.getInteger("CondDebug." + facility, 3).intValue();
	}

	public static void print(int facility, int level, String s) {
		if ((getFlag(facility) & (1 << (level - 1))) != 0) System.err.print(s);
	}

	public static void println(int facility, int level, String s) {
		print(facility, level, s + System.lineSeparator());
	}
}
