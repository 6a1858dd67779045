package sun.javaos.I8042;

import javaos.javax.system.jdi.Bus;
import javaos.javax.system.jdi.ExpansionBus;
import javaos.javax.system.jdi.InputDataHandler;
import javaos.javax.system.jdi.InputEventDevice;
import javaos.javax.system.jdi.SimpleDeviceBusManager;

import sun.javaos.CondDebug;

/**
 * PS2Mouse Device driver.  Implements InputEventDevice, taking raw character data and
 * translating it into mouse button presses, releases, and relative motion
 * events.
 */
final
class PS2Mouse implements InputEventDevice
{
	private ExpansionBus b;
	private int	irq;
	/**
	 * Constructor for PS2Mouse Device driver.
	 * @param myName The name of this device.
	 */
	public PS2Mouse(String myName)
	{
		// Both buttons start released, so the first packet reports only buttons that are actually
		// down.
		this.myName = myName;
		/*
		 * The legacy keyboard controller supports up to 2 buttons.
		 * We will support just the left and right buttons.
		 */
		buttonDown = new boolean[BUTTONS];
		for (int i = 0; i < BUTTONS; i++) {
			buttonDown[i] = false;
		}
		deltaX = 0;
		packetOffset = 0;
		
		syncErrors = 0;
	}

	public PS2Mouse(Bus bus,String myName,I8042 i8042,int irq) {
		this(myName);
		b = (ExpansionBus) bus;
		this.irq = irq;

		CondDebug.println(I8042Reg.DEBUG_FLAG,CondDebug.TESTING,"PS2Mouse created !!!");
		I8042InterruptSource i8042IS = 
			new I8042InterruptSource("PCMouse",i8042,irq);
		((SimpleDeviceBusManager)bus).connectInterruptSource(i8042IS);
	}

	public String getName() {
		return(myName);
	}


	/**
	 * Creates events recognizable by the upper levels of the input system.
	 * Mouse events are reported from the legacy keyboard controller as
	 * packets of three bytes; this method is called once per byte.
	 * The alignment of a 3 byte packet is verified by checking
	 * for bit 3 of the first byte to be set.  (Always 1).
	 * @param ch The byte received.
	 * @param arrivalTimeUS The arrival time in microseconds.
	 */
	void supplyInput(byte ch,long arrivalTimeUS)
	{
		// With no handler, bytes are ignored, but packetOffset still advances.
		if (inputHandler != null) {
			totalCharacters++;
			switch (packetOffset) {
	
			// A first byte without bit 3 returns before packetOffset advances. Bytes are discarded
			// until a valid first byte arrives.
			case 0:		/* Buttons: test bit 3 to verify sync. */
				if ((ch & 0x08) != 0x08) {
					syncErrors++;
					return;
				}
				// Bits 4 and 5 are sign bits. Combined with the low byte, they give a 9-bit signed
				// delta, for example -256 | 0xFB = -5.
				deltaX = ((ch & 0x10) == 0x10)
						? -256 : 0;
				deltaY = ((ch & 0x20) == 0x20)
						? -256 : 0;
				/*
				 * Check for up or down transition.
				 */
				arrivalTimeUS /= 1000;
				for (int i = 0; i < BUTTONS; i++) {
					// Only changes from the stored state generate press or release events.
					boolean buttons = ((ch & (1 << i)) != 0);
					if (buttons != buttonDown[i]) {
						buttonDown[i] = buttons;
						switch (i) {
						case 0:
							// Left button is reported as 16, right button as 4.
							if (buttons) {
								inputHandler.pressButton(arrivalTimeUS, 16);
							} else {
								inputHandler.releaseButton(arrivalTimeUS, 16);
							}
							break;
						case 1:
							if (buttons) {
								inputHandler.pressButton(arrivalTimeUS, 4);
							} else {
								inputHandler.releaseButton(arrivalTimeUS, 4);
							}
							break;
						}
						totalEvents++;
					}
				}
				break;
	
			case 1:		/* Low byte of X movement. */
				deltaX |= (ch & 0xff);
				break;
	
			case 2:		/* Low byte of Y movement. */
				totalPackets++;
				deltaY |= (ch & 0xff);
				// Moves of 20 or more in either direction are not delivered, but they still count
				// in totalEvents.
				if (deltaX != 0 || deltaY != 0) {	
	        // Drop implausibly large motions.
					if (deltaX <= -MAX_POS_DELTA ||
						deltaX >= MAX_POS_DELTA ||
				       deltaY <= -MAX_POS_DELTA ||
						deltaY >= MAX_POS_DELTA) {
					} else {
					    // Converts microseconds to milliseconds.
					    inputHandler.moveXYRelative(arrivalTimeUS / 1000, deltaX, deltaY);
					}
					totalEvents++;
				}
				break;
			}
		}
		// Cycles 0, 1, 2, so every third byte completes a packet.
		packetOffset = (packetOffset + 1) % 3;
	}

	public void registerCallback(InputDataHandler inputHandler) {
		this.inputHandler = inputHandler;
	}

	public void giveInputEventDeviceTime(Object eventDevice) {
	}

    /**
	 * Returns true if a button (0-based) is down.
	 * @param button The button. 
	 */
	public boolean buttonIsDown(int button) {
		// Out-of-range button numbers report false instead of throwing.
		if (button >= 0 && button < BUTTONS) {
			return buttonDown[button];
		} else {
			return false;
		}
	}

    /**
     * Returns the number of buttons on this mouse device.
	 * @return The number of buttons on this device. 
	 */
    public int numButtons() {
  		return BUTTONS;
	}


	
	private int						packetOffset;
	private int						deltaX;
	private int						deltaY;
	private boolean					buttonDown[];
	private int						syncErrors;
	private int						totalEvents;
	private int						totalPackets;
	private int						totalCharacters;
    private String myName;

	private InputDataHandler inputHandler;

	private static final int BUTTONS = 2;

	private static final int MAX_POS_DELTA = 20;
	private static final int MAX_NEG_DELTA = -20;

}
