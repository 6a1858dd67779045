/* Stand-in for the platform's interface configuration as the network stack reads it (host platform). */
package javaos.javax.system.jdi;

public interface BootConfiguration {
	int getIPAddress();

	int getDefaultRouter();

	int getSubnetMask();

	int[] getDnsServers();

	String getDnsDomainName();

	String getNisDomainName();

	int getNisServer();

	String getCmdlineOptions();

	String getHostname();

	int[] getTimeServers();
}
