package sunw.hotjava.tags;

import java.awt.Graphics;

import sunw.hotjava.doc.DocLine;
import sunw.hotjava.doc.FormatState;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;

/*
 * A browser that doesn't understand the Hotjava tag will unwrap
 * the contents of the frameset and render it, If it's HOTJava
 * no action, since contents will be hidden.
 *
 */
public class NOHOTJAVA extends TagItem {

    public boolean formatStartTag(Formatter f, FormatState inState,
                                  FormatState outState) {
        // The contents are stepped over rather than formatted. For example, offset 2 adds 3 << 12
        // = 12288.
        inState.pos += (getOffset()+1) << 12;
        return false;
    }


    public int paint(Formatter formatter, Graphics g, int x, int y, DocLine lineInfo) {
        int increment = getOffset();
        // A negative offset is raised to 1, so the display position always moves forward by at
        // least 4096.
        if (increment < 0) {
            increment = 1;
        }
        formatter.displayPos += (increment << 12);
        return 0;
    }
}
