/*
 * Tests the keyboard and mouse controller driver on a simulated chip, installed once for all tests
 * with a Recorder state machine. The Recorder turns key, button and move callbacks into strings on
 * a shared queue, and next waits up to three seconds for each one. Before each test a short sleep
 * lets late input arrive, and then the queue is cleared. waitFor polls a chip condition every 10
 * ms for about three seconds, because the driver sends output to the chip asynchronously.
 */
package sun.javaos.I8042;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import examples.I8042Example;
import javaos.javax.system.jdi.ActivityMonitor;
import javaos.javax.system.jdi.InputEventDevice;
import javaos.javax.system.jdi.PowerMonitor;
import javaos.javax.system.jdi.PowerMonitorException;
import javaos.javax.system.services.ServiceAdvertisement;
import javaos.javax.system.services.ServiceLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import sim.I8042Chip;
import sun.javaos.Env;
import sun.javaos.KeyboardLEDControl;
import sun.javaos.KeyboardStateMachine;

class I8042Test {
	static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	static I8042Chip chip;

	/**
	 * Only key presses reach the real state machine, so lock keys still change its state and its
	 * LEDs; releases, buttons and moves are only recorded.
	 */
	static class Recorder extends KeyboardStateMachine {
		public void pressVirtualKey(long when, InputEventDevice source, int key) {
			super.pressVirtualKey(when, source, key);
			events.add("press " + key);
		}

		public void releaseVirtualKey(long when, InputEventDevice source, int key) {
			events.add("release " + key);
		}

		public void pressButton(long when, int button) {
			events.add("down " + button + " at " + when);
		}

		public void releaseButton(long when, int button) {
			events.add("up " + button);
		}

		public void moveXYRelative(long when, int dx, int dy) {
			events.add("move " + dx + "," + dy);
		}
	}

	@BeforeAll
	static void bringUp() throws Exception {
		chip = I8042Example.install(new Recorder());
	}

	@BeforeEach
	void quiet() throws Exception {
		Thread.sleep(100);
		events.clear();
	}

	static String next() throws InterruptedException {
		return events.poll(3, TimeUnit.SECONDS);
	}

	static Object monitor(String type) throws Exception {
		ServiceAdvertisement adv = (ServiceAdvertisement) ServiceLoader.findAdvertisements(type).nextElement();
		return ServiceLoader.getInstance(adv, null);
	}

	static void waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(c.getAsBoolean());
	}

	@Test
	void bringUpEnablesBothDevicesInScanSet3AndAdvertisesTheMonitors() throws Exception {
		// Bring-up leaves command byte 0x03 and scan set 3; the same byte is expected again after
		// waking in the power test.
		assertEquals(0x03, chip.commandByte());
		assertEquals(3, chip.scanSet());
		assertTrue(Env.resolve("/dev/kbd") instanceof PCKeyboard);
		assertTrue(Env.resolve("/dev/mouse") instanceof PS2Mouse);
		assertTrue(monitor("javaos.javax.system.jdi.PowerMonitor") instanceof I8042);
		assertTrue(monitor("javaos.javax.system.jdi.ActivityMonitor") instanceof I8042);
	}

	@Test
	void keysArePressedAndReleased() throws Exception {
		// Scan code 0x1C from the chip comes out as virtual key 31, once on press and once on
		// release.
		chip.key(0x1C, true);
		chip.key(0x1C, false);
		assertEquals("press 31", next());
		assertEquals("release 31", next());
		PCKeyboard kbd = (PCKeyboard) Env.resolve("/dev/kbd"); // a 122-key keyboard's keypad 0
		// Input given straight to the keyboard with the 122-key type maps 0x70 to key 99.
		kbd.supplyInput((byte) 0x70, 0, I8042Reg.KBDTYPE_122);
		assertEquals("press 99", next());
	}

	@Test
	void mouseButtonsAndMovesAreDeliveredAndWildMovesDropped() throws Exception {
		// Button bits 1 are reported as button 16 with a timestamp, and the button event comes
		// before the move.
		chip.mouse(5, -3, 1);
		assertTrue(next().startsWith("down 16"));
		assertEquals("move 5,-3", next());
		// A move of 25 is dropped, yet the button release in the same packet is still delivered.
		chip.mouse(25, 0, 0);
		assertEquals("up 16", next());
		// Both buttons pressed in one packet share one timestamp. They are released as 16 and then
		// 4.
		chip.mouse(0, 0, 3);
		String left = next(), right = next();
		assertTrue(left.startsWith("down 16 at "), left);
		assertEquals(left.substring(left.indexOf(" at ")), right.substring(right.indexOf(" at ")));
		chip.mouse(0, 0, 0);
		assertEquals("up 16", next());
		assertEquals("up 4", next());
		// Nothing else may follow, which confirms that the 25-unit move was never delivered.
		assertNull(events.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	void capsLockLedAndTheKeyboardsOwnResetAndOverrun() throws Exception {
		KeyboardLEDControl leds = (KeyboardLEDControl) Env.resolve("/dev/kbd");
		leds.setCapsLockLED(true);
		// The chip records 4 for Caps Lock alone and 6 once Num Lock is added.
		waitFor(() -> chip.leds() == 4);
		leds.setNumLockLED(true);
		waitFor(() -> chip.leds() == 6);

		chip.keyboardSends(0xAA); // plugged in again: scan set, ID, LEDs off
		waitFor(() -> chip.leds() == 0);
		assertEquals(3, chip.scanSet());

		// Caps Lock pressed on the keyboard reaches the state machine as key 30, and the state
		// machine turns its LED on.
		chip.key(0x14, true); // Caps Lock through the state machine
		assertEquals("press 30", next());
		waitFor(() -> chip.leds() == 4);
		leds.resetLEDs();
		waitFor(() -> chip.leds() == 0);
		chip.keyboardSends(0x00); // overrun: the state machine's locks come back
		waitFor(() -> chip.leds() == 4);
		chip.key(0x1C, true);
		assertEquals("press 31", next());
		// A second Caps Lock press turns the lock off, and its LED with it.
		chip.key(0x14, true);
		waitFor(() -> chip.leds() == 0);
	}

	@Test
	void sleepKeepsTheWakeDeviceAndInputWakesAfterAQuery() throws Exception {
		PowerMonitor pm = (PowerMonitor) monitor("javaos.javax.system.jdi.PowerMonitor");
		ActivityMonitor am = (ActivityMonitor) pm;
		BlockingQueue<Integer> wakes = new LinkedBlockingQueue<>();
		// The listener records the level of each wake event. The monitor answers 20, the same
		// level getRequiredPowerLevel gives for 20.
		assertEquals(20, pm.initializePowerMonitor(ev -> wakes.add(ev.getPowerLevel()), 40));
		assertEquals(20, pm.getRequiredPowerLevel(20));
		// The first query clears activity left over from earlier tests, so the next query reads
		// false.
		am.activitySinceLastQuery();
		assertFalse(am.activitySinceLastQuery());

		pm.setPowerLevel(20);
		// At level 20 the command byte changes from 0x03 to 0x13, and key input produces no event.
		assertEquals(0x13, chip.commandByte());
		chip.key(0x1C, true);
		assertNull(events.poll(200, TimeUnit.MILLISECONDS));
		// Mouse input wakes the device: the listener hears level 40, and the move is still
		// delivered and counted as activity.
		chip.mouse(1, 1, 0);
		assertEquals(Integer.valueOf(40), wakes.poll(3, TimeUnit.SECONDS));
		assertEquals("move 1,1", next());
		assertTrue(am.activitySinceLastQuery());
		assertFalse(am.activitySinceLastQuery());

		pm.setPowerLevel(40);
		assertEquals(0x03, chip.commandByte());
		// Level 25 is refused with an exception.
		assertThrows(PowerMonitorException.class, () -> pm.setPowerLevel(25));
	}

	@Test
	void bytesGoOutToTheKeyboardAndTheCpuResetIsRequested() throws Exception {
		I8042 i8042 = (I8042) monitor("javaos.javax.system.jdi.PowerMonitor");
		// Bytes written with output go to the keyboard: 0xED followed by a value sets the LEDs to
		// that value, here 1 and then 0.
		i8042.output((char) 0xED);
		i8042.output((char) 0x01);
		waitFor(() -> chip.leds() == 1);
		i8042.output((char) 0xED);
		i8042.output((char) 0x00);
		waitFor(() -> chip.leds() == 0);

		int resets = chip.cpuResets();
		// resetCPU requests exactly one reset from the chip.
		i8042.resetCPU();
		assertEquals(resets + 1, chip.cpuResets());
	}
}
