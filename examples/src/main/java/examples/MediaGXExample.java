package examples;

import java.io.File;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabase;
import javaos.javax.system.jdi.FrameBufferNativeInterface;
import javaos.javax.system.jdi.PlatformServiceAgent;
import javaos.javax.system.jdi.PowerMonitor;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.jdi.VideoMode;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceLoader;
import sim.AddressSpace;
import sim.MediaGXBoard;
import sun.javaos.MediaGXmFrameBuffer.MediaGXmFrameBuffer;

/**
 * The host's part for 005_MediaGXmFrameBuffer and 006_MediaGXmPSA: a simulated board (the
 * processor's graphics unit, a CX5530 and a monitor for 640x480@60, 800x600@60/75 and
 * 1024x768@60/75); the platform agent loaded and asked for the frame buffer's memory
 * descriptors as at boot; the frame buffer driver loaded on the same device entry and
 * initialised; then the mode named is set, a test pattern drawn through the frame buffer
 * memory, the screen written to the PNG named, and the power levels named stepped through.
 * Usage: MediaGXExample WIDTHxHEIGHTxDEPTH@HZ file.png [AlwaysOn|StandBy|Suspend|Off]...
 */
public class MediaGXExample {
	public static final int MONITOR = 0x214A00;
	public static final String VIDEO = "/software/service/com.ibm.javaos/video";
	public static MediaGXBoard board;
	public static FrameBufferNativeInterface graphics;

	/** the board with the agent and the frame buffer driver loaded, made once */
	public static synchronized MediaGXmFrameBuffer install(int monitorTimings) throws Exception {
		if (board != null) return (MediaGXmFrameBuffer) sun.javaos.Env.resolve("/dev/fb");
		board = new MediaGXBoard(true, monitorTimings);
		Entry agentEntry = new Entry("MediaGXmPSA");
		MemoryDescriptor[] ports = {
			new MemoryDescriptor(new Address32(0x22, 16), new Address32(2, 16), AddressSpace.IO, new SimpleDeviceInfo("port0")),
			new MemoryDescriptor(new Address32(0xCF8, 16), new Address32(8, 16), AddressSpace.IO, new SimpleDeviceInfo("port1")) };
		SimpleDeviceBusManager agentBus = new SimpleDeviceBusManager(agentEntry, ports, null);
		PlatformServiceAgent agent = (PlatformServiceAgent) ServiceLoader.load("sun.javaos.MediaGXmPSA.MediaGXmPSA",
			agentEntry, agentBus, null);

		Entry fbEntry = new Entry("MediaGXmFrameBuffer");
		MemoryDescriptor[] ranges = agent.createMemoryDescriptors(fbEntry, agentBus);
		graphics = new FrameBufferNativeInterface();
		Entry video = new Entry("video");
		video.addProperty("powerLevel", "AlwaysOn");
		SystemDatabase.getSystemDatabase().addEntry(VIDEO, video);
		return (MediaGXmFrameBuffer) ServiceLoader.load("sun.javaos.MediaGXmFrameBuffer.MediaGXmFrameBuffer", fbEntry,
			new SimpleDeviceBusManager(fbEntry, ranges, graphics), null);
	}

	/** colour bars across the top half, a gradient below, a white frame round it */
	public static void drawTestPattern(AccessibleMemory mem, VideoMode m) {
		for (int y = 0; y < m.height; y++) {
			for (int x = 0; x < m.width; x++) {
				boolean frame = x < 4 || y < 4 || x >= m.width - 4 || y >= m.height - 4;
				long at = (long) y * m.scanlineLength + (long) x * m.bytesPerPixel;
				if (m.depth == 8) {
					int bar = x * 8 / m.width;
					int c = frame ? 255 : y < m.height / 2 ? (bar & 4) / 4 * 180 + (bar & 2) / 2 * 30 + (bar & 1) * 5
						: 216 + x * 40 / m.width;
					mem.setByte(at, (byte) c);
				} else {
					int c = frame ? 0xFFFF : y < m.height / 2 ? new int[] { 0, 0x001F, 0x07E0, 0x07FF, 0xF800, 0xF81F, 0xFFE0, 0xFFFF }[x * 8 / m.width]
						: (x * 31 / m.width) << 11 | (y * 63 / m.height) << 5 | 16;
					mem.setByte(at, (byte) c);
					mem.setByte(at + 1, (byte) (c >> 8));
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		MediaGXmFrameBuffer fb = install(MONITOR);
		fb.init(8, 0);
		System.out.println("after init: " + fb.getVideoMode());
		VideoMode chosen = null;
		for (VideoMode m : fb.getVideoModes()) {
			System.out.println("mode " + m);
			if (m.toString().equals(args[0] + "Hz")) chosen = m;
		}
		if (chosen == null) {
			System.out.println("mode " + args[0] + " is not offered by the monitor");
			System.exit(1);
		}
		fb.setVideoMode(chosen);
		System.out.println("mode set: " + fb.getVideoMode() + ", " + graphics);
		drawTestPattern(fb.getBufferAccess(), chosen);
		graphics.writePng(new File(args[1]));
		System.out.println("screen written to " + args[1]);

		PowerMonitor pm = (PowerMonitor) fb;
		pm.initializePowerMonitor(null, 40);
		for (int i = 2; i < args.length; i++) {
			SystemDatabase.getSystemDatabase().findEntry(VIDEO).addProperty("powerLevel", args[i]);
			for (int level : new int[] { 40, 20, 10 }) {
				pm.setPowerLevel(level);
				int cfg = board.videoRegister(4);
				System.out.println(args[i] + " at level " + level + ": hsync " + ((cfg & 2) != 0 ? "on" : "off")
					+ ", vsync " + ((cfg & 4) != 0 ? "on" : "off") + ", DAC " + ((cfg & 0x20) != 0 ? "on" : "off"));
			}
		}
	}
}
