package fendato.report.internal;

import fendato.report.ReportLog;
import fendato.report.filter.HighlightGroup;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HighlightAttr holds the highlights of the columns of a bound table or
 * section: a highlight group for each column, by column name.
 */
public class HighlightAttr implements Cloneable, Serializable {
   /**
    * Create an empty highlight attribute.
    */
   public HighlightAttr() {
   }

   /**
    * Set the highlight group of a column. A null group removes it.
    */
   public void setHighlightGroup(String name, HighlightGroup group) {
      // names and groups are parallel vectors: entry i of one belongs to entry i of the other, so
      // every change must touch both.
      int idx = names.indexOf(name);

      // Removing the group of a column that has none does nothing.
      if(group == null) {
         if(idx >= 0) {
            names.removeElementAt(idx);
            groups.removeElementAt(idx);
         }
      }
      else if(idx >= 0) {
         // Replacing a group keeps the column's place in the order.
         groups.setElementAt(group, idx);
      }
      else {
         names.addElement(name);
         groups.addElement(group);
      }
   }

   /**
    * Get the highlight group of a column, null if it has none.
    */
   public HighlightGroup getHighlightGroup(String name) {
      int idx = names.indexOf(name);
      return idx < 0 ? null : (HighlightGroup) groups.elementAt(idx);
   }

   /**
    * Get the names of the columns with highlights.
    */
   public String[] getNames() {
      // A copy: changing the array does not change the attribute.
      String[] arr = new String[names.size()];
      names.copyInto(arr);
      return arr;
   }

   /**
    * Write the highlightGroups element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<highlightGroups>");

      for(int i = 0; i < names.size(); i++) {
         // The column name is escaped because it is written into an XML attribute.
         writer.println("<highlightColumn name=\"" +
                        Tool.escape((String) names.elementAt(i)) + "\">");
         ((HighlightGroup) groups.elementAt(i)).writeXML(writer);
         writer.println("</highlightColumn>");
      }

      writer.println("</highlightGroups>");
   }

   /**
    * Read the highlightGroups element written by writeXML.
    */
   public void parseXML(Element elem, String version, int type)
      throws Exception
   {
      // Reading replaces all current highlights.
      names.removeAllElements();
      groups.removeAllElements();

      NodeList nodes = Tool.getChildNodesByTagName(elem, "highlightColumn");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element node = (Element) nodes.item(i);
         NodeList children = node.getChildNodes();

         // Only the first child element of each highlightColumn is read; further ones are ignored.
         // A repeated column name replaces the earlier group.
         for(int j = 0; j < children.getLength(); j++) {
            if(children.item(j) instanceof Element) {
               HighlightGroup group = new HighlightGroup();

               group.parseXML((Element) children.item(j), version, type);
               setHighlightGroup(Tool.getAttribute(node, "name"), group);
               break;
            }
         }
      }
   }

   /**
    * Clone the attribute and its highlight groups.
    */
   public Object clone() {
      try {
         HighlightAttr attr = (HighlightAttr) super.clone();

         // Names are strings and can be shared, but each group is cloned so the copy can be edited
         // on its own.
         attr.names = (Vector) names.clone();
         attr.groups = new Vector();

         for(int i = 0; i < groups.size(); i++) {
            attr.groups.addElement(
               ((HighlightGroup) groups.elementAt(i)).clone());
         }

         return attr;
      }
      catch(Exception ex) {
         // A failed clone is logged and gives null.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   private Vector names = new Vector();
   private Vector groups = new Vector();
}
