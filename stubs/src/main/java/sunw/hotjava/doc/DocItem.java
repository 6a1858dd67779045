/* Stand-in for the browser program's document item (host): one element of a parsed page, a text or a tag. */
package sunw.hotjava.doc;

public class DocItem {
	/** the text of a text item; null for tags */
	String text;

	/** hands the item to a visitor; an item with no visitor method of its own declines */
	public boolean visit(DocItemVisitor v) {
		return false;
	}
}
