/* Stand-in for the browser program's <option> item of a select (host). */
package sunw.hotjava.forms;

import sunw.hotjava.doc.TagItem;

public class OPTION extends TagItem {
}
