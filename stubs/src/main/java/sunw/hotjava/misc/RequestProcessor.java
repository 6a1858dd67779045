/* Stand-in for the browser program's work queue (host): the scripting engine makes the one its scripts share; nothing here posts to it. */
package sunw.hotjava.misc;

public class RequestProcessor {
	private final String name;

	public RequestProcessor(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
