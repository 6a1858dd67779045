package sun.javaos.PPP;

/*
 * Structure of options for LCP
 */
class LcpOptions {

    /**
     * Value carried in the CHAP option to select MD5 hashing.
     */
    public final static int CHAP_DIGEST_MD5 = 5;

    boolean
	passive,		/* Don't die if we don't get a response */
	silent,			/* Wait for the other end to start first */
    	restart,		/* Restart vs. exit after close */
	neg_mru,		/* Negotiate the MRU? */
	neg_asyncmap,		/* Negotiate the async map? */
	neg_upap,		/* Ask for UPAP authentication? */
	neg_chap,		/* Ask for CHAP authentication? */
	neg_magicnumber,	/* Ask for magic number? */
	neg_pcompression,	/* HDLC Protocol Field Compression? */
	neg_accompression,	/* HDLC Address/Control Field Compression? */
	neg_lqr;		/* Negotiate use of Link Quality Reports */

    int
	mru,			/* MRU to use */
	chap_mdtype,		/* which MD type (hashing algorithm) */
	asyncmap,		/* async map to use */
	magicnumber,
	numloops,		/* Number of loops during magic number neg. */
	lqr_period;		/* Reporting period for LQR 1/100ths second */

    LcpOptions() {
	this.reset();
    }

    /**
     * Of the int fields only mru is set here; it goes back to 1500.
     */
    void reset() {
	passive = false;
	silent = false;
	restart = false;
	neg_mru = false;
	neg_asyncmap = false;
	neg_upap = false;
	neg_chap = false;
	neg_magicnumber = false;
	neg_pcompression = false;
	neg_accompression = false;
	neg_lqr = false;
	mru = 1500;
    }

    /**
     * Copies only the fields listed below; any others keep this object's values.
     */
    void copy(LcpOptions theSource) {
	this.passive = theSource.passive;
	this.silent = theSource.silent;
	this.restart = theSource.restart;
	this.neg_mru = theSource.neg_mru;
	this.neg_asyncmap = theSource.neg_asyncmap;
	this.neg_upap = theSource.neg_upap;
	this.neg_chap = theSource.neg_chap;
	this.neg_magicnumber = theSource.neg_magicnumber;
	this.neg_pcompression = theSource.neg_pcompression;
	this.neg_accompression = theSource.neg_accompression;
	this.neg_lqr = theSource.neg_lqr;
   	this.mru = theSource.mru;
	this.magicnumber = theSource.magicnumber;
	this.asyncmap = theSource.asyncmap;
   }
}
