package fendato.report;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * The input stream LibManager reads a table style from: the current entry of
 * the library zip. Closing it leaves the zip open, so the entries after it
 * can still be read.
 */
class LibManagerStyleStream extends BufferedInputStream {
   LibManagerStyleStream(LibManager manager, InputStream zip) {
      // Reads the zip's current style entry. Ignoring close keeps the zip usable for the entries
      // that follow.
      super(zip);
   }

   /**
    * Ignore the close request of the reader.
    */
   public void close() {
   }
}
