/*
 * Stand-in for the system's native graphics layer of the display chip (host graphics layer):
 * the default colour map (a 6x6x6 colour cube and a 40-step grey ramp), the hardware cursor
 * and the draw operations, which it records. It can write the screen it was handed out as a
 * PNG: 8-bit pixels through its colour map, 16-bit pixels as RGB565.
 */
package javaos.javax.system.jdi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import sim.AddressSpace;

public class FrameBufferNativeInterface {
	private final byte[] red = new byte[256], green = new byte[256], blue = new byte[256];
	private Object cursor;
	private sun.awt.aw.FrameBuffer screen;
	private int fbBase, regsBase, videoRegsBase, cursorOffset, scratchpadSize;

	public FrameBufferNativeInterface() {
		for (int i = 0; i < 216; i++) {
			red[i] = (byte) (i / 36 * 51);
			green[i] = (byte) (i / 6 % 6 * 51);
			blue[i] = (byte) (i % 6 * 51);
		}
		for (int i = 216; i < 256; i++)
			red[i] = green[i] = blue[i] = (byte) ((i - 216) * 255 / 39);
	}

	public void MediaGXmGetRGBArrays(byte[] r, byte[] g, byte[] b) {
		System.arraycopy(red, 0, r, 0, 256);
		System.arraycopy(green, 0, g, 0, 256);
		System.arraycopy(blue, 0, b, 0, 256);
	}

	public Object createCursorInstance(String name) {
		return name;
	}

	public void sunAwtAwCursorSetCursorImpl(Object cursor) {
		this.cursor = cursor;
	}

	public void MediaGXmSetDrawOps(sun.awt.aw.FrameBuffer fb, int depth, int regsBase, int videoRegsBase, int fbBase,
		int cursorOffset, int scratchpadSize) {
		this.screen = fb;
		this.regsBase = regsBase;
		this.videoRegsBase = videoRegsBase;
		this.fbBase = fbBase;
		this.cursorOffset = cursorOffset;
		this.scratchpadSize = scratchpadSize;
	}

	public String toString() {
		return "cursor " + cursor + ", draw ops " + screen.width + "x" + screen.height + "x" + screen.depth + " registers 0x"
			+ Integer.toHexString(regsBase) + ", video 0x" + Integer.toHexString(videoRegsBase) + ", frame buffer 0x"
			+ Integer.toHexString(fbBase) + ", cursor at 0x" + Integer.toHexString(cursorOffset) + ", scratchpad 0x"
			+ Integer.toHexString(scratchpadSize);
	}

	/** the screen as it is now */
	public BufferedImage screen() {
		BufferedImage img = new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_RGB);
		long base = fbBase & 0xFFFFFFFFL;
		for (int y = 0; y < screen.height; y++) {
			for (int x = 0; x < screen.width; x++) {
				long a = base + (long) y * screen.scanlineLength + (long) x * screen.bytesPerPixel;
				int rgb;
				if (screen.depth == 8) {
					int i = AddressSpace.MEMORY.read(a);
					rgb = (red[i] & 0xFF) << 16 | (green[i] & 0xFF) << 8 | (blue[i] & 0xFF);
				} else {
					int p = AddressSpace.MEMORY.read(a) | AddressSpace.MEMORY.read(a + 1) << 8;
					rgb = (p >> 11 & 0x1F) * 255 / 31 << 16 | (p >> 5 & 0x3F) * 255 / 63 << 8 | (p & 0x1F) * 255 / 31;
				}
				img.setRGB(x, y, rgb);
			}
		}
		return img;
	}

	public void writePng(File file) throws IOException {
		ImageIO.write(screen(), "png", file);
	}
}
