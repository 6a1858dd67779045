/*
 * Stand-in for the system's keyboard state machine (host platform): an input handler that
 * keeps the lock keys' state (Caps Lock, Num Lock, Scroll Lock: virtual keys 30, 95, 134)
 * and shows it on the LEDs of the keyboard that sent the key.
 */
package sun.javaos;

import javaos.javax.system.jdi.InputDataHandler;
import javaos.javax.system.jdi.InputEventDevice;

public abstract class KeyboardStateMachine implements InputDataHandler {
	private boolean caps, num, scroll;

	public void pressVirtualKey(long when, InputEventDevice source, int virtualKey) {
		if (virtualKey != 30 && virtualKey != 95 && virtualKey != 134) return;
		caps ^= virtualKey == 30;
		num ^= virtualKey == 95;
		scroll ^= virtualKey == 134;
		if (source instanceof KeyboardLEDControl) restoreKbdState((KeyboardLEDControl) source);
	}

	public void resetKbdState() {
		caps = num = scroll = false;
	}

	public void restoreKbdState(KeyboardLEDControl leds) {
		leds.setCapsLockLED(caps);
		leds.setNumLockLED(num);
		leds.setScrollLockLED(scroll);
	}
}
