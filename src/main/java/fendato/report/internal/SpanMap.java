package fendato.report.internal;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * SpanMap records the cell spans of a table. Every cell covered by a span
 * maps to a rectangle whose x and y are the column and row offsets from
 * the cell to the top-left cell of the span (0 or negative), and whose
 * width and height are the number of columns and rows the span covers.
 * So get(r, c) at the top-left cell of a 2x3 span gives (0, 0, 3, 2), and
 * the cell below it gives (0, -1, 3, 2).
 */
public class SpanMap implements Serializable {
   /**
    * Add a span.
    * @param row the row of the top-left cell of the span.
    * @param col the column of the top-left cell of the span.
    * @param span the span size, width in columns and height in rows.
    */
   public void add(int row, int col, Dimension span) {
      // a span of 1x1 or less covers only its own cell and is not a span
      if(span == null || span.width <= 1 && span.height <= 1) {
         return;
      }

      // A span that is wider than 1 but has a height of 0 or less still covers one row. For
      // example, 3x0 is stored as 3 columns by 1 row.
      int w = Math.max(1, span.width);
      int h = Math.max(1, span.height);

      for(int i = 0; i < h; i++) {
         for(int j = 0; j < w; j++) {
            // Keys are (column, row). A later span that overlaps an earlier one replaces the
            // earlier one's cells.
            map.put(new Point(col + j, row + i), new Rectangle(-j, -i, w, h));
         }
      }
   }

   /**
    * Get the span at a cell.
    * @param row row index.
    * @param col column index.
    * @return the span rectangle, or null if the cell is not in a span.
    */
   public Rectangle get(int row, int col) {
      // The key is built with the column first, the same way add builds it.
      Rectangle span = (Rectangle) map.get(new Point(col, row));

      // a copy is returned so the caller may change it freely
      return (span == null) ? null : new Rectangle(span);
   }

   /**
    * Point compares by value, so any equal Point finds the entry.
    */
   private Hashtable map = new Hashtable();
}
