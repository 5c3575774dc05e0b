package fendato.report;

import fendato.report.internal.GridPaintable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * TabularSheet is a report laid out in a grid of cells. Each cell holds
 * elements that flow inside the cell. The columns have fixed widths (in
 * points), percentages of the page width ("30%") or share the rest of
 * the width ("*"); a row is as tall as its contents, at least its
 * minimum height. Rows that do not fit on a page go on the next page,
 * where the rows at the top of the grid whose cells repeat are printed
 * again.
 */
public class TabularSheet extends ReportSheet {
   /**
    * Create an empty grid.
    */
   public TabularSheet() {
   }

   /**
    * Set the size of the grid. Cells that are added keep their contents.
    */
   public void setGridSize(int rows, int cols) {
      Cell[][] ncells = new Cell[rows][cols];

      for(int r = 0; r < rows; r++) {
         for(int c = 0; c < cols; c++) {
            // Cells inside both the old and the new size keep their contents. Shrinking drops the
            // cells outside, with their elements; new cells are empty.
            ncells[r][c] = (r < cells.length && c < cells[r].length) ?
               cells[r][c] : new Cell();
         }
      }

      String[] nwidths = new String[cols];

      for(int c = 0; c < cols; c++) {
         // New columns share the width left ("*").
         nwidths[c] = c < widths.length ? widths[c] : "*";
      }

      int[] nmin = new int[rows];
      Integer[] norient = new Integer[rows];

      for(int r = 0; r < rows; r++) {
         nmin[r] = r < minh.length ? minh[r] : 0;
         // New rows get no minimum height and no orientation of their own.
         norient[r] = r < orients.length ? orients[r] : null;
      }

      // The four arrays are replaced together, so row and column counts stay in step. getColCount
      // reads widths.length.
      cells = ncells;
      widths = nwidths;
      minh = nmin;
      orients = norient;
   }

   /**
    * Get the number of rows.
    */
   public int getRowCount() {
      return cells.length;
   }

   /**
    * Get the number of columns.
    */
   public int getColCount() {
      return widths.length;
   }

   /**
    * Get the width of a column: points, a percentage of the page width
    * (e.g. "30%"), or "*" for a share of the width left.
    */
   public String getColWidth(int col) {
      return widths[col];
   }

   /**
    * Set the width of a column.
    */
   public void setColWidth(int col, String width) {
      widths[col] = width;
   }

   /**
    * Get the minimum height of a row in points.
    */
   public int getMinRowHeight(int row) {
      return minh[row];
   }

   /**
    * Set the minimum height of a row in points.
    */
   public void setMinRowHeight(int row, int h) {
      minh[row] = h;
   }

   /**
    * Get the page orientation the row starts on a new page with, null if
    * the row follows on the page.
    */
   public Integer getRowOrientation(int row) {
      return orients[row];
   }

   /**
    * Set the page orientation the row starts on a new page with.
    */
   public void setRowOrientation(int row, Integer orientation) {
      orients[row] = orientation;
   }

   /**
    * Get the background of a cell, a Color or an Image.
    */
   public Object getCellBackground(int r, int c) {
      return cells[r][c].bg;
   }

   /**
    * Set the background of a cell, a Color or an Image.
    */
   public void setCellBackground(int r, int c, Object bg) {
      cells[r][c].bg = bg;
   }

   /**
    * Get the border line styles of a cell.
    */
   public Insets getCellBorders(int r, int c) {
      return cells[r][c].borders;
   }

   /**
    * Set the border line styles of a cell.
    */
   public void setCellBorders(int r, int c, Insets borders) {
      cells[r][c].borders = borders;
   }

   /**
    * Get the border color of a cell.
    */
   public Color getCellBorderColor(int r, int c) {
      return cells[r][c].bcolor;
   }

   /**
    * Set the border color of a cell.
    */
   public void setCellBorderColor(int r, int c, Color color) {
      cells[r][c].bcolor = color;
   }

   /**
    * Get the span of a cell, width in columns and height in rows, null if
    * the cell does not span.
    */
   public Rectangle getCellSpan(int r, int c) {
      Dimension d = cells[r][c].span;

      return (d == null) ? null : new Rectangle(0, 0, d.width, d.height);
   }

   /**
    * Set the span of a cell.
    */
   public void setCellSpan(int r, int c, Dimension span) {
      cells[r][c].span = span;
   }

   /**
    * Check if the contents of a cell are printed again on every page (a
    * header cell).
    */
   public boolean isCellRepeat(int r, int c) {
      return cells[r][c].repeat;
   }

   /**
    * Set if the contents of a cell are printed again on every page.
    */
   public void setCellRepeat(int r, int c, boolean repeat) {
      cells[r][c].repeat = repeat;
   }

   /**
    * Get the number of elements in a cell.
    */
   public int getElementCount(int r, int c) {
      return cells[r][c].elems.size();
   }

   /**
    * Get an element of a cell.
    */
   public ReportElement getElement(int r, int c, int idx) {
      return (ReportElement) cells[r][c].elems.elementAt(idx);
   }

   /**
    * Add an element to a cell.
    * @return the element ID.
    */
   public String addElement(int r, int c, ReportElement elem) {
      return addTo(cells[r][c].elems, elem);
   }

   /**
    * Get the number of shapes drawn on the pages.
    */
   public int getShapeCount() {
      return shapes.size();
   }

   /**
    * Get a shape drawn on the pages.
    */
   public PageLayout.Shape getShape(int idx) {
      return (PageLayout.Shape) shapes.elementAt(idx);
   }

   /**
    * Add a shape drawn on every page.
    */
   public void addShape(PageLayout.Shape shape) {
      shapes.addElement(shape);
   }

   /**
    * Get all the elements of the cells, row by row.
    */
   public Vector getAllElements() {
      Vector all = new Vector();

      for(int r = 0; r < cells.length; r++) {
         for(int c = 0; c < cells[r].length; c++) {
            all.addAll(cells[r][c].elems);
         }
      }

      return all;
   }

   /**
    * Rewind the report.
    */
   public void reset() {
      super.reset();
      currow = 0;
   }

   /**
    * Lay out the next page: the repeated rows at the top, then the rows
    * from where the last page stopped, as many as fit.
    * @return true if more pages follow.
    */
   public boolean printNext(StylePage page) {
      int saveOrientation = getOrientation();

      // The orientation of the row that starts the page applies to the whole page and is restored
      // in the finally block.
      if(currow < cells.length && orients[currow] != null) {
         setOrientation(orients[currow].intValue());
      }

      try {
         startPage(page);

         Rectangle body = getBodyArea();

         printHeaderFooter(page, body, null);

         for(int i = 0; i < shapes.size(); i++) {
            page.addPaintable(new fendato.report.internal.ShapePaintable(
               (PageLayout.Shape) shapes.elementAt(i)));
         }

         float[] colX = getColumnPositions(body.width);
         Vector prows = new Vector();
         Vector rowY = new Vector();
         float y = 0;

         // repeated rows of the top of the grid
         if(currow > 0) {
            // Only the leading run of rows whose cells all repeat is printed again, and only rows
            // already passed.
            for(int r = 0; r < currow && isRepeatRow(r); r++) {
               float h = getRowHeight(page, r, colX);

               prows.addElement(Integer.valueOf(r));
               rowY.addElement(new Float(y));
               y += h;
            }
         }

         int first = currow;

         while(currow < cells.length) {
            // A row with its own orientation always starts a new page.
            if(currow > first && orients[currow] != null) {
               break;
            }

            float h = getRowHeight(page, currow, colX);

            // The first row of a page is placed even if it is taller than the body. This way every
            // page takes at least one row.
            if(y + h > body.height && currow > first) {
               break;
            }

            prows.addElement(Integer.valueOf(currow));
            rowY.addElement(new Float(y));
            y += h;
            currow++;
         }

         int[] rows = new int[prows.size()];
         // ys has one more entry than rows: the bottom of the last row. Rows at 0, 20 and 45, with
         // the last 15 tall, give {0, 20, 45, 60}.
         float[] ys = new float[prows.size() + 1];

         for(int i = 0; i < rows.length; i++) {
            rows[i] = ((Integer) prows.elementAt(i)).intValue();
            ys[i] = ((Float) rowY.elementAt(i)).floatValue();
         }

         ys[rows.length] = y;

         GridPaintable grid = new GridPaintable(this, colX, ys, rows,
                                                body.x, body.y);

         page.addPaintable(grid);

         // the elements of the cells
         for(int i = 0; i < rows.length; i++) {
            for(int c = 0; c < colX.length - 1; c++) {
               Rectangle span = grid.getCellSpan(rows[i], c);

               // A spanned cell prints once, from its leftmost column. A cell below the span's top
               // row prints only as the first row of a page. It then prints the elements of row
               // rows[i] + span.y.
               if(span != null && (span.x != 0 || span.y != 0 && i > 0)) {
                  continue;
               }

               int r0 = rows[i] + (span == null ? 0 : span.y);
               Rectangle cb = grid.getCellBounds(rows[i], c);

               printCell(page, cells[r0][c].elems, cb);
            }
         }

         boolean more = currow < cells.length;

         endPage(page, more);
         return more;
      }
      finally {
         setOrientation(saveOrientation);
      }
   }

   /**
    * Check if a row is printed at the top of every page.
    */
   private boolean isRepeatRow(int r) {
      for(int c = 0; c < cells[r].length; c++) {
         if(!cells[r][c].repeat) {
            return false;
         }
      }

      // A row without cells is not a repeat row, though the loop above would accept it.
      return cells[r].length > 0;
   }

   /**
    * Get the positions of the columns for a page width.
    */
   private float[] getColumnPositions(float pagew) {
      int ncol = widths.length;
      float[] w = new float[ncol];
      float used = 0;
      int stars = 0;

      for(int c = 0; c < ncol; c++) {
         // A null or blank width counts as "*".
         String spec = (widths[c] == null) ? "*" : widths[c].trim();

         if(spec.equals("*") || spec.length() == 0) {
            stars++;
            w[c] = -1;
         }
         else if(spec.endsWith("%")) {
            // At a page width of 500, "30%" gives 150.
            w[c] = (float) (pagew * Double.parseDouble(
               spec.substring(0, spec.length() - 1)) / 100);
         }
         else {
            w[c] = (float) Double.parseDouble(spec);
         }

         if(w[c] >= 0) {
            used += w[c];
         }
      }

      // Fixed and percent widths that fill the page leave 0 for the "*" columns. At 400, "100",
      // "50%" and "*" give 100, 200 and 100.
      float rest = Math.max(0, pagew - used);
      float[] xs = new float[ncol + 1];

      for(int c = 0; c < ncol; c++) {
         if(w[c] < 0) {
            // stars is at least 1 here, since only "*" columns are marked -1.
            w[c] = rest / stars;
         }

         // xs[0] is 0, and xs[ncol] is the right edge of the grid.
         xs[c + 1] = xs[c] + w[c];
      }

      return xs;
   }

   /**
    * Get the height of a row: the height of its tallest cell contents,
    * at least the minimum row height.
    */
   private float getRowHeight(StylePage page, int r, float[] colX) {
      float h = minh[r];

      for(int c = 0; c < cells[r].length; c++) {
         Rectangle span = getCellSpan(r, c);

         // Empty cells and cells spanning several rows do not set the row height.
         if(cells[r][c].elems.size() == 0 ||
            span != null && span.height > 1)
         {
            continue;
         }

         // A span reaching past the last column is cut at the grid edge.
         int c2 = Math.min(colX.length - 1,
                           c + (span == null ? 1 : span.width));
         // Half of MAX_VALUE leaves the contents uncut in height while keeping sums with the box
         // position in int range.
         Rectangle box = new Rectangle((int) colX[c], 0,
                                       (int) (colX[c2] - colX[c]),
                                       Integer.MAX_VALUE / 2);
         // The cell is measured on a throwaway page, so nothing is added to the real page.
         StylePage tmp = new StylePage(page.getPageDimension());

         h = Math.max(h, printCell(tmp, cells[r][c].elems, box));
      }

      return h;
   }

   /**
    * Print the elements of a cell in the cell box.
    * @return the height of the contents.
    */
   private float printCell(StylePage page, Vector elems, Rectangle box) {
      if(elems.size() == 0) {
         return 0;
      }

      // the contents are kept off the cell borders
      Rectangle inner = new Rectangle(box.x + PAD, box.y + PAD,
                                      box.width - 2 * PAD,
                                      box.height - 2 * PAD);

      // The height includes PAD above and below: contents 30 points tall give 34.
      return printFixed(page, elems, inner) + 2 * PAD;
   }

   /**
    * Create a copy of the report.
    */
   public Object clone() {
      TabularSheet sheet = (TabularSheet) super.clone();

      if(sheet != null) {
         sheet.cells = new Cell[cells.length][];

         for(int r = 0; r < cells.length; r++) {
            sheet.cells[r] = new Cell[cells[r].length];

            for(int c = 0; c < cells[r].length; c++) {
               // The clone shares bg, borders, bcolor and span with the original. Only the element
               // vector is rebuilt.
               Cell cell = (Cell) cells[r][c].clone();

               cell.elems = cloneElements(cells[r][c].elems, sheet);
               sheet.cells[r][c] = cell;
            }
         }

         sheet.widths = (String[]) widths.clone();
         sheet.minh = (int[]) minh.clone();
         sheet.orients = (Integer[]) orients.clone();
         // The shapes vector is copied, but the shape objects are shared.
         sheet.shapes = (Vector) shapes.clone();
      }

      return sheet;
   }

   public String toString() {
      return "TabularSheet [" + getRowCount() + "x" + getColCount() + "]";
   }

   /**
    * A cell of the grid.
    */
   private static class Cell implements java.io.Serializable, Cloneable {
      public Object clone() {
         try {
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      Vector elems = new Vector();
      Object bg;
      Insets borders;
      Color bcolor;
      Dimension span;
      boolean repeat;
   }

   /**
    * The space between the cell borders and the cell contents, in points.
    */
   private static final int PAD = 2;

   private Cell[][] cells = new Cell[0][0];
   private String[] widths = new String[0];
   private int[] minh = new int[0];
   private Integer[] orients = new Integer[0];
   private Vector shapes = new Vector();
   private transient int currow = 0;
}
