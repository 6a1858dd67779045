/*
 * Drives a display controller and its CX5520 or CX5530 companion chip as the system frame buffer,
 * with monitor power saving. createInstance builds one shared instance on its first call. The
 * constructor maps the register and video memory windows from the bus manager, sizes video memory
 * from the memory controller, and builds the mode list from the monitor's DDC data or a fixed
 * default set. It then drops modes that do not fit in memory. init, setVideoMode and the power
 * methods later reprogram hardware through those windows, with gxmSetMode and gxmSetColorMap
 * opening and closing the register lock around their writes. The static parameter table holds one
 * register set per resolution, depth and refresh, and both mode construction and mode programming
 * look rows up in it.
 */
package sun.javaos.MediaGXmFrameBuffer;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabase;
import javaos.javax.system.database.SystemDatabaseException;
import javaos.javax.system.jdi.DeviceException;
import javaos.javax.system.jdi.DeviceHandle;
import javaos.javax.system.jdi.Env;
import javaos.javax.system.jdi.ExpansionBusManager;
import javaos.javax.system.jdi.FrameBuffer;
import javaos.javax.system.jdi.FrameBufferNativeInterface;
import javaos.javax.system.jdi.PowerMonitor;
import javaos.javax.system.jdi.PowerMonitorEventHandler;
import javaos.javax.system.jdi.PowerMonitorException;
import javaos.javax.system.jdi.SimpleDeviceBusManager;
import javaos.javax.system.jdi.SimpleDeviceInfo;
import javaos.javax.system.jdi.VideoMode;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.AllocationException;
import javaos.javax.system.memory.InvalidAddressException;
import javaos.javax.system.memory.Memory;
import javaos.javax.system.memory.MemoryConstraints;
import javaos.javax.system.memory.MemoryDescriptor;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceInstance;
import javaos.javax.system.services.ServiceLoader;

import sun.javaos.CondDebug;
import sun.javaos.VESAstdDDC1;
import sun.javaos.VESAstdDDC2B;

/**
 * Serves as the frame buffer, as a loadable service instance and as a power monitor, all from the
 * same object. Static fields hold state that spans the single instance: the native interface,
 * companion chip kind, scratchpad size and the power-save flag.
 */
public class MediaGXmFrameBuffer implements FrameBuffer,
		 ServiceInstance,
		 PowerMonitor {

	// Allow HW cursor?
	private final static boolean HW_CURSOR = true;

	// The video modes we support.
	private VideoMode videoModes[];

    /**
     * Number of palette entries written for 8-bit modes; also the palette address of the first of
     * two cursor colour entries that follow the main palette.
     */
    final static int CMAP_SIZE = 256;

    /**
     * The single instance; createInstance creates it once and returns it on every later call.
     */
    private static MediaGXmFrameBuffer mediaGXmFrameBuffer = null;

    /**
     * Set by the constructor from the bus manager, so every native call (cursor, colour arrays,
     * draw ops) depends on the constructor having run first.
     */
    public static FrameBufferNativeInterface nativeInterface = null;

    // The current video mode.
    VideoMode currentVidMode;

    // AccessibleMemory for Cyrix GXm Media GXm Registers
    private AccessibleMemory GXmRegs;

    // AccessibleMemory for Cyrix GXm Frame Buffer Memory
    private AccessibleMemory GXmFrameBufferMem;

    // Variables holding sizes for Cyrix GXm Frame Buffer Memory
    private int GXmFBSize;

    // AccessibleMemory for Companion Chip Regs
    private AccessibleMemory CX5520Regs;

    // The physical base address for the GXm video memory.
    private static int GXmPhyBase;

  // 1 == CX5520, 2 == CX5530
  private static final int CX5520 = 1;
  private static final int CX5530 = 2;

  // set from the device entry's companionChip property
  private static int companionChip;

  // size in bytes of scratchpad area
  private static int GXmScratchpadSize;

	// The unlockMediaGXm method saves the unlock register here.
	private int unlockGXm;

  // state for power mamagement
  private static final int videompsm_NOPOWERSAVING = 0;
  private static final int videompsm_LOWPOWERSAVING = 1;
  private static final int videompsm_MEDIUMPOWERSAVING = 2;
  private static final int videompsm_HIGHPOWERSAVING = 3;
  
  // state properties for power management
  private static final String videocfg_ALWAYSON = "AlwaysOn";
  private static final String videocfg_STANDBY = "StandBy";
  private static final String videocfg_SUSPEND = "Suspend";
  private static final String videocfg_OFF = "Off";

  // business card from driver
  private static Entry businessCard = null;
 
  // Memory representing GXm System Registers
  private static AccessibleMemory GXmSystemRegs = null;

  // Index/Data registers for accessing GXm internal registers
private static final int GXM_INTERNAL_ADDR = 0;
private static final int GXM_INTERNAL_DATA = 1;

private static final byte CCR = (byte)0xC3;
private static final byte GCR = (byte)0xB8;
private static final byte VGACTL = (byte)0xB9;

private static final int GXM_BASE_SHIFT = 30;


// flag to disable power management on the monitor
private static boolean disablePowerSave = false;
	
/**
 * Only records the business card in the static field; no hardware is touched until createInstance.
 */
public static void start(Entry businessCard) throws ServiceException {
		Cprintline("start, businessCard="+businessCard);
		MediaGXmFrameBuffer.businessCard = businessCard;
}

/**
 * The parent must be a SimpleDeviceBusManager, and the constructor further casts it to
 * ExpansionBusManager. The logicalName and businessCard are used for the advertisement, and
 * failures from either step are rethrown as ServiceException carrying the business card.
 */
public static ServiceInstance createInstance(
	      Entry        businessCard,
	      String       logicalName,
	      Object       parent,
	      Entry        aliasEntry,
	      Object       cookie
	  ) throws ServiceException {
		Cprintline("createInstance, businessCard="+businessCard);
		Cprintline("createInstance, logicalName="+logicalName);
		Cprintline("createInstance, parent="+parent);
		Cprintline("createInstance, aliasEntry="+aliasEntry);
		Cprintline("createInstance, cookie="+cookie);
		
		SimpleDeviceBusManager dbm = (SimpleDeviceBusManager) parent;

		// Advertising, construction and binding happen only while no instance exists. If the
		// constructor throws, the field stays null, so a later call will advertise and construct
		// again.
		if (mediaGXmFrameBuffer == null) {
			Cprintline("createInstance, advertising services");
			// use ServiceLoader.AddAdvertisement to create the service aggregated with FrameBuffer.
			try {
				
				// Registers this class as also offering the PowerMonitor interface under the given
				// logical name; a failure is logged and rethrown, and no instance is built.
				ServiceLoader.AddAdvertisement(logicalName,
	        		"sun.javaos.MediaGXmFrameBuffer.MediaGXmFrameBuffer",
	        		"javaos.javax.system.jdi.PowerMonitor",
	        		businessCard);

			}
			catch (ServiceException e) {
				System.err.println("MediaGXmFrameBuffer::createInstance, PROBLEM: AddAdvertisement - " + e.toString());
				e.printStackTrace();
				throw new ServiceException(businessCard, e.toString());
			}

			// Create an instance of this serviced object.
			try {
				// Construction reads the monitor over DDC and sizes memory, so this step can be
				// slow and touches hardware before any mode is set.
				mediaGXmFrameBuffer = new MediaGXmFrameBuffer(businessCard, dbm);		

				Cprintline("createInstance, binding MediaGXmFrameBuffer instance into env, tk="+mediaGXmFrameBuffer);
				// Makes the instance reachable under the environment name /dev/fb; binding happens
				// only after construction succeeds.
				Env.bind("/dev/fb", mediaGXmFrameBuffer);

			}
			catch (Exception e) {
				System.err.println("MediaGXmFrameBuffer::createInstance, MediaGXmFrameBuffer() threw exception="+e);
				throw new ServiceException(businessCard, e.toString());
			}
		}
		else
			Cprintline("createInstance, returning reference to existing mediaGXmFrameBuffer="+mediaGXmFrameBuffer);

		// create and bind a native cursor instance
		Object cursorTk = nativeInterface.createCursorInstance("MediaGXmCursor");
		// Runs on every call, not only the first, so each createInstance makes and installs a
		// fresh native cursor object through nativeInterface.
		nativeInterface.sunAwtAwCursorSetCursorImpl(cursorTk);
    	
		return mediaGXmFrameBuffer;
	}

	public void deleteInstance(Object cookie) throws ServiceException {
		return ;
	}

	public Object getServingParent(Entry businessCard) {
		return null;  	
	}

	  /**
	   * Chooses the starting mode, then loads the palette before programming the mode so that
	   * 8-bit modes show correct colours as soon as the display is enabled. The depth argument
	   * selects among modes of the requested size.
	   */
	  public void init(int depth, int resolution) {
		  
		  
		  // look for a videmode determined by resolution and depth  

		  String resStr = Env.getProperty("javaos.resolution");

		  Cprintline("init, resolution: "+resStr);
		  if (resStr != null) {
			  // Expects WIDTHxHEIGHTxHZ, e.g. "800x600x75" gives tokens 800, 600, 75. Each token
			  // is parsed in base 10. A non-numeric token throws NumberFormatException, and fewer
			  // than three tokens throws NoSuchElementException from the tokenizer; neither is
			  // caught here.
			  StringTokenizer resolutionTokens = new StringTokenizer(resStr,"x");
   
				int resolutionX = Integer.parseInt(resolutionTokens.nextToken(),10);
				int resolutionY = Integer.parseInt(resolutionTokens.nextToken(),10);
				int resolutionHZ = Integer.parseInt(resolutionTokens.nextToken(),10);
				
				// Matches on width, height and depth only; the parsed refresh is not compared, so
				// the first match in videoModes order wins. With DDC data that is the refresh
				// added first (75, then 72, then 60 for 640x480).
				for (int i = 0; i < videoModes.length; i++) {
	           
	           	  if ((videoModes[i].width == resolutionX) && 
	           	  	(videoModes[i].height == resolutionY) && 
	           	  	(videoModes[i].depth == depth)){
						currentVidMode = videoModes[i];
					break;
	               }
            	}
		  }
		  
		  // Only when nothing matched and no earlier mode was chosen. With the default list, index
		  // 1 is 640x480 at 16 bpp, 60 Hz.
		  if (currentVidMode == null)  {
			  currentVidMode = videoModes[1];
		  }
		  
		  Cprintline("init, currentVidMode = "+currentVidMode);

		  // Set the initial color map.
		  gxmSetColorMap();
		  
		  // Set the initial video mode.
		  gxmSetMode(currentVidMode);

	}

    public VideoMode[] getVideoModes() {
	Cprintline("getVideoModes, called");
	return videoModes;
    }

    public VideoMode getVideoMode() {
		Cprintline("getVideoMode, returning mode "+currentVidMode);
	return currentVidMode;
    }

    /**
     * The palette is reloaded only for 8-bit modes, and before the mode switch, so the display
     * comes back up with the colours already in place. currentVidMode is updated only after
     * gxmSetMode returns.
     */
    public void setVideoMode(VideoMode mode) {
		Cprintline("setVideoMode, setting mode "+mode);

		// Deeper modes skip the palette, since gxmSetMode enables palette bypass on the companion
		// chip.
		if (mode.depth == 8)
      	gxmSetColorMap();
		gxmSetMode(mode);
		currentVidMode = mode;
		
    }

    public AccessibleMemory getBufferAccess() {
	return GXmFrameBufferMem;
    }
    
    public void setPowerMode(boolean isActive, boolean doSuspend) {
  		if (!isActive) 
  		 setPowerMode(videompsm_NOPOWERSAVING);
  		else if (doSuspend)
  		 setPowerMode(videompsm_HIGHPOWERSAVING);
  		else 
  		 setPowerMode(videompsm_LOWPOWERSAVING);
    }
    
    /**
     * Changes only the HSYNC_EN, VSYNC_EN and DAC_PWDNX bits of the companion display config
     * register with a read-modify-write, so the other bits, including the DDC lines and sync
     * polarity, are kept. Once power saving has been disabled, the call does nothing.
     */
    private void setPowerMode(int newMonitorState) {  

      Cprintline ("setPowerMode, newMonitorState = " + newMonitorState + " disabled = " + disablePowerSave );  

  		  if (!disablePowerSave) {                      
		    int reg = CX5520Regs.getInt (CX5520_DISPLAY_CONFIG);
		    int newReg;
		    // High clears both syncs and DAC_PWDNX; medium clears both syncs but sets DAC_PWDNX;
		    // low clears only VSYNC_EN and sets the other two; no saving, and any unknown state,
		    // sets all three.
		    switch (newMonitorState) {

			  case videompsm_HIGHPOWERSAVING:
          
	         newReg = (reg & ~(CX5520_DCFG_HSYNC_EN | CX5520_DCFG_VSYNC_EN | CX5520_DCFG_DAC_PWDNX));
          
          break;

		    case videompsm_MEDIUMPOWERSAVING :
          
		        newReg = (reg & ~(CX5520_DCFG_HSYNC_EN | CX5520_DCFG_VSYNC_EN)) | CX5520_DCFG_DAC_PWDNX;
          
          break;

		    case videompsm_LOWPOWERSAVING :
 
		        newReg = (reg & ~CX5520_DCFG_VSYNC_EN) | CX5520_DCFG_HSYNC_EN | CX5520_DCFG_DAC_PWDNX;
         
          break;

		    case videompsm_NOPOWERSAVING :
          
		        newReg = reg | (CX5520_DCFG_HSYNC_EN | CX5520_DCFG_VSYNC_EN | CX5520_DCFG_DAC_PWDNX);
          
          break;
        
		    default :    
            newReg = reg | (CX5520_DCFG_HSYNC_EN | CX5520_DCFG_VSYNC_EN | CX5520_DCFG_DAC_PWDNX);
          break;
        }
  		
		    CX5520Regs.setInt (CX5520_DISPLAY_CONFIG, newReg);
		    // The value read back after the write is discarded.
		    CX5520Regs.getInt (CX5520_DISPLAY_CONFIG);
  		}
    }

  /* video support methods */
  public void disablePowerSaver (boolean disable) {

     Cprintline("disablePowerSaver, disable="+disable);
    // turn the display fully on before power saving gets disabled
    if (disable && !disablePowerSave) 
    	setPowerMode(videompsm_NOPOWERSAVING); 
      
   	// The forced power-up runs while the flag is still false, because setPowerMode ignores every
   	// request once the flag is set. Re-enabling power saving only clears the flag and does not
   	// change the display state.
   	disablePowerSave = disable;  		 
  }

  public boolean powerSaverDisabled() {
  	return disablePowerSave;
  }
  
  /**
   * Returns 85 for every mode; the argument is not read.
   */
  public int getDpi (VideoMode mode) {
     return 85 ;
  }
  
  public String getName() {
    return null;
  }
  
  public String [] getDeviceActions() {
    return null;
  }

  public DeviceHandle [] getOpenDeviceHandles() {
    return null;
  }
  
  public DeviceHandle getCurrentOwner() {
    return null;
  }

  public void openDriver() throws DeviceException {
  }

  public void closeDriver() throws DeviceException {
  }

  /* power monitor interface */

	/* Initializes Power Monitor to the requested level. */
	public int initializePowerMonitor(PowerMonitorEventHandler emm, int powerLevel) {
    // Applies the requested level through setPowerLevel. An invalid level is only logged, and the
    // method returns 20 in every case.
    try {
      setPowerLevel(powerLevel);
    } catch (PowerMonitorException e) {
      System.err.println("MediaGXmFrameBuffer::initPowerLevel, INVALID POWER LEVEL: "+powerLevel);
    }
    return 20;
  
  }
  
	/* Determines the maximum power level at which this object can run.  */
	public int getRequiredPowerLevel(int pl) {
    // Returns 10 whatever level is passed in.
    return 10;
  }

	/* Called to change the system power level. */
	public void setPowerLevel(int level) throws PowerMonitorException {
    // Combines the system level with the "powerLevel" property of the video service entry to pick
    // one of the four monitor states, then applies it through setPowerMode.
    Cprintline("setPowerLevel, new system power level="+level);

    String videoLevel;
    
    // first get video power level property; if 'off', then force it off
    try {
    	// A failed database lookup falls back to AlwaysOn below, so by default the display is
    	// never powered down for that reason.
    	videoLevel = (String) SystemDatabase.getSystemDatabase().findEntry("/software/service/com.ibm.javaos/video").getPropertyValue("powerLevel");
     Cprintline("setPowerLevel, video power saving mode="+videoLevel);
    } catch (SystemDatabaseException e) {
    	System.err.println("MediaGXmFrameBuffer::setPowerLevel, CANNOT GET powerLevel PROPERTY");

      System.err.println ("MediaGxMFrameBuffer::setPowerLevel, Exception: " + e);
      
    	videoLevel = videocfg_ALWAYSON;
    }

    // Order decides ties: level 40 or AlwaysOn wins first, then level 10 or Off, then StandBy. Any
    // other combination, for example level 20 with Suspend, gives medium saving.
    int gxVideoLevel;    

   	// level 40 or ALWAYSON selected means no power saving
   	
	  if (level == 40 || videoLevel.equals(videocfg_ALWAYSON)) 
	   gxVideoLevel = videompsm_NOPOWERSAVING;    	
	  else if (level == 10 || videoLevel.equals(videocfg_OFF)) 	
	   gxVideoLevel = videompsm_HIGHPOWERSAVING;
	  else if (videoLevel.equals(videocfg_STANDBY)) 	
	   gxVideoLevel = videompsm_LOWPOWERSAVING;
	  else
	 	 gxVideoLevel = videompsm_MEDIUMPOWERSAVING;  	

    setPowerMode(gxVideoLevel);  
  }
  

		// Constructor for GXmFrameBuffer object
		public MediaGXmFrameBuffer(Entry businessCard, SimpleDeviceBusManager dbm) {

			// Runs once per instance. It binds the native interface, learns the companion chip,
			// maps the register, companion and frame buffer windows, clears bits in BC_XMAP_1,
			// sizes video memory, and builds videoModes. Every later hardware method depends on
			// these fields being set.
			AccessibleMemory am = null;

			MemoryDescriptor[] mds;
			SimpleDeviceInfo sdi;
			int i;
	
			// The bus manager's native encapsulating object is used as the frame buffer native
			// interface; a null result is not rejected here.
			nativeInterface = (FrameBufferNativeInterface)((ExpansionBusManager)dbm).getNativeEncapsulatingObject();
			if (nativeInterface != null)
				Cprintline("MediaGXmFrameBuffer: found nativeFrameBufferInterface.");

			// First get the companion chip name and scratchpad size
			// from the device entry.
			try {
			  	 
			  	 // Only the exact strings "CX5520" and "CX5530" set the chip kind; anything else
			  	 // leaves the static value as it was.
			  	 String chipString = (String)((ExpansionBusManager)dbm).getDeviceEntry().getPropertyValue("companionChip");
			  	 
			  	 if (chipString != null) {
			  	   	
			  	   if (chipString.equals("CX5520")) {
			  	   	 
			  	   	companionChip = CX5520;
			  	   }
			  	   	else if (chipString.equals("CX5530")) {
			  	   	 
			  	   	 companionChip = CX5530;
			  	   }
			  	   
			  	 }
			  	 
			  	 // The scratchpad size is stored as hexadecimal text, so "1000" gives 4096 bytes.
			  	 // A missing or malformed value is logged and leaves GXmScratchpadSize unchanged;
			  	 // the value is later passed to the native draw code.
			  	 chipString = (String)((ExpansionBusManager)dbm).getDeviceEntry().getPropertyValue("scratchpadSize");
			  	 
			  	 try {
			  	 	GXmScratchpadSize = Integer.parseInt(chipString, 16);
			  	 } catch (NumberFormatException ex) {
						System.err.println("MediaGXmFrameBuffer: invalid scratchpadSize property value " + chipString + ": " + ex);
			  	 }
			  	 
			    } catch (SystemDatabaseException sde) {
				
				System.err.println("MediaGXmFrameBuffer: getPropertyValue exception: " + sde);
			}

			// companionChip is static, so it is still 0 here only when no earlier construction set
			// it; CX5520 is then assumed.
			if (companionChip == 0) {

				System.err.println("MediaGXmFrameBuffer: unknown companion chip");
				companionChip = CX5520;
			}

    	// get memory descriptors and accessible memory
    	try {
				// Scans the bus manager's descriptors for the one whose register name is "mem0"
				// and maps it within the range 0 to 0x01ffffff. The first match is used.
				mds = ((ExpansionBusManager)dbm).getMemoryDescriptors();
				
				Cprintline ("MediaGXmFrameBuffer: found "+mds.length+" memory Descriptors");                    
				
				for (i=0; i < mds.length; i++) {
	    		  	sdi = (SimpleDeviceInfo)(mds[i].getDevInfo());	    		  
 	    		  	
 	    		  	if (sdi.getRegName().equals("mem0")) {
				  	
				  		Cprintline("MediaGXmFrameBuffer: found descriptor mem0");
		  	 			MemoryConstraints constraints =
											((ExpansionBusManager)dbm).allocGenericMC("memory");
						constraints.setAllocAddrs(new Address32(0x00000000, 32),
		    				new Address32(0x01ffffff, 32));
						am = ((ExpansionBusManager)dbm).allocAccessibleMemory(i,constraints);	
						break;
					}
				}	

    	}
    		catch (InvalidAddressException ex) {
			    System.err.println("MediaGXmFrameBuffer: allocAM - " + ex);
			}
			catch (AllocationException ex) {
		    	System.err.println("MediaGXmFrameBuffer: allocAM - " + ex);
			}

			// Without the mem0 mapping the constructor returns at once, so the register windows,
			// memory size and videoModes all stay unset.
			if (am == null) {

				System.err.println("MediaGXmFrameBuffer: memory descriptor not found!");
				return;
			}

			// GXmRegs is the subrange of the mem0 mapping starting at offset 0; every DC_, MC_,
			// BC_ and GP_ offset below is taken relative to it.
			try {

				// Get the subrange we want to access.
				GXmRegs =  ((ExpansionBusManager)dbm).getSubRangeAM(am,new Address32(0x00000000, 32),new Address32(0x00010000, 32));

				try {
					mds = ((ExpansionBusManager)dbm).getMemoryDescriptors();
					
    				for (i=0; i < mds.length; i++) {
	    				sdi = (SimpleDeviceInfo)(mds[i].getDevInfo());
				  			     
 	    		  	   	// mem1 supplies the companion registers, but only for the CX5520.
 	    		  	   	if (sdi.getRegName().equals("mem1")) {
				  	    
				  	    	Cprintline("MediaGXmFrameBuffer: found descriptor mem1");
				 			MemoryConstraints constraints =
												((ExpansionBusManager)dbm).allocGenericMC("memory");
							constraints.setAllocAddrs(new Address32(0x00000000, 32),
		    					 new Address32(0x0000ffff, 32));
							
							// For the CX5520 the mem1 descriptor is mapped within the range 0 to
							// 0xffff. For the CX5530 the companion registers come instead from the
							// mem0 mapping at offset 0x10000.
							if (companionChip == CX5520) 								    
								CX5520Regs = ((ExpansionBusManager)dbm).allocAccessibleMemory(i,constraints);
							else
							    CX5520Regs =  ((ExpansionBusManager)dbm).getSubRangeAM(am,new Address32(0x00010000, 32),new Address32(0x00010000, 32));
	    					break;				  	    		
				  	   }

				    }
					}
				catch (InvalidAddressException ex) {
			    	System.err.println("MediaGXmFrameBuffer: allocAM - " + ex);
				}
				catch (AllocationException ex) {
	    			System.err.println("MediaGXmFrameBuffer: allocAM - " + ex);
				}
			// If mem1 was absent or its mapping failed, the mem0 subrange at 0x10000 is used
			// regardless of chip kind.
			if (CX5520Regs == null) {
			    CX5520Regs =  ((ExpansionBusManager)dbm).getSubRangeAM(am,new Address32(0x00010000, 32),new Address32(0x00010000, 32));
			}
			    
				// The frame buffer window begins at offset 0x00800000 of the mem0 mapping; its
				// base address is later passed to the AWT frame buffer and to the native draw ops.
				GXmFrameBufferMem =  ((ExpansionBusManager)dbm).getSubRangeAM(am,new Address32(0x00800000, 32),new Address32(0x00400000, 32));
			}
			catch (InvalidAddressException ex) {

	    		System.err.println("MediaGXmFrameBuffer: getSubRange - " + ex);
			}
			catch (AllocationException ex) {
	    
	    		System.err.println("MediaGXmFrameBuffer: getSubRange - " + ex);
			}
				
			// Mask off bits in BC_XMAP_1.

			int BC_XMAP_1_val;
    		BC_XMAP_1_val = GXmRegs.getInt(BC_XMAP_1);

			Cprintline("MediaGXmFrameBuffer: old BC_XMAP_1: "+Integer.toHexString(BC_XMAP_1_val));
		  	
			// The mask clears bits 4, 13 to 15, 20 and 28 and keeps all others. The register is
			// read back only to log the result.
			GXmRegs.setInt(BC_XMAP_1,BC_XMAP_1_val & 0xefef1fef);
    
    		BC_XMAP_1_val = GXmRegs.getInt(BC_XMAP_1);

			Cprintline("MediaGXmFrameBuffer: new BC_XMAP_1: "+Integer.toHexString(BC_XMAP_1_val));
		  	

			// Find out how much memory we have.

			Cprintline("MediaGXmFrameBuffer: sizing framebuffer mem...");

			

			int MC_BANK_CFG_val;
			int MC_GBASE_ADD_val;
			int memsize=0;
			int grbase;
			
			MC_BANK_CFG_val = GXmRegs.getInt(MC_BANK_CFG);
			MC_GBASE_ADD_val = GXmRegs.getInt(MC_GBASE_ADD);

			// The low 11 bits of MC_GBASE_ADD are scaled by 2^19, that is 512 KB units; a field of
			// 7 gives 0x380000.
			grbase = (MC_GBASE_ADD_val & 0x7FF ) << 19;

			Cprintline("MediaGXmFrameBuffer: gr base addr: "+Integer.toHexString(grbase));

			// A bank is counted only when its 3-bit field (bits 20 to 22 for the first, 4 to 6 for
			// the second) is not all ones.
			if((MC_BANK_CFG_val & 0x00700000) != 0x00700000) {

	Cprintline("MediaGXmFrameBuffer: found DIMM1");

			// Bank size is 4 MB shifted left by a 3-bit field; a field of 1 gives 8 MB, and a
			// field of 0 gives 4 MB.
			memsize+=4194304<<((MC_BANK_CFG_val & 0x07000000) >> 24);
			}

			if((MC_BANK_CFG_val & 0x00000070) != 0x00000070) {

	Cprintline("MediaGXmFrameBuffer: found DIMM0");

			memsize+=4194304<<((MC_BANK_CFG_val & 0x00000700) >> 8);
			}

			Cprintline("MediaGXmFrameBuffer: mem size: "+Integer.toHexString(memsize));

			// Video memory is taken as the total installed memory minus the graphics base. This
			// value bounds mode pruning and places the cursor at its last 256 bytes.
			GXmFBSize = memsize-grbase;

			Cprintline("MediaGXmFrameBuffer: fb  size: "+Integer.toHexString(GXmFBSize));


			// look for DDC video modes


			Cprintline("MediaGXmFrameBuffer: checking for DDC video mode data...");

			// The DDC reader toggles the companion display config register through CX5520Regs,
			// whichever chip kind was found.
			VESAstdDDC1 mddc = new CX5520DDC2B(this,CX5520Regs);
			// Each timing the monitor reports adds an 8-bit and a 16-bit mode, except 1280x1024,
			// which adds 8-bit only. Every combination requested here has a row in gxmVideoParams,
			// so gxmModeFromParams does not return null for them.
			Vector v = new Vector(20);

			// the modeIsSupported arguments are the DDC mode bits named in each message
			try {
				if (mddc.modeIsSupported(0x40000)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 640x480x75Hz");
				
					v.addElement(gxmModeFromParams(640,480,8,75));
					v.addElement(gxmModeFromParams(640,480,16,75));
				}
				if (mddc.modeIsSupported(0x80000)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 640x480x72Hz");

					v.addElement(gxmModeFromParams(640,480,8,72));
					v.addElement(gxmModeFromParams(640,480,16,72));
				}
				if (mddc.modeIsSupported(0x200000)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 640x480x60Hz");
				
					v.addElement(gxmModeFromParams(640,480,8,60));
					v.addElement(gxmModeFromParams(640,480,16,60));
				}
				if (mddc.modeIsSupported(0x4000)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 800x600x75Hz");
				
					v.addElement(gxmModeFromParams(800,600,8,75));
					v.addElement(gxmModeFromParams(800,600,16,75));
				}
				if (mddc.modeIsSupported(0x8000)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 800x600x72Hz");

					v.addElement(gxmModeFromParams(800,600,8,72));
					v.addElement(gxmModeFromParams(800,600,16,72));
				}
				if (mddc.modeIsSupported(0x10000)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 800x600x60Hz");
				
					v.addElement(gxmModeFromParams(800,600,8,60));
					v.addElement(gxmModeFromParams(800,600,16,60));
				}

				if (mddc.modeIsSupported(0x200)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 1024x768x75Hz");

					v.addElement(gxmModeFromParams(1024,768,8,75));
					v.addElement(gxmModeFromParams(1024,768,16,75));

				}
				if (mddc.modeIsSupported(0x400)) {

					Cprintline("MediaGXmFrameBuffer: Monitor supports 1024x768x70Hz");

					v.addElement(gxmModeFromParams(1024,768,8,70));
					v.addElement(gxmModeFromParams(1024,768,16,70));

				}
				if (mddc.modeIsSupported(0x800)) {
				
					Cprintline("MediaGXmFrameBuffer: Monitor supports 1024x768x60Hz");

					v.addElement(gxmModeFromParams(1024,768,8,60));
					v.addElement(gxmModeFromParams(1024,768,16,60));

				}
				if (mddc.modeIsSupported(0x100)) {
					
					Cprintline("MediaGXmFrameBuffer: Monitor supports 1280x1024x75Hz");
				
					v.addElement(gxmModeFromParams(1280,1024,8,75));
				}

			}
			catch (RuntimeException e) {
				// Modes added before the failure stay in the list; only a list left empty gets the
				// defaults below.
				System.err.println ("MediaGXmFrameBuffer: Failed to read video data via DDC");
			}

			// Defaults cover 640x480 and 800x600 at 60 Hz and 1024x768 at 60 and 75 Hz, each in 8
			// and 16 bits.
			if (v.size() == 0) {
				
				System.err.println ("MediaGXmFrameBuffer: No DDC supported modes found - using defaults");
				
				v.addElement(gxmModeFromParams(640,480,8,60));
				v.addElement(gxmModeFromParams(640,480,16,60));
				v.addElement(gxmModeFromParams(800,600,8,60));
				v.addElement(gxmModeFromParams(800,600,16,60));
				v.addElement(gxmModeFromParams(1024,768,8,60));	
				v.addElement(gxmModeFromParams(1024,768,16,60));
				v.addElement(gxmModeFromParams(1024,768,8,75));	
				v.addElement(gxmModeFromParams(1024,768,16,75));

			}

			// prune modes (iterate over a copy so removals don't skip entries)
			for (Enumeration e = ((Vector) v.clone()).elements() ; e.hasMoreElements() ;) {
				VideoMode vm = (VideoMode)e.nextElement();
				// Memory a mode needs is pitch times height plus cursor space. 640x480x8 has a
				// 1024-byte pitch, so 491520 + 256 = 491776 bytes.
				int bpsize = vm.scanlineLength * vm.height;
				int cursoff = bpsize;

				// 1024-wide modes also reserve 256 bytes per line. For 1024x768x16: 2048 * 768 =
				// 1572864, plus 196608, plus 256, giving 1769728 bytes. 1280-wide modes get no
				// cursor reserve.
				if(vm.width == 1024)
					cursoff += (vm.height*256);
				if(vm.width != 1280)
					cursoff += 256;

				// A mode is dropped when that total exceeds GXmFBSize. The copied list keeps the
				// enumeration stable while the original shrinks.
				if(cursoff > GXmFBSize) {

					System.err.println("MedixGXmFrameBuffer: removing mode: " + vm.width + "x" + vm.height + "x" + vm.depth
								+ " due to insufficient fb memory");

					v.removeElement(vm);

				}
			}
		
			// The array keeps the list order, which init's first-match search and its index-1
			// fallback both depend on.
			videoModes = new VideoMode[v.size()];
			v.copyInto(videoModes);
			
			Cprintline("MediaGXmFrameBuffer: videoMode list complete");
	
	}

        /**
         * Returns a fresh VideoMode from the first table row matching all four values, or null
         * when none does.
         */
        private VideoMode gxmModeFromParams(int width,int height,int depth,int vf) {

		for (int i=0; i < gxmVideoParams.length; i++) {

			if ((gxmVideoParams[i].xres == width) 
				&& (gxmVideoParams[i].yres == height) 
				&& (gxmVideoParams[i].bpp == depth) 
				&& (gxmVideoParams[i].hz == vf)) {
					
				// Arguments passed: width, height, depth, bytes per pixel (bpp >> 3, so 1 or 2), a
				// pitch of 2048 when a line exceeds 1024 bytes, else 1024, then depth again and
				// refresh. 800x16 gives 1600 bytes, so the pitch is 2048.
				return new VideoMode(gxmVideoParams[i].xres,
		      		  gxmVideoParams[i].yres,
		      		  gxmVideoParams[i].bpp,
		      		  gxmVideoParams[i].bpp>>3,
		      		  (gxmVideoParams[i].xres*(gxmVideoParams[i].bpp>>3) >
			      	 1024) ?
					2048 : 1024,
		      		  gxmVideoParams[i].bpp,
		      		  gxmVideoParams[i].hz);
			}
		}
		return null;
	}

	/**
	 * Saves the current DC_UNLOCK value for lockMediaGXm and then writes the unlock key. Calls
	 * must be paired, since a second unlock before a lock would save the key itself as the value
	 * to restore.
	 */
	private void unLockMediaGXm() {
		unlockGXm = GXmRegs.getInt(DC_UNLOCK);
		GXmRegs.setInt(DC_UNLOCK,DC_UNLOCK_VALUE);
	}

	/**
	 * Restores whatever value unLockMediaGXm saved.
	 */
	private void lockMediaGXm() {
		GXmRegs.setInt(DC_UNLOCK,unlockGXm);
	}

	/**
	 * Reprograms the controller and companion for a mode found in gxmVideoParams by exact width,
	 * height, depth and refresh. Display, syncs and timing are turned off first, the dot clock is
	 * reset and set, the timing registers are loaded, and output is re-enabled. Then the AWT frame
	 * buffer and native draw ops are pointed at the new layout.
	 */
	private void gxmSetMode(VideoMode requestedMode) {
	
		GXmVideoParams newParams = null;
		int width = requestedMode.width;
		int height = requestedMode.height;
		int bpp = requestedMode.depth;
		int hz = requestedMode.verticalFreq;
	
		// The first row with matching values wins; the requested mode must match a row exactly,
		// including refresh.
		for (int i=0; i < gxmVideoParams.length; i++) {

			if ((gxmVideoParams[i].xres == width) 
				&& (gxmVideoParams[i].yres == height) 
				&& (gxmVideoParams[i].bpp == bpp) 
				&& (gxmVideoParams[i].hz == hz)) {
					
				newParams = gxmVideoParams[i];
				break;
			}
		}
		
		Cprintline("MediaGXmFrameBuffer::gxmSetMode, setting mode "+newParams.xres+"x"+newParams.yres +"x"+newParams.bpp+"@"+newParams.hz+"Hz");
	
 
		int saveval1, saveval2, saveval3;
		int dc_timing;
		int dc_general;
		int dc_output;

		// Load video parmeter registers

		newParams.curs_offset = GXmFBSize - 256;
		
		// The line above overwrites curs_offset in the shared table row, placing the cursor in the
		// last 256 bytes of video memory before the offset is programmed below. From here until
		// lockMediaGXm the controller registers are writable.
		unLockMediaGXm();

		// Read out the current configuration registers.

		saveval1 = GXmRegs.getInt(DC_GENERAL_CFG);
		// The saved general and timing values are the base for the masked writes below.
		saveval2 = GXmRegs.getInt(DC_TIMING_CFG);
		saveval3 = GXmRegs.getInt(DC_OUTPUT_CFG);

		// The display, sync and DAC blank enables are cleared in the saved value; the same
		// variable later receives the new polarities and the enable bits again.
		int cx5520Save = CX5520Regs.getInt(CX5520_DISPLAY_CONFIG);

		// clear display, syncs and DAC blank enable
		cx5520Save &= ~(CX5520_DCFG_DIS_EN | CX5520_DCFG_HSYNC_EN | CX5520_DCFG_VSYNC_EN
				| CX5520_DCFG_DAC_BL_EN);

		// Blanking the output before touching the timing generator keeps the monitor from seeing a
		// partly programmed mode.
		CX5520Regs.setInt(CX5520_DISPLAY_CONFIG, cx5520Save);
		
		// clear TGEN and blank timing
		int dc_temp = saveval2 & ~(DC_TCFG_BLKE);
		
		// Blank enable is cleared first, then the timing generator, in two separate writes; the
		// 500 microsecond wait after them lets the generator stop before clocks change.
		GXmRegs.setInt(DC_TIMING_CFG,dc_temp);
		GXmRegs.setInt(DC_TIMING_CFG,dc_temp & ~DC_TCFG_TGEN);
		busywait(500);

		// clear DFLE, CMPE, DECE

		int gtemp = saveval1 & ~(DC_GCFG_DFLE | DC_GCFG_CMPE
							| DC_GCFG_DECE);
		// Compression, decompression and the DFLE bit are turned off before clock select is
		// changed. Compression and decompression are the only two turned back on at the end.
		GXmRegs.setInt(DC_GENERAL_CFG,gtemp);
	
		// clear clock select bits

		gtemp &= ~(DC_GCFG_DDCK | DC_GCFG_DPCK | DC_GCFG_DFCK | DC_GCFG_DCLK_MASK);

		// All clock select bits are cleared before a new dot clock is chosen.
		GXmRegs.setInt(DC_GENERAL_CFG,gtemp);

		// Reset, then program the dot clock

		if (companionChip == CX5520)
		    CX5520Regs.setInt(CX5520_DOT_CLK_CONTROL, 1 << 30 | newParams.cx5520_clock);
		else if (companionChip == CX5530)
		    CX5520Regs.setInt(CX5530_DOT_CLK_CONFIG, 1 << 31 | newParams.cx5530_clock);
		
		// The write above set bit 30 (CX5520) or bit 31 (CX5530) together with the row's clock
		// value; this second write clears that bit and leaves only the clock value.
		if (companionChip == CX5520)
		    CX5520Regs.setInt(CX5520_DOT_CLK_CONTROL, newParams.cx5520_clock);
		else if (companionChip == CX5530)
		    CX5520Regs.setInt(CX5530_DOT_CLK_CONFIG, newParams.cx5530_clock);

		busywait(500);

		// Set Clk Src
		gtemp |= (newParams.gcfg & DC_GCFG_DCLK_MASK);
		// Only the DCLK bits of the row's gcfg are applied here; the whole gcfg is written later.
		GXmRegs.setInt(DC_GENERAL_CFG,gtemp);

		busywait(500);

		// Set the screen offsets

		GXmRegs.setInt(DC_FB_ST_OFFSET,newParams.fb_offset);
		GXmRegs.setInt(DC_CB_ST_OFFSET,newParams.cb_offset);

		// Set the cursor location

		GXmRegs.setInt(DC_CURS_ST_OFFSET,newParams.curs_offset);

		// Set the panel size and line delta

		GXmRegs.setInt(DC_LINE_DELTA,newParams.line_delta);
                // Buffer size comes after the line delta; both come straight from the table row.
                GXmRegs.setInt(DC_BUF_SIZE,newParams.buffer_size);
  
		// Set H & V timings

		GXmRegs.setInt(DC_H_TIMING_1,newParams.htiming1);
		GXmRegs.setInt(DC_H_TIMING_2,newParams.htiming2);
		GXmRegs.setInt(DC_H_TIMING_3,newParams.htiming3);
		GXmRegs.setInt(DC_FP_H_TIMING,newParams.fp_htiming);
	
		GXmRegs.setInt(DC_V_TIMING_1,newParams.vtiming1);
		GXmRegs.setInt(DC_V_TIMING_2,newParams.vtiming2);
		GXmRegs.setInt(DC_V_TIMING_3,newParams.vtiming3);
		GXmRegs.setInt(DC_FP_V_TIMING,newParams.fp_vtiming);
	
		// The table row supplies complete general, timing and output values, replacing the saved
		// ones.
		dc_general = newParams.gcfg;
		dc_timing = newParams.tcfg;
		dc_output = newParams.ocfg;

	    	// Sync polarity moves from the timing value to the companion register. Each polarity
	    	// bit set in tcfg sets the matching CRT or panel bit in cx5520Save, and all four are
	    	// cleared from the value written to DC_TIMING_CFG.
	    	cx5520Save &= ~(CX5520_DCFG_CRT_HSYNC_POL | CX5520_DCFG_CRT_VSYNC_POL
				 | CX5520_DCFG_FP_HSYNC_POL | CX5520_DCFG_FP_VSYNC_POL);

	    	dc_temp = dc_timing & ~DC_TCFG_CHSP;
	    	dc_temp &= ~DC_TCFG_CVSP;
	    	dc_temp &= ~DC_TCFG_FHSP;
	    	dc_temp &= ~DC_TCFG_FVSP;

	    	if ((dc_timing & DC_TCFG_CHSP) != 0)
				cx5520Save |= CX5520_DCFG_CRT_HSYNC_POL;
	    	if ((dc_timing & DC_TCFG_CVSP) != 0)
			cx5520Save |= CX5520_DCFG_CRT_VSYNC_POL;
	    	if ((dc_timing & DC_TCFG_FHSP) != 0)
			cx5520Save |= CX5520_DCFG_FP_HSYNC_POL;
	    	if ((dc_timing & DC_TCFG_FVSP) != 0)
			cx5520Save |= CX5520_DCFG_FP_VSYNC_POL;

		//	program registers	

		GXmRegs.setInt(DC_OUTPUT_CFG,dc_output);
		// Output, timing and general are written in that order after all timings are loaded.
		GXmRegs.setInt(DC_TIMING_CFG,dc_temp);
		GXmRegs.setInt(DC_GENERAL_CFG,dc_general);

		// The display comes back on with display, both syncs, DAC blank, DAC power and palette
		// bypass all set, together with the new polarities.
		CX5520Regs.setInt(CX5520_DISPLAY_CONFIG, cx5520Save |
			  CX5520_DCFG_DIS_EN | CX5520_DCFG_HSYNC_EN | CX5520_DCFG_VSYNC_EN
			  | CX5520_DCFG_DAC_BL_EN | CX5520_DCFG_DAC_PWDNX
			  | CX5520_DCFG_GV_PAL_BYP);

		// 1024x768x8 gives 1024 bytes per line, so no 0x200 and mctl stays 0. 1024x768x16 gives
		// 2048, so mctl is 0x300.
		int mctl = 0;

		// 0x200: lines wider than 1024 bytes, 0x100: more than 8 bpp
		if((newParams.xres * (newParams.bpp>>3)) > 1024)
			mctl |= 0x200;

		if(newParams.bpp > 8)
			mctl |= 0x100;


		// Set up the blit status register

  		GXmRegs.setInt(GP_BLIT_STATUS,mctl);
  		
		// zero 1024 entries through the MC_DR_ADD/MC_DR_ACC pair
  	
  		for (int i=0; i < 1024; i++) {
    		// Each of the 1024 indices is selected through MC_DR_ADD and then written with 0
    		// through MC_DR_ACC; the pair must stay in this order.
    		GXmRegs.setInt(MC_DR_ADD, i);
  			GXmRegs.setInt(MC_DR_ACC, 0);  			
  		}
  	
		// Reenable stuff

		gtemp = GXmRegs.getInt(DC_GENERAL_CFG);
		// Re-enables only compression and decompression, on top of whatever the general register
		// now holds.
		gtemp |= (DC_GCFG_CMPE | DC_GCFG_DECE);
		GXmRegs.setInt(DC_GENERAL_CFG,gtemp);
  
		// Relocked before the AWT and native calls, which do not write these registers through
		// this class.
		lockMediaGXm();
		
		// Reinitialize the framebuffer to 
		// the new resolution.
		sun.awt.aw.FrameBuffer.reinitialize(requestedMode.width, requestedMode.height,
			requestedMode.depth, requestedMode.verticalFreq, requestedMode.bytesPerPixel,
			requestedMode.scanlineLength, requestedMode.colorDepth, ((Memory) GXmFrameBufferMem).getMemBaseAddr().intValue());

		// The native draw ops receive the base addresses of all three windows, the cursor offset
		// just computed and the scratchpad size.
		nativeInterface.MediaGXmSetDrawOps (sun.awt.aw.FrameBuffer.fb, 
					requestedMode.depth, 
					((Memory) GXmRegs).getMemBaseAddr().intValue(), 
					((Memory) CX5520Regs).getMemBaseAddr().intValue(),
					((Memory) GXmFrameBufferMem).getMemBaseAddr().intValue(),
					newParams.curs_offset,
					GXmScratchpadSize);
	}

	/**
	 * Loads the 256 main palette entries from the colour arrays filled by the native interface,
	 * then sets the two cursor entries. The whole update sits between unlock and lock.
	 */
	private void gxmSetColorMap() {
		byte [] red = new byte[CMAP_SIZE];
			byte [] green = new byte[CMAP_SIZE];
			byte [] blue = new byte[CMAP_SIZE];
			nativeInterface.MediaGXmGetRGBArrays(red, green, blue);
		
		unLockMediaGXm();
	
		// Address 0 is written once before the loop; the 256 data writes then fill entries 0 to
		// 255 in order.
		GXmRegs.setInt(DC_PAL_ADDRESS,0);

		for (int i = 0; i < CMAP_SIZE; i++) {

			// Each 8-bit component is cut to 6 bits and packed as red << 12 | green << 6 | blue.
			// For red 255, green 128, blue 0: 63 << 12 | 32 << 6 | 0 = 0x3F800.
			GXmRegs.setInt(DC_PAL_DATA, ((((red[i] & 255) >> 2) << 12) |
				(((green[i] & 255) >> 2) << 6) |
				((blue[i] & 255) >> 2)));

		}

		GXmRegs.setInt(DC_PAL_ADDRESS,CMAP_SIZE); // Cursor 1 lut at offset 256
		GXmRegs.setInt(DC_PAL_DATA,0);

		GXmRegs.setInt(DC_PAL_ADDRESS,CMAP_SIZE + 1); // Cursor 2 lut at offset 257
		// 0x3ffff sets all 18 packed bits, the brightest colour, while entry 256 above gets 0.
		GXmRegs.setInt(DC_PAL_DATA,0x3ffff);

		lockMediaGXm();
	}

	/**
	 * Sleeps rather than spins; interruptions and bad arguments are only logged, so the wait may
	 * end early.
	 */
	private void busywait(int usec) {

		try {
			// The cast binds before the division, so 500 microseconds becomes 0 ms plus 500000 ns;
			// nanoseconds stay within the 0 to 999999 range because usec % 1000 is below 1000 for
			// non-negative input.
			Thread.sleep((long)usec/1000, (usec % 1000)*1000);
		}
		catch (IllegalArgumentException e) {
			System.err.println("MediaGXmFrameBuffer::busywait: bad arguments: " + e);
		}
		catch (InterruptedException e) {
			System.err.println("MediaGXmFrameBuffer::busywait: interrupted: " + e);
		}
	}

	/**
	 * Every debug line goes out at level 2000 under CondDebug.TESTING, prefixed with the class
	 * name.
	 */
	private static void Cprintline(String s) {

    CondDebug.println(2000, CondDebug.TESTING, "MediaGXmFrameBuffer::" + s);
	}

// GXmRegs

private final static int BC_XMAP_1 =            0x8004;

          
private final static int GP_BLIT_STATUS =       0x820c;
          
// Display Controller registers

private final static int DC_UNLOCK =            0x8300;
private final static int DC_GENERAL_CFG =       0x8304;
private final static int DC_TIMING_CFG =        0x8308;
private final static int DC_OUTPUT_CFG =        0x830c;
private final static int DC_FB_ST_OFFSET =      0x8310;
private final static int DC_CB_ST_OFFSET =      0x8314;
private final static int DC_CURS_ST_OFFSET =    0x8318;
private final static int DC_ICON_ST_OFFSET =    0x831c;
private final static int DC_VID_ST_OFFSET =     0x8320;
private final static int DC_LINE_DELTA =        0x8324;
private final static int DC_BUF_SIZE = 		0x8328;
private final static int DC_H_TIMING_1 =        0x8330;
private final static int DC_H_TIMING_2 =        0x8334;
private final static int DC_H_TIMING_3 =        0x8338;
private final static int DC_FP_H_TIMING =       0x833c;
private final static int DC_V_TIMING_1 =        0x8340;
private final static int DC_V_TIMING_2 =        0x8344;
private final static int DC_V_TIMING_3 =        0x8348;
private final static int DC_FP_V_TIMING =       0x834c;
private final static int DC_PAL_ADDRESS =       0x8370;
private final static int DC_PAL_DATA =          0x8374;

/**
 * Written to DC_UNLOCK by unLockMediaGXm to allow controller register writes.
 */
private final static int DC_UNLOCK_VALUE =      0x4758;

/**
 * The memory controller registers read for sizing and written in gxmSetMode's 1024-entry loop.
 */
private final static int MC_BANK_CFG = 0x8408;
private final static int MC_GBASE_ADD = 0x8414;
private final static int MC_DR_ADD = 0x8418;
private final static int MC_DR_ACC = 0x841c;

private final static int DC_GCFG_DFLE   = 0x1;
private final static int DC_GCFG_CMPE   = 0x10;
private final static int DC_GCFG_DECE   = 0x20;

/**
 * Bit 31 makes DC_GCFG_DDCK negative as an int; it is only used inside masks, so the sign has no
 * effect.
 */
private final static int DC_GCFG_DDCK =         0x1<<31;
private final static int DC_GCFG_DPCK =         0x1<<30;
private final static int DC_GCFG_DFCK =         0x1<<29;

/**
 * The clock-source field of DC_GENERAL_CFG; gxmSetMode clears it and then copies it from the row's
 * gcfg.
 */
private final static int DC_GCFG_DCLK_MASK =    0xc0;

/**
 * Bits of DC_TIMING_CFG; the four sync polarity bits are moved to the companion register rather
 * than written to the controller.
 */
private final static int DC_TCFG_BLKE =         0x00000008;
private final static int DC_TCFG_TGEN =         0x00000020;
private final static int DC_TCFG_CHSP =         0x00000100;
private final static int DC_TCFG_CVSP =         0x00000200;
private final static int DC_TCFG_FHSP =         0x00000400;
private final static int DC_TCFG_FVSP =         0x00000800;

// CX5520 Registers
private final static int CX5520_DISPLAY_CONFIG = 0x4;
private final static int CX5520_DOT_CLK_CONTROL = 0xe14;
/**
 * Polarity bits in the companion display config register, set by gxmSetMode from the timing
 * configuration.
 */
private final static int CX5520_DCFG_CRT_HSYNC_POL = 0x100;
private final static int CX5520_DCFG_CRT_VSYNC_POL = 0x200;
private final static int CX5520_DCFG_FP_HSYNC_POL = 0x400;
private final static int CX5520_DCFG_FP_VSYNC_POL = 0x800;

private final static int CX5520_DCFG_DIS_EN = 0x1;
private final static int CX5520_DCFG_HSYNC_EN = 0x2;
private final static int CX5520_DCFG_VSYNC_EN = 0x4;
private final static int CX5520_DCFG_DAC_BL_EN = 0x8;
private final static int CX5520_DCFG_DAC_PWDNX = 0x20;
private final static int CX5520_DCFG_GV_PAL_BYP = 0x200000;
/**
 * DDC line bits in the same display config register: clock at bit 22, data at 23, data output
 * enable at 24, and data input read at 31.
 */
private final static int CX5520_DCFG_DDC_SCL = (0x1<<22);
private final static int CX5520_DCFG_DDC_SDA = (0x1<<23);
private final static int CX5520_DCFG_DDC_OE = (0x1<<24);
private final static int CX5520_DCFG_DDC_IN = (0x1<<31);

// CX5530 Registers
private final static int CX5530_DOT_CLK_CONFIG = 0x24;

/**
 * One row per supported mode. The first four values are the lookup key, and the rest are copied
 * into controller and companion registers by gxmSetMode. curs_offset is overwritten by gxmSetMode
 * before use.
 */
private static class GXmVideoParams {
	GXmVideoParams(int xres, int yres, int bpp, int hz, int gcfg,
		int tcfg,int ocfg, int fb_offset, int cb_offset, int curs_offset,
		int line_delta, int buffer_size, int htiming1,int htiming2,
		int htiming3, int fp_htiming, int vtiming1, int vtiming2, 
		int vtiming3,int fp_vtiming, int ics5342_m, int ics5342_n,
	    int cx5520_clock, int cx5530_clock){

	this.xres = xres;
	this.yres = yres;
	this.bpp = bpp;
	this.hz = hz;
	this.gcfg = gcfg;
	this.tcfg = tcfg;
	this.ocfg = ocfg;
	this.fb_offset = fb_offset;
	this.cb_offset = cb_offset;
	this.curs_offset = curs_offset;
	this.line_delta = line_delta;
	this.buffer_size = buffer_size;
	this.htiming1 = htiming1;
	this.htiming2 = htiming2;
	this.htiming3 = htiming3;
	this.fp_htiming = fp_htiming;
	this.vtiming1 = vtiming1;
	this.vtiming2 = vtiming2;
	this.vtiming3 = vtiming3;
	this.fp_vtiming = fp_vtiming;
	this.ics5342_m = ics5342_m;
	this.ics5342_n = ics5342_n;
	this.cx5520_clock = cx5520_clock;
	this.cx5530_clock = cx5530_clock;

	}

	int xres;
	int yres;
	int bpp;
	int hz;
	int gcfg;
	int tcfg;
	int ocfg;
	int fb_offset;
	int cb_offset;
	int curs_offset;
	int buffer_size;
	int line_delta;
	int htiming1;
	int htiming2;
	int htiming3;
	int fp_htiming;
	int vtiming1;
	int vtiming2;
	int vtiming3;
	int fp_vtiming;
	int ics5342_m;
	int ics5342_n;
	int cx5520_clock;
	int cx5530_clock;
	}

/**
 * Both lookups stop at the first matching row, so for any key the earlier row governs. Each row
 * carries width, height, bits per pixel and refresh first, then register values in constructor
 * order.
 */
private static GXmVideoParams[] gxmVideoParams = {

	// depth 8 640x480 @ 60Hz
new GXmVideoParams(640,480,8,60,25921,111,12293,0,640,2096896,1048832,33360,
		52363903,51839623,48693903,48693903,
		34341343,33817063,32178665,32178665,
		125,71,
		923110143,587761665),
	// depth 8 640x480 @ 72Hz
new GXmVideoParams(640,480,8,72,25921,111,12293,0,640,2096896,1048832,33360,
		54461055,53936775,46072471,46072471,
		34013663,33489383,32178664,32178664,
		0,0,
		658787839,602687489),
	// depth 8 640x480 @ 75Hz
new GXmVideoParams(640,480,8,75,25921,111,12293,0,640,2096896,1048832,33360,
		54985343,54985343,47121039,47121039,
		32702943,32702943,31654368,31654368,
		0,0,
		658787839,602687489),
	// depth 16 640x480 @ 60Hz
new GXmVideoParams(640,480,16,60,25921,111,12292,0,1280,2096896,2097664,33440,
		52363903,51839623,48693903,48693903,
		34341343,33817063,32178665,32178665,
		125,71,
		923110143,587761665),
	// depth 16 640x480 @ 72Hz
new GXmVideoParams(640,480,16,72,25921,111,12292,0,1280,2096896,2097664,33440,
		54461055,53936775,46072471,46072471,
		34013663,33489383,32178664,32178664,
		0,0,
		658787839,602687489),
	// depth 16 640x480 @ 75Hz
new GXmVideoParams(640,480,16,75,25921,111,12292,0,1280,2096896,2097664,33440,
		52363903,51839623,48693903,48693903,
		34341343,33817063,32178665,32178665,
		125,71,
		658787839,602687489),
	// depth 8 800x600 @ 60Hz
new GXmVideoParams(800,600,8,60,25921,111,12293,0,800,2096896,1048832,27236,
		69141279,68616999,63898439,63898439,
		41091671,41091671,39584344,39584344,
		121,41,
		656088575,936957954),
	// depth 8 800x600 @ 72Hz
new GXmVideoParams(800,600,8,72,25921,111,12293,0,800,2096896,1048832,27236,
		68092703,68092703,63898455,63898455,
		43582039,43582039,42074748,42074748,
		0,0,
		654871551,654870529),
	// depth 8 800x600 @ 75Hz
new GXmVideoParams(800,600,8,75,25921,111,12293,0,800,2096896,1048832,27236,
		69141279,69141279,58655535,58655535,
		40895063,40895063,39518808,39518808,
		0,0,
		665611775,665610243),
	// depth 16 800x600 @ 60Hz
new GXmVideoParams(800,600,16,60,25921,111,12292,0,1600,2096896,2097664,33480,
		69141279,68616999,63898439,63898439,
		41091671,41091671,39584344,39584344,
		121,41,
		656088575,936957954),
	// depth 16 800x600 @ 72Hz
new GXmVideoParams(800,600,16,72,25921,111,12292,0,1600,2096896,2097664,33480,
		68092703,68092703,63898455,63898455,
		43582039,43582039,42074748,42074748,
		0,0,
		654871551,654870529),
	// depth 16 800x600 @ 75Hz
new GXmVideoParams(800,600,16,75,25921,111,12292,0,1600,2096896,2097664,33480,
		69141279,69141279,58655535,58655535,
		41091671,41091671,39584344,39584344,
		121,41,
		665611775,665610243),
	// depth 8 1024x768 @ 60Hz
new GXmVideoParams(1024,768,8,60,25985,111,12293,0,786432,2096896,278784,33408,
		88015871,88015871,77530135,77530135,
		52757247,52757247,50856706,50856706,
		0,0,
		660102527,932255745),
	// depth 8 1024x768 @ 70Hz
new GXmVideoParams(1024,768,8,70,25985,111,12293,0,786432,2096896,278784,33408,
		86967295,86967295,77530135,77530135,
		52757247,52757247,50856706,50856706,
		0,0,
		654870015,937568257),
	// depth 8 1024x768 @ 75Hz
new GXmVideoParams(1024,768,8,75,25985,111,12293,0,786432,2096896,278784,33408,
		85918719,85918719,74384399,74384399,
		52364031,52364031,50529024,50529024,
		121,41,
		663837695,663836673),
	// depth 16 1024x768 @ 60Hz
new GXmVideoParams(1024,768,16,60,25985,111,12292,0,1572864,2096896,279040,532736,
		88015871,88015871,77530135,77530135,
		52757247,52757247,50856706,50856706,
		0,0,
		660102527,932255745),
	// depth 16 1024x768 @ 70Hz
new GXmVideoParams(1024,768,16,70,25985,111,12292,0,1572864,2096896,279040,532736,
		86967295,86967295,77530135,77530135,
		52757247,52757247,50856706,50856706,
		0,0,
		654870015,937568257),
	// depth 16 1024x768 @ 75Hz
new GXmVideoParams(1024,768,16,75,25985,111,12292,0,1572864,2096896,2097664,256,
		85918719,85918719,74384399,74384399,
		52364031,52364031,50529024,50529024,
		121,41,
		663837695,663836673),
	// depth 8 1280x1024 @ 60Hz
new GXmVideoParams(1280,1024,8,60,25985,111,12293,0,1280,2096896,2097664,160,
		111084799,110560519,96404799,96404799,
		69796863,69796863,67306496,67306496,
		0,0,
		655411967,655411205),
	// depth 8 1280x1024 @ 75Hz
new GXmVideoParams(1280,1024,8,75,25985,111,12293,0,1280,2096896,2097664,33440,
		110560511,110560511,94307599,94307599,
		69796863,69796863,67306496,67306496,
		0,0,
		803352063,657549315),
	// depth 8 1280x1024 @ 85Hz
new GXmVideoParams(1280,1024,8,85,34689,111,12293,0,1280,2096896,2097664,33440,
		113181951,113181951,98501951,88016351,
		70190079,70190079,67306496,67306496,
		0,0,
		791323647,798054401)
};


private static int[] _cmap_red = {
       0,  15,  31,  47,  63,  79,  95, 111, 127, 143, 159, 175, 191, 207, 223, 239,
     255, 255, 255, 255, 255, 221, 204, 204, 153, 153, 153, 153, 102,  51,  51,  51,
      51,  51,   0,   0,   0, 255, 255, 255, 240, 240, 240, 240,   0,   0,   0,   0,
       0,   0,   0,   0, 127, 127, 127, 127, 127, 127, 127, 127, 255, 255, 255, 255,
     255, 255, 255,   0,  48,  32, 175, 191,  63, 207,   7, 247, 199, 255, 119, 151,
     191, 199,   7, 199,   7, 175,   7, 255, 127, 215, 255, 215,  95,  63, 159, 199,
     151, 127, 175,   7, 183, 255, 199, 255, 191,   7,  87,  87, 167, 199, 119, 207,
     215, 159, 215, 159, 255, 207,  87, 135, 239, 183, 231,   7, 111, 207, 255,   7,
     223, 167, 215, 135, 151, 135, 159, 167, 151, 167, 151, 223, 247,  87, 223, 135,
     167, 103, 143, 215, 223, 231, 239, 143,   7, 119, 215, 223, 119,   7, 119,  63,
     183, 207, 255, 183, 151, 199,  87, 127,   7,   7, 255, 191, 255,  47, 111, 247,
     127, 199, 119, 183, 231, 223, 183, 151,  71, 231, 239, 159, 167, 207, 119,  71,
     127, 135, 111,   7,   7, 255, 255, 151, 183,  23, 239, 119, 223, 167, 223,  87,
     199, 183, 159, 215,  63, 183, 255, 183, 127, 183, 111, 255, 199, 175, 111, 231,
     183,   7,  79,   7,  47, 183,  55, 255, 239,   7, 167, 215, 231, 247, 223, 151,
     191, 175,  79, 255, 119, 183, 223, 183, 223,  31, 223, 223,  95, 151, 103, 255
};

private static int[] _cmap_green = {
       0,  15,  31,  47,  63,  79,  95, 111, 127, 143, 159, 175, 191, 207, 223, 239,
     255, 255, 204, 102, 102,   0, 204, 153, 255, 153, 102,   0, 102, 255, 153, 102,
      51,   0, 187, 153,   0, 255, 240, 240, 255, 255, 240, 240,   0,   0, 127, 127,
     127, 255, 255, 255,   0,   0,   0, 127, 127, 255, 255, 255,   0,   0,   0, 127,
     127, 127, 255,   0,  32,  96,  87, 199, 207,  79, 183, 175,   7, 167,  87, 175,
     223, 143,  87,   7, 143, 119, 215, 215, 247, 119, 167, 135,   7,  95,  79,  31,
       7, 215, 127, 175,   7, 167, 239,   7, 167, 223, 159, 111, 119, 183,  55, 103,
      95,  39, 167, 151, 119, 255,  63, 191,   7,  31, 223, 183,   7,  79, 207, 223,
     191, 183, 111,  79, 103, 183, 215,   7, 135,  95, 151,   7, 199, 159, 151, 111,
     223, 159, 183, 167, 135, 215,  71,  71,  63, 231, 103,  39, 135,   7, 111,  79,
     135, 239, 143, 199,  39, 159,  87,  87, 127, 151, 151,   7, 231, 135,  31,  95,
     191, 127, 151,  95, 167,  15, 223, 223, 119, 103, 135,  87, 167, 111, 159,  23,
     199,  79, 103, 239,  95, 207, 151,  87,  71, 175, 111,  63, 223, 159, 135,   7,
     175, 119, 135, 175, 175, 103,  87,  95,   7,  87, 135, 183, 135, 239,  63,  79,
     255, 199, 135, 215,  95,  63, 103, 159, 143, 231, 199, 199, 175,  15, 199,  31,
     143,   7, 223,   7, 199, 151, 175,  63, 191,  79, 239,   7, 119, 127,  87, 255
};

private static int[] _cmap_blue = {
       0,  15,  31,  47,  63,  79,  95, 111, 127, 143, 159, 175, 191, 207, 223, 239,
     204,   0, 153, 204,  51,   0, 255, 102, 255, 255, 153, 102, 204, 153, 102, 102,
     102, 153,   0, 255, 221, 240, 255, 240, 255, 240, 255, 240, 127, 255,   0, 127,
     255,   0, 127, 255,   0, 127, 255,   0, 255,   0, 127, 255,   0, 127, 255,   0,
     127, 255, 127, 192, 128, 192,   7,   7, 151, 135, 215,   7, 199, 183,  23,  95,
     151, 207,   7,  79, 183, 103, 207,   7, 199,  55, 231, 159,  23, 143,  79, 255,
     175,  95,   7, 159, 151, 127,  63, 167,  15, 255,  39,  63, 215, 143,  63, 175,
     103,   7, 255, 111, 167, 159,   7, 255, 207, 103, 119, 103,  87,  39, 247,   7,
      95, 215, 255, 119,  23, 143, 183, 215, 183, 119,   7, 167, 191, 223,  55,  79,
     239, 175,   7, 199, 127, 183,  87,   7,   7, 151, 215, 119,  95,  95, 175, 111,
     167, 199, 199, 111,  63, 151,  47,  79,  95, 135,  79,   7, 167, 215, 159, 135,
     191,  87,  79, 183, 143, 231, 103,   7, 151, 167, 223, 191, 231, 127, 127,   7,
     119, 151, 135, 215,  71, 111, 151, 239,  79, 127,  87,  15,   7, 191, 191,  63,
     103, 135,  71, 231, 255,  79, 231, 103, 199, 151, 159, 215, 231, 223, 103,   7,
     191, 175,  71, 127, 231, 127,   7, 255, 103, 119, 143, 135, 111,  71,   7, 127,
     119,  71, 183, 191, 231,  63, 175,  39, 223, 167, 167,  87,  23, 111, 167, 255
};

	// DDC handler for the CX5520 companion chip

	private static class CX5520DDC2B extends VESAstdDDC2B {

	/**
	 * The owning frame buffer supplies the sleep; cx5520 is the companion register window whose
	 * display config register carries the DDC lines.
	 */
	private MediaGXmFrameBuffer frameBuffer;
	private AccessibleMemory cx5520;

	/**
	 * The default delay is 10 microseconds through the frame buffer's sleep.
	 */
	protected void delay() {
		frameBuffer.busywait(10);
	}
	protected void delay(int usec){
		frameBuffer.busywait(usec);
	}
	
	/**
	 * Drives the lines in this order: clock low, data low, clock high, data high, each with a
	 * read-modify-write that keeps the other bits of the register.
	 */
	protected void startXfer() {
		int value;
		value = cx5520.getInt(CX5520_DISPLAY_CONFIG) & ~CX5520_DCFG_DDC_SCL ;
	
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		value &= ~CX5520_DCFG_DDC_SDA;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		value |= CX5520_DCFG_DDC_SCL;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		value |= CX5520_DCFG_DDC_SDA;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		}
        	
	/**
	 * Drives the lines in this order: clock low, data high, clock high, data low, leaving data low
	 * at the end.
	 */
	protected void endXfer() {
		int value;
		value = cx5520.getInt(CX5520_DISPLAY_CONFIG) & (~CX5520_DCFG_DDC_SCL);
	
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		value |= CX5520_DCFG_DDC_SDA;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		value |= CX5520_DCFG_DDC_SCL;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		value &= ~CX5520_DCFG_DDC_SDA ;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
	}
    
	/**
	 * Sets only the clock bit, leaving data and output enable as they were.
	 */
	protected void DDCclockHi() {
		int value;

		value = cx5520.getInt(CX5520_DISPLAY_CONFIG ) | CX5520_DCFG_DDC_SCL;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		}

	protected void DDCclockLo() {
		int value;

		value = cx5520.getInt(CX5520_DISPLAY_CONFIG) & (~CX5520_DCFG_DDC_SCL);
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		}

	/**
	 * Sets the data bit and also turns on data output enable, so the line is driven.
	 */
	protected void DDCdataHi() {
		int value;

		value = cx5520.getInt(CX5520_DISPLAY_CONFIG)
		  | CX5520_DCFG_DDC_SDA | CX5520_DCFG_DDC_OE;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		}
	/**
	 * Precedence groups the expression as (value with data cleared) | output enable, so the line
	 * is driven low.
	 */
	protected void DDCdataLo() {
		int value;

		value = cx5520.getInt(CX5520_DISPLAY_CONFIG)
		  & ~CX5520_DCFG_DDC_SDA | CX5520_DCFG_DDC_OE;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		}

	protected int DDCsenseData() {
		// release the data line, then sample it
		int value;

		value = cx5520.getInt(CX5520_DISPLAY_CONFIG) & ~CX5520_DCFG_DDC_OE;
		cx5520.setInt(CX5520_DISPLAY_CONFIG, value);
		delay(10);
		// Bit 31 is the sign bit; the unsigned shift makes the result 0 or 1 instead of -1.
		return (cx5520.getInt(CX5520_DISPLAY_CONFIG) & CX5520_DCFG_DDC_IN)  >>> 31;
		}

	/**
	 * Returns the clock bit's own state as 0 or 1 by shifting bit 22 down.
	 */
	protected int DDCsenseClock() {
		return (cx5520.getInt(CX5520_DISPLAY_CONFIG) & CX5520_DCFG_DDC_SCL) >>> 22;
	}

        /**
         * Built by the frame buffer constructor with itself and its companion register window,
         * before any mode has been set.
         */
        public CX5520DDC2B(MediaGXmFrameBuffer fi,AccessibleMemory regs) {
	 	frameBuffer = fi;
		cx5520 = regs;
	}
	}
	
}
