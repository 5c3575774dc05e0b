package fendato.report.filter;

import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * Base of the filters whose rows are rows of the base table in another
 * order or a subset; the columns are those of the base table. The row map
 * is built on first use and again after refresh(). A row mapped to -1 is
 * a row added by the filter: its cells have the default attributes and the
 * subclass gives its values.
 */
abstract class RowMapFilter extends AbstractTableLens implements TableFilter {
   /**
    * The row map is not built here. It waits for first use.
    */
   RowMapFilter(TableLens table) {
      this.table = table;
   }

   /**
    * Build the row map: the base row of each row of this table.
    */
   abstract int[] createRowMap();

   /**
    * Get the base table.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the base table.
    */
   public void setTable(TableLens table) {
      this.table = table;
      // The old map belongs to the previous table, so it is dropped and rebuilt on next use.
      rowmap = null;
   }

   /**
    * Refresh the base table and rebuild this table from it.
    */
   public void refresh() {
      // The base table is refreshed first, so the rebuilt map reads its new rows.
      if(table instanceof TableFilter) {
         ((TableFilter) table).refresh();
      }

      rowmap = null;
   }

   /**
    * Get the row map, building it if needed.
    */
   synchronized int[] getRowMap() {
      // Synchronized so two threads do not build the map at the same time. It is built only when
      // missing.
      if(rowmap == null) {
         rowmap = createRowMap();
      }

      return rowmap;
   }

   /**
    * Get the base row of a row, -1 if there is none.
    */
   public int getBaseRowIndex(int row) {
      int[] map = getRowMap();
      // A row outside the map gives -1, the same as a row added by the filter.
      return (row >= 0 && row < map.length) ? map[row] : -1;
   }

   /**
    * Get the base column of a column.
    */
   public int getBaseColIndex(int col) {
      return col;
   }

   @Override
   public boolean moreRows(int row) {
      return row < getRowMap().length;
   }

   @Override
   public int getRowCount() {
      return getRowMap().length;
   }

   @Override
   public int getColCount() {
      return table.getColCount();
   }

   @Override
   public int getHeaderRowCount() {
      // There cannot be more header rows than rows kept; a filter that keeps no rows has no header
      // rows.
      return Math.min(table.getHeaderRowCount(), getRowCount());
   }

   @Override
   public int getHeaderColCount() {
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
   public int getRowHeight(int row) {
      int base = base(row);
      // A row added by the filter takes the default height.
      return (base < 0) ? super.getRowHeight(row) : table.getRowHeight(base);
   }

   @Override
   public int getColWidth(int col) {
      return table.getColWidth(col);
   }

   @Override
   public Class getColType(int col) {
      return table.getColType(col);
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      int row = base(r);
      // Row -1 is the line above the table and is passed to the base table as -1. Only an added
      // row (r >= 0 mapped to -1) takes the default. The same rule holds in the methods below.
      return (row < 0 && r >= 0) ? super.getRowBorderColor(r, c) :
         table.getRowBorderColor(row, c);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getColBorderColor(r, c) :
         table.getColBorderColor(row, c);
   }

   @Override
   public int getRowBorder(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getRowBorder(r, c) :
         table.getRowBorder(row, c);
   }

   @Override
   public int getColBorder(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getColBorder(r, c) :
         table.getColBorder(row, c);
   }

   @Override
   public Insets getInsets(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getInsets(r, c) :
         table.getInsets(row, c);
   }

   @Override
   public Dimension getSpan(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getSpan(r, c) :
         table.getSpan(row, c);
   }

   @Override
   public int getAlignment(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getAlignment(r, c) :
         table.getAlignment(row, c);
   }

   @Override
   public Font getFont(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getFont(r, c) :
         table.getFont(row, c);
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.isLineWrap(r, c) :
         table.isLineWrap(row, c);
   }

   @Override
   public Color getForeground(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getForeground(r, c) :
         table.getForeground(row, c);
   }

   @Override
   public Color getBackground(int r, int c) {
      int row = base(r);
      return (row < 0 && r >= 0) ? super.getBackground(r, c) :
         table.getBackground(row, c);
   }

   @Override
   public Object getObject(int r, int c) {
      int row = base(r);
      // An added row has no base value. The subclass gives its value.
      return (row < 0) ? null : table.getObject(row, c);
   }

   /**
    * Map a row to the base table; row -1 (the line above the table) stays,
    * and a row added by the filter gives -1.
    */
   private int base(int row) {
      // A row at or past the row count throws ArrayIndexOutOfBoundsException, because the map
      // lookup is not bounds-checked.
      return (row < 0) ? row : getRowMap()[row];
   }

   /**
    * Get the number of rows of a table, loading all of them first.
    */
   static int getAllRowCount(TableLens table) {
      // Asks the base table to load through EOT so the count is final.
      table.moreRows(TableLens.EOT);
      // For example, a count of -6 means 5 rows are loaded so far and is turned into 5.
      int n = table.getRowCount();

      // a table still loading gives -(loaded + 1)
      return (n < 0) ? -n - 1 : n;
   }

   TableLens table;
   private int[] rowmap;
}
