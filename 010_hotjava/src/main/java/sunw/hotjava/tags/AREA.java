package sunw.hotjava.tags;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.EmptyTagItem;

public
class AREA extends EmptyTagItem
{
    /**
     * pass to visitor base
     * @param v  a DocItemVisitor
     */
    public boolean visit(DocItemVisitor v) {
        // Dispatches to the AREA-specific visitor method and returns whatever the visitor returns.
        return v.visitAREATag(this);
    }
}
