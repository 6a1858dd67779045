/*
 * Stand-in for the browser program's tag item (host): a start tag with its attributes and its
 * distance in items to its end tag; formatting and painting it do nothing of their own.
 */
package sunw.hotjava.doc;

import java.awt.Graphics;

import sunw.html.Attributes;

public class TagItem extends DocItem {
	String name;
	Attributes attributes;
	int offset;

	/** the tag's name, in capitals */
	public String getName() {
		return name;
	}

	public int getOffset() {
		return offset;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	/** formats the start tag; a tag that moves inState.pos skips that many items (item << 12) */
	public boolean formatStartTag(Formatter f, FormatState inState, FormatState outState) {
		return false;
	}

	public int paint(Formatter formatter, Graphics g, int x, int y, DocLine lineInfo) {
		return 0;
	}
}
