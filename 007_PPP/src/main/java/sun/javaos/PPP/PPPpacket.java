package sun.javaos.PPP;

import javaos.javax.system.jdi.GenericPacket;
import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;

/**
 * This is the implementation of the Generic Packet for the PPP stack.
 * The data is kept directly in this packet's own buffer.
 * 
 * @see javaos.javax.system.jdi.GenericPacket
 */

class PPPpacket extends Packet {

    private static final int NUM_PACKETS = 16;
    private static final int PACKET_DLEN = 1500;
    private static final int PACKET_HLEN = 36;
    static PPPpacket freelist;
	
	    static {
		    for (int i = 0; i < NUM_PACKETS; i++) {
			    PPPpacket p = new PPPpacket(PACKET_DLEN, PACKET_HLEN);
			    p.next = freelist;
			    freelist = p;
		    }
    }
	    
    /**
     *  The buffer to hold the data.
     */
    byte buf[];
    /**
     * The total number of bytes in the buffer. This could be 
     * different from the length as the the packet gets reused.
     * As the packets get reused, we have to check whether we
     * have to create a bigger buf array.
     */
    private int buflen;

    /**
     * Takes a pooled packet when one is free; otherwise allocates a new one, which recycle later
     * adds to the pool, so the pool can grow past 16.
     */
    public static synchronized PPPpacket get(int ioffset, int ilength) {
	PPPpacket p;

	if ((p = freelist) != null){
	    freelist = (PPPpacket)p.next;
	    p.next = null;
	    // Buffers only grow, never shrink: buflen stays the capacity while length is the size in
	    // use, e.g. a pooled 1536-byte buffer serves get(36, 100) with length 136.
	    if((p.buflen) < (ioffset+ilength)) {
		p.buflen = (ioffset+ilength);
		p.buf = new byte[p.buflen];
	    }
	    p.length=ioffset+ilength;
	    p.hdr_offset=ioffset;
	} else {
	    // free list exhausted: allocate a fresh packet
	    p = new PPPpacket(ioffset, ilength);
	}
	// Re-arms the double-recycle check for this new use.
	p.recycled = false;
	return p;
    }

    private static synchronized void addFreeList(Packet p) {
	p.next = freelist;
	freelist = (PPPpacket)p;
    }

    /**
     * This method is to report some stats for the PPP Packet
     */
    public static void report() {
       	int count = 0;
       	PPPpacket tmp = freelist;
	while (tmp != null) {
	    count++;
	    tmp = (PPPpacket)tmp.next;
	}
	CondDebug.println(2039, 3, 
			  "PPPpacket: " + count + " packets in freelist.");
    }

    private boolean recycled = false;
    /**
     * This is to recycle the packet. This is done to make sure that 
     * we don't get aliases. If an already freed packed is dropped into 
     * the pool, then this method throws an error.
     */
    public void recycle() {
	// A second recycle without an intervening get throws, so one packet never sits on the free
	// list twice.
	if (recycled)
	    throw new java.lang.Error("PPPpacket already recycled!");
	else
	    recycled=true;
	addFreeList(this);
    }
	
    /**
     * Create  a PPPpacket of size iLength bytes, with ioffset bytes of
     * headers reserved
     *
     * @param ioffset	The number of bytes reserved for headers
     * @param ilength	The number of bytes to allocate for the packet
     *			data (not just headers)
     */
    private PPPpacket(int ioffset, int ilength) {
	super();
	this.length = ioffset+ilength;
	this.hdr_offset = ioffset;
	buflen = this.length;
	buf = new byte[this.length];
    }
    
    /**
     * Copy this packet. This is done by copying all the bytes into a new 
     * generic packet.
     */
    
    public Packet copy() {
	GenericPacket newp = GenericPacket.get(hdr_offset, dataLength());
	newp.putBytes(buf, 0, -(hdr_offset), length);
	newp.src_ip = src_ip;
	newp.src_port = src_port;
	newp.dst_ip = dst_ip;
	return (Packet)newp;
    }
    
    /**
     * Calculate the checksum for a range of data beginning offset bytes
     * bytes into the header.
     * @param offset	Offset beyond header
     * @param length	Length of data to include
     */
    public int cksum(int offset, int length) {
	// Returns the one's complement masked to 16 bits, e.g. a raw sum of 0x1234 gives 0xEDCB.
	return (~GenericPacket.cksum(buf, hdr_offset+offset, length) & 0xffff);
    }
	
    /*
     * Returns the 48-bit Ethernet MAC address stored at the given
     * offset in the packet.
     */
    public long getEthAddr(int offset)
    {
	CondDebug.println(2039, 3,
			  "PPPpacket: Somebody getting an Ethernet Address?");
	// All accessors take offsets relative to hdr_offset, so offset 0 is the first byte after the
	// reserved header space.
	offset += hdr_offset;
	// Big-endian: bytes 01 02 03 04 05 06 give 0x010203040506.
	return ((long)buf[offset] & 0xFF) << 40 |
	    ((long)buf[offset+1] & 0xFF) << 32 |
	    ((long)buf[offset+2] & 0xFF) << 24 |
	    ((long)buf[offset+3] & 0xFF) << 16 |
	    ((long)buf[offset+4] & 0xFF) << 8 | 
	    ((long)buf[offset+5] & 0xFF);
    }

    /**
     * Returns an integer represented by the next four bytes in
     * the packet.
     */
    public int getInt(int offset)
    {
	offset += hdr_offset;
	// The first byte is left unmasked so its sign becomes the int's sign; bytes FF FF FF FE give
	// -2.
	return buf[offset] << 24 | (buf[offset+1] & 0xFF) << 16 |
	    (buf[offset+2] & 0xFF) << 8 | (buf[offset+3] & 0xFF);
    }
	
    /**
     * Returns a short represented by the next two bytes in
     * the packet.
     */
    public int getShort(int offset)
    {
	offset += hdr_offset;
	// The result is unsigned, 0 to 65535; bytes FF FE give 65534, not -2.
	return (buf[offset] & 0xFF) << 8 | (buf[offset+1] & 0xFF);
    }
	
    /**
     * Returns a byte represented by the next byte in
     * the packet.
     */
    public int getByte(int offset)
    {
	offset += hdr_offset;
	return buf[offset] & 0xFF;
    }
	
    /**
     * Return an array of bytes from this packet
     *
     * @param offset	The number of bytes ahead of a virgin packet
     *			to start at
     * @param b		The array of bytes to fill with data
     * @param bOff	The offset in b to start filling with
     *			data
     * @param length	The number of bytes to copy into b
     */
    public void getBytes(int offset, byte b[], int bOff, int length)
    {
	System.arraycopy(buf, hdr_offset+offset, b, bOff, length);
    }
    
    /**
     * Put Ethernet Address into the packet.
     */
    public void putEthAddr(long e, int offset)
    {
	offset += hdr_offset;
	buf[offset] = (byte) (e >>> 40);
	buf[offset+1] = (byte) ((e >> 32) & (byte)0xff);
	buf[offset+2] = (byte) ((e >> 24) & (byte)0xff);
	buf[offset+3] = (byte) ((e >> 16) & (byte)0xff);
	buf[offset+4] = (byte) ((e >> 8) & (byte)0xff);
	buf[offset+5] = (byte) (e & (byte)0xff);
    }

    /**
     * Put the integer i, into the packet at byte offset.
     */
    public void putInt(int i, int offset)
    {
	offset += hdr_offset;
	// Most significant byte first, the order getInt reads back.
	buf[offset] = (byte) (i >>> 24);
	buf[offset+1] = (byte) ((i >> 16) & (byte)0xff);
	buf[offset+2] = (byte) ((i >> 8) & (byte)0xff);
	buf[offset+3] = (byte) (i & (byte)0xff);
    }
	
    /**
     * Put the short i, into the packet at byte offset.
     */
    public void putShort(int i, int offset)
    {
	offset += hdr_offset;
	buf[offset] = (byte) ((i >> 8) & (byte) 0xff);
	buf[offset+1] = (byte) (i & (byte) 0xff);
    }
	
    /**
     * Put the byte i, into the packet at byte offset.
     */
    public void putByte(int i, int offset)
    {
	buf[offset+hdr_offset] = (byte) (i & (byte) 0xff);
    }
	
    /**
     * Copy a byte array into this packet
     * @param indata    Buffer to copy from
     * @param inDOff    Offset into buffer to start copying from
     * @param offset    Offset into packet to start writing into
     * @param length    Number of bytes to copy
     *
     */
    public void putBytes(byte indata[], int inDOff, int offset, int length)
    {
	// offset is relative to the header offset, as in the other put methods.
	System.arraycopy(indata, inDOff, buf, offset+hdr_offset, length);
    }
	
    /**
     * Copy the inpkt, at the byte offset.
     */
    public void putBytes(Packet inpkt, int inDOff, int offset, int length) {
	inpkt.getBytes(inDOff, buf, offset+hdr_offset, length);
    }

}
