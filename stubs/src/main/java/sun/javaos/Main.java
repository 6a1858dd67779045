/* Stand-in for the boot program's option parser (host platform): an option line split into words, -Dkey=value applied as system properties. */
package sun.javaos;

import java.util.StringTokenizer;

public class Main {
	public static String[] tokenizeOptions(String line) {
		StringTokenizer t = new StringTokenizer(line);
		String[] words = new String[t.countTokens()];
		for (int i = 0; i < words.length; i++)
			words[i] = t.nextToken();
		return words;
	}

	public static void parseArgs(String[] args) {
		for (String a : args) {
			if (!a.startsWith("-D")) continue;
			int eq = a.indexOf('=');
			if (eq < 0) System.setProperty(a.substring(2), "");
			else System.setProperty(a.substring(2, eq), a.substring(eq + 1));
		}
	}
}
