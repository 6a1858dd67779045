package sunw.hotjava.tags;

import java.awt.Graphics;

import sunw.hotjava.doc.DocLine;
import sunw.hotjava.doc.FormatState;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;

/**
 * The &lt;animate&gt; tag.
 *
 * NOTE: this is essentially the same as the &lt;NOFRAMES&gt; tag.
 *
 */
public class ANIMATE extends TagItem {
    /**
     * Formats the start tag
     * @param f the formatter object
     * @param inState  the formatter state at the beginning of this tag
     * @param outState the formatter state at the end of this tag
     * @return        true if the state was modified
     */
    public boolean formatStartTag(Formatter f, FormatState inState,
                                  FormatState outState) {
        // The format position moves on by (offset + 1) shifted left 12 bits. For example, offset 3
        // adds 4 << 12 = 16384.
        inState.pos += (getOffset()+1) << 12;
        return false;
    }


    public int paint(Formatter formatter, Graphics g, int x, int y, DocLine lineInfo) {
        int increment = getOffset();
        // Painting uses the offset itself, and any negative value is raised to 1. Offset 3 adds 3
        // << 12 = 12288.
        if (increment < 0) {
            increment = 1;
        }
        formatter.displayPos += (increment << 12);
        return 0;
    }
}
