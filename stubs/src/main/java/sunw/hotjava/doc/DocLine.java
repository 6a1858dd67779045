/* Stand-in for the browser program's line information handed to painting items (host). */
package sunw.hotjava.doc;

public class DocLine {
}
