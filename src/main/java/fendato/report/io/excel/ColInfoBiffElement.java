package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * COLINFO record: the width and default format of one column. The body is
 * 11 bytes (first and last column, width, XF index, option flags and a
 * reserved byte), 15 bytes with the header, as BlockElement counts it.
 */
public class ColInfoBiffElement extends AbstractBiffElement {
   /**
    * Create the information of a column.
    * @param col the column index.
    * @param width the column width in pixels (points) of the report.
    * @param ixfe the index of the column's default XF.
    */
   public ColInfoBiffElement(int col, int width, int ixfe) {
      super(BiffConstants.COLINFO, 11);

      this.col = col;
      this.ixfe = ixfe;

      // Excel keeps the width in 1/256 of the width of a digit of the
      // default font, 7 pixels on a 96 dpi screen, so a point of the report
      // is 96 / 72 / 7 digits (Excel adds a few pixels of padding, so a
      // text measured for the report still fits); 255 digits at most
      coldx = (int) Math.round(Math.max(0, width) * 256 * 96 / (72.0 * 7));
      // 0xFF00 is 255 digits; a width of 100 gives 100 * 256 * 96 / 504 = 4876, and negative
      // widths give 0.
      coldx = Math.min(coldx, 0xFF00);
   }

   public void write(DataOutput out) throws IOException {
      out.writeShort(getType());
      // getLength is the 11-byte body; the type and length take the other 4 bytes.
      out.writeShort(getLength());
      // One record covers one column, so first and last column are the same.
      out.writeShort(col);   // first column
      out.writeShort(col);   // last column
      out.writeShort(coldx);
      out.writeShort(ixfe);
      out.writeShort(0);     // option flags: visible, no outline
      out.writeByte(0);      // reserved
   }

   /**
    * Get the column index.
    */
   public int getColNumber() {
      return col;
   }

   private int col;
   private int coldx;
   private int ixfe;
}
