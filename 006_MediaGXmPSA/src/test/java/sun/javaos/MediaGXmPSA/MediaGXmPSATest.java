/*
 * Tests the graphics agent that describes the display. It loads the example board, gets the agent,
 * asks it for the display's memory descriptors, and checks both the properties it writes onto the
 * entry and the board state it leaves. A second part builds agents whose bus offers only one of
 * two I/O ports.
 */
package sun.javaos.MediaGXmPSA;

import static org.junit.jupiter.api.Assertions.*;

import examples.MediaGXExample;
import javaos.javax.system.database.Entry;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceLoader;
import org.junit.jupiter.api.Test;
import sim.AddressSpace;

class MediaGXmPSATest {
	@Test
	void theAgentDescribesTheGraphicsUnitAndWritesTheCompanionOntoTheEntry() throws Exception {
		MediaGXExample.install(MediaGXExample.MONITOR);
		Entry agentEntry = new Entry("MediaGXmPSA");
		// This bus manager has no memory ranges, and it serves both to load the agent and to
		// describe the display.
		SimpleDeviceBusManager noRanges = new SimpleDeviceBusManager(agentEntry, new MemoryDescriptor[0], null);
		MediaGXmPSA agent = (MediaGXmPSA) ServiceLoader.load("sun.javaos.MediaGXmPSA.MediaGXmPSA", agentEntry,
			noRanges, null); // the one agent, made when the example loaded it
		assertEquals("MediaGXmPSA", agent.getName());

		Entry fb = new Entry("display");
		// A single descriptor named mem0 at 0x40000000 comes back. The companion chip and the
		// scratchpad size are written onto the entry, and afterwards the board's VGA control and
		// bit 0x10 of CCR3 read zero.
		MemoryDescriptor[] md = agent.createMemoryDescriptors(fb, noRanges);
		assertEquals(1, md.length);
		assertEquals(0x40000000, md[0].getMemBaseAddr().intValue());
		assertEquals("mem0", ((SimpleDeviceInfo) md[0].getDevInfo()).getRegName());
		assertEquals("CX5530", fb.getPropertyValue("companionChip"));
		assertEquals("800", fb.getPropertyValue("scratchpadSize"));
		assertEquals(0, MediaGXExample.board.vgaControl());
		assertEquals(0, MediaGXExample.board.ccr3() & 0x10);

		// an agent whose bus lacks a port: what the other port tells is still described
		MemoryDescriptor port0 = new MemoryDescriptor(new Address32(0x22, 16), new Address32(2, 16), AddressSpace.IO,
			new SimpleDeviceInfo("port0"));
		MemoryDescriptor port1 = new MemoryDescriptor(new Address32(0xCF8, 16), new Address32(8, 16), AddressSpace.IO,
			new SimpleDeviceInfo("port1"));
		Entry noBridge = new Entry("display"), noCpu = new Entry("display");
		// With only port0 the memory base is still found but no companion chip is named. With only
		// port1 the companion chip is found, so each port supplies a different part of the
		// description.
		md = new MediaGXmPSA(agentEntry, new SimpleDeviceBusManager(agentEntry, new MemoryDescriptor[] { port0 }, null))
			.createMemoryDescriptors(noBridge, noRanges);
		assertEquals(0x40000000, md[0].getMemBaseAddr().intValue());
		assertNull(noBridge.getPropertyValue("companionChip"));
		new MediaGXmPSA(agentEntry, new SimpleDeviceBusManager(agentEntry, new MemoryDescriptor[] { port1 }, null))
			.createMemoryDescriptors(noCpu, noRanges);
		assertEquals("CX5530", noCpu.getPropertyValue("companionChip"));
	}
}
