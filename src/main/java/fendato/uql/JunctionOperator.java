package fendato.uql;

import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A junction joins the conditions before and after it in a condition
 * list with "and" or "or".
 *
 * @see ConditionList
 */
public class JunctionOperator implements HierarchyItem, Cloneable, Serializable {
   /**
    * Join with and.
    */
   public static final int AND = 0;
   /**
    * Join with or.
    */
   public static final int OR = 1;

   /**
    * Create an "and" junction at level 0.
    */
   public JunctionOperator() {
      this(AND, 0);
   }

   /**
    * Create a junction.
    * @param junction AND or OR.
    * @param level level of the junction.
    */
   public JunctionOperator(int junction, int level) {
      this.junction = junction;
      this.level = level;
   }

   /**
    * Get the junction, AND or OR.
    */
   public int getJunction() {
      return junction;
   }

   /**
    * Set the junction, AND or OR.
    */
   public void setJunction(int junction) {
      this.junction = junction;
   }

   public int getLevel() {
      return level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   /**
    * Write the junction as a junction element.
    */
   public void writeXML(PrintWriter writer) {
      // The type is written as its numeric code, which parseXML reads back: 0 for AND, 1 for OR.
      writer.println("<junction type=\"" + junction + "\" level=\"" + level +
         "\"/>");
   }

   /**
    * Read the junction from a junction element.
    */
   public void parseXML(Element elem) {
      String str = Tool.getAttribute(elem, "type");

      // Missing attributes fall back to AND and level 0, the same as the default constructor. A
      // non-numeric value throws NumberFormatException.
      junction = str == null ? AND : Integer.parseInt(str);
      str = Tool.getAttribute(elem, "level");
      level = str == null ? 0 : Integer.parseInt(str);
   }

   public Object clone() {
      try {
         // Both fields are ints, so a shallow copy is a full copy.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The junction in text, indented by its level like ConditionItem.
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer();

      // Nine dots per level, so level 2 gives 18 dots before the bracket.
      for(int i = 0; i < level; i++) {
         buffer.append(".........");
      }

      buffer.append("[");
      // Any code other than OR is shown as "and".
      buffer.append(junction == OR ? Catalog.getString("or") :
         Catalog.getString("and"));
      buffer.append("]");

      return buffer.toString();
   }

   private int junction;
   private int level;
}
