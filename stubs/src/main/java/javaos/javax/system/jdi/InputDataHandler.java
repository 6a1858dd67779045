/*
 * Stand-in for the system's input event manager as drivers call it (host platform). Times are
 * in milliseconds; virtual keys are positions on a 122-key layout; buttons are AWT masks
 * (16 left, 4 right).
 */
package javaos.javax.system.jdi;

public interface InputDataHandler {
	void pressVirtualKey(long when, InputEventDevice source, int virtualKey);

	void releaseVirtualKey(long when, InputEventDevice source, int virtualKey);

	void pressButton(long when, int button);

	void releaseButton(long when, int button);

	void moveXYRelative(long when, int dx, int dy);
}
