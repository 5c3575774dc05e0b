/*
 * Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging, which no
 * registry serves: the "stream" operation that JAI.create returns, decoded with
 * javax.imageio when it is rendered.
 */
package javax.media.jai;

import java.io.IOException;
import javax.imageio.ImageIO;

import com.sun.media.jai.codec.SeekableStream;

/**
 * An image operation not yet rendered.
 */
public class RenderedOp {
    /**
     * JAI's RenderedOp is itself a PlanarImage; this one is not, so createInstance is the only way
     * to an image.
     */
    RenderedOp(SeekableStream stream) {
	this.stream = stream;
    }

    /**
     * Render the operation: decode the stream's image.
     * @return the image, whose getAsBufferedImage() is null when the data
     * holds no image that javax.imageio reads.
     */
    public PlanarImage createInstance() {
	try {
	    return new PlanarImage(ImageIO.read(stream));
	}
	catch(IOException ex) {
	    throw new RuntimeException("Image could not be decoded: " + ex);
	}
    }

    private SeekableStream stream;
}
