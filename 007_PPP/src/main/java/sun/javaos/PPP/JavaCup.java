package sun.javaos.PPP;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

class JavaCup extends Canvas
{
	Image image;
	JavaCup ()
	{
		image = getimg();
		if (image != null) {
			// Four extra pixels give a 2-pixel margin on each side, matching the draw at (2, 2).
			setSize( image.getWidth(this) + 4, image.getHeight(this) + 4 );
		}
	}
	// Draws the Java CoffeeCup to on the Panel
	public void paint( Graphics g )
	{
		g.drawImage( image, 2, 2, this );
	}
	// Gets an Image Handle from the graphic file
	private Image getimg()
	{
		Image temp = Toolkit.getDefaultToolkit().getImage("/ROM/lib/images/PPPJavaCup.gif");
		this.prepareImage(temp,this);
		int status_mask = (ImageObserver.WIDTH|ImageObserver.HEIGHT);
		
		int g = 0;
		// Polls at most 30 times, 100 ms apart, so about 3 seconds before giving up with null.
		while((this.checkImage(temp,this) & status_mask) != status_mask){
			// graphic not ready...
			if ((++g)>30) {
				return null;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ignored) {}
		}
		return temp;
	}
}
