package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.text.DateFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CrossTabFilter turns a table into a crosstab. The different values of
 * the row header columns become the rows and those of the column header
 * columns become the columns; each cell holds the formula result of a
 * data column over the base rows of its row and column. Each header
 * column is a level: the row (column) labels of an outer level span the
 * rows (columns) of their inner values.
 * <p>
 * With more than one data column, the summaries of a cell are stacked in
 * rows, with a label column naming them, or put side by side in columns
 * (setSummarySideBySide), with a label row. A group of an outer level may
 * be followed by a subtotal row (column), and a grand total row (column)
 * ends the crosstab; the set*Total methods suppress them. With a percent
 * format, each cell shows its share of its column's or row's total.
 * <p>
 * The header rows come first: one for each column header, plus the label
 * row of side by side summaries; the header columns are one for each row
 * header, plus the label column of stacked summaries. With no column
 * header there is one header row naming the data column, and with no row
 * header one header column naming the summaries.
 */
public class CrossTabFilter extends AbstractTableLens implements TableFilter {
   /**
    * Create a crosstab.
    * @param table the base table.
    * @param rowh the row header columns, outermost first.
    * @param colh the column header columns, outermost first.
    * @param dcols the data columns.
    * @param formulas the formula of each data column; null (or a null
    * entry) sums the column.
    */
   public CrossTabFilter(TableLens table, int[] rowh, int[] colh,
                         int[] dcols, Formula[] formulas)
   {
      // A crosstab built this way keeps its subtotals and grand totals.
      this(table, rowh, colh, dcols, formulas, false);
   }

   /**
    * Create a crosstab.
    * @param table the base table.
    * @param rowh the row header columns, outermost first.
    * @param colh the column header columns, outermost first.
    * @param dcols the data columns.
    * @param formulas the formula of each data column; null (or a null
    * entry) sums the column.
    * @param chart true if the crosstab feeds a chart, which has no totals.
    */
   public CrossTabFilter(TableLens table, int[] rowh, int[] colh,
                         int[] dcols, Formula[] formulas, boolean chart)
   {
      this.table = table;
      // A null header array means no header on that side. This gives one header column naming the
      // summaries.
      this.rowh = (rowh == null) ? new int[0] : rowh;
      this.colh = (colh == null) ? new int[0] : colh;
      this.dcols = (dcols == null) ? new int[0] : dcols;
      // There is exactly one formula per data column. Extra entries are ignored and missing ones
      // sum.
      this.formulas = new Formula[this.dcols.length];

      for(int i = 0; i < this.formulas.length; i++) {
         // The stored formulas are only prototypes: each summary runs on a clone, so no state
         // carries over between cells.
         this.formulas[i] = (formulas != null && i < formulas.length &&
            formulas[i] != null) ? formulas[i] : new SumFormula();
      }

      // A chart gets no totals, but later set*Total calls can turn them back on.
      if(chart) {
         supRowSubtotal = supColSubtotal = true;
         supRowGrand = supColGrand = true;
      }
   }

   /**
    * Keep the top (or bottom) N values of a row header within each value
    * of the outer row header, ranked by a summary over all columns; the
    * values kept are put in rank order.
    * @param level the index of the row header.
    * @param dcol the index of the data column the values are ranked by.
    * @param n the number of values kept, 0 for all in header order.
    * @param reverse true to keep the smallest instead.
    */
   public void setRowTopN(int level, int dcol, int n, boolean reverse) {
      // The setting is stored as {data column, n, reverse flag} under the header level. applyTopN
      // ignores it when the data column is out of range or n is not positive.
      rowTopN.put(new Integer(level), new int[] {dcol, n, reverse ? 1 : 0});
      invalidate();
   }

   /**
    * Keep the top (or bottom) N values of a column header within each
    * value of the outer column header, ranked by a summary over all rows.
    */
   public void setColTopN(int level, int dcol, int n, boolean reverse) {
      colTopN.put(new Integer(level), new int[] {dcol, n, reverse ? 1 : 0});
      invalidate();
   }

   /**
    * Suppress the subtotal rows of the row header levels, one flag each.
    */
   public void setSuppressRowGroupTotal(boolean[] sup) {
      // Indexed by header level. A null or short array leaves the remaining levels with their
      // subtotals. The innermost level never has subtotals.
      supRowGroup = sup;
      invalidate();
   }

   /**
    * Suppress the subtotal columns of the column header levels.
    */
   public void setSuppressColumnGroupTotal(boolean[] sup) {
      supColGroup = sup;
      invalidate();
   }

   /**
    * Suppress the grand total row.
    */
   public void setSuppressRowGrandTotal(boolean sup) {
      supRowGrand = sup;
      invalidate();
   }

   /**
    * Suppress the grand total column.
    */
   public void setSuppressColumnGrandTotal(boolean sup) {
      supColGrand = sup;
      invalidate();
   }

   /**
    * Suppress every subtotal row.
    */
   public void setSuppressRowSubtotal(boolean sup) {
      supRowSubtotal = sup;
      invalidate();
   }

   /**
    * Suppress every subtotal column.
    */
   public void setSuppressColumnSubtotal(boolean sup) {
      supColSubtotal = sup;
      invalidate();
   }

   /**
    * Put the summaries of several data columns side by side in columns
    * instead of stacking them in rows.
    */
   public void setSummarySideBySide(boolean side) {
      sideBySide = side;
      invalidate();
   }

   /**
    * Show the names of the row header columns in the header corner.
    */
   public void setKeepColumnHeaders(boolean keep) {
      keepHeaders = keep;
      invalidate();
   }

   /**
    * Repeat the outer row labels on every row instead of spanning them.
    */
   public void setRepeatRowLabels(boolean repeat) {
      repeatRowLabels = repeat;
      invalidate();
   }

   /**
    * Set how the column header values are ordered: 0 in the order they
    * appear, 1 by their comparer, 2 by their comparer reversed.
    */
   public void setColHeaderSorting(int sorting) {
      // The default is 1, sorting by comparer.
      colSorting = sorting;
      invalidate();
   }

   /**
    * Set how the row header values are ordered: 0 in the order they
    * appear, 1 by their comparer, 2 by their comparer reversed.
    */
   public void setRowHeaderSorting(int sorting) {
      rowSorting = sorting;
      invalidate();
   }

   /**
    * Set the comparer of a row header, which orders its values and, as a
    * SortOrder, groups them.
    */
   public void setRowHeaderComparer(int level, Comparer comp) {
      // no comparer: the header is sorted by its values
      if(comp == null) {
         // A level with no comparer gets a DefaultComparer when the crosstab is built.
         rowComps.remove(new Integer(level));
      }
      else {
         rowComps.put(new Integer(level), comp);
      }

      invalidate();
   }

   /**
    * Set the comparer of a column header.
    */
   public void setColHeaderComparer(int level, Comparer comp) {
      // no comparer: the header is sorted by its values
      if(comp == null) {
         colComps.remove(new Integer(level));
      }
      else {
         colComps.put(new Integer(level), comp);
      }

      invalidate();
   }

   /**
    * Show 0 in cells that have no value.
    */
   public void setFillBlankWithZero(boolean fill) {
      fillZero = fill;
      invalidate();
   }

   /**
    * Put the total rows above the rows they total.
    */
   public void setRowTotalOnTop(boolean top) {
      rowTotalOnTop = top;
      invalidate();
   }

   /**
    * Put the total columns before the columns they total.
    */
   public void setColumnTotalOnFirst(boolean first) {
      colTotalOnFirst = first;
      invalidate();
   }

   /**
    * Set the label of the total rows and columns, null for "Total".
    */
   public void setTotalLabel(String label) {
      totalLabel = label;
      invalidate();
   }

   /**
    * Set the direction percentages are computed in: 1 by columns, each
    * cell a share of its column's total, 2 by rows, of its row's total.
    */
   public void setPercentageDirection(int dir) {
      // Any value other than 2 computes percentages by column.
      percentageDir = dir;
      invalidate();
   }

   /**
    * Set the format of percentages, null for none. With a format, each
    * cell shows its share of the total in the percentage direction.
    */
   public void setPercentFormat(Format format) {
      // With a format, numeric cells become formatted strings, not numbers.
      percentFormat = format;
      invalidate();
   }

   /**
    * Set the grid lines, null for thin lines everywhere.
    */
   public void setGrid(CrosstabGrid grid) {
      // No rebuild is needed: borders read the grid on every call.
      this.grid = grid;
   }

   /**
    * Set the background of the labels of a row header.
    * @param col the base column of the row header, -1 for the grand total
    * row.
    */
   public void setRowBackground(int col, Color color) {
      // No rebuild is needed: styles are looked up on every call. The key is the base column, not
      // the header level.
      put(rowBackgrounds, col, color);
   }

   /**
    * Set the background of the labels of a column header.
    * @param col the base column of the column header, -1 for the grand
    * total column.
    */
   public void setColBackground(int col, Color color) {
      put(colBackgrounds, col, color);
   }

   /**
    * Set the foreground of the labels of a row header (-1: grand total).
    */
   public void setRowForeground(int col, Color color) {
      put(rowForegrounds, col, color);
   }

   /**
    * Set the foreground of the labels of a column header (-1: grand total).
    */
   public void setColForeground(int col, Color color) {
      put(colForegrounds, col, color);
   }

   /**
    * Set the font of the labels of a row header (-1: grand total).
    */
   public void setRowFont(int col, Font font) {
      put(rowFonts, col, font);
   }

   /**
    * Set the font of the labels of a column header (-1: grand total).
    */
   public void setColFont(int col, Font font) {
      put(colFonts, col, font);
   }

   /**
    * Set the format of the date values of the row headers.
    */
   public void setRowHeaderDateFormat(DateFormat format) {
      rowDateFormat = format;
      invalidate();
   }

   /**
    * Set the format of the date values of the column headers.
    */
   public void setColHeaderDateFormat(DateFormat format) {
      colDateFormat = format;
      invalidate();
   }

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
      invalidate();
   }

   /**
    * Refresh the base table and build the crosstab again.
    */
   public void refresh() {
      // The base is refreshed first, so the rebuild reads its new data.
      if(table instanceof TableFilter) {
         ((TableFilter) table).refresh();
      }

      invalidate();
   }

   /**
    * The cells summarize many rows, so no row has a base row.
    */
   public int getBaseRowIndex(int row) {
      return -1;
   }

   /**
    * Get the base column of a row header column, -1 for other columns.
    */
   public int getBaseColIndex(int col) {
      // Only the columns of the row labels map to base columns. The summary label column and the
      // cells give -1.
      return (col >= 0 && col < rowh.length) ? rowh[col] : -1;
   }

   @Override
   public int getRowCount() {
      // Every accessor builds the crosstab first, so the first use after a setter rebuilds it.
      init();
      return grid2.length;
   }

   @Override
   public int getColCount() {
      init();
      return ncol;
   }

   @Override
   public int getHeaderRowCount() {
      init();
      return hrow;
   }

   @Override
   public int getHeaderColCount() {
      init();
      return hcol;
   }

   @Override
   public Object getObject(int r, int c) {
      init();
      // Null for empty cells and for cells covered by a span other than its first cell.
      return grid2[r][c];
   }

   @Override
   public Dimension getSpan(int r, int c) {
      init();
      // Only the first cell of a span has an entry, keyed by (column, row). Other cells give null.
      return (Dimension) spans.get(new Point(c, r));
   }

   @Override
   public Color getBackground(int r, int c) {
      Object color = getStyle(r, c, rowBackgrounds, colBackgrounds);
      return (color == null) ? super.getBackground(r, c) : (Color) color;
   }

   @Override
   public Color getForeground(int r, int c) {
      Object color = getStyle(r, c, rowForegrounds, colForegrounds);
      return (color == null) ? super.getForeground(r, c) : (Color) color;
   }

   @Override
   public Font getFont(int r, int c) {
      Object font = getStyle(r, c, rowFonts, colFonts);
      return (font == null) ? super.getFont(r, c) : (Font) font;
   }

   /**
    * Get the style of a cell: that of its row header or column header
    * labels, else that of the grand total row or column it is in.
    */
   private Object getStyle(int r, int c, Hashtable rowmap, Hashtable colmap) {
      init();
      Object style = null;

      // Row label cells are below the header rows in the row header columns. Column label cells
      // are in the column header rows right of the corner; the side-by-side label row is not one
      // of them.
      if(r >= hrow && c < rowh.length) {
         style = rowmap.get(new Integer(rowh[c]));
      }
      else if(r < colh.length && c >= hcol) {
         style = colmap.get(new Integer(colh[r]));
      }

      // A grand total row or column takes the style stored under -1, the row's style before the
      // column's.
      if(style == null && r >= hrow && rowKinds[r - hrow] == GRAND) {
         style = rowmap.get(new Integer(-1));
      }

      if(style == null && c >= hcol && colKinds[c - hcol] == GRAND) {
         style = colmap.get(new Integer(-1));
      }

      return style;
   }

   /**
    * Get the style of the line below a cell, from the grid if one is set.
    */
   @Override
   public int getRowBorder(int r, int c) {
      int type = getRowBorderType(r, c);

      if(grid == null) {
         return super.getRowBorder(r, c);
      }

      // Lines the grid does not define are left out, not drawn with the default.
      return (type < 0) ? NO_BORDER : grid.getBorder(type);
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      int type = getRowBorderType(r, c);

      return (grid == null || type < 0) ? super.getRowBorderColor(r, c) :
         grid.getBorderColor(type);
   }

   /**
    * Get the style of the line right of a cell, from the grid if one is set.
    */
   @Override
   public int getColBorder(int r, int c) {
      int type = getColBorderType(r, c);

      if(grid == null) {
         return super.getColBorder(r, c);
      }

      return (type < 0) ? NO_BORDER : grid.getBorder(type);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      int type = getColBorderType(r, c);

      return (grid == null || type < 0) ? super.getColBorderColor(r, c) :
         grid.getBorderColor(type);
   }

   /**
    * Get the grid line type of the line below a cell, -1 for none.
    */
   private int getRowBorderType(int r, int c) {
      init();
      int last = grid2.length - 1;

      if(c >= hcol) {
         // r is -1 for the line above the first row.
         if(r < 0) {
            return CrosstabGrid.COLUMN_LABEL_TOP_BORDER;
         }
         else if(r < hrow - 1) {
            return CrosstabGrid.COLUMN_LABEL_HORIZONTAL_LINES;
         }
         else if(r == hrow - 1) {
            return CrosstabGrid.COLUMN_LABEL_BOTTOM_BORDER;
         }

         return (r < last) ? CrosstabGrid.CELLS_HORIZONTAL_LINES :
            CrosstabGrid.CELLS_BOTTOM_BORDER;
      }

      // Corner cells above the last header row get no line below. For these columns, r = -1 also
      // lands here, so the corner has no top line.
      if(r < hrow - 1) {
         return -1;
      }
      else if(r == hrow - 1) {
         // The line under the corner is the top border of the row labels.
         return CrosstabGrid.ROW_LABEL_TOP_BORDER;
      }

      return (r < last) ? CrosstabGrid.ROW_LABEL_HORIZONTAL_LINES :
         CrosstabGrid.ROW_LABEL_BOTTOM_BORDER;
   }

   /**
    * Get the grid line type of the line right of a cell, -1 for none.
    */
   private int getColBorderType(int r, int c) {
      init();
      int last = ncol - 1;

      // In the header rows the corner has no vertical lines. The line right of the corner is the
      // left border of the column labels.
      if(r < hrow) {
         if(c < hcol - 1) {
            return -1;
         }
         else if(c == hcol - 1) {
            return CrosstabGrid.COLUMN_LABEL_LEFT_BORDER;
         }

         return (c < last) ? CrosstabGrid.COLUMN_LABEL_VERTICAL_LINES :
            CrosstabGrid.COLUMN_LABEL_RIGHT_BORDER;
      }

      // c is -1 for the line left of the first column.
      if(c < 0) {
         return CrosstabGrid.ROW_LABEL_LEFT_BORDER;
      }
      else if(c < hcol - 1) {
         return CrosstabGrid.ROW_LABEL_VERTICAL_LINES;
      }
      else if(c == hcol - 1) {
         return CrosstabGrid.ROW_LABEL_RIGHT_BORDER;
      }

      return (c < last) ? CrosstabGrid.CELLS_VERTICAL_LINES :
         CrosstabGrid.CELLS_RIGHT_BORDER;
   }

   /**
    * Store a style; null removes it.
    */
   private static void put(Hashtable map, int col, Object val) {
      if(val == null) {
         map.remove(new Integer(col));
      }
      else {
         map.put(new Integer(col), val);
      }
   }

   /**
    * Drop the crosstab so it is built again on next use.
    */
   private synchronized void invalidate() {
      // init assigns grid2 last, so a non-null grid2 means the other built fields belong to it.
      grid2 = null;
   }

   /**
    * Build the crosstab if needed.
    */
   private synchronized void init() {
      if(grid2 != null) {
         return;
      }

      // Header rows at the top and trailer rows at the bottom are not data. The clamps keep the
      // body non-negative when the counts exceed n. For n = 10, h = 1 and t = 2, the body is rows
      // 1 to 7.
      int n = RowMapFilter.getAllRowCount(table);
      int h = Math.min(table.getHeaderRowCount(), n);
      int t = Math.max(0, Math.min(table.getTrailerRowCount(), n - h));
      int[] body = new int[n - h - t];

      for(int i = 0; i < body.length; i++) {
         body[i] = h + i;
      }

      // Comparers are needed before the trees are built, since a SortOrder groups values as well
      // as ordering them.
      Comparer[] rcomps = getComparers(rowComps, rowh.length);
      Comparer[] ccomps = getComparers(colComps, colh.length);
      GroupNode rroot = buildTree(body, rowh, rcomps, rowSorting);
      GroupNode croot = buildTree(body, colh, ccomps, colSorting);

      // Top N runs before numbering, so cut groups get no leaf and their rows drop out of every
      // summary, the totals included.
      applyTopN(rroot, rowTopN, rowh.length);
      applyTopN(croot, colTopN, colh.length);

      // number the leaves, and find the leaf of each base row
      Hashtable rowLeaf = new Hashtable();
      Hashtable colLeaf = new Hashtable();

      // The one-element array is a counter shared by the recursion.
      numberLeaves(rroot, rowh.length, new int[1], rowLeaf);
      numberLeaves(croot, colh.length, new int[1], colLeaf);

      // With one data column, neither the label column nor the label row appears.
      boolean stacked = dcols.length > 1 && !sideBySide;
      boolean side = dcols.length > 1 && sideBySide;
      Vector rkeys = new Vector();
      Vector ckeys = new Vector();

      // Stacked summaries repeat each row key once per data column; side-by-side ones do the same
      // for column keys.
      addKeys(rroot, rowh.length, rkeys, !supRowGrand, rowTotalOnTop,
              supRowSubtotal, supRowGroup, stacked);
      addKeys(croot, colh.length, ckeys, !supColGrand, colTotalOnFirst,
              supColSubtotal, supColGroup, side);

      // There is always at least one header row and one header column. Two column headers side by
      // side give hrow = 3.
      hrow = Math.max(1, colh.length + (side ? 1 : 0));
      hcol = Math.max(1, rowh.length + (stacked ? 1 : 0));
      ncol = hcol + ckeys.size();

      // Body rows follow the hrow header rows. Cells not set below stay null.
      Object[][] cells = new Object[hrow + rkeys.size()][ncol];

      spans = new Hashtable();
      rowKinds = new int[rkeys.size()];
      colKinds = new int[ckeys.size()];

      // the cell where the current span of each level starts
      int[] starts = new int[Math.max(colh.length, rowh.length)];

      // column labels
      for(int j = 0; j < ckeys.size(); j++) {
         Key key = (Key) ckeys.elementAt(j);
         Key prev = (j == 0) ? null : (Key) ckeys.elementAt(j - 1);

         colKinds[j] = key.kind;

         for(int i = 0; i < colh.length; i++) {
            cells[i][hcol + j] = getLabel(key, i, colh, ccomps, colDateFormat);

            // the label of an outer level spans the columns of its value
            if((i < colh.length - 1 || side) && prev != null &&
               key.isSameGroup(prev, i))
            {
               // The cleared cell is covered by the span starting at starts[i]. The innermost
               // level spans only when side by side, where each value covers one column per data
               // column.
               cells[i][hcol + j] = null;
               growSpan(i, starts[i], true);
            }
            else {
               // A new value starts a span here.
               starts[i] = hcol + j;
            }
         }

         if(side) {
            // The label row names the data column of each column.
            cells[hrow - 1][hcol + j] = getHeader(dcols[key.measure]);
         }
         else if(colh.length == 0) {
            // Without column headers the single header row names the data column only when there
            // is one.
            cells[0][hcol + j] = (dcols.length == 1) ? getHeader(dcols[0]) : null;
         }
      }

      // row labels and cells
      for(int i = 0; i < rkeys.size(); i++) {
         Key key = (Key) rkeys.elementAt(i);
         Key prev = (i == 0) ? null : (Key) rkeys.elementAt(i - 1);
         int r = hrow + i;

         rowKinds[i] = key.kind;

         for(int j = 0; j < rowh.length; j++) {
            cells[r][j] = getLabel(key, j, rowh, rcomps, rowDateFormat);

            // Repeating labels turns spanning off. The innermost level spans only over stacked
            // summary rows.
            if(!repeatRowLabels && prev != null &&
               (j < rowh.length - 1 || stacked) && key.isSameGroup(prev, j))
            {
               cells[r][j] = null;
               growSpan(starts[j], j, false);
            }
            else {
               starts[j] = r;
            }
         }

         // The label column names each stacked row's data column, or the single data column when
         // there is no row header.
         if(stacked || rowh.length == 0) {
            int m = stacked ? key.measure : 0;
            cells[r][hcol - 1] = (stacked || dcols.length == 1) ?
               getHeader(dcols[m]) : null;
         }

         for(int j = 0; j < ckeys.size(); j++) {
            Key ckey = (Key) ckeys.elementAt(j);
            // The data column comes from the row key when stacked, from the column key when side
            // by side, and is otherwise 0.
            int m = stacked ? key.measure : (side ? ckey.measure : 0);

            // With no data columns, m = 0 fails this test and the cells stay null.
            if(m < dcols.length) {
               cells[r][hcol + j] = summarize(m, key.node, ckey.node,
                                              rowLeaf, colLeaf);

               // the share of the total of its column, or of its row
               if(percentFormat != null) {
                  // The total summarizes the same data column over every column (the row's total)
                  // or every row (the column's total). A cell of 25 in a total of 100 gives 0.25,
                  // formatted.
                  cells[r][hcol + j] = getPercentage(cells[r][hcol + j],
                     (percentageDir == 2) ?
                     summarize(m, key.node, croot, rowLeaf, colLeaf) :
                     summarize(m, rroot, ckey.node, rowLeaf, colLeaf));
               }
            }
         }
      }

      // the names of the row headers in the corner
      if(keepHeaders) {
         for(int j = 0; j < rowh.length; j++) {
            // This overwrites the corner cells of the last header row, which otherwise stay blank.
            cells[hrow - 1][j] = getHeader(rowh[j]);
         }
      }

      grid2 = cells;
   }

   /**
    * Grow the span that starts at a cell by one cell.
    * @param across true to span columns, false to span rows.
    */
   private void growSpan(int r, int c, boolean across) {
      // The (column, row) order matches the key getSpan looks up.
      Point pt = new Point(c, r);
      Dimension span = (Dimension) spans.get(pt);

      if(span == null) {
         // The starting cell counts as one, so the first growth makes the span two cells.
         span = new Dimension(1, 1);
         spans.put(pt, span);
      }

      if(across) {
         span.width++;
      }
      else {
         span.height++;
      }
   }

   /**
    * Get the comparer of each header level.
    */
   private Comparer[] getComparers(Hashtable comps, int count) {
      Comparer[] arr = new Comparer[count];

      for(int i = 0; i < count; i++) {
         arr[i] = (Comparer) comps.get(new Integer(i));

         if(arr[i] == null) {
            arr[i] = new DefaultComparer();
         }
      }

      return arr;
   }

   /**
    * Sort the rows by the header columns and group them.
    */
   private GroupNode buildTree(int[] body, final int[] cols,
                               final Comparer[] comps, final int sorting)
   {
      // Boxed so Arrays.sort takes a comparator. That sort is stable, so rows of one group keep
      // their base order.
      Integer[] rows = new Integer[body.length];
      final Hashtable[] firsts = new Hashtable[cols.length];

      for(int i = 0; i < rows.length; i++) {
         rows[i] = new Integer(body[i]);
      }

      // with no sorting, values keep the order they first appear in
      for(int k = 0; k < cols.length && sorting == 0; k++) {
         firsts[k] = new Hashtable();

         for(int i = 0; i < body.length; i++) {
            Object key = getGroupValue(comps[k], table.getObject(body[i], cols[k]));
            key = (key == null) ? NULL : key;

            if(!firsts[k].containsKey(key)) {
               firsts[k].put(key, new Integer(i));
            }
         }
      }

      Arrays.sort(rows, new Comparator() {
         public int compare(Object o1, Object o2) {
            int r1 = ((Integer) o1).intValue();
            int r2 = ((Integer) o2).intValue();

            for(int k = 0; k < cols.length; k++) {
               Object v1 = table.getObject(r1, cols[k]);
               Object v2 = table.getObject(r2, cols[k]);
               int rc;

               if(sorting == 0) {
                  Object k1 = getGroupValue(comps[k], v1);
                  Object k2 = getGroupValue(comps[k], v2);

                  // Values B, A, B give B position 0 and A position 1, so the rows of B sort
                  // first.
                  rc = ((Integer) firsts[k].get((k1 == null) ? NULL : k1)).intValue() -
                     ((Integer) firsts[k].get((k2 == null) ? NULL : k2)).intValue();
               }
               else {
                  rc = comps[k].compare(v1, v2);
                  // Sorting 2 reverses every level, not just the outermost.
                  rc = (sorting == 2) ? -rc : rc;
               }

               if(rc != 0) {
                  return rc;
               }
            }

            return 0;
         }
      });

      int[] sorted = new int[rows.length];
      int[][] levels = new int[cols.length][];
      Comparer[][] lcomps = new Comparer[cols.length][];

      for(int i = 0; i < sorted.length; i++) {
         sorted[i] = rows[i].intValue();
      }

      for(int k = 0; k < cols.length; k++) {
         // Each level groups by exactly one base column with its own comparer.
         levels[k] = new int[] {cols[k]};
         lcomps[k] = new Comparer[] {comps[k]};
      }

      return GroupNode.build(table, sorted, sorted.length, levels, lcomps);
   }

   /**
    * Keep the top N groups of each level set.
    */
   private void applyTopN(GroupNode node, Hashtable topns, int nlevel) {
      // The innermost level has no groups below it to cut.
      if(node.level + 1 >= nlevel) {
         return;
      }

      // The setting for the node's children is stored under node.level + 1.
      int[] topn = (int[]) topns.get(new Integer(node.level + 1));

      if(topn != null && topn[0] >= 0 && topn[0] < dcols.length &&
         topn[1] > 0)
      {
         final boolean reverse = topn[2] == 1;
         Object[] groups = node.children.toArray();

         for(int i = 0; i < groups.length; i++) {
            GroupNode group = (GroupNode) groups[i];
            // A clone per group, so sums do not accumulate across groups.
            Formula formula = (Formula) formulas[topn[0]].clone();

            group.sortValue = FormulaUtil.summarize(formula, table,
               dcols[topn[0]], group.rows, group.count);
         }

         Arrays.sort(groups, new Comparator() {
            public int compare(Object o1, Object o2) {
               Object v1 = ((GroupNode) o1).sortValue;
               Object v2 = ((GroupNode) o2).sortValue;

               // Null values always sort last, whatever the direction.
               if(v1 == null || v2 == null) {
                  return (v1 == v2) ? 0 : ((v1 == null) ? 1 : -1);
               }

               int rc = comparer.compare(v1, v2);
               // The largest comes first by default; reverse keeps the smallest.
               return reverse ? rc : -rc;
            }
         });

         // the groups kept are put in rank order
         node.children.removeAllElements();

         // With fewer groups than n, all are kept, in rank order.
         for(int i = 0; i < Math.min(topn[1], groups.length); i++) {
            node.children.addElement(groups[i]);
         }
      }

      // Only kept groups are ranked further. Cut groups and their subgroups vanish.
      for(int i = 0; i < node.children.size(); i++) {
         applyTopN(node.getChild(i), topns, nlevel);
      }
   }

   /**
    * Number the leaf groups in order, give each group the range of leaves
    * it covers, and map each base row of a leaf to the leaf.
    */
   private void numberLeaves(GroupNode node, int nlevel, int[] next,
                             Hashtable leaves)
   {
      // from and to bound the leaf numbers a group covers. A group with no leaves gets to = from -
      // 1, an empty range.
      node.from = next[0];

      // Only leaves map rows, so rows of cut groups are missing from the map.
      if(node.level == nlevel - 1) {
         Integer leaf = new Integer(next[0]++);

         for(int i = 0; i < node.count; i++) {
            leaves.put(new Integer(node.rows[i]), leaf);
         }
      }
      else {
         for(int i = 0; i < node.children.size(); i++) {
            numberLeaves(node.getChild(i), nlevel, next, leaves);
         }
      }

      node.to = next[0] - 1;
   }

   /**
    * Add the row (column) keys of a header tree: the leaf groups, the
    * subtotals of the groups of outer levels and the grand total.
    */
   private void addKeys(GroupNode root, int nlevel, Vector keys,
                        boolean grand, boolean totalFirst, boolean supSub,
                        boolean[] supGroup, boolean measures)
   {
      // With no header levels there is a single key per measure for all rows, and no totals.
      if(nlevel == 0) {
         addKey(keys, root, DATA, measures);
         return;
      }

      if(grand && totalFirst) {
         addKey(keys, root, GRAND, measures);
      }

      addKeys(root, nlevel, keys, totalFirst, supSub, supGroup, measures);

      if(grand && !totalFirst) {
         addKey(keys, root, GRAND, measures);
      }
   }

   /**
    * Add the keys of the groups in a group.
    */
   private void addKeys(GroupNode node, int nlevel, Vector keys,
                        boolean totalFirst, boolean supSub,
                        boolean[] supGroup, boolean measures)
   {
      for(int i = 0; i < node.children.size(); i++) {
         GroupNode child = node.getChild(i);

         // Innermost groups are plain keys and never get a subtotal.
         if(child.level == nlevel - 1) {
            addKey(keys, child, DATA, measures);
            continue;
         }

         // A subtotal needs both subtotals allowed and its level not suppressed. A level past the
         // end of supGroup keeps its subtotal.
         boolean sub = !supSub && !(supGroup != null &&
            child.level < supGroup.length && supGroup[child.level]);

         if(sub && totalFirst) {
            addKey(keys, child, SUBTOTAL, measures);
         }

         addKeys(child, nlevel, keys, totalFirst, supSub, supGroup, measures);

         if(sub && !totalFirst) {
            addKey(keys, child, SUBTOTAL, measures);
         }
      }
   }

   /**
    * Add a key, one for each data column if the summaries go this way.
    */
   private void addKey(Vector keys, GroupNode node, int kind,
                       boolean measures)
   {
      // The keys of one group's data columns are kept together, in data column order.
      for(int m = 0; m < (measures ? dcols.length : 1); m++) {
         keys.addElement(new Key(node, kind, m));
      }
   }

   /**
    * Get the label of a key at a header level.
    */
   private Object getLabel(Key key, int level, int[] cols, Comparer[] comps,
                           DateFormat fmt)
   {
      // The grand total is labeled only at the outermost level; its other levels stay blank.
      if(key.kind == GRAND) {
         return (level == 0) ? getTotalLabel() : null;
      }

      // For a subtotal, only the first level inside its group says "Total"; deeper levels stay
      // blank.
      if(level > key.node.level) {
         return (key.kind == SUBTOTAL && level == key.node.level + 1) ?
            getTotalLabel() : null;
      }

      // The label is taken from the group's first row. It goes through the group value, so a
      // SortOrder shows its group rather than the raw value.
      GroupNode group = key.node.getAncestor(level);
      Object val = getGroupValue(comps[level],
                                 table.getObject(group.first, cols[level]));

      // The date format applies only when the label is still a Date.
      return (fmt != null && val instanceof Date) ? fmt.format((Date) val) : val;
   }

   /**
    * Get the label of the totals.
    */
   private String getTotalLabel() {
      return (totalLabel == null) ? Catalog.getString("Total") : totalLabel;
   }

   /**
    * Get the header of a base column.
    */
   private Object getHeader(int col) {
      int h = table.getHeaderRowCount();
      // Headers come from the base table's last header row. A table with no header row gives null.
      return (h > 0 && table.moreRows(h - 1)) ? table.getObject(h - 1, col) : null;
   }

   /**
    * Get the group a value falls in by a comparer.
    */
   private static Object getGroupValue(Comparer comp, Object val) {
      return (comp instanceof SortOrder) ?
         ((SortOrder) comp).getGroupValue(val) : val;
   }

   /**
    * Summarize a data column over the base rows of a row and a column.
    */
   private Object summarize(int m, GroupNode rnode, GroupNode cnode,
                            Hashtable rowLeaf, Hashtable colLeaf)
   {
      // The array is sized for the row group. count ends as the number of those rows that fall
      // under the column group.
      int[] rows = new int[rnode.count];
      int count = 0;

      for(int i = 0; i < rnode.count; i++) {
         Integer b = new Integer(rnode.rows[i]);
         Integer rleaf = (Integer) rowLeaf.get(b);
         Integer cleaf = (Integer) colLeaf.get(b);

         // rows of groups cut by top N are left out
         if(rleaf != null && cleaf != null && cleaf.intValue() >= cnode.from &&
            cleaf.intValue() <= cnode.to)
         {
            rows[count++] = rnode.rows[i];
         }
      }

      // An empty intersection gives null without running the formula. The prototype is cloned,
      // never used.
      Object val = (count == 0) ? null :
         FormulaUtil.summarize((Formula) formulas[m].clone(), table,
                               dcols[m], rows, count);

      // Zero also replaces a null result from a formula, such as an average with no numbers.
      return (val == null && fillZero) ? new Integer(0) : val;
   }

   /**
    * Get the share of a value in a total in the percent format; a cell
    * without a number keeps its value.
    */
   private Object getPercentage(Object val, Object total) {
      // 30 of 120 gives 0.25 before formatting. A total of zero gives an infinite or NaN share.
      return (val instanceof Number && total instanceof Number) ?
         percentFormat.format(new Double(((Number) val).doubleValue() /
                                         ((Number) total).doubleValue())) :
         val;
   }

   /**
    * A row or column of the crosstab.
    */
   private static class Key {
      Key(GroupNode node, int kind, int measure) {
         this.node = node;
         this.kind = kind;
         this.measure = measure;
      }

      /**
       * Check if two keys show the same group at a level.
       */
      boolean isSameGroup(Key key, int level) {
         // Grand totals never merge. A key whose group is above the level has no group there to
         // share.
         return kind != GRAND && key.kind != GRAND &&
            node.level >= level && key.node.level >= level &&
            node.getAncestor(level) == key.node.getAncestor(level);
      }

      GroupNode node;
      int kind;
      int measure;
   }

   // key kinds
   private static final int DATA = 0;
   private static final int SUBTOTAL = 1;
   private static final int GRAND = 2;
   /**
    * This stands in for null group values in Hashtable keys.
    */
   private static final Object NULL = new Object();
   /**
    * Ranks the top N summaries.
    */
   private static final DefaultComparer comparer = new DefaultComparer();

   private TableLens table;
   private int[] rowh, colh, dcols;
   private Formula[] formulas;
   private Hashtable rowTopN = new Hashtable();
   private Hashtable colTopN = new Hashtable();
   private boolean[] supRowGroup, supColGroup;
   private boolean supRowGrand, supColGrand;
   private boolean supRowSubtotal, supColSubtotal;
   private boolean sideBySide, keepHeaders, repeatRowLabels;
   /**
    * By default headers are sorted by their comparers.
    */
   private int rowSorting = 1, colSorting = 1;
   private Hashtable rowComps = new Hashtable();
   private Hashtable colComps = new Hashtable();
   private boolean fillZero, rowTotalOnTop, colTotalOnFirst;
   private String totalLabel;
   /**
    * By default percentages are by column.
    */
   private int percentageDir = 1;
   private Format percentFormat;
   private CrosstabGrid grid;
   private Hashtable rowBackgrounds = new Hashtable();
   private Hashtable colBackgrounds = new Hashtable();
   private Hashtable rowForegrounds = new Hashtable();
   private Hashtable colForegrounds = new Hashtable();
   private Hashtable rowFonts = new Hashtable();
   private Hashtable colFonts = new Hashtable();
   private DateFormat rowDateFormat, colDateFormat;

   // built by init()
   private Object[][] grid2;
   /**
    * These are valid only while grid2 is not null.
    */
   private int hrow, hcol, ncol;
   private int[] rowKinds, colKinds;
   private Hashtable spans;
}
