package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The LabelBiffElement represents for the LABEL biff record,
 * and content is unicode string.
 */
public class LabelBiffElement8 extends LabelBiffElement{
   /**
    * Create a label biff element.
    */
   protected LabelBiffElement8(int row, int col, int cellXFIdx, String content) {
      // The super constructor runs this class's setContent already, so calling it again here gives
      // the same length.
      super(row, col, cellXFIdx, content);
      setContent(content);
   }

   /**
    * Write the label biff element.
    */
   public void write(DataOutput buf) throws IOException {
      buf.writeShort(getType());
      buf.writeShort(getLength());
      buf.writeShort(getRow());
      buf.writeShort(getCol());
      buf.writeShort(getCellXFIdx());

      // Count is in chars, followed by flag 1 for uncompressed 16 bit text written low byte first.
      buf.writeShort(getContent().length());
      buf.writeByte(1);

      char[] ucodes = getContent().toCharArray();
      byte[] bytes = new byte[ucodes.length*2];
      for(int i=0;i<ucodes.length;i++){
         bytes[i*2] = (byte)(ucodes[i]& 0x00ff);
         bytes[i*2+1] = (byte)((ucodes[i]& 0xff00)>>8);
      }

      buf.write(bytes, 0, bytes.length); // Unicode character
   }

   /**
    * Set the content.
    */
   public void setContent(String content) {
      this.content = content;
      // 8 header bytes, 2 per char and 1 flag byte, e.g. "abc" gives 15.
      setLength(8 + getContent().toCharArray().length * 2 + 1);
   }
}
