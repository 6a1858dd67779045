/*
 * Tests the frame buffer driver on a simulated board loaded once with a sample monitor. After
 * loading, the driver lists video modes built from the monitor data, is bound at /dev/fb and is
 * advertised as a power monitor. The tests check register and palette state on the board and the
 * pixels that reach the simulated screen. The driver is static, so the mode and power settings one
 * test leaves are what the next test starts from.
 */
package sun.javaos.MediaGXmFrameBuffer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import examples.MediaGXExample;
import javaos.javax.system.database.SystemDatabase;
import javaos.javax.system.jdi.PowerMonitor;
import javaos.javax.system.jdi.VideoMode;
import javaos.javax.system.services.ServiceAdvertisement;
import javaos.javax.system.services.ServiceLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import sim.MediaGXBoard;
import sun.javaos.Env;

class MediaGXmFrameBufferTest {
	static MediaGXmFrameBuffer fb;
	static MediaGXBoard board;

	@BeforeAll
	static void load() throws Exception {
		fb = MediaGXExample.install(MediaGXExample.MONITOR);
		board = MediaGXExample.board;
	}

	/**
	 * Finds a mode by its string form, or returns null when none matches.
	 */
	static VideoMode mode(String name) {
		for (VideoMode m : fb.getVideoModes())
			if (m.toString().equals(name)) return m;
		return null;
	}

	@Test
	void loadingReadsTheMonitorBuildsTheModesAndBindsTheDevice() throws Exception {
		// Each size is offered at 8 and 16 bits, and the 800 and 1024 sizes each come at both 75
		// and 60 Hz, in the order shown.
		assertEquals("[640x480x8@60Hz, 640x480x16@60Hz, 800x600x8@75Hz, 800x600x16@75Hz, 800x600x8@60Hz, "
			+ "800x600x16@60Hz, 1024x768x8@75Hz, 1024x768x16@75Hz, 1024x768x8@60Hz, 1024x768x16@60Hz]",
			Arrays.toString(fb.getVideoModes()));
		assertSame(fb, Env.resolve("/dev/fb"));
		boolean advertised = false;
		for (java.util.Enumeration e = ServiceLoader.findAdvertisements("javaos.javax.system.jdi.PowerMonitor"); e.hasMoreElements();)
			advertised |= ((ServiceAdvertisement) e.nextElement()).getLogicalName().equals("MediaGXmFrameBuffer");
		assertTrue(advertised);
	}

	@Test
	void initTakesTheResolutionPropertyAndDepthAndOtherwiseKeepsTheMode() {
		// The property asks for 1024x768 at 60, yet the 75 Hz mode at the requested depth is
		// chosen. Once the property is cleared, init with depth 8 leaves that mode unchanged.
		System.setProperty("javaos.resolution", "1024x768x60");
		try {
			fb.init(16, 0);
			assertEquals("1024x768x16@75Hz", fb.getVideoMode().toString());
		} finally {
			System.clearProperty("javaos.resolution");
		}
		fb.init(8, 0);
		assertEquals("1024x768x16@75Hz", fb.getVideoMode().toString());
	}

	@Test
	void aModeIsProgrammedUnderTheUnlockAndItsPixelsReachTheScreen() throws Exception {
		// The count of locked writes must not grow across setVideoMode, and register 0x8300 must
		// read zero afterwards.
		int locked = board.lockedWrites();
		VideoMode m = mode("800x600x8@60Hz");
		fb.setVideoMode(m);
		assertSame(m, fb.getVideoMode());
		assertEquals(0, board.graphicsRegister(0x8300)); // locked again
		assertEquals(locked, board.lockedWrites());
		assertEquals(0x3FFFF, board.paletteEntry(255));
		// Channels are six bits wide, so blue 51 becomes 51 >> 2 = 12; entry 255 holds all ones.
		assertEquals(12, board.paletteEntry(1)); // blue 51 in six bits
		assertEquals(0x3FFFF, board.paletteEntry(257)); // cursor colour
		assertEquals(0x3FFF00, board.graphicsRegister(0x8318));
		assertNotEquals(0, board.videoRegister(0x24));
		assertEquals(0x2F, board.videoRegister(4) & 0x2F); // display, syncs, DAC on

		MediaGXExample.drawTestPattern(fb.getBufferAccess(), m);
		BufferedImage screen = MediaGXExample.graphics.screen();
		assertEquals(800, screen.getWidth());
		// At 8 bits the pixel at 150,100 lies in the blue bar of the test pattern.
		assertEquals(0xFF0000FF, screen.getRGB(150, 100)); // second bar: blue
		assertEquals(0xFFFFFFFF, screen.getRGB(0, 0)); // frame

		fb.setVideoMode(mode("640x480x16@60Hz"));
		MediaGXExample.drawTestPattern(fb.getBufferAccess(), fb.getVideoMode());
		screen = MediaGXExample.graphics.screen();
		assertEquals(640, screen.getWidth());
		assertEquals(0xFF00FF00, screen.getRGB(200, 100)); // third bar: green, RGB565
	}

	@Test
	void theScreenSaverAndTheSystemPowerLevelsSwitchSyncsAndDac() throws Exception {
		// Both flags true clear all three bits of mask 0x26, true then false leaves 0x22, and both
		// false set all of 0x26.
		fb.setPowerMode(true, true);
		assertEquals(0, board.videoRegister(4) & 0x26);
		fb.setPowerMode(true, false);
		assertEquals(0x22, board.videoRegister(4) & 0x26);
		fb.setPowerMode(false, false);
		assertEquals(0x26, board.videoRegister(4) & 0x26);

		PowerMonitor pm = fb;
		assertEquals(20, pm.initializePowerMonitor(null, 40));
		// Each case sets the entry's powerLevel name, then a system level, and expects the masked
		// register in hex. Off gives 0 at 20 but 26 at 40, so level 40 turns everything on
		// whatever the name.
		String[][] cases = { { "StandBy", "20", "22" }, { "Suspend", "30", "20" }, { "Off", "20", "0" },
			{ "AlwaysOn", "10", "26" }, { "StandBy", "10", "0" }, { "Off", "40", "26" } };
		try {
			for (String[] c : cases) {
				SystemDatabase.getSystemDatabase().findEntry(MediaGXExample.VIDEO).addProperty("powerLevel", c[0]);
				pm.setPowerLevel(Integer.parseInt(c[1]));
				assertEquals(Integer.parseInt(c[2], 16), board.videoRegister(4) & 0x26, c[0] + " at " + c[1]);
			}
			fb.setPowerMode(true, true);
			// Once the saver is disabled, setPowerMode(true, true) no longer clears any bit.
			fb.disablePowerSaver(true);
			assertEquals(0x26, board.videoRegister(4) & 0x26);
			fb.setPowerMode(true, true);
			assertEquals(0x26, board.videoRegister(4) & 0x26);
			assertTrue(fb.powerSaverDisabled());
		} finally {
			// The saver and the powerLevel name are set back so that a later test finds a display
			// that is always on.
			fb.disablePowerSaver(false);
			SystemDatabase.getSystemDatabase().findEntry(MediaGXExample.VIDEO).addProperty("powerLevel", "AlwaysOn");
		}
	}
}
