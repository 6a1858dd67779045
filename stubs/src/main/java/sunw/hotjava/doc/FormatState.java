/* Stand-in for the browser program's formatting state (host): the position, packed as item << 12. */
package sunw.hotjava.doc;

public class FormatState {
	public int pos;
}
