package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The MergeBiffElement represents for the discontinuous elements. All those
 * binary data are organized in byte array.
 */
public class MergeBiffElement extends BaseBiffElement {
   /**
    * Create a merge biff element.
    */
   public MergeBiffElement(int type, byte[] data) {
      super(type , data.length);
      setContent(data);
   }
    
   /**
    * Write binary data into output stream.
    */
   public void write(DataOutput buf) throws IOException {
      byte[] data = getContent();
      int prevpos = 0;

      // Content of 8192 bytes or more is split into chunks of at most 8192 bytes, each written
      // with its own header and count.
      if(data.length >= CONTINUELENGTH) {
         for(int i = 1; i <= data.length; i++) {
            if(i % CONTINUELENGTH == 0 || i == data.length) {
               buf.writeShort(getType());
               buf.writeShort((short) (i - prevpos + 2));
               // The third short is the chunk length divided by 8, so it counts 8 byte entries.
               buf.writeShort((short) ((i - prevpos) / 8));
               buf.write(data, prevpos, i - prevpos);
               prevpos = i;
            }
         }
      }
      else {
         buf.writeShort(getType());
         buf.writeShort(data.length + 2);
         buf.writeShort((short) (getLength() / 8));
         buf.write(data);
      }
   }
    
   public int getBinaryLength() {
      // Adds 6 header bytes per chunk, e.g. 10000 bytes give 2 chunks and 12 extra bytes.
      return getLength() + ((getContent().length - 1) / CONTINUELENGTH + 1) * 6;
   }

   private static int CONTINUELENGTH = 8192;
}
