package fendato.report.lens;

import fendato.report.TableFilter;
import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * The RotatedTableLens swaps the rows and columns of a table, so a cell
 * at (row, col) is taken from (col, row) of the base table.
 */
public class RotatedTableLens extends AbstractTableLens implements TableFilter {
   /**
    * Create a table filter.
    * @param table table lens. 
    */
   public RotatedTableLens(TableLens table) {
      this.table = table;
   }

   /**
    * Get the data source.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the data source.
    */
   public void setTable(TableLens table) {
      this.table = table;
   }

   /**
    * Get the base table row index of this table filter.
    * @return row index in the base table.
    */
   public int getBaseRowIndex(int row) {
      // No single base cell corresponds by index, so both base index lookups return -1.
      return -1;
   }

   /**
    * Get the base table column index of this table filter.
    * @return column index in the base table.
    */
   public int getBaseColIndex(int col) {
      return -1;
   }

   /**
    * Refresh the base table and ensure all its rows are read.
    */
   public void refresh() {
      // Refreshes a filtered base first, then forces it to load all rows, because the base row
      // count becomes this lens's column count.
      if(table instanceof TableFilter) {
	 ((TableFilter) table).refresh();
      }

      // ensure all rows is read
      table.moreRows(Integer.MAX_VALUE);
   }

   /**
    * Check if there is more rows available.
    * @param row the row index, started from 0.
    * @return true if the target row will be available later.
    */
   @Override
   public boolean moreRows(int row) {
      // ensure all rows is read
      table.moreRows(Integer.MAX_VALUE);
      
      return row < getRowCount();
   }

   /**
    * Get the row count.
    * @return total number of rows. If there are more rows, a negative value
    * is returned, the real row count is -return -1.
    */
   @Override
   public int getRowCount() {
      // Rows of this lens are the columns of the base table, so the count is always final.
      return table.getColCount();
   }

   /**
    * Get the col count.
    * @return total number of columns.
    */
   @Override
   public int getColCount() {
      // Forces the base table to finish loading so its row count is the final total rather than
      // the negative pending form.
      table.moreRows(Integer.MAX_VALUE);
      return table.getRowCount();
   }

   /**
    * Return the data type of the specified column.
    */
   @Override
   public Class getColType(int col) {
      // a null cell yields String as the column type
      Object obj = getObject(getHeaderRowCount(), col);
      return obj == null ? new String("").getClass() : obj.getClass();
   }

   /**
    * Get the number of header rows.
    * @return number of header rows.
    */
   @Override
   public int getHeaderRowCount() {
      // Header and trailer counts swap axes: header columns of the base become header rows here.
      return table.getHeaderColCount();
   }

   /**
    * Get the number of header columns.
    * @return number of header columns.
    */
   @Override
   public int getHeaderColCount() {
      return table.getHeaderRowCount();
   }

   /**
    * Get the number of trailer rows.
    */
   @Override
   public int getTrailerRowCount() {
      return table.getTrailerColCount();
   }

   /**
    * Get the number of trailer columns.
    */
   @Override
   public int getTrailerColCount() {
      return table.getTrailerRowCount();
   }

   /**
    * Get the height of a row.
    * @param row row index.
    * @return row height in pixels.
    */
   @Override
   public int getRowHeight(int row) {
      // Sizes are not carried over from the base since its row heights and column widths do not
      // map to each other; -1 leaves them unspecified.
      return -1;
   }

   /**
    * Get the width of a column.
    * @param col column index.
    * @return column width in pixels.
    */
   @Override
   public int getColWidth(int col) {
      return -1; 
   }

   /**
    * Get the top border of a cell.
    * @param row row index.
    * @param col column index.
    * @return line color. Return null if no line is specified.
    */
   @Override
   public Color getRowBorderColor(int row, int col) {
      // A top border here is the left border of the transposed base cell, and likewise for the
      // other border methods.
      return table.getColBorderColor(col, row);
   }

   /**
    * Get the left border of a cell.
    * @param row row index.
    * @param col column index.
    * @return line color. Return null if no line is specified.
    */
   @Override
   public Color getColBorderColor(int row, int col) {
      return table.getRowBorderColor(col, row);
   }

   /**
    * Get the top border of a cell.
    * @param row row index.
    * @param col column index.
    * @return line style, return BORDER_NONE if border is not specified.
    */
   @Override
   public int getRowBorder(int row, int col) {
      return table.getColBorder(col, row);
   }

   /**
    * Get the left border of a cell.
    * @param row row index.
    * @param col column index.
    * @return line style, return BORDER_NONE if border is not specified.
    */
   @Override
   public int getColBorder(int row, int col) {
      return table.getRowBorder(col, row);
   }

   /**
    * Get the inset of a cell.
    * @param row row index.
    * @param col column index.
    */
   @Override
   public Insets getInsets(int row, int col) {
      return table.getInsets(col, row);
   }

   /**
    * Get the span of a cell.
    * @param row row index.
    * @param col column index.
    * @return a Dimension instance, the width specifies the column span,
    * and the height specifies the row span. If there is no span defined
    * a null is returned.
    */
   @Override
   public Dimension getSpan(int row, int col) {
      Dimension span = table.getSpan(col, row);
      // Spans swap width and height so a base cell spanning 3 columns spans 3 rows here; null
      // means no span.
      return span == null ? span :
	 new Dimension(span.height, span.width);
   }

   /**
    * gets the horizontal alignment of the specified cell.
    * @param row the row index of specified cell.
    * @param col the column index of specified cell.
    * @return the alignment of the specified cell.
    */
   @Override
   public int getAlignment(int row, int col) {
      return table.getAlignment(col, row);
   }

   /**
    * gets the font of the specified cell.
    * @param row the row index of specified cell.
    * @param col the column index of specified cell.
    * @return the font of the specified cell.
    */
   @Override
   public Font getFont(int row, int col) {
      return table.getFont(col, row);
   }
    
   /**
    * Check if the specified cell should be line wrapped.
    */
   @Override
   public boolean isLineWrap(int row, int col) {
      return table.isLineWrap(col, row);
   }

   /**
    * gets the foreground color of the specified cell.
    * @param row the row index of specified cell.
    * @param col the column index of specified cell.
    * @return the foreground color, or null if not specified.
    */
   @Override
   public Color getForeground(int row, int col) {
      return table.getForeground(col, row);
   }

   /**
    * gets the background color of the specified cell.
    * @param row the row index of specified cell.
    * @param col the column index of specified cell.
    * @return the background color, or null if not specified.
    */
   @Override
   public Color getBackground(int row, int col) {
      return table.getBackground(col, row);
   }

   @Override
   public Object getObject(int row, int col) {
      // Cell (row, col) is read from base cell (col, row).
      return table.getObject(col, row);
   }
   
   private TableLens table;
}
