/* Stand-in for the browser program's visitor of document items (host), as the image map walks a page's areas. */
package sunw.hotjava.doc;

import sunw.hotjava.tags.AREA;

public interface DocItemVisitor {
	boolean visitAREATag(AREA area);
}
