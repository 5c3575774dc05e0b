package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The LabelSSTBiffElement represents for the LABEL biff record,
 * and content is SST index.
 */
public class LabelSSTBiffElement extends CellBiffElement {
   /**
    * Create a label biff element.
    */
   protected LabelSSTBiffElement(int row, int col, 
                                 int cellXFIdx, int isst) {
      // Body is 10 bytes: row, column and xf as shorts plus a 4 byte SST index.
      super(0x00fd, 10, row, col, cellXFIdx);
      this.isst = isst;
   }
    
   public static LabelSSTBiffElement createLabelSSTBiffElement(int row, int col, int cellXFIdx, int isst){
      if(BiffConstants.getVersion()==8){
         return new LabelSSTBiffElement(row, col, cellXFIdx, isst);
      }
      // Callers get null outside BIFF8 and have to check for it.
      return null; // Other version is not support.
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
    
      buf.writeInt(getIsst());
   }
    
   /**
    * Set the SST index.
    */
   public void setIsst(int isst) {
      this.isst = isst;
   }
    
   /**
    * Get the SST index.
    */
   public int getIsst() {
      return isst;
   }

   private int isst;
}
