package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * TableLens provides a language independent way to present
 * the contents of a table to the report engine for formatting
 * and layout. In addition to table cell contents, TableLens
 * provides means for the report to determine the visual
 * attributes of the content, including the following:
 * <ul>
 * <li>Cell fonts
 * <li>Fore/background colors
 * <li>Per cell line breaks
 * <li>Alignment
 * <li>Insets
 * <li>Line and column width and height
 * <li>Per cell borders and span attributes
 * </ul>
 */
public interface TableLens extends StyleConstants, Cloneable {
   /**
    * Flag bit for the bottom's break border. While line border is
    * used for visual separation between regular lines, the break
    * border defines the table wide horizonal break between pages.
    * Tables inspect the break condition when determining page breaks.
    */
   public static final int BREAK_BORDER = 0x01000000;
   
   /**
    * Indicate the end of the table.
    */
   public static final int EOT = Integer.MAX_VALUE;
   
   /**
    * Test if there are more rows of data avaliable.
    * For page oriented tables return true for all rows of the
    * current page. This will force the report engine to call
    * getHeaderRow once though the page.
    *
    * The rowIdx starts from 0 for main table. For subtable
    * it starts from -sub_col - 1, where sub_col is the column
    * number of subtable body.
    *
    * @param rowIdx row index for the row to test.
    * @return true if row is available.
    */
   public boolean moreRows(int rowIdx);
   
   /**
    * Get the row count. This does not include the header rows.
    */
   public int getRowCount();
   
   /**
    * Get the column count.
    */
   public int getColCount();

   /**
    * Get the number of rows in the header.
    * If the table is not a pretty table (headers are on every page),
    * this number is the acutal number of rows in the header.
    */
   public int getHeaderRowCount();

   /**
    * Get the number of columns in the header.
    */
   public int getHeaderColCount();

   /**
    * Get the count of rows in the trailer.
    * The trailer is the bottom of each page (except last page).
    * Implement this method as needed.
    * @return 0 to disable.
    */
   public int getTrailerRowCount();
   
   /**
    * Get the count of columns in the trailer.
    * Implement this method as needed.
    * @return 0 to disable.
    */
   public int getTrailerColCount();
   
   /**
    * Get the height of the specified row. For page oriented
    * tables, this method returns all heights of the current page,
    * and to prevent this method from being called again, the
    * current values are cached. Therefore getRowHeight(x) for
    * 0 <= x < rowCount will only be called once.
    *
    * @param row row index.
    * @return row height in points.
    */
   public int getRowHeight(int row);
   
   /**
    * Get the width of the specified column. Note that having
    * different columns on different pages is not allowed and
    * so will cause undesirable results. Different trailer column
    * is ok.
    * 
    * @param col column index.
    * @return column width in points.
    */
   public int getColWidth(int col);
   
   /**
    * Get the class type of the specified column elements. A null
    * value indicates a mixture of data types. This will end the
    * current line and begin a new band.
    * <br><em><b>Note:</b> you should implement this method.
    * Currently this method is not called from report engine.</em>
    * @param col column index.
    */
   public Class getColType(int col);

   /**
    * Get the border color at table[row,col]. The information
    * is used for drawing the top half of the line. For page
    * oriented tables, this method is only called once per page.
    * It supports automatic row suppression for tables with break
    * border (i.e. break table contents when certain condition
    * is met as defined by the client program).
    *
    * @param row the specified row.
    * @param col the specified column.
    */
   public Color getRowBorderColor(int row, int col);

   /**
    * Get the border color at table[row,col]. The information
    * is used for drawing the left half of the line.
    *
    * @param row the specified row.
    * @param col the specified column.
    */
   public Color getColBorderColor(int row, int col);
   
   /**
    * Get the border at table[row,col]. The information is used
    * for drawing the top half of the line. For page oriented
    * tables, this method is only called once per page.  It
    * supports automatic row suppression for tables with break
    * border (i.e. break table contents when certain condition
    * is met as defined by the client program).
    *
    * @param row the specified row.
    * @param col the specified column.
    * @see #BREAK_BORDER
    */
   public int getRowBorder(int row, int col);
   
   /**
    * Get the border at table[row,col]. The information is used
    * for drawing the left half of the line.
    *
    * @param row the specified row.
    * @param col the specified column.
    */
   public int getColBorder(int row, int col);
   
   /**
    * Get the cell inset at table[row,col]. 0 insets are
    * allowed.
    *
    * @param row the specified row.
    * @param col the specified column.
    * @see java.awt.Insets
    */
   public Insets getInsets(int row, int col);
   
   /**
    * Get the row/column span at table[row,col]. When
    * width (dim.width) is less than 1, no column span operation
    * is performed. When height (dim.height) is less than 1, no
    * row span operation is performed. Note the dim returned
    * by this method cannot be null. 
    *
    * @param row the specified row.
    * @param col the specified column.
    * @return span size in row/column number.
    */
   public Dimension getSpan(int row, int col);
   
   /**
    * Get the alignment of the element at table[row,col]. The
    * following alignment types are defined in StyleConstants:
    * LEFT_ALIGN, RIGHT_ALIGN, CENTER_ALIGN, TOP_ALIGN,
    * BOTTOM_ALIGN and VCENTER_ALIGN. Multiple style types are
    * or-ed together to form the return mask.
    *
    * @param row the specified row.
    * @param col the specified column.
    */
   public int getAlignment(int row, int col);
   
   /**
    * Get the font at table[row,col]. A null font can be used
    * to indicate using the default font.
    * <br><em><b>Note:</b> Use cached values when possible.</em>
    * @param row the specified row.
    * @param col the specified column.
    */
   public Font getFont(int row, int col);
   
   /**
    * Test if the string at table[row,col] is to be line wrapped.
    * When this flag is set, the text will be presented in string[]
    * form and will be treated as a non-interactive table.
    *
    * When this flag is true, a CompositeTextLens will be used to
    * represent the text in the cell.
    *
    * @param row the specified row.
    * @param col the specified column.
    */
   public boolean isLineWrap(int row, int col);
   
   /**
    * Get the fore-ground color of the element at table[row,col].
    * By default the value should be TableStyle.foreground.
    * <br><em><b>Note:</b> Use cached values when possible.</em>
    * @param row the specified row.
    * @param col the specified column.
    */
   public Color getForeground(int row, int col);
   
   /**
    * Get the back-ground color of the element at table[row,col].
    * By default the value should be TableStyle.background.
    * <br><em><b>Note:</b> Use cached values when possible.</em>
    * @param row the specified row.
    * @param col the specified column.
    */
   public Color getBackground(int row, int col);
   
   /**
    * Get value at table[row,col].
    * <br><em><b>Note:</b> Cache data if the table contents is volatile.</em>
    * @param row the specified row.
    * @param col the specified column.
    * The returned value can be of String, Image, Icon, Component,
    * Chart, etc. By default it is assumed to be a String object.
    */
   public Object getObject(int row, int col);
}
