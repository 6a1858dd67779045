/*
 * Declares the calls PPP code can make on a dialer, covering connection start and failure,
 * password lookup, terminal window input, hangup and link end.
 */
package sun.javaos.PPP;

interface PPPDialer {
    String getPassword(String name);
    void hangup();
    void pppStarted();
    void linkTerminated();
    boolean startConnection(PPPOptions pppOptions);
    boolean noConnect();
    void terminalWindowSend(String str);
    void terminalWindowDone(int selection);
    void statemachine();
}
