package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The LabelBiffElement represents for the LABEL biff record,
 * and content is byte array.
 */
public class LabelBiffElement extends CellBiffElement {
   /**
    * Create a label biff element.
    */
   protected LabelBiffElement(int row, int col, 
			      int cellXFIdx, String content) {
      // Length is 8 header bytes for row, column, xf and count plus the content bytes; content
      // must not be null.
      super(0x0204, 8 + content.getBytes().length, row, col, cellXFIdx);
      setContent(content);
   }
    
   public static LabelBiffElement createLabelBiffElement(int row, int col, int cellXFIdx, String content){
      if(BiffConstants.getVersion()==8){
         return new LabelBiffElement8(row, col, cellXFIdx, content);
      }
      return new LabelBiffElement(row, col, cellXFIdx, content);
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
      
      // Uses the default charset, matching the length set in setContent.
      byte[] b = getContent().getBytes(); 
      buf.writeShort(b.length);
      buf.write(b, 0 ,b.length); // rgch
   }
    
   /**
    * Set the content.
    */
   public void setContent(String content) {
      this.content = content;
      setLength(8 + content.getBytes().length);
   }
    
   /**
    * Get the content.
    */
   public String getContent() {
      return content;
   }
    
   protected String content;
}
