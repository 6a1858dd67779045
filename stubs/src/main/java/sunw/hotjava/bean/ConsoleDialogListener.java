/* Stand-in for the browser program's listener to its console dialog (host). */
package sunw.hotjava.bean;

public interface ConsoleDialogListener {
	void consoleShown();

	void consoleDismissed();
}
