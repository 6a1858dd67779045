/*
 * Stand-in for the browser program's document view (host). It holds the items of a page parsed
 * from HTML text; a start tag is made from the class sunw.hotjava.tags.<NAME> where there is
 * one (<noframes> from NOFRAME), else it is a plain tag. Positions are packed as item << 12.
 * Formatting asks each start tag to format itself, and a tag that moves the position skips
 * those items; painting paints each item, lets it move displayPos, and then moves on one item.
 * visit() hands every item to a visitor, as the image map does.
 */
package sunw.hotjava.doc;

import java.awt.Graphics;
import java.awt.Panel;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sunw.html.Attributes;

public class Formatter extends Panel {
	private static final Pattern TOKEN = Pattern.compile("<(/?)([A-Za-z][\\w-]*)([^>]*)>|([^<]+)");
	public int displayPos;
	protected final Vector<DocItem> items = new Vector<>();

	public Formatter() {
	}

	public Formatter(String html) throws ReflectiveOperationException {
		Stack<TagItem> open = new Stack<>();
		Matcher m = TOKEN.matcher(html);
		while (m.find()) {
			DocItem item;
			if (m.group(4) != null) {
				if (m.group(4).isBlank()) continue;
				item = new DocItem();
				item.text = m.group(4).trim();
			} else if (m.group(1).isEmpty()) {
				String name = m.group(2).toUpperCase();
				TagItem tag = new TagItem();
				try {
					tag = (TagItem) Class.forName("sunw.hotjava.tags." + (name.equals("NOFRAMES") ? "NOFRAME" : name))
						.getDeclaredConstructor().newInstance();
				} catch (ClassNotFoundException e) {
				}
				tag.name = name;
				tag.attributes = new Attributes(m.group(3));
				open.push(tag);
				item = tag;
			} else {
				item = new DocItem();
				for (int i = open.size() - 1; i >= 0; i--)
					if (open.get(i).name.equalsIgnoreCase(m.group(2))) {
						open.get(i).offset = items.size() - items.indexOf(open.get(i));
						open.setSize(i);
						break;
					}
			}
			items.add(item);
		}
	}

	/** lays the page out; returns the texts laid out */
	public Vector<String> format() {
		Vector<String> laidOut = new Vector<>();
		FormatState state = new FormatState();
		while ((state.pos >> 12) < items.size()) {
			DocItem item = items.get(state.pos >> 12);
			int before = state.pos;
			if (item instanceof TagItem) ((TagItem) item).formatStartTag(this, state, new FormatState());
			else if (item.text != null) laidOut.add(item.text);
			if (state.pos == before) state.pos += 1 << 12;
		}
		return laidOut;
	}

	/** paints the page on g, one text a line; returns the texts drawn */
	public Vector<String> paintItems(Graphics g) {
		Vector<String> drawn = new Vector<>();
		int y = 20;
		for (displayPos = 0; (displayPos >> 12) < items.size(); displayPos += 1 << 12) {
			DocItem item = items.get(displayPos >> 12);
			if (item instanceof TagItem) ((TagItem) item).paint(this, g, 10, y, new DocLine());
			else if (item.text != null) {
				g.drawString(item.text, 10, y);
				drawn.add(item.text);
				y += 16;
			}
		}
		return drawn;
	}

	/** hands every item to the visitor; true when one took it */
	public boolean visit(DocItemVisitor v) {
		boolean taken = false;
		for (DocItem item : items)
			taken |= item.visit(v);
		return taken;
	}
}
