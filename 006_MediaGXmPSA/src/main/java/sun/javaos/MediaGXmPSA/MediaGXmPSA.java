package sun.javaos.MediaGXmPSA;

import javaos.javax.system.database.Entry;
import javaos.javax.system.jdi.Bus;
import javaos.javax.system.jdi.ExpansionBus;
import javaos.javax.system.jdi.PlatformServiceAgent;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.AllocationException;
import javaos.javax.system.memory.InvalidAddressException;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceInstance;

import sun.javaos.CondDebug;
import sun.javaos.isa.ISADeviceInfo;

//
// many system resources are modeled as devices.
//  e.g. virtual memory is managed by hardware (MMUDevice) and PCI I/O
// spaces are managed by back-end (host bridge device) I/O ports.
//
// A PSA library knows about (and may access) the properties and
// behavior of a class of device.  It is used to manage them in
// different buses, under specific conditions.
//
// The Media GXm bridge chip is enclosed in the CS5530 and CS5520 which
// sits on the PCI bus as well as the ISA bus.  Almost everything can be
// programmed via PCI I/O ports, memory, and configuration cycles, but
// it is unclear whether the VGA emulation ports are visible elsewhere.
// Since many developers want to use VGA emulation, it is necessary to tell
// the ISA bus PSA agent that there are hardware "register ranges" that it
// cannot allocate to other devices.
//
// The MediaGXm PSA is conceptually a peer to that device -- a PSA that
// sets up ranges of ports, memory, etc.  that the Virtual Machine can
// use in a known way. This reduces burden on the VM writer.  If this
// is not present, the VM writer must hardcode knowledge of the platform.
//

public class MediaGXmPSA extends PlatformServiceAgent implements ServiceInstance {

    //
    // members
    //

    private javaos.javax.system.jdi.ExpansionBus b;
    /**
     * Replaced on every createMemoryDescriptors call.
     */
    MemoryDescriptor[] memDes;

    private static Entry businessCard = null;
    private static MediaGXmPSA mgxpsa = null;

    //
    // constants -- don't want to get out of sync
    //

    // offsets of the internal register index and data ports
    private static final int GXM_INTERNAL_ADDR = 0;
    private static final int GXM_INTERNAL_DATA = 1;

    // define the internal GXm registers
    private static final byte CCR = ( (byte) 0xc3 );
    private static final byte GCR = ( (byte) 0xb8 );
    private static final byte VGACTL = ( (byte) 0xb9 );

    // define bits in the GCR for detecting framebuffer base
    private static final int GXM_BASE_SHIFT = 30;

    //
    // static methods to initialize things
    //

    // entry - business card

    public static void start( Entry bc ) throws ServiceException {
	System.err.println("MediaGXmPSA:start, businessCard=" + bc);
    	businessCard = bc;
    }

    public static void stop() {
    }

    public static void suspend() throws ServiceException {
    }

    public static void resume( Entry bc ) throws ServiceException {
    }

    //
    // Create instance is a static method which is invoked the first time
    // a camped client requests bus services, or the parent device (for
    // plug actions) 
    //
    // Our implementation will, if necessary, create and initialize a
    // new instance.  If an instance already exists, it will return it.
    // If several processes had cached off instance copies, this may
    // cause a problem later.
    //
    // In the more complex cases of hot-pluggable devices, like USB disks,
    // we may want multiple instances of PSA agents on the bus... one
    // instance per bus connection. This requires some experimentation.
    // 

    public static ServiceInstance createInstance(Entry Bc, String name,
											   Object parent,
											   Entry aliasEntry, Object cookie)
																throws ServiceException {
    	Cprintline( "createInstance, businessCard=" + Bc );
    	Cprintline( "createInstance, logicalName=" + name );
    	Cprintline( "createInstance, parent=" + parent );
    	Cprintline( "createInstance, aliasEntry=" + aliasEntry );
    	Cprintline( "createInstance, cookie=" + cookie );
		
		// Single shared instance: later calls return it and ignore their business card and parent.
		if ( mgxpsa == null ) {
    		try {
    			// A parent that is not a Bus, or not an ExpansionBus in the constructor, throws
    			// ClassCastException, which is reported as a ServiceException.
    			mgxpsa = new MediaGXmPSA(Bc, (javaos.javax.system.jdi.Bus)parent);
    		} catch ( Exception e ) {
				System.err.println("MediaGXmPSA::createInstance, MediaGXmPSA() threw exception=" + e);
    			throw new ServiceException(Bc, e.toString());
			}
		}
	
		return( mgxpsa );
    }

    // 
    // delete instance is a method which is invoked when a client
    // invokes closeBus on her bus connection.  There are scenarios where
    // this can be called multiple times (once for each closeBus), 
    // and that is ok.
    //

    public void deleteInstance(Object cookie) throws ServiceException {
    	// Nothing is released, so repeated calls for each closeBus have no effect.
    	Cprintline( "deleteInstance, MediaGXmPSA=" + this );
    	return;
    }

    //
    // methods for getting the parent
    //

    public Object getServingParent(Entry businessCard) {
    	return( null );
    }

    //
    // constructor which creates objects (does the init
    //  work of instances on demand)
    //
    // Note that this is explicit.  There may be cases of static methods
    // (e.g. for delete instance -- can you delete the last thing?) where
    // an instance does not exist at the time of the call and we cannot
    // create one
    //

    public MediaGXmPSA(Entry businessCard, Bus bus) {
		super(businessCard, bus); 
		b = (ExpansionBus)bus;  // cast to a particular bus type so that we can do things (allocate memory) properly
		Cprintline( "MediaGXmPSA, Create object" );
    }

    //
    // In the future, I hope no methods will be abstract on the privileged
    // billabongPSA and that most agent libraries will override methods
    // that make sense for their device to override; the rest will be
    // inherited from the billabong library.
    //

	public java.lang.String getName(){
		return( "MediaGXmPSA" );
	}

    // 
    // device action strings are strings that can be passed to
    // a (not yet implemented) javaos method that operates on these strings.
    // shutdown, restart, quiesce, etc might be reasonable device
    // actions.  the syntax would be
    //
    // status = DeviceActions(MemoryDevice Handle, action,
    //                          optional input buffer) 
    // 
    // code that calls this method must know something about the
    // device of note
    //

	public java.lang.String [] getDeviceActions(){
		return( null );
	}

    //
    // Open
    // 
    // Opens/closes the device.  Since the model is that multiple devices
    // can be opened from the same client context (a common situation
    // in the case of multiple busses in a hardware configuration),
    // Open and Close are definitely needed for proper cleanup
    //

	public void openDriver() throws javaos.javax.system.jdi.DeviceException{
	}

	public void closeDriver() throws javaos.javax.system.jdi.DeviceException{
	}

	public MemoryDescriptor [] createMemoryDescriptors( Entry bc, 
				       javaos.javax.system.jdi.ExpansionBus bus) {
	    Cprintline( "createMemoryDescriptors -" );
	    Cprintline( " \t entry=" + bc + ", bus=" + bus);
	    Cprintline( " \t b=" + b );

	    javaos.javax.system.memory.AccessibleMemory portSpace = null;

	    //
	    // 1.  create a memory descriptor for all of the undeclared
	    // hardware in the area
	    //

	    try {
		// Allocation goes through the field b set by the constructor; the bus argument only
		// supplies the "memory" address space below.
		MemoryDescriptor [] mdArray = b.getMemoryDescriptors();
		Cprintline( "\t found " + mdArray.length + " memory descriptors" );

		// follow rules on pci -- find the right port, allocate it
		for (int i = 0; i < mdArray.length; i++)
		{
		    // A descriptor whose device info is not a SimpleDeviceInfo throws ClassCastException,
		    // which the last catch below absorbs.
		    if (((SimpleDeviceInfo)(mdArray[i].getDevInfo())).getRegName().equals("port0"))
		    {
			javaos.javax.system.memory.MemoryConstraints mc;
			mc = b.allocGenericMC("portio");
			mc.setAllocAddrs(new javaos.javax.system.memory.Address32(0, 0x10),
					 new javaos.javax.system.memory.Address32(0x8, 0x10)); 
			portSpace = b.allocAccessibleMemory(i, mc);
			break;
		    }
		}
	    } catch (InvalidAddressException e) {
		    System.err.println("MediaGXmPSA:createMemoryDescriptors, exception: " + e);
	    } catch (AllocationException e) {
		    System.err.println("MediaGXmPSA:createMemoryDescriptors, exception: " + e);
	    } catch (Exception e) {
		    System.err.println("MediaGXmPSA:createMemoryDescriptors, exception: " + e);
	    }

	    //
	    // 2.  some other patterns cannot be externally described.  In particular,
	    // in Vancouver, understanding base of VGA frame buffer is done magically.
	    //

	    // 2.1  ack, need to twiddle bit in CCR to get at internal registers
	    Cprintline( "\tdetermining framebuffer location..." );
	    // Without port0 nothing can be read: the GCR stays 0, "not found" below.
	    byte gcr = 0;
	    if (portSpace != null) {
	    // The internal registers use an index/data pair: write the index at offset 0, then access
	    // offset 1. Every data access here has its own index write ahead of it; keep each pair
	    // together and in order.
	    portSpace.setByte(GXM_INTERNAL_ADDR, CCR);
	    // Sets bit 0x10 of CCR; per the step above this opens the internal registers, so the GCR
	    // and VGACTL accesses must stay between this write and the clearing write below.
	    byte ccr = (byte) ( portSpace.getByte(GXM_INTERNAL_DATA) | 0x10 );
		
	    portSpace.setByte(GXM_INTERNAL_ADDR, CCR);
	    portSpace.setByte(GXM_INTERNAL_DATA, ccr);

	    // 2.1  sample the GCR; look at bit pattern; determine the FB base address
	    portSpace.setByte(GXM_INTERNAL_ADDR, GCR);
	    gcr = portSpace.getByte(GXM_INTERNAL_DATA);

	    // 2.2  need to make sure that all of the VGA traps are disabled -- paranoia
	    Cprintline(" \tdisabling VGA emulation traps..." );
	    portSpace.setByte(GXM_INTERNAL_ADDR, VGACTL);
	    // The value read is discarded; the index is rewritten before the write of 0, which clears
	    // every bit of VGACTL.
	    portSpace.getByte(GXM_INTERNAL_DATA);
	    portSpace.setByte(GXM_INTERNAL_ADDR, VGACTL);
	    portSpace.setByte(GXM_INTERNAL_DATA, (byte) 0);

	    // 2.3 restore the CCR to original value
	    portSpace.setByte(GXM_INTERNAL_ADDR, CCR);
	    // Clears bit 0x10 of the value read now, leaving the other CCR bits as read.
	    ccr = (byte) ( portSpace.getByte(GXM_INTERNAL_DATA) & ~0x10 );
		
	    portSpace.setByte(GXM_INTERNAL_ADDR, CCR);
	    portSpace.setByte(GXM_INTERNAL_DATA, ccr);
	    }

	    //
	    // 2.4  how big is the frame buffer?  and where does it live?
	    //

	    if ((gcr & 0x03) == 0) {	// TODO give a reasonable error message here
		    System.err.println("MediaGXmPSA::createMemoryDescriptors, Graphics subsystem not found!");
	    }
	    int gxmBase = (gcr & 0x03);
	    // Bits 0-1 of GCR pick a 1 GiB slot: 1 gives 0x40000000, 2 gives 0x80000000, 3 gives
	    // 0xc0000000 (negative as an int). With 0 the base stays 0 and the descriptor below is
	    // still built there.
	    gxmBase = gxmBase << GXM_BASE_SHIFT;
	    int scratchpadSize = gcr & 0x0c;
	    // Bits 2-3 shifted by 8 plus 1 KiB: 0x04 gives 0x800, 0x08 gives 0xc00, 0x0c gives 0x1000;
	    // 0 stays 0.
	    scratchpadSize = scratchpadSize << 8;
	    if (scratchpadSize != 0)
		    scratchpadSize = scratchpadSize + 1024;

	    Cprintline( "scratchpad size: " + Integer.toHexString(scratchpadSize));

	    Cprintline( "createMemoryDescriptors, FrameBuffer located at PA:" +
			       Integer.toHexString(gxmBase) );

	    //
	    // 2.5  where does other cruft - Video Control (timing etc), GP register set
	    // live?  this stuff is LSM specific; we'd like to be able to model it like
	    // the framebuffer.  Would like to not require that VM writer know about vcruft
	    //

	    //
	    // macro -- use the PCI config registers to find the vcruft;
	    // what is the pci config cycle to find the video control registers
	    // from the canyon bridge
	    //

	    String companionChip = null;
		
		// set only when the video control registers are not at the expected location
		int vcReg = 0;		

		try {

		    MemoryDescriptor [] mdArray = b.getMemoryDescriptors();
			AccessibleMemory pciSpace = null;

			for (int i = 0; i < mdArray.length; i++) {
				if (((SimpleDeviceInfo)(mdArray[i].getDevInfo())).getRegName().equals("port1")) {
					javaos.javax.system.memory.MemoryConstraints mc;
					mc = b.allocGenericMC("portio");
					mc.setAllocAddrs(new javaos.javax.system.memory.Address32(0, 0x10),
							 new javaos.javax.system.memory.Address32(0x8, 0x10));
					pciSpace = b.allocAccessibleMemory(i, mc);
					break;
				}
			}

			int busnum;

			// Stops at the first device whose id matches; with no match, or no port1 to ask,
			// companionChip stays null and vcReg stays 0.
			for (busnum=0;pciSpace != null && busnum<32;busnum++) {
				// Config mechanism one address: bit 31 enables the cycle and the loop value lands
				// in the device-number field (bits 11-15) on bus 0, function 0, register 0; e.g.
				// 18 gives 0x80009000. Register 0 returns the vendor id in the low 16 bits and the
				// device id in the high 16.
				int busAddr = 0x80000000 | (busnum << 11);
				pciSpace.setInt(0, busAddr);
				int vid = pciSpace.getInt(4);

				// if the 0-15th 16 bit is 4216, we've got the bridge vid
				if ((vid & 0xffff) == 0x1078) {
					// look at bits 16-31 to find out what bridge chip we have
					// gxm_common will need to load up the vcruft based on this info
					if (((vid >> 16) & 0xffff) == 0x0002) { // CS5520
						companionChip = "CX5520";
						// Keeps bits 8-23 of the probed address and selects register 0x1c; for 18
						// this writes 0x8000901c.
						pciSpace.setInt(0, (busAddr & 0xffff00 ) | 0x8000001c);
						int vcAddr = pciSpace.getInt(4);
						// The expected address is the frame buffer base plus 0x10000, e.g.
						// 0x40000000 gives 0x40010000. Only a differing address is kept, so a read
						// of 0 also counts as "expected".
						if (vcAddr != (gxmBase | 0x10000)) {
							System.err.println("MediaGXmPSA: Warning - video control regs not at expected location!");
							vcReg = vcAddr;
						}
						break;
					} else if (((vid >> 16) & 0xffff) == 0x0100) { // CS5530
						companionChip = "CX5530";
						// Keeps the device field and selects function 4, register 0x10; for 18
						// this writes 0x80009410.
						pciSpace.setInt(0, (busAddr & 0xfff800 ) | 0x80000410);
						int vcAddr = pciSpace.getInt(4);
						if (vcAddr != (gxmBase | 0x10000)) {
							System.err.println("MediaGXmPSA: Warning - video control regs not at expected location!");
							vcReg = vcAddr;
						}
						break;
					}
				}
			}

		} catch (InvalidAddressException e) {
		    System.err.println("MediaGXmPSA::createMemoryDescriptors, exception: " + e);
		} catch (AllocationException e) {
		    System.err.println("MediaGXmPSA::createMemoryDescriptors, exception: " + e);
		}

		try {
			// companionChip may be null here when no bridge matched.
			bc.addProperty("companionChip", companionChip);
		} catch (javaos.javax.system.database.SystemDatabaseException e)
		{
		    System.err.println("MediaGXmPSA::createMemoryDescriptors, exception: " + e);
		}
	
		try {
			// Stored as bare hex with no prefix, e.g. "800".
			bc.addProperty("scratchpadSize", Integer.toHexString(scratchpadSize));
		} catch (javaos.javax.system.database.SystemDatabaseException e)
		{
		    System.err.println("MediaGXmPSA::createMemoryDescriptors, exception: " + e);
		}

		// Index 0 is always the frame buffer; index 1 exists only when the video control registers
		// were found elsewhere.
		if (vcReg != 0) {
	    	memDes = new MemoryDescriptor[2];
		}
		else
		{
	    	memDes = new MemoryDescriptor[1];
		}

	    try {
		// Frame buffer window: 16 MiB from the base; the video control window is 0x1000 bytes. If
		// a descriptor throws, its slot stays null.
		memDes[0] = new MemoryDescriptor( new javaos.javax.system.memory.Address32(gxmBase, 32),
						  new javaos.javax.system.memory.Address32(16*1024*1024, 32),
						  bus.getAddressSpace("memory"),
						  new ISADeviceInfo("mem0"));
		if (vcReg != 0) {
			memDes[1] = new MemoryDescriptor( new javaos.javax.system.memory.Address32(vcReg, 32),
						  new javaos.javax.system.memory.Address32(0x1000, 32),
						  bus.getAddressSpace("memory"),
						  new ISADeviceInfo("mem1"));
		}

	    } catch (InvalidAddressException e) {
		System.err.println("MediaGXmPSA::createMemoryDescriptors, exception: " + e);
	    }

	    return( memDes );
	}

    /**
    * Print a line of text to the system console if conditional debug and
    * at the correct level.
    */
    private static void Cprintline(String Out) {
	CondDebug.println(2000, CondDebug.TESTING,
		"MediaGXmPSA::" + Out);
    }
}
