package sun.javaos.PPP;

/*
 * Structure of options for IPCP
 */
class IpcpOptions {
    boolean neg_addr, old_addrs;	/* Negotiate IP addresses? */
    boolean req_addr;			/* Ask peer to send IP addr? */
    boolean default_route;		/* Assign default route? */
    boolean proxy_arp;			/* Make proxy ARP entry? */
    boolean neg_vj;			/* Van Jacobson Compression? */
    boolean old_vj;			/* use old (short) form of VJ option? */
    boolean accept_local;		/* accept peer's idea of our addr */
    boolean accept_remote;		/* accept peer's idea of its addr */
    int vj_protocol;			/* protocol value to use in VJ option */
    int maxslotindex, cflag;
    int ouraddr, hisaddr;		/* Addresses in NETWORK BYTE ORDER */

    IpcpOptions() {
	reset();
    }

    /**
     * Every field returns to false or 0, so a fresh object negotiates nothing and both addresses
     * are 0.
     */
    void reset() {
	neg_addr = false;
	old_addrs = false;
	req_addr = false;
	default_route = false;
	proxy_arp = false;
	neg_vj = false;
	old_vj = false;
	accept_local = false;
	accept_remote = false;
	vj_protocol = 0;
	maxslotindex = 0;
	cflag = 0;
	ouraddr = 0;
	hisaddr = 0;
    }

    /**
     * Field-for-field copy; a new field must be added here and in reset() to survive a copy.
     */
    void copy(IpcpOptions theSource) {
	this.neg_addr = theSource.neg_addr;
	this.old_addrs = theSource.old_addrs;
	this.req_addr = theSource.req_addr;
	this.default_route = theSource.default_route;
	this.proxy_arp = theSource.proxy_arp;
	this.neg_vj = theSource.neg_vj;
	this.old_vj = theSource.old_vj;
	this.accept_local = theSource.accept_local;
	this.accept_remote = theSource.accept_remote;
	this.vj_protocol = theSource.vj_protocol;
	this.maxslotindex = theSource.maxslotindex;
	this.cflag = theSource.cflag;
	this.ouraddr = theSource.ouraddr;
	this.hisaddr = theSource.hisaddr;
    }
}
