package fendato.report.filter;

import fendato.report.TableLens;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A HighlightGroup holds named highlights in order; the first one whose
 * conditions are met applies.
 */
public class HighlightGroup implements Cloneable, Serializable {
   /**
    * Create an empty highlight group.
    */
   public HighlightGroup() {
   }

   /**
    * Add a highlight; one of the same name is replaced in its place.
    */
   public void addHighlight(String name, Highlight h) {
      // A replaced name keeps its place in the order, so the new highlight is tried where the old
      // one was.
      if(!names.contains(name)) {
         names.addElement(name);
      }

      highlights.put(name, h);
   }

   /**
    * Get a highlight by name, null if there is none.
    */
   public Highlight getHighlight(String name) {
      return (Highlight) highlights.get(name);
   }

   /**
    * Get the names of the highlights, in order.
    */
   public String[] getNames() {
      String[] arr = new String[names.size()];
      names.copyInto(arr);
      return arr;
   }

   /**
    * Find the first text highlight whose conditions a value meets.
    * @return the highlight, or null if none applies.
    */
   public Highlight findHighlight(Object value) {
      // Names are tried in the order added. Column highlights are passed over here, so one group
      // can serve both kinds of lookup.
      for(int i = 0; i < names.size(); i++) {
         Highlight h = getHighlight((String) names.elementAt(i));

         if(h instanceof TextHighlight &&
            ((TextHighlight) h).isConditionTrue(value))
         {
            return h;
         }
      }

      return null;
   }

   /**
    * Find the first column highlight whose conditions a cell meets.
    * @return the highlight, or null if none applies.
    */
   public Highlight findHighlight(TableLens table, int row, int col) {
      // Text highlights are passed over here, even when they come earlier in the order.
      for(int i = 0; i < names.size(); i++) {
         Highlight h = getHighlight((String) names.elementAt(i));

         if(h instanceof ColumnHighlight &&
            ((ColumnHighlight) h).isConditionTrue(table, row, col))
         {
            return h;
         }
      }

      return null;
   }

   /**
    * Write the group as a HighlightGroup element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<HighlightGroup>");

      for(int i = 0; i < names.size(); i++) {
         getHighlight((String) names.elementAt(i)).writeXML(writer);
      }

      writer.println("</HighlightGroup>");
   }

   /**
    * Read the group from the element written by writeXML: each child with
    * a name is a highlight, a column highlight if its type is "table".
    */
   public void parseXML(Element elem, String version, int type)
      throws Exception
   {
      NodeList nodes = elem.getChildNodes();

      // The group is rebuilt rather than merged, so highlights held before parsing are dropped.
      names.removeAllElements();
      highlights.clear();

      for(int i = 0; i < nodes.getLength(); i++) {
         // Text and comment nodes between the highlight elements are skipped.
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(i);
         String name = Tool.getAttribute(node, "name");

         // A child without a name attribute is skipped.
         if(name == null) {
            continue;
         }

         // Any type other than "table", or no type at all, gives a text highlight. The comparison
         // ignores case.
         Highlight h = "table".equalsIgnoreCase(Tool.getAttribute(node, "type")) ?
            (Highlight) new ColumnHighlight() : new TextHighlight();

         h.parseXML(node, version, type);
         // A name repeated in the element replaces the earlier highlight but keeps the first
         // place.
         addHighlight(name, h);
      }
   }

   /**
    * Create a copy of the group and its highlights.
    */
   public Object clone() {
      try {
         HighlightGroup group = (HighlightGroup) super.clone();

         // The copy gets its own name list and table, and each highlight is cloned, so changing
         // the copy leaves this group as it was.
         group.names = (Vector) names.clone();
         group.highlights = new Hashtable();

         for(int i = 0; i < names.size(); i++) {
            group.highlights.put(names.elementAt(i),
               getHighlight((String) names.elementAt(i)).clone());
         }

         return group;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector names = new Vector();
   private Hashtable highlights = new Hashtable();
}
