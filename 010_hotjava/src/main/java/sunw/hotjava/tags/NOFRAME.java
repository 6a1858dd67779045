/*
 * Tag item that draws nothing; formatting and painting only move the formatter's position counters
 * past it.
 */
package sunw.hotjava.tags;

import java.awt.Graphics;

import sunw.hotjava.doc.DocLine;
import sunw.hotjava.doc.FormatState;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;

public class NOFRAME extends TagItem {

    public boolean formatStartTag(Formatter f, FormatState inState,
                                  FormatState outState) {
        // With an offset of 3, (3+1)<<12 = 16384 is added to the position.
        inState.pos += (getOffset()+1) << 12;
        return false;
    }


    public int paint(Formatter formatter, Graphics g, int x, int y, DocLine lineInfo) {
        int increment = getOffset();
        // A negative offset advances the display position by 1<<12 instead.
        if (increment < 0) {
            increment = 1;
        }
        formatter.displayPos += (increment << 12);
        return 0;
    }
}
