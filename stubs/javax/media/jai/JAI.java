/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging, which no registry
 * serves. It holds only the "stream" operation that uql/jdbc/util/SQLTypes.java
 * calls to decode an image kept in a BLOB; javax.imageio does the decoding.
 */
package javax.media.jai;

import com.sun.media.jai.codec.SeekableStream;

/**
 * Creates image operations by name.
 */
public class JAI {
    /**
     * Create an operation. Only "stream" is known: it decodes the image held
     * in a SeekableStream.
     */
    public static RenderedOp create(String opName, Object param) {
	if(!"stream".equalsIgnoreCase(opName) ||
	   !(param instanceof SeekableStream))
	{
	    throw new IllegalArgumentException("Operation not supported: " +
					       opName);
	}

	return new RenderedOp((SeekableStream) param);
    }
}
