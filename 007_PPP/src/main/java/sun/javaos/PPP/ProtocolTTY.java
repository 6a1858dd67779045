/*
 * Operations a serial line must provide to carry PPP. These cover device setup and line
 * parameters, modem control lines, raw output, frame reception, and PPP framing options such as
 * the receive async map, MRU and compression rejection. setPPP links the line to the PPP instance
 * it serves.
 */
package sun.javaos.PPP;

interface ProtocolTTY {

  public void init(int irq, int irq_priority, boolean cs4231_present);
  public void prologue();
  public int getNextFrame(byte[] frame, int i, int chan, int timeout_ms);
  public void setCommDeviceParams(int bps, int data, int stop, int headerFormat);
  public int output(String s);
  public int output(byte[] b, int off, int len);
  public int output(char c);
  public void assertDTR(boolean b);
  public void assertRTS(boolean b);
  public boolean testCarrierDetect();
  public void flushOutput();
  public void setRejectCompression(boolean RejectCompression);
  public void setRcvAsyncMap(int rcvAsyncMap);
  public void setMRU(int mru);
  public void startPPPFraming();
  public void stopPPPFraming();
  public void setPPP(PPP P);

}
