package fendato.uql;

import fendato.uql.erm.DataRef;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A condition list holds conditions (ConditionItem) joined by junctions
 * (JunctionOperator): the conditions sit at the even positions and the
 * junctions between them at the odd positions. The level of each item
 * groups the items like parentheses: the items of a higher level are
 * joined first.
 * <p>
 * In XML the list is a conditions element holding condition and junction
 * elements in order.
 */
public class ConditionList implements Cloneable, Serializable {
   /**
    * Create an empty list.
    */
   public ConditionList() {
   }

   /**
    * Get the number of items, conditions and junctions.
    */
   public int getSize() {
      return items.size();
   }

   /**
    * Get the item at the index.
    */
   public HierarchyItem getItem(int idx) {
      return (HierarchyItem) items.elementAt(idx);
   }

   /**
    * Get the condition item at the index.
    * @return the item, or null if the item there is a junction.
    */
   public ConditionItem getConditionItem(int idx) {
      Object item = items.elementAt(idx);

      // Junctions, normally at the odd positions, give null here rather than a ClassCastException.
      return item instanceof ConditionItem ? (ConditionItem) item : null;
   }

   /**
    * Get the condition at the index.
    * @return the condition, or null if the item there is a junction.
    */
   public Condition getCondition(int idx) {
      ConditionItem item = getConditionItem(idx);

      return item == null ? null : item.getCondition();
   }

   /**
    * Append an item.
    */
   public void append(HierarchyItem item) {
      items.addElement(item);
   }

   /**
    * Replace the item at the index with a condition on an attribute, at
    * the level of the item replaced.
    */
   public void setConditionItem(int idx, DataRef attr, Condition cond) {
      // The old item is read before it is replaced, so the new condition keeps its level. An index
      // out of range throws.
      items.setElementAt(new ConditionItem(attr, cond, getItem(idx).getLevel()),
         idx);
   }

   /**
    * Remove the item at the index.
    */
   public void remove(int idx) {
      items.removeElementAt(idx);
   }

   /**
    * Remove all items.
    */
   public void removeAllItems() {
      items.removeAllElements();
   }

   /**
    * Remove the junctions at the end of the list, which join nothing.
    */
   public void trim() {
      // Only trailing junctions go; a leading junction is kept. An empty list is left as is.
      while(items.size() > 0 &&
         items.lastElement() instanceof JunctionOperator)
      {
         items.removeElementAt(items.size() - 1);
      }
   }

   /**
    * Read the list from a conditions element, replacing the items.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList list = elem.getChildNodes();

      removeAllItems();

      for(int i = 0; i < list.getLength(); i++) {
         // Text and whitespace nodes between the elements are skipped. Tags other than condition
         // and junction are ignored.
         if(!(list.item(i) instanceof Element)) {
            continue;
         }

         Element child = (Element) list.item(i);

         // Items are appended in document order, which fixes their even and odd positions.
         // Alternation is not checked here.
         if(child.getTagName().equals("condition")) {
            ConditionItem item = new ConditionItem();

            item.parseXML(child);
            append(item);
         }
         else if(child.getTagName().equals("junction")) {
            JunctionOperator item = new JunctionOperator();

            item.parseXML(child);
            append(item);
         }
      }
   }

   /**
    * Write the list as a conditions element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<conditions>");

      for(int i = 0; i < getSize(); i++) {
         getItem(i).writeXML(writer);
      }

      writer.println("</conditions>");
   }

   /**
    * Make a copy of the list and its items.
    */
   public Object clone() {
      try {
         ConditionList list = (ConditionList) super.clone();

         // A new vector is needed because super.clone shares the original's vector. Each item is
         // cloned into it, so the copies are independent.
         list.items = new Vector();

         for(int i = 0; i < getSize(); i++) {
            list.append((HierarchyItem) getItem(i).clone());
         }

         return list;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector items = new Vector();
}
