package fendato.report.lens;

import fendato.report.TableFilter;
import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * SubTableLens shows some rows and columns of a table. The header rows of
 * the base table stay on top; after them come the rows listed, in the
 * order listed.
 */
public class SubTableLens extends AbstractTableLens implements TableFilter {
   /**
    * Create a sub table.
    * @param table the base table.
    * @param rows the base rows shown below the header rows.
    * @param cols the base columns shown, null for all.
    */
   public SubTableLens(TableLens table, int[] rows, int[] cols) {
      this.table = table;
      this.rows = rows;
      this.cols = cols;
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

   public int getBaseRowIndex(int row) {
      int hrow = table.getHeaderRowCount();
      // Rows below the header rows index into rows. For example, with 2 header rows and rows {7,
      // 3}, row 2 is base row 7 and row 3 is base row 3.
      return (row < hrow) ? row : rows[row - hrow];
   }

   public int getBaseColIndex(int col) {
      return (cols == null) ? col : cols[col];
   }

   @Override
   public int getRowCount() {
      // A base row listed twice is shown twice.
      return table.getHeaderRowCount() + rows.length;
   }

   @Override
   public int getColCount() {
      return (cols == null) ? table.getColCount() : cols.length;
   }

   @Override
   public int getHeaderRowCount() {
      return table.getHeaderRowCount();
   }

   @Override
   public int getHeaderColCount() {
      // Math.min keeps the header columns within the columns shown when cols is short.
      return Math.min(table.getHeaderColCount(), getColCount());
   }

   @Override
   public Class getColType(int col) {
      return table.getColType(getBaseColIndex(col));
   }

   @Override
   public int getRowHeight(int row) {
      return table.getRowHeight(getBaseRowIndex(row));
   }

   @Override
   public int getColWidth(int col) {
      return table.getColWidth(getBaseColIndex(col));
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      // The line below a shown row is the one below its base row, even when the next shown row is
      // another base row.
      return table.getRowBorderColor(row(r), getBaseColIndex(c));
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      return table.getColBorderColor(getBaseRowIndex(r), col(c));
   }

   @Override
   public int getRowBorder(int r, int c) {
      return table.getRowBorder(row(r), getBaseColIndex(c));
   }

   @Override
   public int getColBorder(int r, int c) {
      return table.getColBorder(getBaseRowIndex(r), col(c));
   }

   @Override
   public Insets getInsets(int r, int c) {
      return table.getInsets(getBaseRowIndex(r), getBaseColIndex(c));
   }

   @Override
   public Dimension getSpan(int r, int c) {
      // a span of the base table may cover rows or columns left out
      return null;
   }

   @Override
   public int getAlignment(int r, int c) {
      return table.getAlignment(getBaseRowIndex(r), getBaseColIndex(c));
   }

   @Override
   public Font getFont(int r, int c) {
      return table.getFont(getBaseRowIndex(r), getBaseColIndex(c));
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      return table.isLineWrap(getBaseRowIndex(r), getBaseColIndex(c));
   }

   @Override
   public Color getForeground(int r, int c) {
      return table.getForeground(getBaseRowIndex(r), getBaseColIndex(c));
   }

   @Override
   public Color getBackground(int r, int c) {
      return table.getBackground(getBaseRowIndex(r), getBaseColIndex(c));
   }

   @Override
   public Object getObject(int r, int c) {
      return table.getObject(getBaseRowIndex(r), getBaseColIndex(c));
   }

   /**
    * Map a row, keeping -1 (the line above the table).
    */
   private int row(int r) {
      // Without the check, -1 would index rows when the base has no header rows.
      return (r < 0) ? r : getBaseRowIndex(r);
   }

   /**
    * Map a column, keeping -1 (the line left of the table).
    */
   private int col(int c) {
      // Without the check, -1 would index cols when a column list is given.
      return (c < 0) ? c : getBaseColIndex(c);
   }

   private TableLens table;
   private int[] rows;
   private int[] cols;
}
