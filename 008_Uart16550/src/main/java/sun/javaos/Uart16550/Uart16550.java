package sun.javaos.Uart16550;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabaseException;
import javaos.javax.system.jdi.Bus;
import javaos.javax.system.jdi.DeviceException;
import javaos.javax.system.jdi.DeviceOpNotSuppException;
import javaos.javax.system.jdi.ExpansionBus;
import javaos.javax.system.jdi.PCIDeviceInfo;
import javaos.javax.system.jdi.SerialPortDriver;
import javaos.javax.system.jdi.SerialPortEvent;
import javaos.javax.system.jdi.SerialPortEventListener;
import javaos.javax.system.jdi.SerialPortISource;
import javaos.javax.system.jdi.SerialPortInterface;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.AllocationException;
import javaos.javax.system.memory.InvalidAddressException;
import javaos.javax.system.memory.Memory;
import javaos.javax.system.memory.MemoryConstraints;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceConnection;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceInstance;
import javaos.javax.system.services.ServiceTracking;

import sun.javaos.CondDebug;

/**
 * The class that exposes a generic version of the 16550 UART serial port
 * and provides general physical serial communication facility for
 * superior layers of softwares.  This class is derived from 
 * SerialPortDriver, which provide uniform APIs for serial port 
 * communication.
 *
 */
public class Uart16550 extends SerialPortDriver implements
						   SerialPortInterface,
						   ServiceInstance
{
    /**
     * Passed to serialInit by the public constructor, so instances built that way always request a
     * shareable interrupt line.
     */
    private static final boolean UART_INTR_SHARED = true;
    private int intr;
    /**
     * Handle returned by serialInit; zero means the native layer could not set up the port and
     * init() throws.
     */
    int ucb;
    /**
     * Line status byte examined by doNotification for error events; those checks read this field,
     * not the register.
     */
    byte lsr;
    String name;
    private ExpansionBus b;
    private SerialPortISource serialIFSrc;
    AccessibleMemory xfermem;
    MemoryConstraints memConstraints;
    MemoryDescriptor[] memDes;
    int addr;
    Uart16550InterruptSource comIntrSrc;
    private Uart16550InputStream inputStream;
    private Uart16550OutputStream outputStream;
    AccessibleMemory iomem;


    public static void start(Entry businessCard)
	throws ServiceException
    {
	CondDebug.println(2000,CondDebug.WARNING,"Uart16550start, businessCard="+businessCard);
    }

    public static void stop() {
    }

    public static void suspend()
	throws ServiceException
    {
    }

    public static void resume(Entry businessCard)
	throws ServiceException
    {
    }

    public Object getServingParent(Entry businessCard) {
	return null;
    }

    public static ServiceInstance createInstance(Entry businessCard,
						 String logicalName,
						 Object parent,
						 Entry requesterCard,
						 Object cookie)
	throws ServiceException
    {
	CondDebug.println(2000,CondDebug.TESTING,"Uart16550::createInstance, businessCard="+businessCard);
	CondDebug.println(2000,CondDebug.TESTING,"Uart16550::createInstance, logicalName="+logicalName);
	CondDebug.println(2000,CondDebug.TESTING,"Uart16550::createInstance, parent="+parent);
	CondDebug.println(2000,CondDebug.TESTING,"Uart16550::createInstance, aliasEntry="+requesterCard);
	CondDebug.println(2000,CondDebug.TESTING,"Uart16550::createInstance, cookie="+cookie);

	Uart16550 uart16550 = null;
	// The cookie must be a ServiceConnection, or this cast throws ClassCastException.
	ServiceConnection service = (ServiceConnection)cookie;

	// find the tracking reference first
	try{
	    Entry trackingEntry = service.getTrackingEntry();
	    ServiceTracking trackingReference=null;

	    trackingReference = (ServiceTracking)trackingEntry.
		getPropertyValue("javaos.Tracking");

	    // trackingReference could be null, so should test it
	    if (trackingReference != null)
		{
		    // An existing tracked instance whose name equals logicalName is returned instead of
		    // constructing another.
		    Enumeration e=trackingReference.getInstances();
		    while(e.hasMoreElements()) {
			uart16550 = (Uart16550)e.nextElement();
			if (uart16550.getName().equals(logicalName)) {
			    CondDebug.println(2000, CondDebug.TESTING, "Uart16550::createInstance, return existing reference uart16550="+uart16550);
			    return uart16550;
			} 
		    }
		}
	}
	catch(SystemDatabaseException ex){
	    // A missing tracking property only skips the reuse search; creation continues below.
	    CondDebug.println(2000, CondDebug.TESTING, "Uart16550::getBusinessCardEntry, couldn't find javaos.Tracking reference, ex=" + ex);
	}

	// Checked only after the reuse search, so a null parent is accepted when an instance with this
	// name already exists.
	if (parent == null) {
	    CondDebug.println(2000, CondDebug.TESTING,"Uart16550::createInstance, get null parent");
	    throw new ServiceException(businessCard, "Null Parent");
	}   
	try {
	    uart16550 = new Uart16550((Bus)parent, businessCard);
	    CondDebug.println(2000, CondDebug.TESTING,"Uart16550::createInstance, binding Uart16550 instance into env, tk="+uart16550);
	    return uart16550;
	}
	catch (Exception e){
	    // Any constructor failure, including a failed UART init, is rethrown as a ServiceException
	    // carrying its text.
	    CondDebug.println(2000, CondDebug.TESTING,"Uart16550::createInstance, Uart16550() threw exception="+e);
	    throw new ServiceException(businessCard, e.toString());
	}
    }

    public void deleteInstance(Object cookie)
	throws ServiceException
    {
	CondDebug.println(2000, CondDebug.TESTING, "Uart16550::deleteInstance, Uart16550=" + this);
    }



    public Uart16550(Bus b, Entry bCard)
	throws Exception
    {
	super(bCard, b);
	this.b = (ExpansionBus)b;
	// Must be assigned before initialize(), which passes bCard to getIrq.
	this.bCard = bCard;
	name = bCard.getName();
	serialIFSrc = (SerialPortISource)this.b.getNativeEncapsulatingObject();
	// initialized based on info in bCard
	initialize();
	// initialize() must run first: it sets addr, intr and iomem, which init() and its register
	// accesses depend on.
	init(addr, UART_INTR_SHARED);
	comIntrSrc = new Uart16550InterruptSource(name,this); 
	// Interrupts are connected only after the native port and transfer buffer are set up.
	this.b.connectInterruptSource(comIntrSrc);
    }

    /**
     * Static, so one value is shared by every instance; each call to the public constructor
     * overwrites it.
     */
    private static Entry bCard = null;


    Uart16550(Entry bCard, Bus b, AccessibleMemory iomem,
	      int ioAddr, int intr, boolean intrShared,
	      MemoryConstraints memConstraints )
	throws Exception
    {
	super(bCard, b);
	this.b = (ExpansionBus)b;
	serialIFSrc = (SerialPortISource)this.b.getNativeEncapsulatingObject();
	this.iomem = iomem;
	this.intr = intr;
	this.memConstraints = memConstraints;
      	this.name = bCard.getName();
	
	// intr is assigned above because init() passes it to serialInit.
	init(ioAddr, intrShared);
 
	Uart16550InterruptSource comIntrSrc = new Uart16550InterruptSource(name,this); 
	this.b.connectInterruptSource(comIntrSrc);
    }


    private void init(int ioAddr, boolean intrShared) throws Exception {

	ucb = serialInit(ioAddr, intr, intrShared);
	if (ucb == 0)
	    throw new Exception("Unable to init UART\n");

	// allocate memory for transfer buffer
	try {    
	    // The transfer buffer is XFERBUF_SIZE (1536) bytes with 32-bit addressing. Allocation
	    // failures are only logged; xfermem is then not assigned here, and reading its base
	    // address below fails init().
	    MemoryConstraints m = b.allocGenericMC("memory");
	    xfermem = b.allocAccessibleMemory( new Address32(XFERBUF_SIZE, 32), m);
	}
	catch (InvalidAddressException e) {
	    CondDebug.println(2000, CondDebug.TESTING, "Caught " + e.toString());
	}
	catch (AllocationException e) {
	    CondDebug.println(2000, CondDebug.TESTING, "Caught " + e.toString());
	}


	// pass the transfer buffer address to the serial port.
	int xfaddr = ((Memory)xfermem).getMemBaseAddr().intValue();
	CondDebug.println(2000, CondDebug.TESTING, "Uart16550:        xfaddr: " + Integer.toHexString(xfaddr));
	// The native layer receives the buffer base as a 32-bit int; serialInit has already succeeded
	// at this point.
	serialSetAddr(xfaddr);

	// initial default communication settings
	setSerialPortParams(9600, 8, 1, 0);

	// Assert DTR
	setDTR(true);

	// Disable receive timeout, threshold and framing
	disableReceiveTimeout();
	disableReceiveThreshold();
	disableReceiveFraming();


	// Streams are created last, after the line settings, DTR and receive modes are in place.
	inputStream = new Uart16550InputStream(this);
	outputStream = new Uart16550OutputStream(this);
    }

    /**
     * Picks this UART's I/O register window from the bus memory descriptors: the first
     * SimpleDeviceInfo with register name port0, or the first PCI descriptor named io. For the
     * logical name ISDNDivaTA only a PCI io descriptor at index 3 is accepted. The window is
     * constrained to the 16-bit range 0..0xffff. An InvalidAddressException or AllocationException
     * ends the method quietly, leaving intr or iomem unassigned.
     */
    public void initialize (){
	int i;
	int j=0;
	try{
	    memDes = b.getMemoryDescriptors(); 
	    // debug
	    for (i=0; i<memDes.length; i++) 
		if (memDes[i].getDevInfo() instanceof PCIDeviceInfo){
		    PCIDeviceInfo devi = (PCIDeviceInfo) memDes[i].getDevInfo();
		    CondDebug.println(2000, CondDebug.TESTING, i+": '" + devi.getName() + 
			  "' (" + memDes[i] +")");
		}
	    // Both checks run for each descriptor; the first match breaks out, leaving i at its index
	    // for the allocation below.
	    for (i=0; i<memDes.length; i++) {
		if (memDes[i].getDevInfo() instanceof SimpleDeviceInfo){
		    SimpleDeviceInfo sdevi = (SimpleDeviceInfo)memDes[i].getDevInfo();
		    if (sdevi.getRegName().equals("port0")){
			memConstraints = b.allocGenericMC("io");
			memConstraints.setAllocAddrs(new Address32(0,16), 
						     new Address32(0xffff,16));
			j = i;
			CondDebug.println(2000, CondDebug.TESTING, "Uart16550: io index is "+ j);
			addr = ((Memory)memDes[j]).getMemBaseAddr().intValue();  
			break;
		    }
		}
		if (memDes[i].getDevInfo() instanceof PCIDeviceInfo){
		    PCIDeviceInfo devi = (PCIDeviceInfo) memDes[i].getDevInfo();
		    if (name.equals("ISDNDivaTA")) {
			if ((i==3) &&	devi.getName().equals("io")){
			    memConstraints = b.allocGenericMC("io");
			    memConstraints.setAllocAddrs(new Address32(0,16), 
							 new Address32(0xffff,16));
			    j = i;
			    CondDebug.println(2000, CondDebug.TESTING, "Uart16550:: ISDNDivaTA: io index is "+ j);
			    addr = ((Memory)memDes[j]).getMemBaseAddr().intValue();
			    break;
			}
		    } else {
			if (devi.getName().equals("io")){
			    memConstraints = b.allocGenericMC("io");
			    memConstraints.setAllocAddrs(new Address32(0,16), 
							 new Address32(0xffff,16));
			    j = i;
			    CondDebug.println(2000, CondDebug.TESTING, "Uart16550: io index is "+ j);
			    addr = ((Memory)memDes[j]).getMemBaseAddr().intValue();
			    break;
			}
		    }
		}
	    }

	    intr = b.getIrq(bCard);
	    // i is the index where the loop stopped; if nothing matched it equals memDes.length.
	    iomem = b.allocAccessibleMemory(i, memConstraints);

	} catch (InvalidAddressException e) {
	    return;
	} catch (AllocationException ae) {
	    CondDebug.println(2000, CondDebug.TESTING, ae.toString());
	    return;
	}
    }

    public void preInitialize () {
    }

    public void postInitialize () {
    }

    /**
     * Drops the listener and flushes pending output; unlike closeDriver, the notification mask is
     * left as it is. Flush errors are ignored.
     */
    public void closePort() {
	removeEventListener();
	if(outputStream != null) {
	    try {
		outputStream.flush();
	    }
	    catch (java.io.IOException e) {}
	}
    }

    public void openDriver() throws DeviceException {
    }

    public void closeDriver() throws DeviceException {
	removeEventListener();
	// Clearing the mask here and in the native layer stops further events from being signalled.
	notifyMask = 0;
	setsNotificationMask(notifyMask);
	if(outputStream != null) {
	    try {
		outputStream.flush();
	    }
	    catch (java.io.IOException e) {}
	}
    }

    public String getPropertyPrintString(Entry businessCard, String names){
	return "";
    }

    public InputStream getInputStream() throws IOException {
	return inputStream;
    }

    public OutputStream getOutputStream() throws IOException {
	return outputStream;
    }

    /** 
     * Setting the receive FIFO trigger threshold is not implemented;
     * this method does nothing.
     * @param trigger the receive trigger threshold value.
     */
    public void setRcvFifoTrigger(int trigger) {
    }


    /**
     * Get the interrupt level of this UART
     * @return the interrupt level
     */
    public int getIntrptLevel() {
	return intr;
    }

    /**
     * Get the logical name for this UART.
     * @return the logical name for this UART.
     */
    public String getName() {
	return name;
    }

    private int rcvThreshold=-1;
    /** Set the receive threshold and pass it to the native serial layer.
     * @param numByte the number of bytes that should be received before
     *    triggering threshold trip.
     */


    public void enableReceiveThreshold(int numByte) {

	// -1 is the disabled marker, both here and in the native layer.
	rcvThreshold = numByte;
	serialSetRcvThreshold(numByte);
    }

    /** Turn off receive threshold */
    public void disableReceiveThreshold() {

	serialSetRcvThreshold(-1);
	rcvThreshold = -1;
    }

    /**
     * @return the current threshold value.
     */
    public int getReceiveThreshold(){

	return rcvThreshold;
    }

  
    int rcvTimeout = -1;
    /** Set the timeout value for serial data receive. */
    public void enableReceiveTimeout(int timeout) {

	// The timeout is only stored; nothing here passes it to the native layer.
	rcvTimeout = timeout;
    }

    /** Disable the receive timeout. */
    public void disableReceiveTimeout() {

	rcvTimeout = -1;
    }

    /**
     * @return The receive timeout value
     */
    public int getReceiveTimeout() {
	return rcvTimeout;
    }

    /**
     * @return true if Receive Timeout is currently enabled, false otherwise
     */
    public boolean isReceiveTimeoutEnabled() {
 
	// enableReceiveTimeout(-1) therefore also reads as disabled.
	if (rcvTimeout == -1)
	    return false;
	return true;
    }

    private boolean framing=false;
    private int framingByte;

    /**
     * Disable any serial data framing
    */
    public void disableReceiveFraming() {
	framing = false;
	serialDisableFraming();
    }

    /** Enable the serial data framing using a user designated framing byte.
     * @param inByte is the designated framing byte.
     */
    public void enableReceiveFraming(int inByte) {
	framing = true;
	framingByte = inByte;
	serialEnableFraming(inByte);
    }

    /** 
     * @return the framing byte designated by the user.
     */
    public int getReceiveFramingByte() {
	return framingByte;
    }

    /**
     * @return true if framing mode is enabled, false otherwise.
     */
    public boolean isReceiveFramingEnabled() {
	return framing;
    }

    /** Dynamically allocating the input buffer is not supported;
     * this method does nothing.
     * @param size the desired current input buffer size in bytes
     */
    public void setInputBufferSize(int size) {
    }

    /** Get the current input buffer size.
     * @return the currently allocated input buffer size.
     */
    public int getInputBufferSize()  {
	return serialInbufSize();
    }

    /** Dynamically allocating the output buffer is not supported;
     * this method does nothing.
     * @param size the desired current output buffer size in bytes
     */
    public void setOutputBufferSize(int size) {
    }

    /** Get the current output buffer size.
     * @return the currently allocated output buffer size.
     */
    public int getOutputBufferSize()  {
	return serialOutbufSize();
    }

    /** 
     * @return the current speed of the serial port in bps
     */
    public int getBaudRate() {
	return baudrate;
    }
    private int baudrate;
    private int parity;
    private int dataBits;
    private int stopBits;
  
    /** 
     * @return the current number of data bits used in communication
     */
    public int getDataBits() {
	return dataBits;
    }

    /**
     * @return the current number of stop bits in communication
     */
    public int getStopBits() {
	return stopBits;
    }

    /**
     * @return the current parity setting in communication
     */
    public int getParity() {
	return parity;
    }
    
    private int flowcontrol;

    /** 
     * Set the flow control to FLOWCONTROL_NONE (default), FLOWCONTROL_RTSCTS_IN,
     * FLOWCONTROL_RTSCTS_OUT, or FLOWCONTROL_XONXOFF_IN, FLOWCONTROL_XONXOFF_OUT
     * @param mode The flow control mode to use
     */
    public void setFlowControlMode(int mode) {

	flowcontrol = mode;
	serialSetFlowcontrolMode(flowcontrol);
    }

    /**
     * @return The current flow control mode.
     * @see #setFlowControlMode(int)
     */
    public int getFlowControlMode() {
	return flowcontrol;
    }
  
    // valid port speeds
    private static int[] speeds = {  300, 600, 1200, 2400, 4800,
				     9600, 19200, 38400, 57600, 115200
    };
    

    /**
     * Set the serial port paramters to use
     * @param baudrate (in baud)
     * @param dataBits 5, 6, 7, or 8
     * @param stopBits 1, 2, or 3
     * @param parity 0, 1, or 2
     */
    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
	throws DeviceOpNotSuppException {

	int i;

	// Out-of-range speeds are rejected first; the scan below also refuses in-range speeds that are
	// not listed, e.g. 14400 lies between 9600 and 19200 and is refused.
	if ((baudrate > speeds[speeds.length -1]) ||
	    (baudrate < speeds[0])){
	    throw new DeviceOpNotSuppException("Unsupported num of speed");
	}
	// Ends with i == speeds.length when baudrate is not in the table.
	for (i=0; ((i < speeds.length) && (speeds[i] != baudrate)); i++);
	if (i >= speeds.length)
	    throw new DeviceOpNotSuppException("Unsupported num of speed");
	

	if ((dataBits != 5) &&
	    (dataBits != 6) &&
	    (dataBits != 7) &&
	    (dataBits != 8)) {
	    throw new DeviceOpNotSuppException("Unsupported num of databits");
	}

	if((stopBits != 1) &&
	   (stopBits != 2) &&
	   (stopBits != 3)) {
	    throw new DeviceOpNotSuppException("Unsupported num of stopbits");
	}
    
	if((parity != 2) &&
	   (parity != 1) &&
	   (parity != 0))
	    throw new DeviceOpNotSuppException("Unsupported parity value");

	// Fields change only after all four values pass, so a rejected call leaves the port as it was.
	this.baudrate = baudrate;
	this.parity = parity;
	this.dataBits = dataBits;
	this.stopBits = stopBits;

	setCommDeviceParams(baudrate, parity, dataBits, stopBits);
	// Snapshots modem lines and line status under the new settings, giving doNotification the
	// baseline it compares against.
	saveCommDeviceState();
    }

    Object notifyTarget;

    /** Setting data terminal ready.
     */
    public void setDTR(boolean flag) {
	/* disable interrupt during this operation !! */
	serialIFSrc.serialDisableInterrupt(intr);
	// Read-modify-write of the Modem Control Register (offset 4), bit 0 = DTR. Keeping this
	// level's interrupts off stops the handler writing the register between the read and the
	// write.
	byte mcr = iomem.getByte(4);
	byte setter;
	if (flag)
	    setter = (byte)(mcr | 1);
	else
	    setter = (byte)(mcr & (~1));
	iomem.setByte(4, setter);
	serialIFSrc.serialEnableInterrupt(intr);
    }

    /** Read back DTR */
    public boolean isDTR(){

	byte dtr = (byte)(iomem.getByte(4) & 1);
	if (dtr != 1)
	    return false;
	return true;
    }

    /** Setting Request To Send.
     */
    public void setRTS(boolean flag) {
	/* disable interrupt during this operation !! */
	serialIFSrc.serialDisableInterrupt(intr);
	// Same read-modify-write as setDTR; bit 1 of the Modem Control Register is RTS.
	byte mcr = iomem.getByte(4);
	byte setter; 
	if (flag)
	    setter = (byte)(mcr | 2);
	else
	    setter = (byte)(mcr & (~2));
	iomem.setByte(4, setter);
	serialIFSrc.serialEnableInterrupt(intr);
    }

    /** Read back RTS */
    public boolean isRTS(){

	byte rts = (byte)(iomem.getByte(4) & 2);
	if (rts != 2 )
	    return false;
	return true;
    }

    /** Reading CTS (clear-to-send) modem control line.
     * For the level, return <code>true</code> if it is high.
     */
    public boolean isCTS() {
	// Modem Status Register at offset 6: 0x10 CTS, 0x20 DSR, 0x40 RI, 0x80 CD.
	byte msr = (byte)(iomem.getByte(6) & 0x10);
	if (msr != 0x10)
	    return false;
	return true;
    }

    /** Reading DSR (data-set-ready) modem control line.
     * For the level, return <code>true</code> if it is high.
     */
    public boolean isDSR() {
	byte msr = (byte)(iomem.getByte(6) & 0x20);
	if (msr != 0x20)
	    return false;
	return true;
    }

    /** Reading RI (ring indicator) modem control line.
     * For the level, return <code>true</code> if it is high.
     */
    public boolean isRI() {
	byte msr = (byte)(iomem.getByte(6) & 0x40);
	if (msr != 0x40)
	    return false;
	return true;
    }

    /** Reading CD (carrier detect) modem control line.
     * For the level, return <code>true</code> if it is high.
     */
    public boolean isCD() {
	// Kept as int: bit 7 cast to a byte would be -128 and never equal 0x80.
	int msr = iomem.getByte(6) & 0x80;
	if (msr != 0x80)
	    return false;
	return true;
    }

    private boolean stateRI, stateCTS, stateDSR, stateCD, stateOE, 
	statePE, stateFE, stateBI;

    private void saveCommDeviceState() 
    {
	byte lsr;

	stateRI = isRI();
	stateCTS = isCTS();
	stateDSR = isDSR();
	stateCD = isCD();

	// Line Status Register at offset 5: 0x02 overrun, 0x04 parity, 0x08 framing, 0x10 break.
	lsr = iomem.getByte(5);

	stateOE = 	((lsr & 0x02) == 0x02);
	statePE =  	((lsr & 0x04) == 0x04);
	stateFE = 	((lsr & 0x08) == 0x08);
	stateBI =  	((lsr & 0x10) == 0x10);
    }

    /** After waiting for the transmitter to empty, sends a break
     * for the given time in milliseconds (500 if zero).
     */
    public void sendBreak(int time) {

	if (time == 0) time = 500;
	serialIFSrc.serialDisableInterrupt(intr);
	int count = 0;
	/* send out all data in the buffer before sending break */
	while ( ((iomem.getByte(5) & 0x40) != 0x40) ) {
	    // Polls LSR bit 6 (transmitter empty) at most 1025 times; on timeout the ports are dumped
	    // and the break is sent anyway.
	    if (count++ == 1024) {
		dumpAllSerialPorts();
		break;
	    }
	}

	// Bit 6 of the Line Control Register (offset 3) holds the line in break.
	byte lcr = (byte)(iomem.getByte(3) | 0x40);
	iomem.setByte(3, lcr);

	// Interrupts are re-enabled during the sleep so the port keeps being serviced while the break
	// lasts.
	serialIFSrc.serialEnableInterrupt(intr);
	try {
	    Thread.sleep(time);
	} catch (InterruptedException ie){};

	serialIFSrc.serialDisableInterrupt(intr);
	lcr = (byte)(iomem.getByte(3) & ~0x40); //clear bit 6
	iomem.setByte(3, lcr);
	serialIFSrc.serialEnableInterrupt(intr);
    }
  


    /** Passes the interrupt to the native handler for this UART's
     * interrupt level.
     */
    public boolean interruptHandler() {
	return serialInterruptHandler(intr);
    }
  
    boolean stateEmpty=true;
    SerialPortEventListener eventListener;
    public synchronized void addEventListener(SerialPortEventListener handler){
	this.eventListener = handler;

	// Re-pushes the current mask so events already selected are signalled for the new listener.
	setsNotificationMask(notifyMask);

	// start a notification thread if not so done yet.
	if ((eventListener != null) && (notificationThread==null)) { 
	    notificationThread = new NotificationThread(
							"Uart16550 Notification thread", this);
	    notificationThread.start();
	}
    }
 
    public synchronized void removeEventListener(){
	eventListener = null;
    }


    NotificationThread notificationThread;
    private int notifyMask; // bits of the events to be notified
    boolean notifyEmptyState=false; // this bit is set if notify out_empty is enabled. 
    final static int XFERBUF_SIZE=1536;
    
    /**
     * Mask bits map to event types: 0x01 data available (1), 0x02 output empty (2), 0x08 CTS (3),
     * 0x10 DSR (4), 0x04 RI (5), 0x20 CD (6), 0x40 overrun (7), 0x80 parity (8), 0x100 framing
     * (9), 0x200 break (10). Synchronized with the notifyOn* setters so the mask cannot change
     * during a pass.
     */
    public synchronized void doNotification() 
	throws Throwable 
    {
	if(eventListener == null) {
	    return;
	}
	if(notifyMask == 0) {
	    return; // Bail out if nothing is to be notified.
	}

	if((notifyMask & 0x01) != 0 && serialInbufAvailable() > 0) {
	    SerialPortEvent ev = 
		new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, 
				    false, true);
	    eventListener.serialPortEvent(ev);
	}
	// Fires only when the output buffer is fully free and stateEmpty is false; setting stateEmpty
	// afterwards makes it fire once until stateEmpty is cleared again.
	if ((notifyMask & 0x02) != 0 && (serialOutbufAvailable() == serialOutbufSize() &&
					 ! stateEmpty)) {
	    SerialPortEvent ev = new SerialPortEvent(this, 
						     SerialPortEvent.OUTPUT_BUFFER_EMPTY,
						     false, true);
	    eventListener.serialPortEvent(ev);
	    stateEmpty=true; //now we know output is empty
	}

	// Modem line events fire only when a line differs from the saved state; they carry old and new
	// values, and the saved state is then updated.
	if ((notifyMask & 0x08) != 0) { 
	    boolean newCTS;
	    newCTS = isCTS();
	    if (newCTS != stateCTS) {
		SerialPortEvent ev = new SerialPortEvent(this,
							 SerialPortEvent.CTS,
							 stateCTS, newCTS);
		eventListener.serialPortEvent(ev);
		stateCTS = newCTS;
	    }
	}

	// check DSR
	if ((notifyMask & 0x10) != 0) {
	    boolean newDSR = isDSR();
	    if (newDSR!= stateDSR) {
		SerialPortEvent ev = new SerialPortEvent(this,
							 SerialPortEvent.DSR,
							 stateDSR, newDSR);
		eventListener.serialPortEvent(ev);
		stateDSR = newDSR;
	    }
	}

	if ((notifyMask & 0x20) != 0) {
	    boolean newCD = isCD();
	    if ( newCD != stateCD) {
		SerialPortEvent ev = new SerialPortEvent(this,
							 SerialPortEvent.CD,
							 stateCD, newCD);
		eventListener.serialPortEvent(ev);
		stateCD = newCD;
	    }
	}

	if ((notifyMask & 0x04) != 0) {
	    boolean newRI= isRI();
	    if ( newRI != stateRI) {
		SerialPortEvent ev = new SerialPortEvent(this,
							 SerialPortEvent.RI,
							 stateRI, newRI);
		eventListener.serialPortEvent(ev);
		stateRI = newRI;
	    }
	}

	// Error events fire on every pass while the bit is set in the lsr field; the old value passed
	// is always false.
	if ((notifyMask & 0x40) != 0 ) {  
	    boolean newOE = ((lsr & 0x02) == 0x02);
	    if (newOE) {
		SerialPortEvent ev = new SerialPortEvent(this,  
							 SerialPortEvent.OE,
							 false, newOE );
		eventListener.serialPortEvent(ev);
	    }
	}

	if ((notifyMask & 0x80) != 0) {
	    boolean newPE = ((lsr & 0x04) == 0x04);
	    if ( newPE ) {
		SerialPortEvent ev = new SerialPortEvent(this, 
							 SerialPortEvent.PE,
							 false, newPE );
		eventListener.serialPortEvent( ev );
	    }
	}

	if ((notifyMask & 0x100) != 0) {
	    boolean newFE= ((lsr & 0x08) == 0x08);
	    if (newFE) {
		SerialPortEvent ev = new SerialPortEvent(this, 
						     SerialPortEvent.FE,
							   false, newFE);
		eventListener.serialPortEvent( ev );
	    }
	}
	if ((notifyMask & 0x200) != 0) {
	    boolean newBI = ((lsr & 0x10) == 0x10);
	    if (newBI) {
		SerialPortEvent ev = new SerialPortEvent(this, 
							 SerialPortEvent.BI,
							 stateBI, newBI);
		eventListener.serialPortEvent(ev);
	    }
	}
    }

    public synchronized void notifyOnDataAvailable(boolean flag){
	if (flag)
	    notifyMask |= 0x01;
	else
	    notifyMask &=  ~0x01;
	setsNotificationMask(notifyMask);
    }

    /**
     * notifyEmptyState tracks whether bit 0x02 is set in the mask.
     */
    public synchronized void notifyOnOutputEmpty(boolean flag) {
	if (flag){
	    notifyMask |= 0x02;
	    notifyEmptyState = true;
	}
	else{
	    notifyMask &= ~0x02;
	    notifyEmptyState = false;
	}
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnCTS(boolean flag){
	if (flag)
	    notifyMask |= 0x08;
	else
	    notifyMask &=  ~0x08;
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnDSR(boolean flag){
	if (flag)
	    notifyMask |= 0x10;
	else
	    notifyMask &=  ~0x10;
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnCarrierDetect(boolean flag){
	if (flag)
	    notifyMask |= 0x20;
	else
	    notifyMask &=  ~0x20;
	setsNotificationMask(notifyMask);
    }

    public synchronized void notifyOnRingIndicator(boolean flag){
	if (flag)
	    notifyMask |= 0x04;
	else
	    notifyMask &=  ~0x04;
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnOverrunError(boolean flag){
	if (flag)
	    notifyMask |= 0x40;
	else
	    notifyMask &=  ~0x40;
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnParityError(boolean flag){
	if (flag)
	    notifyMask |= 0x80;
	else
	    notifyMask &=  ~0x80;
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnFramingError(boolean flag){
	if (flag)
	    notifyMask |= 0x100;
	else
	    notifyMask &=  ~0x100;
	setsNotificationMask(notifyMask);
    }
    
    public synchronized void notifyOnBreakInterrupt(boolean flag){
	if (flag)
	    notifyMask |= 0x200;
	else
	    notifyMask &=  ~0x200;
	setsNotificationMask(notifyMask);
    }

    public void sNotificationMonitorEnter() {
	serialIFSrc.sNotificationMonitorEnter();
    }

    public void sNotificationMonitorWait() {
	serialIFSrc.sNotificationMonitorWait();
    }

    public void sNotificationMonitorExit() {
	serialIFSrc.sNotificationMonitorExit();
    }

    public void setsNotificationMask(int notifyMask) {
	serialIFSrc.setsNotificationMask(notifyMask);
    }

    public void setCommDeviceParams(int speed, int parity, int dataBits, int stopBits) {
	serialIFSrc.setCommDeviceParams(speed, parity, dataBits, stopBits);
    }

    public int serialInit(int iomem, int irq, boolean junk) {
	return serialIFSrc.serialInit(iomem, irq, junk);
    }

    public boolean serialInterruptHandler(int intr) {
	return serialIFSrc.serialInterruptHandler(intr);
    }

    public void serialReadMonitorEnter() {
	serialIFSrc.serialReadMonitorEnter();
    }

    public void serialReadMonitorExit() {
	serialIFSrc.serialReadMonitorExit();
    }

    public int serialGetData(int ucb, int n) {
	return serialIFSrc.serialGetData(ucb, n);
    }

    public int serialOutputArray(byte[] src, int i, int count) {
	return serialIFSrc.serialOutputArray(src, i, count);
    }

    public void serialOutputByte(int b) {
	serialIFSrc.serialOutputByte(b);
    }

    public void serialFlushOutput() {
	serialIFSrc.serialFlushOutput();
    }

    public int serialOutbufSize() {
	return serialIFSrc.serialOutbufSize();
    }

    public int serialOutbufAvailable() {
	return serialIFSrc.serialOutbufAvailable();
    }

    public int serialInbufSize() {
	return serialIFSrc.serialInbufSize();
    }

    public int serialInbufAvailable() {
	return serialIFSrc.serialInbufAvailable();
    }

    public int serialGetAddr() {
	return serialIFSrc.serialGetAddr();
    }

    public void serialSetAddr(int addr) {
	serialIFSrc.serialSetAddr(addr);
    }

    public void serialEnableFraming(int ucb) {
	serialIFSrc.serialEnableFraming(ucb);
    }

    public void serialDisableFraming() {
	serialIFSrc.serialDisableFraming();
    }

    public void serialSetFlowcontrolMode(int ucb) {
	serialIFSrc.serialSetFlowcontrolMode(ucb);
    }

    public void serialSetRcvThreshold(int trigger) {
	serialIFSrc.serialSetRcvThreshold(trigger);
    }

    public void dumpSerialPort() {
	serialIFSrc.dumpSerialPort();
    }

    public void dumpAllSerialPorts() {
	serialIFSrc.dumpAllSerialPorts();
    }

    public byte getLSR() {
	return serialIFSrc.getLSR();
    }
}
