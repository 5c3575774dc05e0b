package fendato.report.filter;

import fendato.report.StyleFont;
import fendato.uql.ConditionList;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Highlight changes the font and colors of a value when its conditions
 * are met. A TextHighlight tests the value of a text; a ColumnHighlight
 * tests the cells of a table row.
 */
public abstract class Highlight implements Cloneable, Serializable {
   /**
    * Get the type written to XML: "table" for a column highlight, "text"
    * for a text highlight.
    */
   abstract String getType();

   /**
    * Set the name of the highlight.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the name of the highlight.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the font of a highlighted value, null to keep the font.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the font of a highlighted value.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the foreground of a highlighted value, null to keep it.
    */
   public void setForeground(Color color) {
      this.foreground = color;
   }

   /**
    * Get the foreground of a highlighted value.
    */
   public Color getForeground() {
      return foreground;
   }

   /**
    * Set the background of a highlighted value, null to keep it.
    */
   public void setBackground(Color color) {
      this.background = color;
   }

   /**
    * Get the background of a highlighted value.
    */
   public Color getBackground() {
      return background;
   }

   /**
    * Set the conditions: condition items joined by junctions. A condition
    * item whose attribute is empty tests the highlighted value itself.
    */
   public void setConditionGroup(ConditionList conds) {
      this.conds = conds;
   }

   /**
    * Get the conditions.
    */
   public ConditionList getConditionGroup() {
      return conds;
   }

   /**
    * Check if the conditions are met, a value given for each condition
    * item.
    */
   boolean evaluate(ConditionEvaluator eval) {
      // a highlight without conditions highlights nothing
      return conds != null && conds.getSize() > 0 && eval.evaluate(conds);
   }

   /**
    * Write the highlight as a Highlight element.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<Highlight name=\"" + Tool.escape(name) + "\" type=\"" +
                   getType() + "\"");

      if(font != null) {
         writer.print(" font=\"" + Tool.escape(StyleFont.toString(font)) + "\"");
      }

      if(foreground != null) {
         // getRGB gives a signed int that includes alpha. Color.decode reads it back as an opaque
         // color: opaque red is written as -65536 and reads back as red.
         writer.print(" foreground=\"" + foreground.getRGB() + "\"");
      }

      if(background != null) {
         writer.print(" background=\"" + background.getRGB() + "\"");
      }

      writer.println(">");

      if(conds != null) {
         conds.writeXML(writer);
      }

      writer.println("</Highlight>");
   }

   /**
    * Read the highlight from the element written by writeXML.
    * @param elem the element.
    * @param version the report version.
    * @param type the report type.
    */
   public void parseXML(Element elem, String version, int type)
      throws Exception
   {
      String str;

      name = Tool.getAttribute(elem, "name");
      // A missing attribute gives null, which keeps the font or color of the value.
      font = ((str = Tool.getAttribute(elem, "font")) == null) ? null :
         StyleFont.decode(str);
      foreground = ((str = Tool.getAttribute(elem, "foreground")) == null) ?
         null : Color.decode(str);
      background = ((str = Tool.getAttribute(elem, "background")) == null) ?
         null : Color.decode(str);

      NodeList nodes = Tool.getChildNodesByTagName(elem, "conditions");
      // The list is always new and left empty when there is no conditions element, so the parsed
      // highlight matches nothing.
      conds = new ConditionList();

      if(nodes.getLength() > 0) {
         conds.parseXML((Element) nodes.item(0));
      }
   }

   /**
    * Create a copy of the highlight.
    */
   public Object clone() {
      try {
         Highlight h = (Highlight) super.clone();
         // The conditions are copied so the clone can change them alone. The font and colors are
         // shared.
         h.conds = (conds == null) ? null : (ConditionList) conds.clone();
         return h;
      }
      catch(CloneNotSupportedException ex) {
         // Highlight implements Cloneable, so this is not reached.
         return null;
      }
   }

   /**
    * Copy the settings of another highlight.
    */
   void copy(Highlight h) {
      name = h.name;
      font = h.font;
      foreground = h.foreground;
      background = h.background;
      // The conditions are copied as in clone(), so later changes to either highlight's list do
      // not reach the other.
      conds = (h.conds == null) ? null : (ConditionList) h.conds.clone();
   }

   private String name;
   private Font font;
   private Color foreground;
   private Color background;
   private ConditionList conds;
}
