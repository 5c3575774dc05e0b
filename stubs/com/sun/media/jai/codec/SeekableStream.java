/*
 * Stand-in for the class of the same name in Java Advanced Imaging (JAI), which
 * no registry serves. It holds only what uql/jdbc/util/SQLTypes.java calls: a
 * stream over image data that JAI.create("stream", ...) decodes.
 */
package com.sun.media.jai.codec;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream over image data, as handed to JAI's "stream" operation.
 */
public class SeekableStream extends FilterInputStream {
    private SeekableStream(InputStream in) {
	super(in);
    }

    /**
     * Wrap an input stream. The data is read once, from the start, by the
     * image decoder, so seeking backwards needs no buffer of its own here.
     */
    public static SeekableStream wrapInputStream(InputStream in,
						 boolean canSeekBackwards) {
	// canSeekBackwards is ignored here, where JAI picks a stream that can seek back when it is
	// true.
	return new SeekableStream(in);
    }
}
