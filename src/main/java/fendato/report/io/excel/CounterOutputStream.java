package fendato.report.io.excel;

import java.io.IOException;

/**
 * A little-endian data output that only counts the bytes written to it and
 * keeps none of them. Records whose length is only known after writing
 * (such as the SST record with its CONTINUE records) are measured with it.
 */
public class CounterOutputStream extends DataOutputStreamLfirst {
   /**
    * Create a counter starting at 0.
    */
   public CounterOutputStream() {
      // There is no underlying stream. Both write methods, flush and close are overridden, and the
      // inherited typed writes all go through them, so out is never used.
      super(null);
   }

   public void write(int b) throws IOException {
      written++;
   }

   public void write(byte[] b, int off, int len) throws IOException {
      written += len;
   }

   public void flush() throws IOException {
   }

   public void close() throws IOException {
   }
}
