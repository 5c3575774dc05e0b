package fendato.report.style;

import fendato.report.StyleFont;
import fendato.report.TableLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XTableStyle is a table style defined by data: the attributes of its
 * regions are read from an XML document, as the library keeps its table
 * styles, and written back the same way:
 * <pre>
 * &lt;tableStyle firstRow="true" firstCol="true" lastRow="true" lastCol="true"&gt;
 *   &lt;region type="0" Font="Serif-BOLD-10" Background="-3355444"/&gt;
 * &lt;/tableStyle&gt;
 * </pre>
 * The region types are the TableStyle region constants; colors are RGB
 * integers, insets top,left,bottom,right.
 */
public class XTableStyle extends TableStyle {
   /**
    * Create a style without attributes.
    */
   public XTableStyle() {
   }

   /**
    * Create a style of a table.
    */
   public XTableStyle(TableLens table) {
      super(table);
   }

   /**
    * Read a style from an XML document.
    * @param table the table the style formats, null for none yet.
    * @param in the document.
    */
   public static XTableStyle getXTableStyle(TableLens table, InputStream in)
      throws Exception
   {
      Document doc = Tool.parseXML(in);
      Element root = doc.getDocumentElement();
      XTableStyle style = new XTableStyle(table);

      // Only the exact value "false" turns a region off. Any other value, or none, leaves it on.
      style.setFormatFirstRow(!"false".equals(Tool.getAttribute(root, "firstRow")));
      style.setFormatFirstCol(!"false".equals(Tool.getAttribute(root, "firstCol")));
      style.setFormatLastRow(!"false".equals(Tool.getAttribute(root, "lastRow")));
      style.setFormatLastCol(!"false".equals(Tool.getAttribute(root, "lastCol")));

      NodeList regions = Tool.getChildNodesByTagName(root, "region");

      for(int i = 0; i < regions.getLength(); i++) {
         Element node = (Element) regions.item(i);
         // The type must be an integer region constant, or parsing throws and no style is
         // returned.
         int region = Integer.parseInt(Tool.getAttribute(node, "type"));

         for(int j = 0; j < ATTRS.length; j++) {
            String val = Tool.getAttribute(node, ATTRS[j]);

            if(val != null) {
               // The index j picks the parser, so the order of ATTRS and the cases in parse must
               // stay in step.
               style.setRegionAttribute(region, ATTRS[j], parse(j, val));
            }
         }
      }

      return style;
   }

   /**
    * Write the style as the XML document getXTableStyle reads.
    */
   public void export(OutputStream output) throws IOException {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(output,
                                                                  "UTF-8"));

      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.println("<tableStyle firstRow=\"" + isFormatFirstRow() +
                     "\" firstCol=\"" + isFormatFirstCol() +
                     "\" lastRow=\"" + isFormatLastRow() +
                     "\" lastCol=\"" + isFormatLastCol() + "\">");

      // All five regions are written, even those with no attributes; an empty region element sets
      // nothing when read back.
      for(int region = HEADER_ROW; region <= BODY; region++) {
         writer.print("<region type=\"" + region + "\"");

         for(int j = 0; j < ATTRS.length; j++) {
            Object val = getRegionAttribute(region, ATTRS[j]);

            if(val != null) {
               writer.print(" " + ATTRS[j] + "=\"" +
                            Tool.escape(format(val)) + "\"");
            }
         }

         writer.println("/>");
      }

      writer.println("</tableStyle>");
      // the stream belongs to the caller, e.g. a zip entry
      writer.flush();
   }

   /**
    * Parse an attribute value.
    */
   private static Object parse(int attr, String val) {
      switch(attr) {
      // These cases are indexes into ATTRS. 0, 1 and 7 (RowBorder, ColBorder, Alignment) are
      // integers; 2 to 5 are colors; 6 is insets; 8 is a font; 9 (LineWrap) falls to the default.
      case 0: case 1: case 7:
         return Integer.valueOf(val);
      case 2: case 3: case 4: case 5:
         // Color(int) ignores the top byte, so every color reads back opaque whatever alpha was
         // written.
         return new Color(Integer.parseInt(val));
      case 6:
         // At least four comma-separated integers are needed, in the top,left,bottom,right order
         // format writes, e.g. "2,4,2,4". Fewer throws an index error.
         String[] arr = Tool.split(val, ',');
         return new Insets(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
                           Integer.parseInt(arr[2]), Integer.parseInt(arr[3]));
      case 8:
         return StyleFont.decode(val);
      default:
         // Boolean.valueOf gives true only for "true", ignoring case; anything else reads as
         // false.
         return Boolean.valueOf(val);
      }
   }

   /**
    * Format an attribute value.
    */
   private static String format(Object val) {
      if(val instanceof Color) {
         return Integer.toString(((Color) val).getRGB());
      }
      else if(val instanceof Insets) {
         Insets in = (Insets) val;
         return in.top + "," + in.left + "," + in.bottom + "," + in.right;
      }
      else if(val instanceof Font) {
         return StyleFont.toString((Font) val);
      }

      // Integers and Booleans are written with toString, which parse reads back.
      return val.toString();
   }

   private static final String[] ATTRS = {
      "RowBorder", "ColBorder", "RowBorderColor", "ColBorderColor",
      "Foreground", "Background", "Insets", "Alignment", "Font", "LineWrap"};
}
