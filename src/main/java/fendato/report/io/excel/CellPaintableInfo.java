package fendato.report.io.excel;

/**
 * The position of one table cell on the report: the table paintable, the
 * cell's bounds, its row and column in the table, and flags telling whether
 * it is the first or last row or column written of the table region (the
 * borders of those cells come from the table's outer lines).
 */
public class CellPaintableInfo extends PaintableInfo {
   /**
    * Create the information of a table cell.
    * @param obj the table paintable.
    * @param x the cell's left in pixels.
    * @param y the cell's top in pixels.
    * @param w the cell's width.
    * @param h the cell's height.
    * @param row the row of the cell in the table.
    * @param col the column of the cell in the table.
    * @param loc the HEADROW, HEADCOL, TAILROW and TAILCOL flags of the cell.
    */
   public CellPaintableInfo(Object obj, int x, int y, int w, int h,
                            int row, int col, int loc) {
      super(obj, x, y, w, h);

      // row and col count in the table, unlike x and y, which are pixels on the report.
      this.row = row;
      this.col = col;
      this.loc = loc;
   }

   /**
    * Get the row of the cell in the table.
    */
   public int getTRow() {
      return row;
   }

   /**
    * Get the column of the cell in the table.
    */
   public int getTCol() {
      return col;
   }

   /**
    * Get the location flags (HEADROW, HEADCOL, TAILROW, TAILCOL).
    */
   public int getLoc() {
      // The flags are distinct bits, so test with (getLoc() & TAILROW) != 0; a cell in the first
      // row written and the last column carries HEADROW | TAILCOL = 9.
      return loc;
   }

   /**
    * The cell is in the first row written of the table.
    */
   public static final int HEADROW = 1;
   /**
    * The cell is the first one written in its row.
    */
   public static final int HEADCOL = 2;
   /**
    * The cell is in the last row of the table region.
    */
   public static final int TAILROW = 4;
   /**
    * The cell is in the last column of the table region.
    */
   public static final int TAILCOL = 8;

   private int row;
   private int col;
   private int loc;
}
