package examples;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javaos.javax.system.database.Entry;
import javaos.javax.system.jdi.DeviceHandleOwner;
import javaos.javax.system.jdi.SerialPortHandle;
import javaos.javax.system.jdi.SerialPortISource;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceAdvertisement;
import javaos.javax.system.services.ServiceLoader;
import sim.AddressSpace;
import sim.NullModem;
import sim.UartChip;
import sun.javaos.Uart16550.Uart16550;

/**
 * The host's part for 008_Uart16550: two simulated 16550s, COM1 (0x3F8, irq 4) and COM2
 * (0x2F8, irq 3), on a null-modem line; the driver loaded for each and the ports advertised;
 * then both opened as a user of the system does, the argument text written on COM1 and read
 * on COM2, the modem lines toggled and a break sent, and a receive timeout shown.
 * Usage: Uart16550Example text
 */
public class Uart16550Example {
	public static final String SERIAL_PORT = "javaos.javax.system.jdi.SerialPort";
	private static final Hashtable ports = new Hashtable();

	/** COM1 and COM2 joined by a null-modem line */
	public static UartChip[] installPorts() throws Exception {
		UartChip com1 = installPort("COM1", 0x3F8, 4), com2 = installPort("COM2", 0x2F8, 3);
		new NullModem(com1, com2);
		return new UartChip[] { com1, com2 };
	}

	/**
	 * A simulated 16550 with its database entry and bus connection, the driver loaded for it
	 * and the port advertised; made once per name.
	 */
	public static UartChip installPort(String name, int base, int irq) throws Exception {
		return installPort(name, base, irq, new MemoryDescriptor[] { new MemoryDescriptor(new Address32(base, 16),
			new Address32(8, 16), AddressSpace.IO, new SimpleDeviceInfo("port0")) });
	}

	/** the same, with the register ranges of the device node given */
	public static synchronized UartChip installPort(String name, int base, int irq, MemoryDescriptor[] ranges)
		throws Exception {
		if (ports.containsKey(name)) return (UartChip) ports.get(name);
		UartChip chip = new UartChip(base, irq);
		ports.put(name, chip);
		Entry card = new Entry(name);
		card.addProperty("irq", Integer.valueOf(irq));
		ServiceLoader.load("sun.javaos.Uart16550.Uart16550", card,
			new SimpleDeviceBusManager(card, ranges, new SerialPortISource()), SERIAL_PORT);
		return chip;
	}

	public static ServiceAdvertisement advertisement(String name) throws Exception {
		for (Enumeration e = ServiceLoader.findAdvertisements(SERIAL_PORT); e.hasMoreElements();) {
			ServiceAdvertisement adv = (ServiceAdvertisement) e.nextElement();
			if (adv.getLogicalName().equals(name)) return adv;
		}
		return null;
	}

	public static SerialPortHandle open(String name, Object owner) throws Exception {
		SerialPortHandle h = new SerialPortHandle(advertisement(name), new DeviceHandleOwner(null, owner));
		h.openExclusive();
		return h;
	}

	public static void main(String[] args) throws Exception {
		installPorts();
		SerialPortHandle h1 = open("COM1", "example"), h2 = open("COM2", "example");
		Uart16550 port1 = (Uart16550) ServiceLoader.getInstance(advertisement("COM1"), null);
		Uart16550 port2 = (Uart16550) ServiceLoader.getInstance(advertisement("COM2"), null);
		System.out.println("COM2 opened again gives the same driver instance: "
			+ (port2 == ServiceLoader.getInstance(advertisement("COM2"), null)));
		h1.setSerialPortParams(9600, 8, 1, 0);
		h2.setSerialPortParams(9600, 8, 1, 0);
		System.out.println("COM1 " + port1.getBaudRate() + " baud, " + port1.getDataBits() + " data bits, parity "
			+ port1.getParity() + ", " + port1.getStopBits() + " stop bit");

		port2.addEventListener(ev -> System.out.println("COM2 event " + ev.getEventType() + ": "
			+ ev.getOldValue() + " -> " + ev.getNewValue()));
		port2.notifyOnCarrierDetect(true);
		port2.notifyOnDSR(true);
		port2.notifyOnCTS(true);
		port2.notifyOnBreakInterrupt(true);

		String text = args.length > 0 ? String.join(" ", args) : "hello, port";
		OutputStream out = h1.getOutputStream();
		out.write(text.getBytes());
		out.flush();
		InputStream in = h2.getInputStream();
		h2.enableReceiveTimeout(1000);
		byte[] buf = new byte[text.length()];
		int got = 0, n;
		while (got < buf.length && (n = in.read(buf, got, buf.length - got)) > 0) got += n;
		System.out.println("COM2 read: " + new String(buf, 0, got));

		h1.setDTR(false);
		h1.setRTS(true);
		Thread.sleep(300);
		System.out.println("COM1 DTR off, RTS on: COM2 CD " + port2.isCD() + ", DSR " + port2.isDSR() + ", CTS "
			+ port2.isCTS());
		port1.sendBreak(100);
		Thread.sleep(300);
		in.read(buf, 0, buf.length); // the 0x00 byte that came with the break

		h2.enableReceiveTimeout(500);
		long t = System.currentTimeMillis();
		n = in.read(buf, 0, buf.length);
		System.out.println("COM2 read with nothing sent returned " + n + " after " + (System.currentTimeMillis() - t)
			+ " ms");
		port1.dumpAllSerialPorts();
		h1.close();
		h2.close();
	}
}
