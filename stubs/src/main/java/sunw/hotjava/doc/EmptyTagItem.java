/* Stand-in for the browser program's tag with no end tag (host). */
package sunw.hotjava.doc;

public class EmptyTagItem extends TagItem {
}
