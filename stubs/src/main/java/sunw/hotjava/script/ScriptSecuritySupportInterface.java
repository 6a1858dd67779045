/* Stand-in for the browser program's type of a page's script security support, which the formatter keeps (host). */
package sunw.hotjava.script;

public interface ScriptSecuritySupportInterface {
}
