/* Stand-in for the browser program's tag attribute list (host): names in order with their values (null for a bare name). */
package sunw.html;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Attributes {
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");
	private final Vector<String> names = new Vector<>(), values = new Vector<>();

	/** the attributes written in a start tag, e.g. {@code name=sel multiple} */
	public Attributes(String text) {
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String v = m.group(2);
			names.add(m.group(1).toLowerCase());
			values.add(v != null && (v.startsWith("\"") || v.startsWith("'")) ? v.substring(1, v.length() - 1) : v);
		}
	}

	public String get(String name) {
		int i = names.indexOf(name.toLowerCase());
		return i < 0 ? null : values.get(i);
	}

	public int length() {
		return names.size();
	}

	public String getName(int i) {
		return names.get(i);
	}
}
