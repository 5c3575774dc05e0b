package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The MulBlankBiffElement represents for the MulBlank biff record.
 */
public class MulBlankBiffElement extends BlankBiffElement {
   /**
    * Create a mulblank biff element.
    */
   public MulBlankBiffElement(int row, int col, int colLast, int cellXFIdx) {
      super(row, col, cellXFIdx);
      setType(0x00be);
      // Two bytes each for row, first and last column, plus 2 per cell, e.g. columns 2 to 4 give
      // 12.
      setLength(6 + (colLast - col + 1) * 2);
      setColLast(colLast);
   }
    
   /**
    * Write the mulblank biff element.
    */
   public void write(DataOutput buf) throws IOException {
      buf.writeShort(getType());
      buf.writeShort(getLength());
      buf.writeShort(getRow());
      buf.writeShort(getCol());

      // Writes the same xf index once for each column from col to colLast inclusive.
      for(int i = 0; i < getColLast() - getCol() + 1; i++) {
         buf.writeShort(getCellXFIdx());	// one xf index per blank cell
      }

      buf.writeShort(getColLast());   
   }
    
   /**
    * Get ColLast.
    */
   private int getColLast() {
      return colLast;
   }
    
   /**
    * Set ColLast.
    */
   private void setColLast(int colLast) {
      this.colLast = colLast;
   }
    
   private int colLast;
}
