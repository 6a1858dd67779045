package sun.javaos.I8042;

/**
 * Register level constants of the I8042.
 */
interface I8042Reg {
	/**
	 * Base port address of the I8042.
	 */
	static final int REG_BASE = 0x60;

	/**
	 * STATUS_REG is 0x60 + 0x04 = 0x64, and DATA_REG is 0x60 + 0x00 = 0x60.
	 */
	static final int DATA_REG_OFFSET = 0x00;
	static final int STATUS_REG_OFFSET = 0x04;
		
    /**
     * Status - Read from REG_BASE + STATUS_REG_OFFSET
     * Command - Write to REG_BASE + STATUS_REG_OFFSET
     */
    static final int STATUS_REG = I8042Reg.REG_BASE +
		I8042Reg.STATUS_REG_OFFSET;

    /**
     * Data - Read from REG_BASE + DATA_REG_OFFSET
     * Data - Write to REG_BASE + DATA_REG_OFFSET
     */
    static final int DATA_REG = I8042Reg.REG_BASE +
		I8042Reg.DATA_REG_OFFSET;

    /**
     * Bit masks tested against the byte read from STATUS_REG.
     */
    static final int OUTPUT_BUFFER_FULL = 0x1;
    static final int INPUT_BUFFER_FULL = 0x2;
    static final int SYSTEM_STATUS_FLAG = 0x4;
    static final int COMMAND_BIT = 0x8;
    static final int KEYBOARD_INHIBIT = 0x10;
    static final int MOUSE_BUFFER_FULL = 0x20;
    static final int GENERAL_TIMEOUT = 0x40;
    static final int PARITY_ERROR = 0x80;

    // I8042 Commands
    static final int RAM_READ = 0x0;         // Read command byte directly
    static final int RAM_WRITE = 0x40;       // Write command byte directly.
    static final int DISABLE_AUX = 0xA7;
    static final int ENABLE_AUX = 0xA8;
    static final int TEST_AUX = 0xA9;
    static final int SELF_TEST = 0xAA;
    static final int TEST_KBD = 0xAB;

    static final int DISABLE_KBD = 0xAD;
    static final int ENABLE_KBD = 0xAE;
    static final int AUX_DATA = 0xD4;
    static final int CPU_RESET = 0xFE;

    // Commands written to DATA_REG (0x60) - handled by keyboard device.
    static final int ECHO = 0xEE;		      // echo
    static final int SET = 0xF0;
    static final int ENABLE = 0xF4;
    static final int SET_DEFAULT = 0xf6;
    static final int DEFAULT_DISABLE = 0xf5;
    static final int ALL_MAKE_BREAK = 0xf8;

    // Commands returned from DATA_REG (0x60)
    static final int ACK = 0xfa;
    /**
     * RESEND has the same value as CPU_RESET. RESEND is read from DATA_REG, while CPU_RESET is
     * written to STATUS_REG.
     */
    static final int RESEND = 0xfe;
    static final int RESET = 0xff;

    // Self test results
    static final int BAT = 0xAA;      // Self test passed
    static final int BAT2 = 0x00;      // Self test passed

    /**
     * General keyboard functions.
     */
    static final int READ_KBD_ID = 0xF2;
    /**
     * Compared against kbdtype in PCKeyboard.supplyInput. Only KBDTYPE_122 selects its own table,
     * and any other value uses the 101/102-key table.
     */
    static final int KBDTYPE_84_85  = 0x84AB;
    static final int KBDTYPE_101_102 = 0x83AB;
    static final int KBDTYPE_122 = 0x86AB;

    // Keyboard Controller Command Byte bit settings
	static final int	KCCB_CONVERT_SCAN_CODES	= 0x40;
    static final int KCCB_AUX_DISABLED = 0x20;
    static final int KCCB_KBD_DISABLED = 0x10;
    static final int KCCB_AUX_INTR_ENABLED = 0x2;
    static final int KCCB_KBD_INTR_ENABLED = 0x1;
    
    /**
     * The keyboard controller command byte is located in RAM address 0x20.
     * This is implementation dependant.
     */
    static final int KCCB_ADDR = 0x20;

    /**
     * The names I8042 uses: C_ for a controller command, S_ for a status bit.
     */
    static final int DEBUG_FLAG = 2000;        // CondDebug facility of drivers and services
    static final int S_OBF = OUTPUT_BUFFER_FULL;
    static final int S_IBF = INPUT_BUFFER_FULL;
    static final int C_READ_KCCB = RAM_READ | KCCB_ADDR;
    static final int C_WRITE_KCCB = RAM_WRITE | KCCB_ADDR;
    static final int C_MOUSE_DISABLE = DISABLE_AUX;
    static final int C_MOUSE_ENABLE = ENABLE_AUX;
    static final int C_SELF_TEST_MOUSE = TEST_AUX;
    static final int C_SELF_TEST = SELF_TEST;
    static final int C_SELF_TEST_KBD = TEST_KBD;
    static final int C_KEYBOARD_DISABLE = DISABLE_KBD;
    static final int C_KEYBOARD_ENABLE = ENABLE_KBD;
    static final int C_SEND_TO_MOUSE = AUX_DATA;
    static final int C_RESET = CPU_RESET;
    static final int SC_NUMBER = 3;            // the scan set of PCKeyboard's tables
}
