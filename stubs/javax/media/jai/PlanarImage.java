/*
 * Stand-in for javax.media.jai.PlanarImage of Java Advanced Imaging, which no
 * registry serves: a rendered image, handed on as a BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * A rendered image.
 */
public class PlanarImage {
    PlanarImage(BufferedImage image) {
	this.image = image;
    }

    /**
     * The image as a BufferedImage.
     */
    public BufferedImage getAsBufferedImage() {
	// This returns the same image each time, where JAI makes a new copy on each call.
	return image;
    }

    private BufferedImage image;
}
