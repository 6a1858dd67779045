package examples;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabase;
import javaos.javax.system.jdi.InputDataHandler;
import javaos.javax.system.jdi.InputEventDevice;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceLoader;
import sim.AddressSpace;
import sim.I8042Chip;
import sun.javaos.Env;

/**
 * The host's part for 004_I8042: a simulated i8042 with its keyboard and mouse, their database
 * entries, an input event handler that prints what it gets, and the driver loaded with the
 * system's three createInstance calls (controller, PCKeyboard, PS2Mouse). Then the arguments
 * are fed to the devices: text is typed, key:1C presses and releases a scan code (set 3),
 * move:dx,dy moves the mouse, click:left or click:right clicks.
 * Usage: I8042Example [text | key:code | move:dx,dy | click:left|right]...
 */
public class I8042Example {
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789 .,\n";
	private static final int[] SCAN3 = { 0x1C, 0x32, 0x21, 0x23, 0x24, 0x2B, 0x34, 0x33, 0x43, 0x3B, 0x42, 0x4B,
		0x3A, 0x31, 0x44, 0x4D, 0x15, 0x2D, 0x1B, 0x2C, 0x3C, 0x2A, 0x1D, 0x22, 0x35, 0x1A, 0x45, 0x16, 0x1E, 0x26,
		0x25, 0x2E, 0x36, 0x3D, 0x3E, 0x46, 0x29, 0x49, 0x41, 0x5A };
	private static final int SHIFT = 0x12;
	private static I8042Chip chip;

	/** the controller with its devices, the database entries and the driver loaded, made once */
	public static synchronized I8042Chip install(InputDataHandler handler) throws Exception {
		if (chip != null) return chip;
		chip = new I8042Chip();
		Entry controller = new Entry("I8042");
		Entry keyboard = new Entry("PCKeyboard");
		keyboard.addProperty("irq", Integer.valueOf(1));
		keyboard.addProperty("powerManagerWakeUp", Boolean.FALSE);
		Entry mouse = new Entry("PS2Mouse");
		mouse.addProperty("irq", Integer.valueOf(12));
		mouse.addProperty("powerManagerWakeUp", Boolean.TRUE);
		SystemDatabase.getSystemDatabase().addEntry("/software/service/sun.javaos/PCKeyboard", keyboard);
		SystemDatabase.getSystemDatabase().addEntry("/software/service/sun.javaos/PS2Mouse", mouse);
		MemoryDescriptor[] ranges = { new MemoryDescriptor(new Address32(0x60, 16), new Address32(5, 16),
			AddressSpace.IO, new SimpleDeviceInfo("port0")) };
		SimpleDeviceBusManager parent = new SimpleDeviceBusManager(controller, ranges, null);
		Env.bind("/platform/InputEventManager", handler);
		ServiceLoader.load("sun.javaos.I8042.I8042", controller, parent, null);
		ServiceLoader.load("sun.javaos.I8042.I8042", keyboard, parent, null);
		ServiceLoader.load("sun.javaos.I8042.I8042", mouse, parent, null);
		return chip;
	}

	/** types one character: a letter, digit, space, period, comma or newline, upper case with shift */
	public static void type(I8042Chip chip, char c) {
		int i = LETTERS.indexOf(Character.toLowerCase(c));
		if (i < 0) return;
		boolean shift = Character.isUpperCase(c);
		if (shift) chip.key(SHIFT, true);
		chip.key(SCAN3[i], true);
		chip.key(SCAN3[i], false);
		if (shift) chip.key(SHIFT, false);
	}

	public static void main(String[] args) throws Exception {
		I8042Chip chip = install(new InputDataHandler() {
			public void pressVirtualKey(long when, InputEventDevice source, int key) {
				System.out.println("key " + key + " pressed on " + source.getName());
			}

			public void releaseVirtualKey(long when, InputEventDevice source, int key) {
				System.out.println("key " + key + " released on " + source.getName());
			}

			public void pressButton(long when, int button) {
				System.out.println("button " + button + " pressed");
			}

			public void releaseButton(long when, int button) {
				System.out.println("button " + button + " released");
			}

			public void moveXYRelative(long when, int dx, int dy) {
				System.out.println("mouse moved " + dx + "," + dy);
			}
		});
		System.out.println("controller up, command byte 0x" + Integer.toHexString(chip.commandByte()) + ", scan set "
			+ chip.scanSet());
		for (String a : args) {
			if (a.startsWith("key:")) {
				chip.key(Integer.parseInt(a.substring(4), 16), true);
				chip.key(Integer.parseInt(a.substring(4), 16), false);
			} else if (a.startsWith("move:")) {
				String[] d = a.substring(5).split(",");
				chip.mouse(Integer.parseInt(d[0]), Integer.parseInt(d[1]), 0);
			} else if (a.startsWith("click:")) {
				int b = a.equals("click:right") ? 2 : 1;
				chip.mouse(0, 0, b);
				chip.mouse(0, 0, 0);
			} else for (char c : a.toCharArray())
				type(chip, c);
			for (int i = 0; i < 500 && !chip.delivered(); i++)
				Thread.sleep(10);
		}
		Thread.sleep(200); // the driver hands on the last byte read
	}
}
