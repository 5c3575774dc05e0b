package fendato.report.lens;

import fendato.report.TableLens;

import java.util.Vector;

/**
 * DefaultTableLens holds the values and the attributes of a table in
 * memory. A value or attribute that was never set gives the default of
 * AbstractTableLens. Row borders are the lines below each row and row -1
 * is the line above the first row; column borders are the lines right of
 * each column and column -1 is the line left of the first column.
 */
public class DefaultTableLens extends CellAttributeLens {
   /**
    * Create an empty table.
    */
   public DefaultTableLens() {
      this(0, 0);
   }

   /**
    * Create a table with the number of rows and columns. The first row is
    * the header row.
    * @param rows number of rows, including the header row.
    * @param cols number of columns.
    */
   public DefaultTableLens(int rows, int cols) {
      // ncol must be set before setRowCount, which sizes each new row by it.
      ncol = cols;
      // A table with no rows has no header row; otherwise the first row is the header.
      hrow = Math.min(1, rows);
      setRowCount(rows);
   }

   /**
    * Set the number of rows. Rows added are empty and rows removed lose
    * their values.
    */
   public void setRowCount(int rows) {
      // Rows are removed from the end, so the rows kept keep their indexes.
      while(data.size() > rows) {
         data.removeElementAt(data.size() - 1);
      }

      while(data.size() < rows) {
         data.addElement(new Object[ncol]);
      }
   }

   /**
    * Set the number of columns. Columns added are empty.
    */
   public void setColCount(int cols) {
      for(int i = 0; i < data.size(); i++) {
         Object[] row = (Object[]) data.elementAt(i);
         Object[] nrow = new Object[cols];

         System.arraycopy(row, 0, nrow, 0, Math.min(cols, row.length));
         data.setElementAt(nrow, i);
      }

      // ncol is updated after the copy, so rows added later by setRowCount match the new width.
      ncol = cols;
   }

   /**
    * Get the number of rows, the header rows included.
    */
   @Override
   public int getRowCount() {
      return data.size();
   }

   /**
    * Get the number of columns.
    */
   @Override
   public int getColCount() {
      return ncol;
   }

   /**
    * Set the number of header rows.
    */
   public void setHeaderRowCount(int nrow) {
      // The count is not checked against the row count.
      hrow = nrow;
   }

   @Override
   public int getHeaderRowCount() {
      return hrow;
   }

   /**
    * Set the number of header columns.
    */
   public void setHeaderColCount(int ncol) {
      hcol = ncol;
   }

   @Override
   public int getHeaderColCount() {
      return hcol;
   }

   /**
    * Set the number of trailer rows.
    */
   public void setTrailerRowCount(int nrow) {
      trow = nrow;
   }

   @Override
   public int getTrailerRowCount() {
      return trow;
   }

   /**
    * Set the number of trailer columns.
    */
   public void setTrailerColCount(int ncol) {
      tcol = ncol;
   }

   @Override
   public int getTrailerColCount() {
      return tcol;
   }

   /**
    * The attributes that are not set have the defaults of
    * AbstractTableLens.
    */
   TableLens getDefaults() {
      return DEFAULTS;
   }

   /**
    * Set the value of a cell.
    * @param r row index, the header rows included.
    * @param c column index.
    * @param val the value.
    */
   public void setObject(int r, int c, Object val) {
      ((Object[]) data.elementAt(r))[c] = val;
   }

   @Override
   public Object getObject(int r, int c) {
      // An index out of range throws rather than giving null.
      return ((Object[]) data.elementAt(r))[c];
   }

   /**
    * An empty table that only gives the AbstractTableLens defaults. It holds no state, so all
    * instances share it.
    */
   private static final TableLens DEFAULTS = new AbstractTableLens() {
      public int getRowCount() {
         return 0;
      }

      public int getColCount() {
         return 0;
      }

      public Object getObject(int r, int c) {
         return null;
      }
   };
   private Vector data = new Vector(); // Object[] per row
   private int ncol;
   private int hrow, hcol, trow, tcol;
}
