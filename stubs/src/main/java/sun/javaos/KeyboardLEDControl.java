/* Stand-in for the system's keyboard LED control type (host platform), called by the keyboard state machine. */
package sun.javaos;

public interface KeyboardLEDControl {
	void setNumLockLED(boolean on);

	void setCapsLockLED(boolean on);

	void setScrollLockLED(boolean on);

	void resetLEDs();
}
