/* Stand-in for the platform's description of a display mode (host platform); scanlineLength is in bytes. */
package javaos.javax.system.jdi;

public class VideoMode {
	public int width, height, depth, bytesPerPixel, scanlineLength, colorDepth, verticalFreq;

	public VideoMode(int width, int height, int depth, int bytesPerPixel, int scanlineLength, int colorDepth,
		int verticalFreq) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.bytesPerPixel = bytesPerPixel;
		this.scanlineLength = scanlineLength;
		this.colorDepth = colorDepth;
		this.verticalFreq = verticalFreq;
	}

	public String toString() {
		return width + "x" + height + "x" + depth + "@" + verticalFreq + "Hz";
	}
}
