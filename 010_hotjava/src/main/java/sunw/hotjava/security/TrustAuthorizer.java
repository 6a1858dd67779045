package sunw.hotjava.security;

/**
 * Trust/Cert authorization interface.
 */

public interface TrustAuthorizer {
    /**
     * Decides whether the operation described by p may go ahead; true means it may.
     */
    boolean authorize(Object p);
}
