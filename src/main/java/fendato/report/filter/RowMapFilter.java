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
 * is built on first use and again after refresh().
 */
abstract class RowMapFilter extends AbstractTableLens implements TableFilter {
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
      rowmap = null;
   }

   /**
    * Refresh the base table and rebuild this table from it.
    */
   public void refresh() {
      if(table instanceof TableFilter) {
         ((TableFilter) table).refresh();
      }

      rowmap = null;
   }

   /**
    * Get the row map, building it if needed.
    */
   synchronized int[] getRowMap() {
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
      return table.getRowHeight(base(row));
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
      return table.getRowBorderColor(base(r), c);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      return table.getColBorderColor(base(r), c);
   }

   @Override
   public int getRowBorder(int r, int c) {
      return table.getRowBorder(base(r), c);
   }

   @Override
   public int getColBorder(int r, int c) {
      return table.getColBorder(base(r), c);
   }

   @Override
   public Insets getInsets(int r, int c) {
      return table.getInsets(base(r), c);
   }

   @Override
   public Dimension getSpan(int r, int c) {
      return table.getSpan(base(r), c);
   }

   @Override
   public int getAlignment(int r, int c) {
      return table.getAlignment(base(r), c);
   }

   @Override
   public Font getFont(int r, int c) {
      return table.getFont(base(r), c);
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      return table.isLineWrap(base(r), c);
   }

   @Override
   public Color getForeground(int r, int c) {
      return table.getForeground(base(r), c);
   }

   @Override
   public Color getBackground(int r, int c) {
      return table.getBackground(base(r), c);
   }

   @Override
   public Object getObject(int r, int c) {
      return table.getObject(base(r), c);
   }

   /**
    * Map a row to the base table; row -1 (the line above the table) stays.
    */
   private int base(int row) {
      return (row < 0) ? row : getRowMap()[row];
   }

   /**
    * Get the number of rows of a table, loading all of them first.
    */
   static int getAllRowCount(TableLens table) {
      table.moreRows(TableLens.EOT);
      int n = table.getRowCount();

      // a table still loading gives -(loaded + 1)
      return (n < 0) ? -n - 1 : n;
   }

   TableLens table;
   private int[] rowmap;
}
