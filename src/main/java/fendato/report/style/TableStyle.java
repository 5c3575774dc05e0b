package fendato.report.style;

import fendato.report.TableLens;
import fendato.report.lens.AttributeTableLens;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Hashtable;

/**
 * A TableStyle gives a table a look: the borders, colors, fonts,
 * alignment and insets of its regions. The regions are the header row
 * (the first row), the trailer row (the last row), the header column (the
 * first column), the trailer column (the last column) and the body. A
 * style is a lens over the table it formats; an attribute the style does
 * not set for a region is taken from the table.
 * <p>
 * The apply flags choose which kinds of attributes the style sets, and
 * the format flags choose whether the first and last rows and columns are
 * formatted as header and trailer regions or as body.
 */
public class TableStyle extends AttributeTableLens implements Cloneable {
   /**
    * The header row region.
    */
   public static final int HEADER_ROW = 0;
   /**
    * The trailer row region.
    */
   public static final int TRAILER_ROW = 1;
   /**
    * The header column region.
    */
   public static final int HEADER_COL = 2;
   /**
    * The trailer column region.
    */
   public static final int TRAILER_COL = 3;
   /**
    * The body region.
    */
   public static final int BODY = 4;

   /**
    * Create a style without a table.
    */
   public TableStyle() {
   }

   /**
    * Create a style of a table.
    */
   public TableStyle(TableLens table) {
      super(table);
   }

   /**
    * Get the name of the style.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the name of the style.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Set whether the style sets the row border colors.
    */
   public void setApplyRowBorderColor(boolean apply) {
      applyRowBorderColor = apply;
   }

   /**
    * Check if the style sets the row border colors.
    */
   public boolean isApplyRowBorderColor() {
      return applyRowBorderColor;
   }

   /**
    * Set whether the style sets the column border colors.
    */
   public void setApplyColBorderColor(boolean apply) {
      applyColBorderColor = apply;
   }

   /**
    * Check if the style sets the column border colors.
    */
   public boolean isApplyColBorderColor() {
      return applyColBorderColor;
   }

   /**
    * Set whether the style sets the row borders.
    */
   public void setApplyRowBorder(boolean apply) {
      applyRowBorder = apply;
   }

   /**
    * Check if the style sets the row borders.
    */
   public boolean isApplyRowBorder() {
      return applyRowBorder;
   }

   /**
    * Set whether the style sets the column borders.
    */
   public void setApplyColBorder(boolean apply) {
      applyColBorder = apply;
   }

   /**
    * Check if the style sets the column borders.
    */
   public boolean isApplyColBorder() {
      return applyColBorder;
   }

   /**
    * Set whether the style sets the cell insets.
    */
   public void setApplyInsets(boolean apply) {
      applyInsets = apply;
   }

   /**
    * Check if the style sets the cell insets.
    */
   public boolean isApplyInsets() {
      return applyInsets;
   }

   /**
    * Set whether the style sets the alignment.
    */
   public void setApplyAlignment(boolean apply) {
      applyAlignment = apply;
   }

   /**
    * Check if the style sets the alignment.
    */
   public boolean isApplyAlignment() {
      return applyAlignment;
   }

   /**
    * Set whether the style sets the fonts.
    */
   public void setApplyFont(boolean apply) {
      applyFont = apply;
   }

   /**
    * Check if the style sets the fonts.
    */
   public boolean isApplyFont() {
      return applyFont;
   }

   /**
    * Set whether the style sets the line wrap.
    */
   public void setApplyLineWrap(boolean apply) {
      applyLineWrap = apply;
   }

   /**
    * Check if the style sets the line wrap.
    */
   public boolean isApplyLineWrap() {
      return applyLineWrap;
   }

   /**
    * Set whether the style sets the foreground colors.
    */
   public void setApplyForeground(boolean apply) {
      applyForeground = apply;
   }

   /**
    * Check if the style sets the foreground colors.
    */
   public boolean isApplyForeground() {
      return applyForeground;
   }

   /**
    * Set whether the style sets the background colors.
    */
   public void setApplyBackground(boolean apply) {
      applyBackground = apply;
   }

   /**
    * Check if the style sets the background colors.
    */
   public boolean isApplyBackground() {
      return applyBackground;
   }

   /**
    * Set whether the first row is formatted as the header row.
    */
   public void setFormatFirstRow(boolean format) {
      formatFirstRow = format;
   }

   /**
    * Check if the first row is formatted as the header row.
    */
   public boolean isFormatFirstRow() {
      return formatFirstRow;
   }

   /**
    * Set whether the first column is formatted as the header column.
    */
   public void setFormatFirstCol(boolean format) {
      formatFirstCol = format;
   }

   /**
    * Check if the first column is formatted as the header column.
    */
   public boolean isFormatFirstCol() {
      return formatFirstCol;
   }

   /**
    * Set whether the last row is formatted as the trailer row.
    */
   public void setFormatLastRow(boolean format) {
      formatLastRow = format;
   }

   /**
    * Check if the last row is formatted as the trailer row.
    */
   public boolean isFormatLastRow() {
      return formatLastRow;
   }

   /**
    * Set whether the last column is formatted as the trailer column.
    */
   public void setFormatLastCol(boolean format) {
      formatLastCol = format;
   }

   /**
    * Check if the last column is formatted as the trailer column.
    */
   public boolean isFormatLastCol() {
      return formatLastCol;
   }

   /**
    * Set an attribute of a region. The attributes are named as the table
    * attributes: RowBorder, ColBorder (Integer), RowBorderColor,
    * ColBorderColor, Foreground, Background (Color), Insets, Alignment
    * (Integer), Font, LineWrap (Boolean).
    * @param region a region constant.
    * @param attr the attribute name.
    * @param value the value, null to take the table's.
    */
   public void setRegionAttribute(int region, String attr, Object value) {
      // One table holds every region. For example, region 0 and "Font" give the key "0.Font".
      String key = region + "." + attr;

      // Removing the key makes the getter fall back to the underlying table's value.
      if(value == null) {
         attrs.remove(key);
      }
      else {
         attrs.put(key, value);
      }
   }

   /**
    * Get an attribute of a region, null if the style does not set it.
    */
   public Object getRegionAttribute(int region, String attr) {
      return attrs.get(region + "." + attr);
   }

   /**
    * Get the region a cell is formatted as. A cell in both a row and a
    * column region (a corner) takes the row region.
    */
   protected int getRegion(int r, int c) {
      // At least the first row is a header, even when the table reports no header rows; with 2
      // header rows, rows 0 and 1 are. The header check runs first, so the only row of a one-row
      // table is a header, not a trailer.
      if(formatFirstRow && r < Math.max(1, getHeaderRowCount())) {
         return HEADER_ROW;
      }

      // r > 0 keeps row 0 out of the trailer region. A row is last when moreRows reports no row at
      // r + 1.
      if(formatLastRow && r > 0 && !moreRows(r + 1)) {
         return TRAILER_ROW;
      }

      // Row regions are tested first, so corner cells take the row region. Header columns also
      // count at least one column.
      if(formatFirstCol && c < Math.max(1, getHeaderColCount())) {
         return HEADER_COL;
      }

      // c > 0 keeps the only column of a one-column table out of the trailer region.
      if(formatLastCol && c == getColCount() - 1 && c > 0) {
         return TRAILER_COL;
      }

      return BODY;
   }

   public int getRowBorder(int r, int c) {
      // A null from get means not applied, no table, or no value for the region, and the table's
      // own value is used. Every getter below follows this pattern.
      Object v = get(applyRowBorder, r, c, "RowBorder");
      // The casts here and below assume the value types listed at setRegionAttribute. A value of
      // another type throws ClassCastException when read.
      return (v == null) ? super.getRowBorder(r, c) : ((Integer) v).intValue();
   }

   public int getColBorder(int r, int c) {
      Object v = get(applyColBorder, r, c, "ColBorder");
      return (v == null) ? super.getColBorder(r, c) : ((Integer) v).intValue();
   }

   public Color getRowBorderColor(int r, int c) {
      Object v = get(applyRowBorderColor, r, c, "RowBorderColor");
      return (v == null) ? super.getRowBorderColor(r, c) : (Color) v;
   }

   public Color getColBorderColor(int r, int c) {
      Object v = get(applyColBorderColor, r, c, "ColBorderColor");
      return (v == null) ? super.getColBorderColor(r, c) : (Color) v;
   }

   public Insets getInsets(int r, int c) {
      Object v = get(applyInsets, r, c, "Insets");
      return (v == null) ? super.getInsets(r, c) : (Insets) v;
   }

   public int getAlignment(int r, int c) {
      Object v = get(applyAlignment, r, c, "Alignment");
      return (v == null) ? super.getAlignment(r, c) : ((Integer) v).intValue();
   }

   public Font getFont(int r, int c) {
      Object v = get(applyFont, r, c, "Font");
      return (v == null) ? super.getFont(r, c) : (Font) v;
   }

   public boolean isLineWrap(int r, int c) {
      Object v = get(applyLineWrap, r, c, "LineWrap");
      return (v == null) ? super.isLineWrap(r, c) : ((Boolean) v).booleanValue();
   }

   public Color getForeground(int r, int c) {
      Object v = get(applyForeground, r, c, "Foreground");
      return (v == null) ? super.getForeground(r, c) : (Color) v;
   }

   public Color getBackground(int r, int c) {
      Object v = get(applyBackground, r, c, "Background");
      return (v == null) ? super.getBackground(r, c) : (Color) v;
   }

   /**
    * Create a copy of the style, with its own attributes.
    */
   public Object clone() {
      try {
         TableStyle style = (TableStyle) super.clone();
         // super.clone copies the map reference only. A new map keeps attribute changes on the
         // copy out of this style, though the values stay shared.
         style.attrs = (Hashtable) attrs.clone();
         return style;
      }
      catch(CloneNotSupportedException ex) {
         // This cannot happen, because the class implements Cloneable.
         throw new InternalError(ex.toString());
      }
   }

   public String toString() {
      return (name == null) ? super.toString() : name;
   }

   /**
    * Get the attribute of the region of a cell, null if not applied.
    * Row borders below the table (row -1) take the header row region.
    */
   private Object get(boolean apply, int r, int c, String attr) {
      // Without a table, regions cannot be worked out, since getRegion needs the row and column
      // counts.
      if(!apply || getTable() == null) {
         return null;
      }

      // Negative row and column indexes clamp to 0, so they take the first row's or column's
      // region.
      return getRegionAttribute(getRegion(Math.max(r, 0), Math.max(c, 0)),
                                attr);
   }

   private String name;
   private boolean applyRowBorderColor = true;
   private boolean applyColBorderColor = true;
   private boolean applyRowBorder = true;
   private boolean applyColBorder = true;
   private boolean applyInsets = true;
   private boolean applyAlignment = true;
   private boolean applyFont = true;
   private boolean applyLineWrap = true;
   private boolean applyForeground = true;
   private boolean applyBackground = true;
   /**
    * By default every region is formatted and every attribute kind applied.
    */
   private boolean formatFirstRow = true;
   private boolean formatFirstCol = true;
   private boolean formatLastRow = true;
   private boolean formatLastCol = true;
   private Hashtable attrs = new Hashtable(); // "region.attr" -> value
}
