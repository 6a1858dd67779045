/*
 * Declares an empty final marker class in the PPP package.
 */
package sun.javaos.PPP;

final class DialerSignal
{
}
