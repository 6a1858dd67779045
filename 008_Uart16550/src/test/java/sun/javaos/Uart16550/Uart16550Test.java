/*
 * Exercises the 16550 serial driver on simulated UARTs where COM1 and COM2 are wired to each
 * other: bytes written on one are read on the other, and COM1's DTR and RTS show up as COM2's
 * carrier detect and CTS. Before each test both ports are opened at 9600 baud, 8 data bits, 1 stop
 * bit, with COM1's DTR on and RTS off and COM2 drained. Handles and the driver instances from
 * ServiceLoader are used side by side on the same port. close() removes COM2's listener and closes
 * both handles.
 */
package sun.javaos.Uart16550;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import examples.Uart16550Example;
import javaos.javax.system.database.Entry;
import javaos.javax.system.jdi.DeviceOpNotSuppException;
import javaos.javax.system.jdi.SerialPortISource;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.jdi.SerialPortHandle;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.MemoryConstraints;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import sim.AddressSpace;
import sim.UartChip;

class Uart16550Test {
	SerialPortHandle h1, h2;
	Uart16550 com1, com2;

	@BeforeEach
	void open() throws Exception {
		Uart16550Example.installPorts();
		h1 = Uart16550Example.open("COM1", this);
		h2 = Uart16550Example.open("COM2", this);
		com1 = (Uart16550) ServiceLoader.getInstance(Uart16550Example.advertisement("COM1"), null);
		com2 = (Uart16550) ServiceLoader.getInstance(Uart16550Example.advertisement("COM2"), null);
		com1.setDTR(true);
		com1.setRTS(false);
		com1.setSerialPortParams(9600, 8, 1, 0);
		com2.setSerialPortParams(9600, 8, 1, 0);
		// With a 200 ms timeout, reads until a read brings nothing, so bytes left over from an
		// earlier test don't reach this one.
		h2.enableReceiveTimeout(200);
		while (com2.getInputStream().read(new byte[4096], 0, 4096) > 0);
	}

	@AfterEach
	void close() {
		com2.removeEventListener();
		h1.close();
		h2.close();
	}

	/**
	 * Reads until n bytes are in or a read returns 0 on timeout, then fails unless exactly n came.
	 */
	static byte[] readAll(InputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		int got = 0, r;
		while (got < n && (r = in.read(b, got, n - got)) > 0) got += r;
		assertEquals(n, got);
		return b;
	}

	@Test
	void aPortOpensByNameToTheSameInstance() throws Exception {
		assertEquals("COM1", h1.getName());
		assertSame(com1, ServiceLoader.getInstance(Uart16550Example.advertisement("COM1"), null));
		assertEquals("COM1", com1.getName());
	}

	@Test
	void aPortMadeWithItsRegisterWindowGivenDrivesItsUart() throws Exception {
		// A chip at 0x2E8 on IRQ 5, driven only through the 8-byte I/O window handed to the
		// constructor.
		UartChip chip = new UartChip(0x2E8, 5);
		Entry card = new Entry("COM4");
		SimpleDeviceBusManager bus = new SimpleDeviceBusManager(card, new MemoryDescriptor[] { new MemoryDescriptor(
			new Address32(0x2E8, 16), new Address32(8, 16), AddressSpace.IO, new SimpleDeviceInfo("port0")) },
			new SerialPortISource());
		MemoryConstraints mc = bus.allocGenericMC("io");
		Uart16550 port = new Uart16550(card, bus, bus.allocAccessibleMemory(0, mc), 0x2E8, 5, true, mc);
		port.setDTR(true);
		assertEquals(1, chip.modemControl() & 1);
	}

	@Test
	void bytesGoBothWays() throws Exception {
		h1.getOutputStream().write("ping".getBytes());
		assertEquals("ping", new String(readAll(h2.getInputStream(), 4)));
		h2.getOutputStream().write("pong".getBytes());
		// open() set no receive timeout on h1, so one is set before reading back.
		h1.enableReceiveTimeout(1000);
		assertEquals("pong", new String(readAll(h1.getInputStream(), 4)));
	}

	@Test
	void tenThousandBytesArriveInOrder() throws Exception {
		byte[] data = new byte[10000];
		// Adding i/256 shifts the pattern every 256 bytes, so a dropped or repeated block changes
		// the data.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + i / 256);
		h2.enableReceiveTimeout(2000);
		// The write runs on its own thread, so sending and reading the 10000 bytes go on together.
		Thread writer = new Thread(() -> {
			try {
				OutputStream out = h1.getOutputStream();
				out.write(data);
				out.flush();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		assertArrayEquals(data, readAll(h2.getInputStream(), data.length));
		writer.join(5000);
		assertFalse(writer.isAlive());
	}

	@Test
	void withRtsCtsOrXonXoffTenThousandBytesReadSlowlyArriveWholeWithNoOverrun() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) ('a' + i % 26); // no XON or XOFF among them
		BlockingQueue<Integer> overruns = new LinkedBlockingQueue<>();
		// Any overrun reported on COM2 lands in the queue and fails the pass.
		com2.addEventListener(ev -> overruns.add(ev.getEventType()));
		com2.notifyOnOverrunError(true);
		try {
			for (int mode : new int[] { 1 | 2, 4 | 8 }) { // in and out, on both ports
				com1.setFlowControlMode(mode);
				com2.setFlowControlMode(mode);
				Thread writer = new Thread(() -> {
					try {
						h1.getOutputStream().write(data);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				writer.start();
				Thread.sleep(500); // the reader comes late
				h2.enableReceiveTimeout(2000);
				byte[] got = new byte[data.length];
				// Reads at most 500 bytes at a time with 5 ms pauses until all 10000 are in or a
				// read times out; a short result fails the comparison.
				for (int n = 0, r; n < data.length && (r = h2.getInputStream().read(got, n, Math.min(500, data.length - n))) > 0; n += r)
					Thread.sleep(5);
				assertArrayEquals(data, got, "mode " + mode);
				writer.join(5000);
				assertTrue(overruns.isEmpty(), "mode " + mode);
			}
		} finally {
			// Flow control and overrun notification are switched off again even when a pass fails.
			com1.setFlowControlMode(0);
			com2.setFlowControlMode(0);
			com2.notifyOnOverrunError(false);
		}
	}

	@Test
	void lineSettingsProgramTheUartAndAnUnlistedBaudIsRefused() throws Exception {
		h1.setSerialPortParams(57600, 7, 2, 2);
		// 57600 baud, 7 data bits, 2 stop bits, parity 2 give 0x1E: word-length bits 10, bit 2 for
		// two stop bits, bits 3 and 4 for the parity.
		assertEquals(0x1E, AddressSpace.IO.read(0x3F8 + 3));
		assertEquals(57600, com1.getBaudRate());
		DeviceOpNotSuppException e = assertThrows(DeviceOpNotSuppException.class,
			() -> h1.setSerialPortParams(14400, 8, 1, 0));
		// 14400 is not an accepted speed, and the message says so.
		assertTrue(e.getMessage().contains("speed"));
		assertThrows(DeviceOpNotSuppException.class, () -> com1.setSerialPortParams(9600, 9, 1, 0));
		// The refused calls left the earlier settings in place.
		assertEquals(57600, com1.getBaudRate());
		assertEquals(7, com1.getDataBits());
	}

	@Test
	void modemLinesAndBreakReachTheOtherSideAndItsListener() throws Exception {
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		// Each event arrives as "type:newValue", in the order the lines change.
		com2.addEventListener(ev -> events.add(ev.getEventType() + ":" + ev.getNewValue()));
		com2.notifyOnCarrierDetect(true);
		com2.notifyOnCTS(true);
		com2.notifyOnBreakInterrupt(true);
		assertTrue(com2.isCD());
		assertTrue(com2.isDSR());

		// COM1's DTR drives COM2's carrier detect, so dropping it yields one CD event with false.
		h1.setDTR(false);
		assertEquals("6:false", events.poll(2, TimeUnit.SECONDS));
		assertFalse(h2.isCD());
		// COM1's RTS drives COM2's CTS.
		h1.setRTS(true);
		assertEquals("3:true", events.poll(2, TimeUnit.SECONDS));
		assertTrue(com2.isCTS());
		assertTrue(com1.isRTS());
		assertFalse(com1.isDTR());

		com1.sendBreak(50);
		assertEquals("10:true", events.poll(2, TimeUnit.SECONDS));
		// A 50 ms break gives exactly one break event, and nothing more may follow.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void aBigWriteLeavesOutputEmptyEventsOffAfterwards() throws Exception {
		BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		com1.addEventListener(ev -> events.add(ev.getEventType()));
		// The reader drains COM2 on its own thread, so the 6000-byte write on this thread has a
		// receiver.
		Thread reader = new Thread(() -> {
			try {
				h2.enableReceiveTimeout(2000);
				readAll(h2.getInputStream(), 6000);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		reader.start();
		h1.getOutputStream().write(new byte[6000]);
		reader.join(10000);
		// Lets the big write's last events arrive before they are cleared.
		Thread.sleep(100);
		events.clear(); // what came while the writer waited with output-empty on
		h1.getOutputStream().write(new byte[10]);
		h1.getOutputStream().flush();
		// A small write after the big one must raise no event: output-empty reporting is off
		// again.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		com1.removeEventListener();
	}

	@Test
	void aReadTimesOutWithZeroAndFramingEndsAReadAtTheFlag() throws Exception {
		h2.enableReceiveTimeout(300);
		long t = System.currentTimeMillis();
		assertEquals(0, h2.getInputStream().read(new byte[16], 0, 16));
		// The empty read returns 0 after the 300 ms timeout; 290 allows 10 ms of timer slack.
		assertTrue(System.currentTimeMillis() - t >= 290);

		h2.enableReceiveFraming(0x7E);
		h1.getOutputStream().write(new byte[] { 0x7E, 1, 2, 3, 0x7E, 9 });
		h1.getOutputStream().flush();
		Thread.sleep(100);
		byte[] b = new byte[16];
		// With framing on 0x7E the read ends at the second flag: 7E 01 02 03 7E is 5 bytes, so
		// b[3] is 3, and the 9 stays buffered.
		assertEquals(5, h2.getInputStream().read(b, 0, 16));
		assertEquals(3, b[3]);
		assertTrue(com2.isReceiveFramingEnabled());
		h2.disableReceiveFraming();
		// With framing off, the leftover 9 comes back on its own.
		assertEquals(1, h2.getInputStream().read(b, 0, 16));
		assertEquals(9, b[0]);
	}

	@Test
	void theDumpShowsThePort() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setErr(new PrintStream(dump));
		try {
			com1.dumpSerialPort();
		} finally {
			System.setErr(err);
		}
		// COM1's base 0x3F8 and IRQ 4 appear in the dump.
		assertTrue(dump.toString().contains("0x3f8 irq 4"));
	}
}
