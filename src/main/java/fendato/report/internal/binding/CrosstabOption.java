package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.StyleFont;
import fendato.report.filter.CrosstabGrid;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.filter.FieldHelper;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CrosstabOption specifies options for a crosstab.
 */
public class CrosstabOption extends BindingOption {
   /**
    * The constructor relies on clear() to set all defaults.
    */
   public CrosstabOption() {
      clear();
   }

   /**
    * Resets every option to its default and empties all six style maps, including the grand total
    * entries. The maps are emptied rather than replaced, so their identity is kept.
    */
   public void clear() {
      super.clear();
      orderR = 1;
      orderC = 1;
      keep = false;
      repeatRowLabels = false;
      fillwithzero = false;
      sideBySide = false;
      rowTotalOnTop = false;
      colTotalOnFirst = false;
      totalLabel = null;
      percentageDir = 1;
      // Clearing drops the grid entirely rather than resetting its borders.
      grid = null;

      rowBackground.clear();
      colBackground.clear();
      rowForeground.clear();
      colForeground.clear();
      rowFont.clear();
      colFont.clear();
   }

   /**
    * Set the row order.
    */
   public void setRowOrder(int order) {
      this.orderR = order;
   }

   /**
    * Get the row order.
    */
   public int getRowOrder() {
      return orderR;
   }

   /**
    * Set the column order.
    */
   public void setColOrder(int order) {
      this.orderC = order;
   }

   /**
    * Get the column order.
    */
   public int getColOrder() {
      return orderC;
   }

   /**
    * Set value true if keep column headers.
    */
   public void setKeepColHeader(boolean keep) {
      this.keep = keep;
   }

   /**
    * Return value true if keep column headers.
    */
   public boolean isKeepColHeader() {
      return keep;
   }

   /**
    * Set value true if fill blank cells with 0.
    */
   public void setFillBlankWithZero(boolean fillwithzero) {
      this.fillwithzero = fillwithzero;
   }

   /**
    * Return value true if fill blank cells with 0.
    */
   public boolean isFillBlankWithZero() {
      return fillwithzero;
   }

   /**
    * Set value true if put summaries side by side.
    */
   public void setSummarySideBySide(boolean sideBySide) {
      this.sideBySide = sideBySide;
   }

   /**
    * Return value true if put summaries side by side.
    */
   public boolean isSummarySideBySide() {
      return sideBySide;
   }

   /**
    * Set custom label of total row/column.
    */
   public void setTotalLabel(String label) {
      this.totalLabel = label;
   }

   /**
    * Get custom label of total row/column.
    */
   public String getTotalLabel() {
      return totalLabel;
   }

   /**
    * Set whether to repeat row labels.
    */
   public void setRepeatRowLabels(boolean repeatRowLabels) {
      this.repeatRowLabels = repeatRowLabels;
   }

   /**
    * @return true if row labels are repeated.
    */
   public boolean isRepeatRowLabels() {
      return repeatRowLabels;
   }

   /**
    * @param top true to put total row above other rows.
    */
   public void setRowTotalOnTop(boolean top) {
      this.rowTotalOnTop = top;
   }

   /**
    * @return true if put total row above other rows.
    */
   public boolean isRowTotalOnTop() {
      return rowTotalOnTop;
   }

   /**
    * @param first true to put total column on the first column.
    */
   public void setColumnTotalOnFirst(boolean first) {
      this.colTotalOnFirst = first;
   }

   /**
    * @return true if put total column on the first column.
    */
   public boolean isColumnTotalOnFirst() {
      return colTotalOnFirst;
   }

   /**
    * Set the direction of percentage calculation.
    * @param dir the direction, 1 or 2; other values are ignored.
    */
   public void setPercentageDirection(int dir) {
      // Only 1 and 2 are accepted. Any other value, including one read from XML, is ignored and
      // the previous direction stays.
      if(dir == 1 || dir == 2) {
         percentageDir = dir;
      }
   }

   /**
    * Get the direction of percentage calculation.
    */
   public int getPercentageDirection() {
      return percentageDir;
   }

   /**
    * Get the cross grid option.
    */
   public CrosstabGrid getCrosstabGrid() {
      return grid;
   }

   /**
    * Set the cross grid option.
    */
   public void setCrosstabGrid(CrosstabGrid grid) {
      this.grid = grid;
   }

   /**
    * Set the background of a row cell.
    */
   public void setRowBackground(Field field, Color color) {
      rowBackground.put(field, color);
   }

   /**
    * Get the background of a row cell.
    */
   public Color getRowBackground(Field field) {
      return (Color) rowBackground.get(field);
   }

   /**
    * Set the background of a column cell.
    */
   public void setColBackground(Field field, Color color) {
      colBackground.put(field, color);
   }

   /**
    * Get the background of a column cell.
    */
   public Color getColBackground(Field field) {
      return (Color) colBackground.get(field);
   }

   /**
    * Set the foreground of a row cell.
    */
   public void setRowForeground(Field field, Color color) {
      rowForeground.put(field, color);
   }

   /**
    * Get the foreground of a row cell.
    */
   public Color getRowForeground(Field field) {
      return (Color) rowForeground.get(field);
   }

   /**
    * Set the foreground of a column cell.
    */
   public void setColForeground(Field field, Color color) {
      colForeground.put(field, color);
   }

   /**
    * Get the foreground of a column cell.
    */
   public Color getColForeground(Field field) {
      return (Color) colForeground.get(field);
   }

   /**
    * Set the font of a row cell.
    */
   public void setRowFont(Field field, Font font) {
      rowFont.put(field, font);
   }

   /**
    * Get the font of a row cell.
    */
   public Font getRowFont(Field field) {
      return (Font) rowFont.get(field);
   }

   /**
    * Set the font of a column cell.
    */
   public void setColFont(Field field, Font font) {
      colFont.put(field, font);
   }

   /**
    * Get the font of a column cell.
    */
   public Font getColFont(Field field) {
      return (Font) colFont.get(field);
   }

   /**
    * Get the keys cell background of row.
    */
   public Iterator rowBackgroundKeys() {
      return rowBackground.keySet().iterator();
   }

   /**
    * Get the keys cell background of column.
    */
   public Iterator colBackgroundKeys() {
      return colBackground.keySet().iterator();
   }

   /**
    * Get the keys cell foreground of row.
    */
   public Iterator rowForegroundKeys() {
      return rowForeground.keySet().iterator();
   }

   /**
    * Get the keys cell foreground of column.
    */
   public Iterator colForegroundKeys() {
      return colForeground.keySet().iterator();
   }

   /**
    * Get the keys cell font of row.
    */
   public Iterator rowFontKeys() {
      return rowFont.keySet().iterator();
   }

   /**
    * Get the keys cell font of column.
    */
   public Iterator colFontKeys() {
      return colFont.keySet().iterator();
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      try {
         CrosstabOption copy = (CrosstabOption) super.clone();
         // HashMap.clone copies only the map, so adding or removing entries on the copy leaves
         // this object's maps unchanged. The Field keys and Color/Font values themselves are
         // shared between both objects.
         copy.rowBackground = (HashMap) rowBackground.clone();
         copy.colBackground = (HashMap) colBackground.clone();
         copy.rowForeground = (HashMap) rowForeground.clone();
         copy.colForeground = (HashMap) colForeground.clone();
         copy.rowFont = (HashMap) rowFont.clone();
         copy.colFont = (HashMap) colFont.clone();

         // The grid is cloned only when one is set. Otherwise the copy keeps the null it received
         // from super.clone().
         if(grid != null) {
            copy.grid = (CrosstabGrid) grid.clone();
         }

         return copy;
      }
      catch(Exception ex) {
         // Any failure is logged and null is returned, so callers of clone() must be ready for
         // null.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   /**
    * Write the attributes of the option to the PrintWriter into an XML
    * representation.
    *
    * @param writer the PrintWriter to which the XML representation is written.
    */
   protected void writeAttributes(PrintWriter writer) {
      // Boolean flags are written as "true" or "false", which is what parseAttributes compares
      // against.
      writer.print("orderR=\"" + orderR + "\" orderC=\"" + orderC + "\" " +
                   "keepHeader=\"" + keep + "\" fillBlankWith0=\"" +
                   isFillBlankWithZero() +
                   "\" summarySideBySide=\"" + isSummarySideBySide() + "\" " +
                   "repeatRowLabels=\"" + isRepeatRowLabels() + "\" " +
                   "rowTotalOnTop=\"" + isRowTotalOnTop() + "\" " +
                   "columnTotalOnFirst=\"" + isColumnTotalOnFirst() + "\" " +
                   "percentageDirection=\"" + getPercentageDirection() +
                   "\" ");

      // Ampersands must be replaced first, or the "&" inside the "&lt;" and "&quot;" just added
      // would be escaped again. For example, a<b"&c becomes a&lt;b&quot;&amp;c. Single quotes and
      // ">" are left as is, which a double-quoted attribute value allows.
      if(totalLabel != null) {
         // escape the label so it stays a well-formed attribute value
         String label = totalLabel.replace("&", "&amp;")
            .replace("<", "&lt;").replace("\"", "&quot;");
         writer.print(" totalLabel=\"" + label + "\" ");
      }

      // Grand total styles are written as attributes under the fixed names that parseAttributes
      // reads back. Colors are stored as the int from getRGB() and rebuilt with new Color(int).
      writer.print((getRowBackground(GRAND) == null) ? "" :
         "RowGrandBackground=\"" + (getRowBackground(GRAND)).getRGB() + "\" ");
      writer.print((getRowForeground(GRAND) == null) ? "" :
         "RowGrandForeground=\"" + (getRowForeground(GRAND)).getRGB() + "\" ");
      writer.print((getRowFont(GRAND) == null) ? "" :
         "RowGrandFont=\"" + StyleFont.toString(getRowFont(GRAND)) + "\" ");

      writer.print((getColBackground(GRAND) == null) ? "" :
         "ColGrandBackground=\"" +
         (getColBackground(GRAND)).getRGB() + "\" ");
      writer.print((getColForeground(GRAND) == null) ? "" :
         "ColGrandForeground=\"" +
         (getColForeground(GRAND)).getRGB() + "\" ");
      writer.print((getColFont(GRAND) == null) ? "" :
         "ColGrandFont=\"" + StyleFont.toString(getColFont(GRAND)) + "\" ");
   }

   /**
    * Write the contents of the option to the PrintWriter into an XML
    * representation.
    *
    * @param writer the PrintWriter to which the XML representation is written.
    */
   protected void writeContents(PrintWriter writer) {
      // Every field with a key in any of the row style maps gets a rowHeader element.
      HashSet rowKeys = new HashSet(rowBackground.keySet());
      rowKeys.addAll(rowForeground.keySet());
      rowKeys.addAll(rowFont.keySet());

      for(Iterator itr = rowKeys.iterator(); itr.hasNext();) {
         Field field = (Field) itr.next();
         writer.println("<rowHeader " +
            ((getRowBackground(field) == null) ? "" :
              "Background=\"" + (getRowBackground(field)).getRGB() + "\" ") +
            ((getRowForeground(field) == null) ? "" :
              "Foreground=\"" + (getRowForeground(field)).getRGB() + "\" ") +
            ((getRowFont(field) == null) ? "" :
              "Font=\"" + StyleFont.toString(getRowFont(field)) + "\" ") +
            ">");
         field.writeXML(writer);
         writer.println("</rowHeader>");
      }

      // Same rule as for rows: the keys of the column style maps decide which colHeader elements
      // are written.
      HashSet colKeys = new HashSet(colBackground.keySet());
      colKeys.addAll(colForeground.keySet());
      colKeys.addAll(colFont.keySet());

      for(Iterator itr = colKeys.iterator(); itr.hasNext();) {
         Field field = (Field) itr.next();
         writer.println("<colHeader " +
            ((getColBackground(field) == null) ? "" :
              "Background=\"" + (getColBackground(field)).getRGB() + "\" ") +
            ((getColForeground(field) == null) ? "" :
              "Foreground=\"" + (getColForeground(field)).getRGB() + "\" ") +
            ((getColFont(field) == null) ? "" :
              "Font=\"" + StyleFont.toString(getColFont(field)) + "\" ") +
            ">");
         field.writeXML(writer);
         writer.println("</colHeader>");
      }

      // The grid writes its own element, which parseContents reads back under the CrosstabGrid
      // tag.
      if(grid != null) {
         grid.writeXML(writer);
      }
   }

   /**
    * Read the attributes into this option. The attributes should be
    * written by the subclasses' writeAttributes() method.
    *
    * @param elem an Element representing the attributes of this option.
    * @param version the version of the XML represented by the Element.
    */
   protected void parseAttributes(Element elem, String version, int asset)
      throws Exception
   {
      String att;

      // Integer.parseInt throws NumberFormatException on a non-numeric value. The exception
      // propagates out of parsing, and attributes not yet read keep their current values.
      if((att = Tool.getAttribute(elem, "orderC")) != null) {
         setColOrder(Integer.parseInt(att));
      }

      if((att = Tool.getAttribute(elem, "orderR")) != null) {
         setRowOrder(Integer.parseInt(att));
      }

      if((att = Tool.getAttribute(elem, "keepHeader")) != null) {
         // Only "true" in any letter case sets the flag. Any other present value clears it, and an
         // absent attribute leaves the current value.
         setKeepColHeader(att.equalsIgnoreCase("true"));
      }

      if((att = Tool.getAttribute(elem, "summarySideBySide")) != null) {
         setSummarySideBySide(att.equalsIgnoreCase("true"));
      }

      if((att = Tool.getAttribute(elem, "fillBlankWith0")) != null) {
         setFillBlankWithZero(att.equalsIgnoreCase("true"));
      }

      if((att = Tool.getAttribute(elem, "repeatRowLabels")) != null) {
         setRepeatRowLabels(att.equalsIgnoreCase("true"));
      }

      if((att = Tool.getAttribute(elem, "rowTotalOnTop")) != null) {
         setRowTotalOnTop(att.equalsIgnoreCase("true"));
      }

      if((att = Tool.getAttribute(elem, "columnTotalOnFirst")) != null) {
         setColumnTotalOnFirst(att.equalsIgnoreCase("true"));
      }

      if((att = Tool.getAttribute(elem, "percentageDirection")) != null) {
         setPercentageDirection(Integer.parseInt(att));
      }

      // A missing totalLabel keeps the current label instead of resetting it to null.
      if((att = Tool.getAttribute(elem, "totalLabel")) != null) {
         setTotalLabel(att);
      }

      // The grand total entries are always put into all six maps, with a null value when the
      // attribute is absent. So after parsing, GRAND is always a key, even when it has no style.
      Field field = GRAND;
      att = Tool.getAttribute(elem, "RowGrandBackground");
      setRowBackground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "RowGrandForeground");
      setRowForeground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "RowGrandFont");
      setRowFont(field, (att == null) ? null : StyleFont.decode(att));

      att = Tool.getAttribute(elem, "ColGrandBackground");
      setColBackground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "ColGrandForeground");
      setColForeground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "ColGrandFont");
      setColFont(field, (att == null) ? null : StyleFont.decode(att));
   }

   /**
    * Read the contents into this option. The contents should be written by
    * the subclasses' writeContents() method.
    *
    * @param elem an Element representing the contents of this option.
    * @param version the version of the XML represented by the Element.
    */
   protected void parseContents(Element elem, String version, int asset)
      throws Exception
   {
      // Elements may appear in any order. A later rowHeader or colHeader for an equal field
      // overwrites the earlier styles.
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         // Text, whitespace and comment nodes between elements are skipped.
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element celem = (Element) nodes.item(i);

         // Child elements with other tag names are ignored.
         if(celem.getTagName().equals("CrosstabGrid")) {
            readCrosstabGrid(celem);
         }
         else if(celem.getTagName().equals("rowHeader")) {
            readRowHeader(celem, version, asset);
         }
         else if(celem.getTagName().equals("colHeader")) {
            readColHeader(celem, version, asset);
         }
      }
   }

   private void readCrosstabGrid(Element elem) throws Exception {
      CrosstabGrid grid = new CrosstabGrid();
      NodeList nodes = Tool.getChildNodesByTagName(elem, "Border");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element nelem = (Element) nodes.item(i);
         String type = Tool.getAttribute(nelem, "type");
         String style = Tool.getAttribute(nelem, "style");
         String color = Tool.getAttribute(nelem, "color");

         // A Border without both type and style is skipped. The color is optional and is applied
         // only when present.
         if(type == null || style == null) {
            continue;
         }

         int ctype = Integer.parseInt(type);
         grid.setBorder(ctype, Integer.parseInt(style));

         if(color != null) {
            grid.setBorderColor(ctype, new Color(Integer.parseInt(color)));
         }
      }

      // The grid built here replaces any grid already set, and an element with no usable Border
      // still installs an empty grid.
      setCrosstabGrid(grid);
   }

   private void readRowHeader(Element elem, String version, int asset)
      throws Exception
   {
      // The field is read first because it is the key for all three style entries below. Absent
      // attributes store a null value under that key rather than leaving the key out.
      Field field = readField(elem, version, asset);
      String att = Tool.getAttribute(elem, "Background");
      setRowBackground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "Foreground");
      setRowForeground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "Font");
      setRowFont(field, (att == null) ? null : StyleFont.decode(att));
   }

   private void readColHeader(Element elem, String version, int asset)
      throws Exception
   {
      // The field is read first because it is the key for all three style entries below. Absent
      // attributes store a null value under that key rather than leaving the key out.
      Field field = readField(elem, version, asset);
      String att = Tool.getAttribute(elem, "Background");
      setColBackground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "Foreground");
      setColForeground(field, (att == null) ? null :
         new Color(Integer.parseInt(att)));
      att = Tool.getAttribute(elem, "Font");
      setColFont(field, (att == null) ? null : StyleFont.decode(att));
   }

   /**
    * Returns the field from the first dataRef child and ignores any later ones. With no dataRef
    * child, a new BaseField from the no-argument constructor is returned, so the result is never
    * null.
    */
   private Field readField(Element elem, String version, int asset)
      throws Exception
   {
      NodeList nodes = elem.getChildNodes();
      Field field = null;

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element celem = (Element) nodes.item(i);

         if(celem.getTagName().equals("dataRef")) {
            // The helper is chosen from the element, version and asset, and its result is cast to
            // Field.
            FieldHelper fh = (FieldHelper) ReportHelper.getReportHelper(celem,
               version, asset);
            field = (Field) fh.read(celem, null);
            return field;
         }
      }

      if(field == null) {
         field = new BaseField();
      }

      return field;
   }

   /**
    * Convert the string to a field, or to the grand total field if the
    * string is null or empty.
    */
   public static Field toField(String str) {
      // A null or empty string maps to the shared GRAND instance, the same key used for grand
      // total styles in the maps.
      if(str == null || str.equals("")) {
         return GRAND;
      }

      return new BaseField(str);
   }

   /**
    * These defaults match the values clear() restores.
    */
   private int orderR = 1, orderC = 1;
   private boolean keep = false, repeatRowLabels = false;
   private boolean fillwithzero = false;
   private boolean rowTotalOnTop = false;
   private boolean colTotalOnFirst = false;
   private int percentageDir = 1;
   private boolean sideBySide = false;
   private String totalLabel = null;
   /**
    * Each map is keyed by Field, with Color values in the background and foreground maps and Font
    * values in the font maps. The casts in the getters depend on this.
    */
   private HashMap rowBackground = new HashMap();
   private HashMap colBackground = new HashMap();
   private HashMap rowForeground = new HashMap();
   private HashMap colForeground = new HashMap();
   private HashMap rowFont = new HashMap();
   private HashMap colFont = new HashMap();
   /**
    * Shared key for grand total row and column styles. It is written as the RowGrand and ColGrand
    * attributes instead of header elements.
    */
   private static final Field GRAND = new BaseField("");
   private CrosstabGrid grid;
}
