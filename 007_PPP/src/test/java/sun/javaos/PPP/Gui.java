/*
 * Acts on the dialer's AWT windows as a user would and waits for the results. Clicks and close
 * boxes are queued on the event thread with invokeLater and return at once, so callers wait for
 * their effect with waitFor or showing. pick runs on the event thread and returns only when it is
 * done. waitFor and showing poll every 50 ms and fail the test when their time runs out.
 */
package sun.javaos.PPP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;

/** What a user does on the dialer's screens, for the tests. */
class Gui {
	static void click(Button b) {
		// The ActionEvent is dispatched to the button directly, and invokeLater keeps the caller
		// from blocking if the action opens a modal dialog.
		EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	static void click(MenuItem m) {
		EventQueue.invokeLater(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel())));
	}

	/** the window's close box */
	static void closeBox(Window w) {
		EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	/** picks an item of a chooser, or turns a radio button on */
	static void pick(Component c, String item) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// A Choice is selected by item label. Any other component is cast to Checkbox, and
			// item then serves only as the event's item.
			if (c instanceof Choice) ((Choice) c).select(item);
			else ((Checkbox) c).setState(true);
			// Selecting or setting state from code sends no item event in AWT, so one is
			// dispatched by hand for the listeners.
			c.dispatchEvent(new ItemEvent((ItemSelectable) c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	static void waitFor(String what, BooleanSupplier c, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
		// The condition is checked once more after the deadline, so a success at the last moment
		// still passes, and a failure names what was awaited.
		assertTrue(c.getAsBoolean(), what);
	}

	/** the window once it shows and, if modal, has entered its modal loop (a click before that is lost) */
	static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		return showing(type, 10000);
	}

	static <T extends Window> T showing(Class<T> type, long ms) throws InterruptedException {
		// There are ms / 50 polls 50 ms apart; for example, 10000 ms gives 200 checks over about
		// 10 s.
		for (long i = 0; i < ms / 50; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					Thread.sleep(300);
					return type.cast(w);
				}
		// fail throws, so the null below is never returned.
		fail("no " + type.getSimpleName() + " on the screen");
		return null;
	}

	static <T extends Window> T window(Class<T> type) {
		// Returns the first window of the type whether or not it is shown, or null, without
		// waiting.
		for (Window w : Window.getWindows())
			if (type.isInstance(w)) return type.cast(w);
		return null;
	}

	static Component find(Container c, Class<?> type) {
		// Each child is tested and then searched inside before its next sibling, so the first
		// match in that depth-first order is returned.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return k;
			Component inner = k instanceof Container ? find((Container) k, type) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	static boolean hasText(Container c, String text) {
		// Only a Label whose text equals the given text exactly counts, found at any depth of
		// nested containers.
		for (Component k : c.getComponents())
			if (k instanceof Label && text.equals(((Label) k).getText())
				|| k instanceof Container && hasText((Container) k, text)) return true;
		return false;
	}
}
