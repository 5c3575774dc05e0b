package fendato.report.io.excel;

/**
 * A record that is one member of a series of records in the workbook
 * globals (FONT, FORMAT, XF, palette colour), which cells and other records
 * refer to by its index in the series.
 */
public abstract class SeriesBiffElement extends AbstractBiffElement {
   /**
    * Create a series member with a record type and body length.
    */
   public SeriesBiffElement(int type, int length) {
      super(type, length);
   }

   /**
    * Set the index other records use to refer to this one.
    */
   public void setIndex(int index) {
      // Nothing here checks the index; the caller keeps it unique in the series.
      this.index = index;
   }

   /**
    * Get the index other records use to refer to this one.
    */
   public int getIndex() {
      return index;
   }

   /**
    * 0 until set.
    */
   private int index = 0;
}
