/*
 * Builds a Formatter over one page and checks that the contents of animate, noframes and nohotjava
 * appear neither in the formatted nor in the painted items, and that a visitor receives the image
 * map's area tags in document order.
 */
package sunw.hotjava.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sunw.hotjava.doc.Formatter;

/** The tags as the browser's document formatter makes them by name, formats, paints and walks them. */
class TagsTest {
	/**
	 * Each skipped tag sits between paragraphs, and the bold text inside animate must be skipped
	 * with it.
	 */
	static final String PAGE = "<p>one</p><animate>moving <b>bold</b></animate><p>two</p><noframes>no frames</noframes>"
		+ "<nohotjava>other browsers</nohotjava><map><area href=a.html><area href=b.html></map><p>three</p>";

	@Test
	void animateNoframesAndNohotjavaSkipTheirContentsInFormatAndPaint() throws Exception {
		Formatter page = new Formatter(PAGE);
		assertEquals(List.of("one", "two", "three"), page.format());
		// A 100x100 offscreen image supplies the Graphics for painting without a screen.
		assertEquals(List.of("one", "two", "three"), page.paintItems(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	@Test
	void areasReachTheImageMapVisitor() throws Exception {
		List<String> areas = new Vector<>();
		// The visitor collects each area's href attribute.
		new Formatter(PAGE).visit(area -> areas.add(area.getAttributes().get("href")));
		assertEquals(List.of("a.html", "b.html"), areas);
	}
}
