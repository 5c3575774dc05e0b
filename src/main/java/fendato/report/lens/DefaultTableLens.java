package fendato.report.lens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DefaultTableLens holds the values and the attributes of a table in
 * memory. A value or attribute that was never set gives the default of
 * AbstractTableLens. Row borders are the lines below each row and row -1
 * is the line above the first row; column borders are the lines right of
 * each column and column -1 is the line left of the first column.
 */
public class DefaultTableLens extends AbstractTableLens {
   /**
    * Create an empty table.
    */
   public DefaultTableLens() {
      this(0, 0);
   }

   /**
    * Create a table with the number of rows and columns. The first row is
    * the header row.
    * @param rows number of rows, including the header row.
    * @param cols number of columns.
    */
   public DefaultTableLens(int rows, int cols) {
      ncol = cols;
      hrow = Math.min(1, rows);
      setRowCount(rows);
   }

   /**
    * Set the number of rows. Rows added are empty and rows removed lose
    * their values.
    */
   public void setRowCount(int rows) {
      while(data.size() > rows) {
         data.removeElementAt(data.size() - 1);
      }

      while(data.size() < rows) {
         data.addElement(new Object[ncol]);
      }
   }

   /**
    * Set the number of columns. Columns added are empty.
    */
   public void setColCount(int cols) {
      for(int i = 0; i < data.size(); i++) {
         Object[] row = (Object[]) data.elementAt(i);
         Object[] nrow = new Object[cols];

         System.arraycopy(row, 0, nrow, 0, Math.min(cols, row.length));
         data.setElementAt(nrow, i);
      }

      ncol = cols;
   }

   /**
    * Get the number of rows, the header rows included.
    */
   @Override
   public int getRowCount() {
      return data.size();
   }

   /**
    * Get the number of columns.
    */
   @Override
   public int getColCount() {
      return ncol;
   }

   /**
    * Set the number of header rows.
    */
   public void setHeaderRowCount(int nrow) {
      hrow = nrow;
   }

   @Override
   public int getHeaderRowCount() {
      return hrow;
   }

   /**
    * Set the number of header columns.
    */
   public void setHeaderColCount(int ncol) {
      hcol = ncol;
   }

   @Override
   public int getHeaderColCount() {
      return hcol;
   }

   /**
    * Set the number of trailer rows.
    */
   public void setTrailerRowCount(int nrow) {
      trow = nrow;
   }

   @Override
   public int getTrailerRowCount() {
      return trow;
   }

   /**
    * Set the number of trailer columns.
    */
   public void setTrailerColCount(int ncol) {
      tcol = ncol;
   }

   @Override
   public int getTrailerColCount() {
      return tcol;
   }

   /**
    * Set the height of a row in points.
    */
   public void setRowHeight(int row, int h) {
      rowHeights.put(new Integer(row), new Integer(h));
   }

   @Override
   public int getRowHeight(int row) {
      Integer h = (Integer) rowHeights.get(new Integer(row));
      return (h == null) ? super.getRowHeight(row) : h.intValue();
   }

   /**
    * Set the width of a column in points.
    */
   public void setColWidth(int col, int w) {
      colWidths.put(new Integer(col), new Integer(w));
   }

   @Override
   public int getColWidth(int col) {
      Integer w = (Integer) colWidths.get(new Integer(col));
      return (w == null) ? super.getColWidth(col) : w.intValue();
   }

   /**
    * Set the color of the line below a cell.
    */
   public void setRowBorderColor(int r, int c, Color color) {
      put(rowBorderColors, r, c, color);
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      Object color = get(rowBorderColors, r, c);
      return (color == null) ? super.getRowBorderColor(r, c) : (Color) color;
   }

   /**
    * Set the color of the line right of a cell.
    */
   public void setColBorderColor(int r, int c, Color color) {
      put(colBorderColors, r, c, color);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      Object color = get(colBorderColors, r, c);
      return (color == null) ? super.getColBorderColor(r, c) : (Color) color;
   }

   /**
    * Set the style of the line below a cell.
    */
   public void setRowBorder(int r, int c, int border) {
      put(rowBorders, r, c, new Integer(border));
   }

   @Override
   public int getRowBorder(int r, int c) {
      Object border = get(rowBorders, r, c);
      return (border == null) ? super.getRowBorder(r, c) :
         ((Integer) border).intValue();
   }

   /**
    * Set the style of the line right of a cell.
    */
   public void setColBorder(int r, int c, int border) {
      put(colBorders, r, c, new Integer(border));
   }

   @Override
   public int getColBorder(int r, int c) {
      Object border = get(colBorders, r, c);
      return (border == null) ? super.getColBorder(r, c) :
         ((Integer) border).intValue();
   }

   /**
    * Set the insets of a cell.
    */
   public void setInsets(int r, int c, Insets insets) {
      put(insetsMap, r, c, insets);
   }

   @Override
   public Insets getInsets(int r, int c) {
      Object insets = get(insetsMap, r, c);
      return (insets == null) ? super.getInsets(r, c) : (Insets) insets;
   }

   /**
    * Set the span of a cell: width in columns, height in rows.
    */
   public void setSpan(int r, int c, Dimension span) {
      put(spans, r, c, span);
   }

   @Override
   public Dimension getSpan(int r, int c) {
      Object span = get(spans, r, c);
      return (span == null) ? super.getSpan(r, c) : (Dimension) span;
   }

   /**
    * Set the alignment of a cell.
    */
   public void setAlignment(int r, int c, int align) {
      put(aligns, r, c, new Integer(align));
   }

   @Override
   public int getAlignment(int r, int c) {
      Object align = get(aligns, r, c);
      return (align == null) ? super.getAlignment(r, c) :
         ((Integer) align).intValue();
   }

   /**
    * Set the font of a cell.
    */
   public void setFont(int r, int c, Font font) {
      put(fonts, r, c, font);
   }

   @Override
   public Font getFont(int r, int c) {
      Object font = get(fonts, r, c);
      return (font == null) ? super.getFont(r, c) : (Font) font;
   }

   /**
    * Set whether the text of a cell is wrapped.
    */
   public void setLineWrap(int r, int c, boolean wrap) {
      put(wraps, r, c, Boolean.valueOf(wrap));
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      Object wrap = get(wraps, r, c);
      return (wrap == null) ? super.isLineWrap(r, c) :
         ((Boolean) wrap).booleanValue();
   }

   /**
    * Set the foreground color of a cell.
    */
   public void setForeground(int r, int c, Color color) {
      put(foregrounds, r, c, color);
   }

   @Override
   public Color getForeground(int r, int c) {
      Object color = get(foregrounds, r, c);
      return (color == null) ? super.getForeground(r, c) : (Color) color;
   }

   /**
    * Set the background color of a cell.
    */
   public void setBackground(int r, int c, Color color) {
      put(backgrounds, r, c, color);
   }

   @Override
   public Color getBackground(int r, int c) {
      Object color = get(backgrounds, r, c);
      return (color == null) ? super.getBackground(r, c) : (Color) color;
   }

   /**
    * Set the value of a cell.
    * @param r row index, the header rows included.
    * @param c column index.
    * @param val the value.
    */
   public void setObject(int r, int c, Object val) {
      ((Object[]) data.elementAt(r))[c] = val;
   }

   @Override
   public Object getObject(int r, int c) {
      return ((Object[]) data.elementAt(r))[c];
   }

   /**
    * Store a cell attribute; null removes it.
    */
   private static void put(Hashtable map, int r, int c, Object val) {
      if(val == null) {
         map.remove(new Point(c, r));
      }
      else {
         map.put(new Point(c, r), val);
      }
   }

   /**
    * Get a cell attribute, or null if it was not set.
    */
   private static Object get(Hashtable map, int r, int c) {
      return map.isEmpty() ? null : map.get(new Point(c, r));
   }

   private Vector data = new Vector(); // Object[] per row
   private int ncol;
   private int hrow, hcol, trow, tcol;
   private Hashtable rowHeights = new Hashtable();
   private Hashtable colWidths = new Hashtable();
   private Hashtable rowBorderColors = new Hashtable();
   private Hashtable colBorderColors = new Hashtable();
   private Hashtable rowBorders = new Hashtable();
   private Hashtable colBorders = new Hashtable();
   private Hashtable insetsMap = new Hashtable();
   private Hashtable spans = new Hashtable();
   private Hashtable aligns = new Hashtable();
   private Hashtable fonts = new Hashtable();
   private Hashtable wraps = new Hashtable();
   private Hashtable foregrounds = new Hashtable();
   private Hashtable backgrounds = new Hashtable();
}
