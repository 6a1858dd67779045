/*
 * Turns the scan set 3 bytes it is fed into virtual key presses and releases, and keeps the three
 * keyboard LEDs in a bit mask that it sends to the controller. A 0xF0 byte sets a flag that
 * carries over to the next call, so that call's key is released. Each LED setter and each reset or
 * plug hook rewrites the mask and resends it through giveInputEventDeviceTime. If the registered
 * handler is a KeyboardStateMachine, it is also reset or restored on reset, plug and overrun.
 */
package sun.javaos.I8042;

import javaos.javax.system.jdi.Bus;
import javaos.javax.system.jdi.CharacterDevice;
import javaos.javax.system.jdi.ExpansionBus;
import javaos.javax.system.jdi.InputDataHandler;
import javaos.javax.system.jdi.InputEventDevice;

import sun.javaos.CondDebug;
import sun.javaos.HotPlugable;
import sun.javaos.KeyboardLEDControl;
import sun.javaos.KeyboardStateMachine;

/**
 * PC keyboard attached to the I8042.  Translates scan set 3 codes into
 * virtual key presses and releases and drives the keyboard LEDs.
 */
class PCKeyboard implements InputEventDevice, HotPlugable, KeyboardLEDControl
{
	private ExpansionBus b;
	private int	irq;

	/**
     * Constructor for I8042 driver.
     * @param scanSet Scan set to use.
	 */
	public PCKeyboard(String myName,int scanSet,int kbdtype,I8042 i8042)
	{
		// This kbdtype lasts only until the first supplyInput, which replaces it with the type
		// that call passes.
		this(myName,scanSet,i8042);
		this.kbdtype = kbdtype;
	}

	public PCKeyboard(Bus  bus,String myName,int scanSet,I8042 i8042,int irq) {
		this(myName,scanSet,i8042);
		// Throws ClassCastException if bus is not an ExpansionBus.
		b = (ExpansionBus) bus;
		this.irq = irq;

		CondDebug.print(I8042Reg.DEBUG_FLAG, CondDebug.TESTING, "PCKeyboard created!!!!!");

		// The source forwards interrupts at irq to i8042's interruptHandler.
		I8042InterruptSource i8042IS = 
			new I8042InterruptSource("PCKeyboard",i8042,irq);
		b.connectInterruptSource(i8042IS);
	}

	/**
	 * Turns all LEDs off by sending the set/reset-indicators command and then a zero mask; an
	 * InterruptedException here is dropped silently.
	 */
	private PCKeyboard(String myName,int scanSet,I8042 i8042) {
		this.myName = myName;
		this.scanSet = scanSet;
		this.i8042 = i8042;
		try {
			statusIndicatorsOption = 0;
			this.i8042.output(kSetResetStatusIndicators);
			this.i8042.output(statusIndicatorsOption);
			
		} catch (InterruptedException ie) {
		}
	}

	public String getName() {
		return(myName);
	}

	/**
	 * Clears the LEDs and, if a state machine is registered, resets its lock state as well.
	 */
	public void deviceHasBeenReset() {
		statusIndicatorsOption = 0;
		giveInputEventDeviceTime(this);

		if (kbdstatemachine != null) {
			kbdstatemachine.resetKbdState();
		}

	}

	/**
	 * Hands this keyboard to the state machine to restore its state; does nothing if none is
	 * registered.
	 */
	public void clearOverrun() {
		if (kbdstatemachine != null) {
			kbdstatemachine.restoreKbdState(this);
		}
	}

	public void deviceHasBeenPlugged() {
		statusIndicatorsOption = 0;
		giveInputEventDeviceTime(this);

		if (kbdstatemachine != null) {
			kbdstatemachine.resetKbdState();
		}
	}

	public void deviceHasBeenUnplugged() {
	}
	
	public void resetLEDs() {
		statusIndicatorsOption = 0;
		giveInputEventDeviceTime(this);
	}

	/**
	 * Each LED setter changes one bit and resends the whole mask; caps on and then num on gives 4
	 * | 2 = 6.
	 */
	public void setNumLockLED(boolean on) {
		if (on) {
			statusIndicatorsOption |= kNumLockIndicatorMask;
			giveInputEventDeviceTime(this);
		} else {
			statusIndicatorsOption &= ~kNumLockIndicatorMask;
			giveInputEventDeviceTime(this);
		}
	}
	public void setScrollLockLED(boolean on) {
		if (on) {
			statusIndicatorsOption |= kScrollLockIndicatorMask;
			giveInputEventDeviceTime(this);
		} else {
			statusIndicatorsOption &= ~kScrollLockIndicatorMask;
			giveInputEventDeviceTime(this);
		}
	}
	public void setCapsLockLED(boolean on) {
		if (on) {
			statusIndicatorsOption |= kCapsLockIndicatorMask;
			giveInputEventDeviceTime(this);
		} else {
			statusIndicatorsOption &= ~kCapsLockIndicatorMask;
			giveInputEventDeviceTime(this);
		}
	}

	public void supplyInput(byte data,long when,int kbdtype) {
		int virtKey;

		this.kbdtype = kbdtype;
		// Masking maps a negative byte such as 0x9C to index 156 instead of a negative index.
		int i = data&0xFF;
		boolean press = true;

		// 0xF0 marks the following code as a key release.
		if (prefix) {
			press = false;
			prefix = false;
		} else {
			if (i==0xF0) {
				prefix = true;
				return;
			}
		}

		try {
			// Only KBDTYPE_122 selects the 122-key table; any other type, including 84/85, uses
			// the 101/102 table.
			switch (this.kbdtype) {
			case I8042Reg.KBDTYPE_122:
				virtKey = scan3Code_122_ToVirtual_122_KeyCode[i];
				break;
			default:
				virtKey = scan3Code_102_ToVirtual_122_KeyCode[i];
				break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Both tables have 144 entries, so bytes of 0x90 and above become -1 and are skipped.
			virtKey = -1;
		}

		// Only -1 is skipped; a table entry of 0 is passed on as virtual key 0.
		if (virtKey!=-1) {
			if (press == true) {
				// The timestamp is divided by 1000 before it is passed on, so 5000000 becomes
				// 5000.
				inputHandler.pressVirtualKey(when/1000,this,virtKey);
			} else {
				inputHandler.releaseVirtualKey(when/1000,this,virtKey);
			}
		}
	}

	public void registerCallback(InputDataHandler inputHandler) {
		this.inputHandler = inputHandler;

		// The state machine reference is cleared for any other handler, so the reset, plug and
		// overrun hooks then skip it.
		if (inputHandler instanceof KeyboardStateMachine) {
			kbdstatemachine = (KeyboardStateMachine)inputHandler;
		} else {
			kbdstatemachine = null;
		}
	}

	/**
	 * Reads the mask under this object's lock and sends it after the lock is released; the
	 * eventDevice argument is not used.
	 */
	public void giveInputEventDeviceTime(Object eventDevice) {

		char indicators;
		synchronized (this) {
			indicators = statusIndicatorsOption;
		}
		
		try {
			i8042.output(kSetResetStatusIndicators);
			i8042.output(indicators);
		} catch (InterruptedException ie) {
			CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.WARNING,
				"Set/Reset Status Indicators (" + indicators + ") was " +
				"interrupted.");
		}
	}

	
	/**
	 * Set by a 0xF0 byte and cleared by the byte that follows it.
	 */
	private boolean prefix = false;
	
	private int scanSet;
	private CharacterDevice i8042;
	/**
	 * The keyboard command that takes the next byte written as the LED mask.
	 */
	private static final char kSetResetStatusIndicators = 0xED;
	private static final byte kCapsLockIndicatorMask = 4;
	private static final byte kNumLockIndicatorMask = 2;
	private static final byte kScrollLockIndicatorMask = 1;

	/**
	 * Bit 0 is scroll lock, bit 1 is num lock and bit 2 is caps lock.
	 */
	private char statusIndicatorsOption;

    /**
     * Selects the translation table in supplyInput.
     */
    private int kbdtype;

	private KeyboardStateMachine kbdstatemachine;

	private final boolean DEBUG = false;

	private InputDataHandler inputHandler;
    private String myName;


	// Maps scan set 3 codes of a 122-key keyboard to virtual key codes.
	private static final int scan3Code_122_ToVirtual_122_KeyCode[] = {
	/* 0x00 */ 0, 74, 0, 72, 71, 70, 0, 110,
	/* 0x08 */ 122, 69, 68, 67, 66, 16, 1, 111,
	/* 0x10 */ 123, 58, 44, 45, 30, 17, 2, 112,
	/* 0x18 */ 124, 60, 46, 32, 31, 18, 3, 113,
	/* 0x20 */ 125, 48, 47, 33, 19, 5, 4, 114,
	/* 0x28 */ 126, 61, 49, 34, 21, 20, 6, 115,
	/* 0x30 */ 127, 51, 50, 36, 35, 22, 7, 116,
	/* 0x38 */ 128, 62, 52, 37, 23, 8, 9, 117,
	/* 0x40 */ 129, 53, 38, 24, 25, 11, 10, 118,
	/* 0x48 */ 103, 54, 55, 39, 40, 26, 12, 119,
	/* 0x50 */ 131, 56, 41, 42, 27, 13, 120, 132,
	/* 0x58 */ 64, 57, 43, 28, 29, 14, 121, 133,
	/* 0x60 */ 84, 78, 83, 82, 76, 81, 15, 75,
	/* 0x68 */ 94, 93, 88, 92, 91, 86, 80, 85,
	/* 0x70 */ 99, 104, 98, 97, 102, 96, 90, 95,
	/* 0x78 */ 109, 108, 103, 107, 106, 101, 100, 0,
	/* 0x80 */ 0, 0, 0, 73, 105, 59, 77, 63,
	/* 0x88 */ 0, 0, 0, 0, 0, 0, 0, 0
};
	
	// Maps scan set 3 codes of a 101/102-key keyboard to the virtual key
	// codes of a 122-key keyboard.
	private static final int scan3Code_102_ToVirtual_122_KeyCode[] = {
	/* 0x00 */ 0, 0, 0, 0, 0, 0, 0, 110,
	/* 0x08 */ 90, 0, 0, 0, 0, 16, 1, 111,
	/* 0x10 */ 0, 58, 44, 45, 30, 17, 2, 112,
	/* 0x18 */ 0, 60, 46, 32, 31, 18, 3, 113,
	/* 0x20 */ 0, 48, 47, 33, 19, 5, 4, 114,
	/* 0x28 */ 0, 61, 49, 34, 21, 20, 6, 115,
	/* 0x30 */ 0, 51, 50, 36, 35, 22, 7, 116,
	/* 0x38 */ 0, 62, 52, 37, 23, 8, 9, 117,
	/* 0x40 */ 0, 53, 38, 24, 25, 11, 10, 118,
	/* 0x48 */ 0, 54, 55, 39, 40, 26, 12, 119,
	/* 0x50 */ 0, 56, 41, 42, 27, 13, 120, 73,
	/* 0x58 */ 64, 57, 43, 28, 29, 14, 121, 134,
	/* 0x60 */ 84, 78, 66, 82, 86, 76, 15, 81,
	/* 0x68 */ 94, 93, 88, 92, 91, 85, 83, 80,
	/* 0x70 */ 99, 104, 98, 97, 102, 96, 95, 105,
	/* 0x78 */ 0, 108, 103, 0, 106, 101, 100, 0,
	/* 0x80 */ 0, 0, 0, 0, 107, 59, 77, 63,
	/* 0x88 */ 0, 0, 0, 135, 136, 137, 0, 0
};

}
