package fendato.report.io.excel;

/**
 * A row or column boundary: its position on the report in pixels and the
 * Excel row or column index it becomes. Two boundaries at the same pixel
 * are equal, so a set holds each position once.
 */
public class CoordInfo {
   /**
    * Create a boundary at a pixel position, with Excel index 0.
    */
   public CoordInfo(int inPixel) {
      this.inPixel = inPixel;
   }

   /**
    * Get the position in pixels.
    */
   public int getInPixel() {
      return inPixel;
   }

   /**
    * Get the Excel row or column index.
    */
   public int getInExcel() {
      return inExcel;
   }

   /**
    * Set the Excel row or column index.
    */
   public void setInExcel(int inExcel) {
      this.inExcel = inExcel;
   }

   /**
    * Only the pixel position decides equality, so inExcel can be set while the boundary sits in a
    * set without breaking lookups.
    */
   public boolean equals(Object obj) {
      return (obj instanceof CoordInfo) &&
         ((CoordInfo) obj).inPixel == inPixel;
   }

   public int hashCode() {
      return inPixel;
   }

   private int inPixel;
   /**
    * Stays 0 until setInExcel assigns the index.
    */
   private int inExcel = 0;
}
