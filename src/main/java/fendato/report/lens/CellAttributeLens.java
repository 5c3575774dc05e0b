package fendato.report.lens;

import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.Hashtable;

/**
 * The attributes set on the cells, rows and columns of a table lens
 * (DefaultTableLens, AttributeTableLens). An attribute that is not set is
 * taken from the table getDefaults() gives.
 */
abstract class CellAttributeLens extends AbstractTableLens {
   /**
    * Get the table the attributes that are not set come from.
    */
   abstract TableLens getDefaults();

   /**
    * Set the height of a row in points.
    */
   public void setRowHeight(int row, int h) {
      // Row heights and column widths are keyed by index alone and hold for every cell of that row
      // or column.
      rowHeights.put(new Integer(row), new Integer(h));
   }

   @Override
   public int getRowHeight(int row) {
      Integer h = (Integer) rowHeights.get(new Integer(row));
      // An unset height comes from the defaults table at the same row index.
      return (h == null) ? getDefaults().getRowHeight(row) : h.intValue();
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
      return (w == null) ? getDefaults().getColWidth(col) : w.intValue();
   }

   /**
    * Set the color of the line below a cell.
    */
   public void setRowBorderColor(int r, int c, Color color) {
      put(rowBorderColors, r, c, color);
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      Object v = get(rowBorderColors, r, c);
      // Each map is private and filled only by its own setter, so the cast matches what was
      // stored.
      return (v == null) ? getDefaults().getRowBorderColor(r, c) : (Color) v;
   }

   /**
    * Set the color of the line right of a cell.
    */
   public void setColBorderColor(int r, int c, Color color) {
      put(colBorderColors, r, c, color);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      Object v = get(colBorderColors, r, c);
      return (v == null) ? getDefaults().getColBorderColor(r, c) : (Color) v;
   }

   /**
    * Set the style of the line below a cell.
    */
   public void setRowBorder(int r, int c, int border) {
      // Styles are boxed so that an unset style (no entry) can be told apart from style 0.
      put(rowBorders, r, c, new Integer(border));
   }

   @Override
   public int getRowBorder(int r, int c) {
      Object v = get(rowBorders, r, c);
      return (v == null) ? getDefaults().getRowBorder(r, c) :
         ((Integer) v).intValue();
   }

   /**
    * Set the style of the line right of a cell.
    */
   public void setColBorder(int r, int c, int border) {
      put(colBorders, r, c, new Integer(border));
   }

   @Override
   public int getColBorder(int r, int c) {
      Object v = get(colBorders, r, c);
      return (v == null) ? getDefaults().getColBorder(r, c) :
         ((Integer) v).intValue();
   }

   /**
    * Set the insets of a cell.
    */
   public void setInsets(int r, int c, Insets insets) {
      put(insetsMap, r, c, insets);
   }

   @Override
   public Insets getInsets(int r, int c) {
      Object v = get(insetsMap, r, c);
      return (v == null) ? getDefaults().getInsets(r, c) : (Insets) v;
   }

   /**
    * Set the span of a cell: width in columns, height in rows.
    */
   public void setSpan(int r, int c, Dimension span) {
      put(spans, r, c, span);
   }

   @Override
   public Dimension getSpan(int r, int c) {
      Object v = get(spans, r, c);
      return (v == null) ? getDefaults().getSpan(r, c) : (Dimension) v;
   }

   /**
    * Set the alignment of a cell.
    */
   public void setAlignment(int r, int c, int align) {
      put(aligns, r, c, new Integer(align));
   }

   @Override
   public int getAlignment(int r, int c) {
      Object v = get(aligns, r, c);
      return (v == null) ? getDefaults().getAlignment(r, c) :
         ((Integer) v).intValue();
   }

   /**
    * Set the font of a cell.
    */
   public void setFont(int r, int c, Font font) {
      put(fonts, r, c, font);
   }

   @Override
   public Font getFont(int r, int c) {
      Object v = get(fonts, r, c);
      return (v == null) ? getDefaults().getFont(r, c) : (Font) v;
   }

   /**
    * Set whether the text of a cell is wrapped.
    */
   public void setLineWrap(int r, int c, boolean wrap) {
      // A stored Boolean lets false override a default of true.
      put(wraps, r, c, Boolean.valueOf(wrap));
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      Object v = get(wraps, r, c);
      return (v == null) ? getDefaults().isLineWrap(r, c) :
         ((Boolean) v).booleanValue();
   }

   /**
    * Set the foreground color of a cell.
    */
   public void setForeground(int r, int c, Color color) {
      put(foregrounds, r, c, color);
   }

   @Override
   public Color getForeground(int r, int c) {
      Object v = get(foregrounds, r, c);
      return (v == null) ? getDefaults().getForeground(r, c) : (Color) v;
   }

   /**
    * Set the background color of a cell.
    */
   public void setBackground(int r, int c, Color color) {
      put(backgrounds, r, c, color);
   }

   @Override
   public Color getBackground(int r, int c) {
      Object v = get(backgrounds, r, c);
      return (v == null) ? getDefaults().getBackground(r, c) : (Color) v;
   }

   /**
    * Store a cell attribute; null removes it.
    */
   static void put(Hashtable map, int r, int c, Object val) {
      if(val == null) {
         // The key is Point(column, row): x is the column and y is the row. Point compares by
         // coordinates, so a new Point finds the entry. Storing null removes the entry, so a null
         // from get always means not set.
         map.remove(new Point(c, r));
      }
      else {
         map.put(new Point(c, r), val);
      }
   }

   /**
    * Get a cell attribute, or null if it was not set.
    */
   static Object get(Hashtable map, int r, int c) {
      // An empty map returns at once, sparing a new Point on each lookup of an attribute that no
      // cell sets.
      return map.isEmpty() ? null : map.get(new Point(c, r));
   }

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
