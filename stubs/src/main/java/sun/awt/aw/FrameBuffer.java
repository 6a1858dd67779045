/* Stand-in for the system's AWT screen object (host graphics layer): the geometry of the screen and where its pixels are. */
package sun.awt.aw;

public class FrameBuffer {
	/** the current screen */
	public static FrameBuffer fb;

	public final int width, height, depth, verticalFreq, bytesPerPixel, scanlineLength, colorDepth, fbBaseAddr;

	private FrameBuffer(int width, int height, int depth, int verticalFreq, int bytesPerPixel, int scanlineLength,
		int colorDepth, int fbBaseAddr) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.verticalFreq = verticalFreq;
		this.bytesPerPixel = bytesPerPixel;
		this.scanlineLength = scanlineLength;
		this.colorDepth = colorDepth;
		this.fbBaseAddr = fbBaseAddr;
	}

	public static void reinitialize(int width, int height, int depth, int verticalFreq, int bytesPerPixel,
		int scanlineLength, int colorDepth, int fbBaseAddr) {
		fb = new FrameBuffer(width, height, depth, verticalFreq, bytesPerPixel, scanlineLength, colorDepth, fbBaseAddr);
	}
}
