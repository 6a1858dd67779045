/*
 * Stand-in for the browser program's document view (host). It holds the items of a page parsed
 * from HTML text; a start tag is made from the class sunw.hotjava.tags.<NAME> or
 * sunw.hotjava.forms.<NAME> where there is one (<noframes> from NOFRAME), else it is a plain
 * tag. A select gets its form widget, a Choice (a List with "multiple") holding the texts of its
 * options, the one marked "selected" selected. Positions are packed as item << 12.
 * Formatting asks each start tag to format itself, and a tag that moves the position skips
 * those items; painting paints each item, lets it move displayPos, and then moves on one item.
 * visit() hands every item to a visitor, as the image map does.
 */
package sunw.hotjava.doc;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sunw.hotjava.forms.OPTION;
import sunw.html.Attributes;

public class Formatter extends Panel {
	private static final Pattern TOKEN = Pattern.compile("<(/?)([A-Za-z][\\w-]*)([^>]*)>|([^<]+)");
	public int displayPos;
	protected final Vector<DocItem> items = new Vector<>();
	private final Hashtable<DocItem, Component> components = new Hashtable<>();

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
				for (String pkg : new String[] { "sunw.hotjava.tags.", "sunw.hotjava.forms." })
					try {
						tag = (TagItem) Class.forName(pkg + (name.equals("NOFRAMES") ? "NOFRAME" : name))
							.getDeclaredConstructor().newInstance();
						break;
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
		for (DocItem item : items)
			if (item instanceof TagItem && ((TagItem) item).name.equals("SELECT")) makeSelect((TagItem) item);
	}

	private void makeSelect(TagItem select) {
		boolean multiple = has(select.attributes, "multiple");
		Component widget = multiple ? new java.awt.List(4, true) : new Choice();
		int start = items.indexOf(select), count = 0;
		for (int i = start + 1; i < start + select.offset; i++) {
			if (!(items.get(i) instanceof OPTION)) continue;
			String text = items.get(i + 1).text != null ? items.get(i + 1).text : "";
			if (multiple) ((java.awt.List) widget).add(text);
			else ((Choice) widget).add(text);
			if (has(((TagItem) items.get(i)).attributes, "selected"))
				if (multiple) ((java.awt.List) widget).select(count);
				else ((Choice) widget).select(count);
			count++;
		}
		components.put(select, widget);
		add(widget);
	}

	private static boolean has(Attributes attributes, String name) {
		for (int i = 0; i < attributes.length(); i++)
			if (attributes.getName(i).equals(name)) return true;
		return false;
	}

	public Vector<DocItem> getItems() {
		return items;
	}

	/** the form widget made for the item */
	public Component getComponent(DocItem item) {
		return components.get(item);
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
