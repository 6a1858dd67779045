/* Stand-in for the base class of system services (host platform); the host calls a service's static start, stop, suspend and resume. */
package javaos.javax.system.services;

public abstract class Service {
}
