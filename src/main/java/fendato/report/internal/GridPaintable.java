package fendato.report.internal;

import fendato.report.Common;
import fendato.report.TabularSheet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * GridPaintable paints the grid of a tabular report on a page: the cell
 * backgrounds and borders of the rows printed on the page. The elements
 * of the cells are printed as their own paintables inside the cells.
 */
public class GridPaintable extends BasePaintable implements Cloneable {
   /**
    * Create the grid of the rows of a tabular report printed on a page.
    * @param sheet the tabular report.
    * @param colX the left of each column and the right of the last one,
    * relative to the grid.
    * @param rowY the top of each printed row and the bottom of the last
    * one, relative to the grid.
    * @param rows the printed rows, in order.
    * @param x the left of the grid on the page, in points.
    * @param y the top of the grid on the page, in points.
    */
   public GridPaintable(TabularSheet sheet, float[] colX, float[] rowY,
                        int[] rows, float x, float y) {
      super(null);
      this.sheet = sheet;
      this.colX = colX;
      this.rowY = rowY;
      this.rows = rows;
      this.x = x;
      this.y = y;
   }

   /**
    * Get the first row printed.
    */
   public int getTopRow() {
      // With no printed rows, 0 is returned as the top row.
      return rows.length == 0 ? 0 : rows[0];
   }

   /**
    * Get the number of rows printed.
    */
   public int getRowCount() {
      return rows.length;
   }

   /**
    * Get the number of columns.
    */
   public int getColCount() {
      // colX holds one more edge than there are columns: 4 edges give 3 columns.
      return colX.length - 1;
   }

   /**
    * The index of a row in the printed rows, -1 if not printed.
    */
   private int rowIndex(int r) {
      for(int i = 0; i < rows.length; i++) {
         if(rows[i] == r) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Get the bounds of a cell on the page; for a cell that starts a
    * span, the printed part of the span.
    */
   public Rectangle getCellBounds(int r, int c) {
      int ri = rowIndex(r);

      // A row not printed on this page, or a column out of range, gives an empty rectangle at 0,0.
      if(ri < 0 || c < 0 || c >= getColCount()) {
         return new Rectangle(0, 0, 0, 0);
      }

      int r2 = ri + 1;
      int c2 = c + 1;
      Rectangle span = getCellSpan(r, c);

      if(span != null) {
         // span.x is 0 or negative, so c + span.x is the first column of the span, and adding the
         // width gives the column past its end, clipped to the grid. Example: c=3, span.x=-1,
         // width 3 gives c2=5. The bounds still start at column c.
         c2 = Math.min(getColCount(), c + span.x + span.width);
         r2 = ri + 1;

         // rows must be ascending. r2 stops at the first printed row past the span, so a span that
         // runs onto a later page is cut at this page.
         while(r2 < rows.length && rows[r2] < r + span.y + span.height) {
            r2++;
         }
      }

      // Edges are scaled and then shifted to the grid's place on the page.
      int x1 = (int) (x + colX[c] * sx);
      int y1 = (int) (y + rowY[ri] * sy);

      // Width and height come from the truncated edges, so cells next to each other share an edge
      // without a gap.
      return new Rectangle(x1, y1, (int) (x + colX[c2] * sx) - x1,
                           (int) (y + rowY[r2] * sy) - y1);
   }

   /**
    * Get the span of a cell: x and y are the offsets (0 or negative) to
    * the cell at the top left of the span, width and height the span
    * size in cells. Null if the cell is not in a span.
    */
   public Rectangle getCellSpan(int r, int c) {
      // Scans every cell above and to the left, back to 0,0, on each call. Spans of a single cell
      // are not counted, so such cells give null.
      for(int r0 = r; r0 >= 0; r0--) {
         for(int c0 = c; c0 >= 0; c0--) {
            Rectangle span = sheet.getCellSpan(r0, c0);

            if(span != null && r0 + span.height > r && c0 + span.width > c &&
               (span.width > 1 || span.height > 1))
            {
               return new Rectangle(c0 - c, r0 - r, span.width, span.height);
            }
         }
      }

      return null;
   }

   /**
    * Get the border line styles of a cell.
    */
   public Insets getCellBorder(int r, int c) {
      return sheet.getCellBorders(r, c);
   }

   /**
    * Get the border color of a cell.
    */
   public Color getCellBorderColor(int r, int c) {
      return sheet.getCellBorderColor(r, c);
   }

   /**
    * Get the background of a cell, a Color or an Image.
    */
   public Object getCellBackground(int r, int c) {
      return sheet.getCellBackground(r, c);
   }

   /**
    * Check if the grid paints nothing: no cell has a border or a
    * background.
    */
   public boolean isEmpty() {
      for(int i = 0; i < rows.length; i++) {
         for(int c = 0; c < getColCount(); c++) {
            Insets b = getCellBorder(rows[i], c);

            // && binds tighter than ||: a background, or a border with any side set, makes the
            // grid non-empty.
            if(getCellBackground(rows[i], c) != null || b != null &&
               (b.top != 0 || b.left != 0 || b.bottom != 0 || b.right != 0))
            {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Scale the grid, e.g. from points to the pixels of an output.
    */
   public void scale(double sx, double sy) {
      // The position is scaled along with the factors, so the grid keeps its place on the scaled
      // page. Calling this twice multiplies the factors.
      this.x *= sx;
      this.y *= sy;
      this.sx *= sx;
      this.sy *= sy;
   }

   /**
    * Paint the cell backgrounds and borders.
    */
   public void paint(Graphics g) {
      Color oc = g.getColor();

      for(int i = 0; i < rows.length; i++) {
         for(int c = 0; c < getColCount(); c++) {
            Rectangle span = getCellSpan(rows[i], c);

            // A span is painted once, by its left column. That is its top row, or its first row
            // printed on this page when the span started on an earlier page. Other columns of the
            // span are always skipped.
            if(span != null && (span.x != 0 || span.y != 0 && i > 0)) {
               continue;
            }

            Rectangle b = getCellBounds(rows[i], c);
            Object bg = getCellBackground(rows[i], c);

            if(bg instanceof Color) {
               g.setColor((Color) bg);
               g.fillRect(b.x, b.y, b.width, b.height);
            }
            else if(bg instanceof Image) {
               g.drawImage((Image) bg, b.x, b.y, b.width, b.height, null);
            }

            Insets border = getCellBorder(rows[i], c);

            if(border == null) {
               continue;
            }

            Color bc = getCellBorderColor(rows[i], c);

            // Borders without a color are black.
            g.setColor(bc == null ? Color.black : bc);

            if(border.top != 0) {
               Common.drawHLine(g, b.y, b.x, b.x + b.width, border.top, 0, 0);
            }

            if(border.bottom != 0) {
               Common.drawHLine(g, b.y + b.height, b.x, b.x + b.width,
                                border.bottom, 0, 0);
            }

            if(border.left != 0) {
               Common.drawVLine(g, b.x, b.y, b.y + b.height, border.left,
                                0, 0);
            }

            if(border.right != 0) {
               Common.drawVLine(g, b.x + b.width, b.y, b.y + b.height,
                                border.right, 0, 0);
            }
         }
      }

      // The color of g is put back after painting.
      g.setColor(oc);
   }

   /**
    * Get the bounds of the grid on the page.
    */
   public Rectangle getBounds() {
      // The size comes from the last edges, scaled and rounded up.
      return new Rectangle((int) x, (int) y,
                           (int) Math.ceil(colX[colX.length - 1] * sx),
                           (int) Math.ceil(rowY[rowY.length - 1] * sy));
   }

   public void setLocation(Point loc) {
      x = loc.x;
      y = loc.y;
   }

   public Point getLocation() {
      return new Point((int) x, (int) y);
   }

   /**
    * Create a copy of the grid.
    */
   public Object clone() {
      try {
         // A shallow copy: the clone shares the sheet and the edge and row arrays. Scaling it
         // changes only its own position and factors.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The sheet is not serialized, so a deserialized grid has no sheet to ask about cells.
    */
   private transient TabularSheet sheet;
   private float[] colX;
   private float[] rowY;
   private int[] rows;
   private float x, y;
   private double sx = 1, sy = 1;
}
