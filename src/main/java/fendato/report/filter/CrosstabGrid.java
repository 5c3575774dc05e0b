package fendato.report.filter;

import fendato.report.StyleConstants;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * CrosstabGrid holds the grid lines of a crosstab: a line style and color
 * for each of the line types below. A type that was not set is a thin
 * black line.
 */
public class CrosstabGrid implements Cloneable, Serializable {
   /**
    * The line above the column labels.
    */
   public static final int COLUMN_LABEL_TOP_BORDER = 0;
   /**
    * The line left of the column labels.
    */
   public static final int COLUMN_LABEL_LEFT_BORDER = 1;
   /**
    * The line right of the column labels.
    */
   public static final int COLUMN_LABEL_RIGHT_BORDER = 2;
   /**
    * The line below the column labels.
    */
   public static final int COLUMN_LABEL_BOTTOM_BORDER = 3;
   /**
    * The lines between the column labels.
    */
   public static final int COLUMN_LABEL_VERTICAL_LINES = 4;
   /**
    * The lines between the rows of column labels.
    */
   public static final int COLUMN_LABEL_HORIZONTAL_LINES = 5;
   /**
    * The line above the row labels.
    */
   public static final int ROW_LABEL_TOP_BORDER = 6;
   /**
    * The line left of the row labels.
    */
   public static final int ROW_LABEL_LEFT_BORDER = 7;
   /**
    * The line right of the row labels.
    */
   public static final int ROW_LABEL_RIGHT_BORDER = 8;
   /**
    * The line below the row labels.
    */
   public static final int ROW_LABEL_BOTTOM_BORDER = 9;
   /**
    * The lines between the columns of row labels.
    */
   public static final int ROW_LABEL_VERTICAL_LINES = 10;
   /**
    * The lines between the row labels.
    */
   public static final int ROW_LABEL_HORIZONTAL_LINES = 11;
   /**
    * The line right of the cells.
    */
   public static final int CELLS_RIGHT_BORDER = 12;
   /**
    * The line below the cells.
    */
   public static final int CELLS_BOTTOM_BORDER = 13;
   /**
    * The lines between the columns of cells.
    */
   public static final int CELLS_VERTICAL_LINES = 14;
   /**
    * The lines between the rows of cells.
    */
   public static final int CELLS_HORIZONTAL_LINES = 15;

   /**
    * Set the line style of a line type.
    * @param type one of the line types.
    * @param style a line style of StyleConstants, such as THIN_LINE.
    */
   public void setBorder(int type, int style) {
      borders.put(new Integer(type), new Integer(style));
   }

   /**
    * Get the line style of a line type.
    */
   public int getBorder(int type) {
      Integer style = (Integer) borders.get(new Integer(type));
      return (style == null) ? StyleConstants.THIN_LINE : style.intValue();
   }

   /**
    * Set the color of a line type, null for black.
    */
   public void setBorderColor(int type, Color color) {
      // Removing the entry, rather than storing black, keeps the color attribute out of writeXML.
      if(color == null) {
         colors.remove(new Integer(type));
      }
      else {
         colors.put(new Integer(type), color);
      }
   }

   /**
    * Get the color of a line type.
    */
   public Color getBorderColor(int type) {
      Color color = (Color) colors.get(new Integer(type));
      return (color == null) ? Color.black : color;
   }

   /**
    * Write the grid as a CrosstabGrid element with a Border element for
    * each line type that was set.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<CrosstabGrid>");

      // Only types 0 to CELLS_HORIZONTAL_LINES are written; a type set outside that range is kept
      // in the maps but never saved, so a new type constant needs this bound raised.
      for(int type = 0; type <= CELLS_HORIZONTAL_LINES; type++) {
         Integer style = (Integer) borders.get(new Integer(type));
         Color color = (Color) colors.get(new Integer(type));

         // A type with neither style nor color is left out, which is safe because reading falls
         // back to a thin black line, the same as unset.
         if(style != null || color != null) {
            // getBorder is used so a type with only a color still writes THIN_LINE as its style;
            // the color is written as the signed int from getRGB, alpha included.
            writer.println("<Border type=\"" + type + "\" style=\"" +
                           getBorder(type) + "\"" + ((color == null) ? "" :
                           " color=\"" + color.getRGB() + "\"") + "/>");
         }
      }

      writer.println("</CrosstabGrid>");
   }

   /**
    * Create a copy of the grid.
    */
   public Object clone() {
      try {
         CrosstabGrid grid = (CrosstabGrid) super.clone();
         // The tables are copied so setting a line on the copy leaves the original grid unchanged;
         // the Integer and Color values themselves are shared.
         grid.borders = (Hashtable) borders.clone();
         grid.colors = (Hashtable) colors.clone();
         return grid;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Hashtable borders = new Hashtable();
   private Hashtable colors = new Hashtable();
}
