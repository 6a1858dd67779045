/*
 * Drives an i8042-style keyboard and mouse controller through two one-byte registers mapped from
 * the parent bus: one for status and commands, one for data. The first createInstance call builds
 * a single shared controller, which maps the registers and disables both ports. Later calls for
 * "PCKeyboard" or "PS2Mouse" reset and enable that port, create the device object and bind it in
 * Env. Every exchange goes through writeCommand and writeData, which spin on the input-buffer-full
 * bit, and through getRawData and cookData, which pack status and data and then fold them into
 * flag bits above the data byte. interruptHandler drains incoming bytes, routes them to the mouse
 * or keyboard object and reports activity, while setPowerLevel disables ports according to
 * per-device wake-up properties read from the system database.
 */
package sun.javaos.I8042;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabase;
import javaos.javax.system.database.SystemDatabaseException;
import javaos.javax.system.database.Tree;
import javaos.javax.system.interrupts.InterruptPacket;
import javaos.javax.system.jdi.ActivityMonitor;
import javaos.javax.system.jdi.ActivityMonitorEvent;
import javaos.javax.system.jdi.ActivityMonitorEventHandler;
import javaos.javax.system.jdi.Bus;
import javaos.javax.system.jdi.CharacterDevice;
import javaos.javax.system.jdi.DeviceHandle;
import javaos.javax.system.jdi.ExpansionBus;
import javaos.javax.system.jdi.InputDataHandler;
import javaos.javax.system.jdi.PowerMonitor;
import javaos.javax.system.jdi.PowerMonitorEvent;
import javaos.javax.system.jdi.PowerMonitorEventHandler;
import javaos.javax.system.jdi.PowerMonitorException;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.AllocationException;
import javaos.javax.system.memory.InvalidAddressException;
import javaos.javax.system.memory.MemoryConstraints;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceInstance;
import javaos.javax.system.services.ServiceLoader;

import sun.javaos.CondDebug;
import sun.javaos.Env;
import sun.javaos.Exec;
import sun.javaos.Util;

/**
 * The one controller instance lives in the static i8042 field, and kbd, mouse and the power and
 * activity flags are static too, so every call path shares one set of device state.
 */
public class I8042  implements I8042Reg, CharacterDevice, PowerMonitor, ActivityMonitor 
{
   /**
    * Parent bus given to the constructor; it is used to map the registers and is passed on to the
    * keyboard and mouse objects.
    */
   private ExpansionBus expansionBus;
   MemoryConstraints memConstraints;
   /**
    * Descriptors from the bus; initialize searches them for the entry whose register name is
    * "port0".
    */
   MemoryDescriptor []memDes;	
   private static Entry businessCard = null;
   private static I8042 i8042 = null;
   private static ActivityMonitorEventHandler activityEventHandler = null;
   private static PowerMonitorEventHandler powerEventHandler = null;
   /**
    * Set by interruptHandler on the first keyboard or mouse byte and cleared by
    * activitySinceLastQuery, so activity events and wake requests are sent at most once per query
    * window.
    */
   private static boolean activity = false;
   /**
    * Levels handled by setPowerLevel: 40 is full power, 20 and 30 are sleep, 10 is off. Any level
    * other than 40 lets input send a wake request.
    */
   private static int currentPowerLevel = 40;
   private static boolean mouseWakeUp=false;
   private static boolean keyboardWakeUp=false;
   /**
    * Wake-up settings in force before the latest setPowerLevel; powerON re-enables only a port
    * that powerSleep disabled because it was not a wake-up source.
    */
   private static boolean oldMouseWakeUp=false;
   private static boolean oldKeyboardWakeUp=false;
   /**
    * Allows only one wake request per power-level change; setPowerLevel clears it.
    */
   private static boolean wakeUpSent = false;

   /* Interface ActivityMonitor
    */
   public void initializeActivityMonitor(ActivityMonitorEventHandler h)
   {
       activityEventHandler = h;
   }

   /**
    * Returns the flag and clears it, so two calls with no input in between give true and then
    * false.
    */
   public boolean activitySinceLastQuery() {
      boolean t = activity;
      activity = false;
      return t;
   }

   public int getActivityType() 
   {
	return 0;
   }


   /* Interface PowerMonitor
    */
   public int initializePowerMonitor(PowerMonitorEventHandler powerEventHandler_, int currentPowerLevel_)
   {
	powerEventHandler = powerEventHandler_;
	currentPowerLevel = currentPowerLevel_;
	initPowerLevel();
	return(20);
   }
	
   /**
    * Ignores its argument: returns 10 when neither device is a wake-up source, otherwise 20.
    */
   public int getRequiredPowerLevel(int powerLevel)
   {
	if((mouseWakeUp == false) && (keyboardWakeUp == false))
		return(10);
	else
		return(20);
   }

   /**
    * Reloads the wake-up flags from the system database before switching, keeping the previous
    * values for powerON.
    */
   public void setPowerLevel(int newlevel) throws PowerMonitorException
   {
	Tree system = SystemDatabase.getSystemDatabase();

	// These must be saved before the reload below, because powerON compares against the settings
	// from before this change.
	oldKeyboardWakeUp = keyboardWakeUp;
	oldMouseWakeUp = mouseWakeUp;

		// A device object that was never created keeps its previous flag, as set by createInstance
		// or an earlier call.
		if(kbd != null)
		 	keyboardWakeUp=getPowerManagerWakeUp("/software/service/sun.javaos/PCKeyboard",
                                                     system);
		if(mouse != null)
       		 	mouseWakeUp=getPowerManagerWakeUp("/software/service/sun.javaos/PS2Mouse",
                                                     system);
	
	// Example: setPowerLevel(20) with keyboardWakeUp true and mouseWakeUp false disables only the
	// mouse port. An unlisted level throws before currentPowerLevel and wakeUpSent are updated.
	switch(newlevel)
	{
	case 40 : 
		   powerON();
	    	   break;
	case 20 : 
	 	   powerSleep();
	 	   break;
	case 30 : 
		   powerSleep();
		   break;
	case 10 :
		   powerOff();
		   break;
	default :
		throw(new PowerMonitorException());
	}

	currentPowerLevel = newlevel;
	wakeUpSent = false;

   }	

   /**
    * Finds the service entry at the given path and reads its powerManagerWakeUp Boolean. A missing
    * entry yields false, and so does any exception while reading the property, including a failed
    * cast.
    */
   private boolean getPowerManagerWakeUp( String cp1, Tree system)
   {
	Entry deviceEntry = null;
	Boolean  result = new Boolean(false);

	try
	{
		deviceEntry = system.findEntry(cp1);
	}
	catch(SystemDatabaseException e)
	{
		CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.WARNING,"\nCannot find device entry for"+ cp1);
		return(false);
	}

	try
	{
	        result  = (Boolean)deviceEntry.getPropertyValue("powerManagerWakeUp");
	}
	catch(Exception x)
	{
		CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.WARNING,"no wakeup property for " + cp1);
		// no property 
		return(false);
	}

	return(result.booleanValue());
   }
   			
   /**
    * Applies currentPowerLevel; an invalid level is only logged.
    */
   private void initPowerLevel()
   {

   	try
   	{
   		setPowerLevel(currentPowerLevel);
   	}
  		catch(PowerMonitorException e)
  		{
  			CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.WARNING,"I8042::invalid power level");
  		}	
  	}

  	/**
  	 * Re-enables a port only if its device object exists and it was not a wake-up source before
  	 * this change. The keyboard is re-enabled with the interrupt bits cleared, and the bytes that
  	 * follow are discarded (waiting 50 ms per read), so interruptHandler never sees them.
  	 */
  	private void powerON() {
  		if((oldMouseWakeUp == false) && (mouse != null))
  		   writeCommand(C_MOUSE_ENABLE);
  		
  		if((oldKeyboardWakeUp == false) && (kbd != null))
  		{
  			disableInterrupts();	
  			writeCommand(C_KEYBOARD_ENABLE);
  			gobbleAnything(50);
  			enableInterrupts();
  		}
  	}

  	/**
  	 * Power levels 20 and 30 both end up here.
  	 */
  	private void powerSleep() {
  		if(mouseWakeUp == false)		//  only retain PS/2 Mouse if it is enabled as a wakeUp device
  			writeCommand(C_MOUSE_DISABLE);
  			
  		if(keyboardWakeUp == false)		// only retain keyboard if it is enabled as a wakeUp device
  			writeCommand(C_KEYBOARD_DISABLE);
  	}	

  	/**
  	 * Disables both ports whatever the wake-up settings are.
  	 */
  	private void powerOff() {
  		writeCommand(C_MOUSE_DISABLE);
  		writeCommand(C_KEYBOARD_DISABLE);
  	}
	
	/**
	 * Only records the service's business card; the controller itself is built in createInstance.
	 */
	public static void start(Entry card) throws ServiceException
	{
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042start, businessCard=" + card);
	    businessCard = card;
	}

	public static void stop()
	{
	}

	public static void suspend() throws ServiceException
	{
	}

	public static void resume(Entry card) throws ServiceException
	{
	}

	public Object getServingParent(Entry card)
	{
		return(null);
	}

	/**
	 * The first call builds the shared controller with parent as its bus and advertises it as
	 * power and activity monitor. Later calls named "PCKeyboard" or "PS2Mouse" enable that device
	 * once, using the IRQ the bus manager assigns to card. Each call ends by writing a command
	 * byte with interrupts on for every existing device object, and returns the same instance.
	 */
	public static ServiceInstance createInstance(Entry card, 
		String logicalName, 
		Object parent, 
		Entry head, 
		Object cookie) throws ServiceException
	{
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::createInstance, businessCard="+card);
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::createInstance, logicalName="+logicalName);
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::createInstance, parent="+parent);
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::createInstance, aliasEntry="+head);
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::createInstance, cookie="+cookie);

	    int intLevel;

	    if (i8042 == null)
	    {
		// A failed advertisement is only logged; construction still goes ahead.
		try
		{
		    // advertise this service as power and activity monitor
		    ServiceLoader.AddAdvertisement(logicalName, 
			    "sun.javaos.I8042.I8042",
			    "javaos.javax.system.jdi.PowerMonitor", card);
		    ServiceLoader.AddAdvertisement(logicalName,
			    "sun.javaos.I8042.I8042",
			    "javaos.javax.system.jdi.ActivityMonitor", card);
		} 
		catch (ServiceException e) 
		{
		    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.WARNING, 
			    "I8042: Unable to create PowerMonitor advertisement");
		}

		try
		{
		    // Any exception from the constructor is rethrown as a ServiceException before i8042 is
		    // assigned, so a later call builds the controller again.
		    i8042 = new I8042((Bus) parent, card);
		    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::createInstance, "
			    + "binding keykoard/mouse instance into env, tk="+i8042);

		}
		catch(Exception e)
		{
		    CondDebug.println(I8042Reg.DEBUG_FLAG,CondDebug.WARNING,
			    "I8042::createInstance, I8042() threw exception="+e.toString());
		    throw(new ServiceException(card,e.toString()));
		}
	    }
	    else
	    {
		// For device calls, parent must also be a SimpleDeviceBusManager, since getIrq is reached
		// through that cast.
		ExpansionBus expbus = (ExpansionBus) parent;
		if (logicalName.compareTo("PCKeyboard") == 0 && kbd == null)
		{
		    Boolean wakeUp = new Boolean(false);

		    try
		    {
			wakeUp = (Boolean) card.getPropertyValue("powerManagerWakeUp");
		    }
		    catch (SystemDatabaseException e)
		    {
			CondDebug.println(DEBUG_FLAG, CondDebug.WARNING, 
				"I8042::createInstance, error=" + e.toString());
		    }

		    keyboardWakeUp = wakeUp.booleanValue();
		    intLevel = ((SimpleDeviceBusManager) expbus).getIrq(card);
		    // A zero command byte is written here, and disableInterrupts writes zero again, so the
		    // keyboard is set up with both interrupt-enable bits clear.
		    i8042.writeCommand(C_WRITE_KCCB);
		    i8042.writeData(0x00);
		    i8042.disableInterrupts();
		    i8042.enableKeyboardDevice(intLevel);
		}
		if (logicalName.compareTo("PS2Mouse") == 0 && mouse == null)
		{
		    // Unlike the keyboard, the mouse counts as a wake-up source when its property cannot
		    // be read.
		    Boolean wakeUp = new Boolean(true);

		    try
		    {
			wakeUp = (Boolean) card.getPropertyValue("powerManagerWakeUp");
		    }
		    catch (SystemDatabaseException e)
		    {
			CondDebug.println(DEBUG_FLAG, CondDebug.WARNING, 
			    "I8042::createInstance, error=" + e.toString());
		    }

		    mouseWakeUp = wakeUp.booleanValue();
		    intLevel = ((SimpleDeviceBusManager) expbus).getIrq(card);
		    i8042.disableInterrupts();
		    i8042.enableMouseDevice(intLevel);
		}
	    }	
	    // On the first call neither device object exists yet, so this writes a command byte with
	    // no interrupt bits set.
	    i8042.enableInterrupts();			
	  	    
	    return(i8042);
	}

	/**
	 * Only logs; the shared instance and its devices stay in place.
	 */
	public void deleteInstance(Object tk) throws ServiceException
	{
	    CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING,"I8042::deleteInstance, I8042="+this);
	}

	/**
	 * conf is not used, and bus must be an ExpansionBus.
	 */
	public I8042(Bus bus, Entry conf)
        {
		this.expansionBus = (ExpansionBus)bus;	
		initialize();
	}

	/**
	 * Takes registers that are already mapped and performs no device setup.
	 */
	public I8042(AccessibleMemory stat, AccessibleMemory d)
	{
		init(stat, d);
	}

	private void init(AccessibleMemory stat, AccessibleMemory d)
	{
		statusReg = stat;
		dataReg = d;
	}

	/*
	 * Maps the controller's I/O registers and disables both devices.
	 */
	public void initialize() 
	{
		int index=0;  	
		try
		{
			memDes = this.expansionBus.getMemoryDescriptors();
	
			// Uses the descriptor whose register name is "port0" and limits allocation to the
			// 16-bit I/O range 0 to 65535.
			for (index = 0; index < memDes.length; index++)
			{
				if (((SimpleDeviceInfo)memDes[index].getDevInfo()).getRegName().equals("port0"))
                		{
		    			memConstraints = expansionBus.allocGenericMC("io");
                    			memConstraints.setAllocAddrs(new  Address32(0,16), new  Address32(65535,16));
                    			CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.TESTING, "I8042: io index is " + index);
		    			break;
				}
        		}
			
	    		AccessibleMemory io = expansionBus.allocAccessibleMemory(index,memConstraints);
			// The status/command register is at offset 4 of the mapped range and the data register
			// at offset 0, each one byte wide.
			statusReg = expansionBus.getSubRangeAM(io,new Address32(4,16),new Address32(1,16));
			dataReg = expansionBus.getSubRangeAM(io,new Address32(0,16),new Address32(1,16));

		}
		catch(InvalidAddressException e)
	    	{
			if((CondDebug.getFlag(I8042Reg.DEBUG_FLAG) & CondDebug.ERROR) != 0)
			e.printStackTrace();
	    	}
		catch(AllocationException e)
        	{
			if((CondDebug.getFlag(I8042Reg.DEBUG_FLAG) & CondDebug.ERROR) != 0)
			e.printStackTrace();
        	}

		disableDevices();
	}

	/**
	 * Leaves both ports and both interrupt-enable bits turned off.
	 */
	public void preInitialize()
	{
		disableDevices();
	}

	public void postInitialize()
	{
	}

	public String getName()
	{
		return("i8042");
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
	
	/**
	 * Spins with no limit until the input buffer is free, optionally discards pending output
	 * bytes, writes the command to the status register address, then spins until the controller
	 * has taken it. The busy and timeouts counters only count loop passes.
	 */
	private void writeCommand(int data, boolean drain) 
	{
		int busy = 0;
		int draintimeouts = 0;
		int timeouts = 0;

		while(true)
		{
			if((statusReg.getByte(0) & S_IBF) != 0x0)
	    		{
		    		busy++;
	    			continue;
	    		}
	    		else
	    			break;
		}

		if (drain)
		{
	    		int r;
	    		// With a timeout of 0 each getData reads the status once, so this loop reads until
	    		// the output buffer is empty. A parity error on a drained byte also triggers
	    		// getData's reset.
	    		while(((r = getData(MAX_DRAIN_TIMEOUT)) & NODATA) != NODATA)
	    		{
		  		draintimeouts++;
	    		}
		}
	
		statusReg.setByte(0,(byte)data);
	
	      	while((statusReg.getByte(0) & S_IBF) != 0x0)
	    	{
			
		   	timeouts++;
	      	}
	}

	private void writeCommand(int data)
	{
		writeCommand(data, true /* drain */);
	}

	/**
	 * If data has the MOUSE bit set, C_SEND_TO_MOUSE is sent first so the controller routes the
	 * next byte to the mouse port; only the low byte is written. The drain calls getRawData and
	 * cookData directly, so a drained parity error does not start getData's reset, which itself
	 * calls writeData.
	 */
	private void writeData(int data, boolean drain)
	{
		int busy = 0;
		int draintimeouts = 0;
		int timeouts = 0;

		if ((data & MOUSE) == MOUSE)
		    writeCommand(C_SEND_TO_MOUSE, drain);

		while(true)
		{
			if((statusReg.getByte(0) & S_IBF) != 0x0)
	    		{
		    		busy++;
	    			continue;
	    		}
	    		else
	    			break;
		}

		if (drain)
		{
	    		int r;
	    		while (((r = cookData(getRawData(0 /* timeout */ ))) 
				& NODATA) != NODATA)
	    		{
	 	   		draintimeouts++;
	    		}	
		}

		dataReg.setByte(0,(byte)(data & 0xff));

	      	while((statusReg.getByte(0) & S_IBF) != 0x0)
	    	{

		   	timeouts++;
	      	}
	}

	private void writeData(int data)
	{
		writeData(data, true /* drain */);
	}

	/**
	 * Sends data and waits up to 1 s for the reply, repeating while the reply is RESEND from the
	 * same port, for at most 80 attempts. The reply is masked to NODATA, MOUSE and the byte,
	 * dropping TIMEOUT and ERR, so callers can compare it with values such as MOUSE | ACK.
	 * Example: a keyboard that answers RESEND twice and then ACK gives ACK on the third attempt.
	 */
	private int writeDataAck(int data)
	{
		int attempts = 0;
		int mousebits = data & MOUSE;
		int response;
	
		do {
    	    		attempts++;

	    		// drop anything still pending before the write
	    		getData(50);

	    		writeData(data);
	    		response = getData(1000) & (NODATA | MOUSE | 0xff);
    		}
    		// 0xfe asks for a resend
    		while (response == (RESEND | mousebits) && attempts < 80);

		return response;
	}

	/**
	 * Polls the status register until the output buffer is full or timeout ms have passed, and
	 * returns (status << 8) | byte, with the byte 0 if nothing arrived. A timeout of 0 reads the
	 * status only once.
	 */
	private int getRawData(int timeout)
	{
		int data = 0;
		long start = System.currentTimeMillis();
		int r;

		while (true) {
    	    		r = statusReg.getByte(0) & 0xff;
	    		if ((r & S_OBF) != 0) {
	        		data = dataReg.getByte(0) & 0xff;
	    		}
	    		else {
				if (System.currentTimeMillis() - start < timeout)
		    			continue;
	    		}
	    	break;
		}
		return (r << 8) | data;
	}

	/**
	 * Turns a packed status/data pair into the byte plus flag bits above it: NODATA when the
	 * output buffer was empty, MOUSE when the byte came from the mouse port, and TIMEOUT and ERR
	 * from the status error bits. NODATA and MOUSE never appear together, but TIMEOUT and ERR are
	 * checked even when there is no data.
	 */
	private int cookData(int data)
	{
		int s = data >> 8;
		int cd = data & 0xff;

		if ((s & S_OBF) == 0) {
	        	cd |= NODATA;
		}
		else if ((s & MOUSE_BUFFER_FULL) != 0) {	// byte came from the mouse port
	    		cd |= MOUSE;
		}

		if ((s & GENERAL_TIMEOUT) != 0) {		// timeout
	    		cd |= TIMEOUT;
		}

		if ((s & PARITY_ERROR) != 0) {		// parity error
	    		cd |= ERR;
		}

		return cd;
	}

	/**
	 * On a parity error, sends RESET without draining to the port the byte came from, then
	 * discards the reply bytes: one immediate read and two 50 ms reads, plus a third for the
	 * mouse. The faulty value is still returned with ERR set.
	 */
	private int getData(int timeout)
	{
		int r = cookData(getRawData(timeout));

		if ((r & ERR) == ERR) {
	    		CondDebug.println(I8042Reg.DEBUG_FLAG, CondDebug.WARNING, "Parity error (" + Util.hex(r) + ").  Sending RESET.");

	    		writeData(RESET | (r & MOUSE), false);
	    		getRawData(0);
	    		getRawData(50);	
	    		getRawData(50);

	    		if ((r & MOUSE) != 0) {
		        	getRawData(50);
	    		}
		}
		return r;
	}

	/**
	 * Polls up to 1000 times with no wait, returning the first byte found; if none arrives it
	 * returns the last NODATA value.
	 */
	private int getData()
	{
		int timeouts = 0;
		int r = NODATA;

		while (timeouts < 1000)
		{
	    		r = getData(0);
	    		if ((r & NODATA) == 0)
			{
				return(r);
			}
	    		timeouts++;
		}

		return(r);
	}
	
	public int getIntrptLevel()
	{
		return(irq);
	}
	
 	/**
 	 * Discards bytes until a read comes back empty; only the first read waits the given timeout.
 	 * Example: gobbleAnything(1000) after a self test waits up to 1 s for the first reply, then
 	 * stops once 50 ms pass with nothing.
 	 */
 	private void gobbleAnything(int timeout)
   	{
	   	while ((getData(timeout) & NODATA) != NODATA)
	    	{
          		timeout = 50;
        	}
   	}

   	/**
   	 * Only reports a mismatch, printing a stack trace when error debugging is on; callers carry on
   	 * either way.
   	 */
   	private void checkAck(int got, int expected)
   	{
		String msg = null;
		if (got != expected) 
		{
	  		msg = "checkAck " + Util.hex(got) + " != " + Util.hex(expected);
          		if ((CondDebug.getFlag(I8042Reg.DEBUG_FLAG) & CondDebug.ERROR) != 0)
	  			new Throwable(msg).printStackTrace();
		}
		return;
   	}


        /**
         * A char with bit 0x100 set matches MOUSE, so writeData routes it to the mouse port.
         */
        public void output(char c)
	{
		writeData(c);
	}

	/**
	 * Disables both ports, then reads the command byte, sets both port-disable bits, clears both
	 * interrupt-enable bits, writes it back and reads it again. The system panics if the read has
	 * flag bits above the byte or if the read-back differs from what was written.
	 */
	public void disableDevices()
	{
		int r;

		writeCommand(C_KEYBOARD_DISABLE);
    		writeCommand(C_MOUSE_DISABLE);
    		writeCommand(C_READ_KCCB);
    		r = getData();
    		if ((r & 0xff) != r) {
			Exec.panic("I8042.disableDevices() got " + Util.hex(r) + " back as KCCB");
					    }
    		r |= KCCB_AUX_DISABLED | KCCB_KBD_DISABLED;  // Disable both
    		r &= ~(KCCB_AUX_INTR_ENABLED | KCCB_KBD_INTR_ENABLED);    // Disable interrupts
    		writeCommand(C_WRITE_KCCB);
    		writeData(r);
    		writeCommand(C_READ_KCCB);
    		int kccb2 = getData();
    		if (kccb2 != r) {
			Exec.panic("I8042.disableDevices() wrote " + Util.hex(r) + " got back " + Util.hex(kccb2));
    		}

	}


	/**
	 * Brings up both ports using kbdirq and mouseirq, in this order: controller and mouse self
	 * tests, mouse reset and stream mode, controller and keyboard self tests, translation off,
	 * then keyboard echo, scan set and make/break setup. Last, the keyboard-disable bit is cleared
	 * in the command byte.
	 */
	public void enableDevices()
	{
	    int r;
	    int kccb;

	    writeCommand(C_KEYBOARD_DISABLE);
	    writeCommand(C_MOUSE_DISABLE);
	    writeCommand(C_READ_KCCB);
	    r = getData(100 /* m */);
	    // kccb starts with both ports marked disabled; each disable bit is cleared only after its
	    // device has been set up.
	    kccb = r | KCCB_AUX_DISABLED | KCCB_KBD_DISABLED;

	    writeCommand(C_SELF_TEST);
	    gobbleAnything(1000 /* m */);

	    writeCommand(C_SELF_TEST_MOUSE);
	    gobbleAnything(1000 /* m */);

	    writeCommand(C_MOUSE_ENABLE);
	    int ack = writeDataAck(MOUSE | RESET);   // reset the mouse
	
	    // The mouse counts as present only if its reset is acknowledged from the mouse port. The
	    // BAT and BAT2 bytes that follow are checked but not enforced.
	    if (ack == (MOUSE | ACK)) {
		checkAck(getData(1000 /* m */),MOUSE | BAT);
		checkAck(getData(1000 /* m */),MOUSE | BAT2);

		writeDataAck(MOUSE | ENABLE);  // stream mode

		mouse = new PS2Mouse(expansionBus, "PS2Mouse", this, mouseirq);
		if(mouse != null)
		{
			Env.bind("/dev/mouse",mouse);
		}
		else
		{
		    CondDebug.println(DEBUG_FLAG, CondDebug.WARNING,"enableDevices:Can not create PS2Mouse instance");
		}
		kccb &= ~KCCB_AUX_DISABLED;  // Mouse clock is enabled.
	    }
	    else {
		writeCommand(C_MOUSE_DISABLE);
	    }

	    writeCommand(C_SELF_TEST);
	    gobbleAnything(1000 /* m */);
	    writeCommand(C_SELF_TEST_KBD);
	    gobbleAnything(1000 /* m */);

	    // The mouse bit decided above is kept, and scan-code translation is turned off before the
	    // keyboard is enabled.
	    r = kccb & ~KCCB_CONVERT_SCAN_CODES; // Disable translation...

	    writeCommand(C_WRITE_KCCB);
	    writeData(r);

	    writeCommand(C_READ_KCCB);
	    int kccb2 = getData(100 /* m */);
	    if (kccb2 != r) {
		Exec.panic("I8042.enableDevices() wrote " + Util.hex(r) + ", got back " + Util.hex(kccb2));
	    }

	    writeCommand(C_KEYBOARD_ENABLE);
	    gobbleAnything(500 /* m */);

	    //
	    // THE KEYBOARD MUST BE ENABLED BY NOW!
	    // (Ack the following commands)
	    //

	    int scan = SC_NUMBER;

	    // ECHO is answered with the same byte rather than ACK.
	    checkAck(writeDataAck(ECHO), ECHO);
	    selectScanSet(scan);
	    checkAck(writeDataAck(ALL_MAKE_BREAK), ACK);
    
	    kbd = new PCKeyboard(expansionBus , "kbd", scan, this, kbdirq);
	    Env.bind("/dev/kbd",kbd);

	    r &= ~KCCB_KBD_DISABLED; // enabling keyboard...

	    writeCommand(C_WRITE_KCCB);
	    writeData(r);
	    writeCommand(C_READ_KCCB);
	    kccb2 = getData(100 /* m */);
	    if (kccb2 != r) {
		Exec.panic("I8042.enableDevices() wrote " + Util.hex(r) + ", got back " + Util.hex(kccb2));
	    }
	}


	/**
	 * Runs the same mouse sequence as enableDevices but with the bus-assigned IRQ. The new
	 * PS2Mouse is also registered with the InputEventManager bound in Env, when one is present.
	 */
	public void enableMouseDevice(int intLevel)
	{
	    int r;
	    int kccb;

	    writeCommand(C_MOUSE_DISABLE);
	    writeCommand(C_READ_KCCB);
	    r = getData(100 /* m */);
	    kccb = r | KCCB_AUX_DISABLED;

	    writeCommand(C_SELF_TEST_MOUSE);
	    gobbleAnything(1000 /* m */);

	    writeCommand(C_MOUSE_ENABLE);
	    int ack = writeDataAck(MOUSE | RESET);   // reset the mouse
	
	    if (ack == (MOUSE | ACK)) {
		checkAck(getData(1000 /* m */), MOUSE | BAT);
		checkAck(getData(1000 /* m */), MOUSE | BAT2);

		writeDataAck(MOUSE | ENABLE);  // stream mode

		mouse = new PS2Mouse(expansionBus, "PS2Mouse", this, intLevel);

		if(mouse != null)
		{
			Env.bind("/dev/mouse",mouse);
			InputDataHandler id =(InputDataHandler)Env.resolve("/platform/InputEventManager");
			if(id != null)
				mouse.registerCallback(id);
		}
		else
		{
	    		CondDebug.println(DEBUG_FLAG, CondDebug.WARNING,"enableMouseDevice:Can not create PS2Mouse instance");
		}

		kccb &= ~KCCB_AUX_DISABLED;  // Mouse clock is enabled.
	    }
	    else {
		writeCommand(C_MOUSE_DISABLE);
	    }
	    return;
	}
		

	/**
	 * Keyboard half of enableDevices, using the bus-assigned IRQ: self test, translation off with
	 * a read-back check, keyboard enable, echo, scan set and make/break setup. It then registers
	 * with the InputEventManager and writes a final command byte that clears the keyboard-disable
	 * bit.
	 */
	public void enableKeyboardDevice(int intLevel)
	{
	    int r;
	    int kccb;

	    writeCommand(C_KEYBOARD_DISABLE);
	    writeCommand(C_READ_KCCB);
	    r = getData(100 /* m */);
	    kccb = r | KCCB_KBD_DISABLED;

	    writeCommand(C_SELF_TEST_KBD);
	    gobbleAnything(1000 /* m */);

	    // r still holds the command byte read above, so the mouse bits stay as they were.
	    r = kccb & ~KCCB_CONVERT_SCAN_CODES; // Disable translation...

	    writeCommand(C_WRITE_KCCB);
	    writeData(r);

	    writeCommand(C_READ_KCCB);
	    int kccb2 = getData(100 /* m */);
	    if (kccb2 != r) {
		Exec.panic("I8042.enableDevices() wrote " + Util.hex(r) + ", got back " + Util.hex(kccb2));
	    }

	    writeCommand(C_KEYBOARD_ENABLE);
	    gobbleAnything(500 /* m */);

	    //
	    // THE KEYBOARD MUST BE ENABLED BY NOW!
	    // (Ack the following commands)
	    //

	    int scan = SC_NUMBER;

	    checkAck(writeDataAck(ECHO), ECHO);
	    selectScanSet(scan);
	    checkAck(writeDataAck(ALL_MAKE_BREAK), ACK);
    
	    kbd = new PCKeyboard(expansionBus , "kbd", scan, this, intLevel);

	    Env.bind("/dev/kbd",kbd);

	    InputDataHandler id =(InputDataHandler)Env.resolve("/platform/InputEventManager");

            if(id != null)
                kbd.registerCallback(id);

	    r &= ~KCCB_KBD_DISABLED; // enabling keyboard...

	    writeCommand(C_WRITE_KCCB);
	    writeData(r);
	    writeCommand(C_READ_KCCB);
	    kccb2 = getData(100 /* m */);
	    if (kccb2 != r) {
		Exec.panic("I8042.enableDevices() wrote " + Util.hex(r) + ", got back " + Util.hex(kccb2));
	    }
	}



	/**
	 * Writes a whole command byte holding only the mouse interrupt bit, so the keyboard interrupt
	 * bit and every other bit are cleared.
	 */
	public void enableMouseInterrupt()
	{
		int r = 0;
	    	if (mouse != null) r |= KCCB_AUX_INTR_ENABLED;

	    	writeCommand(C_WRITE_KCCB);
	    	writeData(r);
	}
	
	public void enableKeyboardInterrupt()
	{
	    	int r = 0;
	    	if (kbd != null) r |= KCCB_KBD_INTR_ENABLED;
	    	writeCommand(C_WRITE_KCCB);
	    	writeData(r);
	}

	/**
	 * The command byte is rebuilt from zero: disable and translation bits end up clear, and
	 * interrupt bits are set only for device objects that exist.
	 */
	public void enableInterrupts()
	{
		int r = 0;
		if (kbd != null) r |= KCCB_KBD_INTR_ENABLED;
		if (mouse != null) r |= KCCB_AUX_INTR_ENABLED;

		writeCommand(C_WRITE_KCCB);
		writeData(r);
	}	
	
	/**
	 * Writes an all-zero command byte, clearing both interrupt-enable bits along with every other
	 * bit.
	 */
	public void disableInterrupts()
	{
		int r = 0;
		r &= 0xfc;

		writeCommand(C_WRITE_KCCB);
		writeData(r);
	}

	/**
	 * Sends SET with an ACK check, then the wanted set number, and reads replies; if a reply is
	 * RESEND it falls back to set 2. It then reads the keyboard ID and tells an existing keyboard
	 * object that the device was reset.
	 */
	private void selectScanSet(int want)
	{
		int r;

		checkAck(writeDataAck(SET /* set/get scan set num. */), ACK);
		writeData(want);
		r = getData(1000 /* m */);

		// The second read happens only when the first reply was not RESEND; if it is not RESEND
		// either, it is dropped.
		if (r == RESEND || getData(1000 /* m */) == RESEND) {
	    		// resend or timeout - bad set
	    		CondDebug.println(DEBUG_FLAG, CondDebug.WARNING, "Scan set " + want + " failed.  Trying scan set 2");
	    		int scan2 = 2;
	    		checkAck(writeDataAck(SET /* set/get scan set num. */), ACK);
	    		checkAck(writeDataAck(scan2), ACK);
		}
		else {
	    		checkAck(r, ACK);
		}

		findKeyboardtype();        // read the keyboard ID
		if (kbd != null)
	    		kbd.deviceHasBeenReset();
	}

	/**
	 * Used after a keyboard overrun: restores the keyboard defaults with scanning disabled and
	 * re-selects make/break codes for all keys.
	 */
	private void defaultDisableKeyboard()
	{
		checkAck(writeDataAck(DEFAULT_DISABLE /* defaults disable keyboard */), ACK);
		checkAck(writeDataAck(ALL_MAKE_BREAK), ACK);
	}

	private void enableKeyboard()
	{
		checkAck(writeDataAck(ENABLE /* enable keyboard */), ACK);
	}
	
	public void resetCPU()
	{
		writeCommand(C_RESET);
	}

   	/**
   	 * Reads bytes until a poll finds none, and returns true if any byte was read. Mouse bytes go
   	 * to mouse.supplyInput, and keyboard bytes go to kbd.supplyInput along with the packet
   	 * timestamp and keyboard type. A BAT byte re-initialises the device that sent it and ends the
   	 * call.
   	 */
   	public boolean interruptHandler(InterruptPacket ip)
   	{
		int r;
		boolean rc = false;
	
		// count stays 1 while bytes keep arriving and is cleared when a poll finds nothing; a
		// parity error sets it back to 1 so polling continues.
		int count = 1;
		long ts = ip.getTimeStamp();

		do {
	    		r = getRawData(0);
	    		int result = cookData(r);

	    		if ((result & NODATA) == 0) {
				rc = true;
		// signal a keystroke
	    		}
	    		else {
				count = 0;
	    		}

	    		if ((result & TIMEOUT) != 0) {
                	CondDebug.println(DEBUG_FLAG, CondDebug.WARNING, "Timeout error " + Util.hex(result));
	    		}
	    		if ((result & ERR) != 0) {
                	CondDebug.println(DEBUG_FLAG, CondDebug.WARNING, "Parity error "+ Util.hex(result) + ", sending RESET");
			writeData(RESET | (result & MOUSE),false);
			getRawData(0);
			getRawData(50);
			count = 1;
	    		}
	    		else if ((result & NODATA) == 0) {
				// 0xaa: the device passed its self test after a reset
				if ((result & 0xff) == BAT) {
        		    	if ((result & MOUSE) == MOUSE) {
					// mouse - back to stream mode
			    		if (getData(50) == MOUSE) {
			    			writeDataAck(MOUSE | ENABLE /* stream */);
			    		}

						return rc;
	    				}

				// keyboard - reset, select scan set, etc...
					selectScanSet(SC_NUMBER);
					checkAck(writeDataAck(ALL_MAKE_BREAK), ACK);
	    				
	    				return rc;
				}
		
				if ((result & MOUSE) == MOUSE) {
		    			if (!activity) {
		      			 // activity - inform power mgr
					if(activityEventHandler != null)
					    activityEventHandler.notifyActivityEvent(new ActivityMonitorEvent(this));
					// wakeUpSent limits this to one request for level 40 until setPowerLevel runs
					// again.
					if((currentPowerLevel != 40) && (wakeUpSent == false))
					{
					    powerEventHandler.notifyPowerEvent(new PowerMonitorEvent(this, 40));
					    wakeUpSent = true;
					}
					activity = true;
			    	}
		            mouse.supplyInput((byte)(result & 0xff),ts);
				}
				else {
					// A zero byte from the keyboard is treated as a buffer overrun. The keyboard
					// is reset to defaults, the keyboard object's overrun state is cleared and
					// scanning is re-enabled.
					if ((result & 0xff) == 0) {
						CondDebug.println(DEBUG_FLAG, CondDebug.WARNING, "I8042--Keyboard buffer over-run detected.");
						defaultDisableKeyboard();
						kbd.clearOverrun();
						enableKeyboard();
						return rc;
					}
		    			if (!activity) {
		      		 	// activity - inform power mgr
					if(activityEventHandler != null)
					    activityEventHandler.notifyActivityEvent(new ActivityMonitorEvent(this));
					if((currentPowerLevel != 40) && (wakeUpSent == false))
					{
					    powerEventHandler.notifyPowerEvent(new PowerMonitorEvent(this, 40));
					    wakeUpSent = true;
					}
					activity = true;
		    		}
					kbd.supplyInput((byte)(result & 0xff), ts, kbdtype);
				}
	    		}
		} while (count != 0);
		return rc;
    	}

	public String[] getDeviceActions()
	{
		return null;
	}

	public DeviceHandle[] getOpenDeviceHandles()
	{
		return null;
	}

	public DeviceHandle getCurrentOwner()
	{
		return null;
	}

	/**
	 * Sends READ_KBD_ID and reads two ID bytes, low then high, and combines them as (hi << 8) +
	 * lo. An ID matching none of the known types is stored as KBDTYPE_101_102.
	 */
	private void findKeyboardtype()
	{
		int kbdid_lo,kbdid_hi;

		checkAck(writeDataAck(READ_KBD_ID), ACK);
		kbdid_lo = getData();            //Lowbyte of kbd ID
		kbdid_hi = getData();            //Highbyte of kbd ID

		CondDebug.println(DEBUG_FLAG, CondDebug.TESTING,
			"I8042.java...KBD ID= " +
			Util.hex(kbdid_hi)+Util.hex(kbdid_lo) );

		/*Is it a 101 or 102 keyboard*/
		if ((kbdtype = (kbdid_hi << 8) + kbdid_lo) == KBDTYPE_101_102) {
            		CondDebug.println(DEBUG_FLAG, CondDebug.TESTING,
				"I8042.java...Keyboard is type 101 or 102 keyboard");
		}
		/*Is it a 122 keyboard*/	
		else if ((kbdtype = (kbdid_hi << 8) + kbdid_lo) == KBDTYPE_122){
            		CondDebug.println(DEBUG_FLAG, CondDebug.TESTING,
			"I8042.java...Keyboard is type 122 keyboard");
		}
		/*Is it an AT or Xt Kbd	                          */
		else if ((kbdtype = (kbdid_hi << 8) + kbdid_lo) == KBDTYPE_84_85){
            		CondDebug.println(DEBUG_FLAG, CondDebug.TESTING,
			"I8042.java...Keyboard is type 84 or 85 keyboard");
		}
		/*Default to the standard AT kbd                    */
		else{
			kbdtype = KBDTYPE_101_102;
			CondDebug.println(DEBUG_FLAG, CondDebug.TESTING,
			"I8042.java...Defaulting to type 101 or 102 type keyboard.");
		}
		return ;
	}

	/**
	 * Static and shared by every caller; null means that device has not been set up.
	 */
	private static PCKeyboard kbd = null;
	private static PS2Mouse mouse = null;
	private AccessibleMemory statusReg;
	private AccessibleMemory dataReg;
	private int irq; /* never set */
	/**
	 * Set by findKeyboardtype and passed with every keyboard byte to supplyInput.
	 */
	private int kbdtype;   /* kbd types(101/102/abt) */
	private int kbdirq;
	private int mouseirq;
	private boolean debug = false;
	private boolean interruptDebug;

	/**
	 * Flag bits that cookData places above the data byte. Callers of writeData and writeDataAck
	 * also set MOUSE to route a byte to the mouse port.
	 */
	private static final int MOUSE = 0x100;
	private static final int ERR = 0x200;
	private static final int NODATA = 0x400;
	private static final int TIMEOUT = 0x800;
	/**
	 * Zero makes each drain read in writeCommand a single poll.
	 */
	private static final int MAX_DRAIN_TIMEOUT = 0;
}
