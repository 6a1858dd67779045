/* Stand-in for the platform's bus type (host platform). */
package javaos.javax.system.jdi;

public interface Bus {
}
