package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Painter;
import fendato.report.Presenter;
import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.StyleFont;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.filter.GroupedTable;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * TablePaintable is the part of a table printed in one area of a page:
 * the header rows and columns, and the region of body rows and columns
 * that fit in the area (getTableRegion). The cells are laid out in a
 * grid of column widths and row heights, in points.
 */
public class TablePaintable extends BasePaintable implements StyleConstants {
   /**
    * Lay out the part of a table that fits in an area.
    * @param table the table.
    * @param elem the table element.
    * @param x the left of the area.
    * @param y the top of the table.
    * @param w the width of the area.
    * @param h the height left in the area.
    * @param row the first body row to print.
    * @param col the first body column to print.
    * @param hwrap true to continue columns that do not fit on following
    * areas, false to shrink the table to the area width.
    * @param force true to print at least one body row even if it does not
    * fit (the area is empty).
    */
   public TablePaintable(TableLens table, ReportElement elem, float x,
                         float y, float w, float h, int row, int col,
                         boolean hwrap, boolean force) {
      super(elem);
      this.table = table;
      this.x = x;
      this.y = y;

      int ncol = table.getColCount();
      // This is clamped so a header column count above the column count does not index past colW.
      int hcols = Math.min(table.getHeaderColCount(), ncol);
      int hrows = table.getHeaderRowCount();

      colW = getColumnWidths(table, elem, w, hwrap);

      // columns: header columns and the body columns that fit
      float used = 0;

      for(int c = 0; c < hcols; c++) {
         used += colW[c];
      }

      int lastcol = ncol;
      float cw = used;

      if(hwrap) {
         for(int c = col; c < ncol; c++) {
            // The first body column is always taken (c > col), so a column wider than the area
            // still prints alone instead of looping forever on later areas. The 0.5 allows for
            // rounding. The count starts at the width of the header columns, which repeat on every
            // area.
            if(cw + colW[c] > w + 0.5 && c > col) {
               lastcol = c;
               break;
            }

            cw += colW[c];
         }
      }

      region = new Rectangle(col, row, lastcol - col, 0);

      // column positions
      colX = new float[ncol + 1];
      float cx = 0;

      for(int c = 0; c < ncol; c++) {
         colX[c] = cx;

         // Columns that are not printed get the current position but add no width, so they sit at
         // zero width. For example, with hcols 1, col 3, lastcol 5 and widths 30,40,50,60,70, colX
         // is 0,30,30,30,90 and colX[ncol] is 160.
         if(c < hcols || c >= col && c < lastcol) {
            cx += colW[c];
         }
      }

      colX[ncol] = cx;
      width = cx;

      // rows: header rows repeated, then the body rows that fit
      rowY = new Vector();
      rowH = new Vector();
      float rh = 0;

      // Header rows are added on every area, whatever the height left, and count toward the height
      // used.
      for(int r = 0; r < hrows && table.moreRows(r); r++) {
         float hh = getRowHeight(r);

         addRow(r, rh, hh);
         rh += hh;
      }

      int r = row;

      for(; table.moreRows(r); r++) {
         float hh = getRowHeight(r);

         // When force is set, the first body row is added even if it does not fit, so an empty
         // area always makes progress. Without force, header rows alone can use up the area and
         // leave region.height 0.
         if(rh + hh > h && (r > row || !force)) {
            break;
         }

         addRow(r, rh, hh);
         rh += hh;

         // a row with a break border (the end of a group) ends the area
         if((table.getRowBorder(r, 0) & TableLens.BREAK_BORDER) != 0) {
            r++;
            break;
         }
      }

      // r is the first row not printed, so this is the number of body rows printed.
      region.height = r - row;
      height = rh;

      spanmap = new SpanMap();

      // Spans are recorded for every printed row, header rows included, and for all columns,
      // printed or not.
      for(int i = 0; i < rows.size(); i++) {
         int rr = ((Integer) rows.elementAt(i)).intValue();

         for(int c = 0; c < ncol; c++) {
            Dimension span = table.getSpan(rr, c);

            if(span != null && (span.width > 1 || span.height > 1)) {
               spanmap.add(rr, c, span);
            }
         }
      }

      // The region must be complete before group targets are looked for.
      findTargets();
   }

   private void addRow(int r, float y, float h) {
      rows.addElement(Integer.valueOf(r));
      rowY.addElement(new Float(y));
      rowH.addElement(new Float(h));
   }

   /**
    * Find the rows of the printed region that start a group (the targets
    * of a table of contents or bookmarks).
    */
   private void findTargets() {
      if(!(table instanceof GroupedTable)) {
         return;
      }

      GroupedTable gtable = (GroupedTable) table;
      Vector vec = new Vector();

      // Only body rows of the region are checked. targets stays null when no row starts a group.
      for(int r = region.y; r < region.y + region.height; r++) {
         if(gtable.isGroupHeaderRow(r)) {
            vec.addElement(new TableTarget(r));
         }
      }

      if(vec.size() > 0) {
         targets = new TableTarget[vec.size()];
         vec.copyInto(targets);
      }
   }

   /**
    * Get the height of a row in points: the table's row height, or the
    * height of the tallest cell text.
    */
   public static float getRowHeight(TableLens table, int r, Font dfont) {
      int rh = table.getRowHeight(r);

      // A row height set in the table is used as is, without measuring cells.
      if(rh > 0) {
         return rh;
      }

      float h = 0;

      for(int c = 0; c < table.getColCount(); c++) {
         Font font = table.getFont(r, c);

         if(font == null) {
            font = dfont;
         }

         if(font == null) {
            font = Util.DEFAULT_FONT;
         }

         Insets in = table.getInsets(r, c);
         float ch = getTextHeight(table.getObject(r, c), font);

         if(in != null) {
            ch += in.top + in.bottom;
         }

         h = Math.max(h, ch);
      }

      // The result is at least 1 point plus 2 for the cell edges. For example, two 12-point lines
      // with insets 2 and 2 give 24 + 4 + 2 = 30.
      return Math.max(h, 1) + 2;
   }

   /**
    * Get the height of a row, with the wrapped lines of the cells and
    * the cell padding.
    */
   private float getRowHeight(int r) {
      int rh = table.getRowHeight(r);

      if(rh > 0) {
         return rh;
      }

      float h = 0;
      Insets pad = getPadding();

      for(int c = 0; c < table.getColCount(); c++) {
         Dimension span = table.getSpan(r, c);

         // Cells that span rows are skipped, as their height is shared by the rows they cover.
         if(span != null && span.height > 1) {
            continue;
         }

         Font font = getCellFont(r, c);
         Insets in = table.getInsets(r, c);
         float ch;
         Object obj = table.getObject(r, c);

         if(table.isLineWrap(r, c) && !(obj instanceof Painter) &&
            !(obj instanceof Image))
         {
            float cw = colW[c];

            if(span != null && span.width > 1) {
               for(int k = 1; k < span.width && c + k < colW.length; k++) {
                  cw += colW[c + k];
               }
            }

            if(in != null) {
               cw -= in.left + in.right;
            }

            cw -= pad.left + pad.right;

            // This wraps at the same width paintCell uses: the column (or horizontal span) less
            // insets, padding and the 2 points of the cell edge. The row height then matches the
            // printed lines. An empty cell still counts as one line.
            int lines = wrap(Tool.toString(formatObject(obj == null ? "" : obj)), font,
                             cw - 2).size();
            ch = Math.max(1, lines) * Common.getHeight(font,
                                    Common.getFontMetrics(font));
         }
         else {
            ch = getTextHeight(obj, font);
         }

         if(in != null) {
            ch += in.top + in.bottom;
         }

         h = Math.max(h, ch + pad.top + pad.bottom);
      }

      return Math.max(h, 1) + 2;
   }

   /**
    * Get the height of a cell value without wrapping.
    */
   private static float getTextHeight(Object obj, Font font) {
      if(obj instanceof Painter) {
         Dimension d = ((Painter) obj).getPreferredSize();
         return d == null ? 0 : d.height;
      }
      else if(obj instanceof Image) {
         // Image.getHeight returns -1 while the height is not known, so it counts as 0.
         return Math.max(0, ((Image) obj).getHeight(null));
      }

      String str = (obj == null) ? "" : Tool.toString(obj);
      int lines = 1;

      // Each newline adds a line, so a trailing newline adds an empty one.
      for(int i = 0; i < str.length(); i++) {
         if(str.charAt(i) == '\n') {
            lines++;
         }
      }

      return lines * Common.getHeight(font, Common.getFontMetrics(font));
   }

   /**
    * Get the widths of the columns in points, by the table layout of the
    * element: the table's column widths, the element's fixed widths, or
    * the widths of the contents (at most the maximum column width), fit
    * to the page width when the layout asks for it or when the table is
    * wider than the area.
    */
   private float[] getColumnWidths(TableLens table, ReportElement elem,
                                   float w, boolean hwrap) {
      int ncol = table.getColCount();
      float[] widths = new float[ncol];
      int layout = TABLE_FIT_CONTENT;
      double tablew = 0;
      int[] fixed = null;
      float maxw = 0;
      Insets pad = getPadding();

      if(elem instanceof TableElement) {
         TableElement telem = (TableElement) elem;

         layout = telem.getLayout();
         // Times 72, points per inch.
         tablew = telem.getTableWidth() * 72;
         fixed = telem.getFixedWidths();
      }

      if(elem instanceof TableElementDef) {
         maxw = ((TableElementDef) elem).getMaxColWidth() * 72;
      }

      // Fixed widths are used only when they cover every column. They are then taken as is,
      // without fitting to the area.
      if(fixed != null && fixed.length >= ncol) {
         for(int c = 0; c < ncol; c++) {
            widths[c] = fixed[c];
         }

         return widths;
      }

      if(layout == TABLE_EQUAL_WIDTH) {
         for(int c = 0; c < ncol; c++) {
            widths[c] = (tablew > 0 ? (float) tablew : w) / ncol;
         }

         return widths;
      }

      float total = 0;
      int sample = 0;

      for(int c = 0; c < ncol; c++) {
         int cw = table.getColWidth(c);
         widths[c] = cw;
      }

      // the content width of the columns without a width
      for(int r = 0; table.moreRows(r) && r < MAX_SAMPLE; r++) {
         for(int c = 0; c < ncol; c++) {
            if(table.getColWidth(c) > 0) {
               continue;
            }

            Dimension span = table.getSpan(r, c);

            if(span != null && span.width > 1) {
               continue;
            }

            Object obj = table.getObject(r, c);
            Font font = table.getFont(r, c);

            if(font == null) {
               font = elem == null ? null : elem.getFont();
            }

            if(font == null) {
               font = Util.DEFAULT_FONT;
            }

            float cw;

            if(obj instanceof Painter) {
               Dimension d = ((Painter) obj).getPreferredSize();
               cw = d == null ? 0 : d.width;
            }
            else if(obj instanceof Image) {
               cw = Math.max(0, ((Image) obj).getWidth(null));
            }
            else {
               cw = getMaxLineWidth(Tool.toString(formatObject(obj == null ? "" : obj)), font);
            }

            Insets in = table.getInsets(r, c);

            if(in != null) {
               cw += in.left + in.right;
            }

            // 4 points of room are added to the widest content, plus padding and insets.
            widths[c] = Math.max(widths[c], cw + 4 + pad.left + pad.right);
         }
      }

      for(int c = 0; c < ncol; c++) {
         if(widths[c] <= 0) {
            widths[c] = 20;
         }

         // The maximum width caps only columns measured from content, not those with a table
         // width.
         if(maxw > 0 && table.getColWidth(c) <= 0) {
            widths[c] = Math.min(widths[c], maxw);
         }

         total += widths[c];
      }

      float target = -1;

      if(tablew > 0) {
         target = (float) tablew;
      }
      else if(layout == TABLE_FIT_PAGE) {
         target = w;
      }
      else if(total > w && !hwrap) {
         target = w;
      }

      // The scale can also enlarge columns, to meet a table width or page width. For example,
      // widths 100 and 200 with target 240 give ratio 0.8, so 80 and 160.
      if(target > 0 && total > 0) {
         float ratio = target / total;

         for(int c = 0; c < ncol; c++) {
            widths[c] *= ratio;
         }
      }

      return widths;
   }

   /**
    * Get the widest line of a text.
    */
   private static float getMaxLineWidth(String str, Font font) {
      FontMetrics fm = Common.getFontMetrics(font);
      float w = 0;
      int start = 0;

      while(true) {
         int end = str.indexOf('\n', start);
         String line = (end < 0) ? str.substring(start) :
            str.substring(start, end);

         w = Math.max(w, Common.stringWidth(line, font, fm));

         if(end < 0) {
            break;
         }

         start = end + 1;
      }

      return w;
   }

   /**
    * Break a text into lines that fit a width.
    */
   static Vector wrap(String str, Font font, float w) {
      FontMetrics fm = Common.getFontMetrics(font);
      Vector lines = new Vector();
      int start = 0;

      while(start <= str.length()) {
         int end = str.indexOf('\n', start);

         if(end < 0) {
            end = str.length();
         }

         String para = str.substring(start, end);

         while(para.length() > 0 &&
               Common.stringWidth(para, font, fm) > w)
         {
            int brk = -1;

            // The break goes at the last space whose prefix fits. The scan stops at the first
            // space whose prefix is too wide.
            for(int i = 1; i < para.length(); i++) {
               if(para.charAt(i) == ' ') {
                  if(Common.stringWidth(para.substring(0, i), font, fm) > w) {
                     break;
                  }

                  brk = i;
               }
            }

            // With no space to break at, the text is split by characters, at least one at a time.
            // The loop always ends, even if a single character is wider than w.
            if(brk <= 0) {
               brk = 1;

               while(brk < para.length() &&
                     Common.stringWidth(para.substring(0, brk + 1), font,
                                        fm) <= w)
               {
                  brk++;
               }
            }

            lines.addElement(para.substring(0, brk));
            // Spaces at the break are dropped, so the next line does not start with one.
            para = para.substring(brk).trim();
         }

         // A paragraph that was empty, or fully wrapped, still adds a line. An empty string gives
         // one empty line, and a trailing newline gives a trailing empty line.
         lines.addElement(para);

         if(end >= str.length()) {
            break;
         }

         start = end + 1;
      }

      return lines;
   }

   /**
    * Get the table.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Get the printed region of body cells: x and width are the first
    * body column and the number of body columns, y and height the first
    * body row and the number of body rows. The header rows and columns
    * are printed too.
    */
   public Rectangle getTableRegion() {
      return region;
   }

   /**
    * Get the span map of the printed cells.
    */
   public SpanMap getSpanMap() {
      return spanmap;
   }

   /**
    * Get the group targets in the printed region, null if none.
    */
   public TableTarget[] getTableTargets() {
      return targets;
   }

   /**
    * Get the printed width of a column, 0 if the column is not printed.
    */
   public int getColWidth(int col) {
      return isColPrinted(col) ? Math.round(colW[col]) : 0;
   }

   /**
    * Get the padding of the cells.
    */
   public Insets getPadding() {
      Insets padding = (elem instanceof TableElement) ?
         ((TableElement) elem).getPadding() : null;

      // A new empty Insets is made on each call when the element has none.
      return padding == null ? new Insets(0, 0, 0, 0) : padding;
   }

   /**
    * Get the value of a cell.
    */
   public Object getValue(int row, int col) {
      return table.getObject(row, col);
   }

   /**
    * Format a cell value for output: text for values, painters and
    * images as they are.
    */
   public Object formatObject(Object obj) {
      if(obj == null || obj instanceof String || obj instanceof Painter ||
         obj instanceof Image)
      {
         return obj;
      }

      if(obj instanceof Presenter) {
         return obj;
      }

      return Tool.toString(obj);
   }

   /**
    * Get the hyperlink of a cell: the hyperlink defined for its column
    * in the table element, with its parameters filled from the row.
    */
   public Hyperlink.Ref getHyperlink(int row, int col) {
      if(!(elem instanceof TableElementDef) ||
         row < table.getHeaderRowCount())
      {
         return null;
      }

      // Row 0 gives the column name for both the hyperlink and its parameter fields. Header rows
      // get no link.
      Object header = table.getObject(0, col);
      Hyperlink link = (header == null) ? null :
         ((TableElementDef) elem).getHyperlink(header.toString());

      if(link == null) {
         return null;
      }

      Hyperlink.Ref ref = new Hyperlink.Ref(link);
      Enumeration params = link.getParameterNames();

      while(params.hasMoreElements()) {
         String name = (String) params.nextElement();
         String field = link.getParameterField(name);

         // A parameter takes the value of the first column whose row 0 text matches its field. A
         // parameter with no match is left unset.
         for(int c = 0; field != null && c < table.getColCount(); c++) {
            Object h = table.getObject(0, c);

            if(h != null && field.equals(h.toString())) {
               ref.setParameter(name, table.getObject(row, c));
               break;
            }
         }
      }

      return ref;
   }

   /**
    * Header columns are always printed. Body columns only within the region.
    */
   private boolean isColPrinted(int c) {
      return c >= 0 && c < colW.length &&
         (c < table.getHeaderColCount() ||
          c >= region.x && c < region.x + region.width);
   }

   /**
    * Returns -1 for a row not printed in this area. This is a linear search over the printed rows.
    */
   private int rowIndex(int r) {
      for(int i = 0; i < rows.size(); i++) {
         if(((Integer) rows.elementAt(i)).intValue() == r) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Get the bounds of a cell on the page, of the cell itself (not its
    * span). A cell that is not printed has no size.
    * @param span not used, the bounds are of the single cell.
    */
   public Bounds getCellBounds(int row, int col, boolean span) {
      int ri = rowIndex(row);

      if(ri < 0 || !isColPrinted(col)) {
         return new Bounds(0, 0, 0, 0);
      }

      float ry = ((Float) rowY.elementAt(ri)).floatValue();
      float rh = ((Float) rowH.elementAt(ri)).floatValue();

      return new Bounds(x + colX[col], y + ry, colW[col], rh);
   }

   /**
    * Get the bounds a cell is printed in: the cell, or for the cell at the
    * top left of a span (or the first printed cell of a span that started
    * on a previous page), the printed part of the span. The other cells of
    * a span have no size.
    * @param span not used.
    */
   public Bounds getPrintBounds(int row, int col, boolean span) {
      Bounds b = getCellBounds(row, col, false);

      if(b.width <= 0) {
         return b;
      }

      Rectangle sp = spanmap.get(row, col);

      if(sp == null) {
         return b;
      }

      // A cell inside a span paints nothing, unless it is the span's top left cell or the first
      // printed row or column of a span carried over from an earlier area. That cell then paints
      // the whole printed part of the span.
      boolean firstRow = sp.y == 0 || row == region.y && rowIndex(row) >= 0;
      boolean firstCol = sp.x == 0 || col == region.x;

      if(!firstRow || !firstCol) {
         return new Bounds(0, 0, 0, 0);
      }

      // the span from this cell on, as a span started before it is shorter here
      return getCellClip(row, col, new Rectangle(sp.x, sp.y, sp.width + sp.x,
         sp.height + sp.y), b, 1, 1, false);
   }

   /**
    * Get the printed part of a spanned cell.
    * @param row the cell row.
    * @param col the cell column.
    * @param span the span at the cell (see SpanMap), its size counted from the cell.
    * @param cell the bounds of the cell.
    * @param sx horizontal scale of the result.
    * @param sy vertical scale of the result.
    * @param all not used.
    */
   public Bounds getCellClip(int row, int col, Rectangle span, Bounds cell,
                             int sx, int sy, boolean all) {
      if(span == null) {
         return cell;
      }

      float x1 = cell.x, y1 = cell.y;
      float x2 = cell.x + cell.width, y2 = cell.y + cell.height;

      // The box grows from the cell's top left over only the printed cells of the span, so a span
      // cut by the area or column range is clipped to what is on this area.
      for(int i = 0; i < span.height; i++) {
         for(int j = 0; j < span.width; j++) {
            Bounds b = getCellBounds(row + i, col + j, false);

            if(b.width > 0 && b.height > 0) {
               x2 = Math.max(x2, b.x + b.width);
               y2 = Math.max(y2, b.y + b.height);
            }
         }
      }

      return new Bounds(x1 * sx, y1 * sy, (x2 - x1) * sx, (y2 - y1) * sy);
   }

   /**
    * Lay out the text of a cell.
    * @param row the cell row.
    * @param col the cell column.
    * @param obj the cell value.
    * @param bounds the cell bounds.
    * @param align the cell alignment.
    * @param wrap true to wrap the lines at the cell width.
    * @param font the font.
    * @param presenter the presenter of the value, not used for text.
    * @param span the cell span, or null.
    * @param clip the printed part of a spanned cell, or null.
    * @param sx horizontal scale.
    * @param sy vertical scale.
    * @return the lines, or null for a value that is not text.
    */
   public CellText getCellText(int row, int col, Object obj, Bounds bounds,
                               int align, boolean wrap, Font font,
                               Presenter presenter, Rectangle span,
                               Bounds clip, int sx, int sy) {
      obj = formatObject(obj);

      // Presenters are turned to text here, so paintCell always gets lines back.
      if(obj == null || obj instanceof Painter || obj instanceof Image) {
         return null;
      }

      if(font == null) {
         font = getCellFont(row, col);
      }

      Bounds box = (clip != null) ? clip : bounds;
      String str = Tool.toString(obj);
      // Without wrapping, the text still splits at newlines.
      Vector lines = wrap ? wrap(str, font, box.width * sx - 2) :
         wrap(str, font, Float.MAX_VALUE);

      return new CellText(lines, new Bounds(box.x, box.y, box.width,
                                            box.height));
   }

   /**
    * Get the font of a cell.
    */
   private Font getCellFont(int r, int c) {
      Font font = table.getFont(r, c);

      if(font == null && elem != null) {
         font = elem.getFont();
      }

      return font == null ? Util.DEFAULT_FONT : font;
   }

   /**
    * Get the bounds of the printed table.
    */
   public Rectangle getBounds() {
      // Width and height are rounded up so the rectangle covers the fractional size. x and y are
      // cut down.
      return new Rectangle((int) x, (int) y, (int) Math.ceil(width),
                           (int) Math.ceil(height));
   }

   /**
    * Set the location of the table.
    */
   public void setLocation(Point loc) {
      x = loc.x;
      y = loc.y;
   }

   /**
    * Get the location of the table.
    */
   public Point getLocation() {
      return new Point((int) x, (int) y);
   }

   /**
    * Paint the printed cells: backgrounds, values and borders.
    */
   public void paint(Graphics g) {
      Color oc = g.getColor();
      Font ofont = g.getFont();
      int ncol = table.getColCount();

      // Backgrounds and values are painted for all cells first and borders after, so no later
      // background covers a border line.
      for(int i = 0; i < rows.size(); i++) {
         int r = ((Integer) rows.elementAt(i)).intValue();

         for(int c = 0; c < ncol; c++) {
            Bounds b = getPrintBounds(r, c, false);

            if(b.width <= 0 || b.height <= 0) {
               continue;
            }

            paintCell(g, r, c, b);
         }
      }

      // borders: the top and left lines of each cell, the bottom and
      // right lines of the table
      for(int i = 0; i < rows.size(); i++) {
         int r = ((Integer) rows.elementAt(i)).intValue();

         for(int c = 0; c < ncol; c++) {
            Bounds b = getCellBounds(r, c, false);

            if(b.width <= 0) {
               continue;
            }

            Rectangle sp = spanmap.get(r, c);
            int top = table.getRowBorder(r - 1, c);
            int bottom = table.getRowBorder(r, c);
            int left = table.getColBorder(r, c - 1);
            int right = table.getColBorder(r, c);

            // The top line is drawn only on the first printed row. Lower rows get it as the bottom
            // line of the row above.
            if(i == 0) {
               drawH(g, b.y, b.x, b.x + b.width, top,
                     table.getRowBorderColor(r - 1, c));
            }

            // The bottom line is left out inside a span that goes on to a printed row below. On
            // the last printed row it is always drawn.
            if(i == rows.size() - 1 ||
               !(sp != null && sp.y + sp.height - 1 > 0 &&
                 rowIndex(r + 1) >= 0))
            {
               drawH(g, b.y + b.height, b.x, b.x + b.width, bottom,
                     table.getRowBorderColor(r, c));
            }

            // The left line is drawn for plain cells, the first column of a span, and a span that
            // starts before the first printed body column.
            if(sp == null || sp.x == 0 || c == region.x) {
               drawV(g, b.x, b.y, b.y + b.height, left,
                     table.getColBorderColor(r, c - 1));
            }

            // The right line is drawn at a span's last column or where the next column is not
            // printed, so a cut span still gets a closing edge.
            if(sp == null || sp.x + sp.width - 1 == 0 ||
               !isColPrinted(c + 1))
            {
               drawV(g, b.x + b.width, b.y, b.y + b.height, right,
                     table.getColBorderColor(r, c));
            }
         }
      }

      g.setColor(oc);
      g.setFont(ofont);
   }

   private static void drawH(Graphics g, float y, float x1, float x2,
                             int style, Color color) {
      // The break bit marks where an area ends, not a line style. It is stripped so a break-only
      // border draws no line.
      style &= ~TableLens.BREAK_BORDER;

      if(style != 0) {
         g.setColor(color == null ? Color.black : color);
         Common.drawHLine(g, y, x1, x2, style, 0, 0);
      }
   }

   private static void drawV(Graphics g, float x, float y1, float y2,
                             int style, Color color) {
      if(style != 0) {
         g.setColor(color == null ? Color.black : color);
         Common.drawVLine(g, x, y1, y2, style, 0, 0);
      }
   }

   /**
    * Paint the background and value of a cell.
    */
   private void paintCell(Graphics g, int r, int c, Bounds b) {
      Color bg = table.getBackground(r, c);

      if(bg != null) {
         g.setColor(bg);
         Common.fillRect(g, b.x, b.y, b.width, b.height);
      }

      Object obj = table.getObject(r, c);

      if(obj == null) {
         return;
      }

      Insets in = table.getInsets(r, c);
      Insets pad = getPadding();
      // The text box is 1 point in from each cell edge, then the padding, then the cell insets.
      // getCellText gets the width plus 2 back because it takes 2 off again before wrapping.
      Bounds cb = new Bounds(b.x + 1 + pad.left, b.y + 1 + pad.top,
                             b.width - 2 - pad.left - pad.right,
                             b.height - 2 - pad.top - pad.bottom);

      if(in != null) {
         cb = new Bounds(cb.x + in.left, cb.y + in.top,
                         cb.width - in.left - in.right,
                         cb.height - in.top - in.bottom);
      }

      Shape clip = g.getClip();
      // Values are clipped to the cell so long text or large images do not draw over neighbours.
      // The finally block restores the clip, even on the painter and image returns.
      g.clipRect((int) b.x, (int) b.y, (int) Math.ceil(b.width),
                 (int) Math.ceil(b.height));

      try {
         if(obj instanceof Painter) {
            ((Painter) obj).paint(g, (int) cb.x, (int) cb.y,
                                  (int) cb.width, (int) cb.height);
            return;
         }
         else if(obj instanceof Image) {
            g.drawImage((Image) obj, (int) cb.x, (int) cb.y, null);
            return;
         }

         Font font = getCellFont(r, c);
         Color fg = table.getForeground(r, c);
         int align = table.getAlignment(r, c);
         FontMetrics fm = Common.getFontMetrics(font);
         float lh = Common.getHeight(font, fm);
         CellText txt = getCellText(r, c, obj,
                                    new Bounds(cb.x, cb.y, cb.width + 2,
                                               cb.height), align,
                                    table.isLineWrap(r, c), font, null,
                                    null, null, 1, 1);
         Vector lines = txt.getLines();
         float th = lines.size() * lh;
         float ty = cb.y;

         if((align & V_CENTER) != 0) {
            // Text taller than the box gets a negative offset when centred or aligned to the
            // bottom. The overflow is hidden by the clip.
            ty = cb.y + (cb.height - th) / 2;
         }
         else if((align & V_BOTTOM) != 0) {
            ty = cb.y + cb.height - th;
         }

         g.setFont(font);
         g.setColor(fg == null ? Color.black : fg);

         for(int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            float sw = Common.stringWidth(line, font, fm);
            float tx = cb.x;

            if((align & H_CENTER) != 0) {
               tx = cb.x + (cb.width - sw) / 2;
            }
            else if((align & H_RIGHT) != 0) {
               tx = cb.x + cb.width - sw;
            }

            Common.drawString(g, line, tx, ty + Common.getAscent(fm));
            ty += lh;
         }
      }
      finally {
         g.setClip(clip);
      }
   }

   /**
    * Write the table as xml: the printed rows and columns as a Table of
    * typed cells with their widths, borders and styles, as the table
    * element reader of laid-out reports reads them.
    */
   public void writeXML(PrintWriter writer) {
      // Only the printed rows and columns are written. The header counts include only those
      // printed.
      writer.print("<TableElement X=\"" + x + "\" Y=\"" + y +
                   "\" Width=\"" + width + "\" Height=\"" + height +
                   "\" ");
      writeAttributes(writer);
      writeProperties(writer);

      Vector cols = new Vector();
      int hrows = 0, hcols = 0;

      for(int c = 0; c < table.getColCount(); c++) {
         if(isColPrinted(c)) {
            cols.addElement(Integer.valueOf(c));
            hcols += (c < table.getHeaderColCount()) ? 1 : 0;
         }
      }

      for(int i = 0; i < rows.size(); i++) {
         int r = ((Integer) rows.elementAt(i)).intValue();
         hrows += (r < table.getHeaderRowCount()) ? 1 : 0;
      }

      writer.println("<Table Rows=\"" + rows.size() + "\" Cols=\"" +
                     cols.size() + "\" HeaderRow=\"" + hrows +
                     "\" HeaderCol=\"" + hcols + "\">");

      for(int i = 0; i < rows.size(); i++) {
         int r = ((Integer) rows.elementAt(i)).intValue();

         writer.println("<TR Height=\"" +
            Math.round(((Float) rowH.elementAt(i)).floatValue()) + "\">");

         for(int j = 0; j < cols.size(); j++) {
            int c = ((Integer) cols.elementAt(j)).intValue();
            Object val = table.getObject(r, c);

            writer.print("<TD Type=\"" +
                         (val instanceof Image ? "Image" : Tool.getDataType(val)) +
                         "\" RowBorder=\"" + table.getRowBorder(r, c) +
                         "\" ColBorder=\"" + table.getColBorder(r, c) +
                         "\" Alignment=\"" + table.getAlignment(r, c) +
                         "\" LineWrap=\"" + table.isLineWrap(r, c) + "\"");

            // The column width and the top border of the table are written only on the first row,
            // and the left border only on the first column.
            if(i == 0) {
               writer.print(" Width=\"" + getColWidth(c) + "\" Row0Border=\"" +
                            table.getRowBorder(r - 1, c) + "\"");
               writeColor(writer, "Row0BorderColor",
                          table.getRowBorderColor(r - 1, c));
            }

            if(j == 0) {
               writer.print(" Col0Border=\"" + table.getColBorder(r, c - 1) +
                            "\"");
               writeColor(writer, "Col0BorderColor",
                          table.getColBorderColor(r, c - 1));
            }

            writeColor(writer, "RowBorderColor", table.getRowBorderColor(r, c));
            writeColor(writer, "ColBorderColor", table.getColBorderColor(r, c));
            writeColor(writer, "Foreground", table.getForeground(r, c));
            writeColor(writer, "Background", table.getBackground(r, c));

            Font font = table.getFont(r, c);
            Insets in = table.getInsets(r, c);
            Dimension span = table.getSpan(r, c);

            if(font != null) {
               writer.print(" Font=\"" + escape(StyleFont.toString(font)) +
                            "\"");
            }

            if(in != null) {
               writer.print(" Insets=\"" + in.top + "," + in.left + "," +
                            in.bottom + "," + in.right + "\"");
            }

            if(span != null) {
               // The span is written as the table gives it, not clipped to the printed part.
               writer.print(" Span=\"" + span.width + "x" + span.height + "\"");
            }

            writer.println(">");

            if(val instanceof Image) {
               writeImage(writer, (Image) val);
            }
            else {
               // strings are quoted to keep their spaces
               String str = Tool.getDataString(val);

               str = (val instanceof String) ? "\"" + str + "\"" : str;
               // A value that holds "]]>" would end the CDATA section. Splitting it across two
               // sections keeps the text whole.
               writer.print("<![CDATA[" +
                  Tool.replaceAll(str, "]]>", "]]]]><![CDATA[>") + "]]>");
            }

            writer.println("</TD>");
         }

         writer.println("</TR>");
      }

      writer.println("</Table>");
      writer.println("</TableElement>");
   }

   /**
    * The lines of text of a cell.
    */
   public static class CellText implements Serializable {
      /**
       * Create the text of a cell.
       * @param lines the lines (String).
       * @param bounds the bounds of the text.
       */
      public CellText(Vector lines, Bounds bounds) {
         this.lines = lines;
         this.bounds = bounds;
      }

      /**
       * Get the lines.
       */
      public Vector getLines() {
         return lines;
      }

      /**
       * Get the bounds of the text.
       */
      public Bounds getBounds() {
         return bounds;
      }

      /**
       * Get the text, with the lines joined by a separator.
       */
      public String getText(String sep) {
         // No lines give an empty string.
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < lines.size(); i++) {
            if(i > 0) {
               buf.append(sep);
            }

            buf.append(lines.elementAt(i));
         }

         return buf.toString();
      }

      private Vector lines;
      private Bounds bounds;
   }

   /**
    * The number of rows sampled for the column widths.
    */
   private static final int MAX_SAMPLE = 500;

   /**
    * The table is not serialized with the paintable.
    */
   private transient TableLens table;
   private float x, y, width, height;
   private float[] colW;
   private float[] colX;
   private Rectangle region;
   /**
    * Header rows then body rows in print order. rowY and rowH hold the same index, with rowY
    * measured from the table top.
    */
   private Vector rows = new Vector(); // printed rows, Integer
   private Vector rowY; // Float
   private Vector rowH; // Float
   private SpanMap spanmap;
   private TableTarget[] targets = null;
}
