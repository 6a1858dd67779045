/*
 * Answers the network stack's configuration queries from the PPP link. Address and default router
 * come from the PPP object, and the subnet mask is computed from the local address. DNS servers
 * and domain come from the PPP options. For other queries, and when the options give nothing, each
 * getter calls isBootConfiguration, which only sets initialized and returns false. The getter then
 * returns its own fallback: null, 0 or commandLine.
 */
package sun.javaos.PPP;

import javaos.javax.system.jdi.BootConfiguration;

import sun.javaos.net.IP;

/*
 * The PPP driver uses this class to provide configuration information
 * to the network stack.  This class implements BootConfiguration.
 */
class PPPConfig implements BootConfiguration {
    PPP ppp;
    boolean initialized;
    BootConfiguration bootOptions;
    String commandLine;

    PPPConfig(PPP ppp) {
	this.ppp = ppp;
    }

    public boolean initConfig() throws InterruptedException {
	return true;
    }

    private final boolean isBootConfiguration() {
	if (!initialized) {
	    initialized = true;
	}
	return false;
    }

    public int getIPAddress() {
	return ppp.getLocalAddress();
    }

    public int getDefaultRouter() {
	return ppp.defaultRouter;	
    }

    public int getSubnetMask() {
        return IP.computeNetmask(ppp.getLocalAddress());
    }

    /**
     * A zero primary server counts as no setting even when the secondary is nonzero; e.g. primary
     * 0 with a nonzero secondary falls through to the fallback.
     */
    public int[] getDnsServers() {
	int[] servers = new int[2];
	if(ppp.options != null) {
	    servers[0] = ppp.options.primaryDNS;
	    servers[1] = ppp.options.secondaryDNS;
	}
	if(servers[0] != 0)
	    return servers;
	if(isBootConfiguration())
	    return bootOptions.getDnsServers();
	return null;
    }

    public String getDnsDomainName() {
	String domain = null;
	if(ppp.options != null) {
	    domain = ppp.options.domainName;
	}
	if(domain != null && domain.length() != 0)
	    return domain;
	if(isBootConfiguration())
	    return bootOptions.getDnsDomainName();
	return null;
    }

    public String getNisDomainName() {
	if(isBootConfiguration())
	    return bootOptions.getNisDomainName();
	return null;
    }

    public int getNisServer() {
	if(isBootConfiguration())
	    return bootOptions.getNisServer();
	return 0;
    }

    public String getCmdlineOptions() {
	if(isBootConfiguration())
	    return bootOptions.getCmdlineOptions();
	return commandLine;
    }

    public String getHostname() {
	if(isBootConfiguration())
	    return bootOptions.getHostname();
	return null;
    }

    public int[] getTimeServers() {
	if(isBootConfiguration())
	    return bootOptions.getTimeServers();
	return null;
    }
}
