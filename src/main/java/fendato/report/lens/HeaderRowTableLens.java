package fendato.report.lens;

import fendato.report.TableFilter;
import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * HeaderRowTableLens puts a header row of column names above a table that
 * has none. Row 0 is the header row; row r + 1 is row r of the base table.
 */
public class HeaderRowTableLens extends AbstractTableLens
   implements TableFilter
{
   /**
    * Create a header row lens.
    * @param table the base table.
    * @param header the column names; a missing name is left empty.
    */
   public HeaderRowTableLens(TableLens table, Object[] header) {
      this.table = table;
      this.header = header;
   }

   public TableLens getTable() {
      return table;
   }

   public void setTable(TableLens table) {
      this.table = table;
   }

   public void refresh() {
      if(table instanceof TableFilter) {
         ((TableFilter) table).refresh();
      }
   }

   /**
    * Get the base row of a row, -1 for the header row.
    */
   public int getBaseRowIndex(int row) {
      // Base row r is shown as row r + 1, so the header row maps to -1.
      return row - 1;
   }

   public int getBaseColIndex(int col) {
      return col;
   }

   @Override
   public boolean moreRows(int row) {
      // The header row always exists; any other row asks the base one row lower.
      return row == 0 || table.moreRows(row - 1);
   }

   /**
    * Get the row count: the base count plus the header row; while the base
    * is still loading, -(loaded + 1) in the same way.
    */
   @Override
   public int getRowCount() {
      int n = table.getRowCount();
      // A negative base count means the base is still loading. For example, -5 (4 loaded) gives -6
      // (5 loaded with the header).
      return (n < 0) ? n - 1 : n + 1;
   }

   @Override
   public int getColCount() {
      return table.getColCount();
   }

   @Override
   public int getHeaderRowCount() {
      return 1;
   }

   @Override
   public int getHeaderColCount() {
      // Columns are not shifted, so header columns and trailers are those of the base.
      return table.getHeaderColCount();
   }

   @Override
   public int getTrailerRowCount() {
      return table.getTrailerRowCount();
   }

   @Override
   public int getTrailerColCount() {
      return table.getTrailerColCount();
   }

   @Override
   public Class getColType(int col) {
      return table.getColType(col);
   }

   @Override
   public int getRowHeight(int row) {
      // The header row has no base row and takes the default height.
      return (row == 0) ? super.getRowHeight(row) : table.getRowHeight(row - 1);
   }

   @Override
   public int getColWidth(int col) {
      return table.getColWidth(col);
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      // Both the line above the header (-1) and the line below it (0) take the defaults. Row
      // border r > 0 is the line below base row r - 1.
      return (r <= 0) ? super.getRowBorderColor(r, c) :
         table.getRowBorderColor(r - 1, c);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      // Only header row cells take the defaults. The column index, -1 included, goes to the base
      // unchanged.
      return (r == 0) ? super.getColBorderColor(r, c) :
         table.getColBorderColor(r - 1, c);
   }

   @Override
   public int getRowBorder(int r, int c) {
      return (r <= 0) ? super.getRowBorder(r, c) : table.getRowBorder(r - 1, c);
   }

   @Override
   public int getColBorder(int r, int c) {
      return (r == 0) ? super.getColBorder(r, c) : table.getColBorder(r - 1, c);
   }

   @Override
   public Insets getInsets(int r, int c) {
      return (r == 0) ? super.getInsets(r, c) : table.getInsets(r - 1, c);
   }

   @Override
   public Dimension getSpan(int r, int c) {
      // Header cells span only by the defaults; no base span reaches into the header row.
      return (r == 0) ? super.getSpan(r, c) : table.getSpan(r - 1, c);
   }

   @Override
   public int getAlignment(int r, int c) {
      return (r == 0) ? super.getAlignment(r, c) : table.getAlignment(r - 1, c);
   }

   @Override
   public Font getFont(int r, int c) {
      return (r == 0) ? super.getFont(r, c) : table.getFont(r - 1, c);
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      return (r == 0) ? super.isLineWrap(r, c) : table.isLineWrap(r - 1, c);
   }

   @Override
   public Color getForeground(int r, int c) {
      return (r == 0) ? super.getForeground(r, c) : table.getForeground(r - 1, c);
   }

   @Override
   public Color getBackground(int r, int c) {
      return (r == 0) ? super.getBackground(r, c) : table.getBackground(r - 1, c);
   }

   @Override
   public Object getObject(int r, int c) {
      if(r == 0) {
         // A null header, or one shorter than the columns, leaves the missing names null.
         return (header != null && c < header.length) ? header[c] : null;
      }

      return table.getObject(r - 1, c);
   }

   private TableLens table;
   private Object[] header;
}
